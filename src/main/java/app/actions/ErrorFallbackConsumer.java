/*
 * Error handler for cached Maybe sources: on any throwable it drops the in-memory value by
 * resetting the target's Maybe to empty, choosing the target by kind.
 */
package app.actions;

import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;

public final class ErrorFallbackConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public ErrorFallbackConsumer(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(final Object obj) {
        // kind 0 targets ItemCache, so the next getItems falls back to reading the file; any other
        // kind targets ProjectStateStore.
        switch (kind) {
            case 0: {
                final ItemCache t = (ItemCache) target;
                // The throwable is not inspected, so every error resets the cache the same way.
                final Throwable e = (Throwable) obj;
                t.items = Maybe.empty();
                return;
            }
            default: {
                final ProjectStateStore t = (ProjectStateStore) target;
                final Throwable e = (Throwable) obj;
                final CounterTable emptyState = ProjectStateStore.EMPTY_STATE;
                t.stateSubject = Maybe.empty();
                return;
            }
        }
    }
}
