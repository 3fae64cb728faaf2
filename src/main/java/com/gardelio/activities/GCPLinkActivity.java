/*
 * Lists the points of one GCP collection that are not yet linked and can be linked to a chosen
 * point, and shows them on a map. An intent extra limits the list to local points or to global
 * points. onCreate reads the collection name, the local/global flag and the chosen point from the
 * intent, then fills the title and, for global points, the output CRS line. onResume waits 100 ms,
 * then loads and filters the points, redraws both maps, looks up the horizontal and vertical
 * output CRS in the bundled assets, installs the list adapter and reapplies the orientation
 * layout. Each onConfigurationChanged call swaps between a side-by-side landscape layout and a
 * tabbed portrait layout, then posts a GcpLinkDelayedTask.
 */
package com.gardelio.activities;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MarkerType;

import com.gardelio.R;
import com.gardelio.views.ArbitraryMap;
import com.gardelio.views.GNSSStateFragment;
import com.gardelio.views.gcp.GcpTab;
import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;

import analytics.AppStatus;

import app.callbacks.FieldExtractor;
import app.callbacks.GcpLinkBackClickListener;
import app.callbacks.GcpLinkDelayedTask;
import app.callbacks.GcpTabListener3;

import app.crs.CrsLoader;
import app.crs2.CrsCodeArrayMatcher;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.textfield.endicon.ValueCombiner;
import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollection;
import app.gcp2.GcpCollectionMetadata;
import app.gcp3.GcpRecyclerAdapter;
import app.gcp4.GcpFiles;
import app.gnss2.ConnectionManager;
import app.misc.BaseActivity;
import app.prefs.AppPreferences;
import display.DisplayUtils;
import util.WindowUtils;

import app.minimap.MinimapTouchHandler;

import gcp.GcpMetadata;
import gcp.GcpPoint;

