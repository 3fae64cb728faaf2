/*
 * Provider that builds a new ItemCache around a freshly provided FileStorage on every get call, so
 * instances are not shared.
 */
package app.actions;

import javax.inject.Provider;

public final class ItemCacheFactory implements Provider {
    public final Provider<FileStorage> provider;

    public ItemCacheFactory(final Provider<FileStorage> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        final FileStorage t = this.provider.get();
        return new ItemCache(t);
    }
}
