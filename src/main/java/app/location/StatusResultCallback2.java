/*
 * Binder status callback that settles a task. TaskUtil.setResultOrApiException completes
 * taskSource with the stored client object when the status is successful, and fails it with an
 * ApiException otherwise.
 */
package app.location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StatusResultCallback2 extends IStatusCallback.Stub
{
    public final Object client;
    public final TaskCompletionSource taskSource;

    @Override
    public final void onResult(Status status)
    {
        TaskUtil.setResultOrApiException(status, client, taskSource);
    }

    public StatusResultCallback2(Object client, TaskCompletionSource taskSource)
    {
        this.client = client;
        this.taskSource = taskSource;
    }
}
