/*
 * Reads one protobuf message from the FileStorage file on the calling thread, for FileStorage.read
 * to wrap in a Maybe. It locks the FileStorage instance, the same monitor CacheWriteTask uses, so
 * a read and a write through one instance never overlap.
 */
package app.actions;

import logging.Logger2;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class CacheReadTask implements Callable {
    public final FileStorage storage;
    public final Parser parser;

    @Override
    public final Object call() throws IOException {
        final FileStorage s = storage;
        final Parser t = parser;
        AbstractMessageLite message;
        synchronized (s) {
            try (FileInputStream stream = s.application.openFileInput(s.fileName)) {
                message = (AbstractMessageLite) t.parseFrom(stream);
            } catch (InvalidProtocolBufferException | FileNotFoundException e) {
                Logger2.logger.warn("Recoverable exception while reading cache: " + e.getMessage());
                message = null;
            }
        }
        return message;
    }

    public CacheReadTask(final FileStorage s, final Parser t) {
        this.storage = s;
        this.parser = t;
    }
}
