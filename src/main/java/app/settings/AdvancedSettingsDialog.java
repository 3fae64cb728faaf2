/*
 * Shows a full-height settings panel on the right edge. Its five switches mirror boolean
 * preferences in AppPreferences, and each toggle is written straight back. onCreate inflates the
 * layout, binds the views and loads the stored states. Only after that does it attach listeners,
 * tint the switches and hide the rows the user or device does not qualify for. The three sub-panel
 * containers and the back button each get a click handler built from this dialog and an integer.
 * Immersive mode is applied on create, on every show and whenever the window regains focus, so the
 * system bars stay hidden while the panel is up.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ar.ArSession;
import app.auth.AuthManager;
import app.callbacks.ActionClickListener2;
import app.callbacks.ClickHandler;
import app.callbacks.ResetSettingsClickListener;
import app.callbacks.ViewClickListener;
import app.dialog4.SwitchTintColors;
import app.prefs.AppPreferences;
import app.util.ParamMap;

import com.gardelio.R;

import static app.prefs.AppPreferences.isAutoFocusEnabled;
import static app.prefs.AppPreferences.isWarningSoundEnabled;
import static app.prefs.AppPreferences.showCamerasState;
import static app.prefs.AppPreferences.showFeaturePointsState;
import static app.prefs.AppPreferences.showMeshState;
import static util.WindowUtils.applyImmersiveMode;

/**
 * Side panel with the advanced settings switches and links to the sub-settings panels.
 */
public class AdvancedSettingsDialog extends Dialog {

    /**
     * Used for the tint colors, the internal-user check and the depth-support lookup, where the
     * switch states use the dialog's own getContext().
     */
    public Activity activity;
    public SettingsDialog.SettingsCallback callback;

    public Switch meshSwitch, camerasSwitch, featurePointsSwitch, soundWarningSwitch, autoFocusSwitch;
    public ImageView backButton;
    public LinearLayout developerSettingsLayout, meshSettingsLayout;
    public ConstraintLayout meshSettingsContainer, camerasSettingsContainer, developerSettingsContainer;


    public AdvancedSettingsDialog(Activity activity, SettingsDialog.SettingsCallback onCloseCallback) {
        super(activity);
        this.activity = activity;
        this.callback = onCloseCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_settings);
        applyImmersiveMode(getWindow().getDecorView(), true);
        // Width wraps the panel content while height fills the screen, and right gravity pins the
        // panel to the right edge.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.RIGHT);

        backButton = findViewById(R.id.imageview_advanced_settings_back);
        soundWarningSwitch = findViewById(R.id.switch_advanced_settings_sound_warning);
        autoFocusSwitch = findViewById(R.id.switch_advanced_settings_auto_focus);
        featurePointsSwitch = findViewById(R.id.switch_advanced_settings_feature_points);
        camerasSwitch = findViewById(R.id.switch_advanced_settings_cameras);
        meshSwitch = findViewById(R.id.switch_advanced_settings_mesh);
        camerasSettingsContainer = findViewById(R.id.constraintlayout_advanced_settings_cameras_settings);
        meshSettingsContainer = findViewById(R.id.constraintlayout_advanced_settings_mesh_settings);
        developerSettingsContainer = findViewById(R.id.constraintlayout_advanced_settings_developer_settings_settings);
        developerSettingsLayout = findViewById(R.id.linearlayout_advanced_settings_developer_settings);
        meshSettingsLayout = findViewById(R.id.linearlayout_advanced_settings_mesh);

        // States are loaded before any listener is attached, so these setChecked calls do not
        // write the same values back to preferences.
        camerasSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(showCamerasState, getContext()));
        meshSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(showMeshState, getContext()));
        featurePointsSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(showFeaturePointsState, getContext()));
        soundWarningSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(isWarningSoundEnabled, getContext()));
        autoFocusSwitch.setChecked(AppPreferences.INSTANCE.getBooleanPref(isAutoFocusEnabled, getContext()));

        // Each listener is bound to one preference key, so toggling a switch persists at once,
        // with no save or cancel step.
        camerasSwitch.setOnCheckedChangeListener(new AdvancedSettingToggleListener(showCamerasState));
        meshSwitch.setOnCheckedChangeListener(new AdvancedSettingToggleListener(showMeshState));
        featurePointsSwitch.setOnCheckedChangeListener(new AdvancedSettingToggleListener(showFeaturePointsState));
        soundWarningSwitch.setOnCheckedChangeListener(new AdvancedSettingToggleListener(isWarningSoundEnabled));
        autoFocusSwitch.setOnCheckedChangeListener(new AdvancedSettingToggleListener(isAutoFocusEnabled));

        // One tint instance is shared by every switch, so all thumbs and tracks use the same color
        // lists.
        SwitchTintColors switchTintColors = new SwitchTintColors(activity);
        meshSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        meshSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);
        camerasSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        camerasSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);
        featurePointsSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        featurePointsSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);
        soundWarningSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        soundWarningSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);
        autoFocusSwitch.getThumbDrawable().setTintList(switchTintColors.thumbTint);
        autoFocusSwitch.getTrackDrawable().setTintList(switchTintColors.trackTint);

        // Only internal users see developer settings; for everyone else the row is set to GONE, so
        // it takes no space in the layout.
        if (!AuthManager.INSTANCE.isInternalUser(activity)) {
            developerSettingsLayout.setVisibility(View.GONE);
        }

        // The mesh row needs depth support reported as TRUE; both FALSE and UNKNOWN remove it.
        if (AppPreferences.INSTANCE.getArDepthSupport(activity) != ArSession.TriState.TRUE) {
            meshSettingsLayout.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new ResetSettingsClickListener(this,1));
        camerasSettingsContainer.setOnClickListener(new ClickHandler(this,2));
        meshSettingsContainer.setOnClickListener(new ActionClickListener2(this,1));
        developerSettingsContainer.setOnClickListener(new ViewClickListener(this,3));

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus can let the system bars come back, so immersive mode is reapplied each
        // time focus returns.
        if (hasFocus) applyImmersiveMode(getWindow().getDecorView(), true);
    }

    @Override
    public void show() {
        // The window is shown while non-focusable, and immersive mode is applied to its decor view
        // before focus is allowed again, so taking focus does not bring the system bars back.
        // Clearing the flag afterwards lets the window take focus normally.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        applyImmersiveMode(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Declared as an inner class, not a static one, so getContext() resolves to the enclosing
     * dialog; each switch gets its own instance holding the preference it writes.
     */
    public class AdvancedSettingToggleListener implements Switch.OnCheckedChangeListener {

        public ParamMap<String, Boolean> setting;

        public AdvancedSettingToggleListener(ParamMap<String, Boolean> setting) {
            this.setting = setting;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Writes the new state b for any change made after attachment, whether it comes from a
            // tap or from a programmatic setChecked.
            AppPreferences.INSTANCE.setBooleanPref(setting, b, getContext());
        }
    }

}
