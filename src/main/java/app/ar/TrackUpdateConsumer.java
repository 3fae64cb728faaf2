/*
 * Consumer fed with motion checks. It adds each MotionTracker's lastDistance to the owner's
 * distanceTravelled and reports lastAngle and lastDistance to the MainActivity host as scan
 * progress.
 */
package app.ar;

import com.gardelio.activities.MainActivity;

import me.RendererActiveData;

import java.util.Objects;
import java.util.function.Consumer;

import camera.takephoto.Check;
import camera.takephoto.MotionTracker;

public final class TrackUpdateConsumer implements Consumer {
    public final ArFrameController owner;

    public TrackUpdateConsumer(ArFrameController arFrameController) {
        this.owner = arFrameController;
    }

    @Override
    public final void accept(Object obj) {
        ArFrameController arFrameController = this.owner;
        Check check = (Check) obj;
        Objects.requireNonNull(arFrameController);
        // The argument must be a MotionTracker, such as the items a MotionTracker-only predicate
        // lets through. Any other Check throws ClassCastException, and the host must be a
        // MainActivity.
        MotionTracker motionTracker = (MotionTracker) check;
        RendererActiveData activeCapture = arFrameController.activeData;
        // lastDistance accumulates into distanceTravelled, while the progress update receives both
        // angle and rotation.
        activeCapture.distanceTravelled += (double) motionTracker.lastDistance;
        ((MainActivity) arFrameController.getHost()).updateScanProgress(motionTracker.lastAngle, motionTracker.lastDistance);
    }
}
