/*
 * Builds a SchemaManager from three injected providers for the database context, name and version,
 * reading each provider again on every get().
 */
package app.core;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;

import javax.inject.Provider;

public final class DatabaseHelperFactory implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<String> nameProvider;
    public final Provider<Integer> versionProvider;

    public DatabaseHelperFactory(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> versionProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.versionProvider = versionProvider;
    }

    @Override
    public Object get() {
        // No result is cached, so each call asks the factory anew. The Integer version is unboxed
        // here, so a null version throws NullPointerException.
        return SchemaManager_Factory.newInstance(this.contextProvider.get(), this.nameProvider.get(), this.versionProvider.get().intValue());
    }
}
