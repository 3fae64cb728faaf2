/*
 * Holds the Android context used for privacy checks, starts the consent flow through a login-state
 * check, and decides from a metadata array whether tracking is activated.
 */
package app.privacy;

import android.content.Context;

import app.auth.AuthManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyManager {

    public Context context;

    public interface PrivacyCallback {
        void onPrivacyChecked(boolean trackingAllowed);
    }

    public PrivacyManager(Context context) {
        this.context = context;
    }

    public void requestConsent(PrivacyCallback callback) {
        // Kind 0 makes PrivacyOrLoginAction treat this manager and callback as the privacy branch.
        AuthManager.INSTANCE.checkLoginState(context, new PrivacyOrLoginAction(this, callback, 0));
    }

    /**
     * Only the first element whose code is PRIVACY_TRACKING decides, through its "activated"
     * value; no match gives false, and an element lacking either key throws JSONException.
     */
    public final boolean isTrackingActivated(JSONArray metadata) throws JSONException {
        for (int i = 0; i < metadata.length(); i++) {
            JSONObject element = metadata.getJSONObject(i);
            if (element.getString("code").equals("PRIVACY_TRACKING")) {
                Boolean candidate = element.getBoolean("activated");
                return candidate != null && candidate;
            }
        }
        return false;
    }
}
