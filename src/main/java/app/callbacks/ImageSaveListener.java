/*
 * Handles each frame the camera reader delivers by converting the latest image to a bitmap kept on
 * the activity. Only when a capture was requested is that bitmap written as a JPEG file. Each call
 * reserves the next numbered file name by advancing imageIndex, and every path that writes nothing
 * gives the number back and asks the activity to retry. A successful write schedules the
 * completion step on the main thread.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;

import com.gardelio.activities.GCPImagesActivity;

import callbacks2.SaveCompleteRunnable;
import app.imaging.CaptureWriter;
import app.imaging.ImageConverter;
import logging.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class ImageSaveListener implements ImageReader.OnImageAvailableListener {
    public final GCPImagesActivity activity;

    public ImageSaveListener(GCPImagesActivity gCPImagesActivity) {
        this.activity = gCPImagesActivity;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        GCPImagesActivity gCPImagesActivity = this.activity;
        String imageBaseName = gCPImagesActivity.imageBaseName;
        String valueOf = String.valueOf(gCPImagesActivity.imageIndex);
        // Example: with imageIndex 3 the name is built from the base name and "3", and the index
        // moves to 4 before anything is known about the frame.
        String fileName = GCPImagesActivity.Companion.imageFileName(imageBaseName, valueOf);
        gCPImagesActivity.imageIndex++;
        File file = new File(gCPImagesActivity.imageDir, fileName);
        gCPImagesActivity.currentImageFile = file;
        Image acquireLatestImage = imageReader.acquireLatestImage();
        // When no image is available, capturedBitmap keeps the bitmap from an earlier frame.
        if (acquireLatestImage != null) {
            gCPImagesActivity.capturedBitmap = new ImageConverter(new CaptureWriter(gCPImagesActivity, acquireLatestImage.getWidth(), acquireLatestImage.getHeight())).toBitmap(acquireLatestImage.getWidth(), acquireLatestImage.getHeight(), acquireLatestImage.getPlanes()[0].getBuffer(), acquireLatestImage.getPlanes()[1].getBuffer(), acquireLatestImage.getPlanes()[2].getBuffer(), acquireLatestImage.getPlanes()[0].getPixelStride(), acquireLatestImage.getPlanes()[1].getPixelStride(), acquireLatestImage.getPlanes()[0].getRowStride(), acquireLatestImage.getPlanes()[1].getRowStride(), acquireLatestImage.getFormat());
            // The image is closed right after conversion so the reader can hand out its buffer
            // again.
            acquireLatestImage.close();
        }
        File file2 = gCPImagesActivity.currentImageFile;
        if (file2 != null && gCPImagesActivity.captureRequested) {
            // The request flag is cleared before writing, so one request leads to a single save
            // attempt.
            gCPImagesActivity.captureRequested = false;
            Logger2.logger.info("Reference images: saveImage");
            if (gCPImagesActivity.imageReader != null) {
                boolean z = false;
                try {
                    OutputStream fileOutputStream = new FileOutputStream(file2);
                    try {
                        // The JPEG is written at quality 95, and z becomes true only after
                        // compress, flush and close all succeed.
                        gCPImagesActivity.capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        z = !false;
                    } catch (Exception e) {
                        Logger2.logger.error(e);
                        try {
                            fileOutputStream.close();
                        } catch (Exception e4) {
                            Logger2.logger.error(e4);
                        }
                    }
                } catch (FileNotFoundException e2) {
                    Logger2.logger.error(e2);
                }
                try {
                    if (z) {
                        Logger2.logger.info("Reference images: Image saved");
                        // The completion runnable, given this activity, the file and 2, runs on
                        // the main looper 200 ms later.
                        new Handler(Looper.getMainLooper()).postDelayed(new SaveCompleteRunnable(gCPImagesActivity, file2, 2), 200);
                    } else {
                        // After a failed write the index drops back, for example from 4 to 3, so
                        // the retry reuses the same file name.
                        gCPImagesActivity.imageIndex--;
                        gCPImagesActivity.retryCapture();
                    }
                } catch (NullPointerException e3) {
                    // A NullPointerException at this point is handled the same way as a failed
                    // write.
                    Logger2.logger.warn("imageReader NullPointerException " + e3);
                    gCPImagesActivity.imageIndex--;
                    gCPImagesActivity.retryCapture();
                }
            } else {
                gCPImagesActivity.imageIndex--;
                gCPImagesActivity.retryCapture();
            }
        } else {
            // A frame that arrives with no pending capture also rolls the index back, so preview
            // frames do not use up file numbers, and then retryCapture is called.
            gCPImagesActivity.imageIndex--;
            gCPImagesActivity.retryCapture();
        }
    }
}
