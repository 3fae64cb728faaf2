package gcp;

import android.content.Context;

import java.util.Map;

import app.calibration.ConnectionViewModel;
import app.dialogs.SatelliteInfoDialog;
import app.gnss.SatelliteInfo;
import app.prefs.AppPreferences;
import satellite.Characteristic;
import ui.BackPressListener;

/**
 * Apply button of a settings dialog, selected by kind. Every kind expects a SatelliteInfoDialog;
 * another target type fails the cast.
 */
public final class ApplyAction implements BackPressListener {
    public final Object target;
    public final int kind;

    public ApplyAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onPress() {
        // Apply stores the elevation mask and the constellation switches the dialog has edited,
        // the same preferences loadAngles reads, hands them to the observers and closes the dialog.
        SatelliteInfoDialog dialog = (SatelliteInfoDialog) this.target;
        Context context = dialog.getContext();
        ConnectionViewModel viewModel = dialog.getViewModel();
        if (viewModel.angleData == null) {
            viewModel.loadAngles(context);
        }
        SatelliteInfo angleData = viewModel.angleData;
        AppPreferences prefs = AppPreferences.INSTANCE;
        prefs.setIntPref(AppPreferences.vidocElevationAngle, angleData.elevation.getAngle(), context);
        for (Map.Entry<Characteristic, Boolean> entry : angleData.satelliteStatus.entrySet()) {
            prefs.setBooleanPref(prefs.getVidocSatelliteFlag(entry.getKey().name()),
                    Boolean.TRUE.equals(entry.getValue()), context);
        }
        viewModel.angleDataLive.setValue(angleData);
        dialog.dismiss();
    }
}
