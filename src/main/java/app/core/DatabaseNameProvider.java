package app.core;

import javax.inject.Provider;

public final class DatabaseNameProvider implements Provider {

    /**
     * Holder defers creating the shared instance until Holder is first referenced.
     */
    public static final class Holder {
        public static final DatabaseNameProvider INSTANCE = new DatabaseNameProvider();
    }

    @Override
    public Object get() {
        return LocationApi.DATABASE_NAME;
    }
}
