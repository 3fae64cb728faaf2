package app.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.calibration.VidocConnectionFragment;
import app.dialogs.BluetoothSearchDialog;
import app.gnss2.ConnectionManager;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.activities.GCPSiteCalculationActivity;
import com.gardelio.views.gcp.GCPBubbleView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import messaging.BindConnection;

/**
 * One callback object for several screens; kind selects what it does and what target is.
 * <ul>
 *     <li>3: target is a BindConnection.IntentMessage, finished when its task completes.</li>
 *     <li>4: target is a GCPActivity, whose site localization is calculated (the prompt's
 *     Calculate).</li>
 *     <li>5: target is a GCPMeasurementActivity, told that the measuring countdown ended.</li>
 *     <li>6: target is a GCPSiteCalculationActivity, whose thresholds are reloaded after the
 *     residuals settings change.</li>
 *     <li>10: target is a VidocConnectionFragment, told about found devices and the NTRIP
 *     validation state.</li>
 * </ul>
 */
public final class ExecutorRunnable implements Runnable, OnCompleteListener<Void>,
        GCPBubbleView.OnMeasureCompleteListener, ConnectionManager.StatusListener,
        ConnectionManager.ValidationListener, ConnectionManager.UiCallback {

    public final int kind;
    public final Object target;

    public ExecutorRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                GCPActivity activity = (GCPActivity) target;
                activity.startCalculation();
                return;
            }
            case 6: {
                GCPSiteCalculationActivity activity = (GCPSiteCalculationActivity) target;
                activity.loadThresholds();
                activity.refreshLayout();
                return;
            }
            default:
                throw new IllegalStateException("No run action for kind " + kind);
        }
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // The intent counts as handled whether its task succeeded or failed.
        ((BindConnection.IntentMessage) target).finish();
    }

    /** Kind 5: the measuring countdown of the bubble view has ended. */
    @Override
    public void onComplete(boolean success) {
        ((GCPMeasurementActivity) target).measurementCompleted = success;
    }

    /**
     * Kind 10: the NTRIP caster answered a validation. The result goes to the dialog's validationLive,
     * whose observer re-enables the caster fields and, once valid, stores the caster and offers
     * its mount points, or else shows why it failed.
     */
    public void onValidationResult(ConnectionManager.ValidationResult result) {
        ((VidocConnectionFragment) target).viewModel.validationLive.postValue(result);
    }

    /** Kind 10: the validation's test connection to the caster reached a state. */
    public void setState(Enum<?> state) {
        onValidationResult((ConnectionManager.ValidationResult) state);
    }

    /**
     * Kind 10: the list of Bluetooth devices changed. A shown search dialog lists the manager's
     * list itself and is refreshed; otherwise the list is offered in the search dialog, unless a
     * receiver is already linked.
     */
    public void onDevicesUpdated() {
        VidocConnectionFragment fragment = (VidocConnectionFragment) target;
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            BluetoothSearchDialog shown = fragment.bluetoothDialog;
            if (shown != null && shown.isShowing()) {
                if (shown.list != null && shown.list.getAdapter() != null) {
                    shown.list.getAdapter().notifyDataSetChanged();
                }
                return;
            }
            if (Boolean.TRUE.equals(fragment.viewModel.connectedLive.getValue())) {
                return;
            }
            if (shown == null) {
                fragment.bluetoothDialog = new BluetoothSearchDialog(activity, ConnectionManager.INSTANCE.foundDevices);
                fragment.bluetoothDialog.listener = new app.core.MultiCallback(fragment, 7);
            }
            fragment.bluetoothDialog.show();
            fragment.bluetoothDialog.applyWidthMode(activity.getResources().getConfiguration().orientation);
        });
    }

    public void onDevicesChanged() {
        onDevicesUpdated();
    }
}
