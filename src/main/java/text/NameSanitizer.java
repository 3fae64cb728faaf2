package text;

import kotlin.text.StringsKt;

/**
 * Names derived from file names.
 */
public final class NameSanitizer {

    private NameSanitizer() {
    }

    /**
     * The file name without its last extension, e.g. "GCP 12.json" gives "GCP 12", as GCP records
     * are named after their files. A name without a dot is returned as is.
     */
    public static String sanitize(String fileName) {
        return StringsKt.substringBeforeLast(fileName, ".", fileName);
    }
}
