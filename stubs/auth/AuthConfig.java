// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package auth;

/**
 * The access token sent with requests to the software update server. It is null until it is set.
 */
public final class AuthConfig {
    public static String token;

    public static final Companion companion = new Companion();

    private AuthConfig() {
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
