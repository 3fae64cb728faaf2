/*
 * Turns a transport scheduling callback into the completion of a TaskCompletionSource: a
 * scheduling error fails the task, and otherwise the task completes with the stored result. When
 * waitForSend is set, completion first blocks the calling thread for up to about two seconds on a
 * latch handed to a new thread built from the sender.
 */
package app.pointcloud;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.datatransport.TransportScheduleCallback;

import reporting.TaskResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CompletionWaiter implements TransportScheduleCallback {
    public final EventUploader sender;
    public final TaskCompletionSource completionSource;
    public final TaskResult result;
    public final boolean waitForSend;

    public CompletionWaiter(EventUploader eventUploader, TaskCompletionSource taskCompletionSource,
                            boolean flag, TaskResult taskResult) {
        sender = eventUploader;
        completionSource = taskCompletionSource;
        waitForSend = flag;
        result = taskResult;
    }

    @Override
    public final void onSchedule(Exception e) {
        if (e != null) {
            // trySet calls leave a source that is already completed unchanged instead of throwing.
            completionSource.trySetException(e);
        } else {
            if (waitForSend) {
                // Flush on a separate thread and wait up to two seconds, retrying when interrupted
                CountDownLatch countDownLatch = new CountDownLatch(1);
                new Thread(new ActionRunnable(sender, countDownLatch, 0)).start();
                boolean interrupted = false;
                try {
                    // The deadline is fixed once; after an interrupt the remaining time is
                    // recomputed from it, so repeated interrupts never stretch the wait past two
                    // seconds.
                    long remainingNanos = TimeUnit.SECONDS.toNanos(2L);
                    long deadline = System.nanoTime() + remainingNanos;

                    do {
                        try {
                            // The boolean from await is ignored, so a timeout and a countdown both
                            // go on to set the result.
                            countDownLatch.await(remainingNanos, TimeUnit.NANOSECONDS);
                            break;
                        } catch (InterruptedException interruptedException) {
                            remainingNanos = deadline - System.nanoTime();
                            interrupted = true;
                        }
                    } while (true);
                } finally {
                    if (interrupted) {
                        // Restores the interrupt flag that the loop cleared, so callers can still
                        // see it.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            completionSource.trySetResult(result);
        }
    }
}
