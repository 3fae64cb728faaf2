/*
 * Holds permission, trial and user-account endpoints built on the AccountUrls bases. API_BASE ends
 * with a slash, so the trial paths are appended without one.
 */
package urls;

import android.content.Context;

import app.math.ChainUtils;

import app.prefs.AppPreferences;

public class UserUrls {
	public static final String PERMISSIONS_URL = new StringBuilder().append(AccountUrls.HTTPS_ACCOUNT_BASE)
			.append("/user_account/api/v3/permissions/current/").toString();
	public static final String API_BASE = new StringBuilder("https://api.").append(AccountUrls.ACCOUNT_HOST)
			.append("/").toString();
	public static final String TRIALS_START_URL = ChainUtils.concat(API_BASE, "trials/start");

	/**
	 * Reads the stored user UUID on each call, so the result follows whichever user is stored at
	 * that moment.
	 */
	public static String trialsCheckUserUrl(Context context) {
		return API_BASE + "trials/check-user/" + AppPreferences.INSTANCE.getUserUuid(context);
	}

	public static String userAccountUrl(Context context) {
		return AccountUrls.HTTPS_ACCOUNT_BASE + "/rest/user_account/v4/users/" + AppPreferences.INSTANCE.getUserUuid(context) + "/";
	}

}
