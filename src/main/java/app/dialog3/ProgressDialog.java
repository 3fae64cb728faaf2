/*
 * Shows saving progress, with bar, title and body following CaptureViewModel.savingProgress.
 * onCreate builds the views and creates a ForwardingObserver of kind 0 that calls updateProgress.
 * onStart registers that observer against the activity's lifecycle and onStop removes it, so
 * updates reach the views only while the dialog is started.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import app.saving.SavingProjectOutputParameters;

import app.viewmodel.CaptureViewModel;

import com.gardelio.R;

import util.WindowUtils;

public class ProgressDialog extends Dialog {
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView bodyView;
    public CaptureViewModel viewModel;
    public Activity activity;
    /**
     * Created once in onCreate and reused by onStart and onStop, so the same instance is added and
     * removed.
     */
    private ForwardingObserver progressObserver;


    /**
     * A null value is ignored, leaving the last progress, title and body on screen.
     */
    public void updateProgress(SavingProjectOutputParameters output) {
        if (output != null) {

            progressBar.setProgress(output.progress);
            titleView.setText(output.progressTitle);
            bodyView.setText(output.progressBody);
        }
    }


    public ProgressDialog(Activity activity, CaptureViewModel vm) {
        super(activity);
        this.activity = activity;
        viewModel = vm;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_project);

        titleView = findViewById(R.id.textview_loading_project_title);
        bodyView = findViewById(R.id.textview_loading_project_body);
        progressBar = findViewById(R.id.progressbar_loading_project);
        progressBar.setVisibility(View.VISIBLE);
        // output.progress is passed straight to the bar, so it is read against this max: a value
        // of 45 fills 45 percent.
        progressBar.setMax(100);

        if (viewModel != null) {
            // Bound to the activity's lifecycle, not the dialog's, and removed when the dialog
            // stops. The activity must be a LifecycleOwner. Without a view model, the views
            // never update.
            progressObserver = new ForwardingObserver(this, 0);
            viewModel.savingProgress.observe((LifecycleOwner) this.activity, progressObserver);
        }

        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (viewModel != null && progressObserver != null) {
            // LiveData ignores a second observe of the same observer with the same owner, so the
            // onCreate registration is not doubled. After an onStop, adding it again delivers the
            // latest value, so the views catch up.
            viewModel.savingProgress.observe((LifecycleOwner) this.activity, progressObserver);
        }
    }

    @Override
    protected void onStop() {
        if (viewModel != null && progressObserver != null) {
            // Removing it here stops updates as soon as the dialog stops, even while the activity
            // is still started.
            viewModel.savingProgress.removeObserver(progressObserver);
        }
        super.onStop();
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
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.hideSystemUi(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
