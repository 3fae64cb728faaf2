/*
 * Fix-quality levels, each carrying the integer code returned by getValue. The codes are not
 * contiguous (3 and 6 are absent), so ordinal and code differ from rtkFixedAmbiguitySolution
 * onward (ordinal 3, code 4).
 */
package app.gps2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum FixQuality {
    invalidFix(0),
    singlePoint(1),
    pseudoRangeDifferential(2),
    rtkFixedAmbiguitySolution(4),
    rtkFloatingAmbiguitySolution(5),
    manualInput(7);

    public static final Companion Companion = new Companion(null);
    private final int value;

    private FixQuality(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {}
    }
}
