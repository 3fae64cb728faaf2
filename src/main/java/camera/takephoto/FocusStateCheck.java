/*
 * Copies the grainIntensity of the newest frame in the shared FrameInfoHolder into brightness on
 * each update, keeping the old value while no frame exists yet; reset does nothing.
 */
package camera.takephoto;

public final class FocusStateCheck implements Check {
    public float brightness;

    public final FrameInfoHolder frameInfoSource;

    public FocusStateCheck(FrameInfoHolder frameInfoSource) {
        super();
        this.frameInfoSource = frameInfoSource;
    }

    @Override
    public void update() {
        FrameInfoHolder.FrameInfo frame = frameInfoSource.latestFrame;
        if (null == frame) return; // otherwise we will get a null pointer exception
        brightness = frame.grainIntensity;
    }

    @Override
    public void reset() {
    }

}
