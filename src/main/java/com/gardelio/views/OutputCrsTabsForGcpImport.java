/*
 * A layout that lets the user choose between an arbitrary (local) and a known output coordinate
 * system for imported control points, pick a length unit and axis order, and report the combined
 * state to a CrsStateListener. Each tab click rebuilds GcpCollectionMetadata from projectPath to
 * read a stored unit. It passes that unit to setCrs, which stores unit and order, posts UI updates
 * through activity and calls notifyStateChanged. The unit and axes rows open dialogs, and
 * updateDialogSizes fits those dialogs to the screen. activity, crsView and projectPath are public
 * fields never assigned here, yet the click handlers and the delayed constructor task dereference
 * them, so the caller must set them first.
 */
package com.gardelio.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import app.actions.ChainedCallback;
import app.actions.CrsPickerListener;
import app.callbacks.ButtonClickListener;
import app.callbacks.CaptureTask;
import app.callbacks.FileSelectClickListener;
import app.controlpoints.LoadingDialog;
import app.crs2.CrsPair;
import app.dialogs.AxesOrientationDialog;
import app.dialogs.MeasurementUnitDialog;
import app.geo.AxisUnit;
import app.gcp2.GcpCollectionMetadata;
import app.pointcloud.ActionRunnable;
import display.DisplayUtils;

/**
 * Holds the selection state (tab, unit, axis order, file validity) that notifyStateChanged
 * condenses into two flags for the listener.
 */
public class OutputCrsTabsForGcpImport extends ConstraintLayout {

    public FileSelectionCallback fileSelectionCallback;
    public CrsStateListener stateListener;
    public String projectPath;
    public GcpCollectionMetadata projectManager;
    public MeasurementUnitDialog projectionDialog;
    public OutputCrsView crsView;
    public Context context;
    public Activity activity;
    public AxesOrientationDialog crsDialog;
    /**
     * Set true by the arbitrary tab and false by the known tab; it alone (or forceEnabled) makes
     * the CRS count as selected.
     */
    public boolean isArbitraryCrs = false;
    /**
     * Read only in notifyStateChanged, where it makes the CRS count as selected even on the known
     * tab.
     */
    public boolean forceEnabled = false;
    /**
     * Combined with fileSelectable: the file check passes when a valid file exists or file
     * selection is not offered at all.
     */
    public boolean hasValidFile = false;
    public boolean fileSelectable = true;

    /**
     * Starting unit, replaced by every setCrs call; the tabs fall back to it when the metadata
     * holds no stored unit.
     */
    public AxisUnit lengthUnit = AxisUnit.METER;
    public AxesOrientationDialog.AxesOrientation axisOrder = AxesOrientationDialog.AxesOrientation.NORTHING_EASTING;
    /**
     * Passed unchanged to the state listener as its pair argument; nothing in this class modifies
     * it.
     */
    public CrsPair crsSettings = new CrsPair();

    public ConstraintLayout importedPointsTabs;
    public ConstraintLayout crsEastingNorthingContainer;
    public ConstraintLayout crsUnitContainer;

    public ImageView unitArrow;
    public ImageView unitIcon;
    public TextView undefinedDescription;

    public Button arbitraryCrsButton;
    public Button knownCrsButton;

    public ConstraintLayout mainCrsLayout;

    public TextView unitTitle;
    public TextView eastingNorthingTitle;
    public TextView axesTitle;

    public ConstraintLayout selectFileContainer;
    public TextView selectFileDescription;
    public TextView selectFileNameTitle;
    public ImageView selectFileIcon;
    public ImageView selectFileInfoIcon;
    public TextView selectFileSectionTitle;

    public TextView crsTitle;



