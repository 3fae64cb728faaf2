/*
 * Receives NMEA messages from an RxJava stream and hands them to MainActivity's capture state.
 * Each message is stored as the latest one whatever the session state. The diagnostics log file is
 * initialized only while a session exists and is not closed. The subscription's Disposable is kept
 * in the activity's mainDisposable field.
 */
package app.callbacks;

import app.ar.ArFrameController;
import com.gardelio.activities.MainActivity;
import app.gnss2.ExtendedNmeaMessage;
import logging.Logger2;
import me.RendererActiveData;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Passes received NMEA messages on to the capture session of {@link MainActivity}.
 */
public class NmeaObserver implements Observer {

    public final MainActivity activity;

    public NmeaObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        Logger2.log.error("NMEA Error", new Object[0]);
        Logger2.log.logException(e);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Logs whether the previously stored subscription is still live, or "false" when none was
        // stored, then overwrites it without disposing it.
        Logger2.log.debug("Subscribed NMEA, is already subscribed : %s", activity.mainDisposable == null ? "false" : Boolean.valueOf(!activity.mainDisposable.isDisposed()));
        activity.mainDisposable = d;
    }

    @Override
    public void onNext(Object objectNmea) {
        ExtendedNmeaMessage nmeaMessage = (ExtendedNmeaMessage) objectNmea;
        ArFrameController arController = activity.arController;
        RendererActiveData captureState = arController.captureState;
        captureState.nmeaMessage = nmeaMessage;
        // Before a capture starts or after it closes, the message is only remembered.
        // ClickHandler's start branch then initializes the log file from it.
        if (arController.session != null && !captureState.sessionState.equals(ArFrameController.SessionState.close)) {
            ArFrameController arController2 = activity.arController;
            RendererActiveData captureState2 = arController2.captureState;
            captureState2.nmeaMessage = nmeaMessage;
            arController2.settingsHolder.initLogFile(captureState2);
            arController2.captureState = captureState2;
        }
    }

    @Override
    public void onComplete() {
        Logger2.log.debug("NMEA Completed", new Object[0]);
    }
}
