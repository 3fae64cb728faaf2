package app.auth;

import android.content.Context;

/**
 * The signed-in account as the account button and dialog show it. It fetches the profile like
 * any UserInfoClient.
 */
public class AccountState extends UserInfoClient {

    public AccountState(Context context) {
        super(context);
    }

    /**
     * Profile of the signed-in user. UserInfoClient.UserInfoData fills it from the user-info
     * response or from the stored profile.
     */
    public static class UserData {
        public final String firstName;
        public final String email;
        public final String uuid;
        public final boolean isConfirmed;
        public final boolean isEumEnabled;
        public final String defaultOrg;

        public UserData(String firstName, String email, String uuid, boolean isConfirmed,
                        boolean isEumEnabled, String defaultOrg) {
            this.firstName = firstName;
            this.email = email;
            this.uuid = uuid;
            this.isConfirmed = isConfirmed;
            this.isEumEnabled = isEumEnabled;
            this.defaultOrg = defaultOrg;
        }

        /** The first name, under the name the Kotlin callers read. */
        public String getName() {
            return firstName;
        }

        public boolean getEum() {
            return isEumEnabled;
        }
    }
}
