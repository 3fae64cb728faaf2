/*
 * Runnable that puts the offline drawable into the image view it was built with and makes that
 * view visible.
 */
package detailactions;

import android.view.View;
import android.widget.ImageView;

import com.gardelio.R;
import com.gardelio.activities.DetailedProjectsActivity;

/** Shows the offline icon in the given view. */
public final class OfflineIconRunnable implements Runnable {
    public final DetailedProjectsActivity activity;
    public final ImageView imageView;

    public OfflineIconRunnable(DetailedProjectsActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // This replaces whatever image the view held before, such as the error cloud set by
        // ErrorIconRunnable.
        imageView.setImageResource(R.drawable.offline_icon);
        imageView.setVisibility(View.VISIBLE);
    }
}
