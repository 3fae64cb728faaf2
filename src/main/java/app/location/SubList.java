/*
 * Window of length elements starting at offset inside another ReadOnlyList. Reads are
 * bounds-checked against the window and shifted into the original, and the array accessors report
 * the original's backing array with the window's range.
 */
package app.location;

public final class SubList extends ReadOnlyList {
    public final transient int offset;
    public final transient int length;

    public SubList(ReadOnlyList list, int offset, int length) {
        this.original = list;
        this.offset = offset;
        this.length = length;
    }

    public final ReadOnlyList original;

    @Override
    public final int arrayOffset() {
        return this.original.arrayOffset() + this.offset;
    }

    @Override
    public final int arrayEnd() {
        return this.original.arrayOffset() + this.offset + this.length;
    }

    @Override
    public final boolean isView() {
        return true;
    }

    @Override
    public final Object[] backingArray() {
        return this.original.backingArray();
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final Object get(int i) {
        IndexChecks.checkElementIndex(i, this.length, "index");
        return this.original.get(i + this.offset);
    }

    @Override
    public final ReadOnlyList subList(int i, int i2) {
        IndexChecks.checkPositionIndexes(i, i2, this.length);
        ReadOnlyList original = this.original;
        int offset = this.offset;
        // Nested ranges are translated to the original so views never stack: with offset 2,
        // subList(1, 3) becomes original.subList(3, 5).
        return original.subList(i + offset, i2 + offset);
    }
}
