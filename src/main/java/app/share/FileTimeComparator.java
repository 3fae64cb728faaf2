/*
 * Comparator that orders record files by the dateTaken of their parsed ground control points.
 * Comparing b against a puts the newest first.
 */
package app.share;

import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.util.Comparator;

import gcp.GcpMetadata;

public final class FileTimeComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(new GcpMetadata((File) b).readGroundControlPoint().dateTaken,
                new GcpMetadata((File) a).readGroundControlPoint().dateTaken);
    }
}
