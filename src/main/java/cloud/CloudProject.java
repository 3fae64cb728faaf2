package cloud;

/**
 * A project as the cloud knows it: the page that shows the processed result and the URL of its
 * model. Either may be null when the cloud did not give it.
 */
public final class CloudProject {
    public final String viewerUrl;
    public final String modelUrl;

    public CloudProject(String viewerUrl, String modelUrl) {
        this.viewerUrl = viewerUrl;
        this.modelUrl = modelUrl;
    }
}
