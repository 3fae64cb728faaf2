package app.core;

import java.util.Objects;

import javax.inject.Provider;

public final class DatabaseProvider implements Provider {

    public static final class Holder {
        public static final DatabaseProvider INSTANCE = new DatabaseProvider();
    }

    @Override
    public Object get() {
        // Throws NullPointerException if StoreConfig.DEFAULT is null, so injection consumers never
        // receive null.
        Objects.requireNonNull(StoreConfig.DEFAULT, "Cannot return null from a non-@Nullable @Provides method");
        return StoreConfig.DEFAULT;
    }
}
