/*
 * Stores the TaskCompletionSource for a LocationStatusCallbackStub and adds no methods of its own.
 */
package app.location;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskResultCallback extends LocationStatusCallbackStub {
    public final TaskCompletionSource callback;

    public TaskResultCallback(TaskCompletionSource taskCompletionSource) {
        this.callback = taskCompletionSource;
    }

}
