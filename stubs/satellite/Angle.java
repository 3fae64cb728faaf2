// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package satellite;

/**
 * Minimum satellite elevation the receiver uses, in steps of five degrees.
 */
public enum Angle {
    ANGLE_0(0),
    ANGLE_5(5),
    ANGLE_10(10),
    ANGLE_15(15),
    ANGLE_20(20),
    ANGLE_25(25),
    ANGLE_30(30),
    ANGLE_35(35),
    ANGLE_40(40);

    public static final Companion Companion = new Companion();

    private final int angle;

    Angle(int angle) {
        this.angle = angle;
    }

    public int getAngle() {
        return this.angle;
    }

    /** Companion object of the enum; the parser reads the constants through it. */
    public static final class Companion {
    }
}
