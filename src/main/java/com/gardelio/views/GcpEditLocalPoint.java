/*
 * A form for entering a control point in local X/Y/Z coordinates, with a name and an optional
 * horizontal and vertical accuracy. Each edit of a coordinate or accuracy field runs
 * validateInput, which parses the text into localX, localY, localZ, horizAccuracy and vertAccuracy
 * and turns the save button on or off. initialize must run before saving: it sets the collection,
 * mode and callback, and loads an existing point. savePoint builds an ImportedPoint and finds an
 * axis unit, from the stored point, from the collection, or from a CRS dialog. linkPoint then
 * writes the entry and finishes the hosting Activity.
 */
package com.gardelio.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;
import com.gardelio.activities.GCPCreateActivity;

import analytics.MixpanelEvents;

import app.actions.InternalFeaturesResultListener;
import app.dialogs.AxesOrientationDialog;
import app.dialogs.ImportedFileCrsDialog;
import app.geo.AxisUnit;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpCreateModel;
import app.gcp4.GcpFiles;
import app.gcp4.ImportedPoint;

import app.bindings.ViewBindings;

import gcp.GcpMetadata;
import gcp.GcpPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * View used for editing a local point.
 */
@SuppressWarnings("unused")
public class GcpEditLocalPoint extends ConstraintLayout
{

    /**
     * Kept from the constructor; savePoint and linkPoint cast it to Activity, so the view must be
     * created with an Activity context.
     */
    public Context context;
    public EditText xEdit;
    public EditText yEdit;
    public EditText zEdit;
    public EditText horizAccuracyEdit;
    public EditText vertAccuracyEdit;
    public ConstraintLayout saveButton;
    public ImageView unlinkIcon;
    public TextView saveLabel;
    public EditText nameEdit;
    public TextView nameErrorText;
    /**
     * Stored by initialize; Callback2 declares no methods, so nothing is called on it here.
     */
    public Callback2 callback;
    public String gcpId;
    /**
     * Null means a new point, and savePoint then asks GcpFiles for a unique local name; initialize
     * and an accepted typed name set it.
     */
    public String gcpName;
    /**
     * While true, validateInput keeps the save button disabled.
     */
    public boolean readOnly;
    @Nullable
    public GcpPoint gcpInfo;
    /**
     * Last values parsed by validateInput; they change only when all three fields parse, so they
     * can lag behind the text shown.
     */
    public double localX;
    public double localY;
    public double localZ;
    /**
     * -1 means no accuracy; validateInput always sets both accuracies together, so they are either
     * both -1 or both parsed.
     */
    public double horizAccuracy;
    public double vertAccuracy;
    public GCPCreateActivity.GcpCreateSource mode;
    public GcpCreateModel pointStore;
    public TextView horizAccuracyLabel;
    public TextView vertAccuracyLabel;
    public TextView horizOptionalLabel;
    public TextView vertOptionalLabel;
    /**
     * Set only when savePoint opens the CRS dialog; onConfigurationChanged forwards orientation
     * changes to it.
     */
    public ImportedFileCrsDialog measuringDialog;
    public MixpanelEvents dataLoader;
    /**
     * The collection name given to initialize, used for every metadata and file lookup.
     */
    public String projectId;

    //=================================================================================================================
    // external stuff
    //=================================================================================================================

