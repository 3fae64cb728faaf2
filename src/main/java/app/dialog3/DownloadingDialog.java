/*
 * Shows the status of a demo download in an immersive dialog that keeps the screen on. The status
 * line wraps a percentage text in a files or images string chosen by kind, and updates arrive
 * through setStatusText. Tapping cancel sets cancelled, shows a cancel message and dims the
 * button. After 200 ms the button is restored; if a listener is set, a view-model coroutine
 * cancels the download, and then the dialog dismisses itself.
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
import com.gardelio.activities.brasaRoActivity.CancelDemoDownloadCoroutine;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.Dispatchers;

import androidx.lifecycle.ViewModelKt;
import util.WindowUtils;

public class DownloadingDialog extends Dialog {
    public interface Listener {
    }

    public enum DownloadKind {
        FILE,
        IMAGE,
    }

    /**
     * Picks the string that setStatusText wraps the percentage in; any value other than IMAGE uses
     * the files string.
     */
    public DownloadKind kind = DownloadKind.FILE;
    public TextView messageView;
    /**
     * Set to true by the cancel tap and never cleared in this class.
     */
    public boolean cancelled = false;
    /**
     * The interface has no methods; only whether this is null decides if the cancel tap also
     * cancels the download in the view model.
     */
    public Listener listener;

    public Activity activity;

    public DownloadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The argument is already formatted text, not a number. messageView is assigned only in
     * onCreate, so calling this before the dialog is created throws NullPointerException.
     */
    public final void setStatusText(String percentage) {
        String message = getContext().getString(R.string.project_demo_downloading_files, percentage);

        if(kind.equals(DownloadKind.IMAGE)) {
            message = getContext().getString(R.string.project_demo_downloading_images, percentage);
        }

        messageView.setText(message);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_downloading_demo);

        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final TextView cancelView = findViewById(R.id.textview_downloading_cancel);
        messageView = findViewById(R.id.textview_loading_project_body);
        // Starts with the preparing text inside the files string, even when kind is IMAGE, until
        // the first setStatusText call.
        messageView.setText(getContext().getString(R.string.project_demo_downloading_files, getContext().getString(R.string.project_demo_downloading_preparing)));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;

                messageView.setText(R.string.project_demo_downloading_alert_message_cancel);


                // Dimming is the tap feedback, and the 200 ms delay below keeps it visible before
                // the dialog closes.
                cancelView.setAlpha(0.4f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelView.setAlpha(1f);

                        // Cancel the demo download at the ViewModel level
                        if (listener != null) {
                            // The listener is set by the BrasaRoActivity this dialog was built
                            // with; any other activity throws ClassCastException.
                            final BrasaRoActivity activity = (BrasaRoActivity) DownloadingDialog.this.activity;
                            final BrasaRoViewModel viewModel = activity.viewModel();
                            // Runs in the view model's scope on the IO dispatcher, so the cancel
                            // coroutine keeps running after this dialog is dismissed.
                            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new CancelDemoDownloadCoroutine(viewModel, null));
                        }

                        // Runs whether or not a listener is set, so with no listener the tap only
                        // closes the dialog.
                        dismiss();
                    }
                }, 200);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes can bring the system bars back, so they are hidden again each time focus
        // returns.
        if (hasFocus) {
            WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        }
    }

    @Override
    public void show() {
        // The window stays non-focusable while super.show attaches it, and hideSystemUi runs
        // before focus is allowed, so the system bars do not reappear when the dialog opens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
