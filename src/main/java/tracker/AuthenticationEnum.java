package tracker;

/**
 * Authentication outcomes, each with a default text. The text is mutable and shared by every user
 * of a constant, and AuthenticationData replaces it with a reply's message.
 */
public enum AuthenticationEnum {

	SUCCESS("Authentication successful"),
	BUNDLE_NOT_EXIST("The bundle does not exist'"),
	TOKEN_NOT_EXIST("The token does not exist"),
	SDK_NOT_EXIST_FOR_THIS_PLATFORM("The sdk does not exist for this platform"),
	WRONG_TOKEN_AND_BUNDLE("Bundle and token do not exist"),
	WRONG_COMBINATION("Wrong combination"),
	FAILURE("Unknown");

	private String message;

	AuthenticationEnum(String message){
		this.message = message;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}
}
