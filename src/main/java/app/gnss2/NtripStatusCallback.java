package app.gnss2;

import executors.ExecutorRunnable;
import functions.Function1;
import logging.Logger2;
import ntrip.NtripTask;
import tracker.ConnectionState;

/**
 * Reacts to NTRIP task connection states; only CONNECT changes state.
 */
public final class NtripStatusCallback implements Function1 {
    public final GnssManager manager;
    public final GnssManager.StatusListener listener;

    @Override
    public final Object invoke(Object o) {
        GnssManager.StatusListener listener = this.listener;
        GnssManager manager = this.manager;
        ConnectionState cs = (ConnectionState) o;

        Logger2.logger.log("Status NTRIP Task:" + cs.name(), new Object[0]);
        switch (cs) {
            case CONNECT:
                // On CONNECT the listener becomes VALID, the manager is marked authenticated, and
                // any stored connectTask is cancelled and cleared.
                GnssManager.NtripState state = GnssManager.NtripState.VALID;
                ((ExecutorRunnable) listener).setState(state);
                manager.isAuthenticated = true;
                NtripTask task = manager.connectTask;
                if (task != null) {
                    task.cancel();
                    manager.connectTask = null;
                }
                break;
            // Every other state is only logged.
            default:
                break;
        }
        return null;
    }

    public NtripStatusCallback(GnssManager manager, GnssManager.StatusListener statusListener) {
        this.manager = manager;
        this.listener = statusListener;
    }
}
