// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package tracker;

import java.util.List;

import gga.NmeaSentence;
import gga.TimestampedFix;

/**
 * An NMEA sentence other than GGA and GST, kept as its raw text and fields.
 */
public final class RmcMessage implements NmeaSentence {
    public final String raw;
    public final List<String> fields;

    public RmcMessage(String raw, List<String> fields) {
        this.raw = raw;
        this.fields = fields;
    }

    @Override
    public String raw() {
        return raw;
    }

    @Override
    public TimestampedFix timestamp() {
        return null;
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

    @Override
    public Accuracy gll() {
        return null;
    }
}
