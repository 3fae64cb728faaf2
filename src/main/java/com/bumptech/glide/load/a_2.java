/*
 * Asks each header parser, in list order, for an image's orientation or its type, and returns the
 * first answer that is not the unknown value: -1 for orientation, UNKNOWN for type. The stream
 * methods make the stream markable, mark it once, and reset it after every parser, so each parser
 * reads from the same start. The ByteBuffer method rewinds the buffer instead. If no parser knows
 * the answer, or the list is empty, the unknown value is returned.
 */
package com.bumptech.glide.load;

import static com.bumptech.glide.load.ImageHeaderParser.ImageType.UNKNOWN;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class a_2 {

    // Returns -1 when no parser can read the orientation
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        // A null stream returns -1 at once, without calling any parser.
        if (is == null) {
            return -1;
        }

        // reset() below needs mark support, so a plain stream is wrapped in a buffering stream
        // that takes its arrays from the shared pool.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Mark the current position and continue once done reading
        is.mark(5242880);

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                int result = parser.getOrientation(is, byteArrayPool);
                if (result != -1) {
                    return result;
                }
            } finally {
                // This also runs when a parser returns a result, so the caller gets the stream
                // back at the marked position. An exception from a parser still propagates after
                // the reset.
                is.reset();
            }
        }

        return -1;
    }

    public static ImageType getType(List<ImageHeaderParser> parsers,
                             InputStream is, ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Mark the current position and continue once done reading
        is.mark(5242880);

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                // Type detection only takes the stream; here the pool is used just for wrapping.
                ImageType type = parser.getType(is);
                if (type != UNKNOWN) {
                    return type;
                }
            } finally {
                // Make sure to reset even if we can't read the type.
                is.reset();
            }
        }

        return UNKNOWN;
    }

    public static ImageType getType(List<ImageHeaderParser> parsers, ByteBuffer buffer) throws IOException {

        if (buffer == null) {
            return UNKNOWN;
        }


        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                // Each parser reads from the buffer's current position. The rewind in the finally
                // block is what lets the next parser start over.
                ImageType type = parser.getType(buffer);
                if (type != UNKNOWN) {
                    return type;
                }
            } finally {
                // Make sure to reset even if we can't read the type.
                ByteBufferUtil.rewind(buffer);
            }
        }

        return UNKNOWN;
    }
}
