/*
 * Reacts to each state change of the GPS service on the shared ConnectionManager. Until a CONNECT
 * state is seen, it records the connection and republishes the state. It also arms a reconnect
 * timer on disconnection and cancels it on reconnection. Afterwards it tells the GCP creation
 * screen, on that activity's UI thread, whether the connection holds. Nothing happens once the
 * manager is closed.
 */
package app.gnss2;

import android.os.CountDownTimer;
import app.callbacks.GcpCreateRunnable;
import com.gardelio.activities.GCPCreateActivity;
import app.core.MultiCallback;
import kotlin.jvm.functions.Function1;
import logging.Logger2;
import io.reactivex.subjects.BehaviorSubject;
import tracker.ConnectionState;

public final class GpsStatusCallback implements Function1 {
    public final ConnectionManager manager;

    @Override
    public final Object invoke(Object obj) {
        ConnectionManager manager = this.manager;
        ConnectionState cs = (ConnectionState) obj;

        Logger2.logger.log("Status GPS Service:" + cs.name(), new Object[0]);
        if (!manager.isClosed) {
            // isConnected only moves from false to true here. Once it is set, later states skip
            // this block and statusSubject no longer receives them.
            if (!manager.isConnected) {
                manager.isConnected = cs.equals(ConnectionState.CONNECT);

                BehaviorSubject<ConnectionState> subject = manager.statusSubject;
                if (subject != null) {
                    subject.onNext(cs);
                }
            }

            switch (cs) {
                case DISCONNECTED:
                    // A timer, built with 180000 and 5000, is started only after a connection
                    // existed, when none is already running and canReconnect is false.
                    if (manager.isConnected && manager.reconnectTimer == null && !manager.canReconnect) {
                        manager.reconnectTimer = new ReconnectTimer(manager, 180000, 5000);
                        manager.reconnectTimer.start();
                    }
                    break;
                case CONNECT:
                    manager.canReconnect = false;
                    CountDownTimer timer = manager.reconnectTimer;
                    if (timer != null) {
                        timer.cancel();
                        manager.reconnectTimer = null;
                    }
                    break;
                default:
                    break;
            }

            ConnectionManager.UiCallback handle = manager.uiCallback;
            if (handle != null) {
                boolean isConnected = manager.isConnected;
                GCPCreateActivity activity = (GCPCreateActivity) ((MultiCallback) handle).target;
                activity.runOnUiThread(new GcpCreateRunnable(activity, isConnected));
            }
        }
        return null;
    }

    public GpsStatusCallback(ConnectionManager gnssManager) {
        this.manager = gnssManager;
    }
}
