/*
 * Read-only random-access List base: subclasses supply size and get, and this class derives
 * iteration, search, equality, hashing and sub-lists from them. The index-based mutators here all
 * throw UnsupportedOperationException. listIterator hands out IndexedListIterator cursors, and
 * subList returns the list itself, the shared empty list, or a SubList view that reads through to
 * this list.
 */
package app.location;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import java.util.Objects;

public abstract class ReadOnlyList extends ReadOnlyCollection implements List, RandomAccess {
    /**
     * Position 0 over size 0 keeps hasNext and hasPrevious false, so one instance serves every
     * empty list.
     */
    public static final UnmodifiableListIterator EMPTY_ITERATOR = new IndexedListIterator(ArrayReadOnlyList.EMPTY, 0);

    @Override
    public final UnmodifiableListIterator readOnlyIterator() {
        return listIterator(0);
    }

    @Override
    public int copyInto(Object[] objArr, int i) {
        // Fills objArr from index i and returns the next free index: 3 elements copied at 2 fill
        // slots 2 to 4 and return 5.
        int size = this.size();
        for (int i2 = 0; i2 < size; ++i2) {
            objArr[i + i2] = this.get(i2);
        }
        return i + size;
    }

    @Override
    @Deprecated
    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.indexOf(obj) >= 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof List) {
            List list = (List) object;
            int size = this.size();
            if (size != list.size()) {
                return false;
            }
            // Against another random-access list, elements are compared by index; otherwise both
            // iterators are walked together.
            if (object instanceof RandomAccess) {
                for (int i = 0; i < size; ++i) {
                    if (Objects.equals(this.get(i), list.get(i))) continue;
                    return false;
                }
                return true;
            }
            Iterator<Object> listIterator = this.iterator();
            Iterator iterator2 = list.iterator();
            // The result is true only when both iterators run out together; an unequal pair ends
            // it with false.
            do {
                if (listIterator.hasNext()) continue;
                return !iterator2.hasNext();
            } while (iterator2.hasNext() && Objects.equals(listIterator.next(), iterator2.next()));
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the List.hashCode formula: for elements hashing to 1 and 2, it gives 31*1+1 = 32,
        // then 31*32+2 = 994.
        int n = 1;
        int n2 = this.size();
        int i = 0;
        while (i < n2) {
            n = 31 * n + this.get(i).hashCode();
            ++i;
        }
        return n;
    }

    @Override
    public final int indexOf(Object object) {
        // A null query returns -1 at once, without scanning.
        if (object == null) {
            return -1;
        }
        int n = this.size();
        int i = 0;
        while (i < n) {
            if (object.equals(this.get(i))) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return this.listIterator();
    }

    @Override
    public final int lastIndexOf(Object object) {
        if (object == null) {
            return -1;
        }
        for (int i = this.size() - 1; i >= 0; --i) {
            if (!object.equals(this.get(i))) continue;
            return i;
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return this.listIterator(0);
    }

    @Override
    public final UnmodifiableListIterator listIterator(int i) {
        int size = this.size();
        if (i < 0 || i > size) {
            throw new IndexOutOfBoundsException(IndexChecks.badPositionIndex(i, size, "index"));
        }
        // After the bounds check, an empty list, where only index 0 passes, gets the shared
        // EMPTY_ITERATOR.
        if (this.isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new IndexedListIterator(this, i);
    }

    @Override
    @Deprecated
    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final ReadOnlyList asList() {
        return this;
    }

    @Override
    public ReadOnlyList subList(int fromIndex, int toIndex) {
        IndexChecks.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        // A range covering the whole list returns this list, and an empty range returns the shared
        // empty list; for size 5, subList(1, 3) becomes a SubList with offset 1 and length 2.
        if (length == this.size()) {
            return this;
        }
        if (length == 0) {
            return ArrayReadOnlyList.EMPTY;
        }
        return new SubList(this, fromIndex, length);
    }
}
