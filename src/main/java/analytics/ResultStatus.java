/*
 * Lists outcomes an analytics event can report; getTemplate gives the text written to the message,
 * such as "failed" for FAILED.
 */
package analytics;

public enum ResultStatus {
    SUCCESS("successful"),
    CANCELED("canceled"),
    FAILED("failed"),
    UNAUTHORIZED_ROLE("unauthorized organization role"),
    NO_VALID_LICENCE("no valid license");

    private String template;
    private ResultStatus(String Template) {
        this.template = Template;
    }

    public String getTemplate() {
        return template;
    }
}
