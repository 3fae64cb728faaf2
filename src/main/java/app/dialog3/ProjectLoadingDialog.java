/*
 * Shows the project loading layout in an immersive dialog and exposes its title and body views for
 * callers to fill. Unlike ProgressDialog, it binds to no view model and leaves the progress bar as
 * the layout defines it.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardelio.R;

import util.WindowUtils;

public class ProjectLoadingDialog extends Dialog {
    public TextView titleView;
    public TextView bodyView;

    public ProjectLoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_project);

        // Both stay null until onCreate runs during the first show, so callers must set text only
        // after that.
        titleView = findViewById(R.id.textview_loading_project_title);
        bodyView = findViewById(R.id.textview_loading_project_body);

        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        }
    }

    @Override
    public void show() {
        // Non-focusable during super.show so the system bars stay hidden as the window appears,
        // then focus is allowed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
