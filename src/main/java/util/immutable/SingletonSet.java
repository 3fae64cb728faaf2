/*
 * Immutable set holding exactly one non-null element, with size, membership, hashing, iteration
 * and string form all taken from that element.
 */
package util.immutable;

import java.util.Iterator;
import java.util.Objects;

public final class SingletonSet<E> extends ImmutableSet<E> {
    public final transient E element;

    public SingletonSet(E element) {
        // Rejecting null here lets the other methods call the element's methods without checks.
        Objects.requireNonNull(element);
        this.element = element;
    }

    @Override
    public int copyIntoArray(Object[] array, int start) {
        array[start] = this.element;
        return start + 1;
    }

    @Override
    public boolean contains(Object obj) {
        return this.element.equals(obj);
    }

    @Override
    public boolean isPartialView() {
        return false;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public UnmodifiableIterator<E> unmodifiableIterator() {
        E e = this.element;
        return new SingletonIterator(e);
    }

    @Override
    public Iterator<E> iterator() {
        return unmodifiableIterator();
    }

    @Override
    public final int hashCode() {
        // Equals the sum of element hash codes that Set requires, since there is only one element.
        return this.element.hashCode();
    }

    @Override
    public String toString() {
        String obj = this.element.toString();
        return "[" + obj + "]";
    }
}