import app.util.ParamMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GCPLinkActivity extends BaseActivity {

    public ImageView backButton;
    public TextView titleView;
    public TextView outputCrsView;
    public ImageView crsButton;
    public TextView numberText;
    /**
     * Null until the delayed load in onResume runs. After that it holds only unlinked points of
     * the shown kind, in descending order of the value extractor.
     */
    public ArrayList<GcpPoint> points;
    /**
     * Loaded from the collection using the gcpNameExtra extra. It supplies the title and is passed
     * to the list adapter.
     */
    public GcpPoint selectedPoint;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public String collectionName;
    /**
     * True shows local points on the arbitrary map and hides the CRS line. False shows global
     * points on the global map together with the output CRS. When extras exist the field is
     * overwritten, and getBoolean gives false if the key is missing.
     */
    public boolean showLocalPoints = true;
    public ConstraintLayout listLayout;
    public ConstraintLayout mapLayout;
    public GcpTab gcpTab;
    public ConstraintLayout arbitraryContainer;
    public ConstraintLayout globalContainer;
    public GlobalMap globalMap;
    public ArbitraryMap arbitraryMap;
    public Guideline middleGuideline;
    public Toolbar toolbar;

    public GCPLinkActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gcp_link);
        // This activity makes itself the connection manager's context once, at creation, rather
        // than on each resume.
        ConnectionManager connectionManager = ConnectionManager.instance;
        connectionManager.connectionStatus = AppStatus.OTHER;
        connectionManager.context = this;

        WindowUtils.applyWindowInsets(this.getWindow().getDecorView(), true);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            collectionName = extras.getString("gcpCollectionNameExtra");
            showLocalPoints = extras.getBoolean("gcpShowLocalPointsExtra");
            String pointName = extras.getString("gcpNameExtra");
            selectedPoint = GcpFiles.loadPoint(this, collectionName, pointName);
        }
        backButton = findViewById(R.id.imageview_gcp_link_back);
        titleView = findViewById(R.id.textview_gcp_link_title);
        outputCrsView = findViewById(R.id.textview_output_crs_gcp_link);
        crsButton = findViewById(R.id.imageView_gcp_link_crs);
        recyclerView = findViewById(R.id.recyclerview_gcp_link);
        listLayout = findViewById(R.id.constraintlayout_gcp_link_list);
        mapLayout = findViewById(R.id.constraintlayout_gcp_link_map);
        gcpTab = findViewById(R.id.gcptab_gcp_link);
        arbitraryContainer = findViewById(R.id.constraintlayout_map_arbitrary);
        globalContainer = findViewById(R.id.constraintlayout_map_global);
        numberText = findViewById(R.id.textview_gcp_link_number);
        progressBar = findViewById(R.id.progressbar_gcp_link_activity);
        globalMap = (GlobalMap) (getSupportFragmentManager().findFragmentById(R.id.map_gcp_link_global_points));
        arbitraryMap = findViewById(R.id.map_gcp_link_local_points);

        androidx.fragment.app.FragmentContainerView gnssContainer = findViewById(R.id.gnss_state_fragment_activity_gcp_link);
        GNSSStateFragment gcpFragment = (GNSSStateFragment) gnssContainer.getFragment();
        middleGuideline = findViewById(R.id.guideline_gcp_link_middle);
        toolbar = findViewById(R.id.toolbar_gcp_link);

        String title = getString(R.string.site_localization_link_activity_title, selectedPoint.name);
        titleView.setText(title);
        if(showLocalPoints) {
            outputCrsView.setVisibility(View.INVISIBLE);
            crsButton.setVisibility(View.INVISIBLE);
        } else {
            outputCrsView.setVisibility(View.VISIBLE);
            crsButton.setVisibility(View.VISIBLE);
            // The CRS line is built only for global points. A vertical code of -1 leaves its code
            // part blank; any other code is first formatted into its own string.
            GcpCollectionMetadata metadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
            final int verticalCode = metadata.getVerticalOutputCrsCode();
            String outputTitle = "";
            if (verticalCode != -1) {
                outputTitle = getString(R.string.crs_output_hori_vert_code, verticalCode);
            }
            outputCrsView.setText(getString(R.string.crs_output_hori_vert, metadata.getHorizontalOutputName(),
                    metadata.getVerticalOutputCrsName(), metadata.getHorizontalOutputCode(), outputTitle));
        }

        backButton.setOnClickListener(new GcpLinkBackClickListener(this, 0));
        gcpTab.setOnTabTouch(new GcpTabListener3(this));

        // Keeps a multi-touch gesture from being split across two rows of the list.
        recyclerView.setMotionEventSplittingEnabled(false);

    }

    /**
     * Clears and redraws the arbitrary map, recentres the global map and stops it following the
     * location, then shows only the container that matches showLocalPoints. It passes the filtered
     * points to the arbitrary map and adds markers from a fresh load of every point in the
     * collection, linked ones included. Local-type points go to the arbitrary map and all other
     * types to the global map, whichever container is visible.
     */
    public void refreshMap() {
        arbitraryMap.clear();
        arbitraryMap.refresh();
        globalMap.recenterMap();
        globalMap.setFollowLocation(false);
        if (!showLocalPoints) {
            arbitraryContainer.setVisibility(View.GONE);
            globalContainer.setVisibility(View.VISIBLE);
        } else {
            arbitraryContainer.setVisibility(View.VISIBLE);
            globalContainer.setVisibility(View.GONE);
        }
        // Uses the view's current size, which is 0 if the map has not been laid out yet.
        arbitraryMap.setPoints(points, arbitraryMap.getWidth(), arbitraryMap.getHeight());
        for (GcpPoint point : GcpFiles.loadPoints(this, collectionName)) {
            // Null entries returned by loadPoints are skipped.
            if (point == null) continue;
            Location l = new Location("");
            // local
            if (point.pointType == GcpMetadata.PointType.IMPORTED_LOCAL_POINT || point.pointType == GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT) {
                l.setLongitude(point.measurement.coordinate.longitude);
                l.setLatitude(point.measurement.coordinate.latitude);
                // Each marker gets its own Location copy. Its type is chosen by the local/global
                // branch and by whether the point has a link id.
                arbitraryMap.addLocalMarker(new Location(l), point.name, MarkerType.Companion.typeFor(true, point.linkId != null, false));
            } else { // global points
                l.setLongitude(point.measurement.coordinate.longitude);
                l.setLatitude(point.measurement.coordinate.latitude);
                globalMap.addMarker(new MapController.MapPosition(l), point.name, MarkerType.Companion.typeFor(false, point.linkId != null, false));
            }
        }
    }

    /**
     * When visible is true, it shows the list only if points are loaded and non-empty and
     * otherwise leaves it as it is. When visible is false, it hides the list. This screen has no
     * empty-state layout.
     */
    public void setListVisible(boolean visible) {
        if (visible) {
            if(points != null && points.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Rearranges the screen by orientation, using the number text in place of a count and without
     * list or map buttons. Landscape puts the list left of the middle guideline and the map right
     * of it. Portrait puts both under the tab bar, and the tab's selection hides one of them.
     * Every call, including the one at the end of onResume's delayed task, posts another
     * GcpLinkDelayedTask 100 ms later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape : map and list shown at same time
            gcpTab.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            // points may still be null here if the delayed load in onResume has not run yet.
            setListVisible(true);
            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // The list is stretched to the parent bottom only once points exist; before the first
            // load this step is skipped.
            if (points != null && points.size() != 0) {
                ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
                listParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                recyclerView.setLayoutParams(listParams);
            }
            ConstraintLayout.LayoutParams mapParams = (ConstraintLayout.LayoutParams) mapLayout.getLayoutParams();
            mapParams.startToStart = middleGuideline.getId();
            mapParams.topToBottom = toolbar.getId();
            mapParams.topMargin = 0;
            mapLayout.setLayoutParams(mapParams);

            ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) listLayout.getLayoutParams();
            listParams.endToEnd = middleGuideline.getId();
            listParams.topToBottom = numberText.getId();
            listLayout.setLayoutParams(listParams);

            ConstraintLayout.LayoutParams listParamsNumber = (ConstraintLayout.LayoutParams) numberText.getLayoutParams();
            listParamsNumber.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            numberText.setLayoutParams(listParamsNumber);
        } else {

            if (gcpTab.listSelected) { // list is shown
                mapLayout.setVisibility(View.GONE);
            } else { // map is shown
                setListVisible(false);
            }
            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = DisplayUtils.getMetrics(display);
            ConstraintLayout.LayoutParams mapParams = (ConstraintLayout.LayoutParams) mapLayout.getLayoutParams();
            mapParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            mapParams.topToBottom = gcpTab.getId();
            // An 8 dp gap under the tab bar, for example 24 px at a density of 3.0.
            mapParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
            mapLayout.setLayoutParams(mapParams);

            gcpTab.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) listLayout.getLayoutParams();
            listParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            listParams.topToBottom = gcpTab.getId();
            listLayout.setLayoutParams(listParams);

            ConstraintLayout.LayoutParams listParamsNumber = (ConstraintLayout.LayoutParams) numberText.getLayoutParams();
            listParamsNumber.bottomToBottom = gcpTab.getId();
            numberText.setLayoutParams(listParamsNumber);
        }
        new Handler().postDelayed(new GcpLinkDelayedTask(this), 100);
    }

    /**
     * Everything except the insets runs in a task posted 100 ms later on this thread's looper.
     * Until that task finishes, points stay null and the progress bar is left as it is; the task
     * hides it at the end.
     */
    @Override
    public void onResume() {
        super.onResume();
        WindowUtils.applyWindowInsets(this.getWindow().getDecorView(), true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Linked points are dropped, and local or global points are kept according to
                // showLocalPoints. With the flag false, an unlinked global point stays and an
                // unlinked local point is removed.
                points = GcpFiles.loadPoints(GCPLinkActivity.this, collectionName);
                ArrayList<GcpPoint> tempPoints = new ArrayList<>();
                for (GcpPoint point : points) {
                    if (point.linkId != null) continue;
                    if (point.isLocal()) {
                        if (showLocalPoints) tempPoints.add(point);
                    } else {
                        if (!showLocalPoints) tempPoints.add(point);
                    }
                }
                points = tempPoints;
                // Sorting ascending by the value extractor and then reversing gives descending
                // order.
                points.sort(Comparator.comparing(FieldExtractor.VALUE_EXTRACTOR));
                Collections.reverse(points);
                int count = points.size();
                if(showLocalPoints) {
                    String number = getResources().getQuantityString(R.plurals.gcp_local_count_available, count, count);
                    numberText.setText(number);
                } else {
                    String number = getResources().getQuantityString(R.plurals.gcp_global_count_available, count, count);
                    numberText.setText(number);
                }

                // refreshMap runs after filtering because it passes the filtered points to the
                // arbitrary map.
                refreshMap();
                // load output CRS
                GcpCollectionMetadata metadata = new GcpCollectionMetadata(GCPLinkActivity.this, null, collectionName, ThreadJsonAdapter.alwaysRetry);

                final AssetManager am = getAssets();
                final GcpCollection collection = metadata.getSummary();
                final int verticalCode = collection.verticalOutputCrsCode;
                final int horizontalOutputCrsCode = collection.horizontalOutputCrsCode;
                // The matcher is given this one-element array as its output slot, and res[0] is
                // checked after each load to see whether a CRS with the requested code was found.
                EpsgCoordinateReferenceSystem[] res = {null};
                CrsCodeArrayMatcher pm;
                EpsgCoordinateReferenceSystem horizontal;
                EpsgCoordinateReferenceSystem vertical;
                pm = new CrsCodeArrayMatcher(horizontalOutputCrsCode, res);
                CrsLoader.loadCrs(am, CrsLoader.CrsType.PROJECTED_CRS, pm, ValueCombiner.FIRST);
                if (res[0] == null) {
                    // no projected CRS with this code, look for a geographic one
                    res = new EpsgCoordinateReferenceSystem[]{null};
                    pm = new CrsCodeArrayMatcher(horizontalOutputCrsCode, res);
                    CrsLoader.loadCrs(am, CrsLoader.CrsType.GEOGRAPHIC_CRS, pm, ValueCombiner.FIRST);
                    // The horizontal code is tried as a projected CRS first and then as a
                    // geographic one. The vertical CRS is looked up the same way in both branches.
                    horizontal = res[0]; // may be null
                    res = new EpsgCoordinateReferenceSystem[]{null};
                    pm = new CrsCodeArrayMatcher(verticalCode, res);
                    CrsLoader.loadCrs(am, CrsLoader.CrsType.VERTICAL_CRS, pm, ValueCombiner.FIRST);
                    vertical = res[0]; // may be null

                } else {
                    horizontal = res[0];
                    res = new EpsgCoordinateReferenceSystem[]{null};
                    pm = new CrsCodeArrayMatcher(verticalCode, res);
                    CrsLoader.loadCrs(am, CrsLoader.CrsType.VERTICAL_CRS, pm, ValueCombiner.FIRST);
                    vertical = res[0]; // may be null
                }

                recyclerView.setLayoutManager(new LinearLayoutManager(GCPLinkActivity.this, LinearLayoutManager.VERTICAL, false));
                recyclerView.setHasFixedSize(true);
                // The adapter receives the chosen point, the filtered points, the collection name
                // and both CRS, either of which may be null.
                GcpRecyclerAdapter adapter = new GcpRecyclerAdapter(GCPLinkActivity.this, selectedPoint, points, collectionName, vertical, horizontal, new MinimapTouchHandler(GCPLinkActivity.this));
                recyclerView.setAdapter(adapter);
                // Reapplies the layout now that points exist, so landscape can stretch the list.
                // This also posts another GcpLinkDelayedTask.
                onConfigurationChanged(getResources().getConfiguration());

                progressBar.setVisibility(View.INVISIBLE);
            }
        }, 100);
    }
    
}
