/*
 * One Provider class covers two bindings chosen by kind. kind 0 wraps the Application from a
 * provider in an AppContextHolder, and any other kind builds a ContextProvider from an AppModule's
 * application.
 */
package app.actions;

import android.app.Application;

import app.modules.AppModule;

import javax.inject.Provider;

public final class ProviderFactory implements Provider {
    public final int kind;
    public final Object source;

    public ProviderFactory(final Object source, final int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object get() {
        // Each get creates a new object, and source must match the kind or the cast fails.
        switch (kind) {
            case 0: {
                final Application application = (Application) ((Provider) source).get();
                return new AppContextHolder(application);
            }
            default: {
                final AppModule module = (AppModule) source;
                return new ContextProvider(module.application);
            }
        }
    }
}
