package capture;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;

import app.ar.ArSession;
import app.geometry.FloatVector3;
import app.tracking.ArFrameState;
import app.tracking.TrackingFrame;
import me.ImageParameters;
import me.SaveData;
import me.TriggerData;

/**
 * Working record of one capture while it is saved: the images handed over in SaveData, the depth
 * and confidence planes copied out of them, the converted bitmap and the file it is written to.
 * The camera pose, tracking frame, image count and session folder come from the trigger.
 */
public final class CaptureRecord {

    /** Full camera image, written as the JPEG. */
    public ImageParameters cameraImage;
    /** Second image of the frame; on AR Engine it holds the depth. */
    public ImageParameters auxImage;
    /** 16-bit depth image (millimetres), or null. */
    public ImageParameters depthImage;
    /** Raw depth confidence image, or null. */
    public ImageParameters confidenceImage;

    public ByteBuffer auxBuffer;
    public ByteBuffer depthBuffer;
    public ByteBuffer confidenceBuffer;
    public int depthWidth;
    public int depthHeight;
    public int depthPixelStride;
    public int depthRowStride;
    public int confidencePixelStride;
    public int confidenceRowStride;

    public Bitmap bitmap;
    public String fileName;
    public int imageCount;
    public File directory;
    public TrackingFrame frame;
    public ArFrameState cameraPose;
    public int orientation;
    public Map<Long, FloatVector3> pointCloud;
    /** Capture time in milliseconds since the epoch. */
    public double timestamp;
    public boolean depthCaptureEnabled;
    public boolean saveDepthMaps;
    public ArSession.ArType arType;

    public CaptureRecord(SaveData saveData) {
        TriggerData trigger = saveData.triggerData;
        this.cameraImage = saveData.image;
        this.auxImage = saveData.rawDepthImage;
        this.depthImage = saveData.fullDepthImage;
        this.confidenceImage = saveData.rawDepthConfidenceImage;
        this.arType = saveData.arType;
        this.imageCount = trigger.imageCount;
        this.directory = trigger.sessionRootDirectory;
        this.frame = trigger.camera;
        this.cameraPose = trigger.pose;
        this.orientation = trigger.phoneRotation;
        this.pointCloud = trigger.featurePoints;
        this.depthCaptureEnabled = trigger.isDepthSupported == ArSession.TriState.TRUE;
        this.saveDepthMaps = trigger.data != null && trigger.data.isSaveDepthImageEnabled;
        // The frame time is turned into UTC milliseconds the same way the photo log does it.
        this.timestamp = trigger.frameTimeUtil != null
                ? trigger.frameTimeUtil.toUtcTime(saveData.frameTimestamp)
                : System.currentTimeMillis();
    }

    /**
     * Drops the source images once they are no longer read. With all set (the save failed), the
     * bitmap is recycled and the copied planes are dropped too; otherwise they stay for the
     * minimap and mesh updates that follow the save.
     */
    public void release(boolean all) {
        this.cameraImage = null;
        this.auxImage = null;
        this.depthImage = null;
        this.confidenceImage = null;
        if (all) {
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
            this.auxBuffer = null;
            this.depthBuffer = null;
            this.confidenceBuffer = null;
        }
    }
}