    public GcpEditLocalPoint(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        this.gcpId = null;
        this.gcpName = null;
        this.readOnly = false;
        this.gcpInfo = null;
        // -1 is the "no accuracy" marker that savePoint tests for.
        this.horizAccuracy = -1;
        this.vertAccuracy = -1;

        this.context = context;

        // The layout must be inflated before the findViewById lookups below, which would otherwise
        // find nothing.
        inflate(context, R.layout.gcp_edit_local_point, this);

        this.xEdit = (EditText) this.findViewById(R.id.edittext_edit_local_point_position_x);
        this.yEdit = (EditText) this.findViewById(R.id.edittext_edit_local_point_position_y);
        this.zEdit = (EditText) this.findViewById(R.id.edittext_edit_local_point_position_z);
        this.horizAccuracyEdit = (EditText) this.findViewById(R.id.edittext_edit_local_point_horiz_accuracy);
        this.vertAccuracyEdit = (EditText) this.findViewById(R.id.edittext_edit_local_point_vertical_accuracy);
        this.saveButton = (ConstraintLayout) findViewById(R.id.constraintlayout_gcp_edit_local_point_save);
        this.unlinkIcon = (ImageView) this.findViewById(R.id.imageview_gcp_edit_local_point_unlink_icon);
        this.saveLabel = (TextView) this.findViewById(R.id.textview_gcp_edit_local_point_save_button);
        this.nameEdit = (EditText) findViewById(R.id.edittext_edit_local_point_name);
        this.nameErrorText = (TextView) this.findViewById(R.id.textview_edit_local_point_name_error);
        this.horizAccuracyLabel = (TextView) this.findViewById(R.id.textview_edit_local_point_horiz_accuracy);
        this.vertAccuracyLabel = (TextView) this.findViewById(R.id.textview_edit_local_point_vertical_accuracy);
        this.horizOptionalLabel = (TextView) this.findViewById(R.id.textview_edit_local_point_horiz_accuracy_optional);
        this.vertOptionalLabel = (TextView) this.findViewById(R.id.textview_edit_local_point_vertical_accuracy_optional);

        this.saveButton.setOnClickListener(new PressFeedbackListener(this));
        // Each field gets its own InputWatcher; only its afterTextChanged does anything. The name
        // field is not watched here; initialize attaches a separate name watcher.
        this.xEdit.addTextChangedListener(new InputWatcher());
        this.xEdit.setOnFocusChangeListener(new InputWatcher());
        this.yEdit.addTextChangedListener(new InputWatcher());
        this.yEdit.setOnFocusChangeListener(new InputWatcher());
        this.zEdit.addTextChangedListener(new InputWatcher());
        this.zEdit.setOnFocusChangeListener(new InputWatcher());
        this.horizAccuracyEdit.addTextChangedListener(new InputWatcher());
        this.horizAccuracyEdit.setOnFocusChangeListener(new InputWatcher());
        this.vertAccuracyEdit.addTextChangedListener(new InputWatcher());
        this.vertAccuracyEdit.setOnFocusChangeListener(new InputWatcher());

        this.dataLoader = new MixpanelEvents();
        this.dataLoader.startTimer();
    }


    /**
     * Binds the view to a collection and, when gcpName is set, to that stored point, whose name and
     * local coordinates are shown.
     */
    public void initialize(String collectionName, String gcpName, GCPCreateActivity.GcpCreateSource mode, Callback2 callback)
    {
        this.projectId = collectionName;
        this.gcpName = gcpName;
        this.mode = mode;
        this.callback = callback;
        // A new store is built on every initialize call and handed to the name watcher below.
        this.pointStore = new GcpCreateModel(mode, collectionName, this.context);
        if (gcpName != null)
        {
            this.gcpInfo = GcpFiles.loadPoint(this.context, collectionName, gcpName);
            // The name is set before the name watcher is attached, so the initial name is not
            // checked. The setText calls below do fire InputWatcher: after x only, y is still
            // empty and save stays off; after z, all three parse and localX..localZ take the
            // loaded values.
            this.nameEdit.setText(gcpName);
            if (this.gcpInfo != null && this.gcpInfo.coordinates != null && this.gcpInfo.coordinates.length >= 3)
            {
                this.xEdit.setText(String.valueOf(this.gcpInfo.coordinates[0]));
                this.yEdit.setText(String.valueOf(this.gcpInfo.coordinates[1]));
                this.zEdit.setText(String.valueOf(this.gcpInfo.coordinates[2]));
            }
        }
        // A typed name is checked as it changes: a taken one is kept for savePoint, a refused one
        // shows its message and holds the save button.
        this.nameEdit.addTextChangedListener(new app.dialog4.GcpNameWatcher(this.context, collectionName, this.pointStore, gcpName,
                new app.dialog4.GcpNameWatcher.NameCheckListener() {
                    @Override
                    public void onNameAccepted(String name) {
                        GcpEditLocalPoint.this.gcpName = name;
                        nameErrorText.setVisibility(View.GONE);
                        validateInput();
                    }

                    @Override
                    public void onNameRejected(String reason) {
                        nameErrorText.setVisibility(View.VISIBLE);
                        nameErrorText.setText(reason);
                        setSaveEnabled(false);
                    }
                }));
    }


    public String getGcpName()
    {
        return this.gcpName;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Keeps the open CRS dialog's tab in step with the new screen orientation.
        ImportedFileCrsDialog diag = this.measuringDialog;
        if (diag != null)
            diag.selectTab(newConfig.orientation);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
    }


