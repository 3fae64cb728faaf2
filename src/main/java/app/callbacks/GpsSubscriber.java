package app.callbacks;

import com.gardelio.activities.MainActivity;
import app.gnss2.RtkLocation;
import logging.Logger2;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Passes the RTK fixes of the GNSS receiver on to the capture session of {@link MainActivity}.
 */
public class GpsSubscriber implements Observer {

    public final MainActivity activity;

    public GpsSubscriber(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Kept on the activity, which disposes it in onPause like the NMEA subscription.
        activity.sceneDisposable = d;
    }

    @Override
    public void onNext(Object value) {
        // The latest fix replaces the previous one; the frame loop reads it from there.
        activity.arController.activeData.rtkLocation = (RtkLocation) value;
    }

    @Override
    public void onError(Throwable e) {
        Logger2.log.error("RTK location Error", new Object[0]);
        Logger2.log.logException(e);
    }

    @Override
    public void onComplete() {
        Logger2.log.debug("RTK location Completed", new Object[0]);
    }
}
