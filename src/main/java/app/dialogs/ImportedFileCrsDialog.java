/*
 * Dialog where the user picks the coordinate reference system, axis unit and axis order for
 * imported control points, or only the unit when it is opened for a single point. The constructors
 * fill the fields through initState. onCreate then sets up the OutputCrsTabsForGcpImport view from
 * the collection metadata, and after 100 ms installs a listener that copies the tabs' choices into
 * this dialog's fields. The import button hands those copied values to tabsListener, saves unit
 * and order as preferences and reports the outcome through reportResult. Cancel reports CANCELED.
 * tabsListener must be set by the caller before import is pressed.
 */
package app.dialogs;

import protobuf.NetworkUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;
import com.gardelio.views.OutputCrsTabsForGcpImport;
import com.gardelio.views.OutputCrsView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import analytics.MixpanelEvents;
import analytics.CreateGcpEventCallback;
import analytics.ResultStatus;
import app.common.EventTracker;
import app.crs2.CrsPair;
import app.dialogs.AxesOrientationDialog.AxesOrientation;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.gcp4.ImportedPoint;
import app.geo.AxisUnit;
import app.dialog.ImportExistingLabelsDialog;
import app.prefs.AppPreferences;
import app.ixtanix.OutputCrsUpdateRunnable;
import cloud.lorvovel.LicenseManager;
import util.WindowUtils;

public class ImportedFileCrsDialog extends Dialog {

    /**
     * Mirrors the tabs' arbitrary-CRS choice. At import it also decides whether the network check
     * runs, and it is sent with the analytics event.
     */
    public boolean arbitraryCrsChosen = false;
    public MixpanelEvents importAnalytics;
    /**
     * Starts as a fresh CrsPair, so tabsListener receives this placeholder pair if the tabs never
     * report one.
     */
    public CrsPair lastTransformResult = new CrsPair();
    public ArrayList<ImportedPoint> pointList;
    public String collectionName;
    public Activity activity;

    public ConstraintLayout mainLayout;
    public ConstraintLayout cancelLayout;

    public TextView importButton;
    public TextView titleView;
    /**
     * Like fileValid, only ever written by the state listener and passed unchanged to tabsListener
     * on import.
     */
    public boolean resultValid;
    /**
     * False only after the single-point constructor. It stops analytics from being sent, and when
     * metadata.isJalneRa() is true it switches onCreate to the reduced single-point layout.
     */
    public boolean isNewImport = true;
    /**
     * True only after the single-point constructor. It makes onCreate click the arbitrary-CRS tab
     * and retitle the dialog.
     */
    public boolean showUnitSelect = false;
    public boolean fileValid = false;

    public OutputCrsView.Mode measuringMode;
    /**
     * Starts from the saved preference. onCreate may replace it with the metadata's local unit,
     * and the state listener overwrites it with the tabs' choice.
     */
    public AxisUnit measurementUnit;
    /**
     * Starts from the saved preference. It is forced to NORTHING_EASTING in GCP measuring mode and
     * later overwritten by the state listener.
     */
    public AxesOrientation coordinateOrder;
    public OutputCrsTabsForGcpImport.CrsStateListener tabsListener;
    /**
     * Set only by the file-import constructor. It stays null for a single-point dialog and is
     * handed to the tabs either way.
     */
    public OutputCrsTabsForGcpImport.FileSelectionCallback fileSelectionCallback;

    public OutputCrsTabsForGcpImport crsTabsView;

    /**
     * Both preferences are read back as enum names. valueOf needs each stored string to be the
     * exact name of a constant, which is the form the import button writes.
     */
    public void initState(Activity newActivity, ArrayList<ImportedPoint> newPoint, String newProject, OutputCrsView.Mode newMode) {
        activity = newActivity;
        pointList = newPoint;
        collectionName = newProject;
        measuringMode = newMode;
        AppPreferences preferences = AppPreferences.INSTANCE;
        measurementUnit = AxisUnit.valueOf(preferences.getStringPref(AppPreferences.pointAxisUnit, activity));
        coordinateOrder = AxesOrientation.valueOf(preferences.getStringPref(AppPreferences.pointAxisOrientation, activity));
    }

    public ImportedFileCrsDialog(Activity newActivity, String newProject, OutputCrsView.Mode newMode, OutputCrsTabsForGcpImport.FileSelectionCallback callback) {
        super(newActivity);
        // Multi-point import: the point list starts empty and isNewImport stays true, so results
        // are reported to analytics.
        pointList = new ArrayList<>();
        fileSelectionCallback = callback;
        initState(newActivity, pointList, newProject, newMode);
    }

    public ImportedFileCrsDialog(Activity newActivity, ImportedPoint newPoint, String newProject, OutputCrsView.Mode newMode) {
        super(newActivity);
        pointList = new ArrayList<>();
        // Single-point edit: the one point is the whole list, analytics is off and unit selection
        // is shown.
        pointList.add(newPoint);
        isNewImport = false;
        showUnitSelect = true;
        initState(newActivity, pointList, newProject, newMode);
    }