    /**
     * OutputCrsTabsForGcpImport initializes the view and adds information to be displayed and initializes listeners.
     * @param context
     * @param attrs
     */
    public OutputCrsTabsForGcpImport(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before the findViewById calls below, because they look up children of this
        // inflated layout.
        inflate(context, R.layout.output_crs_with_tabs_for_gcp_import, this);
        this.context=context;

        importedPointsTabs = findViewById(R.id.constraintlayout_imported_points_tabs);
        crsEastingNorthingContainer = findViewById(R.id.constraintLayout_crs_easting_northing);
        crsUnitContainer = findViewById(R.id.constraintLayout_crs_measurement_unit);
        unitArrow = findViewById(R.id.imageview_crs_measurement_unit_arrow);
        unitIcon = findViewById(R.id.imageview_crs_measurement_unit_icon);
        undefinedDescription = findViewById(R.id.textView_output_crs_undefined_description);
        arbitraryCrsButton = findViewById(R.id.button_output_arbitrary_crs);
        knownCrsButton = findViewById(R.id.button_output_known_crs);
        mainCrsLayout = findViewById(R.id.constraintlayout_main_output_crs);
        unitTitle = findViewById(R.id.textView_crs_measurement_unit_title);
        eastingNorthingTitle = findViewById(R.id.textView_crs_easting_northing_title);
        axesTitle = findViewById(R.id.textview_axes_orientation_title);
        selectFileContainer = findViewById(R.id.constraintLayout_select_file);
        selectFileDescription = findViewById(R.id.textView_select_file_description);
        selectFileNameTitle = findViewById(R.id.textView_select_file_name_title);
        selectFileIcon = findViewById(R.id.imageView_select_file_icon);
        selectFileInfoIcon = findViewById(R.id.imageView_select_file_info_icon);
        selectFileSectionTitle = findViewById(R.id.textview_select_file_section_title);
        crsTitle = findViewById(R.id.textview_coordinate_reference_system_title);


        // arbitraryCrs button OnClickListener
        arbitraryCrsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dims the button as press feedback; the handler at the end of onClick restores
                // full opacity 200 ms later.
                arbitraryCrsButton.setAlpha(0.4F);
                isArbitraryCrs = true;
                // Rebuilt on every click so the stored local unit is read for the current
                // projectPath.
                projectManager = new GcpCollectionMetadata(context, projectPath);

                // disable the view if unit is defined
                if (projectManager.getLocalAxisUnit() != null) {
                    // A unit already stored for the local system is applied and the unit row is
                    // locked, so the user cannot pick a conflicting unit; otherwise the current
                    // lengthUnit is kept and stays editable.
                    setCrs(projectManager.getLocalAxisUnit(), axisOrder);
                    disableUnitSelection();
                } else {
                    setCrs(lengthUnit, axisOrder);
                    enableUnitSelection();
                }
                notifyStateChanged();

                arbitraryCrsButton.setBackgroundResource(R.drawable.rectangle_blue_assign_to);
                knownCrsButton.setBackgroundResource(R.drawable.rectangle_gray_new_dataset);
                mainCrsLayout.setVisibility(VISIBLE);
                // The arbitrary tab has no named CRS to choose, so the CRS view is hidden while
                // the unit row is shown.
                crsView.setVisibility(GONE);
                crsUnitContainer.setVisibility(VISIBLE);
                arbitraryCrsButton.setTypeface(Typeface.DEFAULT_BOLD);
                knownCrsButton.setTypeface(Typeface.DEFAULT);
                axesTitle.setText(context.getString(R.string.select_axes_unit_and_orientation_title_local));
                crsTitle.setVisibility(GONE);

                new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            arbitraryCrsButton.setAlpha(1.0F);
                        }
                    },
                200);
            }

        });

        // KnownCrs button OnClickListener
        knownCrsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                knownCrsButton.setAlpha(0.4F);

                isArbitraryCrs = false;
                // Always re-enables the unit row, undoing any lock applied by the arbitrary tab.
                enableUnitSelection();

                projectManager = new GcpCollectionMetadata(context, projectPath);
                // The known tab takes the stored vertical unit, not the local axis unit used by
                // the arbitrary tab.
                if (projectManager.getVerticalUnit() != null) {
                    setCrs(projectManager.getVerticalUnit(), axisOrder);
                } else {
                    setCrs(lengthUnit, axisOrder);
                }
                notifyStateChanged();

                knownCrsButton.setBackgroundResource(R.drawable.rectangle_blue);
                arbitraryCrsButton.setBackgroundResource(R.drawable.rectangle_gray);

                if(projectManager == null)
                    projectManager = new GcpCollectionMetadata(context, projectPath);

                crsView.setVisibility(VISIBLE);
                mainCrsLayout.setVisibility(VISIBLE);
                arbitraryCrsButton.setTypeface(Typeface.DEFAULT);
                knownCrsButton.setTypeface(Typeface.DEFAULT_BOLD);
                axesTitle.setText(context.getString(R.string.select_axes_unit_and_orientation_title_global));
                crsTitle.setVisibility(VISIBLE);

                new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            knownCrsButton.setAlpha(1.0F);
                        }
                    },
                200);
            }
        });


        // CrsUnit button OnClickListener for selected unit
        crsUnitContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog receives the current unit and tab so it opens with the present
                // choice.
                projectionDialog = new MeasurementUnitDialog(activity, lengthUnit, isArbitraryCrs);
                projectionDialog.listener = new ChainedCallback(OutputCrsTabsForGcpImport.this, context);

                projectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
                // With both cancel paths off, back and outside touches do not dismiss the dialog;
                // it closes only through its own controls.
                projectionDialog.setCancelable(false);
                projectionDialog.setCanceledOnTouchOutside(false);
                projectionDialog.show();
                // Resizes the dialog that was just shown to fit the current orientation.
                updateDialogSizes(context.getResources().getConfiguration().orientation);

            }
        });

        // Axes button OnClickListener for selected axes
        crsEastingNorthingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current axisOrder; CrsPickerListener is given this
                // view to report the chosen order.
                crsDialog = new AxesOrientationDialog(activity, axisOrder);
                crsDialog.selector = new CrsPickerListener(OutputCrsTabsForGcpImport.this, context);

                crsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
                crsDialog.setCancelable(false);
                crsDialog.setCanceledOnTouchOutside(false);
                crsDialog.show();
                updateDialogSizes(context.getResources().getConfiguration().orientation);
            }
        });


        // Select file OnClickListener
        selectFileContainer.setOnClickListener(new FileSelectClickListener(this, 2));

        // info icon listener
        selectFileInfoIcon.setOnClickListener(new ButtonClickListener(this, 4));

        // Runs 100 ms after construction; by then crsView and projectPath must be set, since both
        // are read here.
        new android.os.Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    projectManager = new GcpCollectionMetadata(context, projectPath);
                    // When a horizontal CRS name is already stored, the CRS view is locked a
                    // further 100 ms later.
                    if(projectManager.getOutputCoordinateSystem().horizontalName != null) {
                        new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    crsView.disableAllViews();
                                }
                            },
                        100);
                    }

                    // Installs a LoadingDialog as the CRS view's change listener and then asks the
                    // view to notify it.
                    crsView.changeListener = new LoadingDialog(OutputCrsTabsForGcpImport.this, 9);
                    crsView.notifyChangeListener();
                }
            },
        100);
    }

    /**
     * Notifies the state listener of the current file and CRS selection state.
     */
    public void notifyStateChanged() {
        // Without a listener, state changes are dropped silently.
        if (stateListener != null) {
            // Example: fileSelectable false and hasValidFile false gives isCrsOk true, because no
            // file is required.
            boolean isCrsOk = hasValidFile || !fileSelectable;

            // On the known tab this is false unless forceEnabled is set.
            boolean isCrsSelected = isArbitraryCrs || forceEnabled;
            // Arguments go by position: isCrsOk fills the listener's hasValidFile parameter and
            // isCrsSelected fills isTheResultValid.
            stateListener.onStateChanged(
                    isCrsOk, isCrsSelected,
                    isArbitraryCrs,
                    crsSettings,
                    axisOrder,
                    lengthUnit);
        }
    }

    /**
     * setFileSelectionRequestedCallback sets a callback to the file selection.
     * @param callback
     */
    public void setFileSelectionRequestedCallback(FileSelectionCallback callback) {
        fileSelectionCallback = callback;
    }

    /**
     * disableUnitSelection disables unit selection
     */
    public void disableUnitSelection() {
        crsUnitContainer.setEnabled(false);
        undefinedDescription.setAlpha(0.4f);
        unitTitle.setAlpha(0.4F);
        unitIcon.setAlpha(0.4F);
        // INVISIBLE rather than GONE keeps the arrow's space, so the row does not shift when
        // locked.
        unitArrow.setVisibility(INVISIBLE);
    }

    /**
     * enableUnitSelection enables the unit selection
     */
    public void enableUnitSelection() {
        crsUnitContainer.setEnabled(true);
        undefinedDescription.setAlpha(1.0F);
        unitTitle.setAlpha(1.0F);
        unitIcon.setAlpha(1.0F);
        unitArrow.setVisibility(VISIBLE);
    }

    /**
     * setCrs sets the crs with the crs information
     * @param newUnit
     * @param newAxesOrder
     */
    public void setCrs(AxisUnit newUnit, AxesOrientationDialog.AxesOrientation newAxesOrder) {
        // Assigned before the runnables are posted and before notifying, so both see the new
        // values.
        lengthUnit = newUnit;
        axisOrder = newAxesOrder;

        // runOnUiThread runs the task at once when already on the UI thread, otherwise queues it;
        // activity must be non-null here.
        activity.runOnUiThread(new ActionRunnable(this, lengthUnit, 5));
        activity.runOnUiThread(new CaptureTask(this, axisOrder, 7));

        notifyStateChanged();
    }

    /**
     * Resizes the open dialogs to fit the current orientation.
     * @param currentOrientation
     */
    public void updateDialogSizes(int currentOrientation) {
        // One size is computed and applied to both the unit and axes dialogs.
        int width = 0;
        int height = 0;
        final DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(activity.getWindowManager().getDefaultDisplay());

        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape example: a 2280x1080 screen gives height 1080/1.4 = 771 and width 2280/1.7
            // = 1341.
            height = (int) (screenHeight / 1.4F);
            width = (int) (screenWidth / 1.7F);
        } else {
            // Portrait example: a 1080x2280 screen gives height 1140 and width 1080/1.05 = 1028,
            // truncated by the int cast.
            height = (int) (screenHeight / 2);
            width = (int) (screenWidth / 1.05F);
        }

        // update CRS dialog
        if(crsView != null && crsView.crsListDialog != null) {
            // The CRS list dialog computes its own size from the orientation alone.
            crsView.crsListDialog.resizeForOrientation(currentOrientation);
        }

        // update measurement unit dialog
        if(projectionDialog != null) {
            // The field keeps the last dialog opened, so it is resized whenever one has been
            // created.
            ViewGroup.LayoutParams layout = projectionDialog.rootLayout.getLayoutParams();
            layout.height = height;
            layout.width = width;
            projectionDialog.rootLayout.setLayoutParams(layout);
        }

        // update axes orientation dialog
        if(crsDialog != null) {
            ViewGroup.LayoutParams layout = crsDialog.layoutRoot.getLayoutParams();
            layout.height = height;
            layout.width = width;
            crsDialog.layoutRoot.setLayoutParams(layout);
        }
    }

    // Interfaces
    ////////////////////////////////////////////////////

    public interface FileSelectionCallback {
        void onFileSelectionRequested();
    }

    /**
     * Receives, in order: the file check, whether a CRS is selected, the tab, the CRS pair, axis
     * order and unit.
     */
    public interface CrsStateListener {
        void onStateChanged(
                boolean hasValidFile,
                boolean isTheResultValid,
                boolean isArbitraryCrs,
                CrsPair pair,
                AxesOrientationDialog.AxesOrientation axesOrientation,
                AxisUnit lengthUnit
        );
    }
}
