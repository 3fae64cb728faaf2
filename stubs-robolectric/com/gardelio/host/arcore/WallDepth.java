// Part of the ARCore stand-in: the depth images that Frame.acquireDepthImage16Bits(),
// acquireRawDepthImage16Bits() and acquireRawDepthConfidenceImage() hand out for the stand-in's wall
// seen from the frame's pose.
package com.gardelio.host.arcore;

import android.graphics.ImageFormat;
import android.media.Image;

import com.google.ar.core.Pose;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A depth map of the camera image's field of view at 1/12 of its size (160x90), as ARCore's depth
 * images are much smaller than the camera image. Each depth pixel holds the depth of the wall along
 * the camera's axis through the centre of the camera image pixels it covers, in millimetres as an
 * unsigned 16-bit value (DEPTH16, native byte order); 0 where the wall is out of reach or too far
 * for 16 bits. The confidence image (Y8) is 255 where there is a depth and 0 where there is none.
 */
final class WallDepth {
    /** Depth image size, in pixels. */
    static final int WIDTH = ArCoreShadows.WIDTH / 12;
    static final int HEIGHT = ArCoreShadows.HEIGHT / 12;

    private final short[] millimetres = new short[WIDTH * HEIGHT];
    private final long timestamp;

    WallDepth(Pose pose, long timestamp) {
        this.timestamp = timestamp;
        float scaleX = (float) ArCoreShadows.WIDTH / WIDTH;
        float scaleY = (float) ArCoreShadows.HEIGHT / HEIGHT;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                float[] ray = ArCoreShadows.rayThrough(pose, (x + 0.5f) * scaleX, (y + 0.5f) * scaleY);
                float depth = ArCoreShadows.wallHit(pose, ray);
                long mm = depth > 0 ? Math.round(depth * 1000.0) : 0;
                millimetres[y * WIDTH + x] = (short) (mm <= 0xFFFF ? mm : 0);
            }
        }
    }

    Image depthImage() {
        ByteBuffer bytes = ByteBuffer.allocateDirect(2 * WIDTH * HEIGHT).order(ByteOrder.nativeOrder());
        bytes.asShortBuffer().put(millimetres);
        return new PlaneImage(ImageFormat.DEPTH16, bytes, 2, timestamp);
    }

    Image confidenceImage() {
        ByteBuffer bytes = ByteBuffer.allocateDirect(WIDTH * HEIGHT);
        for (int i = 0; i < millimetres.length; i++) {
            bytes.put(i, (byte) (millimetres[i] != 0 ? 255 : 0));
        }
        return new PlaneImage(ImageFormat.Y8, bytes, 1, timestamp);
    }

    /** A one-plane image of the depth map's size, rows packed with no padding. */
    private static final class PlaneImage extends Image {
        private final int format;
        private final long timestamp;
        private final Plane plane;

        PlaneImage(int format, ByteBuffer buffer, int pixelStride, long timestamp) {
            this.format = format;
            this.timestamp = timestamp;
            this.plane = new Plane() {
                @Override
                public int getRowStride() {
                    return WIDTH * pixelStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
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
            return new Plane[] {plane};
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }
}
