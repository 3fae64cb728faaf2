package hashing;

/**
 * One hash-fold step for a String field of the generated hashCode methods.
 */
public final class StringHash {

    private StringHash() {
    }

    /**
     * (hash + value.hashCode()) * multiplier, with 0 for a null value.
     */
    public static int addHash(String value, int hash, int multiplier) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
