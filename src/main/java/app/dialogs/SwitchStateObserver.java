/*
 * Observer body that copies a delivered SatelliteInfo into the dialog's widgets. It moves the
 * spinner to the view model's elevation and sets each constellation switch from the delivered
 * satelliteStatus, then returns Unit as a Kotlin function must.
 */
package app.dialogs;

import android.content.Context;

import androidx.appcompat.widget.SwitchCompat;

import app.calibration.ConnectionViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.gnss.SatelliteInfo;
import kotlin.jvm.internal.Lambda;
import satellite.Characteristic;
import checks.Preconditions2;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.Map;

public final class SwitchStateObserver extends Lambda implements Function1 {
    public final SatelliteInfoDialog dialog;

    public SwitchStateObserver(SatelliteInfoDialog dialog) {
        super(1);
        this.dialog = dialog;
    }

    @Override
    public Object invoke(Object obj) {
        SatelliteInfo angleData = (SatelliteInfo) obj;
        SatelliteInfoDialog satelliteInfoDialog = dialog;
        AppCompatSpinner elevationSpinner = satelliteInfoDialog.elevationSpinner;
        // This throws when data arrives before onCreate has bound the spinner.
        if (elevationSpinner == null) {
            Preconditions2.throwUninitializedPropertyAccessException("elevationSpinner");
            throw null;
        }
        final ConnectionViewModel viewModel = satelliteInfoDialog.getViewModel();
        Context context = dialog.getContext();
        if (viewModel.angleData == null) {
            viewModel.loadAngles(context);
        }
        // The label is the angle followed by a degree sign, so an angle of 15 gives "15°". The
        // elevation comes from the view model's angleData, not from the delivered object, and
        // indexOf returns -1 when no label matches.
        elevationSpinner.setSelection(viewModel.angleNames.indexOf(viewModel.angleData.elevation.getAngle() + "°"));
        Map<Characteristic, Boolean> satelliteStatus = angleData.satelliteStatus;
        for (Map.Entry<Characteristic, Boolean> entry : satelliteStatus.entrySet()) {
            Characteristic key = entry.getKey();
            boolean booleanValue = entry.getValue().booleanValue();
            SwitchCompat switchCompat = dialog.getConstellationSwitches().get(key);
            // Constellations that have no switch in the map are skipped.
            if (switchCompat != null) {
                switchCompat.setChecked(booleanValue);
            }
        }
        return Unit.INSTANCE;
    }
}
