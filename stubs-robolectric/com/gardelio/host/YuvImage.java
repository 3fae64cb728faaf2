// Part of the stand-ins for the camera devices (ARCore's and Camera2's): the android.media.Image
// they hand out, a YUV_420_888 picture laid out as a device gives it.
package com.gardelio.host;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * A luma plane (pixel stride 1) and one interleaved V/U buffer that the U and V planes both view
 * (pixel stride 2, U one byte after V). The chroma array holds one V/U pair per 2x2 block, at
 * (v / 2) * width + u for even u and v.
 */
public final class YuvImage extends Image {
    private final int width;
    private final int height;
    private final long timestamp;
    private final Plane[] planes;

    public YuvImage(int width, int height, long timestamp, byte[] luma, byte[] chroma) {
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        int chromaLength = width * (height / 2 - 1) + width - 1;
        planes = new Plane[] {
                new YuvPlane(ByteBuffer.wrap(luma), width, 1),
                new YuvPlane(ByteBuffer.wrap(chroma, 1, chromaLength).slice(), width, 2),
                new YuvPlane(ByteBuffer.wrap(chroma, 0, chromaLength).slice(), width, 2)};
        mIsImageValid = true;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        throwISEIfImageIsInvalid();
        return planes.clone();
    }

    @Override
    public void close() {
        mIsImageValid = false;
    }

    private static final class YuvPlane extends Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        YuvPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
