/*
 * Provider that returns the analytics Provider object held in ModuleDeps itself, not its value. It
 * throws NullPointerException with a fixed message when that field is null.
 */
package app.inject;

import com.google.firebase.inject.Provider;

import java.util.Objects;

public final class AnalyticsFactory implements javax.inject.Provider {
    public final ModuleDeps deps;

    public AnalyticsFactory(ModuleDeps deps) {
        this.deps = deps;
    }

    @Override
    public Object get(){
        Provider<d4.g> analytics = deps.analytics;
        return Objects.requireNonNull(analytics,"Cannot return null from a non-@Nullable @Provides method");
    }
}
