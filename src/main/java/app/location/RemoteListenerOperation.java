/*
 * Performs the remote listener step, given a client, the listener's key, a flag, and the source
 * that completes the call.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

public interface RemoteListenerOperation {
    void execute(LocationClient client, ListenerHolder.ListenerKey key, boolean removed, TaskCompletionSource completionSource);
}
