/*
 * Three sentence kinds, each paired with its three-letter code; gga.getValue() returns "GGA".
 */
package gga;

public enum SentenceType {
    gst("GST"), gga("GGA"), txt("TXT");

    private final String value;

    SentenceType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
