/*
 * Runs when the Completable from FileStorage.write is subscribed. It holds the FileStorage monitor
 * shared with CacheReadTask, so a read through the same instance never sees a partly written file.
 */
package app.actions;

import com.google.protobuf.AbstractMessageLite;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import android.content.Context;

/**
 * Writes a protobuf message to the app's private file. MODE_PRIVATE replaces the
 * previous contents.
 */
public final class CacheWriteTask implements Callable {
    public final FileStorage storage;
    public final AbstractMessageLite data;

    @Override
    public final Object call() throws IOException {
        final FileStorage s = storage;
        final AbstractMessageLite t = data;
        synchronized (s) {
            // The stream is closed before the lock is released; an IOException from opening or
            // writing propagates to the subscriber as an error.
            try (final FileOutputStream stream = s.application.openFileOutput(s.fileName, Context.MODE_PRIVATE)) {
                stream.write(t.toByteArray());
            }
            // CompletableFromCallable ignores this value; it is returned only to satisfy Callable.
            return t;
        }
    }

    public CacheWriteTask(final FileStorage s, final AbstractMessageLite t) {
        this.storage = s;
        this.data = t;
    }
}
