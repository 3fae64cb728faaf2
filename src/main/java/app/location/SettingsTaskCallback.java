package app.location;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.location.zzu;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes the task from the status alone; success carries no value.
 */
public final class SettingsTaskCallback extends ResultListenerStub {
    public final TaskCompletionSource completionSource;
    public final zzu listener;

    public SettingsTaskCallback(TaskCompletionSource taskCompletionSource, zzu zzuVar) {
        this.completionSource = taskCompletionSource;
        this.listener = zzuVar;
    }

    @Override
    public final void onStatusResult(StatusResult statusResult) {
        TaskUtil.setResultOrApiException(statusResult.status, this.completionSource);
    }

    /**
     * Release is passed on to the listener given at construction.
     */
    @Override
    public final void release() {
        this.listener.zze();
    }
}
