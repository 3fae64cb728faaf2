/*
 * Binder callback that completes a task with a preset value. zzd gives the stored value as the
 * result when the status succeeds, or an ApiException from the status otherwise, and zze does
 * nothing.
 */
package app.location;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.internal.location.zzl;
import com.google.android.gms.internal.location.zzq;

public final class TaskResultHolder extends zzq {
    public final TaskCompletionSource completionSource;
    public final Object value;

    public TaskResultHolder(Object obj, TaskCompletionSource taskCompletionSource) {
        this.value = obj;
        this.completionSource = taskCompletionSource;
    }

    @Override
    public final void zzd(zzl statusResult) {
        TaskUtil.setResultOrApiException(statusResult.getStatus(), this.value, this.completionSource);
    }

    @Override
    public final void zze() {
    }
}