    /**
     * Disable the input fields and show the stored values
     */
    public void refreshFields()
    {
        // Every input, the name included, is locked at half opacity so nothing can change while
        // the point is being stored.
        this.setViewEnabled(this.xEdit, false);
        this.setViewEnabled(this.yEdit, false);
        this.setViewEnabled(this.zEdit, false);
        this.setViewEnabled(this.horizAccuracyEdit, false);
        this.setViewEnabled(this.vertAccuracyEdit, false);
        this.setViewEnabled(this.nameEdit, false);

        // Exactly three decimals: localX 12.5 shows as "12.500", and a missing accuracy (-1) shows
        // as "-1.000". The setText calls fire InputWatcher, so validateInput runs again on this
        // formatted text.
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(3);
        this.xEdit.setText(formatter.format(this.localX));
        this.yEdit.setText(formatter.format(this.localY));
        this.zEdit.setText(formatter.format(this.localZ));
        this.horizAccuracyEdit.setText(formatter.format(this.horizAccuracy));
        this.vertAccuracyEdit.setText(formatter.format(this.vertAccuracy));
    }


    public void setSaveEnabled(boolean enabled)
    {
        this.saveButton.setEnabled(enabled);
        // The background follows the enabled state: blue when enabled, gray when disabled.
        int resId = enabled ? R.drawable.switch_blue : R.drawable.switch_gray;
        this.saveButton.setBackgroundResource(resId);
    }


    public void setViewEnabled(View view, boolean enabled)
    {
        // Disabled views are drawn at half opacity as well as made unresponsive.
        float alpha = enabled ? 1.0f : 0.5f;
        view.setAlpha(alpha);
        view.setEnabled(enabled);
    }


    //=================================================================================================================
    // internal stuff
    //=================================================================================================================

    public static final int DEFAULT_STATE = 0x000;


    public interface Callback2
    {
    }


