/*
 * Sorts GCP points by name, with null names ordered before any non-null name.
 */
package app.gcp;

import java.util.Comparator;

import gcp.GcpPoint;

public final class GcpNameComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        // Any argument that is not a GcpPoint fails the cast with ClassCastException.
        return kotlin.comparisons.ComparisonsKt.compareValues(((GcpPoint) a).name, ((GcpPoint) b).name);
    }
}
