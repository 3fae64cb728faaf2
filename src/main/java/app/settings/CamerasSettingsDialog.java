/*
 * Shows a full-height panel on the right edge with four seek bars for the red, green, blue and
 * opacity of the displayed cameras. Each preference is treated as a 0 to 255 value while its seek
 * bar works in tenths. Values are scaled down on load and back up on every change, and a label
 * beside each bar shows the fraction with one decimal. Every progress change is written straight
 * to AppPreferences, with no confirm step. Window placement and immersive-mode handling on create,
 * show and focus match the other settings panels.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.listeners.CamerasBackClickListener;
import app.prefs.AppPreferences;

import com.gardelio.R;

import static app.prefs.AppPreferences.cameraBlueColor;
import static app.prefs.AppPreferences.cameraGreenColor;
import static app.prefs.AppPreferences.cameraRedColor;
import static util.WindowUtils.applyImmersiveMode;

/**
 * Side panel for the color and opacity of the displayed cameras.
 */
public class CamerasSettingsDialog extends Dialog {

    public Activity activity;
    public SettingsDialog.SettingsCallback callback;

    public ImageView backButton;
    public SeekBar redSeekBar,greenSeekBar,blueSeekBar,opacitySeekBar;
    public TextView redValueText,greenValueText,blueValueText,opacityValueText;

    public CamerasSettingsDialog(Activity activity, SettingsDialog.SettingsCallback onCloseCallback) {
        super(activity);
        this.activity = activity;
        this.callback = onCloseCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cameras_settings);
        applyImmersiveMode(getWindow().getDecorView(), true);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.RIGHT);

        backButton = findViewById(R.id.imageview_cameras_settings_back);
        redSeekBar = findViewById(R.id.seekbar_cameras_settings_red);
        greenSeekBar = findViewById(R.id.seekbar_cameras_settings_green);
        blueSeekBar = findViewById(R.id.seekbar_cameras_settings_blue);
        opacitySeekBar = findViewById(R.id.seekbar_cameras_settings_opacity);
        redValueText = findViewById(R.id.textview_cameras_settings_red_value);
        greenValueText = findViewById(R.id.textview_cameras_settings_green_value);
        blueValueText = findViewById(R.id.textview_cameras_settings_blue_value);
        opacityValueText = findViewById(R.id.textview_cameras_settings_opacity_value);

        // Stored values are read once here and are not refreshed while the panel stays open.
        int redColor = AppPreferences.INSTANCE.getIntPref(cameraRedColor, getContext());
        int greenColor = AppPreferences.INSTANCE.getIntPref(cameraGreenColor, getContext());
        int blueColor = AppPreferences.INSTANCE.getIntPref(cameraBlueColor, getContext());
        int cameraOpacity = AppPreferences.INSTANCE.getIntPref(AppPreferences.cameraOpacity, getContext());

        // Scales to tenths: 128 gives 1280/255f ≈ 5.02, which rounds to 5. The multiply is done in
        // int before the float division, which cannot overflow for values on a 0 to 255 scale.
        redSeekBar.setProgress(Math.round(redColor*10/255f));
        greenSeekBar.setProgress(Math.round(greenColor*10/255f));
        blueSeekBar.setProgress(Math.round(blueColor*10/255f));
        opacitySeekBar.setProgress(Math.round(cameraOpacity*10/255f));

        // The label shows the exact stored fraction, so 128 reads 0.5. String.format uses the
        // default locale, so the decimal separator follows the device.
        redValueText.setText(String.format("%.1f", (float) redColor / 255));
        greenValueText.setText(String.format("%.1f", (float) greenColor / 255));
        blueValueText.setText(String.format("%.1f", (float) blueColor / 255));
        opacityValueText.setText(String.format("%.1f", (float) cameraOpacity / 255));

        // Listeners are attached only after the initial setProgress calls. Attached earlier,
        // onProgressChanged would fire at load and overwrite each stored value with its rounded
        // step, for example 128 becoming 127.
        redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                redValueText.setText(String.format("%.1f", i/10f));
                // Integer math scales back up: progress 5 gives 1275/10 = 127, and progress 10
                // gives 255. The write happens on every step, including steps made while dragging.
                AppPreferences.INSTANCE.setIntPref(cameraRedColor, (i*255/10), getContext());
            }

            // Only the progress callback does work; touch start and stop need nothing, because
            // each step is already saved.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                greenValueText.setText(String.format("%.1f", i/10f));
                AppPreferences.INSTANCE.setIntPref(cameraGreenColor, (i*255/10), getContext());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                blueValueText.setText(String.format("%.1f", i/10f));
                AppPreferences.INSTANCE.setIntPref(cameraBlueColor, (i*255/10), getContext());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                opacityValueText.setText(String.format("%.1f", i/10f));
                // Opacity uses the same tenths-to-255 scale as the color channels, so progress 10
                // stores 255.
                AppPreferences.INSTANCE.setIntPref(AppPreferences.cameraOpacity, (i*255/10), getContext());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        backButton.setOnClickListener(new CamerasBackClickListener(this,2));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is restored whenever the window gets focus back, because the system bars
        // can reappear on focus changes.
        if (hasFocus) applyImmersiveMode(getWindow().getDecorView(), true);
    }

    @Override
    public void show() {
        // Shown non-focusable, made immersive, then made focusable, so showing the panel does not
        // bring back the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        applyImmersiveMode(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
