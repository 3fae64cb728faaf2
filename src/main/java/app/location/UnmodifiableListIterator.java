/*
 * Base for read-only list iterators: add, remove and set always throw
 * UnsupportedOperationException, so subclasses provide only navigation and reads.
 */
package app.location;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class UnmodifiableListIterator implements ListIterator, Iterator {
	
	@Override
	@Deprecated
	public final void add(Object object) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	@Deprecated
	public final void set(Object object) {
		throw new UnsupportedOperationException();
	}
}
