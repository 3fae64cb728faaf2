/*
 * Runnable built from an image cache, a message and an action; only the cache is kept, and run
 * first requires it to be non-null.
 */
package app.actions;

import model.Action;
import model.Message;

import java.util.Objects;

public final class ActionRunnable2 implements Runnable {
    public final ResultCache.ImageCache cache;

    public ActionRunnable2(ResultCache.ImageCache cache, Message message, Action action) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        ResultCache.ImageCache imageCache = this.cache;
        Objects.requireNonNull(imageCache);
        throw null;
    }
}
