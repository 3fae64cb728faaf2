/*
 * Supplies four shared, stateless instances that serve as a CRS error handler and as a metadata
 * read-attempt callback, and all of them behave the same.
 */
package app.core;

import app.crs.CrsLoader;
import app.gcp2.GcpCollectionMetadata;

import java.util.concurrent.locks.Lock;

public final class ThreadJsonAdapter implements CrsLoader.ErrorHandler, GcpCollectionMetadata.ReadAttemptCallback {
    public static final ThreadJsonAdapter threadAdapter = new ThreadJsonAdapter();
    public static final ThreadJsonAdapter inverter = new ThreadJsonAdapter();
    public static final ThreadJsonAdapter lockReleaser = new ThreadJsonAdapter();
    public static final ThreadJsonAdapter alwaysRetry = new ThreadJsonAdapter();

    @Override
    public void prepare() {
        Lock lock = GcpCollectionMetadata.readLock;
    }

    @Override
    public boolean onError(Exception x0) {
        // Every exception is answered with true, whatever its type.
        return true;
    }
}
