/*
 * Creates threads through the JDK default factory, wrapping each task in a TaskRunnable that
 * receives this factory, and gives every thread a numbered name built from namePrefix.
 */
package app.tasks;

import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import app.misc.TaskRunnable;

public class NamedThreadFactory implements ThreadFactory {

    public static final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public final String namePrefix;
    public final AtomicLong threadCounter = new AtomicLong();
    public final int threadPriority;
    public final StrictMode.ThreadPolicy threadPolicy;

    public NamedThreadFactory(String namePrefix, int threadPriority, StrictMode.ThreadPolicy threadPolicy) {
        this.namePrefix = namePrefix;
        this.threadPriority = threadPriority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = defaultFactory.newThread(new TaskRunnable(this, r, 1));
        // getAndIncrement keeps numbers unique under concurrent calls and starts at 0, so prefix
        // "Io" yields "Io Thread #0", then "Io Thread #1"; Locale.ROOT keeps the digits ASCII
        // whatever the device locale.
        thread.setName(String.format(Locale.ROOT, "%s Thread #%d", this.namePrefix, this.threadCounter.getAndIncrement()));
        return thread;
    }
}
