/*
 * Packs a pixel depth code from 0 to 7 and a channel count from 1 to 511 into one int, with the
 * depth in the low three bits and the channel count minus one above them. For float32(3), depth 5
 * plus (3 - 1) << 3 = 16 gives 21. The static block builds the codes for one to four channels of
 * every depth and discards them, so its only effect is to run those arguments through makeType's
 * checks when the class loads.
 */
package pixelformat;

public final class PixelFormat {

    /**
     * Equals the code of uint8(1), because makeType(0, 1) is 0 + (0 << 3) = 0.
     */
    public final static int NONE = 0;

    // Computes the type codes for one to four channels of each depth
    static {
        uint8(1);
        uint8(2);
        uint8(3);
        uint8(4);

        int8(1);
        int8(2);
        int8(3);
        int8(4);

        uint16(1);
        uint16(2);
        uint16(3);
        uint16(4);

        int16(1);
        int16(2);
        int16(3);
        int16(4);

        int32(1);
        int32(2);
        int32(3);
        int32(4);

        float32(1);
        float32(2);
        float32(3);
        float32(4);

        float64(1);
        float64(2);
        float64(3);
        float64(4);
    }


    public final static int int16(int channels) {
        return makeType(3, channels);
    }

    public final static int uint16(int channels) {
        return makeType(2, channels);
    }

    public final static int float32(int channels) {
        return makeType(5, channels);
    }

    public final static int int32(int channels) {
        return makeType(4, channels);
    }

    public final static int float64(int channels) {
        return makeType(6, channels);
    }

    public final static int int8(int channels) {
        return makeType(1, channels);
    }

    public final static int uint8(int channels) {
        return makeType(0, channels);
    }

    /**
     * builds CvType number, including size of chanel of each pixel
     */
    public final static int makeType(int depth, int channels) {
        if (channels<=0 || channels>=512) throw new UnsupportedOperationException("Channels count should be 1..511");

        if (depth<0 || depth>=8) throw new UnsupportedOperationException("Data type depth should be 0..7");
        // The largest channel count, 511, shifts to 510 << 3 = 4080, so every code fits easily in
        // an int. After the range check, the mask changes nothing.
        return (depth & 7) + ((channels - 1) << 3);
    }


}
