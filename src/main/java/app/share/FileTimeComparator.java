package app.share;

import androidx.activity.o;

import java.io.File;
import java.util.Comparator;

import gcp.GcpMetadata;

/**
 * Every comparison reads and parses both files, and b's timestamp is passed before a's.
 */
public final class FileTimeComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return o.s(new GcpMetadata((File) b).readGroundControlPoint().timestamp,
                new GcpMetadata((File) a).readGroundControlPoint().timestamp);
    }
}
