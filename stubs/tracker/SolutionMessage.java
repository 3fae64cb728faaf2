// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package tracker;

/**
 * A position solution of a single-point recording: the environment data of one second, or of the
 * average over the recording, with the seconds it covers and whether it passed the checks.
 */
public final class SolutionMessage {
    public final EnvironmentData environment;
    public final int seconds;
    public final boolean valid;

    public SolutionMessage(EnvironmentData environment, int seconds, boolean valid) {
        this.environment = environment;
        this.seconds = seconds;
        this.valid = valid;
    }
}
