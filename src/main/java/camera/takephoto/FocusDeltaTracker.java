package camera.takephoto;

import java.util.List;

import checks.Preconditions2;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;

/**
 * [Check] implementation which tracks differences between focal lengths of AR and suspects changes
 * in focus.
 *
 * @constructor Creates an [FocusDeltaTracker]
 * @param frameInfoSource Source implementation to retrieve last frame's data
 */
public final class FocusDeltaTracker implements Check {

    /**
     * This starts at 0, so the first delta is the full focal length. That delta then stays in the
     * window for the next four updates.
     */
    public float lastValue;
    public final FrameInfoHolder frameInfo;
    public List<Float> deltas;
    public final float maxDeltas;

    public FocusDeltaTracker(FrameInfoHolder frameInfo) {
        Preconditions2.checkNotNullParameter(frameInfo, "frameInfoSource");
        this.frameInfo = frameInfo;
        this.deltas = CollectionsKt.toMutableList(EmptyList.INSTANCE);
        this.maxDeltas = 5.0F;
    }

    /**
     * Records focal length change between current and previous frame. If amount of already collected
     * differences exceeds [maxDeltas] the oldest one is removed
     */
    @Override
    public void update() {
        FrameInfoHolder.FrameInfo info = this.frameInfo.latestFrame;
        if (info == null) {
            return;
        }
        float current = info.intrinsicMatrix.columns.get(0).get(0);
        float delta = Math.abs(current - this.lastValue);
        this.lastValue = current;
        this.deltas.add(delta);
        // Keeps only the 5 most recent deltas, oldest first.
        if ((float)this.deltas.size() > this.maxDeltas) {
            this.deltas.remove(0);
        }
    }

    @Override
    public void reset() {
        // Nothing to reset
    }
}
