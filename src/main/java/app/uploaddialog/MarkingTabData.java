/*
 * Summarizes ground-control-point marking for a project: the point collection's display name, how
 * many GCP records are readable and how many GCPs have been marked. Factory.create reads all three
 * values from the project's files and returns null when the project has no marks. MarkingTabData
 * itself only carries the values.
 */
package app.uploaddialog;

import android.content.Context;

import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollectionMetadata;
import app.rentelix.MarkingStore;
import app.storage2.ProjectFiles;

import gcp.GcpMetadata;

import checks.Preconditions2;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class MarkingTabData {
    public final String pointCollectionDisplayName;
    public final int gcpsCount;
    public final int gcpsMarked;

    public MarkingTabData(String pointCollectionDisplayName, int gcpsCount, int gcpsMarked) {
        this.pointCollectionDisplayName = pointCollectionDisplayName;
        this.gcpsCount = gcpsCount;
        this.gcpsMarked = gcpsMarked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MarkingTabData)) {
            return false;
        }
        MarkingTabData other = (MarkingTabData) o;
        return Preconditions2.areEqual(this.pointCollectionDisplayName, other.pointCollectionDisplayName) && this.gcpsCount == other.gcpsCount && this.gcpsMarked == other.gcpsMarked;
    }

    @Override
    public int hashCode() {
        // pointCollectionDisplayName is dereferenced here, so hashCode requires it to be non-null.
        // create checks the metadata name before building an instance.
        return (((this.pointCollectionDisplayName.hashCode() * 31) + Integer.hashCode(this.gcpsCount)) * 31) + Integer.hashCode(this.gcpsMarked);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MarkingTabData(pointCollectionDisplayName=");
        builder.append(this.pointCollectionDisplayName);
        builder.append(", gcpsCount=");
        builder.append(this.gcpsCount);
        builder.append(", gcpsMarked=");
        builder.append(this.gcpsMarked);
        builder.append(')');
        return builder.toString();
    }

    public static final class Factory {
        public static final MarkingTabData create(Context context, String projectId) {
            // A null projectId, or a project without marks, yields null rather than an instance
            // with zero counts, so callers must treat null as having no marking data.
            if (projectId == null || !ProjectFiles.hasProjectMarks(context, projectId)) {
                return null;
            }
            File pointCollectionDir = ProjectFiles.getPointCollectionDir(context, projectId);
            File file = new File(pointCollectionDir, new StringBuilder("Records").append(File.separator).toString());
            int gcpsCount;
            // Counts only JSON record files in the Records folder whose ground control point reads
            // as non-null. For example, three .json files with one unreadable give 2, and a
            // missing folder gives 0.
            if (file.exists()) {
                File[] listFiles = file.listFiles(JsonFileFilter.jsonFilter);
                Preconditions2.checkNotNullExpressionValue(listFiles, "gcpRecords.listFiles { f\u2026.name.contains(\".json\") }");
                gcpsCount = 0;
                for (File recordFile : listFiles) {
                    if (new GcpMetadata(recordFile).readGroundControlPoint() != null) {
                        gcpsCount++;
                    }
                }
            } else {
                gcpsCount = 0;
            }
            File gcpMetadataFile = ProjectFiles.getGcpMetadataFile(context, projectId);
            // The display name comes from the GCP metadata file, separately from the record files
            // counted above.
            String name = new GcpCollectionMetadata(null, gcpMetadataFile, null, ThreadJsonAdapter.alwaysRetry).getName();
            Preconditions2.checkNotNullExpressionValue(name, "metadata.name");
            File projectDir = ProjectFiles.getProjectDir(context, projectId);
            int gcpsMarked = 0;
            // An entry counts as marked once it holds at least two marks.
            for (Map.Entry<String, HashMap<String, MarkingStore.Mark>> entry : new MarkingStore().loadMarkings(projectDir).entrySet()) {
                // Example: entries holding 1, 2 and 3 marks give gcpsMarked 2. This count comes
                // from the stored markings, and nothing here bounds it by gcpsCount.
                if (entry.getValue().size() >= 2) {
                    gcpsMarked++;
                }
            }
            return new MarkingTabData(name, gcpsCount, gcpsMarked);
        }
    }
}
