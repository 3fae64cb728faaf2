/*
 * Pairs a project directory with a context. loadIndexIfPresent builds the GCP collection index
 * only when the directory's GCP folder exists; entries is never set here.
 */
package app.project;

import android.content.Context;

import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollection;
import app.gcp2.GcpCollectionMetadata;
import app.storage2.ProjectFiles;

import java.io.File;
import java.util.List;

public final class ProjectStore {

    public final File file;
    public final Context context;

    public List<GcpCollection> entries;
    public GcpCollectionMetadata index;

    public ProjectStore(File file, Context context) {
        this.file = file;
        this.context = context;
    }

    public final void loadIndexIfPresent() {
        File gcpsDir = ProjectFiles.getGcpsDir(file);
        // Checking the folder first leaves index null for projects without GCP data, so callers
        // must check it for null.
        if (gcpsDir.exists()) {
            index = new GcpCollectionMetadata(
                    null,
                    ProjectFiles.resolveGcpMetadataFile(file),
                    null,
                    ThreadJsonAdapter.alwaysRetry
            );
        }
    }
}
