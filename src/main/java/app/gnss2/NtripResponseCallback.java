/*
 * Handles the reply to an NTRIP mountpoint request. A host-resolution error reports INVALID_HOST
 * to the status listener. A non-empty mountpoint list is stored, and a fresh correction task is
 * started against its first entry, with NtripStatusCallback watching its state and a delayed
 * TaskRunnable check. Both outcomes cancel the manager's pending timeout. Any other reply,
 * including an empty or null list, changes nothing and leaves the timeout running.
 */
package app.gnss2;

import android.os.Handler;
import app.tasks.ExecutorRunnable;
import kotlin.jvm.functions.Function2;
import java.util.List;
import logging.Logger2;
import app.misc.TaskRunnable;
import ntrip.Mountpoint;
import ntrip.NtripTask;

public final class NtripResponseCallback implements Function2 {
    public final ConnectionManager manager;
    public final ConnectionManager.StatusListener listener;

    @Override
    public final Object invoke(Object mountpoints, Object response) {
        ConnectionManager manager = this.manager;
        ConnectionManager.StatusListener listener = this.listener;
        List<Mountpoint> list = (List<Mountpoint>) mountpoints;
        String rs = (String) response;

        Logger2.logger.log("RESPONSE: " + rs, new Object[0]);
        if (rs.contains("Unable to resolve host")) {
            manager.cancelTimeout();
            ConnectionManager.ValidationResult state = ConnectionManager.ValidationResult.INVALID_HOST;
            ((ExecutorRunnable) listener).setState(state);
        } else if (list != null && !list.isEmpty()) {
            manager.cancelTimeout();
            manager.mountPoints = list;
            NtripTask connectTask = manager.connectTask;
            // A still-running earlier task is cancelled first, so it is not left running when the
            // field is replaced below.
            if (connectTask != null && connectTask.isRunning()) {
                manager.connectTask.cancel();
            }

            // Connects to the first mountpoint.
            manager.connectTask = manager.correctionSource.connect(
                    manager.connectionParams,
                    manager.mountPoints.get(0).name,
                    manager.activeFix
            );
            manager.connectTask.start();
            manager.connectTask.setStateListener(new NtripStatusCallback(manager, listener));
            // Posts TaskRunnable 10000 ms later on the Handler's looper, which is the looper of
            // the thread running this callback.
            new Handler().postDelayed(new TaskRunnable(manager, listener, 10), 10000L);
        }
        return null;
    }

    public NtripResponseCallback(ConnectionManager manager, ConnectionManager.StatusListener statusListener) {
        this.manager = manager;
        this.listener = statusListener;
    }
}
