package pointcloud;

/**
 * Lister of a project's images, held by the detailed project's view model.
 */
public final class ProjectImageLister {
    public ProjectImageLister() {
    }
}
