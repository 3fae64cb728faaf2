/*
 * Summarises how far ground control point marking has got in a project and writes that summary
 * into a JSON object. loadFromProject returns null when the project has no markings. Otherwise it
 * loads the markings from the project directory and counts all marks and the points that have
 * enough of them. It then reads the collection name and a CRS label from the project's GCP
 * metadata file and builds an instance, and addToJson copies three of the values into the given
 * JSON parameters.
 */
package analytics;

import android.content.Context;

import checks.Preconditions2;
import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollectionMetadata;
import app.rentelix.MarkingStore;
import app.storage2.ProjectFiles;
import app.tasks.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class MarkingParameters {
  public final int gcpMarkCount;
  public final int gcpMarkedCount;
  public final String gcpCrsOutputHorizontal;
    /**
     * Unlike the counts, projectName and gcpCollectionName are mutable. Both feed equals and
     * hashCode, so changing them alters an instance's hash.
     */
    public String projectName;
  public String gcpCollectionName;

  public static final MarkingParameters loadFromProject(Context context, String projectName) {
    Preconditions2.checkNotNull(context, "context");
    Preconditions2.checkNotNull(projectName, "projectName");
    Boolean hasMarks = ProjectFiles.hasProjectMarks(context, projectName);
    Preconditions2.checkNotNullExpression(hasMarks, "hasMarkings(context, projectName)");
    if (hasMarks) {
        File projectDir = ProjectFiles.getProjectDir(context, projectName);
        MarkingStore markingStore = new MarkingStore();
        // Each entry's value is cast to HashMap, whose size is the number of marks on one point.
        Map loadMarkings = markingStore.loadMarkings(projectDir);
        AtomicInteger markCount = new AtomicInteger();
        Iterator entries = loadMarkings.entrySet().iterator();

        // markCount becomes the total number of marks over all points; for inner maps of sizes 3,
        // 1 and 2 it ends at 6.
        while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            entry.getKey();
            HashMap marks = (HashMap)entry.getValue();
            markCount.addAndGet(marks.size());
        }

        Iterator it = loadMarkings.entrySet().iterator();
        int markedCount = 0;

        // a point counts as marked once it has at least two marks
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            HashMap marks = (HashMap)entry.getValue();
            Integer size = marks.size();
            boolean MIN_CAMERAS_FOR_GCP = false;
            // With those same sizes, 3 and 2 pass and 1 does not, so markedCount ends at 2.
            if (size.intValue() >= 2) {
                MIN_CAMERAS_FOR_GCP = true;
            }

            if (MIN_CAMERAS_FOR_GCP) {
                markedCount++;
            }
        }

        GcpCollectionMetadata metadata = new GcpCollectionMetadata(null, ProjectFiles.resolveGcpMetadataFile(projectDir), null, ThreadJsonAdapter.alwaysRetry);
        // The label is the text EPSG: followed by whatever getGeneratedWktCount returns.
        String crsOutput = "EPSG:" + metadata.getGeneratedWktCount();
        String name = metadata.getName();
        // The metadata name becomes gcpCollectionName and must not be null.
        Preconditions2.checkNotNullExpression(name, "metadata.name");
        MarkingParameters parameters = new MarkingParameters(projectName, name, markCount.get(), markedCount, crsOutput);
        return parameters;
    } else {
      return null;
    }
  }

  /**
   * Only the two counts and the CRS label are written, so projectName and gcpCollectionName never
   * go into the JSON. put replaces any values already stored under those three keys.
   */
  public final void addToJson(JSONObject params) throws JSONException {
      Preconditions2.checkNotNull(params, "params");
      params.put("gcp_mark_count", gcpMarkCount);
      params.put("gcp_marked_count", gcpMarkedCount);
      params.put("gcp_crs_output_horizontal", gcpCrsOutputHorizontal);
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof MarkingParameters)) {
      return false;
    } else {
      MarkingParameters other = (MarkingParameters)o;
      if (!Preconditions2.equal(this.projectName, other.projectName)) {
        return false;
      } else if (!Preconditions2.equal(this.gcpCollectionName, other.gcpCollectionName)) {
        return false;
      } else if (this.gcpMarkCount != other.gcpMarkCount) {
        return false;
      } else if (this.gcpMarkedCount != other.gcpMarkedCount) {
        return false;
      } else if (!Preconditions2.equal(this.gcpCrsOutputHorizontal, other.gcpCrsOutputHorizontal)) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Adds the fields in the same order that equals checks them, multiplying by 31 between steps.
   */
  public int hashCode() {
    int projectHash = this.projectName.hashCode() * 31;
    int collectionHash = PathUtils.combineHash(this.gcpCollectionName, projectHash, 31);
    int markCountHash = (collectionHash + this.gcpMarkCount) * 31;
    int markedCountHash = (markCountHash + this.gcpMarkedCount) * 31;
    return this.gcpCrsOutputHorizontal.hashCode() + markedCountHash;
  }

  public String toString() {
    return "MixpanelMarkingParameters(projectName=" + this.projectName + ", gcpCollectionName=" + this.gcpCollectionName + ", gcpMarkCount=" + this.gcpMarkCount + ", gcpMarkedCount=" + this.gcpMarkedCount + ", gcpCrsOutputHorizontal=" + this.gcpCrsOutputHorizontal + ')';
  }

  /**
   * Only gcpCrsOutputHorizontal is null-checked here, and hashCode calls hashCode on it directly.
   */
  public MarkingParameters(String projectName, String gcpCollectionName, int gcpMarkCount, int gcpMarkedCount, String gcpCrsOutputHorizontal) {
    Preconditions2.checkNotNull(gcpCrsOutputHorizontal, "gcpCrsOutputHorizontal");

    this.projectName = projectName;
    this.gcpCollectionName = gcpCollectionName;
    this.gcpMarkCount = gcpMarkCount;
    this.gcpMarkedCount = gcpMarkedCount;
    this.gcpCrsOutputHorizontal = gcpCrsOutputHorizontal;
  }
}
