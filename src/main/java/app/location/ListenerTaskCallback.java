/*
 * Binder callback pairing a TaskCompletionSource with a listener. zzd completes the task normally
 * or with an ApiException according to the reported status, and zze forwards to the listener's
 * zzf.
 */
package app.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.location.zzw;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.internal.location.zzl;
import com.google.android.gms.internal.location.zzq;

public final class ListenerTaskCallback extends zzq {
    public final TaskCompletionSource completionSource;
    public final zzw resultListener;

    public ListenerTaskCallback(TaskCompletionSource taskCompletionSource, zzw zzrVar) {
        this.completionSource = taskCompletionSource;
        this.resultListener = zzrVar;
    }

    @Override
    public final void zzd(zzl statusResult) {
        TaskUtil.setResultOrApiException(statusResult.getStatus(), this.completionSource);
    }

    @Override
    public final void zze() throws RemoteException {
        // A RemoteException from the listener propagates to the binder caller.
        this.resultListener.zzf();
    }
}
