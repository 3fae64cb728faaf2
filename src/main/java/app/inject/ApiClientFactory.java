/*
 * Provider that returns the api object from ModuleDeps, or throws NullPointerException with a
 * fixed message if it is null.
 */
package app.inject;

import java.util.Objects;

public final class ApiClientFactory implements javax.inject.Provider {
    public final ModuleDeps deps;

    public ApiClientFactory(ModuleDeps deps) {
        this.deps = deps;
    }

    @Override
    public Object get(){
        w7.e_2 api = deps.api;
        Objects.requireNonNull(api,"Cannot return null from a non-@Nullable @Provides method");
        return api;
    }
}
