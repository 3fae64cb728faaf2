package app.gnss2;

import app.calibration.VidocConnectionFragment;
import app.core.ListenerAdapter2;
import functions.Function1;
import gga.NmeaSentence;
import reactive.Observable;

/**
 * Handles each incoming NMEA sentence.
 */
public final class DataReceivedCallback implements Function1 {
    public final GnssManager manager;

    @Override
    public final Object invoke(Object obj) {
        GnssManager manager = this.manager;
        NmeaSentence nmea = (NmeaSentence) obj;

        // historySubject is created lazily so the emit at the end always has a subject.
        if (manager.historySubject == null) {
            manager.historySubject = new Observable<>();
        }

        // Only sentences with a GGA part update the fix and the connection phase; every sentence
        // still goes to history.
        if (nmea.gga() != null) {
            manager.activeFix = nmea.gga();
            GnssManager.TaskHandle connectionObserver = manager.connectionObserver;
            // The connection screen is told once; clearing the observer stops later GGA sentences
            // from repeating it.
            if (connectionObserver != null) {
                VidocConnectionFragment fragment = (VidocConnectionFragment) ((ListenerAdapter2) connectionObserver).target;
                fragment.showBluetoothConnected();
                GnssManager.instance.connectionObserver = null;
            }

            if (manager.stateSubject == null) {
                manager.stateSubject = new Observable<>();
            }

            GnssManager.ConnectionPhase phase = manager.phase;
            GnssManager.ConnectionPhase connectionPhase = GnssManager.ConnectionPhase.CONNECT;
            // WAITING_FOR_GGA moves to CONNECT, any other non-CONNECT phase becomes
            // WAITING_FOR_PERIPHERAL; once CONNECT, nothing is emitted.
            if (phase != connectionPhase) {
                if (phase == GnssManager.ConnectionPhase.WAITING_FOR_GGA) {
                    manager.phase = connectionPhase;
                } else {
                    manager.phase = GnssManager.ConnectionPhase.WAITING_FOR_PERIPHERAL;
                }
                manager.stateSubject.emit(manager.phase);
            }
        }
        manager.historySubject.emit(nmea);
        return null;
    }

    public DataReceivedCallback(GnssManager gnssManager) {
        this.manager = gnssManager;
    }
}
