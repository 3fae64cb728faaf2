/*
 * Holds account, OAuth, privacy, signup and project endpoint strings, composed once at class load
 * with ChainUtils.concat and ByteMath.concatThree. Static finals initialize in textual order, so
 * the host constants must stay above the values built from them.
 */
package urls;

import app.math.ChainUtils;

import app.util.ByteMath;

public class AccountUrls {
	public static final String CLOUD_HOST = ChainUtils.concat("", "cloud.vendor.example");
	public static final String ACCOUNT_HOST = ChainUtils.concat("", "account.vendor.example");
	/**
	 * Built from CLOUD_HOST, not ACCOUNT_HOST, and the base for the OAuth, logout, user, privacy
	 * and organization endpoints below.
	 */
	public static final String HTTPS_ACCOUNT_BASE = ChainUtils.concat("https://", CLOUD_HOST);

	public static final String OAUTH_AUTHORIZE_URL = ChainUtils.concat(HTTPS_ACCOUNT_BASE, "/oauth2/authorize/");
	public static final String OAUTH_TOKEN_URL = ChainUtils.concat(HTTPS_ACCOUNT_BASE, "/oauth2/token/");
	/**
	 * The OAuth callback uses a non-web scheme with CLOUD_HOST as its authority.
	 */
	public static final String OAUTH_CALLBACK_URL = ByteMath.concatThree("captureapp://", CLOUD_HOST, "/oauth2/callback/capture-app");
	public static final String LOGOUT_URL = ChainUtils.concat(HTTPS_ACCOUNT_BASE, "/logout");
	public static final String CURRENT_USER_URL = ChainUtils.concat(HTTPS_ACCOUNT_BASE, "/user_account/api/v3/users/current/");
	/**
	 * This and SIGNUP_URL spell out the account host literally, so changing ACCOUNT_HOST does not
	 * update them.
	 */
	public static final String PRIVACY_EMBED_URL = ByteMath.concatThree("https://", "", "account.vendor.example/embed/privacy");
	public static final String PRIVACY_URL = ChainUtils.concat(HTTPS_ACCOUNT_BASE, "/user_account/api/v3/privacy");
	public static final String SIGNUP_URL = ByteMath.concatThree("https://", "", "account.vendor.example/embed/signup?flow=capture");

	/**
	 * Written from literals rather than the host constants; ProjectUrls also builds its
	 * localization URLs on it.
	 */
	public static final String API_HOST = ByteMath.concatThree("https://api.", "", "webgis.vendor.example");
	public static final String DEMO_PROJECTS_URL = ChainUtils.concat(API_HOST, "/project/demos/?project_type=pro");
	public static final String ORGANIZATIONS_URL = ChainUtils.concat(HTTPS_ACCOUNT_BASE, "/user_account/api/v3/organizations/");
}
