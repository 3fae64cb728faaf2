package imaging;

import android.media.Image;

import java.nio.ByteBuffer;

import me.ImageParameters;

/**
 * Copies captured AR images into ImageParameters, so the images can be released at once, and
 * names the saved photos.
 */
public final class ImageEncoder {

    /**
     * Numbering is 1-based and padded to six digits, as the session saves it: index 0 gives
     * Image_000001.jpg.
     */
    public String imageName(int index) {
        return "Image_" + String.format("%06d", index + 1) + ".jpg";
    }

    /**
     * Copies plane 0 with its strides and, when withChroma is set, the two chroma planes with
     * theirs (the x strides of ImageParameters); otherwise those stay null. The image is closed
     * afterwards, also on failure. A null image gives null.
     */
    public ImageParameters encode(Image image, boolean withChroma) {
        if (image == null) {
            return null;
        }
        try {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer yPlane = copy(planes[0].getBuffer());
            ByteBuffer uPlane = null;
            ByteBuffer vPlane = null;
            Integer xPixelStride = null;
            Integer xRowStride = null;
            if (withChroma && planes.length >= 3) {
                uPlane = copy(planes[1].getBuffer());
                vPlane = copy(planes[2].getBuffer());
                xPixelStride = planes[1].getPixelStride();
                xRowStride = planes[1].getRowStride();
            }
            return new ImageParameters(image.getWidth(), image.getHeight(), yPlane, uPlane, vPlane,
                    planes[0].getPixelStride(), xPixelStride, planes[0].getRowStride(), xRowStride,
                    image.getFormat());
        } finally {
            image.close();
        }
    }

    /** A direct copy of the whole buffer, in the same byte order, positioned at 0. */
    private static ByteBuffer copy(ByteBuffer source) {
        ByteBuffer input = source.duplicate();
        input.rewind();
        ByteBuffer output = ByteBuffer.allocateDirect(input.remaining()).order(source.order());
        output.put(input);
        output.rewind();
        return output;
    }
}
