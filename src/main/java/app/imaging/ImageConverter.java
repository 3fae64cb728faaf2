package app.imaging;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

/**
 * Turns the planes of a camera image into an ARGB_8888 bitmap, with the conversion resources of a
 * CaptureWriter. The planes are read whole through duplicates, so their positions and limits are
 * left as they were.
 */
public final class ImageConverter {

    private final CaptureWriter writer;

    public ImageConverter(CaptureWriter writer) {
        this.writer = writer;
    }

    /**
     * An NV21 image arrives whole in yPlane. Any other format is read as three 4:2:0 planes with
     * their strides; the x strides belong to the chroma planes. Without chroma planes the image
     * comes out grey.
     */
    public Bitmap toBitmap(int width, int height, ByteBuffer yPlane, ByteBuffer uPlane, ByteBuffer vPlane,
                           int yPixelStride, Integer xPixelStride, int yRowStride, Integer xRowStride, int format) {
        CaptureWriter cache = this.writer;
        // The writer is sized by the first capture; a capture of another size resizes it.
        cache.resize(width, height);
        byte[] nv21 = cache.nv21;
        if (format == ImageFormat.NV21) {
            ByteBuffer source = yPlane.duplicate();
            source.clear();
            source.get(nv21, 0, Math.min(nv21.length, source.remaining()));
        } else {
            copyLuma(nv21, width, height, yPlane, yPixelStride, yRowStride);
            copyChroma(nv21, width, height, uPlane, vPlane, xPixelStride, xRowStride);
        }
        cache.input.copyFrom(nv21);
        cache.script.forEach(cache.output);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cache.output.copyTo(bitmap);
        return bitmap;
    }

    private static void copyLuma(byte[] nv21, int width, int height, ByteBuffer yPlane, int pixelStride, int rowStride) {
        ByteBuffer source = yPlane.duplicate();
        source.clear();
        boolean packed = pixelStride == 1;
        for (int y = 0; y < height; y++) {
            int rowStart = y * rowStride;
            if (packed) {
                // Packed rows: one bulk read per row, skipping the row padding.
                source.position(rowStart);
                source.get(nv21, y * width, width);
            } else {
                for (int x = 0; x < width; x++) {
                    nv21[y * width + x] = source.get(rowStart + x * pixelStride);
                }
            }
        }
    }

    /** NV21 keeps V before U in each interleaved pair, one pair per 2x2 block of pixels. */
    private static void copyChroma(byte[] nv21, int width, int height, ByteBuffer uPlane, ByteBuffer vPlane,
                                   Integer pixelStride, Integer rowStride) {
        int offset = width * height;
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        if (uPlane == null || vPlane == null || pixelStride == null || rowStride == null) {
            for (int i = offset; i < offset + chromaWidth * chromaHeight * 2; i++) {
                nv21[i] = (byte) 128;
            }
            return;
        }
        ByteBuffer u = uPlane.duplicate();
        ByteBuffer v = vPlane.duplicate();
        u.clear();
        v.clear();
        for (int y = 0; y < chromaHeight; y++) {
            int rowStart = y * rowStride;
            for (int x = 0; x < chromaWidth; x++) {
                int index = rowStart + x * pixelStride;
                int target = offset + (y * chromaWidth + x) * 2;
                nv21[target] = v.get(index);
                nv21[target + 1] = u.get(index);
            }
        }
    }
}
