/*
 * Runnable that puts the error cloud drawable into the image view it was built with and makes that
 * view visible.
 */
package detailactions;

import android.view.View;
import android.widget.ImageView;

import com.gardelio.R;
import com.gardelio.activities.DetailedProjectsActivity;

/** Shows the error icon in the given view. */
public final class ErrorIconRunnable implements Runnable {
    public final DetailedProjectsActivity activity;
    public final ImageView imageView;

    public ErrorIconRunnable(DetailedProjectsActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.setImageResource(R.drawable.error_cloud);
        // Visibility is set after the image, so a view that was hidden comes back already showing
        // the error icon.
        imageView.setVisibility(View.VISIBLE);
    }
}
