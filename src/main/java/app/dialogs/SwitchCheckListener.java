/*
 * Stores a constellation switch's new checked state in the view model's angleData, under that
 * switch's constellation key in the satelliteStatus map.
 */
package app.dialogs;

import android.content.Context;
import android.widget.CompoundButton;

import java.util.Map;

import app.calibration.ConnectionViewModel;
import satellite.Characteristic;
import checks.Preconditions2;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SatelliteInfoDialog dialog;
    /**
     * The entry's key is the constellation and its value is this listener's switch.
     */
    public final Map.Entry entry;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SatelliteInfoDialog dialog = this.dialog;
        Map.Entry entry = this.entry;
        Preconditions2.checkNotNullParameter(dialog, "this$0");
        Preconditions2.checkNotNullParameter(entry, "$it");
        ConnectionViewModel viewModel = dialog.getViewModel();
        Boolean checked = z;
        Characteristic key = (Characteristic) entry.getKey();
        Context context = dialog.getContext();
        // angleData is loaded first when it is null, so the put below has a map to write into.
        if (viewModel.angleData == null) {
            viewModel.loadAngles(context);
        }
        // A repeated key replaces the earlier value. setChecked calls made in code, such as those
        // in SwitchStateObserver, also arrive here.
        viewModel.angleData.satelliteStatus.put(key, checked);
    }

    public SwitchCheckListener(SatelliteInfoDialog satelliteInfoDialog, Map.Entry entry) {
        this.dialog = satelliteInfoDialog;
        this.entry = entry;
    }
}
