/*
 * Value holder for an installation token and its creation and expiration timestamps, answering the
 * library getters from its final fields. Equality and the hash are both defined over those three
 * values, so equal instances of this class hash alike.
 */
package app.installation;

/**
 * Immutable token with its creation and expiration timestamps. It is equal to any library InstallationTokenResult
 * whose token and both timestamps match.
 */
public final class InstallationTokenResult extends com.google.firebase.installations.InstallationTokenResult {
    /**
     * Not checked for null; equals and hashCode both dereference it.
     */
    public final String token;
    public final long tokenExpirationTimestamp;
    public final long tokenCreationTimestamp;

    public InstallationTokenResult(String token, long tokenExpirationTimestamp, long tokenCreationTimestamp) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.tokenCreationTimestamp = tokenCreationTimestamp;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public long getTokenCreationTimestamp() {
        return this.tokenCreationTimestamp;
    }

    @Override
    public long getTokenExpirationTimestamp() {
        return this.tokenExpirationTimestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The comparison goes through the getters, so an instance of another InstallationTokenResult
        // subclass with the same three values counts as equal.
        if (!(obj instanceof com.google.firebase.installations.InstallationTokenResult)) {
            return false;
        }
        com.google.firebase.installations.InstallationTokenResult other = (com.google.firebase.installations.InstallationTokenResult) obj;
        // The token is compared by content, the two timestamps by value.
        if (!this.token.equals(other.getToken()) || this.tokenExpirationTimestamp != other.getTokenExpirationTimestamp() || this.tokenCreationTimestamp != other.getTokenCreationTimestamp()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long expiration = this.tokenExpirationTimestamp;
        long creation = this.tokenCreationTimestamp;
        // Each long is folded to an int by xoring its high and low halves before mixing with
        // 1000003; e.g. a timestamp of 2^32 + 1 gives (2^32 + 1) ^ 1 = 2^32, which casts to 0.
        return ((((this.token.hashCode() ^ 1000003) * 1000003) ^ ((int) (expiration ^ (expiration >>> 32)))) * 1000003) ^ ((int) (creation ^ (creation >>> 32)));
    }

    @Override
    public String toString() {
        // Gives all three fields, e.g. InstallationTokenResult{token=abc,
        // tokenExpirationTimestamp=20, tokenCreationTimestamp=10}.
        StringBuilder builder = new StringBuilder("InstallationTokenResult{token=");
        builder.append(this.token);
        builder.append(", tokenExpirationTimestamp=");
        builder.append(this.tokenExpirationTimestamp);
        builder.append(", tokenCreationTimestamp=");
        builder.append(this.tokenCreationTimestamp);
        builder.append("}");
        return builder.toString();
    }

}
