/*
 * Static guards that check list indexes against a size and build the exception messages.
 * checkElementIndex accepts 0 to size-1, while checkPositionIndexes accepts range bounds from 0 to
 * size and uses badPositionIndex to say which bound failed. A negative size is reported as
 * IllegalArgumentException, but only after a negative index has been ruled out.
 */
package app.location;

/**
 * Index checks of the read-only lists of this package.
 */
public final class IndexChecks {

    private IndexChecks() {
    }

    /**
     * Returns index when 0 <= index < size, else throws IndexOutOfBoundsException naming desc.
     */
    public static int checkElementIndex(int index, int size, String desc) {
        // size is looked at only to build the message; for example index 3 with size 3 fails
        // because 3 >= 3.
        if (index < 0 || index >= size) {
            String message;
            if (index < 0) {
                message = desc + " (" + index + ") must not be negative";
            } else if (size < 0) {
                // With index 0 and size -1 this branch is reached, because the index check above
                // passes first.
                throw new IllegalArgumentException("negative size: " + size);
            } else {
                message = desc + " (" + index + ") must be less than size (" + size + ")";
            }
            throw new IndexOutOfBoundsException(message);
        }
        return index;
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= start <= end <= size.
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            String message;
            // start is judged first, so when both bounds are out of range the message names the
            // start index.
            if (start < 0 || start > size) {
                message = badPositionIndex(start, size, "start index");
            } else if (end < 0 || end > size) {
                message = badPositionIndex(end, size, "end index");
            } else {
                // Reached only when both bounds lie within 0..size, for example start 2, end 1,
                // size 5.
                message = "end index (" + end + ") must not be less than start index (" + start + ")";
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * The message for a position index outside 0..size.
     */
    public static String badPositionIndex(int index, int size, String desc) {
        if (index < 0) {
            return desc + " (" + index + ") must not be negative";
        }
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return desc + " (" + index + ") must not be greater than size (" + size + ")";
    }
}
