/*
 * Provides the fixed authority string com.google.android.datatransport.events through a holder
 * singleton, returning the same constant from every get().
 */
package app.core;

import javax.inject.Provider;

public final class EventsAuthorityProvider implements Provider {

    public static final class Holder {
        public static final EventsAuthorityProvider INSTANCE = new EventsAuthorityProvider();
    }

    @Override
    public Object get() {
        return "com.google.android.datatransport.events";
    }
}
