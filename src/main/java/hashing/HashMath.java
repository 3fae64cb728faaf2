package hashing;

import java.util.Arrays;

/**
 * Small helpers of the generated hashCode and toString methods: one hash-fold step for a double
 * or int field, and the append of a byte array followed by the next label.
 */
public final class HashMath {

    private HashMath() {
    }

    /**
     * One step of a hash fold: (hash + Double.hashCode(value)) * multiplier.
     */
    public static int combine(double value, int hash, int multiplier) {
        return (hash + Double.hashCode(value)) * multiplier;
    }

    /**
     * The same fold step for an int field: (hash + Integer.hashCode(value)) * multiplier.
     */
    public static int combine(int value, int hash, int multiplier) {
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    public static int combineHash(double value, int hash, int multiplier) {
        return combine(value, hash, multiplier);
    }

    public static int addHash(double value, int hash, int multiplier) {
        return combine(value, hash, multiplier);
    }

    /**
     * Appends the array as Arrays.toString prints it, then the next text.
     */
    public static void appendBytes(byte[] bytes, StringBuilder builder, String next) {
        builder.append(Arrays.toString(bytes));
        builder.append(next);
    }
}
