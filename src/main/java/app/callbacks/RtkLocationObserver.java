/*
 * Receives RTK position updates and keeps the latest one on the images activity, logging
 * subscription, errors and completion.
 */
package app.callbacks;

import com.gardelio.activities.GCPImagesActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import app.gnss2.RtkLocation;
import logging.Logger2;

public final class RtkLocationObserver implements Observer {
    public final GCPImagesActivity activity;

    public RtkLocationObserver(GCPImagesActivity gCPImagesActivity) {
        this.activity = gCPImagesActivity;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // Kept on the activity, which disposes it in onDestroy.
        this.activity.rtkDisposable = disposable;
        Logger2.logger.info("Subscribed");
    }

    @Override
    public void onNext(Object value) {
        // Each value must be an RtkLocation or the cast throws, and later values replace earlier
        // ones.
        RtkLocation rtkLocation = (RtkLocation) value;
        this.activity.rtkLocation = rtkLocation;
    }

    @Override
    public void onError(Throwable th) {
        // The error is only logged, so rtkLocation keeps its last value after the stream fails.
        Logger2.logger.error(th);
    }

    @Override
    public void onComplete() {
        Logger2.logger.info("Completed");
    }
}
