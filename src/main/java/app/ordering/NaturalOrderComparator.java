/*
 * Compares values by their own compareTo, casting the first argument to Comparable, so a
 * non-Comparable argument fails with ClassCastException; reversed returns the shared reverse-order
 * singleton.
 */
package app.ordering;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return ((Comparable) a).compareTo(b);
    }

    @Override
    public Comparator<Comparable<Object>> reversed() {
        return ((Comparator<Comparable<Object>>) (Comparator<?>) ReverseOrderComparator.INSTANCE);
    }

    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();
}
