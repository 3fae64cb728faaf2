package app.callbacks;

import app.project2.ProjectMetadata;

/**
 * Read callback for reads that need no preparation, such as the first read of a project's
 * metadata.
 */
public final class NoOpReadCallback implements ProjectMetadata.PreReadCallback {
    public static final NoOpReadCallback INSTANCE = new NoOpReadCallback();

    private NoOpReadCallback() {
    }

    @Override
    public void prepare() {
    }
}
