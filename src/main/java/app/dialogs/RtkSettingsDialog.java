/*
 * Settings dialog for a mock location device, with an RTK or a plain title depending on isRtk.
 * onCreate loads the stored RTK offsets, converts them to display units and fills three edit
 * fields. It shows the saved input CRS name and EPSG code when one exists, and wires Cancel and
 * Save to CamerasBackClickListener kinds 1 and 3. Tapping the CRS row opens a CrsSearchDialog,
 * whose choice updates crsName and epsgCode in memory, and the two info icons open explanation
 * dialogs. Every tap dims its view to 0.4 and acts 100 ms later.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.textfield.endicon.EndIconUtils;
import app.gcp.ui.SwitchClickListener;
import app.dialog2.OffsetInfoDialog;
import app.prefs.AppPreferences;
import util.WindowUtils;
import app.format.UnitConverter;
import app.listeners.CamerasBackClickListener;

import com.gardelio.R;
import android.view.WindowManager;
import android.content.DialogInterface;

public class RtkSettingsDialog extends Dialog {

    public ConstraintLayout crsLayout;
    public ImageView crsArrow;
    public Context appContext;
    public TextView cancelButton;
    public TextView saveButton;
    public EditText offsetXEdit;
    public EditText offsetYEdit;
    public EditText offsetZEdit;
    public UnitConverter converter;
    /**
     * These defaults stay in place when no input CRS is stored. The -1 matches the value onCreate
     * treats as "none stored".
     */
    public String crsName = "None";
    public int epsgCode = -1;
    public TextView crsTitle;
    public TextView crsSubtitle;
    public ImageView inputCsInfoIcon;
    public ImageView offsetInfoIcon;
    public TextView offsetTitle;
    public boolean isRtk;

    public RtkSettingsDialog(Context context, boolean isRtk) {
        super(context);
        appContext = context;
        this.isRtk = isRtk;
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public void updateCrsDisplay() {
        crsTitle.setText(crsName);
        crsSubtitle.setText("EPSG Code: " + epsgCode);
    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtk_settings);
        WindowUtils.applyFullScreen(this.getWindow().getDecorView(), true);
        cancelButton = findViewById(R.id.textview_rtksettings_cancel);
        offsetTitle = findViewById(R.id.textview_rtksettings_offset);
        saveButton = findViewById(R.id.textview_rtksettings_save);
        offsetXEdit = findViewById(R.id.edittext_rtksettings_offset_X);
        offsetYEdit = findViewById(R.id.edittext_rtksettings_offset_Y);
        offsetZEdit = findViewById(R.id.edittext_rtksettings_offset_Z);
        crsLayout = findViewById(R.id.constraintlayout_rtksettings_crs);
        crsArrow = findViewById(R.id.imageView_rtksettings_crs_arrow);
        crsTitle = findViewById(R.id.textView_rtksettings_crs_title);
        crsSubtitle = findViewById(R.id.textView_rtksettings_crs_subtitle);
        inputCsInfoIcon = findViewById(R.id.imageview_rtksettings_input_cs_information);
        offsetInfoIcon = findViewById(R.id.imageview_rtksettings_offset_information);

        TextView titleText = findViewById(R.id.textview_rtksettings_title);
        if (isRtk) {
            titleText.setText("RTK Mock Location Device Settings");
        } else {
            titleText.setText("Mock Location Device Settings");
        }

        converter = new UnitConverter();
        float[] rtkOffsets = AppPreferences.INSTANCE.getRtkOffset(appContext);
        // Each of the three offsets is converted from its stored unit to the display unit before
        // it is shown.
        rtkOffsets[0] = (float) converter.toDisplayDistance(rtkOffsets[0]);
        rtkOffsets[1] = (float) converter.toDisplayDistance(rtkOffsets[1]);
        rtkOffsets[2] = (float) converter.toDisplayDistance(rtkOffsets[2]);
        // Concatenating with an empty string gives Float.toString, so 0.5 shows as "0.5" and 2
        // shows as "2.0".
        offsetXEdit.setText("" + rtkOffsets[0]);
        offsetYEdit.setText("" + rtkOffsets[1]);
        offsetZEdit.setText("" + rtkOffsets[2]);

        // The offset title includes the label of the current distance unit.
        offsetTitle.setText(appContext.getString(R.string.rtk_offset_title, converter.getDistanceLabel(appContext.getResources())));

        // Cancel and Save share one listener class, told apart by kind 1 and kind 3.
        cancelButton.setOnClickListener(new CamerasBackClickListener(this, 1));

        int crsCode = AppPreferences.INSTANCE.getIntPref(AppPreferences.inputCsCode, appContext);
        // A stored code of -1 means no input CRS was saved, so "None" and -1 stay.
        if (crsCode != -1) {
            crsName = AppPreferences.INSTANCE.getStringPref(AppPreferences.inputCsName, appContext);
            // This reads the same key as crsCode a second time.
            epsgCode = AppPreferences.INSTANCE.getIntPref(AppPreferences.inputCsCode, appContext);
            updateCrsDisplay();
        }

        saveButton.setOnClickListener(new CamerasBackClickListener(this, 3));

        crsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is given the arrow and 0.4, and the arrow returns to full opacity
                // when the delayed run starts.
                EndIconUtils.createHandlerWithAlpha(crsArrow, 0.4f).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        crsArrow.setAlpha(1.0f);
                        // appContext must be an Activity here, or the cast throws.
                        final CrsSearchDialog crsDialog = new CrsSearchDialog((Activity) appContext, CrsSearchDialog.SearchMode.INPUT_CS, null, false);
                        // The chosen input CRS is shown here and kept until save.
                        crsDialog.selectionListener = crs -> {
                            crsName = crs.name;
                            epsgCode = crs.code;
                            updateCrsDisplay();
                        };
                        crsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(appContext.getResources().getColor(R.color.transparent)));
                        // Neither the back button nor a tap outside closes the search dialog.
                        crsDialog.setCancelable(false);
                        crsDialog.setCanceledOnTouchOutside(false);
                        crsDialog.show();
                        // The dialog is sized after show, for the current orientation.
                        crsDialog.resizeForOrientation(appContext.getResources().getConfiguration().orientation);
                    }
                }, 100);
            }
        });

        inputCsInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndIconUtils.createHandlerWithAlpha(inputCsInfoIcon, 0.4f).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputCsInfoIcon.setAlpha(1.0f);
                        AlertDialog dialog = new AlertDialog.Builder(appContext, R.style.AlertDialogCustom).create();
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, appContext.getString(R.string.general_ok), new SwitchClickListener(dialog, 1));
                        dialog.setTitle((CharSequence) appContext.getString(R.string.rtk_crs_info_alert_title));
                        dialog.setMessage((CharSequence) appContext.getString(R.string.rtk_crs_info_alert_message));
                        // The alert is shown unfocusable, made full screen and only then made
                        // focusable, the same order OutputCrsDialog.show uses.
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        dialog.show();
                        // An AlertDialog creates its buttons only when shown, so the color is set
                        // after show.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getColor(R.color.colorAccent));
                        WindowUtils.applyFullScreen(dialog.getWindow().getDecorView(), true);
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }, 100);
            }
        });

        offsetInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndIconUtils.createHandlerWithAlpha(offsetInfoIcon, 0.4f).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        offsetInfoIcon.setAlpha(1.0f);
                        // OTHER selects which offset explanation is shown.
                        OffsetInfoDialog offsetInfoDialog= new OffsetInfoDialog(appContext, OffsetInfoDialog.OffsetInfoType.OTHER);
                        offsetInfoDialog.show();
                    }
                }, 100);
            }
        });
    }
}
