package app.dialogs;

import java.util.Comparator;

import app.site.PositionStats;

/**
 * Orders PositionStats by their key. Elements of other types fail the cast.
 */
public final class SortKeyComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return androidx.activity.o.s(((PositionStats) t).key, ((PositionStats) t2).key);
    }
}
