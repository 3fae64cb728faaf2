/*
 * Names one file in the app's private storage and exposes it as Rx sources. read and write wrap
 * CacheReadTask and CacheWriteTask callables that run only when subscribed, once per subscription,
 * on the subscribing thread unless a scheduler is applied. The two tasks lock this instance, so
 * they never interleave.
 */
package app.actions;

import android.app.Application;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.Parser;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.internal.operators.completable.CompletableFromCallable;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;

public class FileStorage {
    public final Application application;
    public final String fileName;

    public FileStorage(final Application application, final String fileName) {
        this.application = application;
        this.fileName = fileName;
    }

    public <T extends AbstractMessageLite> Maybe<T> read(final Parser<T> messageParser) {
        final CacheReadTask cacheReadTask = new CacheReadTask(this, messageParser);
        // A null result from the task, for a missing or unparsable file, completes this Maybe
        // empty.
        return new MaybeFromCallable<T>(cacheReadTask);
    }

    public Completable write(final AbstractMessageLite messageLite) {
        final CacheWriteTask cacheWriteTask = new CacheWriteTask(this, messageLite);
        return new CompletableFromCallable(cacheWriteTask);
    }
}
