/*
 * Prepares camera frames for the native tag detector over JNA. yuvToImage takes a frame's first
 * plane, planeToImage packs its rows tightly, and byteBufferToImage wraps the buffer in an
 * ImageData passed by reference. detect returns an ImageArray by value, and asArray turns its
 * pointer and count into Java Tag structures, each with an id, a center and four corner points.
 * The field order of each structure must match the native struct layout.
 */
package app.calrorex;

import android.media.Image;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Structure;

import java.nio.ByteBuffer;

/**
 * JNA binding to the native tag detection library.
 */
public interface CalroRexLib extends Library {

    /**
     * FieldOrder fixes the memory layout JNA builds, so width, height and the data pointer must
     * stay in this order.
     */
    @Structure.FieldOrder({"width", "height", "data"})
    class ImageData extends Structure {

        public static class ImageDataByReference extends ImageData implements ByReference {
        }

        public int width;
        public int height;
        public ByteBuffer data;

        @Override
        public int size() {
            return super.size();
        }
    }

    static CalroRexLib.ImageData.ImageDataByReference byteBufferToImage(ByteBuffer data, int imageWidth, int imageHeight) {
        final CalroRexLib.ImageData.ImageDataByReference image = new CalroRexLib.ImageData.ImageDataByReference();
        image.width = imageWidth;
        image.height = imageHeight;
        image.data = data;
        return image;
    }

    static CalroRexLib.ImageData.ImageDataByReference yuvToImage(Image image) {
        // Only the first plane is read. For YUV_420_888 frames that is the Y plane at one byte per
        // pixel, so the detector sees a grayscale frame.
        final Image.Plane plane = image.getPlanes()[0];
        return planeToImage(plane.getBuffer(), image.getWidth(), image.getHeight(), plane.getRowStride());
    }

    /**
     * Rows of rowStride bytes are packed to width bytes each, the layout the native side reads.
     */
    static CalroRexLib.ImageData.ImageDataByReference planeToImage(ByteBuffer buffer, int width, int height, int rowStride) {
        // When the stride already equals the width, the caller's buffer is passed on unchanged,
        // including its current position.
        if (rowStride != width) {
            // Positioning a duplicate leaves the caller's buffer position and limit untouched.
            final ByteBuffer source = buffer.duplicate();
            // Allocated direct so native code can address the memory. For example, 640x480 with
            // rowStride 704 copies 640 bytes from offsets 0, 704, 1408 and so on into 307200
            // packed bytes.
            final ByteBuffer packed = ByteBuffer.allocateDirect(width * height);
            final byte[] row = new byte[width];
            for (int y = 0; y < height; y++) {
                source.position(y * rowStride);
                source.get(row, 0, width);
                packed.put(row);
            }
            // Rewound so the packed data is read from its first byte rather than from the end
            // where the writes stopped.
            packed.rewind();
            buffer = packed;
        }
        return byteBufferToImage(buffer, width, height);
    }

    @Structure.FieldOrder({"x", "y"})
    class Point extends Structure {

        public double x;
        public double y;
    }

    @Structure.FieldOrder({"id", "center", "bottom_left", "bottom_right", "top_right", "top_left"})
    class Tag extends Structure {

        public static class TagByReference extends Tag implements ByReference {
        }

        public int id;
        public Point center;
        public Point bottom_left;
        public Point bottom_right;
        public Point top_right;
        public Point top_left;
    }

    @Structure.FieldOrder({"array", "size"})
    class ImageArray extends Structure {

        public static class ImageArrayByValue extends ImageArray implements ByValue {
        }

        // Points at the first of size consecutive native Tag structures.
        public Tag.TagByReference array;
        public int size;

        public Tag[] asArray() {
            // With no tags, the pointer is never touched and an empty array is returned.
            if (size == 0) return new Tag[0];
            // JNA's toArray maps size contiguous Tag structures starting at the array pointer.
            return (Tag[]) array.toArray(size);
        }

    }

    /**
     * Loads the native library when the interface is first initialized. If it cannot be found, JNA
     * throws UnsatisfiedLinkError.
     */
    CalroRexLib INSTANCE = Native.load("tag-detect-lib", CalroRexLib.class);

    /**
     * Function that detects tags for a given frame of camera.
     *
     * @param image        The image to search for tags.
     * @param num_threads  Number of threads to use.
     * @param tag_family   Name of the tag family to detect.
     * @return The detected tags.
     */
    ImageArray.ImageArrayByValue detect(Structure.ByReference image, int num_threads, String tag_family);

}
