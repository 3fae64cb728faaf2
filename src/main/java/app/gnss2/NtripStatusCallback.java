/*
 * Watches the state of the NTRIP correction task started by NtripResponseCallback. A CONNECT state
 * is treated as a successful check: the listener is told VALID, the manager is marked
 * authenticated, and the task is cancelled and cleared, so the connection serves only as a test.
 * Every other state is just logged.
 */
package app.gnss2;

import app.tasks.ExecutorRunnable;
import kotlin.jvm.functions.Function1;
import logging.Logger2;
import ntrip.NtripTask;
import tracker.ConnectionState;

public final class NtripStatusCallback implements Function1 {
    public final ConnectionManager manager;
    public final ConnectionManager.StatusListener listener;

    @Override
    public final Object invoke(Object o) {
        ConnectionManager.StatusListener listener = this.listener;
        ConnectionManager manager = this.manager;
        ConnectionState cs = (ConnectionState) o;

        Logger2.logger.log("Status NTRIP Task:" + cs.name(), new Object[0]);
        switch (cs) {
            case CONNECT:
                ConnectionManager.ValidationResult state = ConnectionManager.ValidationResult.VALID;
                ((ExecutorRunnable) listener).setState(state);
                manager.isAuthenticated = true;
                // The null check covers a task that has already been cleared, for example by an
                // earlier CONNECT.
                NtripTask task = manager.connectTask;
                if (task != null) {
                    task.cancel();
                    manager.connectTask = null;
                }
                break;
            default:
                break;
        }
        return null;
    }

    public NtripStatusCallback(ConnectionManager manager, ConnectionManager.StatusListener statusListener) {
        this.manager = manager;
        this.listener = statusListener;
    }
}
