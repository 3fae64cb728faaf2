/*
 * Deletes the image shown in ImageActivity after the user confirms, then keeps the activity's
 * list, selection and shown image consistent. An image is a folder under the project path named
 * after its entry. When the last image is gone, the activity is left through its back button.
 * Otherwise a neighbouring image is shown and any marks are rewritten.
 */
package app.callbacks2;

import com.gardelio.activities.ImageActivity;

import app.gcp.ui.DeleteProjectDialog.ResultCallback;
import app.rentelix.MarkingStore;
import app.storage2.ProjectFiles;

import java.io.File;

/**
 * Result of the delete confirmation of one image: owner is the ImageActivity, data the project
 * directory.
 */
public final class ImageDeleteCallback implements ResultCallback {
    public final Object owner;
    public final Object data;

    public ImageDeleteCallback(Object owner, Object data) {
        this.owner = owner; this.data = data;
    }

    @Override
    public void onResult(boolean confirmed) {
        final ImageActivity activity = (ImageActivity) owner;
        final File projectDirectory = (File) data;

        if (confirmed == false) {
            return;
        }

        // The name must be read before the entry at the same index is removed.
        final String imageName = activity.imageNames.get(activity.currentPosition);
        activity.imageNames.remove(activity.currentPosition);
        final File imageDir = new File(activity.projectPath + "/" + imageName);
        ProjectFiles.deleteRecursively(imageDir);
        final boolean isSelected = activity.selectedImages.contains(imageName);
        if (isSelected) {
            activity.selectedImages.remove(imageName);
            activity.updateSelectedCount();
        }

        if (activity.imageNames.size() == 0) {
            activity.backButton.performClick();
        } else {
            // The entry before the deleted one is shown, so deleting at 3 shows 2. Deleting at 0
            // shows the entry that has moved into position 0.
            if (activity.currentPosition == 0) {
                activity.showImage(0);
            } else {
                activity.showImage(activity.currentPosition - 1);
            }

            // Marks are reloaded from the project folder and written back to the resolved marks
            // file.
            final boolean hasMarks = ProjectFiles.hasMarks(projectDirectory);
            if (hasMarks) {
                final var store = new MarkingStore();
                final var marksFile = ProjectFiles.resolveMarksFile(projectDirectory);
                final var marks = store.loadMarkings(projectDirectory);
                store.saveMarkings(marksFile, marks);
            }
        }
    }
}
