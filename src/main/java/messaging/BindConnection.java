package messaging;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Connection side of the in-app service binding: each intent sent through IntentBinder travels as
 * an IntentMessage.
 */
public final class BindConnection {

    /**
     * One intent handed to the bound service. Its task completes once finish is called, whether
     * the intent was handled or failed.
     */
    public static final class IntentMessage {
        public final Intent intent;
        public final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();

        public IntentMessage(Intent intent) {
            this.intent = intent;
        }

        public Task<Void> getTask() {
            return taskCompletionSource.getTask();
        }

        /** Safe to call more than once; only the first call completes the task. */
        public void finish() {
            taskCompletionSource.trySetResult(null);
        }
    }
}
