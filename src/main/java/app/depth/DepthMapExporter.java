package app.depth;

/**
 * Depth map export settings: where a depth map goes decides the confidence thresholds used to
 * split it into high, medium and low levels.
 */
public final class DepthMapExporter {

    public enum ExportTarget {
        /** Written to TIFF files next to the images. */
        SAVE_MAP,
        /** Shown on screen. */
        SHOW_MAP
    }
}
