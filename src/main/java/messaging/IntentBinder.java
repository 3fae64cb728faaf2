/*
 * Binder that accepts intent messages only from callers with this app's uid. It runs each intent
 * on the AccountState's executor through a kind-0 DispatchRunnable, then finishes the message with
 * an ExecutorRunnable once that handling task completes.
 */
package messaging;

import android.content.Intent;
import android.os.Binder;
import android.util.Log;

import app.tasks.ExecutorRunnable;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public class IntentBinder extends Binder {
    public static final int MODE_DEFAULT = 0;
    public final ServiceHost serviceHost;

    public interface ServiceHost {}

    public IntentBinder(ServiceHost serviceHost) {
        this.serviceHost = serviceHost;
    }

    public void bindIntent(BindConnection.IntentMessage intentMessage) {
        // Compares the binder caller's uid with this process's uid; calls from any other uid end
        // in SecurityException before any work starts.
        if (getCallingUid() != android.os.Process.myUid()) {
            throw new SecurityException("Binding only allowed within app");
        }
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "service received new intent via bind strategy");
        }
        ServiceHost serviceHost = this.serviceHost;
        Intent intent = intentMessage.intent;
        // serviceHost must be an AccountState.BinderHost, or this cast throws.
        AccountState accountState = ((AccountState.BinderHost) serviceHost).this$0;
        Objects.requireNonNull(accountState);
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        accountState.executor.execute(new DispatchRunnable(accountState, intent, taskCompletionSource, 0));
        // Passing Runnable::run as the executor runs the completion listener directly on whichever
        // thread completes the task.
        taskCompletionSource.getTask().addOnCompleteListener(Runnable::run, new ExecutorRunnable(intentMessage, 3));
    }
}
