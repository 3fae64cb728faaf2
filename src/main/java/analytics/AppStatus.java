/*
 * Lists the app states a disconnect event reports, each with the lowercase text written to its
 * app_status field.
 */
package analytics;

public enum AppStatus {
    CAPTURING("capturing"),
    MEASURING("measuring"),
    CONNECTING("connecting"),
    OTHER("other");
    
    private final String value;

    AppStatus(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }
}
