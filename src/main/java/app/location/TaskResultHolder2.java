/*
 * Adapts the ResultHolder callback style to a Task by completing the wrapped TaskCompletionSource.
 */
package app.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskResultHolder2 implements BaseImplementation.ResultHolder {
    
    public final TaskCompletionSource completionSource;
    
    public TaskResultHolder2(TaskCompletionSource completionSource) {
        Preconditions.checkNotNull(completionSource);
        this.completionSource = completionSource;
    }
    
    @Override
    public final void setFailedResult(Status status) {
        // A null status is ignored and leaves the task pending.
        if (status == null) {
            return;
        }
        // Failures surface to the task as an ApiException carrying the status.
        completionSource.setException(new ApiException(status));
    }
    
    @Override
    public final void setResult(Object result) {
        // result must be a Status. TaskUtil sets a null result on success and an ApiException
        // otherwise.
        TaskUtil.setResultOrApiException((Status) result, null, completionSource);
    }
}
