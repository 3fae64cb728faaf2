/*
 * Immutable hash set backed by two arrays: elements holds the members in iteration order, and
 * table is an open-addressed probe table whose length is mask + 1. Membership goes through table,
 * while size, copying, iteration and the list view read only the first elementCount entries of
 * elements. The hash code is stored rather than computed.
 */
package util.immutable;

import util.CoordinateUtils;

import java.util.Iterator;

public final class ArraySet<E> extends ImmutableSet<E> {
    public static final Object[] EMPTY_ARRAY = new Object[0];
    /**
     * Its empty table makes contains return false before any probing.
     */
    public static final ArraySet<Object> EMPTY_SET = new ArraySet<>(EMPTY_ARRAY, 0, EMPTY_ARRAY, 0, 0);
    public final transient Object[] elements;
    public final transient int mask;
    public final transient Object[] table;
    public final transient int hashCodeValue;
    public final transient int elementCount;

    @Override
    public int internalArrayStart() {
        return 0;
    }

    public ArraySet(Object[] elements, int hashCodeValue, Object[] table, int mask, int elementCount) {
        this.elements = elements;
        this.hashCodeValue = hashCodeValue;
        this.table = table;
        this.mask = mask;
        this.elementCount = elementCount;
    }

    @Override
    public int copyIntoArray(Object[] array, int start) {
        System.arraycopy(this.elements, 0, array, start, this.elementCount);
        return start + this.elementCount;
    }

    @Override
    public Object[] internalArray() {
        return this.elements;
    }

    @Override
    public int internalLength() {
        return this.elementCount;
    }

    @Override
    public boolean contains(Object obj) {
        Object[] hashTable = this.table;
        // Null is never a member, and an empty table means there is nothing to find.
        if (obj == null || hashTable.length == 0) {
            return false;
        }
        // Linear probing over the hash table
        int index = CoordinateUtils.spreadHash(obj.hashCode());
        // Probing stops only at a null slot or a match, so the table needs at least one empty
        // slot; with mask 7 and a spread hash of 13 it tries slots 5, 6, 7, then 0.
        while (true) {
            int slot = mask & index;
            Object candidate = hashTable[slot];
            if (candidate == null) {
                return false;
            }
            if (candidate.equals(obj)) {
                return true;
            }
            index = slot + 1;
        }
    }

    @Override
    public boolean isPartialView() {
        return false;
    }

    @Override
    public int hashCode() {
        // Returns the value given to the constructor, so the creator must pass the sum of element
        // hash codes that Set expects.
        return this.hashCodeValue;
    }

    @Override
    public int size() {
        return this.elementCount;
    }

    @Override
    public UnmodifiableIterator<E> unmodifiableIterator() {
        return asList().listIterator();
    }

    @Override
    public Iterator<E> iterator() {
        return unmodifiableIterator();
    }

    @Override
    public ImmutableList<E> createAsList() {
        return ImmutableList.fromArray(this.elements, this.elementCount);
    }
}
