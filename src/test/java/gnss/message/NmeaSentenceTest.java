/*
 * Builds NMEA sentences with sentence() and feeds them to MessageParser at offset 0. The tests
 * check the decoded GGA, GST and RMC values and the error names for broken input. Valid input goes
 * through nmea(), and broken input through assertRejected, which requires a MessageParseException
 * with exactly the given message.
 */
package gnss.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.gps2.FixQuality;
import gga.NmeaSentence;
import nf.MessageParseException;
import tracker.GgaMessage;
import tracker.GsaMessage;
import tracker.RmcMessage;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * NMEA 0183 sentences as the receiver sends them ($, body, '*', two hex digits of the XOR of the
 * body, CR LF), read through the app's parser.
 */
public class NmeaSentenceTest {
    private final MessageParser parser = new MessageParser();

    static byte[] sentence(String body) {
        // The checksum XORs every body character, leaving out the $ and the *. %02X then writes it
        // as two upper-case hex digits, so a sum of 0x0A becomes 0A.
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X\r\n", body, sum).getBytes(StandardCharsets.US_ASCII);
    }

    private NmeaSentence nmea(String body) throws Exception {
        return parser.parse(0, sentence(body)).nmea;
    }

    private void assertRejected(byte[] data, String reason) {
        try {
            parser.parse(0, data);
            // This line runs only if parse returned normally. The AssertionError from fail is an
            // Error, not an Exception, so the catch below cannot swallow it.
            fail("accepted " + new String(data, StandardCharsets.US_ASCII));
        } catch (Exception e) {
            assertTrue(e instanceof MessageParseException);
            assertEquals(reason, e.getMessage());
        }
    }

    @Test
    public void ggaOfAnRtkFixedSolutionGivesItsPositionQualityAndHeights() throws Exception {
        GgaMessage gga = nmea("GNGGA,123519.00,4807.03812,N,01131.00000,E,4,12,0.9,545.4,M,46.9,M,1.0,0000").gga();

        // Quality digit 4 maps to the fixed solution; in the next test, digit 5 maps to the float
        // one.
        assertSame(FixQuality.rtkFixedAmbiguitySolution, gga.quality);
        // Degrees and minutes become decimal degrees: 4807.03812 is 48 plus 7.03812/60.
        assertEquals(48 + 7.03812 / 60, gga.coordinate.latitude, 1e-9);
        assertEquals(11 + 31.0 / 60, gga.coordinate.longitude, 1e-9);
        assertEquals(12, gga.satelliteCount.intValue());
        assertEquals(0.9, gga.hdop, 1e-9);
        assertEquals(545.4, gga.coordinate.referenceAltitude, 1e-9);
        assertEquals(46.9, gga.coordinate.geoidSeparation, 1e-9);
        // The altitude is the reference altitude plus the geoid separation: 545.4 + 46.9 = 592.3.
        assertEquals(592.3, gga.coordinate.altitude, 1e-9);
        assertEquals(1.0, gga.correctionAge, 1e-9);
        // The time field 123519.00 reads as hh mm ss, so the minute is 35.
        assertEquals(35, gga.time.minute);
    }

    @Test
    public void ggaOfAnRtkFloatSolutionSouthAndWestGivesNegativeDegrees() throws Exception {
        GgaMessage gga = nmea("GPGGA,081502.40,3356.12345,S,15112.34567,W,5,09,1.4,38.2,M,22.1,M,2.0,0001").gga();

        assertSame(FixQuality.rtkFloatingAmbiguitySolution, gga.quality);
        // The S and W hemispheres negate the decimal degrees.
        assertEquals(-(33 + 56.12345 / 60), gga.coordinate.latitude, 1e-9);
        assertEquals(-(151 + 12.34567 / 60), gga.coordinate.longitude, 1e-9);
    }

    @Test
    public void gstGivesTheErrorStatisticsInMetres() throws Exception {
        GsaMessage gst = nmea("GNGST,123519.00,0.012,0.010,0.008,45.0,0.009,0.007,0.015").gsa();

        assertEquals(0.012, gst.rms, 1e-9);
        // The fifth to seventh data values are the latitude, longitude and altitude errors. The
        // second to fourth values are not asserted.
        assertEquals(0.009, gst.latitudeError, 1e-9);
        assertEquals(0.007, gst.longitudeError, 1e-9);
        assertEquals(0.015, gst.altitudeError, 1e-9);
    }

    @Test
    public void rmcIsKeptAsItsFields() throws Exception {
        RmcMessage rmc = nmea("GNRMC,123519.00,A,4807.03812,N,01131.00000,E,0.02,,160326,,,R").rmc();

        // Index 0 holds the GNRMC tag, and the empty field after 0.02 still takes an index, which
        // puts 160326 at index 9.
        assertEquals("A", rmc.fields.get(2));
        assertEquals("160326", rmc.fields.get(9));
    }

    @Test
    public void aSentenceWithAWrongChecksumIsRejected() {
        byte[] data = sentence("GNGGA,123519.00,4807.03812,N,01131.00000,E,4,12,0.9,545.4,M,46.9,M,1.0,0000");
        // The third byte from the end is the checksum's second hex digit, just before CR LF.
        // Swapping it between '0' and '1' always changes it.
        data[data.length - 3] = (byte) (data[data.length - 3] == '0' ? '1' : '0');

        assertRejected(data, "InvalidChecksum");
    }

    @Test
    public void aSentenceCutInsideItsChecksumIsIncomplete() {
        byte[] whole = sentence("GNGST,123519.00,0.012,0.010,0.008,45.0,0.009,0.007,0.015");
        // Dropping the last three bytes leaves the $, the body, the * and one hex digit.
        byte[] cut = java.util.Arrays.copyOf(whole, whole.length - 3);

        assertRejected(cut, "IncompleteMessage");
    }

    @Test
    public void aSentenceCutBeforeItsChecksumIsIncomplete() {
        byte[] whole = sentence("GNGST,123519.00,0.012,0.010,0.008,45.0,0.009,0.007,0.015");
        // 30 bytes end inside the body, before the '*'.
        byte[] cut = java.util.Arrays.copyOf(whole, 30);

        assertRejected(cut, "IncompleteMessage");
    }
}
