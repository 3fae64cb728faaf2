/*
 * Reads the number at the end of a ground control point name and compares it with a given number.
 * The static helper takes a bit mask; when bit 2 is set, keepSign is reset to false before
 * parsing.
 */
package app.gcp4;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class GcpNames {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        // Returns the number formed by the longest numeric suffix of the name, or null if there is none.
        // Bit 2 of the mask stands for the default keepSign = false.
        public static Integer parseTrailingNumber(Companion companion, String gcpName, boolean keepSign, int defaultsMask) {
            if ((defaultsMask & 2) != 0) {
                keepSign = false;
            }
            int length = gcpName.length();
            Integer number = null;
            // Tries suffixes of growing length and keeps the last one that parses, stopping at the
            // first that doesn't. For "GCP12": "2" gives 2, "12" gives 12, and "P12" fails, so the
            // result is 12. For "A-5" with keepSign false, "-5" parses to -5 and is stored as 5.
            for (int count = 1; count < length; count++) {
                if (count < 0) {
                    throw new IllegalArgumentException("Requested character count " + count + " is less than zero.");
                }
                int currentLength = gcpName.length();
                String suffix = gcpName.substring(currentLength - (count > currentLength ? currentLength : count));
                Integer parsed = StringsKt.toIntOrNull(suffix);
                if (parsed == null) {
                    break;
                }
                number = keepSign ? parsed : Integer.valueOf(Math.abs(parsed.intValue()));
            }
            return number;
        }

        /**
         * For example, "GCP12" matches 12. The sign is dropped, so "A-5" matches 5. A name with no
         * trailing digits never matches.
         */
        public final boolean matchesGcpNumber(int gcpNumber, String gcpName) {
            Intrinsics.checkNotNullParameter(gcpName, "gcpName");
            Integer number = parseTrailingNumber(this, gcpName, false, 2);
            return number != null && number.intValue() == gcpNumber;
        }
    }

}