    /**
     * Build the point from the entered values and link it
     */
    public void savePoint()
    {
        // A new point without an accepted name gets a unique generated local name.
        String label = this.gcpName == null ? GcpFiles.uniqueLocalName(this.context, this.projectId) : this.gcpName;
        ImportedPoint point;

        // validateInput sets the accuracies only as a pair, so testing one decides between the
        // six-value and the four-value constructor.
        if (this.horizAccuracy != -1)
        {
            point = new ImportedPoint(label, this.localX, this.localY, this.localZ, this.horizAccuracy, this.vertAccuracy);
        }
        else
        {
            point = new ImportedPoint(label, this.localX, this.localY, this.localZ);
        }

        // Editing reuses the stored point's axis unit; gcpInfo must have been loaded by initialize
        // for this path.
        if (this.mode == GCPCreateActivity.GcpCreateSource.EDITING_LOCAL_POINT)
        {
            this.linkPoint(point, true, this.gcpInfo.axisUnit);
        }
        else
        {
            // Otherwise the collection's local axis unit is used; if none is recorded yet, the
            // user must choose one in the CRS dialog.
            AxisUnit projUnit = (new GcpCollectionMetadata(this.context, this.projectId)).getLocalAxisUnit();
            if (projUnit != null)
            {
                this.linkPoint(point, true, projUnit);
            }
            else
            {
                // Starts crs dialog for local xyz coordinates
                this.measuringDialog = new ImportedFileCrsDialog((Activity) this.context, point, this.projectId, OutputCrsView.Mode.MEASURING_GCP);
                // The dialog gets a transparent window and cannot be dismissed by Back or by
                // touching outside it, so the user has to pick a unit before the flow goes on.
                this.measuringDialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.transparent)));
                this.measuringDialog.setCancelable(false);
                this.measuringDialog.setCanceledOnTouchOutside(false);
                this.measuringDialog.show();
                // The result goes to an InternalFeaturesResultListener that holds this view and
                // the point built above.
                this.measuringDialog.tabsListener = new InternalFeaturesResultListener(this, point);
                // The first tab is picked from the current orientation; onConfigurationChanged
                // updates it later.
                this.measuringDialog.selectTab(this.context.getResources().getConfiguration().orientation);
            }
        }
    }


    /**
     * Stores the point with the given axis unit; does nothing unless isLocal is set.
     */
    public void linkPoint(ImportedPoint point, boolean isLocal, AxisUnit axisUnit)
    {
        // With isLocal false nothing happens, not even the lock or the finish.
        if (isLocal)
        {
            // Fields are locked and show the stored values before the write.
            this.refreshFields();

            ArrayList<ImportedPoint> arr = new ArrayList<>();
            arr.add(point);
            GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(this.context, this.projectId);
            // The unit is recorded only for the collection's first point; later points keep the
            // existing unit even when axisUnit differs.
            if (gcpCollectionMetadata.getLocalAxisUnit() == null)
            {
                gcpCollectionMetadata.setLocalAxisUnit(axisUnit);
            }

            // Metadata is addressed by collection and point label, so the label chosen in
            // savePoint names the entry.
            GcpMetadata gcpMetadata = new GcpMetadata(this.context, this.projectId, point.label);
            // The entry is written with easting/northing axes and the given unit; arr holds only
            // this point.
            gcpMetadata.writeGcpEntry(true, false, arr.get(0), AxesOrientationDialog.AxesOrientation.EASTING_NORTHING, axisUnit, null);

            // The follow-up runs 50 ms later on the calling thread's looper, after the entry has
            // been written. The no-argument Handler needs a Looper on the calling thread.
            // Back to the point list, which shows every point again for result 5 (as a saved global point does).
            new Handler().postDelayed(() -> {
                ((Activity) this.context).setResult(5);
                ((Activity) this.context).finish();
            }, 50);
        }
    }


    /**
     * Validate the input fields
     */
    public void validateInput()
    {
        // The save button stays disabled until all coordinates are valid
        boolean validInput = false;

        // Example: "1", "2" and "" leave save disabled and the stored coordinates unchanged. "1",
        // "2" and "3" store 1, 2 and 3.
        String[] numbers = new String[]{this.xEdit.getText().toString(), this.yEdit.getText().toString(), this.zEdit.getText().toString()};

        if (numbers[0].equals("") || numbers[1].equals("") || numbers[2].equals(""))
        {
            // Not everything filled in yet

            // Disable save button
            this.setSaveEnabled(validInput);
            return;
        }

        // Not everything may be numerical yet
        double[] coords = ViewBindings.parseNumbers(numbers);
        // Null from parseNumbers means at least one field is not a number yet, such as "-" or
        // "1e".
        if (coords == null)
        {
            // Disable save button
            this.setSaveEnabled(validInput);
            return;
        }
        else
        {
            // Store coordinates
            this.localX = coords[0];
            this.localY = coords[1];
            this.localZ = coords[2];

        }


        // Local coordinate system can have an accuracy definition, but does not have to
        numbers = new String[]{this.horizAccuracyEdit.getText().toString(), this.vertAccuracyEdit.getText().toString()};

        // Accuracies are optional and are parsed only when both are filled in. With either
        // empty, no accuracy is kept.
        if (numbers[0].equals("") || numbers[1].equals(""))
        {
            // If either is not filled in, the accuracies are dropped
            this.horizAccuracy = -1;
            this.vertAccuracy = -1;
        }
        else
        {
            // Example: "0.5" and "0.8" give 0.5 and 0.8; "0.5" and "" take the branch above and
            // give -1 for both.
            double[] accuracys = ViewBindings.parseNumbers(numbers);
            if (accuracys == null)
            {
                // If either of the components is not numeric (but set), the accuracies are dropped
                this.horizAccuracy = -1;
                this.vertAccuracy = -1;
            }
            else
            {
                this.horizAccuracy = accuracys[0];
                this.vertAccuracy = accuracys[1];
            }
        }

        // Enable save button unless the typed name was refused
        this.setSaveEnabled(!this.readOnly && this.nameErrorText.getVisibility() != View.VISIBLE);
    }


    //=================================================================================================================
    // InputWatcher
    //=================================================================================================================

    /**
     * Listen to user changes in the edit fields
     */
    public class InputWatcher implements TextWatcher, View.OnFocusChangeListener
    {
        //=============================================================================================================
        // External stuff
        //=============================================================================================================

        /**
         * Nothing to do here
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }


        /**
         * Runs after every change, including setText calls from code, so loaded or formatted
         * values are revalidated as well.
         */
        public void afterTextChanged(Editable s)
        {
            GcpEditLocalPoint.this.validateInput();
        }


        /**
         * Nothing to do here
         */
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }


        /**
         * Nothing to do here
         */
        public void onFocusChange(View v, boolean hasFocus)
        {
        }
    }
}
