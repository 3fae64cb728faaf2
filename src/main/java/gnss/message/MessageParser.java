/*
 * Classifies one chunk of input by its first byte and decodes it into a ParsedMessage, throwing
 * nf.MessageParseException with a reason string when it cannot. A first byte listed by the device
 * reader selects the device-status branch. A '$' (byte 36) selects NMEA sentence handling through
 * NmeaFactory. Anything else must start with the decoder's sync bytes and is treated as a UBX
 * frame. The UBX branch records each frame's index span in the decoder's failedRanges, and the
 * device branch refuses chunks whose startIndex lies in one of those spans, so startIndex must use
 * the same numbering across calls. Device messages trim the shared MessageBuffer after decoding,
 * while the decoder's parse methods record UBX frames into it.
 */
package gnss.message;

import gga.NmeaFactory;


import satellite.Angle;
import satellite.Characteristic;
import bg.DynamicType;
import bg.RateOfChangeMessages;

import app.location.LocationUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.text.StringsKt;

import tracker.DeviceStatus;
import tracker.ParsedMessage;

import gnss.FixStatus;
import gnss.GnssData;
import gnss.PositionVelocityTime;
import gnss.RawXMessage;

import kotlin.jvm.internal.Intrinsics;

import app.gnss3.DopMessage;
import app.gnss3.MessageType;
import app.gnss3.PvtMessage;
import app.gnss3.RawxMessage;
import app.gnss3.SfrbxMessage;
import app.gnss3.ValgetMessage;

import gga.SentenceType;

