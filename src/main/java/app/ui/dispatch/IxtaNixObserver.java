/*
 * Routes LiveData updates to one of three screens, chosen by the kind given at construction. Kind
 * 0 forwards report data to the report dialog, kind 1 opens the failed-upload dialog, and any
 * other value drives the connection fragment's button and Bluetooth views from a connection state.
 * The target and the value are cast to the types the chosen branch expects, so pairing a kind with
 * the wrong target or observed value throws ClassCastException. The report and upload branches
 * hand their work to runOnUiThread, while the connection branch calls the fragment directly on the
 * thread that notifies the observer.
 */
package app.ui.dispatch;

import android.os.Handler;
import android.os.Looper;
import app.dialog.FailedUploadDialog;
import app.ui.actions.RetryActionRunnable;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.gardelio.R;

import app.calibration.ConnectionViewModel;
import app.calibration.VidocConnectionFragment;
import app.callbacks.UiRunnable;
import app.core.ListenerAdapter2;
import app.gnss2.ConnectionManager;
import app.ui.actions.UploadDialog;
import app.uploaddialog.UploadFailureData;
import report.ReportData;

import java.util.Objects;

public final class IxtaNixObserver implements Observer {
    /**
     * Selects the branch in onChanged: 0, 1, or any other value for the connection branch.
     */
    public final int kind;
    /**
     * The screen the update is applied to; its runtime type must match the branch picked by kind.
     */
    public final Object target;

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                ReportDialog reportDialog = (ReportDialog) target;
                ReportData reportData = (ReportData) obj;
                // runOnUiThread runs the runnable at once if already on the UI thread, otherwise
                // it queues it for the activity's UI thread.
                reportDialog.activity.runOnUiThread(new UiRunnable(reportDialog, reportData, 2));
                return;
            case 1:
                UploadDialog uploadDialog = (UploadDialog) target;
                UploadFailureData uploadFailureData = (UploadFailureData) obj;
                // Shows the failure dialog; its retry or cancel choice goes back to the view model on the
                // main thread.
                uploadDialog.activity.runOnUiThread(() -> {
                    // The new dialog is stored in the upload dialog's field, replacing any earlier
                    // reference held there.
                    uploadDialog.failedUploadDialog = new FailedUploadDialog(uploadDialog.activity, uploadFailureData,
                            retry -> new Handler(Looper.getMainLooper()).post(new RetryActionRunnable(uploadDialog, retry)));
                    uploadDialog.failedUploadDialog.show();
                });
                return;
            default:
                VidocConnectionFragment vidocConnectionFragment = (VidocConnectionFragment) target;
                ConnectionViewModel.ConnectionState connectionState = (ConnectionViewModel.ConnectionState) obj;
                // Fails with NullPointerException before any view is touched.
                Objects.requireNonNull(vidocConnectionFragment);
                switch (connectionState) {
                    // While connecting, the button is disabled and drawn in its not-connected
                    // form, so no second attempt can be started from it.
                    case CONNECTING:
                        vidocConnectionFragment.setConnectButtonEnabled(false);
                        vidocConnectionFragment.updateConnectButton(false);
                        return;
                    case CONNECTED:
                        vidocConnectionFragment.setConnectButtonEnabled(true);
                        vidocConnectionFragment.updateConnectButton(true);
                        // The device name comes from the shared manager, so bluetoothDevice must
                        // be non-null once the state reaches CONNECTED.
                        ConnectionManager connectionManager = ConnectionManager.instance;
                        vidocConnectionFragment.showBluetoothAcquiring(connectionManager.bluetoothDevice.getName());
                        // If a session is already running, the fragment shows connected at once;
                        // otherwise a listener wrapping the fragment is set on the manager,
                        // replacing any earlier one.
                        if (connectionManager.isSessionActive()) {
                            vidocConnectionFragment.showBluetoothConnected();
                        } else {
                            connectionManager.connectionObserver = new ListenerAdapter2(vidocConnectionFragment);
                        }
                        // The fragment is dismissed only when firstRun is false and it is still
                        // attached; on a first run it stays open.
                        if (vidocConnectionFragment.viewModel.firstRun || !vidocConnectionFragment.isAdded()) {
                            return;
                        }
                        vidocConnectionFragment.dismiss();
                        return;
                    // On error the button is re-enabled for another attempt and a long toast
                    // reports the failure, while the button's connected look is left as it was.
                    case CONNECTION_ERROR:
                        vidocConnectionFragment.setConnectButtonEnabled(true);
                        Toast.makeText(vidocConnectionFragment.context, R.string.rtk_connection_failure_critical, Toast.LENGTH_LONG).show();
                        return;
                    // Any other state leaves the fragment unchanged.
                    default:
                        return;
                }
        }
    }

    /**
     * Arguments are the target first, then the kind.
     */
    public IxtaNixObserver(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
