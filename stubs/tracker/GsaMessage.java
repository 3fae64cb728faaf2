// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package tracker;

import gga.NmeaSentence;
import gga.TimestampedFix;

/**
 * An NMEA GST sentence: the error statistics of a fix, in metres (orientation in degrees). A field
 * the receiver left empty is null.
 */
public final class GsaMessage implements NmeaSentence {
    public final String raw;
    public final TimestampedFix time;
    public final Double rms;
    public final Double semiMajor1SigmaError;
    public final Double semiMinor1SigmaError;
    public final Double errorEllipseOrientation;
    public final Double latitudeError;
    public final Double longitudeError;
    public final Double altitudeError;

    public GsaMessage(String raw, TimestampedFix time, Double rms, Double semiMajor1SigmaError,
                      Double semiMinor1SigmaError, Double errorEllipseOrientation, Double latitudeError,
                      Double longitudeError, Double altitudeError) {
        this.raw = raw;
        this.time = time;
        this.rms = rms;
        this.semiMajor1SigmaError = semiMajor1SigmaError;
        this.semiMinor1SigmaError = semiMinor1SigmaError;
        this.errorEllipseOrientation = errorEllipseOrientation;
        this.latitudeError = latitudeError;
        this.longitudeError = longitudeError;
        this.altitudeError = altitudeError;
    }

    @Override
    public String raw() {
        return raw;
    }

    @Override
    public TimestampedFix timestamp() {
        return time;
    }

    @Override
    public GgaMessage gga() {
        return SentenceCasts.asGga(this);
    }

    @Override
    public RmcMessage rmc() {
        return SentenceCasts.asRmc(this);
    }

    @Override
    public GsaMessage gsa() {
        return SentenceCasts.asGsa(this);
    }

    @Override
    public Double altitude() {
        return null;
    }

    @Override
    public GpsCoordinate vtg() {
        return null;
    }

    /** The horizontal (latitude and longitude errors combined) and vertical 1-sigma errors. */
    @Override
    public Accuracy gll() {
        return latitudeError == null || longitudeError == null || altitudeError == null ? null
                : new Accuracy(Math.hypot(latitudeError, longitudeError), altitudeError);
    }
}
