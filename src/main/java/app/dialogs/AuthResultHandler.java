/*
 * Stores the user's email-confirmed flag from the returned user info, then chooses the next step
 * for the import/export fragment reached through owner.parent.fragment. A status of 401 starts
 * login. Any other status posts one of two runnables to the UI thread, through the fragment's
 * context cast to an Activity.
 */
package app.dialogs;

import android.app.Activity;

import androidx.appcompat.widget.e1_2;

import app.auth.AuthManager;
import app.auth.UserInfoClient;
import app.prefs.AppPreferences;
import app.textfield.endicon.DeferredAction;
import kotlin.jvm.functions.Function2;

// 认证结果处理器
public final class AuthResultHandler implements Function2 {

    public final ExportCallback owner;

    public AuthResultHandler(ExportCallback owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {

        app.auth.UserInfoClient.UserInfoData userInfo = (UserInfoClient.UserInfoData) arg1;
        Integer statusCode = (Integer) arg2;
        AppPreferences preferences = AppPreferences.INSTANCE;
        // Runs before the status check, so a 401 response still updates the stored flag.
        preferences.setBooleanPref(preferences.emailConfirmed,
                userInfo.isConfirmed, owner.parent.fragment.context);
        if (statusCode == 401) {
            owner.parent.fragment.startLogin();
        } else {
            // The first runnable is posted only for an unconfirmed user who is not logged in per
            // logState or has no valid account. A confirmed user always gets the second one.
            if (!userInfo.isConfirmed &&
                    (!preferences.getBooleanPref(preferences.logState, owner.parent.fragment.context) ||
                            !AuthManager.INSTANCE.hasValidAccount(owner.parent.fragment.context))) {
                ImportExportFragment fragment = owner.parent.fragment;
                Activity activity = (Activity) fragment.context;
                activity.runOnUiThread(new DeferredAction(fragment, 4));
            } else {
                ImportExportFragment fragment = owner.parent.fragment;
                Activity activity = (Activity) fragment.context;
                activity.runOnUiThread(new e1_2(fragment, 4));
            }
        }
        return null;
    }
}
