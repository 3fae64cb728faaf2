/*
 * Stores fetched user info for the main screen. When user info is present, it is saved to
 * preferences and its confirmation flag is stored as the email-confirmed preference. With null
 * info, preferences stay unchanged; the code argument plays no part in the decision.
 */
package app.callbacks;

import com.gardelio.activities.MainActivity;

import java.util.Objects;

import app.auth.UserInfoClient;
import app.prefs.AppPreferences;
import kotlin.jvm.functions.Function2;

public final class MainActivityResultHandler implements Function2 {
    public final MainActivity activity;

    public MainActivityResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        MainActivity a = this.activity;
        UserInfoClient.UserInfoData userInfo = (UserInfoClient.UserInfoData) o;
        Integer code = (Integer) o2;
        Objects.requireNonNull(a);
        if (userInfo != null) {
            userInfo.saveToPreferences(a);
            AppPreferences prefs = AppPreferences.INSTANCE;
            prefs.setBooleanPref(prefs.emailConfirmed, userInfo.isConfirmed, a);
        }
        return null;
    }
}
