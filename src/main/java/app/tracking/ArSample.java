/*
 * Pairs one TrackingFrame with its timestamp, exposure and brightness. The constructor stores each
 * value as given, without checks.
 */
package app.tracking;

public class ArSample {

    public ArSample(TrackingFrame frame, long timestamp, long exposure, float brightness) {
        this.frame = frame;
        this.timestamp = timestamp;
        this.exposure = exposure;
        this.brightness = brightness;
    }

    public long timestamp;
    public TrackingFrame frame;

    public float brightness;
    public long exposure;
}
