/*
 * Maps each profile file section to a fixed numeric code, and fromValue does the reverse lookup.
 */
package app.background;

public enum FileSectionType {

    DEX_FILES(0),

    EXTRA_DESCRIPTORS(1),

    CLASSES(2),

    METHODS(3),

    AGGREGATION_COUNT(4);

    private final long mValue;

    FileSectionType(long value) {
        mValue = value;
    }

    public static FileSectionType fromValue(long value) {
        for (FileSectionType section : values()) {
            if (section.getValue() == value) {
                return section;
            }
        }
        // Only codes 0 to 4 match, so any other value, such as 5 or -1, ends the scan here.
        throw new IllegalArgumentException("Unsupported FileSection Type " + value);
    }

    public long getValue() {
        return mValue;
    }
}
