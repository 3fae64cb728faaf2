/*
 * Keeps an ItemMessage in memory as a Maybe, with the FileStorage file as the fallback source.
 */
package app.actions;

import app.proto.ItemMessage;
import io.reactivex.Maybe;
import io.reactivex.internal.operators.maybe.MaybeJust;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Objects;

public class ItemCache {
    public static final ItemMessage EMPTY = ItemMessage.getDefaultInstance();

    public final FileStorage storage;
    public Maybe<ItemMessage> items;

    public ItemCache(final FileStorage storage) {
        this.items = Maybe.empty();
        this.storage = storage;
    }

    public Maybe<ItemMessage> getItems() {
        // The chain uses the items value at call time. An empty cache reads the file and passes a
        // loaded item to ResultCallback with kind 0, and any error resets items to empty, so the
        // next call reads again.
        return this.items.switchIfEmpty(this.storage.read(ItemMessage.parser()).doOnSuccess(new ResultCallback(this, 0)))
                .doOnError(new ErrorFallbackConsumer(this, 0));
    }

    public final void setItem(final ItemMessage item) {
        Objects.requireNonNull(item, "item is null");
        // After setItem(x), getItems emits x without touching the file; a null item throws
        // NullPointerException.
        this.items = RxJavaPlugins.onAssembly(new MaybeJust<>(item));
    }
}
