package detailactions;

import android.view.View;
import android.widget.ImageView;

import com.gardelio.R;
import com.gardelio.activities.DetailedProjectsActivity;

// Written for DetailedProjectsActivity, its only caller; the class it stood for is not in the tree.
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
        imageView.setImageResource(R.drawable.offline_icon);
        imageView.setVisibility(View.VISIBLE);
    }
}
