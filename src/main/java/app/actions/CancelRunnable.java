/*
 * Runnable built from a tile cache, a message and a display reason; only the cache is kept, and
 * run first requires it to be non-null.
 */
package app.actions;

import display.DisplayEvents;
import model.Message;

import java.util.Objects;

public final class CancelRunnable implements Runnable {
    public final ResultCache.TileCache cache;

    public CancelRunnable(ResultCache.TileCache cache, Message message, DisplayEvents.Reason reason) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        ResultCache.TileCache tileCache = this.cache;
        Objects.requireNonNull(tileCache);
        throw null;
    }
}
