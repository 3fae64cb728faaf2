/*
 * Dialog that lists mount points through MountPointsAdapter, which also receives the given
 * location and the selection listener. listener is read only once in onCreate, so it must be set
 * before the first show. resizeDialog sizes the root layout from the display size and orientation.
 * It uses rootLayout, which onCreate finds, so it can only work after onCreate. A back button
 * closes the dialog after a 200 ms press effect.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.util.List;

import display.DisplayUtils;
import app.gcp3.MountPointsAdapter;
import app.gnss.Mountpoint;
import util.WindowUtils;

/**
 * Dialog for selecting a mount point from a list of available points.
 */
public class MountPointSearchDialog extends Dialog implements View.OnClickListener {

    /**
     * Listener for mount point selection events.
     */
    public interface MountPointSelectionListener{
        void onLoaded(Mountpoint mountpoint);
    }

    public Activity activity;

    public TextView backButton;
    public RecyclerView mountPointList;
    public ConstraintLayout rootLayout;

    public List<Mountpoint> mountPoints;
    public Location location;
    /**
     * Passed to the adapter in onCreate. Reassigning it afterwards does not reach the adapter.
     */
    public MountPointSelectionListener listener;

    /**
     * Creates a mount point search dialog.
     *
     * @param activity the hosting activity
     * @param mountPoints list of available mount points to display
     * @param location location handed to the list adapter
     */
    public MountPointSearchDialog(Activity activity, List<Mountpoint> mountPoints, Location location) {
        super(activity);
        this.activity = activity;
        this.mountPoints = mountPoints;
        this.location = location;
    }

    /**
     * Landscape takes height/1.4 and width/1.7; any other orientation value takes height/1.7 and
     * width/1.05. For a 2400x1080 landscape display this gives height 771 and width 1411. For
     * 1080x2400 portrait it gives height 1411 and width 1028.
     */
    public void resizeDialog(int orientation) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = DisplayUtils.getMetrics(display);
        float width = (metrics.widthPixels);
        float height = (metrics.heightPixels);

        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The int casts truncate, so the fractional pixels in the worked sizes are dropped.
            params.height = (int) (height / 1.4f);
            params.width = (int) (width / 1.7f);
        } else {
            params.height = (int) (height / 1.7f);
            params.width = (int) (width / 1.05f);
        }
        rootLayout.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mount_points_search);
        WindowUtils.setImmersive(getWindow().getDecorView(), true);

        backButton = findViewById(R.id.textView_search_mountpoint_back);
        mountPointList = findViewById(R.id.recyclerview_search_mountpoint);
        rootLayout = findViewById(R.id.constraintlayout_select_mountpoint);

        // Dims the button as press feedback and dismisses after 200 ms, without notifying the
        // listener.
        backButton.setOnClickListener(l -> {
            backButton.setAlpha(0.4f);
            new Handler().postDelayed(() -> {
                backButton.setAlpha(1f);
                dismiss();
            }, 200);
        });

        // The list, listener and location are handed over as they stand at onCreate.
        MountPointsAdapter adapter = new MountPointsAdapter(
                activity, mountPoints, listener, location);
        mountPointList.setLayoutManager(new LinearLayoutManager(activity));
        mountPointList.setAdapter(adapter);

    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
        if (isFocus) {
            // Regaining focus can bring the system bars back, so immersive mode is applied again.
            WindowUtils.setImmersive(getWindow().getDecorView(), true);
        }

    }

    @Override
    public void show() {
        // The window stays non-focusable while it appears so the bars remain hidden. Immersive
        // mode is set, and then focus is allowed again.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setImmersive(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onClick(View v) {

    }
}
