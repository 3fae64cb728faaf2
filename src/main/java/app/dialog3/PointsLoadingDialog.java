/*
 * Shows the points loading layout in an immersive dialog with no controls; it stays open until the
 * caller dismisses it.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import com.gardelio.R;

import util.WindowUtils;

/**
 * Dialog shown while points are loading.
 */
public class PointsLoadingDialog extends Dialog {
    public PointsLoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_points);

        // Hides the system bars as soon as the content exists; onWindowFocusChanged and show hide
        // them again because the bars can return.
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
        // The window is non-focusable while super.show attaches it and becomes focusable only
        // after hideSystemUi, so opening it does not bring back the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
