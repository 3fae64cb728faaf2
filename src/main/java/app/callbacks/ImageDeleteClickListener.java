/*
 * Asks for confirmation before deleting one image of the image screen, using the file bound at
 * construction.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.R;
import com.gardelio.activities.ImageActivity;

import app.gcp.ui.DeleteProjectDialog;
import app.callbacks2.ImageDeleteCallback;

import java.io.File;
import java.util.ArrayList;

public final class ImageDeleteClickListener implements View.OnClickListener {
    public final ImageActivity activity;

    public final File file;

    public ImageDeleteClickListener(ImageActivity imageActivity, File file) {
        this.activity = imageActivity;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        DeleteProjectDialog deleteProjectDialog = new DeleteProjectDialog(this.activity, DeleteProjectDialog.ViewType.DETAILED_VIEW, new ArrayList<String>());
        // The callback is attached before the dialog is shown, so a confirmation reaches
        // ImageDeleteCallback with this activity and file.
        deleteProjectDialog.resultCallback = new ImageDeleteCallback(this.activity, this.file);
        ImageActivity imageActivity = this.activity;
        // The message names the image at currentPosition, which must be a valid index into
        // imageNames or get throws.
        deleteProjectDialog.showConfirmDialog(imageActivity.getString(R.string.project_details_image_delete_alert_title), imageActivity.getString(R.string.project_details_image_delete_alert_message, new Object[]{imageActivity.imageNames.get(imageActivity.currentPosition)}));
    }
}
