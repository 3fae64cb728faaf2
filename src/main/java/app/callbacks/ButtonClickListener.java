/*
 * Dispatches five button actions on kind, each casting target to the type that kind needs: kind 0
 * steps back from GCPCreateActivity, kind 1 schedules a ViewActionTask on a GCPImagesActivity,
 * kind 2 dismisses a DialogFragment, kind 3 swaps the mesh settings dialog for the advanced
 * settings dialog, and any other kind opens the import-labels information dialog from an
 * OutputCrsTabsForGcpImport. A target of the wrong type throws ClassCastException on click.
 */
package app.callbacks;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.activities.GCPImagesActivity;
import com.gardelio.views.OutputCrsTabsForGcpImport;

import app.background.ViewActionTask;
import app.dialog.ImportExistingLabelsDialog;
import app.settings.AdvancedSettingsDialog;
import app.settings.MeshSettingsDialog;
import app.actions.ListenerDispatcher;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                GCPCreateActivity activity = (GCPCreateActivity) this.target;

                activity.backButton.setAlpha(0.4f);
                // The posted task restores the back button after the feedback dim.
                (new Handler()).postDelayed(() -> activity.backButton.setAlpha(1.0f), 100L);
                // onBackPressed runs at once and does not wait for the 100 ms restore.
                activity.onBackPressed();

                return;
            }

            case 1: {
                GCPImagesActivity activity = (GCPImagesActivity) this.target;

                // The task goes to the main looper explicitly, so it runs on the UI thread 50 ms
                // later whatever thread dispatched the click.
                Handler uiThread = new Handler(Looper.getMainLooper());

                Runnable action = new ViewActionTask(activity, 1);

                uiThread.postDelayed(action, 50L);
                return;
            }

            case 2: {
                DialogFragment activity = (DialogFragment) this.target;
                activity.dismiss();
                return;
            }

            case 3: {
                MeshSettingsDialog activity = (MeshSettingsDialog) this.target;
                activity.backImage.setAlpha(0.5f);
                // A disabled view gets no further clicks, so the back image cannot start a second
                // swap in the 500 ms before this dialog goes away.
                activity.backImage.setEnabled(false);

                ListenerDispatcher dispatcher = (ListenerDispatcher) activity.callback;
                dispatcher.onNavigateBack();

                AdvancedSettingsDialog dialog =
                    new AdvancedSettingsDialog(activity.activity, activity.callback);
                // The transparent window background and right gravity place the new dialog against
                // the right edge with no backing color.
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT)
                );
                dialog.getWindow().setGravity(Gravity.RIGHT);
                dialog.show();

                // The mesh dialog is replaced by the new panel, so it is dismissed once that is shown.
                (new Handler()).postDelayed(activity::dismiss, 500L);
                return;
            }

            default: {
                // The activity that hosts the tabs (the GCP screen) also hosts the dialog.
                OutputCrsTabsForGcpImport tabs = (OutputCrsTabsForGcpImport) this.target;
                GCPActivity activity = (GCPActivity) tabs.activity;

                ImportExistingLabelsDialog dialog =
                    new ImportExistingLabelsDialog(activity, ImportExistingLabelsDialog.ImportErrorType.INFORMATION);
                dialog.show();
                return;
            }
        }
    }
}
