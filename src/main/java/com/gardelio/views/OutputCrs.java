/*
 * Panel for choosing the output coordinate reference system, either automatically detected or
 * chosen by hand. In manual mode, horizontal, vertical and geoid rows each open a
 * CrsSelectionDialog in their own mode with a handler object. The chosen values live in the name
 * and code fields, and refreshLabels shows them. The constructor restores a saved manual choice
 * from AppPreferences, and applySelection checks the fields and writes them back. The dialogs are
 * built on the activity field, so setActivity must be called before any row is tapped.
 */
package com.gardelio.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import java.util.List;

import crs.CrsSelectionDialog;

import crsdata.CrsEntry;
import crsdata.CrsRepository;

import geoidselection.GeoidSelectedHandler;

import horizontalselection.HorizontalCrsSelectedHandler;

import app.prefs.AppPreferences;

import verticalselection.VerticalCrsSelectedHandler;

import app.textfield.endicon.EndIconUtils;

public class OutputCrs extends ConstraintLayout {

    public Button manualButton;
    /**
     * Mode read by applySelection; the delayed runnables of the two mode buttons are the only code
     * here that changes it.
     */
    public boolean autoDetected = true;

    public Button autoButton;
    public TextView autoDetectedText;
    public ConstraintLayout verticalHeightMessage;
    public ConstraintLayout manualLayout;
    public ImageView verticalArrow;
    public ImageView horizontalArrow;
    public ImageView geoidArrow;
    public TextView horizontalTitle;
    public TextView verticalTitle;
    public TextView geoidTitle;
    public ConstraintLayout horizontalLayout;
    public ConstraintLayout verticalLayout;
    public ConstraintLayout geoidLayout;
    public TextView horizontalDescription;
    public TextView verticalDescription;
    public TextView geoidDescription;
    public Context context;
    /**
     * Replaced each time an arrow opens a dialog, so only the most recent dialog is referenced.
     */
    public CrsSelectionDialog crsDialog;

    public String horizontalName = "None";

    /**
     * -1 is the unset marker tested by applySelection and refreshLabels.
     */
    public int horizontalCode = -1;

    /**
     * Position of the chosen horizontal system in the repository list, handed to the vertical
     * dialog; -1 when nothing is chosen or no entry matches.
     */
    public int horizontalListIndex = -1;

    public String verticalName = "None";

    /**
     * The geoid has no code, so the text "None" is its unset marker, checked in applySelection and
     * refreshLabels.
     */
    public String geoidName = "None";

    /**
     * -1 when unset; handed to the geoid dialog.
     */
    public int verticalCode = -1;

    public OutputCrs(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.output_crs, this);

        this.context = context;

        this.autoButton = this.findViewById(R.id.button_output_cs_auto_detected);
        this.manualButton = this.findViewById(R.id.button_output_cs_manual);
        this.autoDetectedText = this.findViewById(R.id.textView_output_cs_auto_detected);
        this.verticalHeightMessage = this.findViewById(R.id.constraintLayout_output_cs_activity_vertical_height_message);
        this.manualLayout = this.findViewById(R.id.constraintlayout_output_cs_manual);
        this.verticalArrow = this.findViewById(R.id.imageview_output_cs_vertical_right_arrow);
        this.horizontalArrow = this.findViewById(R.id.imageview_output_cs_horiz_right_arrow);
        this.geoidArrow = this.findViewById(R.id.imageview_output_cs_geoid_right_arrow);
        this.horizontalTitle = this.findViewById(R.id.textView_output_cs_horiz_title);
        this.verticalTitle = this.findViewById(R.id.textView_output_cs_vertical_title);
        this.geoidTitle = this.findViewById(R.id.textView_output_cs_geoid_title);
        this.horizontalLayout = this.findViewById(R.id.constraintLayout_output_cs_horiz_cs);
        this.verticalLayout = this.findViewById(R.id.constraintLayout_output_cs_vertical_cs);
        this.geoidLayout = this.findViewById(R.id.constraintLayout_output_cs_geoid);
        this.horizontalDescription = this.findViewById(R.id.textView_output_cs_horiz_description);
        this.verticalDescription = this.findViewById(R.id.textView_output_cs_vertical_description);
        this.geoidDescription = this.findViewById(R.id.textView_output_cs_geoid_description);

