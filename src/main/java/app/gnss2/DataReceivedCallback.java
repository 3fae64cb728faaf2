/*
 * Consumes each parsed NMEA sentence. A sentence carrying a GGA fix becomes the manager's active
 * fix, notifies the waiting connection screen and advances the connection state. Every sentence is
 * then published on the history subject. The history and state subjects are created lazily here on
 * first use, so they exist before their first emission.
 */
package app.gnss2;

import app.calibration.VidocConnectionFragment;
import app.core.ListenerAdapter2;
import kotlin.jvm.functions.Function1;
import gga.NmeaSentence;
import io.reactivex.subjects.BehaviorSubject;

public final class DataReceivedCallback implements Function1 {
    public final ConnectionManager manager;

    @Override
    public final Object invoke(Object obj) {
        ConnectionManager manager = this.manager;
        NmeaSentence nmea = (NmeaSentence) obj;

        if (manager.historySubject == null) {
            manager.historySubject = BehaviorSubject.create();
        }

        if (nmea.gga() != null) {
            manager.activeFix = nmea.gga();
            ConnectionManager.ConnectionListener connectionObserver = manager.connectionObserver;
            if (connectionObserver != null) {
                VidocConnectionFragment fragment = (VidocConnectionFragment) ((ListenerAdapter2) connectionObserver).target;
                fragment.showBluetoothConnected();
                // Clears the observer on ConnectionManager.instance; when that is this manager,
                // later GGA sentences do not show the connected view again.
                ConnectionManager.instance.connectionObserver = null;
            }

            if (manager.stateSubject == null) {
                manager.stateSubject = BehaviorSubject.create();
            }

            ConnectionManager.ConnectionState phase = manager.connectionState;
            ConnectionManager.ConnectionState connectionPhase = ConnectionManager.ConnectionState.CONNECT;
            // Nothing is emitted once the state is CONNECT. From WAITING_FOR_GGA a GGA sentence
            // completes the connection. From any other non-CONNECT state the state is set to
            // WAITING_FOR_PERIPHERAL and emitted again on each GGA sentence.
            if (phase != connectionPhase) {
                if (phase == ConnectionManager.ConnectionState.WAITING_FOR_GGA) {
                    manager.connectionState = connectionPhase;
                } else {
                    manager.connectionState = ConnectionManager.ConnectionState.WAITING_FOR_PERIPHERAL;
                }
                manager.stateSubject.onNext(manager.connectionState);
            }
        }
        // Runs for every sentence, with or without GGA, after any state change above.
        manager.historySubject.onNext(nmea);
        return null;
    }

    public DataReceivedCallback(ConnectionManager gnssManager) {
        this.manager = gnssManager;
    }
}
