// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package bg;

/**
 * Navigation message output rate, from one to ten per second.
 */
public enum RateOfChangeMessages {
    HZ_01,
    HZ_02,
    HZ_03,
    HZ_04,
    HZ_05,
    HZ_06,
    HZ_07,
    HZ_08,
    HZ_09,
    HZ_10;

    public static final Companion Companion = new Companion();

    /** Companion object of the enum; the parser reads the constants through it. */
    public static final class Companion {
    }
}
