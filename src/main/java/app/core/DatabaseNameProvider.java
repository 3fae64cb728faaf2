/*
 * Supplies the event store's database name through a holder singleton. get() calls
 * EventStoreModule_DbNameFactory.dbName() on each request.
 */
package app.core;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;

import javax.inject.Provider;

public final class DatabaseNameProvider implements Provider {

    public static final class Holder {
        public static final DatabaseNameProvider INSTANCE = new DatabaseNameProvider();
    }

    @Override
    public Object get() {
        return EventStoreModule_DbNameFactory.dbName();
    }
}
