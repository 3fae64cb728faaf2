/*
 * Shows a loading dialog for a calculation, kept immersive with the screen on, with a cancel text.
 * Tapping cancel dims the text. After 200 ms it restores the text, calls cancel on the assigned
 * downloader if there is one, and dismisses the dialog.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardelio.R;

import util.WindowUtils;

public class LoadingGcpDialog extends Dialog {
    /**
     * The caller implements this and assigns it to downloader so the cancel tap can stop the
     * running work.
     */
    public interface Cancellable {
        void cancel();
    };

    public TextView cancelView;
    /**
     * May stay null, and then the cancel tap only dismisses the dialog.
     */
    public Cancellable downloader;

    public LoadingGcpDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_gcp_calculation);

        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Null until onCreate runs, and the delayed runnable below also reaches it through this
        // field.
        cancelView = findViewById(R.id.textview_loading_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelView.setAlpha(0.4f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Full opacity is restored before dismiss, so the text is not left dimmed
                        // if the same dialog is shown again.
                        cancelView.setAlpha(1f);

                        // Cancel the download
                        if (downloader != null) {
                            downloader.cancel();
                        }

                        dismiss();
                    }
                }, 200);
            }
        });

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
        // Same order as the other dialogs here: non-focusable show, hide the bars, then allow
        // focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
