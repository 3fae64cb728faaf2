package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;

import app.actions.RequestCallbacks;
import app.prefs.AppPreferences;
import kotlin.jvm.functions.Function2;
import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import urls.AccountUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's profile from the cloud with a fresh access token.
 */
public class UserInfoClient {
    /** Preference key of the internal-user flag that AuthManager.isInternalUser reads. */
    public static final String PREF_INTERNAL_USER = "isInternalUser";

    public final Context context;

    public UserInfoClient(Context context) {
        this.context = context;
    }

    /**
     * callback receives the profile, or null when the request failed, and the HTTP status code.
     */
    public void fetchUserInfo(Function2<? super UserInfoData, ? super Integer, ?> callback) {
        AuthManager.refreshAccessToken(context,
                new RequestCallbacks(AccountUrls.CURRENT_USER_URL, new UserInfoCallback(callback)));
    }

    public static class UserInfoData extends AccountState.UserData {
        public final boolean isInternal;

        public UserInfoData(String firstName, String email, String uuid, boolean isConfirmed,
                            boolean isEumEnabled, String defaultOrg) {
            this(firstName, email, uuid, isConfirmed, isEumEnabled, defaultOrg, false);
        }

        public UserInfoData(String firstName, String email, String uuid, boolean isConfirmed,
                            boolean isEumEnabled, String defaultOrg, boolean isInternal) {
            super(firstName, email, uuid, isConfirmed, isEumEnabled, defaultOrg);
            this.isInternal = isInternal;
        }

        /**
         * Reads the current-user response. Absent fields take the same defaults as the stored
         * profile.
         */
        public static UserInfoData fromJson(JSONObject json) {
            return new UserInfoData(
                    json.optString("first_name", " "),
                    json.optString("email", ""),
                    json.optString("uuid", ""),
                    json.optBoolean("email_confirmed", false),
                    json.optBoolean("eum_enabled", false),
                    json.optString("default_organization", ""),
                    json.optBoolean("is_internal", false));
        }

        /**
         * Stores the profile where AppPreferences.getUserProfile reads it, so it is still there
         * after a restart, together with the internal-user flag.
         */
        public void saveToPreferences(Context context) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit()
                    .putString(AppPreferences.FILE_PREF_USER_FIRST_NAME, firstName)
                    .putString(AppPreferences.FILE_PREF_USER_EMAIL, email)
                    .putString(AppPreferences.FILE_PREF_USER_STATE, uuid)
                    .putBoolean(PREF_INTERNAL_USER, isInternal)
                    .apply();
            AppPreferences preferences = AppPreferences.INSTANCE;
            preferences.setBooleanPref(preferences.emailConfirmed, isConfirmed, context);
            preferences.setBooleanPref(AppPreferences.userEumEnabled, isEumEnabled, context);
            preferences.setStringPref(AppPreferences.userDefaultOrg, defaultOrg, context);
        }
    }

    /**
     * HTTP callback of the current-user request. The profile, or null for a failed request or an
     * unreadable body, goes to callback with the status code (0 when no response arrived).
     */
    public static class UserInfoCallback implements Callback {
        public final Function2<? super UserInfoData, ? super Integer, ?> callback;

        public UserInfoCallback(Function2<? super UserInfoData, ? super Integer, ?> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call call, Response response) {
            int code = response.code();
            UserInfoData data = null;
            if (response.isSuccessful()) {
                try (ResponseBody body = response.body()) {
                    if (body != null) {
                        data = UserInfoData.fromJson(new JSONObject(body.string()));
                    }
                } catch (IOException | JSONException e) {
                    Logger2.INSTANCE.error(e);
                }
            } else {
                response.close();
            }
            callback.invoke(data, code);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Logger2.INSTANCE.error(e);
            callback.invoke(null, 0);
        }
    }
}
