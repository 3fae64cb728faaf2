/*
 * Shows one ground control point, either being created or being edited, with a local and a global
 * coordinate view, CRS details, tags and images. onCreate reads the intent extras, loads the
 * collection metadata and point, builds the GcpCreateModel, binds the views and listeners, and
 * resolves CRS definitions for the info panel. The model's scope field holds which view is chosen;
 * selectTab, updateTabVisibility and onRestoreInstanceState write it, and updatePointLayout reads
 * it. onConfigurationChanged rebuilds the constraints for the current orientation through the
 * update helpers, and onResume reloads the image list. onBackPressed saves the description,
 * renames point records and clears the crash-detection preference before leaving.
 */
package com.gardelio.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import android.graphics.Rect;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;

import app.actions.ActivityCallbacks;
import app.actions.ResultCallback;
import analytics.EditGcpCallback;
import analytics.GcpEditParameters;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import app.misc.BaseActivity;
import app.callbacks.ActionClickListener;
import app.callbacks.ActivityClickListener;
import app.callbacks.ButtonClickListener;
import app.callbacks.GcpTabListener2;
import com.gardelio.R;
import com.gardelio.location.LocationSources;
import com.gardelio.views.GcpEditGlobalPoint;
import com.gardelio.views.GcpEditLocalPoint;
import com.gardelio.views.gcp.GcpInfo;
import com.gardelio.views.gcp.GcpTab;
import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.tags.GcpTagView;
import app.core.ThreadJsonAdapter;
import app.core.MultiCallback;
import app.crs.CrsLoader;
import display.DisplayUtils;
import app.crs2.CrsCodeArrayMatcher;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.storage2.ProjectFiles;
import gcp.GcpMetadata;
import gcp.GcpPoint;
import app.crs2.CrsPair;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpCreateModel;
import app.gcp4.GcpFiles;
import app.gnss2.ConnectionManager;
import app.gnss2.ConnectionObserver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import logging.Logger2;
import app.minimap.MinimapTouchHandler;
import app.textfield.endicon.ValueCombiner;
import org.json.JSONException;
import org.json.JSONObject;
import app.textfield.endicon.DelegateClickListener;
import app.prefs.AppPreferences;
import ui.ActivityCallbackHandler;
import app.storage.FileStorage;
import cloud.lorvovel.LicenseManager;
import app.common.EventTracker;
import util.WindowUtils;

/***************************************************************************************************
 * This class is used when viewing or creating a GCP, measured or imported
 * User can edit information and create/unlink link
 **************************************************************************************************/
public class GCPCreateActivity extends BaseActivity {

    public static final int defaultFlag = 0;

    /**
     * The model reports one of these through getGcpMode(). Most layout and save branches in this
     * class test whether it is EDIT_GCP.
     */
    public enum GcpCreateMode {
        EDIT_GCP,
        CREATE_GCP
    }

    /* Source the screen was opened from, aka. "creationMode". */
    public enum GcpCreateSource {
        /*for site localization*/
        CREATING_FROM_SITE_LOCALIZATION,
        CREATING_FROM_POINT_CRS,

        CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON,
        EDITING_LOCAL_POINT,
        EDITING_IMPORTED_GLOBAL_NOT_LINKED_POINT,
        EDITING_IMPORTED_GLOBAL_LINKED_POINT,
        EDITING_MEASURED_GLOBAL_NOT_LINKED_POINT,
        EDITING_MEASURED_GLOBAL_LINKED_POINT;

        /**
         * Returns a three-state Boolean: false for EDITING_LOCAL_POINT, true for the four
         * editing-global sources, and null for every creating source through default. Callers such
         * as onBackPressed compare it with Boolean.TRUE.equals or Boolean.FALSE.equals, so a null
         * result matches neither.
         */
        public Boolean isGlobal() {
            switch (this) {
                case EDITING_LOCAL_POINT:
                    return false;
                case EDITING_IMPORTED_GLOBAL_NOT_LINKED_POINT:
                case EDITING_MEASURED_GLOBAL_NOT_LINKED_POINT:
                case EDITING_MEASURED_GLOBAL_LINKED_POINT:
                case EDITING_IMPORTED_GLOBAL_LINKED_POINT:
                    return true;
                case CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON:
                default:
                    return null;

            }
        }
    }



    public ConstraintLayout tabsLayout;
    public ConstraintLayout mapLayout;
    public ConstraintLayout infoLayout;

    public GcpEditLocalPoint localPointView;
    public GcpEditGlobalPoint globalPointView;


    public Toolbar toolbar;
    public GlobalMap globalMap;
    public GcpTab gcpTab;
    public FragmentContainerView gnssStateContainer;

