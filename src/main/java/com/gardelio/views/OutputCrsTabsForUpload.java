/*
 * A layout that lets the user choose an auto-detected or manual output coordinate system for
 * upload and reports readiness plus the CRS pair to an ImportExportFragment callback. Tab clicks
 * dim the button at once and apply the state change 200 ms later. The starting tab comes from a
 * stored preference. setActivity is the only place crsView is assigned, so it must run before any
 * tab runnable or the delayed constructor task touches crsView.
 */
package com.gardelio.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import app.actions.ResultCallback;
import app.crs2.CrsPair;
import app.prefs.AppPreferences;

public class OutputCrsTabsForUpload extends ConstraintLayout {

    public Context context;

    public Button autoDetectedButton;
    public Button manualButton;
    public TextView autoDetectedText;
    public ConstraintLayout heightMessageLayout;

    public OutputCrsView crsView;
    public OutputCrsView.ImportExportFragment callback;
    public boolean isAutoDetected;
    public boolean hasPendingChange;
    public AppPreferences preferences;
    public CrsPair settings;


    public OutputCrsTabsForUpload(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the shared preferences singleton, read at the end of the constructor.
        this.preferences = AppPreferences.INSTANCE;
        this.settings = new CrsPair();

        // Default choice, overwritten at the end of the constructor by the stored preference.
        isAutoDetected = true;
        hasPendingChange = false;

        // Must precede the findViewById calls, which search this inflated layout.
        inflate(context, R.layout.output_crs_with_tabs_for_upload, this);

        this.context = context;
        autoDetectedButton = findViewById(R.id.button_output_cs_auto_detected);
        manualButton = findViewById(R.id.button_output_cs_manual);
        autoDetectedText = findViewById(R.id.textView_output_cs_auto_detected);
        heightMessageLayout = findViewById(R.id.constraintLayout_output_cs_activity_vertical_height_message);

        autoDetectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dimming is immediate; the tab state itself changes when the runnable
                // fires 200 ms later.
                autoDetectedButton.setAlpha(0.4F);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                autoDetectedButton.setAlpha(1.0F);

                                isAutoDetected = true;
                                notifyCallback();
                                autoDetectedButton.setBackgroundResource(R.drawable.rectangle_blue);
                                manualButton.setBackgroundResource(R.drawable.rectangle_gray);
                                autoDetectedText.setVisibility(VISIBLE);
                                heightMessageLayout.setVisibility(VISIBLE);
                                // INVISIBLE keeps the CRS view's space, so switching tabs does not
                                // reflow the layout.
                                crsView.setVisibility(INVISIBLE);
                            }
                        },
                        200);
            }
        });


        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualButton.setAlpha(0.4F);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                manualButton.setAlpha(1.0F);

                                isAutoDetected = false;
                                notifyCallback();
                                manualButton.setBackgroundResource(R.drawable.rectangle_blue_assign_to);
                                autoDetectedButton.setBackgroundResource(R.drawable.rectangle_gray_new_dataset);
                                autoDetectedText.setVisibility(INVISIBLE);
                                heightMessageLayout.setVisibility(INVISIBLE);
                                crsView.setVisibility(VISIBLE);
                            }
                        },
                        200);
            }
        });

        // When the stored preference is true, no click is simulated and the layout keeps its
        // inflated appearance.
        isAutoDetected = preferences.getBooleanPref(AppPreferences.isCsAutoDetectedSelected, context);
        if(!isAutoDetected) {
            // performClick runs the manual handler, which defers its work 200 ms, giving the
            // caller time to call setActivity.
            manualButton.performClick();
        }

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // Installs a ResultCallback as the CRS view's listener 100 ms after
                        // construction, then asks the view to notify it.
                        crsView.changeListener = new ResultCallback(OutputCrsTabsForUpload.this, 7);
                        crsView.notifyChangeListener();
                    }
                },
                100);
    }


    /**
     * notifyCallback notifies to the callback the result of changes.
     */
    public void notifyCallback() {
        if (callback != null) {
            // Ready when on the auto tab or when a manual change is pending; for example, manual
            // with hasPendingChange false reports false.
            callback.onChanged(isAutoDetected || hasPendingChange, settings);
        }
    }

    /**
     * Passes the activity to the embedded output CRS view and sets its upload mode.
     * @param activity
     */
    public void setActivity(Activity activity) {
        // Looks up the embedded view here rather than in the constructor, then hands it the
        // activity and the upload mode.
        crsView = (OutputCrsView)findViewById(R.id.constraintlayout_main_output_crs);
        OutputCrsView.Mode mode = OutputCrsView.Mode.UPLOADING_RTK_PROJECT_TO_CLOUD;

        crsView.activity = activity;
        crsView.mode = mode;
    }
}
