package app.core;

import java.util.Objects;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;

import javax.inject.Provider;

public final class DatabaseProvider implements Provider {

    public static final class Holder {
        public static final DatabaseProvider INSTANCE = new DatabaseProvider();
    }

    @Override
    public Object get() {
        // Throws NullPointerException if the default store config is null, so injection consumers never
        // receive null.
        return Objects.requireNonNull(EventStoreModule_StoreConfigFactory.storeConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
