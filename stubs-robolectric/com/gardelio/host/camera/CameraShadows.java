// The camera stand-in: Robolectric opens a camera and its capture session but a capture delivers no
// frame; here a capture hands each ImageReader it targets a YUV_420_888 frame of the reader's size.
package com.gardelio.host.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import com.gardelio.host.YuvImage;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

/** The shadows; src/test/resources/robolectric.properties registers them for every test. */
public final class CameraShadows {
    /** The readers by the surface they hand the camera. */
    private static final Map<Surface, ShadowFrameReader> READERS = new WeakHashMap<>();

    private CameraShadows() {
    }

    /** Robolectric's reader, which also keeps the frame the camera gave it until it is acquired. */
    @Implements(ImageReader.class)
    public static class ShadowFrameReader extends ShadowImageReader {
        @RealObject private ImageReader reader;
        private Image frame;

        @Implementation
        @Override
        protected Surface nativeGetSurface() {
            Surface surface = super.nativeGetSurface();
            synchronized (READERS) {
                READERS.put(surface, this);
            }
            return surface;
        }

        /** The frame the last capture gave, once; null when none came since. */
        @Implementation
        protected synchronized Image acquireLatestImage() {
            Image latest = frame;
            frame = null;
            return latest;
        }

        private void deliver(int number) {
            synchronized (this) {
                frame = frame(reader.getWidth(), reader.getHeight(), number);
            }
            ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
            Executor executor = ReflectionHelpers.getField(reader, "mListenerExecutor");
            if (listener != null && executor != null) {
                executor.execute(() -> listener.onImageAvailable(reader));
            }
        }
    }

    /** Robolectric's session, whose capture fills the readers among the request's targets. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class ShadowFrameSession extends ShadowCameraCaptureSessionImpl {
        private int captures;

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            int number = ++captures;
            Collection<Surface> targets = ReflectionHelpers.callInstanceMethod(request, "getTargets");
            for (Surface target : targets) {
                ShadowFrameReader reader;
                synchronized (READERS) {
                    reader = READERS.get(target);
                }
                if (reader != null) {
                    reader.deliver(number);
                }
            }
            return number;
        }
    }

    /**
     * The frame of a capture: a grey ramp across, with chroma bands whose width follows the
     * capture's number.
     */
    static Image frame(int width, int height, int number) {
        byte[] luma = new byte[width * height];
        byte[] chroma = new byte[width * height / 2];
        int band = Math.max(1, width / (4 + 4 * number));
        for (int v = 0; v < height; v++) {
            for (int u = 0; u < width; u++) {
                luma[v * width + u] = (byte) (16 + 200 * u / width);
                if ((u & 1) == 0 && (v & 1) == 0) {
                    int at = (v / 2) * width + u;
                    boolean even = (u / band & 1) == 0;
                    chroma[at] = (byte) (even ? 160 : 128);
                    chroma[at + 1] = (byte) (even ? 128 : 96);
                }
            }
        }
        return new YuvImage(width, height, 0, luma, chroma);
    }
}
