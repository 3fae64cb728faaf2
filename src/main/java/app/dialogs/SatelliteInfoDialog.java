/*
 * Dialog for choosing an elevation angle and which satellite constellations are enabled, backed by
 * a ConnectionViewModel. onCreate gets the view model, binds a spinner of angle names and five
 * constellation switches, tints the switches, and wires Apply and Cancel through press-fade touch
 * listeners. Spinner and switch changes write directly into the view model's angleData, loading it
 * first when it is null. A LiveData observer tied to the lifecycle owner copies angleData back
 * into the spinner and switches. The switch map must not be read before onCreate binds the
 * switches, or it throws.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.ixtanix.FixedSizeDialog;
import app.calibration.AngleLabelMatcher;
import app.calibration.ConnectionViewModel;
import app.calibration.FallbackAngleSupplier;
import kotlin.collections.MapsKt;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import gcp.ApplyAction;
import app.gnss.SatelliteInfo;
import kotlin.jvm.internal.Lambda;
import satellite.Angle;
import satellite.Characteristic;
import app.dialog4.SwitchTintColors;
import ui.PressFadeListener;
import checks.Preconditions2;

import com.gardelio.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class SatelliteInfoDialog extends FixedSizeDialog {

    /**
     * Set only in onCreate, so getViewModel throws before then.
     */
    public ConnectionViewModel viewModel;
    public AppCompatSpinner elevationSpinner;
    public SwitchCompat sbasSwitch;
    public SwitchCompat galileoSwitch;
    public SwitchCompat qzssSwitch;
    public SwitchCompat glonassSwitch;
    public SwitchCompat beidouSwitch;
    public final ViewModelStoreOwner viewModelStoreOwner;
    public final LifecycleOwner lifecycleOwner;
    public final Lazy constellationSwitches;
    /**
     * Created in the constructor but attached to the spinner only in onCreate.
     */
    public final AdapterView.OnItemSelectedListener elevationListener;


    public SatelliteInfoDialog(final Context context, ViewModelStoreOwner viewModelStoreOwner, LifecycleOwner lifecycleOwner) {

        super(context);
        Preconditions2.checkNotNullParameter(context, "context");
        this.viewModelStoreOwner = viewModelStoreOwner;
        this.lifecycleOwner = lifecycleOwner;

        // Maps each constellation to its switch; built on first access, after the views are bound
        final class SwitchMapLambda extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                // Five entries, one per switch. A switch that is still null means onCreate has not
                // bound it yet, and it throws with that field's name.
                Pair[] pairs = new Pair[5];
                SatelliteInfoDialog dialog = SatelliteInfoDialog.this;
                SwitchCompat sbas = dialog.sbasSwitch;
                if (sbas == null) {
                    Preconditions2.throwUninitializedPropertyAccessException("sbasSwitch");
                    throw null;
                }
                pairs[0] = new Pair<>(Characteristic.SBAS, sbas);
                SwitchCompat galileo = dialog.galileoSwitch;
                if (galileo == null) {
                    Preconditions2.throwUninitializedPropertyAccessException("galileoSwitch");
                    throw null;
                }
                pairs[1] = new Pair<>(Characteristic.GALILEO, galileo);
                SwitchCompat qzss = dialog.qzssSwitch;
                if (qzss == null) {
                    Preconditions2.throwUninitializedPropertyAccessException("qzssSwitch");
                    throw null;
                }
                pairs[2] = new Pair<>(Characteristic.QZSS, qzss);
                SwitchCompat glonass = dialog.glonassSwitch;
                if (glonass == null) {
                    Preconditions2.throwUninitializedPropertyAccessException("glonassSwitch");
                    throw null;
                }
                pairs[3] = new Pair<>(Characteristic.GLONASS, glonass);
                SwitchCompat beidou = dialog.beidouSwitch;
                if (beidou == null) {
                    Preconditions2.throwUninitializedPropertyAccessException("beidouSwitch");
                    throw null;
                }
                pairs[4] = new Pair<>(Characteristic.BEI_DOU, beidou);
                // The result is a HashMap, so the order in which constellations are iterated is
                // not fixed.
                return MapsKt.hashMapOf(pairs);
            }

            SwitchMapLambda() {
                super(0);
            }
        }
        // Kotlin's default lazy is synchronized, so the map is built only once.
        this.constellationSwitches = LazyKt.lazy(new SwitchMapLambda());
        this.elevationListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int n2, long l2) {
                final ConnectionViewModel model = SatelliteInfoDialog.this.getViewModel();
                // angleData is loaded on demand before it is used.
                if (model.angleData == null) {
                    model.loadAngles(context);
                }
                SatelliteInfo angleData = model.angleData;
                // Position n2 indexes angleNames. The label is compared with every Angle value,
                // and FallbackAngleSupplier supplies an angle when none matches.
                final String string = model.angleNames.get(n2);
                final Angle elevation = Arrays.stream(Angle.values()).filter(new AngleLabelMatcher(string)).findFirst().orElseGet(FallbackAngleSupplier.SHARED);
                // This throws if angleData is still null after loading.
                Objects.requireNonNull(angleData);
                Preconditions2.checkNotNullParameter(elevation, "<set-?>");
                angleData.elevation = elevation;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // The view model comes from the store owner passed in, so it is the one that owner holds
        // for ConnectionViewModel.
        this.viewModel = new ViewModelProvider(this.viewModelStoreOwner).get(ConnectionViewModel.class);
        inflateContent(R.layout.dialog_satellite_info);
        View findViewById = findViewById(R.id.spinner_satellite_info);
        Preconditions2.checkNotNullExpressionValue(findViewById, "findViewById(R.id.spinner_satellite_info)");
        this.elevationSpinner = (AppCompatSpinner) findViewById;
        // The spinner lists the view model's angleNames, so its positions are the indices the
        // listener reads.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), R.layout.spinner_dropdown_item_measure_duration, getViewModel().angleNames);
        AppCompatSpinner spinnerView = this.elevationSpinner;
        // These nested checks guard only the spinner field, and each failure throws with the name
        // elevationSpinner.
        if (spinnerView != null) {
            spinnerView.setAdapter(arrayAdapter);
            android.widget.Spinner spinner = this.elevationSpinner;
            if (spinner != null) {
                spinner.setOnItemSelectedListener(this.elevationListener);
                View findViewById2 = findViewById(R.id.switch_satellite_info_constellation_sbas);
                Preconditions2.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.switch…_info_constellation_sbas)");
                this.sbasSwitch = (SwitchCompat) findViewById2;
                findViewById2 = findViewById(R.id.switch_satellite_info_constellation_galileo);
                Preconditions2.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.switch…fo_constellation_galileo)");
                this.galileoSwitch = (SwitchCompat) findViewById2;
                findViewById2 = findViewById(R.id.switch_satellite_info_constellation_qzss);
                Preconditions2.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.switch…_info_constellation_qzss)");
                this.qzssSwitch = (SwitchCompat) findViewById2;
                findViewById2 = findViewById(R.id.switch_satellite_info_constellation_glonass);
                Preconditions2.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.switch…fo_constellation_glonass)");
                this.glonassSwitch = (SwitchCompat) findViewById2;
                findViewById2 = findViewById(R.id.switch_satellite_info_constellation_beidou);
                Preconditions2.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.switch…nfo_constellation_beidou)");
                this.beidouSwitch = (SwitchCompat) findViewById2;
                SwitchTintColors switchTintColors = new SwitchTintColors(getContext());
                // This first read of the lazy map builds it, which is why all five switches are
                // bound just above.
                for (Map.Entry<Characteristic, SwitchCompat> entry : getConstellationSwitches().entrySet()) {
                    entry.getValue().getThumbDrawable().setTintList(switchTintColors.thumbTint);
                    entry.getValue().getTrackDrawable().setTintList(switchTintColors.trackTint);
                }
                findViewById2 = findViewById(R.id.textview_satellite_info_apply_button);
                Preconditions2.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.textvi…ellite_info_apply_button)");
                ((TextView) findViewById2).setOnTouchListener(new PressFadeListener(new ApplyAction(this, 1)));
                findViewById2 = findViewById(R.id.textview_satellite_info_cancel_button);
                Preconditions2.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.textvi…llite_info_cancel_button)");
                ((TextView) findViewById2).setOnTouchListener(new PressFadeListener(this::dismiss));
                for (Map.Entry<Characteristic, SwitchCompat> entry2 : getConstellationSwitches().entrySet()) {
                    // Each switch gets a listener tied to its own map entry. Because this happens
                    // before the observer is added, switch changes made by the observer also write
                    // back into angleData.
                    entry2.getValue().setOnCheckedChangeListener(new SwitchCheckListener(this, entry2));
                }
                LiveData liveData = getViewModel().angleDataLive;
                LifecycleOwner owner = this.lifecycleOwner;
                SwitchStateObserver switchStateObserver = new SwitchStateObserver(this);
                // Observing with the lifecycle owner instead of the dialog means the observer is
                // removed only when that owner is destroyed.
                liveData.observe(owner, new LiveDataObserver(switchStateObserver));
                return;
            }
            Preconditions2.throwUninitializedPropertyAccessException("elevationSpinner");
            throw null;
        }
        Preconditions2.throwUninitializedPropertyAccessException("elevationSpinner");
        throw null;
    }

    public final HashMap<Characteristic, SwitchCompat> getConstellationSwitches() {
        // The cast assumes the lazy map, which throws if it is read before the switches are bound.
        return (HashMap) this.constellationSwitches.getValue();
    }

    public final ConnectionViewModel getViewModel() {
        ConnectionViewModel connectionViewModel = this.viewModel;
        if (connectionViewModel != null) {
            return connectionViewModel;
        }
        // Reached when getViewModel is called before onCreate has set viewModel.
        Preconditions2.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }
}
