/*
 * Turns an authentication reply into a success flag, an optional message, an optional numeric
 * error code and an AuthenticationEnum outcome. Every constructor ends in init, which stores the
 * fields and then calls deriveAuthEnum. That method picks the outcome from success and errorCode,
 * then copies any message onto the chosen enum constant. The byte-array constructor reads these
 * values from JSON text; the others take them directly.
 */
package tracker;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;
import checks.Preconditions2;

public final class AuthenticationData {

	public boolean success;
	public String message;
	public Integer errorCode;
	public AuthenticationEnum authEnum;

	/**
	 * Reads the string fields success, message and errorCode from the decoded JSON, parsing the
	 * text again for each field; a missing key throws JSONException. success is true only for the
	 * text true in any letter case. An errorCode that is not an integer becomes null, and "3" with
	 * success false ends as WRONG_COMBINATION.
	 */
	public AuthenticationData(byte[] byteArray) throws JSONException {
		boolean success = Boolean.parseBoolean(new JSONObject(StringsKt.decodeToString(byteArray)).getString("success"));
		String message = new JSONObject(StringsKt.decodeToString(byteArray)).getString("message");
		Integer errorCode = StringsKt.toIntOrNull(new JSONObject(StringsKt.decodeToString(byteArray)).getString("errorCode"));

		init(success, message, errorCode, AuthenticationEnum.FAILURE);
	}

	public AuthenticationData(boolean success, String message, int errorCode) {
		// message and errorCode are not used: the result has no message and no error code
		this(success, null);
	}

    public AuthenticationData(boolean success, String message) {
        // No error code is stored, so a failed result always maps to FAILURE.
        init(success, message, null, AuthenticationEnum.FAILURE);
    }

	/**
	 * The authEnum passed in is only a placeholder that deriveAuthEnum overwrites, so every field
	 * must be set before that call.
	 */
	private void init(boolean success, String message, Integer errorCode, AuthenticationEnum authEnum) {
		this.success = success;
		this.message = message;
		this.errorCode = errorCode;
		this.authEnum = authEnum;
		deriveAuthEnum();
	}

	public final void deriveAuthEnum() {
		AuthenticationEnum result = null;
		// success takes precedence over any error code: success true with errorCode 2 still yields
		// SUCCESS.
		if (this.success) {
			result = AuthenticationEnum.SUCCESS;
		} else {
				// A null code or any code outside 0 to 4 falls back to FAILURE; for example, 7
				// gives FAILURE.
				if (this.errorCode == null) {
					result = AuthenticationEnum.FAILURE;
				} else if (this.errorCode == 0) {
					result = AuthenticationEnum.BUNDLE_NOT_EXIST;
				} else if (this.errorCode == 1) {
					result = AuthenticationEnum.TOKEN_NOT_EXIST;
				} else if (this.errorCode == 2) {
					result = AuthenticationEnum.WRONG_TOKEN_AND_BUNDLE;
				} else if (this.errorCode == 3) {
					result = AuthenticationEnum.WRONG_COMBINATION;
				} else if (this.errorCode == 4) {
					result = AuthenticationEnum.SDK_NOT_EXIST_FOR_THIS_PLATFORM;
				} else {
					result = AuthenticationEnum.FAILURE;
				}
		}
		this.authEnum = result;
		// The message is written onto the shared enum constant, so every holder of that constant
		// sees it until it is set again; a null message leaves the constant's current text
		// unchanged.
		if (this.message != null) {
			result.setMessage(this.message);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AuthenticationData)) return false;
		AuthenticationData that = (AuthenticationData) o;
		if (success != that.success) return false;
		if (!Preconditions2.areEqual(message, that.message)) return false;
		if (!Preconditions2.areEqual(errorCode, that.errorCode)) return false;
		if (authEnum != that.authEnum) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = success ? 1 : 0;
		result = result * 31 + (message != null ? message.hashCode() : 0);
		result = result * 31 + (errorCode != null ? errorCode.hashCode() : 0);
		// authEnum is not null-checked here; every constructor sets it through deriveAuthEnum,
		// which always assigns a constant.
		result = result * 31 + authEnum.hashCode();
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("AuthenticationData(");
		sb.append("success=").append(success).append(", ");
		sb.append("message=").append(message).append(", ");
		sb.append("errorCode=").append(errorCode).append(", ");
		sb.append("authEnum=").append(authEnum).append(")");
		return sb.toString();
	}
}
