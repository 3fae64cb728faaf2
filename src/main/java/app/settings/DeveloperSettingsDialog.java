/*
 * Shows a full-height developer panel on the right edge with six switches and a seek bar for depth
 * point density. onCreate reads each stored value into its view and disables the features the
 * device does not support. Only after that does it attach listeners, so initial setup writes
 * nothing back. Most switches share an inner toggle listener that writes a boolean preference. The
 * save-depth switch stores a tri-state through DepthStateSwitchListener, and the seek bar writes
 * its integer to the default shared preferences on each change. Immersive mode is reapplied on
 * create, on show and when focus returns.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.ar.ArSession;
import app.dialogs.ClickDispatcher;
import app.prefs.AppPreferences;
import app.dialog4.SwitchTintColors;
import app.util.ParamMap;

import com.gardelio.R;

import static app.prefs.AppPreferences.depthPointsDensity;
import static app.prefs.AppPreferences.isBlurIndicatorEnabled;
import static app.prefs.AppPreferences.isElectronicImageStabilizationEnabled;
import static app.prefs.AppPreferences.isFrameLogsEnabled;
import static app.prefs.AppPreferences.useGeoSpatial;
import static app.prefs.AppPreferences.maxDepthPointsDensity;
import static app.prefs.AppPreferences.useMidedexGeoSpatial;
import static util.WindowUtils.applyImmersiveMode;

/**
 * Side panel with the developer settings.
 */
public class DeveloperSettingsDialog extends Dialog {

    public Activity activity;
    public SettingsDialog.SettingsCallback callback;

    public Switch blurryIndicatorSwitch,saveDepthSwitch,imageStabilizationSwitch, saveFrameLogsSwitch, useGeospatialSwitch, useGeospatialMidedexSwitch;
    public ImageView backButton;
    public SeekBar depthPointsSeekBar;
    public TextView depthDensityText;
    /**
     * Starts as UNKNOWN and is replaced in onCreate by the stored save-depth mode.
     */
    public ArSession.TriState depthMode = ArSession.TriState.UNKNOWN;

