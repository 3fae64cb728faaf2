/*
 * Two marking kinds, each carrying a fixed string that getValue returns.
 */
package app.markings;

public enum MarkingType
{
    GCP("GCP"),
    CHECKPOINT("CHECKPOINT");

    public final String getValue()
    {
        return this.value;
    }

    private MarkingType(String value)
    {
        this.value = value;
    }

    private final String value;
}
