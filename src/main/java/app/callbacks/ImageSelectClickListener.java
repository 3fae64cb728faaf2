package app.callbacks;

import android.view.View;

import com.gardelio.R;
import com.gardelio.activities.ImageActivity;

/**
 * The image viewer's select button: toggles the shown image in the selection, which the viewer
 * returns to its caller, and sets the icon and the count label as showImage and
 * updateSelectedCount show them.
 */
public final class ImageSelectClickListener implements View.OnClickListener {
    public final ImageActivity activity;

    public ImageSelectClickListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String name = activity.imageNames.get(activity.currentPosition);
        if (activity.selectedImages.remove(name)) {
            activity.selectButton.setImageResource(R.drawable.round_check_circle_outline_24);
        } else {
            activity.selectedImages.add(name);
            activity.selectButton.setImageResource(R.drawable.checked_circle);
        }
        activity.updateSelectedCount();
    }
}