    public DeveloperSettingsDialog(Activity activity, SettingsDialog.SettingsCallback onCloseCallback) {
        super(activity);
        this.activity = activity;
        this.callback = onCloseCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_developer_settings);
        applyImmersiveMode(getWindow().getDecorView(), true);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.RIGHT);

        backButton = findViewById(R.id.imageview_advanced_settings_back);
        depthPointsSeekBar = findViewById(R.id.seekbar_advanced_settings_depth_points);
        depthDensityText = findViewById(R.id.textview_advanced_settings_depth_points_density);
        saveDepthSwitch = findViewById(R.id.switch_advanced_settings_save_depth);
        blurryIndicatorSwitch = findViewById(R.id.switch_advanced_settings_show_blurry_indicator);
        saveFrameLogsSwitch = findViewById(R.id.switch_advanced_settings_save_frame_logs);
        useGeospatialSwitch = findViewById(R.id.switch_advanced_settings_use_geospatial);
        useGeospatialMidedexSwitch = findViewById(R.id.switch_advanced_settings_use_geospatial_midedex);
        imageStabilizationSwitch = findViewById(R.id.switch_advanced_settings_image_stabilization);

        depthMode = AppPreferences.INSTANCE.getSaveDepthDataMode(getContext());
        // The upper bound is the stored maximum density, or its default when none is stored,
        // capped at 14400; a stored 20000 still gives a maximum of 14400.
        depthPointsSeekBar.setMax(Math.min(14400, PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(maxDepthPointsDensity.key, maxDepthPointsDensity.defaultValue)));
        // setMax and setMin run before setProgress, so the stored density is clamped into the
        // final range rather than the default one.
        depthPointsSeekBar.setMin(100);
        depthPointsSeekBar.setProgress((AppPreferences.INSTANCE.getDepthPointsDensity(getContext())));
        depthDensityText.setText(""+AppPreferences.INSTANCE.getDepthPointsDensity(getContext()));

        // Only TRUE checks the switch; UNKNOWN and FALSE both leave it off.
        saveDepthSwitch.setChecked(depthMode == ArSession.TriState.TRUE);
        blurryIndicatorSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(isBlurIndicatorEnabled, getContext()));
        saveFrameLogsSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(isFrameLogsEnabled, getContext()));
        imageStabilizationSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(isElectronicImageStabilizationEnabled, getContext()));
        useGeospatialSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(AppPreferences.useGeoSpatial, getContext()));
        useGeospatialMidedexSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(AppPreferences.useMidedexGeoSpatial, getContext()));

        // Without depth support confirmed as TRUE, the switch is disabled, forced off and dimmed
        // to half alpha. Its listener is attached later, so forcing it off leaves the stored mode
        // untouched.
        if (AppPreferences.INSTANCE.getArDepthSupport(getContext()) != ArSession.TriState.TRUE) {
            saveDepthSwitch.setEnabled(false);
            saveDepthSwitch.setChecked(false);
            saveDepthSwitch.setAlpha(0.5f);
        }

        // Gets the same treatment when electronic image stabilization is unsupported; the stored
        // enabled preference keeps its value.
        if (!AppPreferences.INSTANCE.getBooleanPref(AppPreferences.isElectronicImageStabilizationSupported,getContext())){
            imageStabilizationSwitch.setEnabled(false);
            imageStabilizationSwitch.setChecked(false);
            imageStabilizationSwitch.setAlpha(0.5f);
        }

        // Save depth is stored as a tri-state string rather than a boolean, so it has its own
        // listener.
        saveDepthSwitch.setOnCheckedChangeListener(new DepthStateSwitchListener(this));

        blurryIndicatorSwitch.setOnCheckedChangeListener(new DeveloperSettingToggleListener(isBlurIndicatorEnabled));

        saveFrameLogsSwitch.setOnCheckedChangeListener(new DeveloperSettingToggleListener(isFrameLogsEnabled));

        imageStabilizationSwitch.setOnCheckedChangeListener(new DeveloperSettingToggleListener(isElectronicImageStabilizationEnabled));

        useGeospatialSwitch.setOnCheckedChangeListener(new DeveloperSettingToggleListener(useGeoSpatial));

        useGeospatialMidedexSwitch.setOnCheckedChangeListener(new DeveloperSettingToggleListener(useMidedexGeoSpatial));

        // One tint instance is shared across all six switches for thumbs and tracks.
        SwitchTintColors switchTintColors = new SwitchTintColors(activity);
        saveDepthSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        saveDepthSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);
        blurryIndicatorSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        blurryIndicatorSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);
        saveFrameLogsSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        saveFrameLogsSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);
        imageStabilizationSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        imageStabilizationSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);
        useGeospatialSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        useGeospatialSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);
        useGeospatialMidedexSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        useGeospatialMidedexSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);

        // Attached after the initial setProgress, so opening the panel does not rewrite the
        // density.
        depthPointsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                depthDensityText.setText(""+progress);
                // Each progress step writes the raw value, for example 2500, under
                // depthPointsDensity.key. apply() updates memory at once and saves to disk in the
                // background.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putInt(depthPointsDensity.key, progress);
                editor.apply();
            }

            // Nothing is needed on touch start or stop, because every step is already saved.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        backButton.setOnClickListener(new ClickDispatcher(this,1));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied whenever focus returns, since the system bars can come back
        // on focus changes.
        if (hasFocus) applyImmersiveMode(getWindow().getDecorView(), true);
    }

    @Override
    public void show() {
        // Shown non-focusable and made immersive before focus is allowed, so the system bars stay
        // hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        applyImmersiveMode(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Declared as an inner class, so getContext() is the dialog's context; each instance writes
     * one boolean preference with the switch's new state.
     */
    public class DeveloperSettingToggleListener implements Switch.OnCheckedChangeListener {

        public ParamMap<String, Boolean> setting;

        public DeveloperSettingToggleListener(ParamMap<String, Boolean> setting) {
            this.setting = setting;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            AppPreferences.INSTANCE.setBooleanPref(setting, b, getContext());
        }
    }

}
