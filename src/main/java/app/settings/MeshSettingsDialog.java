/*
 * Shows a full-height panel docked to the right for how the mesh is drawn: three toggle rows for
 * points, wireframe and the complete mesh, and seek bars for red, green, blue, opacity and
 * density. onCreate binds the views and fills them from the stored preferences before it attaches
 * any listener. Each bar listener updates its label and saves the new value at once, scaling color
 * and opacity from the bar's 0 to 10 steps to 0 to 255. Each toggle row passes this dialog and the
 * preferences object to its own click listener, and setCheckVisibility redraws the three check
 * marks from given flags.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import app.callbacks.ButtonClickListener;
import app.prefs.AppPreferences;
import util.WindowUtils;

public class MeshSettingsDialog extends Dialog {
    public ImageView backImage;

    public SeekBar redSeekBar;
    public SeekBar greenSeekBar;
    public SeekBar blueSeekBar;
    public SeekBar opacitySeekBar;
    public SeekBar densitySeekBar;

    public TextView redValueText;
    public TextView greenValueText;
    public TextView blueValueText;
    public TextView opacityValueText;
    public TextView densityText;

    /**
     * A check mark that is VISIBLE means the toggle is on; off uses INVISIBLE rather than GONE, so
     * the rows keep their layout.
     */
    public ImageView showPointsCheck;
    public ImageView showWireframeCheck;
    public ImageView showCompleteMeshCheck;

    public ConstraintLayout showPointsLayout;
    public ConstraintLayout showWireframeLayout;
    public ConstraintLayout completeMeshLayout;

    public Activity activity;
    public SettingsDialog.SettingsCallback callback;

    /**
     * Only stores the references; the view fields stay null until onCreate looks them up.
     */
    public MeshSettingsDialog(Activity activity, SettingsDialog.SettingsCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;

    }

    /**
     * Flags are taken in the order points, wireframe, complete mesh; only the views change, not
     * the stored preferences, and the call must come after onCreate has bound the views.
     */
    public void setCheckVisibility(boolean capture, boolean live, boolean offline) {
        showPointsCheck.setVisibility(capture ? View.VISIBLE : View.INVISIBLE);
        showWireframeCheck.setVisibility(live ? View.VISIBLE : View.INVISIBLE);
        showCompleteMeshCheck.setVisibility(offline ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesh_settings);

        // Immersive mode is applied here, again after show and again each time the window regains
        // focus.
        WindowUtils.setImmersive(getWindow().getDecorView(), true);
        // Content width, full screen height, docked to the right edge.
        getWindow().setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.RIGHT);

        backImage = findViewById(R.id.imageview_mesh_settings_back);
        redSeekBar = findViewById(R.id.seekbar_mesh_settings_red);
        greenSeekBar = findViewById(R.id.seekbar_mesh_settings_green);
        blueSeekBar = findViewById(R.id.seekbar_mesh_settings_blue);
        opacitySeekBar = findViewById(R.id.seekbar_mesh_settings_opacity);
        densitySeekBar = findViewById(R.id.seekbar_mesh_settings_density);
        redValueText = findViewById(R.id.textview_mesh_settings_red_value);
        greenValueText = findViewById(R.id.textview_mesh_settings_green_value);
        blueValueText = findViewById(R.id.textview_mesh_settings_blue_value);
        opacityValueText = findViewById(R.id.textview_mesh_settings_opacity_value);
        densityText = findViewById(R.id.textview_mesh_settings_red_density);
        showPointsCheck = findViewById(R.id.imageview_check_show_points);
        showWireframeCheck = findViewById(R.id.imageview_check_show_wireframe);
        showCompleteMeshCheck = findViewById(R.id.imageview_check_show_complete_mesh);
        showPointsLayout = findViewById(R.id.constraintlayout_mesh_settings_show_points);
        showWireframeLayout = findViewById(R.id.constraintlayout_mesh_settings_show_wireframe);
        completeMeshLayout = findViewById(R.id.constraintlayout_mesh_settings_complete_mesh);

        AppPreferences prefs = AppPreferences.INSTANCE;

        // Check marks mirror the stored booleans; nothing is written back here.
        showPointsCheck.setVisibility(prefs.getBooleanPref(AppPreferences.meshShowPoints, getContext()) ? View.VISIBLE : View.INVISIBLE);
        showWireframeCheck.setVisibility(prefs.getBooleanPref(AppPreferences.meshShowWireframe, getContext()) ? View.VISIBLE : View.INVISIBLE);
        showCompleteMeshCheck.setVisibility(prefs.getBooleanPref(AppPreferences.meshShowCompleteMesh, getContext()) ? View.VISIBLE : View.INVISIBLE);

        int red = prefs.getIntPref(AppPreferences.meshRedColor, getContext());
        int green = prefs.getIntPref(AppPreferences.meshGreenColor, getContext());
        int blue = prefs.getIntPref(AppPreferences.meshBlueColor, getContext());
        int opacity = prefs.getIntPref(AppPreferences.meshOpacity, getContext());
        int density = prefs.getIntPref(AppPreferences.meshDensity, getContext());

        // Color and opacity seek bars run from 0 to 10, the stored values from 0 to 255
        redSeekBar.setProgress(Math.round(red * 10 / 255f));
        // Rounded to the nearest step, e.g. stored 127 gives 5, and 255 gives 10.
        greenSeekBar.setProgress(Math.round(green * 10 / 255f));
        blueSeekBar.setProgress(Math.round(blue * 10 / 255f));
        opacitySeekBar.setProgress(Math.round(opacity * 10 / 255f));
        // Density is stored in bar steps directly, with no scaling.
        densitySeekBar.setProgress(density);

        // Labels show the stored fraction of 255 with one decimal in the default locale, e.g. 127
        // / 255 = 0.498 shows as 0.5, matching the step 5 the bar shows.
        redValueText.setText(String.format("%.1f", red / 255f));
        greenValueText.setText(String.format("%.1f", green / 255f));
        blueValueText.setText(String.format("%.1f", blue / 255f));
        opacityValueText.setText(String.format("%.1f", opacity / 255f));
        // The density label shows the step and its double, e.g. step 3 shows as 3:6.
        densityText.setText(density + ":" + density * 2);

        // Each toggle row gets its own click listener, and all three share this dialog and the
        // preferences object.
        CaptureModeOneClickListener captureModeOneClickListener = new CaptureModeOneClickListener(this, prefs);
        showPointsLayout.setOnClickListener(captureModeOneClickListener);

        CaptureModeTwoClickListener captureModeTwoClickListener = new CaptureModeTwoClickListener(this, prefs);
        showWireframeLayout.setOnClickListener(captureModeTwoClickListener);

        CaptureModeThreeClickListener captureModeThreeClickListener = new CaptureModeThreeClickListener(this, prefs);
        completeMeshLayout.setOnClickListener(captureModeThreeClickListener);

        // Listeners are attached only after the initial progress is set, so loading the stored
        // values neither fires them nor rewrites preferences.
        redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows the step as tenths, and the saved value uses integer division,
                // e.g. step 5 saves 5 * 255 / 10 = 127, which loads again as step 5; step 10 saves
                // 255.
                redValueText.setText(String.format("%.1f", i / 10f));
                AppPreferences.INSTANCE.setIntPref(AppPreferences.meshRedColor, i * 255 / 10, getContext());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Green, blue and opacity repeat the red bar's scaling and save to their own keys.
        greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                greenValueText.setText(String.format("%.1f", i / 10f));
                AppPreferences.INSTANCE.setIntPref(AppPreferences.meshGreenColor, i * 255 / 10, getContext());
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
                blueValueText.setText(String.format("%.1f", i / 10f));
                AppPreferences.INSTANCE.setIntPref(AppPreferences.meshBlueColor, i * 255 / 10, getContext());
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
                opacityValueText.setText(String.format("%.1f",i / 10f));
                AppPreferences.INSTANCE.setIntPref(AppPreferences.meshOpacity, i * 255 / 10, getContext());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        densitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Density saves the raw step with no scaling and relabels it as step:double.
                densityText.setText(i + ":" + i * 2);
                AppPreferences.INSTANCE.setIntPref(AppPreferences.meshDensity, i, getContext());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The back icon uses a shared click listener given this dialog and the value 3.
        backImage.setOnClickListener(new ButtonClickListener(this, 3));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive mode is reapplied each time focus returns to the window.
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
}
