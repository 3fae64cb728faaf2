/*
 * Applies the user's choice of how imported ground control points meet labels already in the
 * GCPActivity. Replace and skip-duplicates hand the points to the output CRS dialog's tabs
 * listener as a GcpImportCallback, with the flag true or false. Keep-all first renames each
 * colliding label to a free suffixed name, then queues the batch through setImportListener. Any
 * other mode does nothing. The choice changes the labels of the passed points in place.
 */
package app.callbacks2;

import android.widget.Toast;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;

import app.callbacks.GcpImportCallback;
import app.gcp4.GcpFiles;
import app.gcp4.ImportedPoint;
import app.dialog.ImportExistingLabelsDialog.ImportChoiceCallback;
import app.dialog.ImportExistingLabelsDialog.LabelImportMode;
import gcp.GcpPoint;

import java.util.ArrayList;

/**
 * Choice of the existing-labels dialog for an import: owner is the GCPActivity, data the points
 * to import. The type field is not read.
 */
public final class PointsImportCallback implements ImportChoiceCallback {
    public final Object owner;
    public final Object data;
    public final int type;
    public PointsImportCallback(Object owner, Object data, int type) {
        this.type = type;
        this.owner = owner; this.data = data;
    }

    @Override
    public void onImportChoice(LabelImportMode mode) {
        final GCPActivity activity = (GCPActivity) owner;
        final ArrayList<ImportedPoint> validPoints = (ArrayList<ImportedPoint>) data;
        LabelImportMode labelImportMode = mode;

        switch (labelImportMode) {
            case REPLACE:
                activity.outputCrsDialog.tabsListener = new GcpImportCallback(activity, validPoints, true);
                break;

            case SKIP_DUPLICATES:
                final ArrayList<String> existingNames = GcpFiles.getPointNames(activity.unfilteredGcpPoints);
                // This stays true only if every imported label already exists. An empty list also
                // keeps it true, so nothing is queued and only the toast appears.
                boolean allRejected = true;
                for (ImportedPoint point : validPoints) {
                    if (!existingNames.contains(point.label)) {
                        allRejected = false;
                        break;
                    }
                }

                if (allRejected) {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(R.string.points_import_all_points_skipped),
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    activity.outputCrsDialog.tabsListener = new GcpImportCallback(activity, validPoints, false);
                }
                break;

            case KEEP_ALL:
                final ArrayList<GcpPoint> existingPoints = activity.unfilteredGcpPoints;
                boolean modified = false;
                // Each existing point named like the original label raises duplicateCounter and
                // starts a search for an originalName_N that is free among both imported and
                // existing names. Example: with existing A and A_1 and imported A, the match tries
                // A_1. That name is taken by an existing point, so the counter moves to 2 and the
                // label becomes A_2.
                for (ImportedPoint importedPoint : validPoints) {
                    String originalName = importedPoint.label;
                    int duplicateCounter = 0;

                    for (GcpPoint existingPoint : existingPoints) {
                        boolean isExistingDuplicate = existingPoint.name.equals(originalName);
                        if (!isExistingDuplicate) {
                            continue;
                        }

                        // Generate unique name for colliding point
                        duplicateCounter++;
                        String newName = originalName + "_" + duplicateCounter;

                        while (true) {
                            // Imported labels are checked too, so a suffix already given to
                            // another imported point in this pass is skipped.
                            boolean existsInImported = GcpFiles.containsName(newName, validPoints);
                            if (!existsInImported) {
                                boolean existsInExisting = false;
                                for (GcpPoint check : existingPoints) {
                                    if (check.name.equals(newName)) {
                                        existsInExisting = true;
                                        break;
                                    }
                                }

                                if (!existsInExisting) {
                                    importedPoint.label = newName;
                                    modified = true;
                                    break;
                                }
                            }
                            // The pre-increment moves to the next suffix on each failed try. The
                            // loop ends only when a free name is found.
                            newName = originalName + "_" + ++duplicateCounter;
                        }
                    }
                }

                // Only a batch with renamed labels goes through renameDuplicateNames before the
                // import is queued.
                if (modified) {
                    final var renamedPoints = GcpFiles.renameDuplicateNames(validPoints);
                    activity.setImportListener(renamedPoints, true);
                } else {
                    activity.setImportListener(validPoints, true);
                }
                break;

            default:
                break;
        }
    }
}
