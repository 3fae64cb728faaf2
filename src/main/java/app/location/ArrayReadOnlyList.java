/*
 * Fixed-length read-only list over the first length slots of an array, so a larger array can be
 * wrapped without copying. It reports that array as its backing store, starting at offset 0.
 */
package app.location;

import java.util.Objects;

public final class ArrayReadOnlyList extends ReadOnlyList {

	/**
	 * Shared empty instance, which ReadOnlyList.subList returns for empty ranges and its empty
	 * iterator wraps.
	 */
	public static final ReadOnlyList EMPTY =
			new ArrayReadOnlyList(new Object[0], 0);

	public final transient Object[] elements;

	public final transient int length;

	public ArrayReadOnlyList(final Object[] elements, final int length) {
		this.elements = elements;
		this.length = length;
	}

	@Override
	public final int copyInto(final Object[] objArr, final int offset) {
		// Copies only the first length elements into objArr starting at offset.
		System.arraycopy(this.elements, 0, objArr, offset, length);
		return offset + length;
	}

	@Override
	public final Object get(final int index) {
		IndexChecks.checkElementIndex(index, this.length, "index");
		Object result = this.elements[index];
		// A null slot throws NullPointerException here, so callers such as hashCode only ever get
		// non-null elements.
		Objects.requireNonNull(result);
		return result;
	}

	@Override
	public final int arrayEnd() {
		return this.length;
	}

	@Override
	public final int arrayOffset() {
		return 0;
	}

	@Override
	public final boolean isView() {
		return false;
	}

	@Override
	public final Object[] backingArray() {
		return this.elements;
	}

	@Override
	public final int size() {
		return this.length;
	}
}
