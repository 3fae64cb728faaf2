// Part of the ARCore stand-in: the camera image that Frame.acquireCameraImage() hands out, a
// YUV_420_888 picture of the stand-in's wall (a chequerboard of WALL_STEP squares) seen from the frame's pose.
package com.gardelio.host.arcore;

import android.media.Image;

import com.gardelio.host.YuvImage;
import com.google.ar.core.Pose;

/** Draws the frame's picture into a {@link YuvImage} of the stand-in camera's size. */
public final class CameraImage {
    private CameraImage() {
    }

    static Image of(Pose pose, long timestamp) {
        int width = ArCoreShadows.WIDTH;
        int height = ArCoreShadows.HEIGHT;
        byte[] luma = new byte[width * height];
        byte[] chroma = new byte[width * height / 2];
        float[] origin = pose.getTranslation();
        for (int v = 0; v < height; v++) {
            for (int u = 0; u < width; u++) {
                // The ray through pixel (u, v) in world space, from a camera that looks along -z with y up.
                float[] ray = ArCoreShadows.rayThrough(pose, u, v);
                float t = ArCoreShadows.wallHit(pose, ray);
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
        return new YuvImage(width, height, timestamp, luma, chroma);
    }
}
