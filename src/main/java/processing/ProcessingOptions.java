package processing;

/**
 * Cloud processing options of an uploaded project.
 */
public final class ProcessingOptions {

    private ProcessingOptions() {
    }

    /**
     * Processing pipeline recorded in the project metadata and in upload analytics, by name.
     */
    public enum ProcessingPipeline {
        VORTEX
    }
}
