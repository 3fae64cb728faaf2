/*
 * Provider that ignores its ModuleDeps and returns ba.b_2.e(), throwing NullPointerException with
 * a fixed message if that call returns null.
 */
package app.inject;

import java.util.Objects;

public final class PlaceholderFactory implements javax.inject.Provider {
    public final ModuleDeps deps;

    public PlaceholderFactory(ModuleDeps deps) {
        this.deps = deps;
    }

    @Override
    public Object get(){
        ba.b_2 instance = ba.b_2.e();
        return Objects.requireNonNull(instance,"Cannot return null from a non-@Nullable @Provides method");
    }
}
