/*
 * Orders values descending by calling compareTo with the arguments swapped: compare(1, 2)
 * evaluates 2.compareTo(1), which is positive; reversed returns the shared natural-order
 * singleton.
 */
package app.ordering;

import java.util.Comparator;

public final class ReverseOrderComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return ((Comparable) b).compareTo(a);
    }

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        return ((Comparator<Comparable<Object>>) (Comparator<?>) NaturalOrderComparator.INSTANCE);
    }

    public static final ReverseOrderComparator INSTANCE = new ReverseOrderComparator();
}
