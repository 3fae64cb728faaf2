// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package app.gps2;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import gga.NmeaSentence;
import gga.TimestampedFix;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import tracker.GgaMessage;
import tracker.GsaMessage;

/**
 * Takes each NMEA sentence the receiver sends to a BluetoothGpsService. A GGA sentence gives the
 * fix time and coordinate, the HDOP and the correction status; a GST sentence gives the horizontal
 * and vertical accuracy. Every sentence then goes through UpdateCoroutine on the service's scope.
 * As the status panel reads it, an autonomous fix is corrected and a DGPS, float or fixed one an
 * ambiguousCorrection whose cause tells which.
 */
public final class ResponseCallback implements Function1<NmeaSentence, Unit> {
    public final BluetoothGpsService service;

    public ResponseCallback(BluetoothGpsService service) {
        this.service = service;
    }

    @Override
    public Unit invoke(NmeaSentence sentence) {
        GgaMessage gga = sentence.gga();
        if (gga != null) {
            if (gga.time != null && gga.coordinate != null && service.timeListener != null) {
                service.timeListener.invoke(fixDate(gga.time), gga.coordinate);
            }
            if (gga.hdop != null && service.headingListener != null) {
                service.headingListener.invoke(gga.hdop);
            }
            if (service.correctionListener != null) {
                service.correctionListener.invoke(correctionStatus(gga.quality));
            }
        }
        GsaMessage gst = sentence.gsa();
        if (gst != null) {
            if (gst.latitudeError != null && gst.longitudeError != null && service.distanceListener != null) {
                service.distanceListener.invoke(Math.hypot(gst.latitudeError, gst.longitudeError));
            }
            if (gst.altitudeError != null && service.speedListener != null) {
                service.speedListener.invoke(gst.altitudeError);
            }
        }
        BuildersKt.launch(service.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new UpdateCoroutine(service, sentence, null));
        return Unit.INSTANCE;
    }

    /** The fix's UTC time of day placed on today's UTC date. */
    private static Date fixDate(TimestampedFix time) {
        long millis = time.hour * 3600_000L + time.minute * 60_000L + Math.round(time.seconds * 1000.0);
        return Date.from(Instant.now().truncatedTo(ChronoUnit.DAYS).plusMillis(millis));
    }

    private static CorrectionStatus correctionStatus(FixQuality quality) {
        CorrectionStatus status;
        if (quality == null) {
            status = CorrectionStatus.unavailable;
        } else {
            switch (quality) {
                case singlePoint:
                    status = CorrectionStatus.corrected;
                    break;
                case rtkFixedAmbiguitySolution:
                case pseudoRangeDifferential:
                case rtkFloatingAmbiguitySolution:
                    status = CorrectionStatus.ambiguousCorrection;
                    break;
                case invalidFix:
                    status = CorrectionStatus.invalidCorrection;
                    break;
                default:
                    status = CorrectionStatus.uncorrected;
                    break;
            }
        }
        status.setCause(quality);
        return status;
    }
}
