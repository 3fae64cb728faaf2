/*
 * Shows the result of a site localization computed from a GCP collection's linked point pairs, and
 * lets the user accept it or ask for a new calculation. onCreate reads the collection name and the
 * response string from the intent extras, loads the tolerances and builds gcpItems, which pairs
 * each linked global point with its local partner, the parsed WKT, the RMSE and a residual entry.
 * onResume and onConfigurationChanged lay out the list and both maps, then post delayed work that
 * runs refreshLayout and, through MapUpdateRunnable, updateMaps. confirmCalculation either stores
 * the result in the collection metadata and WKT file or sends the selected pairs for a new
 * localization, depending on isCalculating.
 */
package com.gardelio.activities;

import app.misc.BaseActivity;

import protobuf.NetworkUtils;

import android.view.WindowManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MarkerType;

import app.dialog.JalneRaDialog;

import com.gardelio.R;
import com.gardelio.views.ArbitraryMap;
import com.gardelio.views.buttons.ActionButton;
import com.gardelio.views.gcp.GcpTab;
import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;

import analytics.ResultStatus;
import analytics.AppStatus;
import analytics.MixpanelEvents;

import app.callbacks.ShowGcpSiteDialogRunnable;
import app.callbacks.SiteResultCallback;
import app.callbacks.GcpTabSwitchListener;
import app.callbacks.ActionRunner;
import app.callbacks.ActionDispatcher2;
import app.callbacks.DialogActionDispatcher;
import app.callbacks.GcpActionTask;

import app.gnss2.ConnectionManager;

import app.storage.FileStorage;

import app.core.ThreadJsonAdapter;

import app.gcp2.GcpCollectionMetadata;

import app.geo.AxisUnit;
import app.geo.LocationCrs;

import app.site.PositionStats;

import app.gcp3.SiteCalculationAdapter;

import app.prefs.AppPreferences;

import app.gcp.ui.ConfirmClickListener;
import app.gcp.ui.CancelTargetClickListener;
import app.gcp.ui.ListenerHolder;

import app.dialog3.LoadingGcpDialog;
import app.dialog3.PointsLoadingDialog;

import app.actions.ListenerDispatcher;
import app.core.SiteCalculationCallback;
import app.jalnera.JalneRaFactory;
import app.jalnera.JalneRaRequest;

import ui.PressFadeListener;

import kotlin.NoWhenBranchMatchedException;

import gcp.GcpPoint;

import app.gcp4.CalculatedPoint;
import app.gcp4.GcpFiles;

import androidx.recyclerview.widget.LinearLayoutManager;
import gcp.GcpPoint;
import java.util.Comparator;

import util.WindowUtils;

import app.util.ByteMath;
import display.DisplayUtils;

import logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCPSiteCalculationActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Collection name taken from the intent extras and used as the key for every metadata and file
     * lookup; it stays null when the intent carries no extras.
     */
    public String gcpCollection;
    /**
     * Raw response JSON string, parsed for the WKT, RMSE, residuals and position stats, and stored
     * whole under siteCloudResponse by saveResults.
     */
    public String siteResponse;
    public ConstraintLayout arbitraryMapLayout;
    public ArbitraryMap arbitraryMap;
    public ConstraintLayout bottomButtonsLayout;
    public SiteCalculationAdapter pendingTask = null;

    /**
     * Set by loadThresholds from the collection's RMS error tolerance, or the app default, passed
     * through LocationCrs.convertFloat with METER and the local axis unit.
     */
    public double rmseMeters;
    /**
     * Per-point outlier tolerance in the collection's local unit; a selected point is flagged when
     * a residual's absolute value exceeds it.
     */
    public double threshold;
    public GcpTab gcpTab;
    public ActionButton bottomConfirmButton;
    /**
     * One entry per linked global point, sorted by global point name; each entry's selected flag
     * drives saving, new requests and map markers.
     */
    public ArrayList<CalculatedPoint> gcpItems;
    public ImageView backButton;
    public ImageView crsImageView;
    public TextView crsText;
    public TextView arbitraryCrsText;
    public RecyclerView gcpRecyclerView;
    public TextView rmseText;
    public TextView siteRmseText;
    public ConstraintLayout listLayout;
    /**
     * Shown while a new localization runs; its downloader callback dismisses it and sets this
     * field back to null.
     */
    public LoadingGcpDialog progressDialog;
    public Guideline middleGuideline;
    public ConstraintLayout globalMapLayout;
    public ConstraintLayout mapLayout;
    public GlobalMap globalMap;
    public ActionButton toolbarConfirmButton;
    public ConstraintLayout numberRmseLayout;
    public TextView gcpCountText;
    public ConstraintLayout siteSettingsLayout;
    public Toolbar toolbar;
    /**
     * Shown in onCreate and dismissed by the delayed task that onResume posts.
     */
    public PointsLoadingDialog loadingDialog = null;
    /**
     * Set true in onCreate; its value picks which branch confirmCalculation takes.
     */
    public AtomicBoolean isCalculating = new AtomicBoolean();
    /**
     * Created, with its timer started, on each call to confirmCalculation; finishWithStatus only
     * reports when it is non-null.
     */
    public MixpanelEvents resultDispatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcp_site_calculation);

        // Hands the shared ConnectionManager this activity as its context and sets its status to
        // AppStatus.OTHER.
        ConnectionManager connectionManager = ConnectionManager.INSTANCE;
        connectionManager.connectionStatus = AppStatus.OTHER;
        connectionManager.context = this;

        WindowUtils.setFullscreen(getWindow().getDecorView(), true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gcpCollection = extras.getString("gcpCollectionNameExtra");
            siteResponse = extras.getString("gcpSiteCalculationResponseExtra");
            // loadThresholds reads gcpCollection, so it must run after the extras are read;
            // without extras both threshold fields keep their default of zero.
            loadThresholds();
        }

        isCalculating.set(true);

        backButton = findViewById(R.id.imageview_gcp_back);
        crsText = findViewById(R.id.textview_output_crs_gcp);
        crsImageView = findViewById(R.id.imageView_gcp_crs);
        arbitraryCrsText = findViewById(R.id.textview_output_crs_gcp_arbitrary);
        gcpRecyclerView = findViewById(R.id.recyclerview_gcp);
        ConstraintLayout noGcpLayout = findViewById(R.id.constraintlayout_gcp_no_gcp);
        listLayout = findViewById(R.id.constraintlayout_gcp_list);
        mapLayout = findViewById(R.id.constraintlayout_gcp_map);
        gcpTab = findViewById(R.id.gcptab_gcp);
        arbitraryMapLayout = findViewById(R.id.constraintlayout_map_arbitrary);
        globalMapLayout = findViewById(R.id.constraintlayout_map_global);
        siteSettingsLayout = findViewById(R.id.constraintlayout_gcp_site_calculation_settings);
        rmseText = findViewById(R.id.textview_gcp_rmse);
        siteRmseText = findViewById(R.id.textview_gcp_site_calculation_rmse);
        gcpCountText = findViewById(R.id.textview_gcp_number);
        numberRmseLayout = findViewById(R.id.constraintlayout_gcp_number_and_rmse);
        toolbarConfirmButton = findViewById(R.id.gcpbutton_gcp_confirm_toolbar_button);
        globalMap = (GlobalMap) getSupportFragmentManager().findFragmentById(R.id.map_gcp_global_points);
        arbitraryMap = findViewById(R.id.map_gcp_local_points);
        middleGuideline = findViewById(R.id.guideline_gcp_middle);
        toolbar = findViewById(R.id.toolbar_gcp);
        bottomButtonsLayout = findViewById(R.id.constraintlayout_gcp_list_bottom_buttons_main);

        bottomConfirmButton = findViewById(R.id.gcpbutton_gcp_confirm_bottom_button);
        bottomConfirmButton.hideImage();
        toolbarConfirmButton.hideImage();

        backButton.setOnTouchListener(new PressFadeListener(new ActionRunner(this, 1)));
        toolbarConfirmButton.setOnTouchListener(new PressFadeListener(new ActionDispatcher2(this, 1)));
        bottomConfirmButton.setOnTouchListener(new PressFadeListener(new DialogActionDispatcher(this, 1)));
        siteSettingsLayout.setOnTouchListener(new PressFadeListener(new GcpActionTask(this, 1)));
        gcpTab.setOnTabTouch(new GcpTabSwitchListener(this));

        gcpRecyclerView.setMotionEventSplittingEnabled(false);

        // The loading dialog cannot be cancelled by back or an outside touch. It has a transparent
        // window background and stays up until the delayed task from onResume dismisses it.
        loadingDialog = new PointsLoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        Resources resources = getResources();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.transparent)));

        final String gcpCollectionName = gcpCollection;

        // Parsed once, so every point shares the same WKT and RMSE; only the residual entry
        // differs per point.
        final String wktBuilded = GcpFiles.parseWkt2(siteResponse);
        final Double rmse = GcpFiles.parseRmse(siteResponse);
        final ArrayList residuals = GcpFiles.parseResiduals(siteResponse);

        gcpItems = new ArrayList<>();

        // i is the position in the order that getLinkedPoints returns. The i-th residual entry is
        // attached to the i-th linked point, so this order must match the order of residuals in
        // the response.
        int i = 0;
        for (GcpPoint globalGcp : GcpFiles.getLinkedPoints(this, gcpCollectionName)) {
            GcpPoint localGcp = GcpFiles.findLinkedPoint(this, gcpCollectionName, globalGcp);
            gcpItems.add(new CalculatedPoint(globalGcp, localGcp, wktBuilded, GcpFiles.getResidual(residuals, i), rmse, true));
            i++;
        }

        // Sorting happens after the residuals are attached, so each point keeps its own residuals.
        // Ordered by the name of the global point.
        gcpItems.sort(Comparator.comparing(point -> point.globalPointRecord.name));
        // Each time this screen is created, the collection's generated-WKT counter is increased by
        // one.
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(GCPSiteCalculationActivity.this, null, gcpCollection, ThreadJsonAdapter.alwaysRetry);
        metadata.incrementGeneratedWktCount();
        String unitSymbol;
        // Maps the local axis unit to the symbol in the RMSE header; for example, FOOT_SURVEY_US
        // appends " [ftUS]" to the label. Any value not listed throws
        // NoWhenBranchMatchedException.
        switch (metadata.getLocalAxisUnit()) {
            case METER:
                unitSymbol = "m";
                break;
            case FOOT_INTERNATIONAL:
                unitSymbol = "ft";
                break;
            case FOOT_SURVEY_US:
                unitSymbol = "ftUS";
                break;
            case DEGREE:
                unitSymbol = "\u00b0";
                break;
            case UNKNOWN:
                unitSymbol = "-";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        rmseText.setText(getString(R.string.general_rms_error) + " [" + unitSymbol + "]");
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowUtils.setFullscreen(getWindow().getDecorView(), true);

        GcpCollectionMetadata metadata = new GcpCollectionMetadata(GCPSiteCalculationActivity.this, null, gcpCollection, ThreadJsonAdapter.alwaysRetry);
        // With no horizontal output name, the CRS label and icon are made INVISIBLE, so they keep
        // their space in the layout.
        if (metadata.getOutputCoordinateSystem().horizontalName == null) {
            crsText.setVisibility(View.INVISIBLE);
            crsImageView.setVisibility(View.INVISIBLE);

        } else {
            crsText.setVisibility(View.VISIBLE);
            crsImageView.setVisibility(View.VISIBLE);
            // The vertical code part is only formatted when the vertical code is not -1; otherwise
            // an empty string goes into the label.
            String verticalCode = metadata.getVerticalOutputCrsCode() != -1 ? getString(R.string.crs_output_hori_vert_code, metadata.getVerticalOutputCrsCode()) : "";
            crsText.setText(getString(R.string.crs_output_hori_vert, metadata.getHorizontalOutputName(), metadata.getVerticalOutputCrsName(), metadata.getHorizontalOutputCode(), verticalCode));
        }

        // After 100 ms the list is rebuilt and the layout for the current orientation is applied
        // again, which posts the map update in turn. The loading dialog is closed only after both
        // steps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout();
                onConfigurationChanged(getResources().getConfiguration());

                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        }, 100);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;

        // Landscape places the list and the map side by side, split at middleGuideline. The tab
        // bar and bottom buttons are hidden, and confirming moves to the toolbar button.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listLayout.setVisibility(View.VISIBLE);
            bottomButtonsLayout.setVisibility(View.GONE);
            gcpTab.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);

            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            toolbarConfirmButton.setVisibility(View.VISIBLE);
            toolbarConfirmButton.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams gcpRecyclerViewLayoutParams = (ConstraintLayout.LayoutParams) gcpRecyclerView.getLayoutParams();
            // In landscape the recycler's bottom is pinned to the parent.
            gcpRecyclerViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            gcpRecyclerView.setLayoutParams(gcpRecyclerViewLayoutParams);

            ConstraintLayout.LayoutParams mapLayoutParams = (ConstraintLayout.LayoutParams) mapLayout.getLayoutParams();
            // The map starts at the guideline, directly under the toolbar, with no top margin.
            mapLayoutParams.startToStart = middleGuideline.getId();
            mapLayoutParams.topToBottom = toolbar.getId();

            mapLayoutParams.topMargin = 0;
            mapLayout.setLayoutParams(mapLayoutParams);

            ConstraintLayout.LayoutParams listLayoutParams = (ConstraintLayout.LayoutParams) listLayout.getLayoutParams();
            // The list ends at the guideline and sits below the count and RMSE row.
            listLayoutParams.endToEnd = middleGuideline.getId();
            listLayoutParams.topToBottom = numberRmseLayout.getId();
            listLayout.setLayoutParams(listLayoutParams);

            ConstraintLayout.LayoutParams numberRmseLayoutParams = (ConstraintLayout.LayoutParams) numberRmseLayout.getLayoutParams();
            // UNSET drops the row's bottom constraint, which ties it to gcpTab in portrait; in
            // landscape gcpTab is GONE.
            numberRmseLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            numberRmseLayout.setLayoutParams(numberRmseLayoutParams);

        } else {
            // In portrait the tab switches between list and map, both at full width below gcpTab.
            bottomButtonsLayout.setVisibility(View.VISIBLE);
            // With the list tab selected, the map is hidden. Otherwise only the list is made
            // INVISIBLE, and the map keeps whatever visibility it had.
            if (gcpTab.listSelected) {
                mapLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            } else {
                listLayout.setVisibility(View.INVISIBLE);
            }

            DisplayMetrics outMetrics = DisplayUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());

            toolbarConfirmButton.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams mapLayoutParams = (ConstraintLayout.LayoutParams) mapLayout.getLayoutParams();
            mapLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            mapLayoutParams.topToBottom = gcpTab.getId();

            // 8 dp converted to pixels; for example, at density 2.0 this gives 16 px.
            int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, outMetrics);
            mapLayoutParams.topMargin = topMargin;
            mapLayout.setLayoutParams(mapLayoutParams);

            gcpTab.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams listLayoutParams = (ConstraintLayout.LayoutParams) listLayout.getLayoutParams();
            listLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            listLayoutParams.topToBottom = gcpTab.getId();
            listLayout.setLayoutParams(listLayoutParams);

            ConstraintLayout.LayoutParams numberRmseLayoutParams = (ConstraintLayout.LayoutParams) numberRmseLayout.getLayoutParams();
            // The count and RMSE row is aligned to the bottom of gcpTab in portrait.
            numberRmseLayoutParams.bottomToBottom = gcpTab.getId();
            numberRmseLayout.setLayoutParams(numberRmseLayoutParams);
        }

        // The maps are redrawn 100 ms after each layout pass.
        new Handler().postDelayed(new MapUpdateRunnable(this), 100);
    }

    public void confirmCalculation() {
        // When true, the shown result is accepted and saved. When false, a new localization is
        // requested for the currently selected pairs.
        if (isCalculating.get()) {
            resultDispatcher = new MixpanelEvents();
            resultDispatcher.startTimer();
            boolean outliersDetected = false;
            int countUsedPoints = 0;
            // Every point is written, selected or not, so an unselected point is stored with
            // isUsedForJalneRa false.
            for (CalculatedPoint gcpItem : gcpItems) {
                // Runs for every item before the selected check, so each record file is rewritten
                // on every confirm.
                writeGcpMetadata(gcpItem);
                if (gcpItem.selected) {
                    // A selected point is an outlier when any residual component exceeds the
                    // threshold in absolute value. For example, with threshold 0.05 and residuals
                    // [0.01, -0.07, 0.02], 0.07 > 0.05 flags it. A point with null residuals is
                    // not flagged here.
                    double threshold = this.threshold;
                    boolean outlierDetected;
                    if (gcpItem.residuals == null) {
                        outlierDetected = false;
                    } else {
                        outlierDetected = false;
                        for (double residual : gcpItem.residuals) {
                            if (Math.abs(residual) > threshold) {
                                outlierDetected = true;
                                break;
                            }
                        }
                    }
                    // A single flagged point is enough to make outliersDetected true.
                    outliersDetected |= outlierDetected;
                    // Counts selected pairs; the count goes to SiteResultCallback or to
                    // saveResults.
                    countUsedPoints += 1;
                }
            }

            if (outliersDetected) {
                // With any outlier, saving does not happen here. A dialog offers continue or
                // cancel, and its listeners share a ListenerHolder that carries a
                // SiteResultCallback with the used-point count.
                ListenerHolder listenerHolder = new ListenerHolder(this, new SiteResultCallback(this, countUsedPoints));
                AlertDialog dialog = new AlertDialog.Builder(listenerHolder.context, R.style.AlertDialogCustom).setTitle(listenerHolder.context.getString(R.string.site_localization_calculation_outliers_title).toUpperCase()).setMessage(listenerHolder.context.getString(R.string.site_localization_calculation_outliers_message)).setPositiveButton(R.string.general_continue_anyway, new ConfirmClickListener(listenerHolder)).setNegativeButton(R.string.general_cancel, new CancelTargetClickListener(listenerHolder)).create();
                ByteMath.showDialog(dialog, R.drawable.round_corners_black_button_gps, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, true, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            } else {
                // With no outliers, the result is saved, a SUCCESS event is sent with the position
                // stats parsed from the response, and the screen closes.
                saveResults(countUsedPoints);
                finishWithStatus(ResultStatus.SUCCESS, outliersDetected, GcpFiles.parseGcpMetadata(siteResponse, false));
                finish();
            }

        } else {
            resultDispatcher = new MixpanelEvents();
            resultDispatcher.startTimer();
            // Both confirm buttons are re-enabled before the request starts.
            bottomConfirmButton.setEnabled(true);
            toolbarConfirmButton.setEnabled(true);
            // Offline, a failure dialog is posted to the UI thread and a FAILED event is sent; the
            // activity stays open.
            if (!NetworkUtils.isConnected(GCPSiteCalculationActivity.this)) {
                runOnUiThread(new ShowGcpSiteDialogRunnable(this, JalneRaDialog.FailureType.NO_INTERNET_CONNECTION, -1, null));
                finishWithStatus(ResultStatus.FAILED, false, null);

            } else {
                progressDialog = new LoadingGcpDialog(this);
                progressDialog.show();

                Window window = progressDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));

                // The progress dialog cannot be dismissed by an outside touch.
                progressDialog.setCanceledOnTouchOutside(false);
                // The downloader is attached before the delayed task is posted 100 ms later.
                // A cancel closes the dialog; a result that comes after it is then ignored.
                progressDialog.downloader = () -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                };
                // The selected pairs are sent for localization; SiteCalculationCallback takes the answer.
                new Handler().postDelayed(() -> {
                    // Only the global record of each selected pair goes into the request, together
                    // with the collection name.
                    ArrayList<GcpPoint> selectedPoints = new ArrayList<>();
                    for (CalculatedPoint gcpItem : gcpItems) {
                        if (gcpItem.selected) {
                            selectedPoints.add(gcpItem.globalPointRecord);
                        }
                    }
                    JalneRaRequest request = JalneRaFactory.create(GCPSiteCalculationActivity.this, gcpCollection, selectedPoints);
                    request.requestLocalization(new SiteCalculationCallback(GCPSiteCalculationActivity.this, request));
                }, 100);
            }
        }
    }

    /**
     * Writes the result in stages, and each stage has its own try block and writeToFile call. A
     * JSONException in one stage is logged and the later stages still run, so the metadata file
     * can be written up to four times.
     */
    public final void saveResults(int countUsedPoints) {
        GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(GCPSiteCalculationActivity.this, null, gcpCollection, ThreadJsonAdapter.alwaysRetry);

        try {
            gcpCollectionMetadata.json.put("pointUsedCountForSiteLocalisation", countUsedPoints);
            gcpCollectionMetadata.writeToFile();
        } catch (JSONException e) {
            Logger2.INSTANCE.exception(e);
        }

        // The RMSE is parsed again from the stored response rather than read from gcpItems.
        Double rms = GcpFiles.parseRmse(siteResponse);
        try {
            gcpCollectionMetadata.json.put("rmse", rms);
            gcpCollectionMetadata.writeToFile();
        } catch (JSONException e) {
            Logger2.INSTANCE.exception(e);
        }

        // Residual arrays are keyed by global point id; unselected pairs have no entry.
        HashMap residualsMap = new HashMap<>();
        for (CalculatedPoint calculatedPoint : gcpItems) {
            if (calculatedPoint.selected) {
                residualsMap.put(calculatedPoint.globalPointRecord.id, calculatedPoint.residuals);
            }
        }

        try {
            JSONArray residualsJson = gcpCollectionMetadata.residualsToJson(residualsMap);
            // The residuals key is only set when residualsToJson returns non-null, but the file is
            // written either way.
            if (residualsJson != null) {
                gcpCollectionMetadata.json.put("residuals", residualsJson);
            }
            gcpCollectionMetadata.writeToFile();
        } catch (JSONException e) {
            Logger2.INSTANCE.exception(e);
        }

        String wktCloudResponse = siteResponse;

        try {
            // The response is stored as a nested JSON object rather than as a string. If it does
            // not parse, the error is logged and this stage is skipped.
            JSONObject json = new JSONObject(wktCloudResponse);
            gcpCollectionMetadata.json.put("siteCloudResponse", json);
            gcpCollectionMetadata.writeToFile();
        } catch (JSONException e) {
            Logger2.INSTANCE.exception(e);
        }

        // The WKT parsed from the response replaces the contents of the collection's WKT file,
        // since FileWriter opens it without append.
        try {
            Context applicationContext = getApplicationContext();
            String collectionName = gcpCollection;
            String wktString = GcpFiles.parseWkt2(siteResponse);
            File wktFile = GcpFiles.getWktFile(applicationContext, collectionName);
            FileWriter fileWriter = new FileWriter(wktFile);
            fileWriter.write(wktString);
            fileWriter.close();
        } catch (IOException e) {
            Logger2.INSTANCE.exception(e);
        }
    }


    /**
     * Does nothing until confirmCalculation has created resultDispatcher. Otherwise it stops the
     * timer and sends one localization event with the status, collection, stats and outlier flag.
     */
    public void finishWithStatus(ResultStatus result, boolean outliersDetected, PositionStats data) {
        if (resultDispatcher != null) {
            resultDispatcher.stopTimer();
            resultDispatcher.sendLocalizationEvent(this, result, gcpCollection, data, outliersDetected, true);
        }
    }

    /**
     * Reads this point's JSON record, sets isUsedForJalneRa, and rewrites the whole
     * record. If the read fails with a JSONException, the file is left as it was.
     */
    public void writeGcpMetadata(CalculatedPoint gcpItem) {
        String gcpName = gcpItem.globalPointRecord.name;
        String currentGcpCollection = gcpCollection;

        // The records directory is created when missing; mkdir only creates the last path level.
        if (!GcpFiles.getRecordsDir(this, currentGcpCollection).exists()) {
            GcpFiles.getRecordsDir(this, currentGcpCollection).mkdir();
        }
        File metadataJsonFile = GcpFiles.getRecordJsonFile(this, currentGcpCollection, gcpName);
        boolean selected = gcpItem.selected;
        try {
            // An unreadable or non-JSON record makes the JSONObject constructor throw, so the file
            // is not rewritten.
            JSONObject gcpMetadata = new JSONObject(new FileStorage().readFile(metadataJsonFile));
            gcpMetadata.put("isUsedForJalneRa", selected);
            // try-with-resources closes the stream on both success and failure. The text is
            // encoded with the platform default charset, and an IOException is only logged.
            try (FileOutputStream outputStream = new FileOutputStream(metadataJsonFile)) {
                outputStream.write(gcpMetadata.toString().getBytes());
                {
                    String log = "GCP metadata written ";
                    Object[] args = new Object[0];
                    Logger2.INSTANCE.debug(log.concat(String.valueOf(gcpMetadata)), args);
                }
            } catch (IOException e) {
                String log = "GCP metadata: unable to writeGcpToFile";
                Object[] args = new Object[0];
                Logger2.INSTANCE.error(log, args);
            }
        } catch (JSONException e) {
            String log = "GCPMetadata: unable to addUsedForJalneRa";
            Object[] args = new Object[0];
            Logger2.INSTANCE.error(log, args);
        }
    }

    /**
     * Redraws both maps from scratch. The local map is cleared, both views are reset, and the
     * local map is fitted to the collection's local linked points at its current size. Markers are
     * then added for selected pairs only.
     */
    public void updateMaps() {
        arbitraryMap.clearMarkers();
        arbitraryMap.resetView();
        globalMap.recenterMap();

        arbitraryMapLayout.setVisibility(View.VISIBLE);
        globalMapLayout.setVisibility(View.VISIBLE);
        arbitraryMap.fitToPoints(GcpFiles.filterLocalLinkedPoints(GcpFiles.loadPoints(this, gcpCollection)), arbitraryMap.getWidth(), arbitraryMap.getHeight());

        for (CalculatedPoint gcpItem : gcpItems) {
            boolean outlierDetected = false;
            if (gcpItem.selected) {
                // Points without residuals are shown as outliers
                if (gcpItem.residuals == null || Math.abs(gcpItem.residuals[0]) > threshold || Math.abs(gcpItem.residuals[1]) > threshold || Math.abs(gcpItem.residuals[2]) > threshold) {
                    outlierDetected = true;
                }

                MarkerType currentMarkerType2;
                // A global marker uses the measurement's longitude and latitude on GlobalMap; its
                // type comes from typeFor with false as the first argument.
                if (gcpItem.globalPointRecord != null) {
                    Location location = new Location("");
                    location.setLongitude(gcpItem.globalPointRecord.measurement.coordinate.longitude);
                    location.setLatitude(gcpItem.globalPointRecord.measurement.coordinate.latitude);
                    currentMarkerType2 = MarkerType.Companion.typeFor(false, gcpItem.globalPointRecord.measurement != null, outlierDetected);
                    globalMap.addMarker(new MapController.MapPosition(location), gcpItem.globalPointRecord.name, currentMarkerType2);
                }

                if (gcpItem.localPointRecord != null) {
                    Location location = new Location("");
                    location.setLongitude(gcpItem.localPointRecord.measurement.coordinate.longitude);
                    location.setLatitude(gcpItem.localPointRecord.measurement.coordinate.latitude);
                    // Local markers go on ArbitraryMap and use typeFor with true as the first
                    // argument.
                    currentMarkerType2 = MarkerType.Companion.typeFor(true, gcpItem.localPointRecord.measurement != null, outlierDetected);
                    arbitraryMap.addMarker(new Location(location), gcpItem.localPointRecord.name, currentMarkerType2);
                    // The arbitrary CRS label is set again for each selected local point that has
                    // an axis unit, so the last such pair decides the text, for example "… [ft]".
                    if (gcpItem.localPointRecord.axisUnit != null) {
                        String unitSymbol;
                        switch (gcpItem.localPointRecord.axisUnit) {
                            case METER:
                                unitSymbol = "m";
                                break;
                            case FOOT_INTERNATIONAL:
                                unitSymbol = "ft";
                                break;
                            case FOOT_SURVEY_US:
                                unitSymbol = "ftUS";
                                break;
                            case DEGREE:
                                unitSymbol = "\u00b0";
                                break;
                            case UNKNOWN:
                                unitSymbol = "-";
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                        arbitraryCrsText.setText(String.format("%s [%s]", getString(R.string.arbitrary_crs), unitSymbol));
                    }
                }
            }
        }
    }

    public void refreshLayout() {
        // The results list is rebuilt from gcpItems; toggling a pair reports back to ListenerDispatcher.
        runOnUiThread(() -> {
            // The layout manager is only created on the first call; every call installs a new
            // adapter built from gcpItems and threshold.
            if (gcpRecyclerView.getLayoutManager() == null) {
                gcpRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            }
            gcpRecyclerView.setAdapter(new SiteCalculationAdapter(this, gcpCollection, gcpItems, threshold, true, new ListenerDispatcher(this, 0)));
            // The pairs used in the fit and its RMSE (the same for each of them), with three
            // decimals as the residuals; "-" while no pair has one.
            int used = 0;
            Double fitRmse = null;
            for (CalculatedPoint item : gcpItems) {
                if (item.selected && item.wkt2 != null) {
                    used++;
                    // fitRmse takes the RMSE of the last counted item; if no selected item has a
                    // WKT, it stays null.
                    fitRmse = item.rmse;
                }
            }
            // The plural form and the number shown both come from used; for example, 1 selects the
            // singular form.
            gcpCountText.setText(getResources().getQuantityString(R.plurals.gcp_filter_points_linked, used, used));
            // For example, 0.01234 shows as "0.012"; the decimal separator follows the default
            // locale.
            siteRmseText.setText(fitRmse == null ? "-" : String.format(java.util.Locale.getDefault(), "%.3f", fitRmse));
        });
    }

    public void loadThresholds() {
        // The point tolerance comes straight from GcpFiles in the collection's local unit.
        this.threshold = GcpFiles.getPointOutliersToleranceInLocalUnit(this, gcpCollection);

        String collectionName = this.gcpCollection;
        GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
        Float rmsErrorTolerance = gcpCollectionMetadata.getRmsErrorTolerance();
        AxisUnit localAxisUnit = gcpCollectionMetadata.getLocalAxisUnit();
        // When the collection has no RMS tolerance of its own, the app default for its local axis
        // unit is used.
        if (rmsErrorTolerance == null) {
            rmsErrorTolerance = AppPreferences.getDefaultRmsErrorTolerance(this, localAxisUnit);
        }
        this.rmseMeters = LocationCrs.convertFloat(rmsErrorTolerance, AxisUnit.METER, localAxisUnit);
    }
}
