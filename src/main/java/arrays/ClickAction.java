package arrays;

import java.util.Arrays;

/**
 * Hash-fold step for a byte array field of the generated hashCode methods.
 */
public final class ClickAction {

    private ClickAction() {
    }

    /**
     * (hash + Arrays.hashCode(bytes)) * multiplier; a null array adds 0.
     */
    public static int hashBytes(byte[] bytes, int hash, int multiplier) {
        return (hash + Arrays.hashCode(bytes)) * multiplier;
    }
}
