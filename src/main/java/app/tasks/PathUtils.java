package app.tasks;

/**
 * String joining and the hash-folding steps used by the value classes' hashCode methods.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * Appends every part to the builder, in order, and returns the whole text.
     */
    public static String concat(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * One step of a hash fold: (hash + value.hashCode()) * multiplier. The value must be non-null.
     */
    public static int combineHash(Object value, int hash, int multiplier) {
        return (hash + value.hashCode()) * multiplier;
    }

    public static int addHashCode(Object value, int hash, int multiplier) {
        return combineHash(value, hash, multiplier);
    }

    public static int appendHash(Object value, int hash, int multiplier) {
        return combineHash(value, hash, multiplier);
    }

    public static int hashString(Object value, int hash, int multiplier) {
        return combineHash(value, hash, multiplier);
    }
}
