/*
 * Shows a full-height panel docked to the right for trigger settings: distance and angle
 * thresholds for the device-pose mode, an overlap value for the overlap mode, buttons for the two
 * modes, a reset button and a link that opens a web page. onCreate binds the views, sets the bar
 * minimums and attaches the three seek listeners, then calls loadSettings, which reads preferences
 * into the bars, the labels and the distanceProgress and angleProgress fields. The seek listeners
 * read this dialog's public views and fields and save each change straight to preferences.
 * setSelectedMode swaps which mode button is highlighted and which panel is visible.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.gardelio.R;

import app.callbacks.ActionDispatcher;
import app.callbacks.ClickHandler;
import app.callbacks.DialogActionTask;
import app.callbacks.PanelActionDispatcher;
import app.callbacks.ResetSettingsClickListener;
import app.dialog4.UrlOpener;
import app.format.UnitConverter;
import app.prefs.AppPreferences;
import util.WindowUtils;
import ui.PressFadeListener;

import java.text.DecimalFormat;

public class SettingsDialog extends Dialog {
    public static final int DEFAULT_INT = 0;

    public Activity activity;
    public SettingsDialog.SettingsCallback callback;

    public SeekBar distanceSeekBar;
    public SeekBar angleSeekBar;
    public SeekBar overlapSeekBar;
    public TextView distanceText;
    public TextView angleText;
    public TextView overlapText;

    public ImageView backImage;

    /**
     * Current bar positions, also written by DistanceSeekListener and AngleSeekListener; distance
     * counts hundredths of a meter.
     */
    public int distanceProgress;
    public int angleProgress;

    /**
     * Turns distance bar progress into the shown number and unit; it must exist before
     * updateDistanceText runs.
     */
    public UnitConverter distanceConverter;

    public ConstraintLayout advancedSettingsLayout;
    public Button devicePoseButton;
    public Button overlapButton;
    public ConstraintLayout devicePoseLayout;
    public ConstraintLayout overlapLayout;
    public Button resetButton;
    public TextView learnMoreText;

    public SettingsDialog(Activity activity, SettingsDialog.SettingsCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;

    }

    /**
     * true highlights the overlap button and shows only the overlap panel; false highlights the
     * device-pose button and shows only its panel, and GONE takes the hidden panel out of the
     * layout. Only the views change; the isOverlapTrigger preference is not written here.
     */
    public final void setSelectedMode(boolean overlap) {
        if (overlap) {
            overlapButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.rectangle_blue_assign_to));
            devicePoseButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.rectangle_gray_new_dataset));
        }
        else {
            devicePoseButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.rectangle_blue));
            overlapButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.rectangle_gray));
        }
        devicePoseLayout.setVisibility(overlap ? View.GONE : View.VISIBLE);
        overlapLayout.setVisibility(overlap ? View.VISIBLE : View.GONE);
    }

    public void updateDistanceText(int progress) {
        // #.# gives at most one decimal and drops a trailing zero, so 1.0 shows as 1.
        DecimalFormat df = new DecimalFormat("#.#");
        // The converter is given raw bar progress, not meters.
        double distance = distanceConverter.toDisplayDistance(progress);
        String unitString = distanceConverter.getDistanceUnitSymbol();

        String settingText = df.format(distance) + " " + unitString;
        distanceText.setText(settingText);
    }

    public void loadSettings() {
        AppPreferences prefs = AppPreferences.INSTANCE;

        float distance = prefs.getFloatPref(AppPreferences.distanceThresholdInMeters, getContext());
        // Meters become hundredths for the bar, cut toward zero, e.g. 1.5 gives 150.
        distanceProgress = (int) (distance * 100);

        angleProgress = prefs.getIntPref(AppPreferences.angleThresholdInDegree, getContext());

        int overlapValue = prefs.getIntPref(AppPreferences.overlapValue, getContext());

        // The seek listeners are already attached, so a change in progress here fires them, which
        // refreshes the labels and writes the value back; distance goes back as progress / 100, so
        // 150 is saved as 1.5 again.
        distanceSeekBar.setProgress(distanceProgress);
        angleSeekBar.setProgress(angleProgress);
        overlapSeekBar.setProgress(overlapValue);

        // Labels are also set directly, because a progress that does not change does not fire the
        // listeners.
        updateDistanceText(distanceProgress);
        angleText.setText(getContext().getString(R.string.settings_trigger_pose_angle_value, angleProgress));
        overlapText.setText(getContext().getString(R.string.settings_trigger_overlap_value, overlapValue));

        setSelectedMode(prefs.getBooleanPref(AppPreferences.isOverlapTrigger, getContext()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        distanceConverter = new UnitConverter();
        setContentView(R.layout.activity_settings);

        WindowUtils.setImmersive(getWindow().getDecorView(), true);
        getWindow().setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.RIGHT);

        distanceSeekBar = findViewById(R.id.seekbar_settings_distance);
        angleSeekBar = findViewById(R.id.seekbar_settings_angle);
        overlapSeekBar = findViewById(R.id.seekbar_settings_overlap);
        distanceText = findViewById(R.id.textview_settings_distance_value);
        angleText = findViewById(R.id.textview_settings_angle_value);
        overlapText = findViewById(R.id.textview_settings_overlap_value);
        backImage = findViewById(R.id.imageview_settings_back);

        advancedSettingsLayout = findViewById(R.id.constraintlayout_settings_advanced_settings);
        devicePoseButton = findViewById(R.id.button_settings_device_pose);
        overlapButton = findViewById(R.id.button_settings_image_overlap);
        devicePoseLayout = findViewById(R.id.constraintLayout_settings_device_pose);
        overlapLayout = findViewById(R.id.constraintLayout_settings_overlap);
        resetButton = findViewById(R.id.button_settings_reset);
        learnMoreText = findViewById(R.id.textview_settings_learn_more);

        distanceConverter = new UnitConverter();

        // Both bars start at 1, and setProgress clamps to that minimum, so a stored 0 appears as
        // 1.
        angleSeekBar.setMin(1);
        distanceSeekBar.setMin(1);

        // The link, the mode buttons and the back icon use touch handlers wrapped in
        // PressFadeListener, while reset and the advanced settings row use click listeners; each
        // action object is given this dialog and a number.
        learnMoreText.setOnTouchListener(new PressFadeListener(new UrlOpener(activity.getString(R.string.web_url_catch_settings), activity)));
        overlapButton.setOnTouchListener(new PressFadeListener(new PanelActionDispatcher(this, 3)));
        devicePoseButton.setOnTouchListener(new PressFadeListener(new DialogActionTask(this, 4)));
        resetButton.setOnClickListener(new ResetSettingsClickListener(this, 2));
        advancedSettingsLayout.setOnClickListener(new ClickHandler(this, 3));
        backImage.setOnTouchListener(new PressFadeListener(new ActionDispatcher(this, 6)));

        distanceSeekBar.setOnSeekBarChangeListener(new DistanceSeekListener(this));

        angleSeekBar.setOnSeekBarChangeListener(new AngleSeekListener(this));

        overlapSeekBar.setOnSeekBarChangeListener(new OverlapSeekListener(this));

        // Must come last, because it needs the bound views and the converter and fires the
        // listeners attached above.
        loadSettings();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowUtils.setImmersive(getWindow().getDecorView(), true);
        }
    }

    @Override
    public void show() {
        // Show without focus, apply the decor view setup, then make the window focusable again
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setImmersive(getWindow().getDecorView(), true);
        // Clearing the flag lets the dialog take focus and input again once it is on screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Has no methods; both dialogs store an instance of it.
     */
    public interface SettingsCallback {
    }
}