    /**
     * Sends nothing until onCreate has created importAnalytics, and nothing for single-point edits. The
     * event is built by CreateGcpEventCallback, which is handed to the license loader.
     */
    public void reportResult(ResultStatus status) {
        if (importAnalytics != null && isNewImport) {
            // Paired with startTimer at the end of onCreate.
            importAnalytics.stopTimer();
            String collection = collectionName;
            ArrayList<ImportedPoint> list = pointList;
            // The boolean is captured by value, so a later tab change does not alter the event
            // being built.
            boolean arbitraryCrsFlag = arbitraryCrsChosen;
            Activity host = this.activity;

            JSONObject event = new JSONObject();
            CreateGcpEventCallback callback = new CreateGcpEventCallback(
                    importAnalytics,
                    event,
                    host, status,
                    list, collection, arbitraryCrsFlag);

            LicenseManager.instance.loadLicenses(callback, host);
        }
    }


    /**
     * Stretches the window and the main layout to full screen, then lets the tabs view adapt to
     * the given tab position. updateDialogSizes is called only once onCreate has found the tabs
     * view.
     */
    public void selectTab(int position) {
        Objects.requireNonNull(getWindow()).setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mainLayout.setLayoutParams(params);
        if (crsTabsView != null) {
            crsTabsView.updateDialogSizes(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imported_file_crs);
        // Hides the system bars for the dialog's window as soon as the content is set.
        WindowUtils.setImmersive(getWindow().getDecorView(), true);

        mainLayout = findViewById(R.id.constraintlayout_main_import);
        cancelLayout = findViewById(R.id.constraint_layout_cancel_import);
        importButton = findViewById(R.id.textview_import_button);
        titleView = findViewById(R.id.textview_import_title);

        // The tabs view and its inner OutputCrsView are configured through public fields:
        // activity, collection and mode are copied in before any metadata-driven changes below.
        crsTabsView = findViewById(R.id.constraintlayout_main_crs_gcp_import);
        crsTabsView.activity = activity;
        crsTabsView.projectPath = collectionName;
        crsTabsView.crsView = crsTabsView.findViewById(R.id.constraintlayout_main_output_crs);
        crsTabsView.crsView.setCollectionName(collectionName);
        crsTabsView.crsView.activity = activity;
        crsTabsView.crsView.mode = measuringMode;
        crsTabsView.setFileSelectionRequestedCallback(fileSelectionCallback);
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(activity, collectionName);
        metadata.getOutputCoordinateSystem();
        // A non-null vertical name in the stored output CRS is what turns on experimentalMode and
        // the delayed CRS refresh.
        boolean experimentalMode = (metadata.getOutputCoordinateSystem().verticalName != null);
        if (experimentalMode) {
            // True when the collection already holds saved points. It is passed to
            // OutputCrsUpdateRunnable with the stored output CRS.
            boolean hasPoints = GcpFiles.loadPoints(activity, collectionName).size() != 0;
            crsTabsView.projectPath = collectionName;
            OutputCrsView outputCrsView = crsTabsView.crsView;
            outputCrsView.collectionName = collectionName;
            CrsPair outputCrs = new GcpCollectionMetadata(outputCrsView.context, collectionName).getOutputCoordinateSystem();
            // Handler() with no arguments binds to the calling thread's looper, the UI thread
            // here, so the refresh runs 100 ms after onCreate.
            new Handler().postDelayed(new OutputCrsUpdateRunnable(outputCrsView, outputCrs, false, hasPoints), 100);
        }
        // When isJalneRa is false the arbitrary option is hidden and the known-CRS tab is selected
        // by a simulated click. A vertical output CRS code other than -1 also locks the unit
        // choice.
        if (!metadata.isJalneRa()) {
            crsTabsView.arbitraryCrsButton.setVisibility(View.GONE);
            crsTabsView.knownCrsButton.performClick();
            if (metadata.getVerticalOutputCrsCode() != -1)
                crsTabsView.disableUnitSelection();
        } else if (!isNewImport) {
            //set local site calibration dialog settings
            crsTabsView.arbitraryCrsButton.setVisibility(View.GONE);
            // Reached for a single-point dialog whose metadata reports isJalneRa. File selection
            // is hidden and turned off, because only the one given point is used.
            crsTabsView.selectFileContainer.setVisibility(View.GONE);
            crsTabsView.selectFileSectionTitle.setVisibility(View.GONE);
            crsTabsView.fileSelectable = false;
            // showUnitSelect is set together with isNewImport = false, so for this dialog the
            // arbitrary-CRS tab is opened and the title asks for a unit.
            if (showUnitSelect) {
                crsTabsView.arbitraryCrsButton.performClick();
            } else {
                crsTabsView.knownCrsButton.performClick();
            }
            if (showUnitSelect) {
                titleView.setText(R.string.select_unit_of_measurement);
            }
        }

        // A unit stored in the collection metadata overrides the preference. A null result keeps
        // the preference value.
        AxisUnit axisUnit = metadata.getLocalAxisUnit();
        if (axisUnit != null) {
            measurementUnit = axisUnit;
        }

        // In GCP measuring mode the axis order is fixed, so its title and controls are hidden.
        if (measuringMode == OutputCrsView.Mode.MEASURING_GCP) {
            coordinateOrder = AxesOrientation.NORTHING_EASTING;
            crsTabsView.eastingNorthingTitle.setVisibility(View.GONE);
            crsTabsView.crsEastingNorthingContainer.setVisibility(View.GONE);
        }

        // A vertical unit from the metadata takes priority over measurementUnit for the tabs'
        // starting state. coordinateOrder is passed as already adjusted above.
        if (metadata.getVerticalUnit() != null) {
            crsTabsView.setCrs(metadata.getVerticalUnit(), coordinateOrder);
        } else {
            crsTabsView.setCrs(measurementUnit, coordinateOrder);
        }

        // Dims the button for 200 ms as press feedback, then reports CANCELED and closes.
        cancelLayout.setOnClickListener(v -> {
            cancelLayout.setAlpha(0.4f);
            new Handler().postDelayed(() -> {
                cancelLayout.setAlpha(1f);
                reportResult(ResultStatus.CANCELED);
                dismiss();
            }, 200);
        });

        importButton.setOnClickListener(v -> {
            importButton.setAlpha(0.4f);
            // Import and both tab buttons are disabled during the 200 ms delay so a second tap
            // cannot start another import. Only the offline path re-enables them, since success
            // dismisses the dialog.
            importButton.setEnabled(false);
            crsTabsView.arbitraryCrsButton.setEnabled(false);
            crsTabsView.knownCrsButton.setEnabled(false);
            EventTracker tracker = new EventTracker();
            // Marks importing as started. Both result paths below call trackDefault afterwards.
            tracker.trackEvent(activity, EventTracker.TrackedEvent.GCP_IMPORTING);
            new Handler().postDelayed(() -> {
                importButton.setAlpha(1f);
                // The network check is skipped when arbitraryCrsChosen is true. When offline, FAILED is
                // reported and this dialog stays open.
                if (!arbitraryCrsChosen && !NetworkUtils.isOnline(activity)) {
                    new ImportExistingLabelsDialog(activity, ImportExistingLabelsDialog.ImportErrorType.NO_INTERNET).show();
                    tracker.trackDefault(activity);
                    reportResult(ResultStatus.FAILED);
                    importButton.setEnabled(true);
                    crsTabsView.arbitraryCrsButton.setEnabled(true);
                    crsTabsView.knownCrsButton.setEnabled(true);
                } else {
                    // With the known-CRS tab active and forceEnabled set, getCrsSelection is
                    // called on the output CRS view before the stored values are sent on.
                    if (!crsTabsView.isArbitraryCrs && crsTabsView.forceEnabled) {
                        crsTabsView.crsView.getCrsSelection();
                    }
                    AppPreferences preferences = AppPreferences.INSTANCE;
                    // Saved as enum names, the form initState reads back with valueOf.
                    preferences.setStringPref(AppPreferences.pointAxisUnit, measurementUnit.name(), activity);
                    preferences.setStringPref(AppPreferences.pointAxisOrientation, coordinateOrder.name(), activity);
                    // Sends the values last copied by the state listener. If the tabs never
                    // reported, these are the defaults set in onCreate.
                    tabsListener.onStateChanged(fileValid, resultValid, arbitraryCrsChosen, lastTransformResult, coordinateOrder, measurementUnit);
                    tracker.trackDefault(activity);
                    // SUCCESS is reported before dismiss. reportResult still sends it only for new
                    // imports.
                    reportResult(ResultStatus.SUCCESS);
                    dismiss();
                }
            }, 200);
        });

        // The listener is installed 100 ms after onCreate, and notifyStateChanged is called right
        // after it. This lets the fields take the tabs' current state without waiting for a user
        // change.
        new Handler().postDelayed(() -> {
            // Keeps the tabs' state; the import button passes it on to tabsListener.
            crsTabsView.stateListener = (hasValidFile, isTheResultValid, isArbitraryCrs, pair, axesOrientation, lengthUnit) -> {
                fileValid = hasValidFile;
                resultValid = isTheResultValid;
                arbitraryCrsChosen = isArbitraryCrs;
                lastTransformResult = pair;
                coordinateOrder = axesOrientation;
                measurementUnit = lengthUnit;
            };
            crsTabsView.notifyStateChanged();
        }, 100);

        // The timer starts only once the layout, listeners and tab state are set up.
        importAnalytics = new MixpanelEvents();
        importAnalytics.startTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
        // Regaining focus, for example after another dialog closes, can bring the system bars
        // back, so immersive mode is applied again.
        if (isFocus) {
            WindowUtils.setImmersive(getWindow().getDecorView(), true);
        }

    }

    @Override
    public void show() {
        // The window is kept non-focusable while it appears so the system bars stay hidden.
        // Immersive mode is applied, and only then is focus allowed again.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setImmersive(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
