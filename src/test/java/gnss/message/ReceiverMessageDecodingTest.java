package gnss.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.gps2.FixQuality;
import com.gardelio.host.receiver.GnssReceiver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import nf.MessageParseException;
import org.junit.Test;
import tracker.GgaMessage;
import tracker.ParsedMessage;

/** How the receiver's UBX and NMEA frames are read, and which ones are refused. */
public class ReceiverMessageDecodingTest {

    private static byte[] navPvt(int satellites, int northMmS, int eastMmS, int downMmS) {
        ByteBuffer payload = ByteBuffer.allocate(92).order(ByteOrder.LITTLE_ENDIAN);
        payload.put(20, (byte) 3);
        payload.put(23, (byte) satellites);
        payload.putInt(48, northMmS);
        payload.putInt(52, eastMmS);
        payload.putInt(56, downMmS);
        return GnssReceiver.ubx(0x01, 0x07, payload.array());
    }

    @Test
    public void navPvtGivesTheSatellitesInUseAndTheVelocitiesInMetresPerSecond() throws Exception {
        ParsedMessage message = new MessageParser().parse(0, navPvt(19, 1500, -250, 12));
        assertEquals(19, message.gnss.pvt.satelliteCount);
        assertEquals(1.5, message.gnss.pvt.northVelocity, 1e-9);
        assertEquals(-0.25, message.gnss.pvt.eastVelocity, 1e-9);
        assertEquals(0.012, message.gnss.pvt.downVelocity, 1e-9);
    }

    @Test
    public void ggaGivesTheFixQualityTheSatellitesAndTheHdop() throws Exception {
        byte[] sentence = GnssReceiver.nmea("GNGGA,101512.40,4724.00092,N,00937.20197,E,5,14,0.82,404.918,M,47.400,M,1.0,0001");
        GgaMessage gga = new MessageParser().parse(0, sentence).nmea.gga();
        assertEquals(FixQuality.rtkFloatingAmbiguitySolution, gga.quality);
        assertEquals(Integer.valueOf(14), gga.satelliteCount);
        assertEquals(0.82, gga.hdop, 1e-9);
    }

    @Test
    public void framesWhoseChecksumDoesNotMatchAreRefused() throws Exception {
        byte[] pvt = navPvt(19, 0, 0, 0);
        pvt[pvt.length - 1]++;
        assertRefused(pvt, "InvalidChecksum");

        byte[] gga = GnssReceiver.nmea("GNGGA,101512.40,4724.00092,N,00937.20197,E,4,14,0.82,404.918,M,47.400,M,1.0,0001");
        gga[20] = '5';
        assertRefused(gga, "InvalidChecksum");
    }

    private static void assertRefused(byte[] frame, String reason) {
        try {
            ParsedMessage message = new MessageParser().parse(0, frame);
            assertNull(message.gnss);
            fail("read " + message);
        } catch (MessageParseException e) {
            assertEquals(reason, e.getMessage());
        } catch (java.io.IOException e) {
            fail(e.toString());
        }
    }
}
