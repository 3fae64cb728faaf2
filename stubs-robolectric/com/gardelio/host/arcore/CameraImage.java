// Part of the ARCore stand-in: the camera image that Frame.acquireCameraImage() hands out, a
// YUV_420_888 picture of the stand-in's wall (a chequerboard of WALL_STEP squares) seen from the frame's pose.
package com.gardelio.host.arcore;

import android.graphics.ImageFormat;
import android.media.Image;

import com.google.ar.core.Pose;

import java.nio.ByteBuffer;

/**
 * Laid out as camera images come from a device: a luma plane (pixel stride 1) and one interleaved
 * V/U buffer that the U and V planes both view (pixel stride 2, U one byte after V).
 */
public final class CameraImage extends Image {
    private final long timestamp;
    private final Plane[] planes;

    CameraImage(Pose pose, long timestamp) {
        this.timestamp = timestamp;
        int width = ArCoreShadows.WIDTH;
        int height = ArCoreShadows.HEIGHT;
        byte[] luma = new byte[width * height];
        byte[] chroma = new byte[width * height / 2];
        float[] origin = pose.getTranslation();
        for (int v = 0; v < height; v++) {
            for (int u = 0; u < width; u++) {
                // The ray through pixel (u, v) in world space, from a camera that looks along -z with y up.
                float[] ray = pose.rotateVector(new float[] {
                        (u - width / 2f) / ArCoreShadows.FOCAL, (height / 2f - v) / ArCoreShadows.FOCAL, -1f});
                float t = (-ArCoreShadows.WALL_DISTANCE - origin[2]) / ray[2];
                int column = 0;
                int row = 0;
                boolean light = false;
                if (t > 0) {
                    column = (int) Math.floor((origin[0] + t * ray[0]) / ArCoreShadows.WALL_STEP);
                    row = (int) Math.floor((origin[1] + t * ray[1]) / ArCoreShadows.WALL_STEP);
                    light = ((column + row) & 1) == 0;
                }
                luma[v * width + u] = (byte) (light ? 200 : 50);
                if ((u & 1) == 0 && (v & 1) == 0) {
                    int at = (v / 2) * width + u;
                    chroma[at] = (byte) (128 + 8 * Math.floorMod(row, 8) - 32);
                    chroma[at + 1] = (byte) (128 + 8 * Math.floorMod(column, 8) - 32);
                }
            }
        }
        int chromaLength = width * (height / 2 - 1) + width - 1;
        planes = new Plane[] {
                new CameraPlane(ByteBuffer.wrap(luma), width, 1),
                new CameraPlane(ByteBuffer.wrap(chroma, 1, chromaLength).slice(), width, 2),
                new CameraPlane(ByteBuffer.wrap(chroma, 0, chromaLength).slice(), width, 2)};
        mIsImageValid = true;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return ArCoreShadows.WIDTH;
    }

    @Override
    public int getHeight() {
        return ArCoreShadows.HEIGHT;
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

    private static final class CameraPlane extends Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        CameraPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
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