        // The vertical and geoid rows start dimmed and disabled, and only the restore path below
        // enables them in this class.
        this.verticalArrow.setEnabled(false);
        this.verticalArrow.setAlpha(0.4f);
        this.verticalLayout.setEnabled(false);
        this.geoidArrow.setEnabled(false);
        this.geoidArrow.setAlpha(0.4f);
        this.geoidLayout.setEnabled(false);

        // Each mode button dims itself to 0.4 and switches the panel 200 ms later, so the press is
        // visible before the change.
        this.autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutputCrs.this.autoButton.setAlpha(0.4f);
                // new Handler() binds to the looper of the calling thread, which for click
                // callbacks is the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OutputCrs.this.autoButton.setAlpha(1f);
                        OutputCrs.this.autoDetected = true;
                        OutputCrs.this.autoButton.setBackgroundResource(R.drawable.rectangle_blue);
                        OutputCrs.this.manualButton.setBackgroundResource(R.drawable.rectangle_gray);
                        OutputCrs.this.autoDetectedText.setVisibility(VISIBLE);
                        OutputCrs.this.verticalHeightMessage.setVisibility(VISIBLE);
                        // INVISIBLE rather than GONE keeps the manual rows' space in the layout,
                        // so the panel does not change size between modes.
                        OutputCrs.this.manualLayout.setVisibility(INVISIBLE);
                    }
                }, 200);
            }
        });

        // Mirrors the auto button, but with different background drawables and the opposite
        // visibility for the three views.
        this.manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutputCrs.this.manualButton.setAlpha(0.4f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OutputCrs.this.manualButton.setAlpha(1f);
                        OutputCrs.this.autoDetected = false;
                        OutputCrs.this.manualButton.setBackgroundResource(R.drawable.rectangle_blue_assign_to);
                        OutputCrs.this.autoButton.setBackgroundResource(R.drawable.rectangle_gray_new_dataset);
                        OutputCrs.this.autoDetectedText.setVisibility(INVISIBLE);
                        OutputCrs.this.verticalHeightMessage.setVisibility(INVISIBLE);
                        OutputCrs.this.manualLayout.setVisibility(VISIBLE);
                    }
                }, 200);
            }
        });

        this.horizontalArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper dims the arrow to 0.4, and the dialog opens 50 ms later.
                EndIconUtils.createHandlerWithAlpha(OutputCrs.this.horizontalArrow, 0.4f).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OutputCrs.this.horizontalArrow.setAlpha(1f);
                        // Built on the activity field, which setActivity must have filled.
                        OutputCrs.this.crsDialog = new CrsSelectionDialog(OutputCrs.this.activity,
                                CrsSelectionDialog.Mode.HORIZONTAL_CS);
                        // The handler is attached before show, so it is in place for any selection
                        // made in the dialog.
                        OutputCrs.this.crsDialog.listener = new HorizontalCrsSelectedHandler(OutputCrs.this, 7);
                        // Gives the dialog window a transparent background, so only the dialog's
                        // own layout is drawn.
                        OutputCrs.this.crsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                OutputCrs.this.context.getResources().getColor(R.color.transparent)));
                        // Back presses and taps outside do not dismiss the dialog.
                        OutputCrs.this.crsDialog.setCancelable(false);
                        OutputCrs.this.crsDialog.setCanceledOnTouchOutside(false);
                        OutputCrs.this.crsDialog.show();
                        // Called after show, with the orientation taken from the current
                        // configuration.
                        OutputCrs.this.crsDialog.adjustToOrientation(
                                OutputCrs.this.context.getResources().getConfiguration().orientation);
                    }
                }, 50);
            }
        });

        this.horizontalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row forwards to its arrow, so tapping the row and tapping the arrow go
                // through the same delayed path.
                OutputCrs.this.horizontalArrow.performClick();
            }
        });

        this.verticalArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndIconUtils.createHandlerWithAlpha(OutputCrs.this.verticalArrow, 0.4f).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OutputCrs.this.verticalArrow.setAlpha(1f);
                        OutputCrs.this.crsDialog = new CrsSelectionDialog(OutputCrs.this.activity,
                                CrsSelectionDialog.Mode.VERTICAL_CS);
                        // The vertical dialog is given the current horizontalListIndex, which is
                        // -1 when no horizontal system is set.
                        OutputCrs.this.crsDialog.horizontalListIndex = OutputCrs.this.horizontalListIndex;
                        OutputCrs.this.crsDialog.listener = new VerticalCrsSelectedHandler(OutputCrs.this, 8);
                        OutputCrs.this.crsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                OutputCrs.this.context.getResources().getColor(R.color.transparent)));
                        OutputCrs.this.crsDialog.setCancelable(false);
                        OutputCrs.this.crsDialog.setCanceledOnTouchOutside(false);
                        OutputCrs.this.crsDialog.show();
                        OutputCrs.this.crsDialog.adjustToOrientation(
                                OutputCrs.this.context.getResources().getConfiguration().orientation);
                    }
                }, 50);
            }
        });


        this.verticalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutputCrs.this.verticalArrow.performClick();
            }
        });

        this.geoidArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndIconUtils.createHandlerWithAlpha(OutputCrs.this.geoidArrow, 0.4f).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OutputCrs.this.geoidArrow.setAlpha(1f);
                        OutputCrs.this.crsDialog = new CrsSelectionDialog(OutputCrs.this.activity,
                                CrsSelectionDialog.Mode.GEOID);
                        // The geoid dialog is given the current verticalCode, -1 when none is set.
                        OutputCrs.this.crsDialog.verticalCode = OutputCrs.this.verticalCode;
                        OutputCrs.this.crsDialog.listener = new GeoidSelectedHandler(OutputCrs.this, 10);
                        OutputCrs.this.crsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                OutputCrs.this.context.getResources().getColor(R.color.transparent)));
                        OutputCrs.this.crsDialog.setCancelable(false);
                        OutputCrs.this.crsDialog.setCanceledOnTouchOutside(false);
                        OutputCrs.this.crsDialog.show();
                        OutputCrs.this.crsDialog.adjustToOrientation(
                                OutputCrs.this.context.getResources().getConfiguration().orientation);
                    }
                }, 50);
            }
        });

        this.geoidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutputCrs.this.geoidArrow.performClick();
            }
        });


        // Restoring happens only when the saved flag says manual; in auto mode the fields keep
        // their unset defaults.
        if (!AppPreferences.instance.getBoolean(AppPreferences.instance.crsAutoDetected, this.context)) {
            // Runs the manual button's listener, whose switch to the manual rows happens 200 ms
            // later; the fields below are set at once.
            this.manualButton.performClick();
            this.horizontalName = AppPreferences.instance.getString(AppPreferences.instance.horizontalCrsName, this.context);
            this.horizontalCode = AppPreferences.instance.getInt(AppPreferences.instance.horizontalCrsCode, this.context);
            this.verticalName = AppPreferences.instance.getString(AppPreferences.instance.verticalCrsName, this.context);
            this.verticalCode = AppPreferences.instance.getInt(AppPreferences.instance.verticalCrsCode, this.context);
            this.geoidName = AppPreferences.instance.getString(AppPreferences.instance.geoidName, this.context);
            // Scans every repository entry for the saved EPSG code. The last match wins, and the
            // index stays -1 when none matches.
            List<CrsEntry> list = new CrsRepository().loadAll(this.context);
            this.horizontalListIndex = -1;
            for (CrsEntry entry : list) {
                if (entry.epsgCode == this.horizontalCode) {
                    this.horizontalListIndex = entry.listIndex;
                }
            }

            // A restored choice enables the vertical row at full opacity.
            this.verticalArrow.setEnabled(true);
            this.verticalArrow.setAlpha(1f);
            this.verticalLayout.setEnabled(true);
            // The geoid row stays disabled when the saved name is that exact text.
            if (!this.geoidName.equals("No geoids available")) {
                this.geoidArrow.setEnabled(true);
                this.geoidArrow.setAlpha(1f);
                this.geoidLayout.setEnabled(true);
            }

            // Shows the restored values in the three rows.
            this.refreshLabels();
        }
    }

    /**
     * Returns true when the current mode's values were stored. Auto mode always succeeds. Manual
     * mode needs a horizontal code, a vertical code and a geoid name other than "None"; otherwise
     * it shows a toast, writes nothing and returns false.
     */
    public boolean applySelection() {
        if (this.autoDetected) {
            // Auto mode resets each stored CRS value to its preference default, so no earlier
            // manual choice is kept.
            AppPreferences.instance.putString(AppPreferences.instance.horizontalCrsName, (String) AppPreferences.instance.horizontalCrsName.defaultValue, this.context);
            AppPreferences.instance.putInt(AppPreferences.instance.horizontalCrsCode, (Integer) AppPreferences.instance.horizontalCrsCode.defaultValue, this.context);
            AppPreferences.instance.putString(AppPreferences.instance.verticalCrsName, (String) AppPreferences.instance.verticalCrsName.defaultValue, this.context);
            AppPreferences.instance.putInt(AppPreferences.instance.verticalCrsCode, (Integer) AppPreferences.instance.verticalCrsCode.defaultValue, this.context);
            AppPreferences.instance.putString(AppPreferences.instance.geoidName, (String) AppPreferences.instance.geoidName.defaultValue, this.context);
            AppPreferences.instance.putBoolean(AppPreferences.instance.crsAutoDetected, true, this.context);

            return true;
        } else {
            // For example, a horizontal code set while verticalCode is still -1 fails this check
            // and falls through to the toast.
            if (this.horizontalCode != -1 && this.verticalCode != -1 && !this.geoidName.equals("None")) {

                AppPreferences.instance.putString(AppPreferences.instance.horizontalCrsName, this.horizontalName, this.context);
                AppPreferences.instance.putInt(AppPreferences.instance.horizontalCrsCode, this.horizontalCode, this.context);
                AppPreferences.instance.putString(AppPreferences.instance.verticalCrsName, this.verticalName, this.context);
                AppPreferences.instance.putInt(AppPreferences.instance.verticalCrsCode, this.verticalCode, this.context);
                AppPreferences.instance.putString(AppPreferences.instance.geoidName, this.geoidName, this.context);
                AppPreferences.instance.putBoolean(AppPreferences.instance.crsAutoDetected, false, this.context);

                return true;
            } else {
                Toast.makeText(this.context, "Fill all data", Toast.LENGTH_SHORT).show();

                return false;
            }
        }
    }

    /**
     * Owner for the selection dialogs; set through setActivity.
     */
    public Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes each row's title and hint from the fields. A horizontal code of 4326 gives a title
     * ending in " - EPSG:4326", and -1 gives "None" with a prompt to select.
     */
    public void refreshLabels() {
        if (this.horizontalCode != -1) {
            this.horizontalTitle.setText(this.horizontalName + " - EPSG:" + this.horizontalCode);
            this.horizontalDescription.setText("Horizontal coordinate reference system");
        } else {
            this.horizontalTitle.setText("None");
            this.horizontalDescription.setText("Select horizontal coordinate reference system");
        }

        if (this.verticalCode != -1) {
            this.verticalTitle.setText(this.verticalName + " - EPSG:" + this.verticalCode);
            this.verticalDescription.setText("Vertical coordinate reference system");
        } else {
            this.verticalTitle.setText("None");
            this.verticalDescription.setText("Select vertical coordinate reference system");
        }

        // The geoid title always shows the stored name, including "None", and only the description
        // depends on it.
        this.geoidTitle.setText(this.geoidName);
        if (this.geoidName.equals("None")) {
            this.geoidDescription.setText("Select geoid");
        } else {
            this.geoidDescription.setText("Geoid");
        }
    }
}
