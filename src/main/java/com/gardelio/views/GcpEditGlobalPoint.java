/*
 * Form for creating or editing one ground control point in a named collection. It covers the
 * point's name, description, antenna offset, laser use, measuring duration and images. The
 * constructor inflates the layout, finds the child views, wires their listeners and registers two
 * result launchers on the hosting activity. initialize must run next, because it builds
 * gcpCreateMode and durationAdapter, which the spinner, setLaserVisible and selectDuration use. A
 * measurement goes through prepareMeasurement, which fills missing collection units, then
 * startMeasurementActivity, which sends the form values as extras. setLocalPointRecordSaved links
 * the point to a local record, then locks the form and shows the linked state.
 */
package com.gardelio.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;
import com.gardelio.activities.GCPCreateActivity.GcpCreateMode;
import com.gardelio.activities.GCPCreateActivity.GcpCreateSource;
import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.location.LocationSources.PositionSource;
import com.gardelio.views.gcp.GcpInfo;
import com.gardelio.views.tags.GcpTagView;

import app.dialog.ActionClickListener;

import app.gcp3.GcpImagesAdapter;
import app.gcp3.MeasureDurationAdapter;

import app.misc.BaseActivity;

import androidx.activity.result.contract.ActivityResultContracts;


import app.dialog2.CrsType;

import app.gcp.ui.DialogConfig;
import app.gcp.ui.DurationConfirmListener;
import app.gcp.ui.DurationTextWatcher;

import gcp.GcpPoint;

import app.gcp4.GcpCreateModel;

import android.view.inputmethod.InputMethodManager;

import app.gcp4.GcpFiles;
import app.gcp4.JsonFileAcceptor;

import java.io.File;
import app.tasks.GcpNavigationRunnable;

import app.gnss2.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import app.core.ListenerAdapter;

import app.gcp2.GcpCollectionMetadata;

import app.bindings.ViewBindings;

import app.prefs.AppPreferences;

import app.dialog4.SwitchTintColors;

import app.geo.AxisUnit;
import app.geo.UnitPreference;

import util.WindowUtils;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

public class GcpEditGlobalPoint extends ConstraintLayout {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Read from the collection's record when initialize gets a name; it stays null for a new
     * point. Its linkId records the link to localPoint.
     */
    public GcpPoint gcp;
    /**
     * Set by setLocalPointRecordSaved; its id is copied into gcp.linkId.
     */
    public GcpPoint localPoint;
    public GcpCreateModel gcpCreateMode;
    public LinearLayout gcpInfoLayout;
    public TextView outputCrsText;
    public ConstraintLayout crsInfoLayout;
    public ImageView crsImage;
    public GcpTagView importedTagView;
    public GcpTagView globalTagView;
    public GcpTagView sourceTagView;
    public GcpInfo infoCard;
    public ConstraintLayout captureLayout;
    public RecyclerView imagesRecycler;
    public EditText antennaOffsetEdit;
    public EditText descriptionEdit;
    public Spinner durationSpinner;
    public ConstraintLayout measureLayout;
    public EditText nameEdit;
    public ScrollView scrollView;
    public Context context;
    public Switch laserSwitch;
    public Callback2 listener;
    public Callback callback;
    public GcpCreateSource createSource;
    public TextView useLaserText;
    public TextView noImagesText;
    public TextView nameText;
    public TextView saveButton;
    public TextView nameErrorText;
    public ImageView unlinkIcon;
    public ConstraintLayout infoMessageLayout;
    public MeasureDurationAdapter durationAdapter;
    /**
     * Spinner positions map one to one onto these values, and -1 marks the custom entry, which
     * opens a dialog. getDurationsText allocates exactly four labels, so the list must keep four
     * entries with the custom one last.
     */
    public int[] durationOptions = {5, 15, 30, -1};
    /**
     * Spinner index of the current duration, updated by selectDuration.
     */
    public int selectedPosition;
    /**
     * The duration shown and sent to the measurement screen. Custom values outside the presets are
     * kept here as well.
     */
    public int selectedDuration;
    public String gcpName;
    public String collectionName;
    public String label;
    public boolean locked = false;
    public GcpImagesAdapter imagesAdapter = null;
    /**
     * The adapter built in setupImagesList receives this same list.
     */
    public List images = new ArrayList();
    public ActivityResultLauncher<Intent> createLauncher;
    public ActivityResultLauncher<Intent> measureLauncher;
    public TextView measurementTitle;
    // The spinner reports a selection once while being set up; that first call is skipped.
    public boolean ignoreNextSelection = true;

