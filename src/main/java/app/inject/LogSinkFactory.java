/*
 * Provider that returns the log sink Provider object from ModuleDeps itself, not its value. It
 * throws NullPointerException with a fixed message when that field is null.
 */
package app.inject;

import com.google.firebase.inject.Provider;

import java.util.Objects;

import na.p_2;

public final class LogSinkFactory implements javax.inject.Provider {
    public final ModuleDeps deps;

    public LogSinkFactory(ModuleDeps deps) {
        this.deps = deps;
    }

    @Override
    public Object get(){
        Provider<p_2> logSink = deps.logSink;
        return Objects.requireNonNull(logSink
            ,"Cannot return null from a non-@Nullable @Provides method");
    }
}
