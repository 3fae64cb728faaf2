/*
 * Immutable value object holding the host, port and credentials needed to reach a caster. Equality
 * and hashing cover all four fields, and toString prints all four, including the password in plain
 * text.
 */
package ntrip;



import app.tasks.PathUtils;

import checks.Preconditions2;

public final class NtripConnectionInformation {
    public final String hostname;
    public final int port;
    public final String username;
    public final String password;

    public NtripConnectionInformation(String hostname, int port, String username, String password) {
        // A null host, user name or password is rejected here; port is a primitive and accepts any
        // int, including zero or negative values.
        Preconditions2.checkNotNullParameter(hostname, "hostname");
        Preconditions2.checkNotNullParameter(username, "username");
        Preconditions2.checkNotNullParameter(password, "password");
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public String toString() {
        StringBuilder c = new StringBuilder("NtripConnectionInformation(hostname=");
        c.append(this.hostname);
        c.append(", port=");
        c.append(this.port);
        c.append(", username=");
        c.append(this.username);
        c.append(", password=");
        return c.append(this.password).append(')').toString();
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier chain: with hostname hash h and port 2101, this gives (h*31 +
        // 2101)*31 before the user name is folded in.
        int a = (this.hostname.hashCode() * 31 + Integer.hashCode(this.port)) * 31;
        String str = this.username;
        int c = PathUtils.addHashCode(str, a, 31);
        String str2 = this.password;
        return c + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NtripConnectionInformation)) {
            return false;
        }
        NtripConnectionInformation ntripConnectionInformation = (NtripConnectionInformation) obj;
        // Fields are compared in the order they are hashed, and any single mismatch returns false.
        if (!Preconditions2.areEqual(this.hostname, ntripConnectionInformation.hostname) || this.port != ntripConnectionInformation.port || !Preconditions2.areEqual(this.username, ntripConnectionInformation.username) || !Preconditions2.areEqual(this.password, ntripConnectionInformation.password)) {
            return false;
        }
        return true;
    }
}