    /**
     * The context must be a BaseActivity, since both launchers are registered on it and the cast
     * throws otherwise. The custom-duration dialog also casts it to Activity.
     */
    public GcpEditGlobalPoint(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Attaches the layout to this view, so the findViewById calls below search its children.
        inflate(context, R.layout.gcp_edit_global_point, this);

        gcpInfoLayout = findViewById(R.id.linearlayout_gcp_info);
        outputCrsText = findViewById(R.id.textview_output_crs_gcp);
        crsInfoLayout = findViewById(R.id.constraintlayout_crs_info);
        crsImage = findViewById(R.id.imageView_gcp_crs);
        importedTagView = findViewById(R.id.tagview_imported_tag);
        globalTagView = findViewById(R.id.tagview_global_tag);
        sourceTagView = findViewById(R.id.tagview_source);

        infoCard = findViewById(R.id.gcp_edit_global_point_card);

        captureLayout = findViewById(R.id.constraintlayout_gcp_create_images_capture);
        imagesRecycler = findViewById(R.id.recyclerview_gcp_images);
        noImagesText = findViewById(R.id.textview_gcp_no_images);
        antennaOffsetEdit = findViewById(R.id.edittext_gcp_create_offset);
        useLaserText = findViewById(R.id.textview_gcp_create_use_laser);
        laserSwitch = findViewById(R.id.switch_gcp_create_laser);

        // Tints the laser switch's thumb and track with the palette from SwitchTintColors.
        SwitchTintColors switchColors = new SwitchTintColors(context);
        laserSwitch.getThumbDrawable().setTintList(switchColors.thumbTint);
        laserSwitch.getTrackDrawable().setTintList(switchColors.trackTint);

        descriptionEdit = findViewById(R.id.edittext_gcp_create_description);
        durationSpinner = findViewById(R.id.spinner_gcp_create);
        infoMessageLayout = findViewById(R.id.constraintlayout_gcp_create_info_message);
        measureLayout = findViewById(R.id.constraintlayout_gcp_create_measure);
        measurementTitle = findViewById(R.id.textview_gcp_create_measurement_title);
        saveButton = findViewById(R.id.textview_gcp_edit_global_point_save_button);
        unlinkIcon = findViewById(R.id.imageview_gcp_edit_global_point_unlink_icon);

        nameText = findViewById(R.id.textview_gcp_create_name);
        nameEdit = findViewById(R.id.edittext_gcp_create_name);
        nameErrorText = findViewById(R.id.textview_gcp_create_name_error);
        scrollView = findViewById(R.id.scrollview_gcp_create);

        // The keyboard closes when the description loses focus.
        descriptionEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The images screen needs no result here: the create screen reloads the images list in
        // onResume. Measurement results come back through measureLauncher.
        createLauncher = ((BaseActivity) this.context).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        });
        // Results from the measurement screen go to a ListenerAdapter built around this view.
        measureLauncher = ((BaseActivity) this.context).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ListenerAdapter(this));

        captureLayout.setOnClickListener(v -> {
            // Dimmed as press feedback; GcpNavigationRunnable restores it and opens the images screen.
            captureLayout.setAlpha(0.4f);
            // The Handler binds to the constructing thread's looper, and the navigation runs 100
            // ms after the tap.
            new Handler().postDelayed(new GcpNavigationRunnable(this, context, 2), 100L);
        });
        // A checked laser switch locks the antenna offset field, as in setLaserVisible.
        laserSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> antennaOffsetEdit.setEnabled(!isChecked));
        // Three paths: the first report is skipped, the last (custom) position opens an input
        // dialog, and any other position takes its preset value.
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ignoreNextSelection) {
                    ignoreNextSelection = false;
                } else if (position == durationOptions.length - 1) {
                    // The flag passed is true only when the laser switch is checked and
                    // ConnectionManager reports a connection.
                    DialogConfig dialogConfig = new DialogConfig(context, laserSwitch.isChecked() && ConnectionManager.instance.isConnected,
                            // A confirmed custom duration is selected at the custom entry's position.
                            (confirmed, duration) -> {
                                if (confirmed) {
                                    selectDuration(duration, position);
                                }
                            });
                    LayoutInflater inflater = dialogConfig.inflater;
                    
                    // Inflated with no parent, so the view gets no parent layout params until the
                    // dialog takes it.
                    final View v = inflater.inflate(R.layout.alertdialog_edittext_layout, null);

                    final EditText editText = v.findViewById(R.id.edittext_name_rename_dialog);
                    editText.setHint(R.string.gcp_measurement_duration_hint);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The keyboard shows a Done action and does not switch to full-screen extract
                    // mode in landscape.
                    editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

                    final TextView errorText = v.findViewById(R.id.textview_error_naming_rename_dialog);

                    AlertDialog alertDialog = new AlertDialog.Builder(dialogConfig.context, R.style.AlertDialogCustom).create();
                    alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                    alertDialog.setView(v);
                    // Offsets the dialog vertically by 7 percent of the available height.
                    alertDialog.getWindow().getAttributes().verticalMargin = -0.07f;

                    // Confirm is handled by DurationConfirmListener, which gets the config, the
                    // text field and the dialog.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, dialogConfig.context.getString(R.string.general_confirm), new DurationConfirmListener(dialogConfig, editText, alertDialog));

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialogConfig.context.getString(R.string.general_cancel), (dialog, which) -> {
                        // Cancel reports no new duration and closes the dialog.
                        dialogConfig.callback.onResult(false, selectedDuration);
                        alertDialog.dismiss();
                    });
                    // The watcher receives the same config whose button field is filled in after
                    // show().
                    editText.addTextChangedListener(new DurationTextWatcher(dialogConfig, editText, errorText));
                    alertDialog.setTitle(dialogConfig.context.getString(R.string.gcp_measurement_duration_custom_title));
                    // Showing the window while it is not focusable lets immersive mode be applied
                    // to its decor view first. The flag is cleared afterwards so the text field
                    // can take input.
                    alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // Only the two buttons close the dialog: back and outside touches are ignored.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    // AlertDialog creates its buttons only once shown, so these lookups must
                    // follow show(). Confirm starts disabled and greyed.
                    dialogConfig.button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    dialogConfig.button.setEnabled(false);
                    dialogConfig.button.setTextColor(dialogConfig.context.getColor(R.color.darkThemeDisabled));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dialogConfig.context.getColor(R.color.colorAccent));
                    WindowUtils.setImmersiveMode(alertDialog.getWindow().getDecorView(), true);
                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    WindowUtils.updateWindow((Activity) dialogConfig.context);
                } else {
                    // Example: position 1 takes 15.
                    int duration = durationOptions[position];
                    selectedDuration = duration;
                    selectedPosition = position;
                    selectDuration(duration, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        measureLayout.setOnClickListener(new ActionClickListener(this, context, 1));
    }

    /**
     * Binds the view to a collection and a point: a stored point (gcpName set) is read from its
     * record, a new one gets the next free name of the collection. The duration list is set up here.
     */
    public void initialize(String collectionName, String gcpName, GcpCreateSource createSource, Callback2 listener, Callback callback) {
        this.collectionName = collectionName;
        this.createSource = createSource;
        this.listener = listener;
        this.callback = callback;
        // setLaserVisible reads this model's mode, so it must not be called before initialize.
        this.gcpCreateMode = new GcpCreateModel(createSource, collectionName, context);
        if (gcpName != null) {
            this.gcp = GcpFiles.loadPoint(context, collectionName, gcpName);
            this.gcpName = gcpName;
        } else {
            String baseName = new GcpCollectionMetadata(context, collectionName).getName();
            // listFiles returns null when the records directory is missing or unreadable. In that
            // case numbering starts at 1 and no clash check is made.
            File[] recordNames = GcpFiles.getRecordsDir(context, collectionName).listFiles(JsonFileAcceptor.INSTANCE);
            int next = recordNames == null ? 1 : recordNames.length + 1;
            // The next number is the JSON record count plus one. Example: base "Site" with 3
            // records gives candidate "Site_4", which uniqueFileName resolves against the existing
            // records.
            this.gcpName = recordNames == null ? baseName + "_" + next : GcpFiles.uniqueFileName(next, baseName + "_" + next, recordNames);
        }
        this.label = this.gcpName;
        nameEdit.setText(this.gcpName);
        // A typed name is checked and taken (or refused) as it changes; a stored point keeps its own name.
        nameEdit.addTextChangedListener(new app.dialog4.GcpNameWatcher(context, collectionName, gcpCreateMode, gcpName,
                new GcpEditNameCallback(this, callback)));
        if (gcp != null && gcp.remarks != null) {
            descriptionEdit.setText(gcp.remarks);
        }
        durationAdapter = new MeasureDurationAdapter(context, getDurationsText());
        durationSpinner.setAdapter(durationAdapter);
        // A stored point keeps its measuring time; a new one starts with the adapter's default.
        int duration = gcp != null && gcp.duration > 0 ? gcp.duration : durationAdapter.duration;
        selectedDuration = duration;
        // A value outside the presets maps to the custom index. Example: 15 gives 1, and 45 gives
        // 3.
        int position = getCurrentlySelected();
        selectDuration(duration, position);
        // Because the spinner's first selection report is skipped, restoring the custom position
        // here (e.g. 45 at index 3) does not open the custom-duration dialog.
        durationSpinner.setSelection(position);
        if (gcp != null && gcp.linkId != null) {
            showLinkedState();
        }
    }

    /**
     * Shows the measure area with a red background, relabels the save button to remove the link
     * and shows the unlink icon. It makes measureLayout visible even after disableEditing has
     * hidden it.
     */
    public void showLinkedState() {
        measureLayout.setVisibility(View.VISIBLE);
        measureLayout.setBackgroundResource(R.drawable.switch_red);
        saveButton.setText(R.string.gcp_edit_remove_link);

        unlinkIcon.setVisibility(View.VISIBLE);
        unlinkIcon.setBackground(getResources().getDrawable(R.drawable.unlink_button, getContext().getTheme()));
    }

    /**
     * Shown: the laser text appears, the switch appears only in CREATE_GCP mode, and a checked
     * switch keeps the offset locked. Hidden: both are hidden and the offset field is re-enabled,
     * whatever the switch state.
     */
    public void setLaserVisible(boolean visible) {
        if (visible) {
            useLaserText.setVisibility(View.VISIBLE);
            if (gcpCreateMode.getGcpMode() == GcpCreateMode.CREATE_GCP) {
                laserSwitch.setVisibility(View.VISIBLE);
            }
            if (laserSwitch.isChecked()) {
                antennaOffsetEdit.setEnabled(false);
                return;
            }
            return;
        }
        useLaserText.setVisibility(View.GONE);
        if (gcpCreateMode.getGcpMode() == GcpCreateMode.CREATE_GCP) {
            laserSwitch.setVisibility(View.GONE);
        }
        antennaOffsetEdit.setEnabled(true);
    }

    /**
     * Linear search of durationOptions for selectedDuration. When nothing matches it falls back to
     * the last, custom index, and -1 itself also lands there.
     */
    public int getCurrentlySelected() {
        int i = 0;
        while (true) {
            int[] iArr = this.durationOptions;
            if (i >= iArr.length) {
                return iArr.length - 1;
            }
            if (iArr[i] == this.selectedDuration) {
                return i;
            }
            i++;
        }
    }

    /**
     * Each preset gets the plural string chosen by its own value, and -1 gets the custom label.
     * {5, 15, 30, -1} gives three plural labels followed by the custom text.
     */
    public String[] getDurationsText() {
        String[] labels = new String[4];
        int i = 0;
        while (true) {
            int[] iArr = this.durationOptions;
            if (i < iArr.length) {
                if (iArr[i] != -1) {
                    Resources resources = getResources();
                    int[] iArr2 = this.durationOptions;
                    labels[i] = resources.getQuantityString(R.plurals.gcp_measurement_duration, iArr2[i], new Object[]{Integer.valueOf(iArr2[i])});
                } else {
                    labels[i] = context.getString(R.string.gcp_measurement_duration_custom);
                }
                i++;
            } else {
                return labels;
            }
        }
    }

    public String getGcpDescription() {
        return descriptionEdit.getText().toString();
    }

    public String getGcpName() {
        return this.gcpName;
    }

    /**
     * Landscape hides the info block and pins nameText to the parent's top. Portrait places it
     * below gcpInfoLayout. topToTop and topToBottom are swapped between UNSET and a target so that
     * only one vertical anchor is ever active.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        LayoutParams params = (LayoutParams) this.nameText.getLayoutParams();
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            this.gcpInfoLayout.setVisibility(View.GONE);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToTop = LayoutParams.PARENT_ID;
            params.topToBottom = LayoutParams.UNSET;
        } else {
            // In portrait the info layout shows only when a gcp is set, and nameText is
            // positioned against that layout's id.
            this.gcpInfoLayout.setVisibility(this.gcp != null ? View.VISIBLE : View.GONE);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToTop = LayoutParams.UNSET;
            params.topToBottom = this.gcpInfoLayout.getId();
        }
        this.nameText.setLayoutParams(params);
    }

    /**
     * Writes the duration into the adapter and redraws its rows. The spinner's selection is not
     * moved here.
     */
    public void selectDuration(int duration, int position) {
        durationAdapter.duration = duration;
        selectedDuration = duration;
        durationAdapter.notifyDataSetChanged();
        selectedPosition = position;
    }

    /**
     * this.gcp must already be set, since both paths write its linkId. Clearing the link does
     * not re-enable editing.
     */
    public void setLocalPointRecordSaved(GcpPoint gcp) {
        localPoint = gcp;
        if (gcp != null) {
            // The parameter shadows the field, so this writes the new record's id into the edited
            // point this.gcp.
            this.gcp.linkId = localPoint.id;
            // Order matters: disableEditing hides measureLayout and showLinkedState shows it
            // again, so swapping these calls would leave it hidden.
            disableEditing();
            showLinkedState();
            return;
        }
        this.gcp.linkId = null;
    }

    /**
     * Units are filled only when the vertical unit is missing. Then a missing horizontal unit
     * becomes DEGREE and the vertical unit takes the preference default. A collection with a
     * vertical unit but no horizontal one is left as it is. Both paths then start the measurement.
     */
    public void prepareMeasurement() {
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, collectionName);
        if (metadata.getVerticalUnit() == null) {
            if (metadata.getHorizontalUnit() == null) {
                metadata.setHorizontalUnit(AxisUnit.DEGREE);
            }
            metadata.setVerticalUnit(UnitPreference.defaultUnit());
            startMeasurementActivity();
            return;
        }
        startMeasurementActivity();
    }

    /**
     * Locks the six input controls at half opacity and hides the measure area.
     */
    public void disableEditing() {
        setEnabledWithAlpha(antennaOffsetEdit, false);
        setEnabledWithAlpha(laserSwitch, false);
        setEnabledWithAlpha(captureLayout, false);
        setEnabledWithAlpha(descriptionEdit, false);
        setEnabledWithAlpha(durationSpinner, false);
        setEnabledWithAlpha(nameEdit, false);
        this.measureLayout.setVisibility(View.GONE);
    }

    /**
     * Pairs the enabled state with opacity: 1.0 when enabled, 0.5 when disabled.
     */
    public final void setEnabledWithAlpha(View view, boolean isEnabled) {
        float alphaValue;
        if (isEnabled) {
            alphaValue = 1.0f;
        } else {
            alphaValue = 0.5f;
        }
        view.setEnabled(isEnabled);
        view.setAlpha(alphaValue);
    }

    /**
     * A horizontal, fixed-size list whose adapter is built on the images field with a null third
     * argument.
     */
    public void setupImagesList() {
        imagesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        imagesRecycler.setHasFixedSize(true);
        imagesAdapter = new GcpImagesAdapter(this.images, context, null);
        imagesRecycler.setAdapter(imagesAdapter);
    }

    /**
     * True for exactly four create sources, all of them local-point, site-localization or
     * point-CRS cases.
     */
    public boolean isLocalPointMode(GcpCreateSource editMode) {
        return editMode == GcpCreateSource.CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON || editMode == GcpCreateSource.EDITING_LOCAL_POINT || editMode == GcpCreateSource.CREATING_FROM_SITE_LOCALIZATION || editMode == GcpCreateSource.CREATING_FROM_POINT_CRS;
    }

    /**
     * The stored preference keeps the uncapped duration, even when the extra below is capped.
     * Example: 90 with the laser on stores 90 but sends 60.
     */
    public void startMeasurementActivity() {
        AppPreferences.INSTANCE.setIntPref(AppPreferences.gcpMeasureDuration, selectedDuration, context);

        Intent intent = new Intent(context, GCPMeasurementActivity.class);
        intent.putExtra("gcpCollectionNameExtra", collectionName);
        boolean isLaserOn = laserSwitch.isChecked();
        int duration = selectedDuration;
        if (isLaserOn && duration > 60) {
            duration = 60;
        }
        intent.putExtra("gcpMeasureDurationExtra", duration);
        // An empty offset is sent as 0. A trailing "m" is stripped before parsing, so "1.8m" is
        // parsed as "1.8".
        if (antennaOffsetEdit.getText().toString().equals("")) {
            intent.putExtra("antennaOffsetExtra", 0);
        } else {
            String antennaOffset = antennaOffsetEdit.getText().toString();
            String subString = antennaOffset;
            if (antennaOffset.endsWith("m")) {
                subString = antennaOffset.substring(0, antennaOffset.length() - 1);
            }
            try {
                intent.putExtra("antennaOffsetExtra", ViewBindings.parseNumber(subString));
            } catch (NumberFormatException e) {
                // An unparsable offset moves focus to the field and returns without launching,
                // though the duration preference is already written.
                antennaOffsetEdit.requestFocus();
                return;
            }
        }
        intent.putExtra("withLaserExtra", isLaserOn);
        intent.putExtra("remarksExtra", descriptionEdit.getText().toString());
        intent.putExtra("gcpNameExtra", gcpName);
        measureLauncher.launch(intent, null);
    }

    /**
     * Shows an {@code AlertDialog} warning that the current position source is not compatible with the
     * input CRS or, for site localization, with the output CRS.
     *
     * @param irinfName The name of CRS.
     * @param orinfName The name of CRS.
     * @param crsType   The {@link CrsType}.
     */
    public void showIncompatibleCrsDialog(final String irinfName, final String orinfName, CrsType crsType) {
        // A connection reported by ConnectionManager selects RTK_VIDOC, otherwise GPS. Only the
        // INPUT_CRS message names the source, as "GPS" or "RTK".
        final PositionSource positionSource = ConnectionManager.instance.isConnected ? PositionSource.RTK_VIDOC : PositionSource.GPS;

        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.general_ok), (dialog, which) -> alertDialog.dismiss());
        alertDialog.setTitle(context.getString(R.string.gcp_measurement_incompatible_crs));

        // Both messages pass orinfName before irinfName. Any other CrsType shows only the title
        // and the OK button.
        switch (crsType) {
            case INPUT_CRS:
                alertDialog.setMessage(context.getString(R.string.gcp_measurement_incompatible_crs_message, positionSource == PositionSource.GPS ? "GPS" : "RTK", orinfName, irinfName));
                break;
            case OUTPUT_CRS:
                alertDialog.setMessage(context.getString(R.string.gcp_measurement_incompatible_crs_message_site_localization, orinfName, irinfName));
                break;
        }

        // The same not-focusable step as the duration dialog, so immersive mode is set before the
        // window takes focus.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
        WindowUtils.setImmersiveMode(alertDialog.getWindow().getDecorView(), true);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Declares no methods. initialize stores an instance in callback and also hands it to
     * GcpEditNameCallback.
     */
    public interface Callback {
    }

    /**
     * Declares no methods. initialize stores an instance in listener.
     */
    public interface Callback2 {
    }
}
