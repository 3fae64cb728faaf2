/*
 * RxJava observer of NMEA messages for GCPMeasurementActivity. It stores the subscription's
 * Disposable on the activity. While the activity's measuring flag is set, it appends each message
 * to a CSV log in the collection's records directory. Messages that arrive while not measuring are
 * dropped, and errors are only logged.
 */
package app.callbacks;

import java.io.File;

import com.gardelio.activities.GCPMeasurementActivity;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import app.gcp4.GcpFiles;
import app.gnss2.ExtendedNmeaMessage;
import app.gnss2.NmeaCsvLogger;
import logging.Logger2;

public class GcpMeasurementNmeaSubscriber implements Observer {

    public final GCPMeasurementActivity activity;

    public GcpMeasurementNmeaSubscriber(final GCPMeasurementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final Throwable t) {
        Logger2.INSTANCE.error(t);
    }

    @Override
    public void onSubscribe(final Disposable d) {
        Logger2.INSTANCE.debug("Subscribed NMEA", new Object[0]);
        activity.subscription = d;
    }

    @Override
    public void onNext(final Object message) {
        final ExtendedNmeaMessage nmeaMessage = (ExtendedNmeaMessage) message;
        // The flag is read for each message, so toggling it starts or stops logging without
        // resubscribing.
        if (activity.isMeasuring.get()) {
            // The log file is created lazily on the first message received while measuring
            if (activity.measurementFile == null) {
                final File recordsDir = GcpFiles.getRecordsDir(activity, activity.collectionName);
                final String gcpName = activity.gcpName;
                // The logger is kept on the activity, so every later message writes through the
                // same logger until that field is reset.
                activity.measurementFile = new NmeaCsvLogger(recordsDir, gcpName, true);
            }
            activity.measurementFile.writeMessage(nmeaMessage);
        }
    }

    @Override
    public void onComplete() {
        Logger2.INSTANCE.debug("Completed NMEA", new Object[0]);
    }
}
