/*
 * Shows the licenses loading layout in an immersive dialog with no controls of its own. The system
 * bars are hidden on create, on show and whenever the dialog regains focus.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.gardelio.R;

import util.WindowUtils;

public class LicensesDialog extends Dialog implements View.OnClickListener {
    public LicensesDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_licenses);

        // Hidden once the content view exists; the focus and show overrides repeat this because
        // the bars can come back.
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
        // Non-focusable while showing, so the window cannot bring back the bars before
        // hideSystemUi runs; focus is restored afterward.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Required by View.OnClickListener, but this dialog is never registered on a view here, so
     * nothing calls it.
     */
    @Override
    public void onClick(View v) {

    }
}
