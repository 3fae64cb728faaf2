/*
 * Status callback that completes its TaskCompletionSource when onResult arrives: a successful
 * status completes it with no result value, and any other status fails it with an ApiException
 * carrying that status.
 */
package app.location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StatusResultCallback extends IStatusCallback.Stub {
	public final TaskCompletionSource completionSource;

	public StatusResultCallback(TaskCompletionSource taskCompletionSource) {
		this.completionSource = taskCompletionSource;
	}

	@Override
	public final void onResult(Status status) {
		TaskUtil.setResultOrApiException(status, this.completionSource);
	}
}
