package app.location;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Base of the read-only collections of this package. Every mutator throws
 * UnsupportedOperationException. Array-backed subclasses expose their array through backingArray,
 * arrayOffset and arrayEnd.
 */
public abstract class ReadOnlyCollection extends AbstractCollection {

    public abstract Iterator readOnlyIterator();

    /**
     * True when this collection is a view over part of another one.
     */
    public abstract boolean isView();

    /**
     * The backing array, or null when the elements are not held in one array.
     */
    public Object[] backingArray() {
        return null;
    }

    public int arrayOffset() {
        throw new UnsupportedOperationException();
    }

    public int arrayEnd() {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies the elements into objArr from index i on and returns the index after the last one
     * written.
     */
    public int copyInto(Object[] objArr, int i) {
        Iterator iterator = this.readOnlyIterator();
        while (iterator.hasNext()) {
            objArr[i++] = iterator.next();
        }
        return i;
    }

    /**
     * A read-only list of the same elements in iteration order.
     */
    public ReadOnlyList asList() {
        Object[] elements = this.toArray();
        return new ArrayReadOnlyList(elements, elements.length);
    }

    @Override
    @Deprecated
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean remove(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
