/*
 * Holds a hostname, port, username and mountpoint, serialized by Gson under the same field names.
 * Equality is based on the values of all four fields.
 */
package app.site;

import java.util.Objects;

public final class NtripConfig {
    @com.google.gson.annotations.SerializedName("hostname")
    public String hostname;

    @com.google.gson.annotations.SerializedName("port")
    public int port;

    @com.google.gson.annotations.SerializedName("username")
    public String username;

    @com.google.gson.annotations.SerializedName("mountpoint")
    public String mountpoint;

    public NtripConfig(String hostname, int port, String username, String mountpoint) {
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.mountpoint = mountpoint;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof NtripConfig)) {
            return false;
        }

        NtripConfig rhs = (NtripConfig) other;
        if (!Objects.equals(this.hostname, rhs.hostname)) {
            return false;
        }

        // The port is a primitive int, so it is compared directly rather than through
        // Objects.equals.
        if (this.port != rhs.port) {
            return false;
        }

        if (!Objects.equals(this.username, rhs.username)) {
            return false;
        }

        if (!Objects.equals(this.mountpoint, rhs.mountpoint)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // hostname, username and mountpoint are dereferenced directly, so all three must be
        // non-null to hash. The port ends up multiplied by 31 * 31, so two configs that differ
        // only by a port of one hash 961 apart.
        int result = this.hostname.hashCode();
        result = 31*result + this.port;
        result = 31*result + this.username.hashCode();
        result = 31*result + this.mountpoint.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The text starts with "Ntrip(" rather than the class name.
        return "Ntrip(hostname=" + this.hostname + ", port=" + this.port + ", " + "username=" + this.username + ", mountpoint=" + this.mountpoint + ')';
    }
}
