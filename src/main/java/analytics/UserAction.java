/*
 * Lists interface actions reported to analytics, each with a snake_case identifier from getValue;
 * ONBOARDING is reported as onboarding_shown rather than its constant name.
 */
package analytics;

public enum UserAction {
    ONBOARDING("onboarding_shown"),
    LOGIN("login"),
    LOGOUT("logout"),
    SIGNUP("signup"),
    SETTINGS("settings"),
    ADVANCED_SETTINGS("advanced_settings"),
    DISCLAIMER("disclaimer"),
    DELETE_ACCOUNT("delete_account"),
    REMOVE_MARK_COLLECTION("remove_mark_collection"),
    RESET_GCP_MARKS("reset_gcp_marks");
    
    private final String value;

    UserAction(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }
}
