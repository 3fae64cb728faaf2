/*
 * Turns byte frames into typed message objects and numeric values for MessageParser. Each parse
 * method first hands the frame to MessageBuffer.instance.record. It then copies bytes at fixed
 * frame offsets: bytes 0–1, 2, 3 and 4–5 as the leading fields, the last two bytes as a trailing
 * pair, and message-specific offsets in between. readUnsignedShort and readSignedInteger read
 * little-endian byte arrays, and convertDop uses the former to scale the seven two-byte DOP
 * fields. failedRanges is shared state: MessageParser appends index ranges to it and consults it
 * before parsing device messages.
 */
package gnss.message;

import app.location.LocationUtils;

import app.gnss3.AckMessage;
import app.gnss3.DopMessage;
import app.gnss3.MessageType;
import app.gnss3.PvtMessage;
import app.gnss3.RawxMessage;
import app.gnss3.SfrbxMessage;
import app.gnss3.ValgetMessage;

import gnss.DilutionOfPrecision;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class MessageDecoder {
    /**
     * Inclusive (start, end) index pairs in the parser's input numbering. MessageParser adds one
     * for each chunk it takes as a UBX frame and rejects later device-message chunks whose start
     * index falls inside any of them.
     */
    public List<Pair<Integer, Integer>> failedRanges = new ArrayList();

    /**
     * Reads two bytes as a little-endian unsigned value: the factor 16^(index*2) equals 256^index,
     * so raw[0] is the low byte. For {0x2C, 0x01} the sum is 44 + 1*256 = 300. Any other array
     * length throws a plain Exception.
     */
    public final double readUnsignedShort(byte[] raw) throws Exception {
        double value;
        if( raw.length != 2){
            throw new Exception("Me");
        }
        else {
            double sum = 0;
            int index=0;
            for (byte b : raw) {
                 value =((double)(b & 0xFF)) * Math.pow((double)16,(double) (((index * 2))));
                 sum+=value;

                 index++;
            }
            return sum;
        }
    }

    /**
     * Each field is a two-byte value in hundredths, so a raw 300 becomes 3.00. A field that is not
     * exactly two bytes makes readUnsignedShort throw, and that exception propagates to the
     * caller.
     */
    public final DilutionOfPrecision convertDop(DopMessage dop) throws Exception {
        return new DilutionOfPrecision(
                this.readUnsignedShort(dop.geometricDOP) / (double)100,


                this.readUnsignedShort(dop.positionDOP) / (double)100,
                this.readUnsignedShort(dop.timeDOP) / (double)100,
                this.readUnsignedShort(dop.verticalDOP) / (double)100,
                this.readUnsignedShort(dop.horizontalDOP) / (double)100,
                this.readUnsignedShort(dop.northingDOP) / (double)100,
                this.readUnsignedShort(dop.eastingDOP) / (double)100
        );
    }

    /**
     * Reads a little-endian two's-complement integer of any length, taking the sign from the top
     * bit of the last byte. For a negative value the inverted bytes are summed and the result is
     * -(sum) - 1. {0x18, 0xFC, 0xFF, 0xFF} inverts to 0xE7, 0x03, 0, 0, giving a sum of 231 + 768
     * = 999 and a result of -1000. An empty array fails on the last-index lookup.
     */
    public final int readSignedInteger(byte[] raw) {
        byte lastByte = raw[ArraysKt.getLastIndex(raw)];
        double result=0;
        if (lastByte < 0) {
            int index=0;
            // Negative number
            for (byte b : raw) {
                 result+=(double)(~b & 0xFF) * Math.pow((double)16,(double) (index * 2));

                index++;
            }
            result = result * -1 + -1;
            // Two's complement representation
        }  else {

            int index=0;
            for (byte b : raw) {


                result+=(double)(b & 0xFF) * Math.pow((double)16,(double) (index * 2));
                index++;
            }
            // Positive number
        }

        return (int) result;
    }

    /**
     * The sync pair MessageParser expects at the start of a binary frame; a new array is built on
     * each call.
     */
    public byte[] getSyncBytes() {
        return new byte[]{(byte)181, (byte)98};
    }

    /**
     * Offsets count from the first sync byte, so the six header bytes put payload byte n at frame
     * offset n + 6. Byte 29 is therefore payload byte 23, and the groups at 54, 58 and 62 are
     * payload bytes 48–59. The frame needs at least 66 bytes or an index throws.
     */
    public final PvtMessage parsePvt(byte[] raw) {
        MessageBuffer.instance.record(raw);
        return new PvtMessage(
                MessageType.PVT,
                LocationUtils.toHexString(raw),
                new byte[]{
                        raw[0], raw[1]
                },
                raw[2],
                raw[3],
                new byte[]{
                        raw[4],
                        raw[5]
                },
                raw[29],
                new byte[]{
                        raw[54],
                        raw[55],
                        raw[56],
                        raw[57]
                },
                new byte[]{
                        raw[58],
                        raw[59], raw[60],
                         raw[61]},
                new byte[]{
                         raw[62],
                        raw[63], raw[64],
                        raw[65]

                },
                new byte[]{
                        raw[ArraysKt.getLastIndex(raw) - 1],
                        raw[ArraysKt.getLastIndex(raw)]
                }
        );
    }

    /**
     * Keeps the whole frame, its hex text, the leading header fields and the last two bytes; the
     * frame needs at least 6 bytes.
     */
    public final RawxMessage parseRawx(byte[] raw) {
        MessageBuffer.instance.record(raw);
        return new RawxMessage(
                MessageType.RAWX,
                raw,
                LocationUtils.toHexString(raw),
                new byte[]{
                         raw[0],
                         raw[1]
                },
                raw[2],
                raw[3],
                new byte[]{
                        raw[4],
                        raw[5]
                },
                new byte[]{
                        raw[ArraysKt.getLastIndex(raw) - 1],
                        raw[ArraysKt.getLastIndex(raw)]
                }
        );
    }

    /**
     * Same layout and minimum length as parseRawx, tagged SFRBX.
     */
    public final SfrbxMessage parseSfrbx(byte[] raw) {
        MessageBuffer.instance.record(raw);
        return new SfrbxMessage(
                MessageType.SFRBX,
                raw,
                LocationUtils.toHexString(raw),
                new byte[]{
                        raw[0],
                        raw[1]
                },
                raw[2],
                raw[3],
                new byte[]{
                        raw[4],
                        raw[5]
                },
                new byte[]{
                        raw[ArraysKt.getLastIndex(raw) - 1],
                        raw[ArraysKt.getLastIndex(raw)]
                }
        );
    }

    /**
     * After the header, bytes 6 and 7, the pair 8–9 and the four bytes 10–13 are copied.
     * Everything from byte 14 up to, but not including, the last two bytes becomes a
     * variable-length array. For a 20-byte frame, subList(14, 18) keeps bytes 14–17. Frames
     * shorter than 16 bytes make subList throw, and a 16-byte frame gives an empty array.
     */
    public final ValgetMessage parseValget(byte[] raw) {
        MessageBuffer.instance.record(raw);
        return new ValgetMessage(
                MessageType.VALGET,
                LocationUtils.toHexString(raw),
                new byte[]{
                         raw[0],
                        raw[1]
                },
                raw[2],
                raw[3],
                new byte[]{
       raw[4],
                        raw[5]
                },
                raw[6],
                raw[7],
                new byte[]{
                        raw[8],
                        raw[9]
                },
                new byte[]{
                        raw[10],
                        raw[11],
                        raw[12],
                        raw[13]
                },
                CollectionsKt.toByteArray(ArraysKt.toList(raw).subList(14, ArraysKt.getLastIndex(raw) - 1)),
                new byte[]{
                        raw[ArraysKt.getLastIndex(raw) - 1],
                        raw[ArraysKt.getLastIndex(raw)]
                }
        );
    }

    /**
     * Reads single bytes at 6 and 7 after the header, so the frame needs at least 8 bytes.
     */
    public final AckMessage parseAck(byte[] raw) {
        MessageBuffer.instance.record(raw);
        return new AckMessage(MessageType.ACK,
                LocationUtils.toHexString(raw),
               new byte[] { raw[0], raw[1] },
               raw[2],  raw[3],
                new byte[] { raw[4], raw[5] },
                 raw[6],  raw[7],
               new byte[] { raw[ArraysKt.getLastIndex(raw) - 1], raw[ArraysKt.getLastIndex(raw)] }
        );
    }
    /**
     * Skips bytes 6–9 and reads seven consecutive two-byte fields from byte 10 to byte 23, so the
     * frame needs at least 24 bytes. DopMessage takes its type last, unlike the other constructors
     * here.
     */
    public final DopMessage parseDop(byte[] raw) {
        MessageBuffer.instance.record(raw);
        MessageType type =  MessageType.DOP;
        String hexString=     LocationUtils.toHexString(raw);
        byte[] header={ raw[0], raw[1] };
        byte classMessage = raw[2];
        byte idMessage = raw[3];
        byte[] lengthMessage={raw[4], raw[5] };
         byte[] geometricDop={raw[10], raw[11] };

        byte[] positionDop={ raw[12], raw[13]};
        byte[] timeDop={ raw[14], raw[15]};
        byte[] verticalDop={  raw[16], raw[17]};
        byte[] horizontalDop={   raw[18], raw[19]};
        byte[] northingDop={   raw[20], raw[21]};
        byte[] eastingDop={ raw[22], raw[23]};
        byte[] checkSum={ raw[ArraysKt.getLastIndex(raw) - 1], raw[ArraysKt.getLastIndex(raw)]};

        return new DopMessage(
                hexString,
                header,classMessage, idMessage, lengthMessage,  geometricDop,  positionDop, timeDop, verticalDop,
                horizontalDop, northingDop, eastingDop, checkSum, type
        );
    }

}
