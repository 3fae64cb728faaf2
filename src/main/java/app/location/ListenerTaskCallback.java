package app.location;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.location.zzr;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes the task from the status alone; success carries no value.
 */
public final class ListenerTaskCallback extends ResultListenerStub {
    public final TaskCompletionSource completionSource;
    public final zzr resultListener;

    public ListenerTaskCallback(TaskCompletionSource taskCompletionSource, zzr zzrVar) {
        this.completionSource = taskCompletionSource;
        this.resultListener = zzrVar;
    }

    @Override
    public final void onStatusResult(StatusResult statusResult) {
        TaskUtil.setResultOrApiException(statusResult.status, this.completionSource);
    }

    /**
     * Release is passed on to the result listener given at construction.
     */
    @Override
    public final void release() {
        this.resultListener.zzf();
    }
}
