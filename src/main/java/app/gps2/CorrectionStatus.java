/*
 * Five correction states, each created with a null FixQuality cause. setCause changes the single
 * shared enum constant, so a cause set anywhere is seen everywhere until reset.
 */
package app.gps2;

public enum CorrectionStatus {
    corrected(null),
    uncorrected(null),
    ambiguousCorrection(null),
    invalidCorrection(null),
    unavailable(null);

    private FixQuality cause;

    private CorrectionStatus(FixQuality cause) {
        this.cause = cause;
    }

    public final FixQuality getCause() {
        return this.cause;
    }

    public final void setCause(FixQuality fixQuality) {
        this.cause = fixQuality;
    }
}
