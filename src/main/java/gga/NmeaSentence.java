/*
 * Interface for a parsed NMEA sentence, giving its raw text, its time and views for each message
 * type. SentenceCasts narrows a sentence to the GGA, RMC or GSA message type.
 */
package gga;

import tracker.Accuracy;
import tracker.GgaMessage;
import tracker.GpsCoordinate;
import tracker.GsaMessage;
import tracker.RmcMessage;

public interface NmeaSentence {

    String raw();
    TimestampedFix timestamp();
    GgaMessage gga();


    RmcMessage rmc();
    GsaMessage gsa();

    Double altitude();
    GpsCoordinate vtg();
    Accuracy gll();
    final class SentenceCasts {

        /**
         * Returns null when m does not implement the type, including when m is null, since
         * instanceof is false for null.
         */
        public static GgaMessage asGga(final NmeaSentence m) {
            return (m instanceof GgaMessage)
                ? (GgaMessage) m
                : null;
        }

        public static RmcMessage asRmc(final NmeaSentence m) {
            return (m instanceof RmcMessage)
                ? (RmcMessage) m
                : null;
        }

        public static GsaMessage asGsa(final NmeaSentence m) {
            return (m instanceof GsaMessage)
                ? (GsaMessage) m
                : null;
        }
    }
}
