/*
 * Keeps a growable list of primitive ints in the elements array, with size counting the slots in
 * use. The boxed List methods box or unbox around that same array, and equals and addAll take a
 * faster path when the other side is also an IntArrayList. Each method that changes contents calls
 * the inherited ensureIsMutable before touching the array. EMPTY is one shared zero-length
 * instance whose isMutable flag is cleared in the static block.
 */
package protobuf;

import arrays.ArrayGrowth;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class IntArrayList extends AbstractProtoList<Integer> implements Charsets.ProtoList, RandomAccess, ImmutableMarker {

	/**
	 * Built with a zero-length array, so the static block below must run before EMPTY is handed
	 * out as a frozen instance.
	 */
	public static final IntArrayList EMPTY = new IntArrayList(new int[0], 0);
	/**
	 * Invariant: 0 <= size <= elements.length; slots from size upward are spare capacity and are
	 * ignored by equals, hashCode and indexOf.
	 */
	public int[] elements;
	public int size;

	static {
		EMPTY.isMutable = false;
	}

	public IntArrayList() {
        super();
        elements = new int[10];
        size = 0;
	}

	/**
	 * Stores the caller's array as the backing store, so writes land in that same array until a
	 * grow replaces it; size must not exceed elements.length.
	 */
	public IntArrayList(int[] elements, int size) {
        this.elements = elements;
        this.size = size;
	}

	public void addInt(int element) {
        ensureIsMutable();
        int currentSize = size;
        int[] array = elements;
        // Grows only when every slot is used, e.g. size 10 in a length-10 array; the new length
        // comes from ArrayGrowth.newCapacity.
        if (currentSize == array.length) {
            int[] grown = new int[ArrayGrowth.newCapacity(currentSize, 3, 2, 1)];
            System.arraycopy(array, 0, grown, 0, currentSize);
            elements = grown;
        }
        elements[size++] = element;
	}

	@Override
	public boolean contains(Object element) {
        return indexOf(element) != -1;
	}

	/**
	 * Valid indexes run from 0 to size - 1; with size 3, index 3 throws with the message "Index:3,
	 * Size:3".
	 */
	public final void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }
	}

	@Override
	public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any other kind of list is left to the superclass comparison; the loop below reads only
        // the first size slots of each array.
        if (!(o instanceof IntArrayList)) {
            return super.equals(o);
        }
        IntArrayList other = (IntArrayList) o;
        if (size != other.size) {
            return false;
        }
        final int[] arr = other.elements;
        for (int i = 0; i < size; i++) {
            if (elements[i] != arr[i]) {
                return false;
            }
        }
        return true;
	}

	public int getInt(int index) {
        checkIndex(index);
        return elements[index];
	}

	@Override
	public int hashCode() {
        // Same 31-based formula as List.hashCode with each int as its own hash, so it matches a
        // boxed list of the same values; e.g. [1, 2] gives (1*31+1)*31+2 = 994, with overflow
        // wrapping silently.
        int hashCode = 1;
        for (int i = 0; i < size; i++) {
            hashCode = (hashCode * 31) + elements[i];
        }
        return hashCode;
	}

	@Override
	public int indexOf(Object o) {
        // Anything that is not an Integer, null included, is reported as absent; contains relies
        // on this.
        if (!(o instanceof Integer)) {
            return -1;
        }
        final int value = ((Integer) o);
        final int size = this.size;
        for (int i = 0; i < size; i++) {
            if (this.elements[i] == value) {
                return i;
            }
        }
        return -1;
	}

	@Override
	public int size() {
        return size;
	}

	@Override
	public boolean add(Integer i) {
        // Unboxing a null element throws NullPointerException before anything is added.
        addInt(i.intValue());
        return true;
	}

	@Override
	public void add(int index, Integer element) {
        final int value = element;
        ensureIsMutable();
        // index may equal size, which appends; a negative index or one above size falls through to
        // the throw below.
        if (index >= 0) {
            int currentSize = size;
            if (index <= currentSize) {
                int[] arr = elements;
                if (currentSize < arr.length) {
                    // With room left, the tail shifts right by one in place, e.g. inserting at 1
                    // in [a, b, c] moves b and c up to leave slot 1 free.
                    System.arraycopy(arr, index, arr, index + 1, currentSize - index);
                } else {
                    // When full, the array is regrown and the two halves are copied around a gap
                    // at index in one pass.
                    int[] grown = new int[ArrayGrowth.newCapacity(currentSize, 3, 2, 1)];
                    System.arraycopy(arr, 0, grown, 0, index);
                    System.arraycopy(elements, index, grown, index + 1, size - index);
                    elements = grown;
                }
                elements[index] = value;
                size++;
                modCount++;
                return;
            }
        }
        throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
	}

	@Override
	public boolean addAll(Collection<? extends Integer> collection) {
        ensureIsMutable();
        Charset charset = Charsets.UTF_8;
        Objects.requireNonNull(collection);
        if (!(collection instanceof IntArrayList)) {
            return super.addAll(collection);
        }
        IntArrayList other = (IntArrayList) collection;
        int otherSize = other.size;
        // Adding an empty IntArrayList returns false and leaves modCount unchanged.
        if (otherSize == 0) {
            return false;
        }
        int currentSize = size;
        // Rejects a total above Integer.MAX_VALUE before it can wrap, e.g. size MAX_VALUE - 5 plus
        // 10 more elements throws.
        if (Integer.MAX_VALUE - currentSize < otherSize) {
            throw new OutOfMemoryError();
        }
        int newSize = currentSize + otherSize;
        int[] array = elements;
        // Grows to exactly newSize, so the list has no spare capacity after this append.
        if (newSize > array.length) {
            elements = Arrays.copyOf(array, newSize);
        }
        // Copies into the slots starting at the old size, which is only updated afterwards.
        System.arraycopy(other.elements, 0, elements, size, other.size);
        size = newSize;
        modCount++;
        return true;
	}

	public final String outOfBoundsMessage(int index) {
        return new StringBuilder("Index:").append(index).append(", Size:").append(size).toString();
	}

	@Override
	public Charsets.ProtoList mutableCopyWithCapacity(int capacity) {
		if (capacity < size) {
			throw new IllegalArgumentException();
		}
		int ints[] = Arrays.copyOf(elements, capacity);
		return new IntArrayList(ints, size);
	}


	@Override
	public Integer get(int index) {
        checkIndex(index);
        return elements[index];
	}


	@Override
	public Integer remove(int index) {
        ensureIsMutable();
        checkIndex(index);
        int[] array = elements;
        int removed = array[index];
        // Removing the last element needs no shift; otherwise the elements after index move left
        // by one.
        if (index < size - 1) {
            System.arraycopy(array, index + 1, array, index, size - index - 1);
        }
        size--;
        modCount++;
        return Integer.valueOf(removed);
	}

	@Override
	public void removeRange(int fromIndex, int toIndex) {
		ensureIsMutable();
		// Only the order of the two indexes is checked; e.g. size 5 with range [1, 3) copies
		// elements 3 and 4 into slots 1 and 2 and leaves size 3.
		if (toIndex < fromIndex) {
			throw new IndexOutOfBoundsException("toIndex < fromIndex");
		}
		System.arraycopy(elements, toIndex, elements, fromIndex, size - toIndex);
		size -= (toIndex - fromIndex);
		modCount++;
	}


	@Override
	public Integer set(int index, Integer element) {
        int intValue = element.intValue();
        ensureIsMutable();
        checkIndex(index);
        int[] array = elements;
        int previous = array[index];
        array[index] = intValue;
        return Integer.valueOf(previous);
	}
}
