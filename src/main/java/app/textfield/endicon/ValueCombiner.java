/*
 * Acts as a callback for privacy checks, CRS loading errors and value combining. The combine path
 * merges two NMEA sentences and satellite data into one ExtendedNmeaMessage, the privacy callback
 * does nothing, and every CRS error returns true.
 */
package app.textfield.endicon;

import app.crs.CrsLoader;
import app.functions.Combiner;
import app.gnss2.ExtendedNmeaMessage;
import app.gnss2.SatelliteMessage;
import app.privacy.PrivacyManager;
import gga.NmeaSentence;
import tracker.GgaMessage;
import tracker.GsaMessage;

import java.util.ArrayList;

public final class ValueCombiner implements PrivacyManager.PrivacyCallback, CrsLoader.ErrorHandler, Combiner {
    /**
     * These are four separate instances, but they hold no state, so each behaves identically.
     */
    public static final ValueCombiner FIRST;

    static {
        FIRST = new ValueCombiner();
    }

    public static final ValueCombiner SECOND;

    static {
        SECOND = new ValueCombiner();
    }

    public static final ValueCombiner THIRD;

    static {
        THIRD = new ValueCombiner();
    }

    public static final ValueCombiner FOURTH;

    static {
        FOURTH = new ValueCombiner();
    }

    @Override
    public final void onPrivacyChecked(boolean granted) {
    }

    @Override
    public boolean onError(Exception Ex) {
        return true;
    }

    // Takes the GGA part from whichever sentence has one and the GSA part from the other
    @Override
    public Object combine(Object u, Object v) {
        final ArrayList sentences = (ArrayList) u;
        final SatelliteMessage satellites = (SatelliteMessage) v;


        // Needs a list of at least two NmeaSentence items; only the first two are read.
        NmeaSentence first = (NmeaSentence) sentences.get(0);
        GgaMessage gga;
        GsaMessage gsa;

        // If the first sentence has a GGA part, any GSA part it carries is ignored and the
        // second's GSA is used; for example, GGA-only then GSA-only combines, while GGA-only twice
        // yields null.
        if (first.gga() != null) {
            gga = first.gga();
            gsa = ((NmeaSentence) sentences.get(1)).gsa();
        } else {
            gga = ((NmeaSentence) sentences.get(1)).gga();
            gsa = first.gsa();
        }
        return gga != null && gsa != null ? new ExtendedNmeaMessage(gsa, gga, satellites) : null;
    }
}
