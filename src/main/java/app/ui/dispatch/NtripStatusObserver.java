/*
 * Handles two LiveData streams, chosen by kind. Kind 0 moves the report dialog's minimap camera to
 * a reported position on the UI thread. Any other value reacts to the result of an NTRIP settings
 * check on the connection fragment. On a valid result the view model's current NTRIP parameters
 * are saved and a mountpoint list is shown; on any other result a styled alert explains the
 * failure. In that branch, inputs are re-enabled before either path runs, so the fields are
 * editable again whatever the outcome.
 */
package app.ui.dispatch;

import android.app.AlertDialog;
import android.content.Context;

import androidx.lifecycle.Observer;

import com.gardelio.R;

import app.calibration.VidocConnectionFragment;
import app.dialog2.DialogDismissListener;
import app.gnss.ProjectSettings;
import app.gnss2.ConnectionManager;
import util.WindowUtils;
import report.ReportCameraPositionData;
import android.view.WindowManager;
import android.content.DialogInterface;

public final class NtripStatusObserver implements Observer {
    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                ReportDialog reportDialog = (ReportDialog) target;
                ReportCameraPositionData reportCameraPositionData = (ReportCameraPositionData) obj;
                // The minimap camera is moved above the reported position.
                reportDialog.activity.runOnUiThread(() -> reportDialog.miniMap.updateCamera(reportCameraPositionData));
                return;
            default:
                VidocConnectionFragment vidocConnectionFragment = (VidocConnectionFragment) target;
                ConnectionManager.ValidationResult validationResult = (ConnectionManager.ValidationResult) obj;
                vidocConnectionFragment.setInputsEnabled(true);
                boolean valid = validationResult == ConnectionManager.ValidationResult.VALID;
                // The validation indicator gets the boolean before the branch is chosen, so it is
                // updated on both paths.
                vidocConnectionFragment.updateNtripValidation(valid);
                if (valid) {
                    ProjectSettings projectSettings = new ProjectSettings();
                    // The parameters come from the view model's live value, and saving happens
                    // before getMountpoints is called on the same ProjectSettings.
                    projectSettings.saveNtripSettings(vidocConnectionFragment.viewModel.getNtripParamsLive().getValue(), vidocConnectionFragment.context);
                    vidocConnectionFragment.showSitesDialog(projectSettings.getMountpoints(vidocConnectionFragment.context));
                    return;
                }
                Context context = vidocConnectionFragment.context;
                AlertDialog create = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
                create.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                // The OK button gets a listener built around the alert itself.
                create.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.general_ok), new DialogDismissListener(create));
                create.setTitle(context.getString(R.string.rtk_ntrip_failed_alert_title));
                // The time-out message is set first as a fallback, so any result without a case
                // below keeps this text.
                create.setMessage(context.getString(R.string.rtk_ntrip_failed_alert_message_time_out));
                // Each listed failure replaces the message; INVALID_UNKNOWN maps to the same
                // time-out text as the fallback.
                switch (validationResult) {
                    case INVALID_HOST:
                        create.setMessage(context.getString(R.string.rtk_ntrip_failed_alert_message_hostname));
                        break;
                    case INVALID_PORT:
                        create.setMessage(context.getString(R.string.rtk_ntrip_failed_alert_message_port));
                        break;
                    case INVALID_UNKNOWN:
                        create.setMessage(context.getString(R.string.rtk_ntrip_failed_alert_message_time_out));
                        break;
                    case INVALID_USERNAME_PASSWORD:
                        create.setMessage(context.getString(R.string.rtk_ntrip_failed_alert_message_username));
                        break;
                }
                // FLAG_NOT_FOCUSABLE is held while the dialog is shown and its decor view flag is
                // set, then cleared so the dialog takes input.
                create.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                create.show();
                // AlertDialog creates its buttons on show(), so getButton only works after that.
                create.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
                WindowUtils.setViewTreeFlag(create.getWindow().getDecorView(), true);
                create.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                return;
        }
    }

    /**
     * Arguments are the target first, then the kind.
     */
    public NtripStatusObserver(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
