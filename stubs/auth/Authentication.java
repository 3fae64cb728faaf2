// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package auth;

/**
 * Whether this installation has been authenticated for the receiver features. Scanning, NTRIP
 * and recording check it before they start. It is false until it is set.
 */
public final class Authentication {
    public static boolean isAuthenticated = false;

    private Authentication() {
    }
}
