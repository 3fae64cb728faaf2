// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package gga;

import java.util.List;

import app.gps2.FixQuality;
import geo.Point;
import tracker.CoordinateVector;
import tracker.GgaMessage;
import tracker.GsaMessage;
import tracker.RmcMessage;

/**
 * Checks NMEA 0183 checksums and builds sentences from their comma-separated fields.
 */
public final class NmeaFactory {
    /** The coordinate of a GGA message is computed from its location, altitude and separation. */
    private static final int GGA_COMPUTED_COORDINATE = 0x100;

    /**
     * body is the text between '$' and '*'; checksum the two hex digits after '*'. The checksum
     * is the exclusive or of every character of the body.
     */
    public boolean checksumMatches(String body, String checksum) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        try {
            return sum == Integer.parseInt(checksum.trim(), 16);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * raw is the whole sentence; fields the parts of its body, the first being the talker and
     * sentence type, e.g. GPGGA.
     */
    public NmeaSentence create(String raw, List<String> fields) {
        String type = fields.get(0).substring(2, 5);
        if (SentenceType.gga.getValue().equals(type)) {
            return gga(raw, fields);
        } else if (SentenceType.gst.getValue().equals(type)) {
            return new GsaMessage(raw, time(field(fields, 1)), number(field(fields, 2)), number(field(fields, 3)),
                    number(field(fields, 4)), number(field(fields, 5)), number(field(fields, 6)),
                    number(field(fields, 7)), number(field(fields, 8)));
        }
        return new RmcMessage(raw, fields);
    }

    private GgaMessage gga(String raw, List<String> fields) {
        Point latitude = coordinate(field(fields, 2), 2, "S".equals(field(fields, 3))
                ? CoordinateVector.NorthSouthDirection.south : CoordinateVector.NorthSouthDirection.north);
        Point longitude = coordinate(field(fields, 4), 3, "W".equals(field(fields, 5))
                ? CoordinateVector.EastWestDirection.west : CoordinateVector.EastWestDirection.east);
        Integer qualityValue = integer(field(fields, 6));
        FixQuality quality = null;
        if (qualityValue != null) {
            for (FixQuality candidate : FixQuality.values()) {
                if (candidate.getValue() == qualityValue) {
                    quality = candidate;
                }
            }
        }
        return new GgaMessage(raw, time(field(fields, 1)), new CoordinateVector(latitude, longitude), quality,
                number(field(fields, 9)), number(field(fields, 11)), number(field(fields, 13)),
                integer(field(fields, 14)), null, integer(field(fields, 7)), number(field(fields, 8)), null,
                GGA_COMPUTED_COORDINATE);
    }

    private static String field(List<String> fields, int index) {
        return index < fields.size() ? fields.get(index).trim() : "";
    }

    private static Double number(String text) {
        try {
            return text.isEmpty() ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer integer(String text) {
        try {
            return text.isEmpty() ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** hhmmss.ss as a time of day; null when empty or malformed. */
    private static TimestampedFix time(String text) {
        if (text.length() < 6) {
            return null;
        }
        try {
            return new TimestampedFix(Integer.parseInt(text.substring(0, 2)), Integer.parseInt(text.substring(2, 4)),
                    Double.parseDouble(text.substring(4)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** (d)ddmm.mmmm with degreeDigits digits of degrees, as decimal degrees; null when empty. */
    private static Point coordinate(String text, int degreeDigits, tracker.CoordinateDirection direction) {
        if (text.length() <= degreeDigits) {
            return null;
        }
        try {
            double degrees = Integer.parseInt(text.substring(0, degreeDigits));
            double minutes = Double.parseDouble(text.substring(degreeDigits));
            return new Point(degrees + minutes / 60.0, direction);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