    public GcpTagView tagView;
    public GcpTagView globalTagView;
    public GcpTagView importTagView;

    // File info
    public String gcpCollectionName;
    /**
     * Stays null when the intent carries no record extra. Otherwise it is set to the loaded
     * point's name, and onBackPressed uses it as the old name when renaming records.
     */
    public String gcpRecordNumber = null;

    /**
     * Built in onCreate from the source extra. Its scope field is the shared tab state that
     * decides which point view is shown.
     */
    public GcpCreateModel gcpState;

    /**
     * Collection metadata loaded from the name extra. It supplies the local axis unit, the name
     * sent to analytics, and the isJalneRa check in onBackPressed.
     */
    public GcpCollectionMetadata gcpProject;

    /**
     * Loaded only when a record extra exists and null otherwise, which updateInfoLayout checks
     * before using it.
     */
    public GcpPoint gcpPoint;

    public ImageView backButton;
    public ImageView threeDotsImage;
    public TextView crsOutputText;
    public ImageView crsImage;
    public Button globalTabButton;
    public Button localTabButton;

    public GcpInfo gcpInfo;

    public Guideline middleGuideline;

    public ConstraintLayout rootLayout;

/****************************************************************************************
 Lifecycle Methods
***************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcp_create);
        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowUtils.applyWindowStyle(decorView, true);
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // gcpState is built only inside this block but is used unconditionally below, so the
        // screen must be started with these extras.
        if (extras != null) {
            // get gcpCollectionName(String)
            gcpCollectionName = extras.getString("gcpCollectionNameExtra");
            gcpProject = new GcpCollectionMetadata(this, null, gcpCollectionName, ThreadJsonAdapter.alwaysRetry);
            String gcpRecordString = extras.getString("gcpRecordNumberExtra");
            if (gcpRecordString != null) {

                // The point is found by the record extra, but gcpRecordNumber takes the loaded
                // point's name. That name is what the point views and the rename logic use from
                // here on.
                gcpPoint = GcpFiles.loadPoint(this, gcpCollectionName, extras.getString("gcpRecordNumberExtra"));
                gcpRecordNumber = gcpPoint.name;

                extras.getString("gcpHorizontalWtkString");

            }
            // Enum.valueOf needs the extra to match a GcpCreateSource constant name exactly. Any
            // other string throws IllegalArgumentException, and a missing one throws
            // NullPointerException.
            gcpState = new GcpCreateModel(GcpCreateSource.valueOf(extras.getString("gcpCreateActivitySource")),
                    gcpCollectionName,
                    this);
        }
        // Scope starts as NONE so that updateTabVisibility picks a default from creationMode,
        // unless onRestoreInstanceState sets a saved tab first.
        gcpState.scope = GcpCreateModel.CoordinateScope.NONE;

        /* Initialize constraint layouts. */
        infoLayout = findViewById(R.id.gcp_create_info_layout);
        backButton = (ImageView) findViewById(R.id.imageview_gcp_create_back);
        threeDotsImage = (ImageView) findViewById(R.id.imageview_gcp_create_threeDots);
        mapLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_gcp_create_map);
        rootLayout = findViewById(R.id.constraintlayout_gcp_create_root);
        gcpInfo = findViewById(R.id.gcp_create_info);
        tagView = findViewById(R.id.tagview_gcp_tag);
        globalTagView = findViewById(R.id.tagview_gcp_create_global_tag);
        importTagView = findViewById(R.id.tagview_gcp_create_import_tag);
        tabsLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_gcp_create_tabs);
        /* Initialize global and local point layouts */
        localPointView = findViewById(R.id.gcpEditLocalPoint);
        // Both point views get the same collection, record name and creation mode. Each gets its
        // own ResultCallback bound to this activity, told apart only by the integer argument.
        localPointView.initialize(gcpCollectionName, gcpRecordNumber, gcpState.creationMode, new ResultCallback(
                GCPCreateActivity.this, 2));
        globalPointView = findViewById(R.id.gcpEditGlobalPoint);
        // Only the global view receives a MinimapTouchHandler, bound to this activity.
        globalPointView.initialize(gcpCollectionName,
                gcpRecordNumber,
                gcpState.creationMode,
                new ResultCallback(this, 3),
                new MinimapTouchHandler(this));


        /* Buttons and image views. */

        /* For tab color, tab label => change background accordingly */
        globalTabButton = (Button) findViewById(R.id.button_gcp_create_global_position_tab);
        localTabButton = (Button) findViewById(R.id.button_gcp_create_local_position_tab);
        /* Crs info for layouts where GCPs values are shown */
        TextView gcpXPositionValue = (TextView) findViewById(R.id.textview_gcp_recycler_x_position_value);
        TextView gcpYPositionValue = (TextView) findViewById(R.id.textview_gcp_recycler_y_position_value);
        TextView gcpZPositionValue = (TextView) findViewById(R.id.textview_gcp_recycler_z_position_value);
        crsOutputText = (TextView) findViewById(R.id.textview_output_crs_gcp);
        crsImage = (ImageView) findViewById(R.id.imageView_gcp_crs);
        /* Tabs layout, map fragment, gnss state fragment */
        gcpTab = (GcpTab) findViewById(R.id.gcptab_gcp_create);
        middleGuideline = (Guideline) findViewById(R.id.guideline_gcp_create_middle);
        toolbar = (Toolbar) findViewById(R.id.toolbar_gcp_create);
        gnssStateContainer = (FragmentContainerView) findViewById(R.id.gnss_state_fragment_gcp_create);
        // The map is a fragment, so it is found through the support fragment manager and cast to
        // GlobalMap.
        globalMap = (GlobalMap) getSupportFragmentManager().findFragmentById(R.id.map_gcp_create);
        // Binds the GCP info with the collection's CRS for points that are not local
        if ((gcpState.getGcpMode() == GcpCreateMode.EDIT_GCP ||
                gcpState.creationMode == GCPCreateActivity.GcpCreateSource.CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON) &&
                gcpPoint.pointType != GcpMetadata.PointType.IMPORTED_LOCAL_POINT &&
                gcpPoint.pointType != GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT) {
            // The collection's output coordinate system gives a horizontal and a vertical EPSG
            // code. Each code is looked up separately in the bundled CRS assets.
            GcpCollectionMetadata crsProject = new GcpCollectionMetadata(this, null, gcpCollectionName, ThreadJsonAdapter.alwaysRetry);
            AssetManager assets = getAssets();
            CrsPair crsSettings = crsProject.getOutputCoordinateSystem();
            int verticalCode = crsSettings.verticalEpsg;
            int horizontalCode = crsSettings.horizontalEpsg;
            // The one-element array is an out parameter. CrsCodeArrayMatcher gets the code and the
            // array, loadCrs runs with ValueCombiner.FIRST, and slot 0 is read afterwards; it
            // stays null when nothing matched.
            EpsgCoordinateReferenceSystem[] projectedResult = {null};
            CrsLoader.loadCrs(assets, CrsLoader.CrsType.PROJECTED_CRS,
                    new CrsCodeArrayMatcher(horizontalCode, projectedResult), ValueCombiner.FIRST);
            EpsgCoordinateReferenceSystem horizontalCrs = projectedResult[0];
            // If no projected definition fills the slot, the same horizontal code is searched
            // among geographic definitions. A horizontal code can therefore resolve to either
            // kind.
            if (horizontalCrs == null) {
                // No projected CRS with this code, look for a geographic one
                EpsgCoordinateReferenceSystem[] geographicResult = {null};
                CrsLoader.loadCrs(assets, CrsLoader.CrsType.GEOGRAPHIC_CRS,
                        new CrsCodeArrayMatcher(horizontalCode, geographicResult), ValueCombiner.FIRST);
                horizontalCrs = geographicResult[0];
            }
            EpsgCoordinateReferenceSystem[] verticalResult = {null};
            CrsLoader.loadCrs(assets, CrsLoader.CrsType.VERTICAL_CRS,
                    new CrsCodeArrayMatcher(verticalCode, verticalResult), ValueCombiner.FIRST);
            EpsgCoordinateReferenceSystem verticalCrs = verticalResult[0];
            // Either CRS may still be null here if no definition matched, and it is passed to
            // bindPosition as it is.
            gcpInfo.bindPosition(gcpPoint, gcpProject, verticalCrs, horizontalCrs);
        }

        // Shows the local values for local points
        if ((gcpState.getGcpMode() == GcpCreateMode.EDIT_GCP ||
                gcpState.creationMode == GCPCreateActivity.GcpCreateSource.CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON) &&
                (gcpPoint.pointType == GcpMetadata.PointType.IMPORTED_LOCAL_POINT ||
                        gcpPoint.pointType == GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT)) {
            // The two blocks test the same mode but opposite point types, so at most one runs.
            // Local points show their raw values with the collection's local axis unit, with no
            // CRS binding.
            gcpInfo.setValues(gcpPoint, gcpProject.getLocalAxisUnit());
        }

        // In edit mode the three-dots menu becomes INVISIBLE when the collection has WKT, so it
        // keeps its space. In create mode it becomes GONE and frees its space.
        if (gcpState.getGcpMode() == GcpCreateMode.EDIT_GCP) {
            if (gcpState.creationMode !=  GCPCreateActivity.GcpCreateSource.EDITING_LOCAL_POINT) {
                Handler handler = new Handler();
                // Only for non-local edits. It runs 100 ms later on the handler of the thread that
                // created it, which is the main thread in onCreate.
                // The tab default is chosen after onRestoreInstanceState has had its chance to set the tab.
                handler.postDelayed(this::updateTabVisibility, 100);
            }
            if (GcpFiles.wktExists(this, gcpCollectionName)) {
                threeDotsImage.setVisibility(View.INVISIBLE);
            }
        } else {
            threeDotsImage.setVisibility(View.GONE);
        }

        // Each listener is a small object holding this activity and an integer. What a click does
        // is decided inside those classes.
        backButton.setOnClickListener(new ButtonClickListener(this, 0));

        globalTabButton.setOnClickListener(new ActivityClickListener(this, 0));
        localTabButton.setOnClickListener(new ActionClickListener(this, 0));
        threeDotsImage.setOnClickListener(new DelegateClickListener(this, 1));
        gcpTab.setOnTabTouch(new GcpTabListener2(this));
        // While the keyboard covers more than a quarter of the window the map makes room for the
        // fields; when it closes, the layout for the configuration is applied again.
        final boolean[] keyboardShown = {false};
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visibleFrame = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
            int rootHeight = rootLayout.getRootView().getHeight();
            // Example: a root height of 2000 px with the visible frame ending at 1400 gives 600 >
            // 500, so the keyboard counts as shown. Ending at 1600 gives 400, so it does not.
            boolean shown = rootHeight - visibleFrame.bottom > rootHeight / 4;
            if (shown != keyboardShown[0]) {
                keyboardShown[0] = shown;
                if (shown) {
                    mapLayout.setVisibility(View.GONE);
                } else {
                    // When the keyboard closes, the whole orientation layout is rebuilt with the
                    // current configuration instead of just showing the map again. This means
                    // portrait with the list selected keeps the map hidden.
                    onConfigurationChanged(getResources().getConfiguration());
                }
            }
        });
        GcpCollectionMetadata project = new GcpCollectionMetadata(this, null, gcpCollectionName, ThreadJsonAdapter.alwaysRetry);
        // Without a horizontal output CRS name the label and icon become INVISIBLE, so they keep
        // the space that other views are constrained to.
        if (project.getOutputCoordinateSystem().horizontalName == null) {
            crsOutputText.setVisibility(View.INVISIBLE);
            crsImage.setVisibility(View.INVISIBLE);

        } else {
            crsOutputText.setVisibility(View.VISIBLE);
            crsImage.setVisibility(View.VISIBLE);
            crsOutputText.setText(
                    GcpFiles.describeCrs(project, GCPCreateActivity.this));
        }

        if (gcpState.getGcpMode() == GcpCreateMode.EDIT_GCP) {
            // In edit mode the laser switch is shown only when the point's source is known and is
            // not GPS. In create mode its visibility is left as the layout defines it.
            globalPointView.laserSwitch.setVisibility(gcpPoint.source != LocationSources.PositionSource.UNKNOWN &&
                    gcpPoint.source != LocationSources.PositionSource.GPS ? View.VISIBLE : View.GONE);
        }


        ConnectionManager cm = ConnectionManager.instance;
        // If a connection already exists when the screen opens, the laser controls are shown and
        // the layout is rebuilt right away.
        if (cm.isConnected) {
            globalPointView.setLaserVisible(true);
            onConfigurationChanged(this.getResources().getConfiguration());
        }

        // These callbacks are set on the shared ConnectionManager singleton, so they replace any
        // handlers set by a screen created earlier.
        cm.uiCallback = new MultiCallback(this, 3);
        cm.activityCallback = new ActivityCallbackHandler(this);

        // The crash-detection preference holds GCP_CREATION while this screen is open.
        // onBackPressed resets it to an empty string.
        AppPreferences.instance.setStringPref(AppPreferences.crashDetection,
                EventTracker.TrackedEvent.GCP_CREATION.name(), this);
        // Report the edit event to analytics
        MixpanelEvents mixpanelEvents = new MixpanelEvents();
        // The edit event is always reported with SUCCESS and an empty properties object.
        // LicenseManager runs the callback with this activity as context.
        GcpEditParameters editParameters = new GcpEditParameters(gcpRecordNumber, gcpProject.getName(),
                gcpState.creationMode, -1, -1);
        ResultStatus status = ResultStatus.SUCCESS;
        JSONObject properties = new JSONObject();
        LicenseManager.instance.execute(
                new EditGcpCallback(mixpanelEvents, properties, GCPCreateActivity.this, status, editParameters),
                GCPCreateActivity.this);


    }

    /**
     * Runs after onCreate and before onResume. It sets scope from the key written by
     * onSaveInstanceState before the delayed updateTabVisibility runs, so the restored tab wins
     * over the default.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        if(savedInstanceState.getString("gcpCreateActivitylastOpenedTab") != null) {
            // Only the exact string GLOBAL restores the global scope. Any other stored value
            // restores LOCAL.
            gcpState.scope = savedInstanceState.getString("gcpCreateActivitylastOpenedTab").equals("GLOBAL") ? GcpCreateModel.CoordinateScope.GLOBAL : GcpCreateModel.CoordinateScope.LOCAL;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new ConnectionObserver wrapping this activity is subscribed on each resume.
        ConnectionManager.instance.subscribeStatus(new ConnectionObserver(new ActivityCallbacks(this)));
        WindowUtils.applyWindowStyle(getWindow().getDecorView(), true);
        // The adapter is dereferenced at the end of this method, so the list is set up first while
        // it is still null.
        if (globalPointView.imagesAdapter == null) {
            // The image list is set up only the first time, because the lines below dereference
            // imagesAdapter.
            globalPointView.setupImagesList();
        }
        File gcpDir = GcpFiles.getImageDir(globalPointView.context, globalPointView.collectionName, globalPointView.gcpName);
        // The list is cleared and refilled from disk on each resume, so images added or deleted
        // while paused are picked up. If the directory is missing the list stays empty and the
        // placeholder text shows.
        globalPointView.images.clear();
        if (gcpDir.exists()) {
            File[] files = gcpDir.listFiles();
            // Files are ordered through GcpFiles.sortByModified before they are added, so the list
            // follows that order.
            GcpFiles.sortByModified(files);
            Collections.addAll(globalPointView.images, files);
        }
        globalPointView.
                noImagesText
                .
                setVisibility(globalPointView
                        .
                        images
                        .
                        isEmpty()
                        ?
                        View.VISIBLE
                        :
                        View.INVISIBLE);
        // The adapter is pointed at the same list instance and told the whole data set changed.
        globalPointView.imagesAdapter.images = globalPointView.images;
        globalPointView.
                imagesAdapter
                .
                notifyDataSetChanged();
        // The orientation layout is rebuilt on every resume. When the model reports global, the
        // global tab is selected again, which reapplies the tab backgrounds and point view
        // visibility.
        onConfigurationChanged(getResources().getConfiguration());
        if (gcpState.isGlobal()) {
           selectTab(true);
        }


    }


    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Whatever isGlobal() reports as false, including a NONE scope, is saved as LOCAL.
        savedState.putString("gcpCreateActivitylastOpenedTab", gcpState.isGlobal() ? "GLOBAL" : "LOCAL");
        super.onSaveInstanceState(savedState);
     
    }


    /**
     * Also called directly from onCreate, onResume and the keyboard listener, so each run assigns
     * every constraint it touches instead of toggling. Landscape puts the map in the half after
     * the middle guideline and hides the tab bar. Portrait makes the map full width below the tabs
     * or info.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        ConstraintLayout.LayoutParams params = null;
        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gcpTab.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);

            params = (ConstraintLayout.LayoutParams) crsImage.getLayoutParams();
            params.startToStart = middleGuideline.getId();
            crsImage.setLayoutParams(params);
            params = (ConstraintLayout.LayoutParams)
                    mapLayout.getLayoutParams();
            params.startToStart = middleGuideline.getId();
            params.topToBottom = toolbar.getId();
            if (gcpState.getGcpMode() == GcpCreateMode.CREATE_GCP) {
                // In landscape the map's bottom attaches to the CRS label in create mode and to
                // the info layout in edit mode.
                params.bottomToTop = crsOutputText.getId();
            } else {
                params.bottomToTop = infoLayout.getId();
            }
            // 8dp top margin
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

            mapLayout.setLayoutParams(params);

            // The map's visibility is already final when the helpers run. updateTabLayout and
            // updatePointLayout read it in portrait to decide what to hide.
            updateGnssLayout(gcpTab.listSelected);
            updateTabLayout(false);
            updatePointLayout(false);
            updateInfoLayout(false);
        }
        else {
            // In portrait the map is hidden only while the list is selected. Otherwise its current
            // visibility is left unchanged.
            if (gcpTab.listSelected) {
                mapLayout.setVisibility(View.GONE);
            }

            params = (ConstraintLayout.LayoutParams) crsImage.getLayoutParams();
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            crsImage.setLayoutParams(params);
            params = (ConstraintLayout.LayoutParams)
                    mapLayout.getLayoutParams();
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;

            if (gcpState.getGcpMode() == GcpCreateMode.CREATE_GCP) {
                // In portrait the map goes below the tab bar in create mode and below the info
                // layout in edit mode, and its bottom always attaches to the CRS label.
                params.topToBottom = gcpTab.getId();
            } else {
                params.topToBottom = infoLayout.getId();
            }

            params.bottomToTop = crsOutputText.getId();
            // 8dp top margin
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

            mapLayout.setLayoutParams(params);
            // The tab bar is shown before updateGnssLayout runs, because that method checks the
            // tab bar's visibility.
            gcpTab.setVisibility(View.VISIBLE);
            updateGnssLayout(gcpTab.listSelected);
            updateTabLayout(true);
            updatePointLayout(true);
            updateInfoLayout(true);
        }
    }

    /**
     * Anchors the info panel and sets the tag views. In landscape it sits above the CRS label
     * after the middle guideline; in portrait it sits below the tab bar. The 8 dp margin is turned
     * into pixels by the display density, so a density of 2.0 gives 16 px, and the int cast
     * truncates fractions.
     */
    public void updateInfoLayout(boolean portrait) {
        ConstraintLayout.LayoutParams params;
        int leftRightMargin = 8;
        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());

        params = (ConstraintLayout.LayoutParams) infoLayout.getLayoutParams();

        if(!portrait) {
           params.startToStart = middleGuideline.getId();
           params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
           params.bottomToTop = crsOutputText.getId();
           // 8dp bottom margin
           params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftRightMargin, metrics);
           infoLayout.setLayoutParams(params);
        } else {
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom = gcpTab.getId();
            params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            // 8dp top margin
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftRightMargin, metrics);
            infoLayout.setLayoutParams(params);
        }

        // In portrait with the list selected, the info panel and the measured tag are hidden and
        // none of the tag logic below runs.
        if (portrait && gcpTab.listSelected) {
            infoLayout.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        } else {
            // The GCP info view is shown only when the model has WKT metadata for this creation
            // mode and the output CRS has a horizontal name.
            gcpInfo.setVisibility((gcpState.containsWktMetadata(gcpState.creationMode)
                    && gcpState.metadata.getOutputCoordinateSystem().horizontalName != null)
                    ? View.VISIBLE
                    : View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            tagView.setVisibility(gcpState.isEditingMeasuredGlobal() ? View.VISIBLE : View.GONE);
            // The import tag shows for points with WKT metadata but no location tag. globalTagView
            // shows only for imported global points that are not being edited as measured global
            // points.
            importTagView.setVisibility((gcpState.containsWktMetadata(gcpState.creationMode)
                    && gcpState.getLocationTag(this, gcpPoint) == null) ? View.VISIBLE : View.GONE);
            globalTagView.setVisibility((gcpPoint != null && gcpPoint.pointType == GcpMetadata.PointType.IMPORTED_GLOBAL_POINT)
                    ? (gcpState.isEditingMeasuredGlobal() ? View.GONE : View.VISIBLE)
                    : View.GONE);
            String locationTag = gcpState.getLocationTag(this, gcpPoint);
            // Without a location tag the tag view keeps whatever text it already had.
            if (locationTag != null) {
                tagView.setText(locationTag);
            }
            // This check comes last, so a missing or complete point hides the info panel even
            // though it was made visible above.
            if (gcpPoint == null || gcpPoint.isComplete()) {
                infoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In portrait both point views span to the root's end and are hidden whenever the map is
     * visible. In landscape they end at the middle guideline. When a view is shown, exactly one of
     * the two is visible, chosen by gcpState.isGlobal().
     */
    public void updatePointLayout(boolean portrait) {
        ConstraintLayout.LayoutParams globalParams = (ConstraintLayout.LayoutParams)
                globalPointView.getLayoutParams();
        ConstraintLayout.LayoutParams localParams = (ConstraintLayout.LayoutParams)
                localPointView.getLayoutParams();
        if (portrait) {
            globalParams.endToEnd = rootLayout.getId();
            globalPointView.setLayoutParams(globalParams);
            localParams.endToEnd = rootLayout.getId();
            localPointView.setLayoutParams(localParams);
            if (mapLayout.getVisibility() == View.VISIBLE) {
                globalPointView.setVisibility(View.GONE);
                localPointView.setVisibility(View.GONE);
            } else {
                globalPointView.setVisibility(gcpState
                        .isGlobal() ? View.VISIBLE : View.GONE);
                localPointView.setVisibility(gcpState
                        .isGlobal() ? View.GONE : View.VISIBLE);
            }
        } else {
            globalPointView.setVisibility(gcpState
                    .isGlobal() ? View.VISIBLE : View.GONE);
            localPointView.setVisibility(gcpState
                    .isGlobal() ? View.GONE : View.VISIBLE);
            globalParams.endToEnd = middleGuideline.getId();
            globalPointView.setLayoutParams(globalParams);
            localParams.endToEnd = middleGuideline.getId();
            localPointView.setLayoutParams(localParams);
        }
    }


    /**
     * In portrait the tabs sit below the GNSS container when that is visible, otherwise below the
     * tab bar, and are hidden while the map shows. In landscape they sit below the toolbar, before
     * the middle guideline, and updateTabVisibility decides whether they show.
     */
    public void updateTabLayout(boolean portrait) {

        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) tabsLayout.getLayoutParams();

        if (portrait) {
               if(gnssStateContainer.getVisibility() == View.VISIBLE) {
                  params.topToBottom = gnssStateContainer.getId();
               } else {
                  params.topToBottom = gcpTab.getId();
               }
               params.endToEnd = rootLayout.getId();
               tabsLayout.setLayoutParams(params);
               if(mapLayout.getVisibility() == View.VISIBLE) {
                   tabsLayout.setVisibility(View.GONE);
               } else {
                   // updateTabVisibility also applies a default scope and calls selectTab, so it
                   // updates the point views too.
                   updateTabVisibility();
               }
        } else {
               updateTabVisibility();
               params.topToBottom = toolbar.getId();
               params.endToEnd = middleGuideline.getId();
               tabsLayout.setLayoutParams(params);
        }
    }

    /**
     * When the tab bar is visible and its list selected, the GNSS state container is pinned to the
     * top-start of the screen at the tab bar. Otherwise it overlays the map's top-start corner.
     */
    public void updateGnssLayout(boolean gcpTabListSelected) {
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) gnssStateContainer.
                        getLayoutParams();
        if (gcpTab.getVisibility() == View.VISIBLE && gcpTabListSelected) {
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = gcpTab.getId();
        } else {
            params.startToStart = mapLayout.getId();
            params.topToTop = mapLayout.getId();
        }
        gnssStateContainer.setLayoutParams(params);
    }

    /**
     * Writes the scope and swaps the two tab backgrounds, using separate drawables for the
     * selected and unselected state of each button. It then reapplies point view visibility for
     * the current orientation.
     */
    public void selectTab(boolean global) {
        gcpState.scope = global
                ? GcpCreateModel.CoordinateScope.GLOBAL
                : GcpCreateModel.CoordinateScope.LOCAL;
        globalTabButton.setBackgroundResource(global ? R.drawable.rectangle_blue : R.drawable.rectangle_gray_new_dataset);
        localTabButton.setBackgroundResource(global ? R.drawable.rectangle_gray : R.drawable.rectangle_blue_assign_to);

        updatePointLayout(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }


    public void updateTabVisibility() {
        // The tabs are hidden when the point is not in a site localization and is not linked (or comes from a point CRS)
        tabsLayout.setVisibility((!gcpState.metadata.isJalneRa()
                && ((!gcpState.hasLinkedValue() || ((gcpState.creationMode == GCPCreateActivity.GcpCreateSource.CREATING_FROM_POINT_CRS)))))
                ? View.GONE
                : View.VISIBLE);
        // A default is chosen only while no tab is set, so a restored or user-chosen scope is
        // kept. All eight sources are listed, and every one except EDITING_LOCAL_POINT defaults to
        // GLOBAL.
        if (gcpState.scope == null || gcpState.scope == GcpCreateModel.CoordinateScope.NONE) {
            switch (gcpState.creationMode) {
                case EDITING_MEASURED_GLOBAL_LINKED_POINT:
                case EDITING_IMPORTED_GLOBAL_LINKED_POINT:
                case CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON:
                case CREATING_FROM_SITE_LOCALIZATION:
                case EDITING_IMPORTED_GLOBAL_NOT_LINKED_POINT:
                case EDITING_MEASURED_GLOBAL_NOT_LINKED_POINT:
                case CREATING_FROM_POINT_CRS:
                    gcpState.scope = GcpCreateModel.CoordinateScope.GLOBAL;
                    break;
                case EDITING_LOCAL_POINT:
                    gcpState.scope = GcpCreateModel.CoordinateScope.LOCAL;
                    break;
                default:
                    gcpState.scope = GcpCreateModel.CoordinateScope.NONE;
                    break;
            }
        }
        // A NONE scope selects no tab and leaves both backgrounds and point views as they are.
        if (gcpState.scope == GcpCreateModel.CoordinateScope.GLOBAL) {
            selectTab(true);
        } else if (gcpState.scope == GcpCreateModel.CoordinateScope.LOCAL) {
            selectTab(false);

        }
    }

    /**
     * Runs in this order: image cleanup, then in edit mode the description save and record
     * renames, then clearing the crash-detection flag, and finally the superclass call that leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        // Images stored under the global view's name are deleted when editing a local point, or in
        // any mode other than EDIT_GCP. Edits of global points keep their images.
        if (Boolean.FALSE.equals(gcpState.creationMode.isGlobal()) || gcpState.getGcpMode() != GcpCreateMode.EDIT_GCP) {
            File deleteGcpImages = GcpFiles.
                    getImageDir(
                            this,
                            gcpCollectionName,
                            globalPointView.getGcpName()
                    );
            ProjectFiles.deleteRecursively(deleteGcpImages);
        }

        if (gcpState.getGcpMode() == GcpCreateMode.EDIT_GCP) {
            String gcpName = gcpRecordNumber;
            // The global name and description are saved for every collection where isJalneRa is
            // false. For the others, this happens only when the global tab is active and the
            // source is a global editing one.
            if (!gcpProject.isJalneRa() || (gcpProject.isJalneRa() && gcpState.isGlobal() && Boolean.TRUE.equals(gcpState.creationMode.isGlobal()))) {
                String globalName = globalPointView.getGcpName();
                String description = globalPointView.getGcpDescription();
                // A null name or a locked global view skips both the description write and the
                // rename.
                if (globalName != null && !globalPointView.locked) {
                    String collectionName = gcpCollectionName;
                    String oldRecordNumber = gcpRecordNumber;
                    File recordsDir = GcpFiles.getRecordsDir(this, collectionName);
                    if (!recordsDir.exists()) {
                        // mkdir creates only the last directory level, so the collection's parent
                        // directory must already exist.
                        recordsDir.mkdir();
                    }
                    File file = GcpFiles.getRecordJsonFile(this, collectionName, oldRecordNumber);
                    try {
                        FileStorage fileStorage = new FileStorage();
                        // The whole record JSON is read, its remarks field is replaced with the
                        // description, and the file is rewritten. JSON or IO failures are only
                        // logged, so leaving the screen goes on.
                        JSONObject jsonObject = new JSONObject(fileStorage.readFile(file));
                        jsonObject.put("remarks", description);
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            fileOutputStream.write(jsonObject.toString().getBytes());
                            Logger2.logger.info("GCP metadata written " + jsonObject);
                        } catch (IOException e) {
                            Logger2.logger.error("GCP metadata: unable to writeGcpToFile");
                        }

                    } catch (JSONException e) {
                        Logger2.logger.error("GCPMetadata: unable to updateDescription");
                    }
                    // The rename comes after the write because the file was found by the old
                    // record number. gcpName then holds the new name for the linked-point lookup
                    // below.
                    GcpFiles.renameCollectionPoint(this, gcpCollectionName, gcpRecordNumber, globalName);
                    gcpName = globalName;
                }
            }
            // Local renames apply only on the local tab when editing a local point, and a
            // read-only local view skips them.
            if (!gcpState.isGlobal() && gcpState.creationMode == GcpCreateSource.EDITING_LOCAL_POINT) {
                String localName = localPointView.getGcpName();
                if (localName != null && !localPointView.readOnly) {
                    GcpFiles.renameCollectionPoint(this, gcpCollectionName, gcpRecordNumber, localName);
                    gcpName = localName;
                }
            }
            if (gcpState.hasLinkedValue()) {
                String linkedName = localPointView.getGcpName();
                if (linkedName != null && !localPointView.readOnly) {
                    GcpPoint gcpLink;
                    String collectionName = gcpCollectionName;
                    // The point is reloaded by gcpName, which may already be the renamed name. Its
                    // linked point's file name is then renamed to the local view's name.
                    GcpPoint gcpPointTemp = GcpFiles.loadPoint(this, collectionName, gcpName);
                    gcpLink = GcpFiles.findLinkedPoint(this, collectionName, gcpPointTemp);
                    String linkedRecordNumber = gcpLink.fileName;
                    GcpFiles.renameCollectionPoint(this, collectionName, linkedRecordNumber, linkedName);
                }
            }
        }
        // Cleared before the superclass call, so the preference no longer reports this screen once
        // it closes.
        AppPreferences.instance.setStringPref(AppPreferences.crashDetection, "", this);
        super.onBackPressed();
    }

}
