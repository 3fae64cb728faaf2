/*
 * Lists the link kinds a disconnect event reports; getValue gives the text for its
 * disconnection_type field.
 */
package analytics;

public enum ConnectionType {
    NTRIP("NTRIP"),
    BLUETOOTH("Bluetooth");
    
    private final String value;

    ConnectionType(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }
}
