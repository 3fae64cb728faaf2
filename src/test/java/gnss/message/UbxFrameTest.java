/*
 * Builds UBX frames with ubx() and parses them with MessageParser. The tests check the decoded
 * NAV-PVT, NAV-DOP, ACK/NAK and CFG-VALGET data and the error names for bad or cut input. Payloads
 * are written into little-endian buffers at the offsets the asserts read, and every other byte
 * stays zero. Each test has one parser, so a later parse in the same test runs after whatever the
 * earlier chunks did to it; the battery case exercises this.
 */
package gnss.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.gnss3.MessageType;
import bg.DynamicType;
import gnss.GnssData;
import nf.MessageParseException;
import satellite.Characteristic;
import tracker.ParsedMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * UBX frames as the receiver sends them (sync 0xB5 0x62, class, id, little-endian length, payload,
 * 8-bit Fletcher checksum over class..payload), read through the app's parser.
 */
public class UbxFrameTest {
    private final MessageParser parser = new MessageParser();

    /** A whole frame: header, payload and the checksum computed over class, id, length and payload. */
    static byte[] ubx(int messageClass, int id, byte[] payload) {
        // The frame is eight bytes longer than the payload: two sync bytes, class, id, two length
        // bytes and two checksum bytes.
        ByteBuffer frame = ByteBuffer.allocate(payload.length + 8).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 0xB5).put((byte) 0x62).put((byte) messageClass).put((byte) id)
                .putShort((short) payload.length).put(payload);
        int a = 0;
        int b = 0;
        // Indices 2 up to payload.length+5 cover the class, the id, the two length bytes and the
        // payload. a keeps the running byte sum and b the running sum of a, each cut to 8 bits.
        for (int i = 2; i < payload.length + 6; i++) {
            a = (a + (frame.get(i) & 0xFF)) & 0xFF;
            b = (b + a) & 0xFF;
        }
        // The buffer's position sits right after the payload, so these relative puts fill the last
        // two bytes.
        return frame.put((byte) a).put((byte) b).array();
    }

    private static ByteBuffer payload(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private GnssData gnss(byte[] frame) throws Exception {
        return parser.parse(0, frame).gnss;
    }

    @Test
    public void navPvtGivesSatellitesAndSignedNedVelocitiesInMetresPerSecond() throws Exception {
        // An RTK fixed solution: fixType 3 (3D), flags gnssFixOK | diffSoln | carrSoln = 2 (fixed).
        ByteBuffer pvt = payload(92);
        pvt.putInt(0, 388_800_000).putShort(4, (short) 2026).put(6, (byte) 3).put(7, (byte) 16);
        // 0x01 | 0x02 | (2 << 6) sets bits 0 and 1 and puts the value 2 in bits 6–7, giving 0x83.
        // Offset 23 holds the satellite count, 17.
        pvt.put(20, (byte) 3).put(21, (byte) (0x01 | 0x02 | (2 << 6))).put(23, (byte) 17);
        pvt.putInt(24, 115_166_667).putInt(28, 481_173_020).putInt(32, 592_300).putInt(36, 545_400);
        pvt.putInt(40, 14).putInt(44, 21);
        // Velocities at offsets 48, 52 and 56 are in mm/s and come back divided by 1000, so 1234
        // becomes 1.234 m/s and the signs carry through.
        pvt.putInt(48, 1_234).putInt(52, -567).putInt(56, -89);
        pvt.putShort(76, (short) 134);

        GnssData data = gnss(ubx(0x01, 0x07, pvt.array()));

        assertEquals(17, data.pvt.satelliteCount);
        assertEquals(1.234, data.pvt.northVelocity, 1e-9);
        assertEquals(-0.567, data.pvt.eastVelocity, 1e-9);
        assertEquals(-0.089, data.pvt.downVelocity, 1e-9);
    }

    @Test
    public void navDopGivesEachDilutionInHundredths() throws Exception {
        ByteBuffer dop = payload(18);
        // Relative puts write a 4-byte value, then seven shorts in the order the asserts read
        // them. Each short is in hundredths, so 156 reads as 1.56.
        dop.putInt(388_800_000).putShort((short) 156).putShort((short) 134).putShort((short) 78)
                .putShort((short) 112).putShort((short) 89).putShort((short) 71).putShort((short) 54);

        GnssData data = gnss(ubx(0x01, 0x04, dop.array()));

        assertEquals(1.56, data.dop.geometricDop, 1e-9);
        assertEquals(1.34, data.dop.positionDop, 1e-9);
        assertEquals(0.78, data.dop.timeDop, 1e-9);
        assertEquals(1.12, data.dop.verticalDop, 1e-9);
        assertEquals(0.89, data.dop.horizontalDop, 1e-9);
        assertEquals(0.71, data.dop.northingDop, 1e-9);
        assertEquals(0.54, data.dop.eastingDop, 1e-9);
    }

    @Test
    public void ackAndNakNameTheCommandTheyAnswer() throws Exception {
        // The answers to a CFG-VALSET (class 0x06, id 0x8A).
        GnssData ack = gnss(ubx(0x05, 0x01, new byte[]{0x06, (byte) 0x8A}));
        // Id 0x01 gives the ACK and 0x00 the NAK. Both payloads name class 0x06 and id 0x8A.
        GnssData nak = gnss(ubx(0x05, 0x00, new byte[]{0x06, (byte) 0x8A}));

        assertSame(MessageType.ACK, ack.navState.messageType);
        // acknowledgeStatus receives the class byte of the answered command, and acknowledgeId its
        // id.
        assertEquals(0x06, ack.navState.acknowledgeStatus);
        assertEquals((byte) 0x8A, ack.navState.acknowledgeId);
        assertEquals((byte) 0x8A, nak.navState.acknowledgeId);
    }

    /** A CFG-VALGET answer (class 0x06, id 0x8B) carrying one key and its one-byte value. */
    private static byte[] valget(int key, int value) {
        ByteBuffer valget = payload(9);
        // Byte 0 is 1 and byte 1 is 0, while bytes 2 and 3 stay zero. The key sits little-endian
        // at offset 4 and its one-byte value at offset 8.
        valget.put(0, (byte) 1).put(1, (byte) 0).putInt(4, key).put(8, (byte) value);
        return ubx(0x06, 0x8B, valget.array());
    }

    @Test
    public void valgetOfAConstellationSwitchGivesThatConstellationsState() throws Exception {
        // CFG-SIGNAL-GAL_ENA = 1, CFG-SIGNAL-GLO_ENA = 0.
        GnssData galileo = gnss(valget(0x10310021, 1));
        GnssData glonass = gnss(valget(0x10310025, 0));

        // A value of 1 gives flag TRUE and 0 gives FALSE, with detail naming the constellation the
        // key belongs to.
        assertEquals(Boolean.TRUE, galileo.fixState.flag);
        assertSame(Characteristic.GALILEO, galileo.fixState.detail);
        assertEquals(Boolean.FALSE, glonass.fixState.flag);
        assertSame(Characteristic.GLONASS, glonass.fixState.detail);
    }

    @Test
    public void valgetOfTheDynamicModelGivesStationaryOrPedestrian() throws Exception {
        // CFG-NAVSPG-DYNMODEL: 2 stationary, 3 pedestrian, 0 portable (not mapped).
        assertSame(DynamicType.STATIONARY, gnss(valget(0x20110021, 2)).receiverInfo);
        assertSame(DynamicType.PEDESTRIAN, gnss(valget(0x20110021, 3)).receiverInfo);
        // An unmapped model value yields null rather than an exception.
        assertNull(gnss(valget(0x20110021, 0)).receiverInfo);
    }

    @Test
    public void aFrameWithAWrongChecksumIsRejected() {
        byte[] frame = ubx(0x01, 0x04, payload(18).putShort(4, (short) 156).array());
        // Incrementing the last byte changes the second checksum byte; an 0xFF would wrap to 0x00.
        frame[frame.length - 1]++;
        try {
            parser.parse(0, frame);
            fail("a wrong checksum was accepted");
        } catch (Exception e) {
            assertTrue(e instanceof MessageParseException);
            assertEquals("InvalidChecksum", e.getMessage());
        }
    }

    @Test
    public void aFrameTooShortForItsLengthFieldFails() {
        try {
            // These four bytes end before the length field, so the parse fails as UBXMessageFailed
            // rather than IncompleteMessage.
            parser.parse(0, new byte[]{(byte) 0xB5, 0x62, 0x01, 0x07});
            fail("a cut header was accepted");
        } catch (Exception e) {
            assertTrue(e instanceof MessageParseException);
            assertEquals("UBXMessageFailed", e.getMessage());
        }
    }

    private void assertRejected(int offset, byte[] chunk, String reason) {
        try {
            parser.parse(offset, chunk);
            fail("a cut frame was accepted");
        } catch (Exception e) {
            assertTrue(e instanceof MessageParseException);
            assertEquals(reason, e.getMessage());
        }
    }

    @Test
    public void shortUbxChunksFailWithoutHidingTheBatteryFrameThatFollows() throws Exception {
        // Notifications at stream offsets 100 (a cut header), 104 (a battery frame at 87 %) and
        // 107 (a lone first sync byte).
        assertRejected(100, new byte[]{(byte) 0xB5, 0x62, 0x01, 0x07}, "UBXMessageFailed");

        // Even after the failed chunk at offset 100, the parser must still read the three-byte
        // battery frame at 104 as 87 %.
        assertEquals(87, parser.parse(104, new byte[]{0x02, 87, 0x00}).status.battery.percentage);
        // A lone sync byte is also rejected outright rather than held as an incomplete frame.
        assertRejected(107, new byte[]{(byte) 0xB5}, "UBXMessageFailed");
    }

    @Test
    public void aFrameCutInsideItsPayloadWaitsForTheRest() {
        byte[] whole = ubx(0x01, 0x04, payload(18).putShort(4, (short) 156).array());

        // 20 of the 26 bytes end inside the 18-byte payload, which is reported as
        // IncompleteMessage rather than as a failure.
        assertRejected(0, java.util.Arrays.copyOf(whole, 20), "IncompleteMessage");
    }

    @Test
    public void aValidFrameOfAnUnreadMessageGivesNoData() throws Exception {
        // NAV-SAT (class 0x01, id 0x35) is not one the app reads.
        ParsedMessage message = parser.parse(0, ubx(0x01, 0x35, payload(8).array()));

        // A well-formed frame of a type the parser does not decode parses without error but
        // carries no gnss data.
        assertNull(message.gnss);
    }
}
