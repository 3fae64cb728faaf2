/*
 * Bidirectional cursor over a ReadOnlyList. position is the index next() would return; next moves
 * it up and previous moves it down, while size is fixed when the cursor is built.
 */
package app.location;

import java.util.NoSuchElementException;

public final class IndexedListIterator extends UnmodifiableListIterator {
	public final int size;
	public int position;
	public final ReadOnlyList list;

	public IndexedListIterator(ReadOnlyList list, int i) {
		this.list = list;
		int size = list.size();
		// Position may equal size, so a cursor can start past the end: for a list of 3, index 3 is
		// allowed and 4 throws.
		if (i < 0 || i > size) throw new IndexOutOfBoundsException(IndexChecks.badPositionIndex(i, size, "index"));
		this.size = size;
		this.position = i;
	}

	@Override
	public final boolean hasNext() {
		return this.position < this.size;
	}

	@Override
	public final boolean hasPrevious() {
		return this.position > 0;
	}

	@Override
	public final Object next() {
		if (!this.hasNext()) {
			throw new NoSuchElementException();
		}
		return this.list.get(this.position++);
	}

	@Override
	public final int nextIndex() {
		return this.position;
	}

	@Override
	public final Object previous() {
		if (!this.hasPrevious()) {
			throw new NoSuchElementException();
		}
		return this.list.get(--this.position);
	}

	@Override
	public final int previousIndex() {
		return this.position - 1;
	}
}
