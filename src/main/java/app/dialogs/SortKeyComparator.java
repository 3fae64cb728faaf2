package app.dialogs;

import java.util.Comparator;

import app.site.PositionStats;

/**
 * Orders PositionStats by their label. Elements of other types fail the cast.
 */
public final class SortKeyComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((PositionStats) t).label, ((PositionStats) t2).label);
    }
}
