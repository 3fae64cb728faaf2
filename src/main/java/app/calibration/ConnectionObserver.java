package app.calibration;

import io.reactivex.disposables.Disposable;

import logging.Logger2;

import gga.NmeaSentence;

import io.reactivex.Observer;

/**
 * Observer that listens to incoming NMEA sentences and refreshes the UI state.
 *
 * @see Observer
 * @see ConnectionViewModel
 */
public class ConnectionObserver implements Observer<NmeaSentence> {

    /**
     * The ViewModel used to update the UI state based on received data.
     */
    public final ConnectionViewModel state;

    /**
     * Constructs a new ConnectionObserver.
     *
     * @param state The {@link ConnectionViewModel} to be notified of NMEA updates.
     */
    public ConnectionObserver(ConnectionViewModel state) {
        // Each emitted sentence re-posts calibrationEnabledLive on this same view model instance.
        // The sentence content is never read.
        this.state = state;
    }

    /**
     * Called once the observer has subscribed to the observable.
     *
     * @param d The {@link Disposable} used to stop the subscription.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    /**
     * Triggered every time a new NMEA sentence is emitted.
     *
     * <p>The sentence itself is not processed; the current value of
     * {@code calibrationEnabledLive} is posted again so its observers update.</p>
     *
     * @param value The latest parsed {@link NmeaSentence} from the device.
     */
    @Override
    public void onNext(NmeaSentence value) {
        // Re-post the current value of the calibration switch to notify observers.
        state.calibrationEnabledLive.postValue(state.calibrationEnabledLive.getValue());
    }

    /**
     * Handles errors occurring during the NMEA data stream.
     *
     * @param e The error encountered.
     */
    @Override
    public void onError(Throwable e) {
        // Errors are only logged, and the view model is left as it was. Under the usual
        // reactive-stream contract, no further sentences arrive after onError.
        Logger2.INSTANCE.error(e);
    }

    /**
     * Called when the stream has finished.
     */
    @Override
    public void onComplete() {
    }
}