import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class MessageParser {
    /**
     * Builds NMEA sentence objects from the sentence text and its fields, and checks their
     * checksums.
     */
    public final NmeaFactory nmeaHelper;
    /**
     * Supplies the set of first bytes that mark device messages, and the matches check that
     * confirms each one.
     */
    public final r8.DeviceMessageReader headerReader;
    /**
     * Supplies the sync pair, the failedRanges list and the per-type frame decoders.
     */
    public final MessageDecoder decoder;
    public final ParserState state;

    public MessageParser() {
        this.nmeaHelper = new NmeaFactory();
        this.headerReader = new r8.DeviceMessageReader();
        this.decoder = new MessageDecoder();
        // state is built last because ParserState's constructor reads nmeaHelper, headerReader and
        // decoder from this instance. Created earlier, it would see null fields and fail.
        this.state = new ParserState();
    }

    /**
     * Snapshot of the start markers: byte 36 ('$') for NMEA, the device reader's message-type set,
     * and the decoder's sync pair.
     */
    public final class ParserState {
        public final byte[] nmeaStart;
        public final Set<Byte> messageIds;
        public final byte[] ubxSyncBytes;

        public ParserState() {
            NmeaFactory nmeaHelper = MessageParser.this.nmeaHelper;
            Objects.requireNonNull(nmeaHelper);
            this.nmeaStart = new byte[]{36};
            this.messageIds = MessageParser.this.headerReader.getMessageTypes();
            this.ubxSyncBytes = MessageParser.this.decoder.getSyncBytes();
        }
    }

    public final ParsedMessage parse(int startIndex, byte[] data) throws IOException, nf.MessageParseException {
        // The empty check comes first because every branch below reads the first byte.
        boolean isEmpty = data.length == 0;
        if (!(!isEmpty)) {
            throw new nf.MessageParseException("IncompleteMessage");
        }

        byte firstByte = ArraysKt.first(data);

        // Device-status branch: the first byte is one of the reader's message types.
        if (this.headerReader.getMessageTypes().contains(firstByte)) {
            Iterator<Pair<Integer, Integer>> iterator = this.decoder.failedRanges.iterator();
            boolean isInFailedRange = false;

            while (iterator.hasNext()) {
                Pair<Integer, Integer> range = iterator.next();
                // Once a match is found the flag stays set. Ranges are inclusive at both ends, so
                // range (100, 127) rejects any startIndex from 100 through 127. This keeps a byte
                // inside an earlier UBX frame that happens to equal a device type from being
                // decoded as a device message.
                if (isInFailedRange || (startIndex >= range.getFirst() && startIndex <= range.getSecond())) {
                    isInFailedRange = true;
                }
            }

            if (isInFailedRange) {
                throw new nf.MessageParseException("UnknownMessageType");
            } else {
                r8.DeviceMessageReader reader = this.headerReader;
                Objects.requireNonNull(reader);

                byte messageType = ArraysKt.first(data);
                ParsedMessage parsedMessage = new ParsedMessage();
                DeviceStatus status = new DeviceStatus();

                boolean isType1 = messageType == 1 || messageType == 1;

                if (isType1) {
                    // Type-1 messages come in 10-byte and 8-byte forms, so a chunk shorter than 8
                    // cannot be either and is reported as incomplete.
                    if (data.length < 8) {
                        throw new nf.MessageParseException("IncompleteMessage");
                    }
                    try {
                        // The 10-byte form is tried before the 8-byte form. A type-1 chunk
                        // matching neither falls through to the UnknownMessageType throw after
                        // these branches.
                        if (reader.matches(data, (byte) 1, 10)) {
                            // Each value is a big-endian 16-bit pair, masked back to 0–65535 after
                            // the short cast. Bytes 0x01, 0x2C give 1*256 + 44 = 300.
                            int battery = (short) (((data[1] & 0xFF) * 256) + (data[2] & 0xFF)) & 0xFFFF;
                            int humidity = (short) (((data[3] & 0xFF) * 256) + (data[4] & 0xFF)) & 0xFFFF;
                            int temperature = (short) (((data[5] & 0xFF) * 256) + (data[6] & 0xFF)) & 0xFFFF;
                            int pressure = (short) (((data[7] & 0xFF) * 256) + (data[8] & 0xFF)) & 0xFFFF;
                            status.authStatus = new DeviceStatus.Measurement(battery, humidity, temperature, pressure);
                            parsedMessage.status = status;
                            MessageBuffer buffer = MessageBuffer.instance;
                            // Passes the index span of the last 10 bytes of the shared buffer;
                            // with a 50-byte buffer that span is (40, 49).
                            buffer.consume(buffer.bytes().length - 10, ArraysKt.getLastIndex(buffer.bytes()));
                            return parsedMessage;
                        } else if (reader.matches(data, (byte) 1, 8)) {
                            // Bytes 1–4 go to the full version and bytes 5–6 to the hardware
                            // version. The trim that follows covers the last 8 bytes, mirroring
                            // the 10-byte case.
                            DeviceStatus.FullVersion fullVersion = new DeviceStatus.FullVersion(data[1], data[2], data[3], data[4], null, null, 48);
                            DeviceStatus.HardwareVersion hwVersion = new DeviceStatus.HardwareVersion(data[5], data[6]);
                            status.direction = new DeviceStatus.VersionInfo(fullVersion, hwVersion);
                            parsedMessage.status = status;
                            MessageBuffer buffer = MessageBuffer.instance;
                            buffer.consume(buffer.bytes().length - 8, ArraysKt.getLastIndex(buffer.bytes()));
                            return parsedMessage;
                        }
                    } catch (Exception e) {
                        throw new nf.MessageParseException("UnknownMessageType");
                    }
                } else if (messageType == (byte) 0x02) {
                    try {
                        // A 3-byte type-2 message carries a single value byte, data[1]. As with
                        // type 1, the last 3 bytes of the shared buffer are then passed to
                        // consume.
                        if (reader.matches(data, (byte) 2, 3)) {
                            status.battery = new DeviceStatus.Battery(data[1]);
                            parsedMessage.status = status;
                            MessageBuffer buffer = MessageBuffer.instance;
                            buffer.consume(buffer.bytes().length - 3, ArraysKt.getLastIndex(buffer.bytes()));
                            return parsedMessage;
                        }
                    } catch (Exception e) {
                        throw new nf.MessageParseException("UnknownMessageType");
                    }
                }

                // Reached when a device type fails its matches check or is neither 1 nor 2.
                throw new nf.MessageParseException("UnknownMessageType");
            }
        } else {
            NmeaFactory helper = this.nmeaHelper;
            Objects.requireNonNull(helper);

            // NMEA branch: the chunk starts with '$' (36).
            if (ArraysKt.contains(new byte[]{36}, firstByte)) {
                NmeaFactory nHelper = this.nmeaHelper;
                Objects.requireNonNull(nHelper);
                ParsedMessage parsedMessage = new ParsedMessage();

                byte starMarker = (byte) '*';
                // If '*' is missing, indexOf gives -1, and the loop then copies no bytes.
                int checksumIndex = ArraysKt.indexOf(data, starMarker);
                List<Byte> checksumHeader = new ArrayList<>();
                int i = 0;
                for (byte b : data) {
                    // The && short-circuits, so i only counts while a '*' exists; the list
                    // receives the '*' and every byte after it.
                    if (checksumIndex >= 0 && i++ >= checksumIndex) {
                        checksumHeader.add(b);
                    }
                }

                // At least the '*' plus one more byte must be present here; the next check demands
                // both checksum digits.
                if (checksumHeader.size() < 2) {
                    throw new nf.MessageParseException("IncompleteMessage");
                } else {
                    // This is the index of the second checksum digit. For a '*' at index 20 the
                    // digits sit at 21 and 22, and byte 22 must exist in data.
                    int checksumStart = checksumIndex + 2;
                    kotlin.ranges.IntRange checksumRange = new kotlin.ranges.IntRange(0, ArraysKt.getLastIndex(data));
                    if (!checksumRange.contains(checksumStart)) {
                        throw new nf.MessageParseException("IncompleteMessage");
                    } else {
                        List<Byte> messageBytesList = new ArrayList<>();
                        int j = 0;
                        for (byte b : data) {
                            // Keeps indices 0 through checksumStart inclusive, which is the
                            // sentence through its two checksum digits. Trailing bytes such as
                            // line endings are left out.
                            if (j++ <= checksumStart) {
                                messageBytesList.add(b);
                            }
                        }

                        byte[] messageBytes = CollectionsKt.toByteArray(messageBytesList);

                        List<Byte> remainingBytesList = new ArrayList<>();
                        int k = 0;
                        for (byte b : data) {
                            if (k++ <= messageBytes.length) {
                                remainingBytesList.add(b);
                            }
                        }

                        Charset asciiCharset = StandardCharsets.US_ASCII;
                        Intrinsics.checkNotNullExpressionValue(asciiCharset, "US_ASCII");

                        String decodedMessage = new String(messageBytes, asciiCharset);
                        // Strips the leading '$' and the trailing '*' plus its two digits:
                        // "$GPGGA,1*4F" becomes "GPGGA,1".
                        String checksumPart = StringsKt.dropLast(StringsKt.drop(decodedMessage, 1), 3);

                        StringBuilder extractedChecksum = new StringBuilder();
                        int lengthToWrite = decodedMessage.length();
                        int m = 0;
                        for (byte ignored : messageBytes) {
                            // m is incremented before charAt runs, so m - 1 is the index just
                            // tested, and only the last two indices pass. For an 11-character
                            // sentence those are 9 and 10, the checksum digits. ASCII decoding
                            // keeps the string length equal to the byte length.
                            if (m++ >= lengthToWrite - 2) {
                                extractedChecksum.append(decodedMessage.charAt(m - 1));
                            }
                        }

                        String checksumString = extractedChecksum.toString();
                        Intrinsics.checkNotNullExpressionValue(checksumString, "filterIndexedTo(StringBu\u2026(), predicate).toString()");

                        // The body and the two digits go to NmeaFactory.checksumMatches. On a
                        // mismatch the sentence is printed and the method always ends with
                        // InvalidChecksum, whether or not the sentence was recorded.
                        if (!nHelper.checksumMatches(checksumPart, checksumString)) {
                            String invalidMessage = "[NMEA] " + decodedMessage + " - checksum invalid.";
                            System.out.print((Object) invalidMessage);
                            List<String> parts = StringsKt.split(checksumPart, new String[]{","}, false, 0);

                            try {
                                // substring(2, 5) takes the three characters after the two-letter
                                // talker prefix, so "GPGGA" gives "GGA". A first field shorter
                                // than 5 characters throws here, and that exception is swallowed
                                // below.
                                String typePrefix = CollectionsKt.first(parts).substring(2, 5);
                                Intrinsics.checkNotNullExpressionValue(typePrefix, "this as java.lang.String\u2026ing(startIndex, endIndex)");

                                int gstLength = 19;
                                int ggaLength = 15;

                                // A failed-checksum sentence is still recorded in MessageBuffer
                                // when it is of type SentenceType.gga and longer than 15 bytes, or
                                // of type SentenceType.gst and longer than 19 bytes. Other types
                                // and shorter sentences are not recorded.
                                if (!Intrinsics.areEqual(typePrefix, SentenceType.gga.getValue()) || messageBytes.length <= ggaLength) {
                                    typePrefix = CollectionsKt.first(parts).substring(2, 5);
                                    Intrinsics.checkNotNullExpressionValue(typePrefix, "this as java.lang.String\u2026ing(startIndex, endIndex)");

                                    if (Intrinsics.areEqual(typePrefix, SentenceType.gst.getValue()) && messageBytes.length > gstLength) {
                                        MessageBuffer buffer = MessageBuffer.instance;
                                        buffer.record(messageBytes);
                                    }
                                } else {
                                    MessageBuffer buffer = MessageBuffer.instance;
                                    buffer.record(messageBytes);
                                }
                            } catch (Exception e) {
                                // ignore exceptions
                            }

                            throw new nf.MessageParseException("InvalidChecksum");
                        }

                        // Fields are split on commas from the body, which no longer has its '$' or
                        // checksum. Kotlin's split keeps empty fields, including trailing ones, so
                        // field positions stay fixed.
                        parsedMessage.nmea = nHelper.create(decodedMessage, StringsKt.split(checksumPart, new String[]{","}, false, 0));
                        return parsedMessage;
                    }
                }
            } else {
                MessageDecoder decoder = this.decoder;
                Objects.requireNonNull(decoder);
                byte[] syncBytes = decoder.getSyncBytes();

                // Each sync byte must match wherever data has a byte at that index. A chunk
                // shorter than the sync pair passes if its bytes match, such as a lone 181, and is
                // then caught by the 6-byte check below.
                boolean hasSync = data.length != 0;
                if (hasSync) {
                    int idx = 0;
                    for (byte b : syncBytes) {
                        hasSync = hasSync && (idx >= data.length || data[idx] == b);
                        idx++;
                    }
                }

                // A chunk that is neither a device message nor NMEA must carry the sync pair, or
                // it is rejected outright.
                if (!hasSync) {
                    throw new nf.MessageParseException("UnknownMessageType");
                }

                MessageDecoder ubxDecoder = this.decoder;
                Objects.requireNonNull(ubxDecoder);
                GnssData gnssData = new GnssData();

                // Fewer than 6 bytes means the length field is absent. The whole chunk is marked
                // failed. For example, startIndex 100 with 4 bytes records (100, 103).
                if (data.length < 6) {
                    List<Pair<Integer, Integer>> failedRanges = ubxDecoder.failedRanges;
                    Pair<Integer, Integer> failedRange = new Pair<>(startIndex, ArraysKt.getLastIndex(data) + startIndex);
                    failedRanges.add(failedRange);
                    throw new nf.MessageParseException("UBXMessageFailed");
                } else {
                    // The payload length is stored little-endian in bytes 4–5 (16 * 16 = 256), so
                    // bytes 0x5C, 0x00 give 92.
                    int lowByte = data[4] & 0xFF;
                    int highByte = (data[5] & 0xFF) * 16 * 16;
                    int messageLength = lowByte + highByte;

                    List<Pair<Integer, Integer>> failedRanges = ubxDecoder.failedRanges;
                    // The span covers the whole frame: 6 header bytes, the payload and 2 checksum
                    // bytes, so its last index is length + 7. With length 92 and startIndex 200
                    // the span is (200, 299). It is added before the completeness and checksum
                    // checks, so incomplete and invalid frames leave a span too.
                    Pair<Integer, Integer> failedRange = new Pair<>(startIndex, messageLength + 7 + startIndex);
                    failedRanges.add(failedRange);

                    if (data.length < messageLength + 8) {
                        throw new nf.MessageParseException("IncompleteMessage");
                    }
                    List<Byte> byteList = ArraysKt.toList(data);
                    // data must hold the whole frame of length + 8 bytes; a shorter chunk is
                    // reported as IncompleteMessage above.
                    List<Byte> slicedList = byteList.subList(0, messageLength + 8);
                    byte[] messageData = CollectionsKt.toByteArray(slicedList);

                    // messageData holds at least 8 bytes, so this count is at least 6 and the
                    // final else below runs, keeping every byte after the two sync bytes.
                    int lengthToLastTwo = Math.max(messageData.length - 2, 0);
                    if (lengthToLastTwo < 0) {
                        throw new IllegalArgumentException("Requested element count " + lengthToLastTwo + " is less than zero.");
                    }

                    List<Byte> lastChecksumBytes;
                    if (lengthToLastTwo == 0) {
                        lastChecksumBytes = EmptyList.INSTANCE;
                    } else if (lengthToLastTwo >= messageData.length) {
                        lastChecksumBytes = ArraysKt.toList(messageData);
                    } else if (lengthToLastTwo == 1) {
                        lastChecksumBytes = CollectionsKt.listOf(messageData[messageData.length - 1]);
                    } else {
                        lastChecksumBytes = new ArrayList<>(lengthToLastTwo);
                        for (int idx = messageData.length - lengthToLastTwo; idx < messageData.length; idx++) {
                            lastChecksumBytes.add(messageData[idx]);
                        }
                    }

                    List<Byte> checksumList = CollectionsKt.toMutableList(lastChecksumBytes);
                    // The list ends with the two checksum bytes: ck1 takes the last byte and ck2
                    // the one before it. What remains is class, id, length and payload, the bytes
                    // to be summed.
                    byte ck1 = checksumList.remove(CollectionsKt.getLastIndex(checksumList));
                    byte ck2 = checksumList.remove(CollectionsKt.getLastIndex(checksumList));

                    // runningSum starts with 0 so the first byte is added to zero; that 0 also
                    // enters total2 without changing it.
                    Integer[] initialSum = new Integer[]{0};
                    List<Integer> runningSum = CollectionsKt.mutableListOf(initialSum);

                    for (byte b : checksumList) {
                        // Each entry adds the byte to the low 8 bits of the previous entry. The
                        // entries therefore track the first Fletcher sum mod 256 while never
                        // exceeding 510.
                        int currentSum = (b & 0xFF) + ((byte) runningSum.get(CollectionsKt.getLastIndex(runningSum)).intValue() & 0xFF);
                        runningSum.add(currentSum);
                    }

                    int finalSum = CollectionsKt.last(runningSum);
                    int total2 = 0;
                    for (int value : runningSum) {
                        total2 += value;
                    }

                    // This is the 8-bit Fletcher check: ck2 must equal the running byte sum and
                    // ck1 the sum of all running sums, both mod 256. The byte casts let values
                    // 128–255 match the signed stored bytes. For bytes 0x01, 0x02 the entries are
                    // 0, 1 and 3, so ck2 must be 3 and ck1 must be 4.
                    boolean checksumValid = (ck2 == (byte) (finalSum % 256)) && (ck1 == (byte) (total2 % 256));

                    if (!checksumValid) {
                        throw new nf.MessageParseException("InvalidChecksum");
                    }

                    ParsedMessage parsedMessage = new ParsedMessage();
                    byte[] classId = new byte[]{messageData[2], messageData[3]};

                    try {
                        // Class and id are compared as lists because arrays compare by identity;
                        // ACK and NAK both go through parseAck.
                        if (Intrinsics.areEqual(ArraysKt.toList(classId), ArraysKt.toList(MessageType.ACK.getFullId()))) {
                            gnssData.navState = ubxDecoder.parseAck(messageData);
                        } else if (Intrinsics.areEqual(ArraysKt.toList(classId), ArraysKt.toList(MessageType.NAK.getFullId()))) {
                            gnssData.navState = ubxDecoder.parseAck(messageData);
                        } else if (Intrinsics.areEqual(ArraysKt.toList(classId), ArraysKt.toList(MessageType.VALGET.getFullId()))) {
                            ValgetMessage valget = ubxDecoder.parseValget(messageData);

                            if (Arrays.equals(valget.key, LocationUtils.hexToBytes("A4001120"))) {
                                // Angle lookup; the result is not used
                                Angle.Companion angleCompanion = Angle.Companion;
                                byte angleValue = valget.value[0];
                                Objects.requireNonNull(angleCompanion);
                                Angle[] angles = Angle.values();
                                for (int idx = 0; idx < angles.length && angles[idx].getAngle() != angleValue; idx++) {
                                }
                            }

                            // Matches keys whose last three bytes equal the fixed pattern, and the
                            // first key byte picks the constellation. value[0] of 0 or 1 sets
                            // FixStatus's flag to false or true; any other value leaves fixState
                            // unset.
                            if (Arrays.equals(CollectionsKt.toByteArray(ArraysKt.toList(valget.key).subList(1, valget.key.length)), LocationUtils.hexToBytes("003110"))) {
                                byte keyByte = valget.key[0];
                                if (keyByte == LocationUtils.hexToBytes("22")[0]) {
                                    if (valget.value[0] == 0) {
                                        gnssData.fixState = new FixStatus(Boolean.FALSE, Characteristic.BEI_DOU);
                                    }
                                    if (valget.value[0] == 1) {
                                        gnssData.fixState = new FixStatus(Boolean.TRUE, Characteristic.BEI_DOU);
                                    }
                                }

                                else if (keyByte == LocationUtils.hexToBytes("1F")[0]) {
                                    if (valget.value[0] == 0) {
                                        gnssData.fixState = new FixStatus(Boolean.FALSE, Characteristic.GPS);
                                    }
                                    if (valget.value[0] == 1) {
                                        gnssData.fixState = new FixStatus(Boolean.TRUE, Characteristic.GPS);
                                    }
                                }

                                else if (keyByte == LocationUtils.hexToBytes("21")[0]) {
                                    if (valget.value[0] == 0) {
                                        gnssData.fixState = new FixStatus(Boolean.FALSE, Characteristic.GALILEO);
                                    }
                                    if (valget.value[0] == 1) {
                                        gnssData.fixState = new FixStatus(Boolean.TRUE, Characteristic.GALILEO);
                                    }
                                }
                                else if (keyByte == LocationUtils.hexToBytes("25")[0]) {
                                    if (valget.value[0] == 0) {
                                        gnssData.fixState = new FixStatus(Boolean.FALSE, Characteristic.GLONASS);
                                    }
                                    if (valget.value[0] == 1) {
                                        gnssData.fixState = new FixStatus(Boolean.TRUE, Characteristic.GLONASS);
                                    }
                                }
                                else if (keyByte == LocationUtils.hexToBytes("24")[0]) {
                                    if (valget.value[0] == 0) {
                                        gnssData.fixState = new FixStatus(Boolean.FALSE, Characteristic.QZSS);
                                    }
                                    if (valget.value[0] == 1) {
                                        gnssData.fixState = new FixStatus(Boolean.TRUE, Characteristic.QZSS);
                                    }
                                }
                                else if (keyByte == LocationUtils.hexToBytes("20")[0]) {
                                    if (valget.value[0] == 0) {
                                        gnssData.fixState = new FixStatus(Boolean.FALSE, Characteristic.SBAS);
                                    }
                                    if (valget.value[0] == 1) {
                                        gnssData.fixState = new FixStatus(Boolean.TRUE, Characteristic.SBAS);
                                    }
                                }

                            }

                            if (Arrays.equals(valget.key, LocationUtils.hexToBytes("21001120"))) {
                                // Only values 2 and 3 map to a dynamic type; any other value
                                // leaves receiverInfo unset.
                                if (valget.value[0] == 2) {
                                    gnssData.receiverInfo = DynamicType.STATIONARY;
                                } else if (valget.value[0] == 3) {
                                    gnssData.receiverInfo = DynamicType.PEDESTRIAN;
                                }
                            }


                            if (Arrays.equals(valget.key, LocationUtils.hexToBytes("01002130"))) {
                                RateOfChangeMessages.Companion companion = RateOfChangeMessages.Companion;
                                int modifiedValue = LocationUtils.bytesToIntLE(valget.value);
                                Objects.requireNonNull(companion);

                                // rate lookup; the result is not used
                                RateOfChangeMessages result;
                                if (modifiedValue == 100) {
                                    result = RateOfChangeMessages.HZ_10;
                                } else if (modifiedValue == 111) {
                                    result = RateOfChangeMessages.HZ_09;
                                } else if (modifiedValue == 125) {
                                    result = RateOfChangeMessages.HZ_08;
                                } else if (modifiedValue == 143) {
                                    result = RateOfChangeMessages.HZ_07;
                                } else if (modifiedValue == 167) {
                                    result = RateOfChangeMessages.HZ_06;
                                } else if (modifiedValue == 200) {
                                    result = RateOfChangeMessages.HZ_05;
                                } else if (modifiedValue == 250) {
                                    result = RateOfChangeMessages.HZ_04;
                                } else if (modifiedValue == 333) {
                                    result = RateOfChangeMessages.HZ_03;
                                } else if (modifiedValue == 500) {
                                    result = RateOfChangeMessages.HZ_02;
                                } else if (modifiedValue == 1000) {
                                    result = RateOfChangeMessages.HZ_01;
                                }
                            }

                            parsedMessage.gnss = gnssData;


                        } else if (Intrinsics.areEqual(ArraysKt.toList(classId), ArraysKt.toList(MessageType.PVT.getFullId()))) {
                            PvtMessage pvtMessage = ubxDecoder.parsePvt(messageData);
                            byte sats = pvtMessage.numberOfSatellites;
                            // readSignedInteger keeps the sign of negative velocities, and
                            // dividing by 1000 turns a raw -1000 into -1.0.
                            double velN = (double) ubxDecoder.readSignedInteger(pvtMessage.nedNorthVelocity) / 1000.0;
                            double velE = (double) ubxDecoder.readSignedInteger(pvtMessage.nedEastVelocity) / 1000.0;
                            double velD = (double) ubxDecoder.readSignedInteger(pvtMessage.nedDownVelocity) / 1000.0;
                            gnssData.pvt = new PositionVelocityTime(sats, velN, velE, velD);

                        } else if (Intrinsics.areEqual(ArraysKt.toList(classId), ArraysKt.toList(MessageType.DOP.getFullId()))) {
                            DopMessage dopMessage = ubxDecoder.parseDop(messageData);
                            // convertDop throws on a field of the wrong length; like any exception
                            // in this block, it is swallowed below.
                            gnssData.dop = ubxDecoder.convertDop(dopMessage);

                        } else if (Intrinsics.areEqual(ArraysKt.toList(classId), ArraysKt.toList(MessageType.SFRBX.getFullId()))) {
                            SfrbxMessage sfrbxMessage = ubxDecoder.parseSfrbx(messageData);
                            gnssData.sfrbx = new gnss.SfrbxMessage(sfrbxMessage.raw, sfrbxMessage.byteArray);

                        } else if (Intrinsics.areEqual(ArraysKt.toList(classId), ArraysKt.toList(MessageType.RAWX.getFullId()))) {
                            RawxMessage rawxMessage = ubxDecoder.parseRawx(messageData);
                            gnssData.rawx = new RawXMessage(rawxMessage.raw, rawxMessage.byteArray);

                        } else {
                            // This throw is caught by the catch that follows, so an unknown
                            // class/id yields a ParsedMessage without gnss data instead of an
                            // exception.
                            throw new nf.MessageParseException("UnknownMessage");

                        }

                        parsedMessage.gnss = gnssData;
                        return parsedMessage;
                    } catch (Exception e) {
                        // ignore
                    }

                    // Reached only after a swallowed exception, so the returned message carries no
                    // gnss data.
                    return parsedMessage;
                }
            }
        }
    }
}
