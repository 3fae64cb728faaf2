/*
 * Shows one GCP collection, named by the "gcpCollectionNameExtra" intent extra, as a point list
 * beside a local map and a global map, and drives importing, calculating and exporting for it.
 * reloadPoints reads the points from storage into unfilteredGcpPoints and derives the filtered,
 * newest-first gcpPoints. updateView and onConfigurationChanged then rebuild the list, markers,
 * counts and button layout from those two lists, so both need reloadPoints to have run first.
 * onResume covers the screen with uiOverlay, and a task 100 ms later loads, redraws and removes
 * it. A CSV import runs from the file picker through csvFileLauncher, which parses and checks the
 * rows, then through calculatePointCrs and processPointTransform, which store each point in turn
 * and reload.
 */
package com.gardelio.activities;

import app.misc.BaseActivity;

import logging.Logger2;

import protobuf.NetworkUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;
import com.gardelio.views.ArbitraryMap;
import com.gardelio.views.DisableUIOverlay;
import com.gardelio.views.OutputCrsTabsForGcpImport;
import com.gardelio.views.OutputCrsView;
import com.gardelio.views.buttons.AccountButton;
import com.gardelio.views.buttons.ActionButton;
import com.gardelio.views.buttons.DarkActionButton;
import com.gardelio.views.gcp.GcpTab;
import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;
import com.gardelio.views.tags.GcpTagView;

import analytics.ResultStatus;
import analytics.AnalyticsEvent;
import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.UserAction;

import app.callbacks.ActivityDelayedTask;
import app.callbacks.GcpActivityTabListener;
import app.callbacks.GcpActivityUiUpdate;
import app.callbacks.GcpActionTask;
import app.callbacks.GcpCancelHandler;
import app.callbacks.GcpImportCallback;
import app.callbacks.GcpActivityTask;
import app.callbacks.GcpResultCallback;
import app.callbacks.ActionDispatcher2;
import app.callbacks.DialogActionDispatcher;
import app.callbacks.PopupActionTask;
import app.callbacks.AuthorizationCallback;
import app.callbacks.ShowGcpDialogRunnable;
import app.callbacks.ZipShareTask;
import app.callbacks.ToolsActionDispatcher;
import app.callbacks.PanelActionDispatcher;
import app.callbacks.ActionDispatcher;
import app.callbacks.ActionRunner;
import app.callbacks.DialogActionTask;
import app.callbacks.ActionDispatcher3;

import app.share.FileCopyTask;
import app.share.CsvExporter;
import app.share.ExportContext;

import app.csv.ImportedPointsReader;
import app.util.ParamMap;
import kotlin.NoWhenBranchMatchedException;

import app.listeners.MatrixUpdateListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.actions.ActivityCallbacks;

import app.core.ThreadJsonAdapter;
import app.core.ListenerAdapter2;

import app.gcp3.GcpListAdapter;

import app.gcp.ui.PointsFilterPopup;
import app.gcp.ui.LoginOrCreateAccountDialog;

import app.dialogs.GcpCollectionSheet;
import app.dialogs.ImportedFileCrsDialog;
import app.dialogs.AxesOrientationDialog;
import app.dialogs.OutputDialog;

import app.dialog.ImportExistingLabelsDialog;
import app.dialog.JalneRaDialog;

import app.dialog2.ActivityUiClickListener;
import app.dialog2.UiThreadClickListener;
import app.dialog2.SiteCalculationResultDialog;

import app.dialog3.LoadingGcpDialog;

import app.callbacks2.PointsImportCallback;

import app.actions.ListenerDispatcher;

import app.auth.AuthManager;

import app.gcp4.GcpFiles;
import app.gcp4.ImportedPoint;

import app.gcp2.GcpCollection;
import app.gcp2.GcpCollectionMetadata;

import app.site.PositionStats;

import app.geo.AxisUnit;

import app.crs.CrsLoader;

import app.crs2.CrsPair;
import app.crs2.CrsCodeArrayMatcher;
import app.crs2.EpsgCoordinateReferenceSystem;

import app.common.MarkerType;

import app.prefs.AppPreferences;

import app.storage2.NameValidator;

import app.tasks.ExecutorRunnable;

import app.textfield.endicon.ValueCombiner;

import display.DisplayUtils;

import ui.PressFadeListener;

import spatial.SpatialReference;

import app.minimap.MinimapTouchHandler;

import util.WindowUtils;

import gcp.GcpMetadata;
import gcp.GcpPoint;

public class GCPActivity extends BaseActivity {
    public static final int UNSET_VALUE = 0;

    public Toolbar toolbar;
    public AccountButton accountButton;
    public ImageView backButton;
    public ImageView crsLogo;
    public LinearLayout crsInfoTitle;
    public LinearLayout crsCountTabs;
    public ImageView crsImage;
    public ImageView threeDotsButton;
    public ImageView cancelMultiSelectButton;
    public ImageView deleteButton;
    public GcpTagView localPositionTag;
    public TextView titleText;
    public TextView outputCrsText;
    public TextView multiSelectText;
    public TextView pointCountText;
    public TextView arbitraryCrsText;
    public TextView outputCrsTitle;
    public Guideline middleGuideline;
    public GcpTab gcpTab;
    public ConstraintLayout noGcpLayout;
    public ConstraintLayout gcpListLayout;
    public ConstraintLayout gcpMapLayout;
    public ConstraintLayout arbitraryMapLayout;
    public ConstraintLayout globalMapLayout;
    public ConstraintLayout importListBottom;
    public ConstraintLayout listBottomButtons;
    public ConstraintLayout numberAndFilterLayout;
    public ActionButton gcpButton;
    public DarkActionButton importButton;
    public DarkActionButton calculateButton;
    public DarkActionButton calculateBottomButton;
    public DarkActionButton exportBottomButton;
    public ActionButton newPointBottomButton;
    public ActionButton gcpListButton;
    public DarkActionButton exportButton;
    public ImageView filterButton;
    public RecyclerView gcpList;
    /**
     * Points shown in the list: a copy of unfilteredGcpPoints without unlinked local points,
     * filtered by pointFilter, newest first (reverse order of dateTaken). Null until reloadPoints first
     * runs.
     */
    public ArrayList<GcpPoint> gcpPoints;
    /**
     * Every point of the collection as loaded by reloadPoints, with no filter and no exclusion.
     * The counts, the map markers, the calculate-enable check and the import's duplicate-label
     * check all read this list; only the list view reads gcpPoints.
     */
    public ArrayList<GcpPoint> unfilteredGcpPoints;
    public ArbitraryMap arbitraryMap;
    public GlobalMap globalMap;
    public LoginOrCreateAccountDialog loginDialog;
    /**
     * Built by the first updateView and after that only given new data, so it is null until then.
     * applyPointFilter uses it directly and so must not run before the first updateView.
     */
    public GcpListAdapter gcpAdapter = null;
    public AppPreferences settings = AppPreferences.INSTANCE;
    /**
     * Set by showOutputCrsDialog. csvFileLauncher, setImportListener and
     * updateOutputCrsOrientation all use it, so a file import requires this dialog to have been
     * opened first.
     */
    public ImportedFileCrsDialog outputCrsDialog = null;
    /**
     * Holds the "calculation available" prompt that updateView showed most recently.
     */
    public AlertDialog calculateDialog = null;
    /**
     * When set, onConfigurationChanged gives it the fractions 0.66 and 0.95 in landscape, and 0.95
     * and 0.66 in any other orientation.
     */
    public SiteCalculationResultDialog siteCalculationDialog = null;
    /**
     * Assigned JalneRa read by onConfigurationChanged. Non-null shows localPositionTag and, in
     * landscape, hides crsInfoTitle.
     */
    public PositionStats currentCrs = null;
    /**
     * Emptied by applyPointFilter together with the adapter's own selection, so a filter change
     * never keeps hidden rows selected.
     */
    public ArrayList<GcpPoint> selectedPoints = new ArrayList<>();
    /**
     * Metadata of each point that processPointTransform writes during an import. It is handed to
     * GcpFiles.importPoints once the last point has been handled.
     */
    public ArrayList<GcpMetadata> pendingPoints = new ArrayList<>();
    /**
     * Which kind of point gcpPoints keeps. reloadPoints resets it to ALL when it matches none of
     * the stored points, so the list is never emptied by the filter alone.
     */
    public PointsFilterPopup.PointsSource pointFilter = PointsFilterPopup.PointsSource.ALL;
    /**
     * True only when updateView reached its mixed-points branch: local points present, no JalneRa
     * assigned, and local and linked points not fully paired. onConfigurationChanged reads it to
     * decide whether filterButton shows.
     */
    public boolean filterActive = false;
    public LoadingGcpDialog progressDialog;
    public GcpCollectionSheet collectionSheet;
    public DisableUIOverlay uiOverlay;
    /**
     * Read by exportFileLauncher for the file path (label) and context, so it must be set before
     * that launcher's result arrives.
     */
    public CsvExporter wktExporter;
    /**
     * Read by jalneRaLauncher to find the file to copy and its context.
     */
    public ExportContext exportContext;
    /**
     * Created by startCalculation, which also starts its timer. reportLocalization and
     * exportJalneRa stop the timer and send an event, and they do nothing while it is null.
     */
    public MixpanelEvents localizationManager;
    /**
     * Key of the collection this screen shows. It stays null when the activity is started without
     * extras.
     */
    public String collectionName;
    /**
     * Registered in onCreate with a ListenerDispatcher. It starts GCPCreateActivity and is also
     * handed to the list adapter.
     */
    public ActivityResultLauncher<Intent> createGcpLauncher;
    /**
     * Given to the output CRS dialog by showOutputCrsDialog. When the dialog asks for a file, it
     * opens the system document picker.
     */
    public OutputCrsTabsForGcpImport.FileSelectionCallback importTabListener = new OutputCrsTabsForGcpImport.FileSelectionCallback() {
        @Override
        public void onFileSelectionRequested() {
            // The picker's result goes to csvFileLauncher.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            csvFileLauncher.launch(intent, null);
        }
    };
    /**
     * Handles the picked import file. It shows the file's name and type in the output CRS dialog,
     * parses the file as CSV and checks the labels. On success it arms the dialog with a
     * GcpImportCallback, the same call setImportListener makes with replaceExisting set to true.
     */
    public ActivityResultLauncher<Intent> csvFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object resultObject) {
            ActivityResult result = (ActivityResult) resultObject;
            // A cancelled picker, or one that returns no intent, leaves the dialog as it was.
            if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                return;
            }

            Logger2.INSTANCE.log("Import file path: " + result.getData().getData().getPath(), new Object[0]);

            Uri csvUri = result.getData().getData();

            // The display name comes from the provider's OpenableColumns.DISPLAY_NAME column;
            // without a cursor the name is empty.
            String csvFileName;
            Cursor cursor = getContentResolver().query(csvUri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                csvFileName = cursor.getString(nameIndex);
                cursor.close();
            } else {
                csvFileName = "";
            }
            // Strips only the last extension, so "points.v2.csv" becomes "points.v2" and a name
            // without a dot stays as it is.
            String fileName = csvFileName.replaceAll("\\.\\w+$", "");

            // A type that names CSV is shown as the localized CSV document name; any other type is
            // shown as its raw MIME string.
            String mimeType = getContentResolver().getType(csvUri);
            String formattedMimeType = mimeType;
            if (mimeType.equals("text/comma-separated-values") || mimeType.contains("csv")) {
                formattedMimeType = getString(R.string.csv_document_type_name);
            }

            //update Output CRS dialog
            OutputCrsTabsForGcpImport crsTabsView = outputCrsDialog.crsTabsView;
            crsTabsView.selectFileNameTitle.setText(fileName);
            crsTabsView.selectFileDescription.setText(formattedMimeType);
            crsTabsView.selectFileIcon.setImageResource(R.drawable.ic_csv_file);
            // The dialog treats the file as chosen from here on, before parsing, so it still
            // counts as chosen if the parse below fails.
            crsTabsView.hasValidFile = true;
            crsTabsView.notifyStateChanged();

            ImportedPointsReader pointsReader = new ImportedPointsReader(GCPActivity.this, result.getData().getData());

            //read csv file
            ArrayList<ImportedPoint> importedPoints = null;
            // A null stream means the file could not be opened; importedPoints then stays null and
            // the error shown is UNABLE_TO_READ_FILE.
            if (pointsReader.inputStream != null) {
                ArrayList<ImportedPoint> readPoints = new ArrayList<>();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(pointsReader.inputStream));
                // Set only when readLine reaches the end. A bad row or an IOException leaves it
                // false, so every row read so far is dropped and the import fails as a whole.
                boolean readCompleted = false;
                try {
                    // The first row may be a header, so it is allowed to be unreadable
                    boolean firstRow = true;
                    // Each row is either parsed into a point, skipped (first row only) or ends the
                    // read.
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            readCompleted = true;
                            break;
                        }
                        // Rows are split on every comma, with no quoting. Four columns are label,
                        // easting, northing and height; six add horizontal and vertical accuracy.
                        String[] columns = line.split(",");
                        // A wrong column count is skipped only on the first row; on any later row
                        // the read stops and the file is rejected.
                        if (columns.length != 4 && columns.length != 6) {
                            if (!firstRow) {
                                Logger2.INSTANCE.info("Error in reading CSV file row: missing point information", new Object[0]);
                                break;
                            }
                        } else {
                            String label = columns[0];
                            // getSign and removeSign take the sign off easting and northing before
                            // parsing, and it is multiplied back in afterwards. Height is parsed
                            // as it stands.
                            int eastingSign = pointsReader.getSign(columns[1]);
                            int northingSign = pointsReader.getSign(columns[2]);
                            columns[1] = pointsReader.removeSign(columns[1]);
                            columns[2] = pointsReader.removeSign(columns[2]);
                            try {
                                double easting = eastingSign * Double.parseDouble(columns[1]);
                                double northing = Double.parseDouble(columns[2]) * northingSign;
                                double height = Double.parseDouble(columns[3]);
                                if (columns.length == 6) {
                                    double horizontalAccuracy = Double.parseDouble(columns[4]);
                                    double verticalAccuracy = Double.parseDouble(columns[5]);
                                    // An accuracy of exactly 0 becomes 0.02, so "0" reads as 0.02.
                                    // Accuracies are kept only when both end up positive; for
                                    // example, a negative vertical accuracy stores the point
                                    // without either accuracy.
                                    if (horizontalAccuracy == 0.0) {
                                        horizontalAccuracy = 0.02;
                                    }
                                    if (verticalAccuracy == 0.0) {
                                        verticalAccuracy = 0.02;
                                    }
                                    if (horizontalAccuracy > 0.0 && verticalAccuracy > 0.0) {
                                        readPoints.add(new ImportedPoint(label, easting, northing, height,
                                                Double.valueOf(horizontalAccuracy), Double.valueOf(verticalAccuracy)));
                                    } else {
                                        readPoints.add(new ImportedPoint(label, easting, northing, height));
                                    }
                                } else {
                                    readPoints.add(new ImportedPoint(label, easting, northing, height));
                                }
                            } catch (NumberFormatException e) {
                                // Numbers that will not parse on the first row are taken as a
                                // header row and skipped; on later rows they end the read and
                                // reject the file.
                                if (!firstRow) {
                                    Logger2.INSTANCE.info("Error in reading CSV file row: coordinates or accuracies as string " + e,
                                            new Object[0]);
                                    break;
                                }
                            }
                        }
                        // Cleared after the first row whether it parsed or not, so only row one
                        // can be taken as a header.
                        firstRow = false;
                    }
                } catch (IOException e) {
                    Logger2.INSTANCE.info("Error in reading CSV file: " + e, new Object[0]);
                } finally {
                    // The stream is closed after every outcome, including a failed read; an error
                    // while closing is only logged.
                    try {
                        pointsReader.inputStream.close();
                    } catch (IOException e) {
                        Logger2.INSTANCE.info("Error while closing input stream: " + e, new Object[0]);
                    }
                }
                if (readCompleted) {
                    // Duplicate labels inside the file are renamed before the checks below, so
                    // those checks compare the renamed labels.
                    importedPoints = GcpFiles.renameDuplicateNames(readPoints);
                }
            }

            // Checks run in order: unreadable file, no rows, any invalid label, then any label
            // already in the collection. The first failure shows its error and ends the import.
            if (importedPoints == null) {
                showImportError(GCPActivity.this, ImportExistingLabelsDialog.ImportErrorType.UNABLE_TO_READ_FILE, importedPoints);
            } else if (importedPoints.size() == 0) {
                showImportError(GCPActivity.this, ImportExistingLabelsDialog.ImportErrorType.EMPTY_FILE, importedPoints);
            } else {
                // Every label must pass NameValidator. The first invalid one shows LABEL_INVALID,
                // and no point is imported.
                for (ImportedPoint importedPoint : importedPoints) {
                    if (!NameValidator.checkName(importedPoint.label).name().equals(NameValidator.NameError.VALID.name())) {
                        showImportError(GCPActivity.this, ImportExistingLabelsDialog.ImportErrorType.LABEL_INVALID, importedPoints);
                        return;
                    }
                }
                // Prevent re-importing a point with the same label
                if (unfilteredGcpPoints == null) {
                    // Fills unfilteredGcpPoints when no points have been loaded yet, so the
                    // comparison below never reads null.
                    reloadPoints();
                }
                // One clash with a stored label rejects the whole file with LABEL_EXIST rather
                // than importing the rest.
                ArrayList<String> existingLabels = GcpFiles.getPointNames(unfilteredGcpPoints);
                for (ImportedPoint importedPoint : importedPoints) {
                    if (existingLabels.contains(importedPoint.label)) {
                        showImportError(GCPActivity.this, ImportExistingLabelsDialog.ImportErrorType.LABEL_EXIST, importedPoints);
                        return;
                    }
                }

                // The import itself starts from this callback when the user confirms a CRS tab in
                // the dialog.
                outputCrsDialog.tabsListener = new GcpImportCallback(GCPActivity.this, importedPoints, true);
            }
        }
    });

    /**
     * Result of the save dialog for a CSV export. On OK a background thread copies the file at
     * exporter.label to the chosen location and reports through CsvExportCallback; on any other
     * result that file is deleted.
     */
    public ActivityResultLauncher<Intent> exportFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object resultObject) {
            ActivityResult result = (ActivityResult) resultObject;
            CsvExporter exporter = GCPActivity.this.wktExporter;
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            CsvExportCallback callback = new CsvExportCallback(GCPActivity.this);
            // exporter.label is used as the path of the file to copy or delete.
            File file = new File(exporter.label);
            Context context = exporter.context;
            if (resultCode == Activity.RESULT_OK) {
                // The copy runs off the main thread. The flag is true here and false for the
                // JalneRa copy in jalneRaLauncher.
                new Thread(new FileCopyTask(file, data, context, true, callback)).start();
            } else {
                file.delete();
            }
            // The outcome is recorded when the copy starts, before it finishes: SUCCESS for OK,
            // CANCELED for any other result code.
            ResultStatus status = ResultStatus.CANCELED;
            if (resultCode == Activity.RESULT_OK) {
                status = ResultStatus.SUCCESS;
            } else {
                file.delete();
            }
            exporter.trackResult(status);
        }
    });
    /**
     * Result of the save dialog for a JalneRa export. On OK, the file GcpFiles.getJalneRaFile
     * finds for exportContext is copied on a background thread, which reports through
     * JalneRaExportCallback.
     */
    public ActivityResultLauncher<Intent> jalneRaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object resultObject) {
            ActivityResult result = (ActivityResult) resultObject;
            // A cancel is only reported to analytics; no copy follows, because only RESULT_OK
            // starts one.
            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                exportJalneRa(ResultStatus.CANCELED);
            }
            ExportContext export = GCPActivity.this.exportContext;
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            JalneRaExportCallback callback = new JalneRaExportCallback(GCPActivity.this);
            File file = GcpFiles.getJalneRaFile(export.context, export.fileName);
            Context context = export.context;
            if (resultCode == Activity.RESULT_OK) {
                new Thread(new FileCopyTask(file, data, context, false, callback)).start();
            }
        }
    });
    /**
     * Created during field initialisation, so registration happens before the activity is started.
     * startLogin launches it.
     */
    public ActivityResultLauncher<Intent> loginLauncher = AuthManager.INSTANCE.registerLoginLauncher(this, new MatrixUpdateListener(this, 2));

    /**
     * Opens the import error dialog for errorType and attaches a PointsImportCallback that carries
     * the points. points is null for UNABLE_TO_READ_FILE.
     */
    public static void showImportError(GCPActivity activity, ImportExistingLabelsDialog.ImportErrorType errorType, ArrayList points) {
        ImportExistingLabelsDialog importPointsDialog = new ImportExistingLabelsDialog(activity, errorType);
        importPointsDialog.show();
        importPointsDialog.callback = new PointsImportCallback(activity, points, 4);
    }

    /**
     * Binds the views, reads the collection name and wires each control. The list and maps are
     * filled later, by onResume's delayed task, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcp);
        // onResume applies fullscreen again, so it holds after the activity returns to the front.
        WindowUtils.setFullscreen(this.getWindow().getDecorView(), true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            collectionName = bundle.getString("gcpCollectionNameExtra");
        }
        backButton = (ImageView) findViewById(R.id.imageview_gcp_back);
        titleText = (TextView) findViewById(R.id.textview_gcp_title);
        outputCrsTitle = (TextView) findViewById(R.id.textview_output_crs_gcp_title);
        crsLogo = (ImageView) findViewById(R.id.imageView_gcp_crs_title);
        crsInfoTitle = (LinearLayout) findViewById(R.id.linearlayout_crs_info_title);
        crsCountTabs = (LinearLayout) findViewById(R.id.linearlayout_crs_count_tabs);
        outputCrsText = (TextView) findViewById(R.id.textview_output_crs_gcp);
        crsImage = (ImageView) findViewById(R.id.imageView_gcp_crs);
        threeDotsButton = (ImageView) findViewById(R.id.imageview_gcp_recycler_three_dots);
        arbitraryCrsText = (TextView) findViewById(R.id.textview_output_crs_gcp_arbitrary);
        gcpList = (RecyclerView) findViewById(R.id.recyclerview_gcp);
        noGcpLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_gcp_no_gcp);
        gcpListLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_gcp_list);
        gcpMapLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_gcp_map);
        gcpTab = (GcpTab) findViewById(R.id.gcptab_gcp);
        arbitraryMapLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_map_arbitrary);
        globalMapLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_map_global);
        pointCountText = (TextView) findViewById(R.id.textview_gcp_number);
        numberAndFilterLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_gcp_number_and_filter);
        gcpButton = (ActionButton) findViewById(R.id.gcpbutton_gcp);
        importButton = (DarkActionButton) findViewById(R.id.darkActionButton_gcp_import);
        calculateButton = (DarkActionButton) findViewById(R.id.darkActionButton_gcp_calculate);
        gcpListButton = (ActionButton) findViewById(R.id.gcpbutton_gcp_list);
        // The global map and the account button are fragments, so they come from the fragment
        // manager rather than findViewById.
        globalMap = (GlobalMap) getSupportFragmentManager().findFragmentById(R.id.map_gcp_global_points);
        accountButton = (AccountButton) getSupportFragmentManager().findFragmentById(R.id.accountbutton_gcp);
        arbitraryMap = (ArbitraryMap) findViewById(R.id.map_gcp_local_points);
        middleGuideline = (Guideline) findViewById(R.id.guideline_gcp_middle);
        toolbar = (Toolbar) findViewById(R.id.toolbar_gcp);
        listBottomButtons = (ConstraintLayout) findViewById(R.id.constraintlayout_gcp_list_bottom_buttons_main);
        importListBottom = (ConstraintLayout) findViewById(R.id.constraintlayout_import_list_bottom);
        ConstraintLayout newPointBottomLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_list_new_point_bottom);
        calculateBottomButton = (DarkActionButton) findViewById(R.id.darkActionButton_gcp_calculate_bottom);
        newPointBottomButton = (ActionButton) findViewById(R.id.gcpbutton_gcp_list_new_point_bottom);
        exportBottomButton = (DarkActionButton) findViewById(R.id.darkActionButton_gcp_export_bottom);
        exportButton = (DarkActionButton) findViewById(R.id.darkActionButton_gcp_export);
        multiSelectText = (TextView) findViewById(R.id.textview_gcp_multi_select_text);
        deleteButton = (ImageView) findViewById(R.id.imageview_gcp_delete);
        cancelMultiSelectButton = (ImageView) findViewById(R.id.imageview_gcp_cancel_multi_select);
        localPositionTag = (GcpTagView) findViewById(R.id.tagview_gcp_local_position_inherited_tag);
        filterButton = (ImageView) findViewById(R.id.imageview_gcp_filer);
        localPositionTag.logo.setVisibility(View.VISIBLE);
        // Shows the assigned JalneRa's source on the tag. onConfigurationChanged does this again
        // and also sets the tag's visibility.
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
        if (metadata.getAssignedJalneRa() != null) {
            localPositionTag.setText(metadata.getAssignedJalneRa().source);
            localPositionTag.disableAllCaps();
        }
        uiOverlay = (DisableUIOverlay) findViewById(R.id.disable_ui_overlay);

        // Each control runs its action through a PressFadeListener that wraps a task bound to this
        // activity.
        backButton.setOnTouchListener(new PressFadeListener(
                () -> onBackPressed()));

        gcpButton.setOnTouchListener(new PressFadeListener(
                new ActionDispatcher(this, 0)));
        gcpListButton.setOnTouchListener(new PressFadeListener(
                new ActionRunner(this, 0)));
        newPointBottomButton.setOnTouchListener(new PressFadeListener(
                new ActionDispatcher2(this, 0)));
        importButton.setOnTouchListener(new PressFadeListener(
                new DialogActionDispatcher(this, 0)));
        calculateButton.setOnTouchListener(new PressFadeListener(
                new GcpActionTask(this, 0)));
        calculateBottomButton.setOnTouchListener(new PressFadeListener(
                new ToolsActionDispatcher(this, 0)));
        // Export of the localization result (exportWkt has no other caller).
        exportButton.setOnTouchListener(new PressFadeListener(
                () -> exportWkt()));
        exportBottomButton.setOnTouchListener(new PressFadeListener(
                new ZipShareTask(this, 0)));
        cancelMultiSelectButton.setOnTouchListener(new PressFadeListener(
                new PanelActionDispatcher(this, 0)));
        deleteButton.setOnTouchListener(new PressFadeListener(
                new DialogActionTask(this, 0)));
        threeDotsButton.setOnTouchListener(new PressFadeListener(
                new ActionDispatcher3(this, 0)));
        gcpTab.setOnTabTouch(new GcpActivityTabListener(this));
        filterButton.setOnTouchListener(new PressFadeListener(
                new PopupActionTask(this, 0)));

        // Stops multi-touch from being split across rows, so two rows cannot be pressed at the
        // same time.
        gcpList.setMotionEventSplittingEnabled(false);

        // Registered inside onCreate, which is still before the activity is started.
        createGcpLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ListenerDispatcher(this, 2));

        // The overlay stays up from creation until onResume's delayed task hides it.
        showUiOverlay();
    }

    /**
     * Shows the overlay and sets its disableUI flag. Callers remove it later with
     * uiOverlay.hideOverlay, on the main thread.
     */
    public final void showUiOverlay() {
        DisableUIOverlay overlay = uiOverlay;
        overlay.setVisibility(View.VISIBLE);
        overlay.disableUI = true;
    }

    /**
     * Shows the overlay again on each return to this screen, and refreshes the title straight
     * away.
     */
    @Override
    public void onResume() {
        super.onResume();

        showUiOverlay();
        WindowUtils.setFullscreen(this.getWindow().getDecorView(), true);

        updateSiteTitle();
        // Points are loaded and drawn 100 ms later, then the orientation layout is applied and the
        // overlay removed. updateView and onConfigurationChanged both read gcpPoints, which
        // reloadPoints sets first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadPoints();
                updateView(true, false, -1);
                // Called by hand so the orientation layout matches the freshly loaded points.
                onConfigurationChanged(getResources().getConfiguration());
                uiOverlay.hideOverlay();
            }
        }, 100);
    }

    /**
     * Starts GCPCreateActivity for this collection. The result comes back through
     * createGcpLauncher.
     */
    public void openCreateGcpActivity() {
        updateUiState();
        Intent switchToCreateGcpActivity = new Intent(GCPActivity.this, GCPCreateActivity.class);
        switchToCreateGcpActivity.putExtra("gcpCollectionNameExtra", collectionName);
        GcpCollectionMetadata gcpMetadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
        // A collection with isJalneRa true sends CREATING_FROM_SITE_LOCALIZATION as
        // "gcpCreateActivitySource"; any other sends CREATING_FROM_POINT_CRS.
        if (gcpMetadata.isJalneRa()) {
            switchToCreateGcpActivity.putExtra("gcpCreateActivitySource", GCPCreateActivity.GcpCreateSource.CREATING_FROM_SITE_LOCALIZATION.name());
        } else {
            switchToCreateGcpActivity.putExtra("gcpCreateActivitySource", GCPCreateActivity.GcpCreateSource.CREATING_FROM_POINT_CRS.name());
        }
        createGcpLauncher.launch(switchToCreateGcpActivity, null);
    }

    /**
     * Runs GcpActivityTask 2 on the main thread, so this can be called from any thread.
     */
    public void updateUiState() {
        runOnUiThread(new GcpActivityTask(this, 2));
    }

    /**
     * The scroll arguments apply only once the adapter exists; the first call shows the list
     * from its top. Requires reloadPoints to have run.
     */
    public void updateView(boolean scrollToTop, boolean smoothScroll, int smoothScrollToPosition) {
        // Metadata is read again on each call, so the CRS title and logo follow any change written
        // since the last redraw.
        final GcpCollectionMetadata metadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
        outputCrsTitle.setText(GcpFiles.describeCrs(metadata, this));

        // Logo choice: the geographic icon when the EPSG system is available, the horizontal CS
        // icon when only a projected one is, and the generic logo when no horizontal system is
        // named. A named system with neither available keeps the previous image.
        if (metadata.getOutputCoordinateSystem().horizontalName != null) {
            if (metadata.getOutputCoordinateSystem().isEpsgAvailable(this)) {
                crsLogo.setImageResource(R.drawable.geographic_crs_icon);
            } else if (metadata.getOutputCoordinateSystem().isProjectedCrsAvailable(this)) {
                crsLogo.setImageResource(R.drawable.ic_horiz_cs);
            }
        } else {
            crsLogo.setImageResource(R.drawable.ic_crs_logo);
        }

        // Counts gcpPoints, the filtered list on screen, not the whole collection.
        int pendingGcpCount = gcpPoints.size();
        if (pendingGcpCount != 0) {
            gcpList.setVisibility(View.VISIBLE);
            noGcpLayout.setVisibility(View.GONE);
        } else {
            gcpList.setVisibility(View.GONE);
            noGcpLayout.setVisibility(View.VISIBLE);
            // An empty list moves the add and import buttons under the empty-state message.
            layoutButtonsForEmptyState(DisplayUtils.getMetrics(getWindowManager().getDefaultDisplay()), getResources().getConfiguration());
        }

        // Counts come from the whole collection, so they do not change with pointFilter.
        int localCount = GcpFiles.countLocalPoints(unfilteredGcpPoints);
        int linkedCount = GcpFiles.countGlobalPoints(unfilteredGcpPoints);
        // The filter button starts hidden and filterActive cleared on every redraw; only the mixed
        // branch below turns them on.
        numberAndFilterLayout.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.GONE);
        filterActive = false;
        // Count text: empty with no rows shown; the local plural of localCount when no global
        // points exist; the linked plural when every local point is paired; a filter-specific text
        // when the points are mixed. The global count is shown when there are no local points or a
        // JalneRa is assigned. For example, 4 local and 0 global points show the local text for 4.
        if (pendingGcpCount == 0) {
            pointCountText.setText("");
            numberAndFilterLayout.setVisibility(View.GONE);
        } else if (localCount != 0 && metadata.getAssignedJalneRa() == null) {
            if (linkedCount == 0) {
                pointCountText.setText(getResources().getQuantityString(R.plurals.gcp_filter_points_local, localCount, localCount));
            } else if (localCount == linkedCount && GcpFiles.filterLocalLinkedPoints(unfilteredGcpPoints).size() == localCount) {
                pointCountText.setText(getResources().getQuantityString(R.plurals.gcp_filter_points_linked, pendingGcpCount, pendingGcpCount));
            } else {
                // In portrait the filter button shows only while the list tab is selected; in any
                // other orientation it always shows here.
                if (gcpTab.listSelected || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    filterButton.setVisibility(View.VISIBLE);
                }
                filterActive = true;
                switch (pointFilter) {
                    case ALL:
                        pointCountText.setText(getResources().getQuantityString(R.plurals.gcp_filter_points_all, pendingGcpCount, pendingGcpCount));
                        break;
                    case LOCAL_POINTS:
                        pointCountText.setText(getResources().getQuantityString(R.plurals.gcp_filter_points_local, pendingGcpCount, pendingGcpCount));
                        break;
                    case GLOBAL_POINTS:
                        pointCountText.setText(getResources().getQuantityString(R.plurals.gcp_filter_points_global, pendingGcpCount, pendingGcpCount));
                        break;
                    case LINKED_POINTS:
                        pointCountText.setText(getResources().getQuantityString(R.plurals.gcp_filter_points_linked, pendingGcpCount, pendingGcpCount));
                        break;
                }
            }
        } else {
            pointCountText.setText(getResources().getQuantityString(R.plurals.gcp_filter_points_global, linkedCount, linkedCount));
        }

        // Enablement reads the whole collection, so the current filter never disables calculation.
        if (GcpFiles.hasEnoughLinkedGlobalPoints(unfilteredGcpPoints)) {
            calculateButton.setEnabled(true);
            calculateBottomButton.setEnabled(true);
            calculateButton.enable();
            calculateBottomButton.enable();
        } else {
            calculateButton.setEnabled(false);
            calculateBottomButton.setEnabled(false);
            calculateButton.disable();
            calculateBottomButton.disable();
        }

        // Once a WKT result exists, the bottom bar shows export instead of calculate and new
        // point.
        if (GcpFiles.wktExists(this, collectionName)) {
            exportBottomButton.setVisibility(View.VISIBLE);
            calculateBottomButton.setVisibility(View.GONE);
            newPointBottomButton.setVisibility(View.GONE);
        } else {
            exportBottomButton.setVisibility(View.GONE);
            calculateBottomButton.setVisibility(View.VISIBLE);
            newPointBottomButton.setVisibility(View.VISIBLE);
        }

        // This check reads gcpPoints, the filtered list, whereas the enable check above reads the
        // whole collection.
        if (GcpFiles.hasEnoughLinkedGlobalPoints(gcpPoints) && !GcpFiles.wktExists(this, collectionName)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            ParamMap<String, Boolean> calculationShownKey = AppPreferences.siteLocalisationHasShownCalculationAvailable;
            // The prompt appears once per collection and only for a JalneRa collection. Its flag
            // is stored under the base key plus "_" plus collectionName and is set to true before
            // the dialog is built.
            if (!preferences.getBoolean(calculationShownKey.key + "_" + collectionName, calculationShownKey.defaultValue)
                    && metadata.isJalneRa()) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean(calculationShownKey.key + "_" + collectionName, true);
                editor.apply();
                // The same refresh task is passed to the listeners of both buttons.
                ExecutorRunnable refresh = new ExecutorRunnable(this, 4);
                AlertDialog calculationDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).
                        setTitle(getString(R.string.site_localization_calculation_available_title)).
                        setMessage(R.string.site_localization_calculation_available_message).
                        setPositiveButton(R.string.points_import_calculate, new ActivityUiClickListener(this, refresh)).
                        setNegativeButton(R.string.general_cancel, new UiThreadClickListener(this, refresh)).
                        create();
                // The dialog cannot be dismissed without a button; Calculate runs the calculation,
                // Cancel only closes it.
                calculationDialog.
                        setCancelable(false);
                calculationDialog.
                        setCanceledOnTouchOutside(false);
                calculationDialog.
                        getWindow().
                        setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);

                WindowUtils.setFullscreen(calculationDialog.getWindow().getDecorView(), true);
                // Kept so other code can reach the prompt that is showing.
                calculateDialog = calculationDialog;
                calculationDialog.show();
            }
        }

        // Maps: with no points at all, the global map recentres and follows the device location.
        // Otherwise it stops following, and each map is shown only when the collection has points
        // of its kind.
        localCount = GcpFiles.countLocalPoints(unfilteredGcpPoints);
        linkedCount = GcpFiles.countGlobalPoints(unfilteredGcpPoints);
        if (localCount == 0 && linkedCount == 0) {
            globalMap.recenterMap();
            globalMap.setFollowLocation(true);

            arbitraryMapLayout.setVisibility(View.GONE);
            globalMapLayout.setVisibility(View.VISIBLE);
        } else {
            // Only the local map's markers are cleared here before they are added again below.
            arbitraryMap.clearMarkers();
            arbitraryMap.resetView();
            globalMap.recenterMap();
            globalMap.setFollowLocation(false);
            if (localCount == 0) {
                arbitraryMapLayout.setVisibility(View.GONE);
                globalMapLayout.setVisibility(View.VISIBLE);
            } else if (linkedCount == 0) {
                arbitraryMapLayout.setVisibility(View.VISIBLE);
                globalMapLayout.setVisibility(View.GONE);
            } else {
                arbitraryMapLayout.setVisibility(View.VISIBLE);
                globalMapLayout.setVisibility(View.VISIBLE);
            }

            // Only points that have a local position go to setPoints, which is given the local
            // map's current size in pixels.
            ArrayList<GcpPoint> localPoints = new ArrayList<>();
            for (GcpPoint point : unfilteredGcpPoints) {
                if (point.hasLocalPosition()) {
                    localPoints.add(point);
                }
            }
            arbitraryMap.setPoints(localPoints, arbitraryMap.getWidth(), arbitraryMap.getHeight());

            for (GcpPoint point : unfilteredGcpPoints) {
                if (point != null) {
                    Location pointLocation = new Location("");
                    boolean isLocalPoint = point.pointType == GcpMetadata.PointType.IMPORTED_LOCAL_POINT
                            || point.pointType == GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT;
                    // The local CRS label shows a local point's unit. Because the loop keeps
                    // overwriting it, the last local point with a unit sets it.
                    if (isLocalPoint && point.axisUnit != null) {
                        String arbitraryCrsName = getString(R.string.arbitrary_crs);
                        String unitAbbreviation;
                        switch (point.axisUnit) {
                            case METER:
                                unitAbbreviation = "m";
                                break;
                            case FOOT_INTERNATIONAL:
                                unitAbbreviation = "ft";
                                break;
                            case FOOT_SURVEY_US:
                                unitAbbreviation = "ftUS";
                                break;
                            case DEGREE:
                                unitAbbreviation = "\u00b0";
                                break;
                            case UNKNOWN:
                                unitAbbreviation = "-";
                                break;
                            default:
                                // Reached only by an AxisUnit value outside the five handled
                                // above.
                                throw new NoWhenBranchMatchedException();
                        }
                        arbitraryCrsText.setText(String.format("%s [%s]", arbitraryCrsName, unitAbbreviation));
                    }

                    // Both kinds of marker are placed from measurement.coordinate. Only the target
                    // map and the marker's local flag differ, and a non-null linkId marks a point
                    // as linked.
                    if (isLocalPoint) {
                        pointLocation.setLongitude(point.measurement.coordinate.longitude);
                        pointLocation.setLatitude(point.measurement.coordinate.latitude);
                        arbitraryMap.addMarker(new Location(pointLocation),
                                point.name,
                                MarkerType.Companion.typeFor(true, point.linkId != null, false));
                    } else {
                        pointLocation.setLongitude(point.measurement.coordinate.longitude);
                        pointLocation.setLatitude(point.measurement.coordinate.latitude);
                        // Global markers go to globalMap only when it is set.
                        if (globalMap != null) {
                            globalMap.addMarker(new MapController.MapPosition(pointLocation), point.name,
                                    MarkerType.Companion.typeFor(false, point.linkId != null, false));
                        }
                    }
                }
            }
        }

        // Resolves the output CRS codes from the bundled assets. The horizontal code is looked up
        // among projected systems, then among geographic ones if that finds nothing; the vertical
        // code among vertical systems. Each matcher writes its match into a one-element array,
        // which stays null when nothing matches.
        final AssetManager assetManager = this.getAssets();
        GcpCollection gcpCollection = metadata.getSummary();
        int verticalEpsg = gcpCollection.verticalOutputCrsCode;
        int horizontalEpsg = gcpCollection.horizontalOutputCrsCode;
        EpsgCoordinateReferenceSystem[] projectedResult = {null};
        CrsLoader.loadCrs(assetManager, CrsLoader.CrsType.PROJECTED_CRS,
                new CrsCodeArrayMatcher(horizontalEpsg, projectedResult), ValueCombiner.FIRST);
        EpsgCoordinateReferenceSystem crsList = projectedResult[0];
        if (crsList == null) {
            EpsgCoordinateReferenceSystem[] geographicResult = {null};
            CrsLoader.loadCrs(assetManager, CrsLoader.CrsType.GEOGRAPHIC_CRS,
                    new CrsCodeArrayMatcher(horizontalEpsg, geographicResult), ValueCombiner.FIRST);
            crsList = geographicResult[0];
        }

        EpsgCoordinateReferenceSystem[] verticalResult = {null};
        CrsLoader.loadCrs(assetManager, CrsLoader.CrsType.VERTICAL_CRS,
                new CrsCodeArrayMatcher(verticalEpsg, verticalResult), ValueCombiner.FIRST);
        EpsgCoordinateReferenceSystem verticalCrs = verticalResult[0];
        // The first call builds the adapter from the current gcpPoints. Later calls hand it the
        // new lists and CRSs and then notify it.
        if (gcpAdapter == null) {
            gcpList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                    false));
            gcpList.setHasFixedSize(true);
            gcpAdapter = new GcpListAdapter(this, gcpPoints, collectionName, crsList, verticalCrs, createGcpLauncher, new ListenerAdapter2(this),
                    // The adapter reads its host as a MinimapTouchHandler; it keeps no confirm or data callback.
                    new MinimapTouchHandler(this), null, null);
            gcpList.setAdapter(gcpAdapter);
        } else {
            gcpAdapter.verticalCrs = verticalCrs;
            gcpAdapter.horizontalCrs = crsList;
            gcpAdapter.reloadData();
            // The count is taken before gcps is replaced, so it can tell a single removal apart
            // from other changes.
            final int adapterDataCount = gcpAdapter.getItemCount();
            gcpAdapter.gcps = gcpPoints;
            gcpAdapter.allGcps = GcpFiles.loadPoints(gcpAdapter.context, gcpAdapter.collectionName);
            // Exactly one row fewer animates a removal at smoothScrollToPosition; for example, 5
            // rows before and 4 after removes that one row. Any other difference, and every call
            // without smoothScroll, redraws all rows.
            if (smoothScroll) {
                // The one caller that asks for it has just deleted the row at that position (and
                // with a linked point, its partner's row too, wherever it stood).
                if (adapterDataCount == gcpPoints.size() + 1) {
                    gcpAdapter.notifyItemRangeRemoved(smoothScrollToPosition, 1);
                } else {
                    gcpAdapter.notifyDataSetChanged();
                }
            } else {
                gcpAdapter.notifyDataSetChanged();
            }
            // When rows were added and scrollToTop is set, the list jumps to the top now and again
            // 200 ms later. The newest points come first in gcpPoints, so they are in view.
            if (adapterDataCount < gcpPoints.size() && scrollToTop) {
                gcpList.getLayoutManager().scrollToPosition(0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gcpList.getLayoutManager().scrollToPosition(0);
                    }
                }, 200);
            }
        }
    }

    /**
     * Pins gcpListButton to the bottom centre of its parent, 90 dp above the edge.
     * layoutButtonsForEmptyState moves it back under noGcpLayout.
     */
    public final void moveButtonsToBottom(DisplayMetrics displayMetrics) {
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) gcpListButton.getLayoutParams();
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
        // Converts 90 dp to pixels for this screen, for example 270 px at a density of 3.
        int px90 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, displayMetrics);
        params.bottomMargin = px90;
        gcpListButton.setLayoutParams(params);
    }

    /**
     * Empty-collection layout: only the list and import buttons remain, and gcpListButton sits
     * centred 16 dp below noGcpLayout.
     */
    public void layoutButtonsForEmptyState(DisplayMetrics displayMetrics, Configuration configuration) {
        gcpListButton.setVisibility(View.VISIBLE);
        importButton.setVisibility(View.VISIBLE);
        calculateButton.setVisibility(View.GONE);
        exportButton.setVisibility(View.GONE);
        listBottomButtons.setVisibility(View.GONE);

        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) gcpListButton.getLayoutParams();
        // Clears the bottom pin that moveButtonsToBottom sets, so only the new top constraint
        // positions the button.
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.startToStart = noGcpLayout.getId();
        params.endToEnd = noGcpLayout.getId();
        params.topToBottom = noGcpLayout.getId();
        int px16 =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
        params.bottomMargin = px16;
        gcpListButton.setLayoutParams(params);

        ConstraintLayout.LayoutParams noGcpLayoutParams =
                (ConstraintLayout.LayoutParams) noGcpLayout.getLayoutParams();
        // Places the empty message higher in landscape (20 % down) than in any other orientation
        // (40 %).
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            noGcpLayoutParams.verticalBias = 0.2F;
        } else {
            noGcpLayoutParams.verticalBias = 0.4F;
        }
        noGcpLayout.setLayoutParams(noGcpLayoutParams);
    }

    /**
     * Sets the title from the collection's stored name. The CRS text and icon become INVISIBLE,
     * keeping their space, when no horizontal output system is named.
     */
    public void updateSiteTitle() {
        final GcpCollectionMetadata gcpMetadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);

        titleText.setText(gcpMetadata.getName());

        if (gcpMetadata.getOutputCoordinateSystem().horizontalName == null) {
            outputCrsText.setVisibility(View.INVISIBLE);
            crsImage.setVisibility(View.INVISIBLE);
        } else {
            outputCrsText.setVisibility(View.VISIBLE);
            crsImage.setVisibility(View.VISIBLE);
            outputCrsText.setText(GcpFiles.describeCrs(gcpMetadata, this));
        }
    }

    /**
     * Restores the normal toolbar: back, menu and title are shown, while the cancel, delete and
     * selection text are hidden. It then re-applies the orientation layout.
     */
    public void showNormalToolbar() {
        backButton.setVisibility(View.VISIBLE);
        threeDotsButton.setVisibility(View.VISIBLE);
        accountButton.setBackgroundVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        cancelMultiSelectButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        multiSelectText.setVisibility(View.INVISIBLE);
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Also called directly from onResume, showNormalToolbar and RefreshRunnable to re-apply the
     * layout. Requires gcpPoints to be loaded. Landscape shows list and map side by side at
     * middleGuideline; portrait shows one at a time by gcpTab.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tabs and tag are set the same way in both orientations; the tag shows whenever a JalneRa
        // is assigned.
        super.onConfigurationChanged(newConfig);

        crsCountTabs.setVisibility(View.VISIBLE);
        final GcpCollectionMetadata gcpMetadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
        currentCrs = gcpMetadata.getAssignedJalneRa();
        localPositionTag.setVisibility((currentCrs != null) ? View.VISIBLE : View.GONE);
        if (currentCrs != null) {
            localPositionTag.setText(gcpMetadata.getAssignedJalneRa().source);
            localPositionTag.disableAllCaps();
        }

        // Landscape uses no tabs or bottom bar; list and map are always shown together.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (siteCalculationDialog != null) {
                siteCalculationDialog.setFractions(0.66F, 0.95F);
            }
            // Unlike portrait, here the filter button's visibility depends on filterActive alone.
            filterButton.setVisibility(filterActive ? View.VISIBLE : View.INVISIBLE);
            crsInfoTitle.setVisibility((currentCrs != null) ? View.GONE : View.VISIBLE);
            listBottomButtons.setVisibility(View.GONE);
            gcpTab.setVisibility(View.GONE);
            gcpMapLayout.setVisibility(View.VISIBLE);
            setListVisible(true);
            DisplayMetrics displayMetrics =
                    DisplayUtils.getMetrics(getWindowManager().getDefaultDisplay());
            gcpButton.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.GONE);
            importButton.setVisibility(View.VISIBLE);
            // With no points, the add button hides and the empty-state layout applies. Otherwise
            // the list and import buttons hide, calculate shows only for a JalneRa collection, and
            // the list stretches to the bottom because listBottomButtons is hidden here.
            if (gcpPoints.size() == 0) {
                gcpButton.setVisibility(View.GONE);
                layoutButtonsForEmptyState(displayMetrics, newConfig);
            } else {
                gcpListButton.setVisibility(View.GONE);
                importButton.setVisibility(View.GONE);
                GcpCollectionMetadata metadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
                if (metadata.isJalneRa()) {
                    calculateButton.setVisibility(View.VISIBLE);
                } else {
                    calculateButton.setVisibility(View.GONE);
                }
                ConstraintLayout.LayoutParams listLayoutParams =
                        (ConstraintLayout.LayoutParams) gcpList.getLayoutParams();
                listLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                gcpList.setLayoutParams(listLayoutParams);
            }
            // A stored WKT result brings in export; calculate and add become INVISIBLE, so their
            // space is kept.
            if (GcpFiles.wktExists(this, collectionName)) {
                exportButton.setVisibility(View.VISIBLE);
                calculateButton.setVisibility(View.INVISIBLE);
                gcpButton.setVisibility(View.INVISIBLE);
            } else {
                exportButton.setVisibility(View.GONE);
            }
            // The screen is split at middleGuideline: the tabs and list end there, and the map
            // starts there, directly under the toolbar.
            ConstraintLayout.LayoutParams countTabsLayoutParams =
                    (ConstraintLayout.LayoutParams) crsCountTabs.getLayoutParams();
            countTabsLayoutParams.endToEnd = middleGuideline.getId();
            crsCountTabs.setLayoutParams(countTabsLayoutParams);
            ConstraintLayout.LayoutParams mapLayoutParams =
                    (ConstraintLayout.LayoutParams) gcpMapLayout.getLayoutParams();
            mapLayoutParams.startToStart = middleGuideline.getId();
            mapLayoutParams.topToBottom = toolbar.getId();
            mapLayoutParams.topMargin = 0;
            gcpMapLayout.setLayoutParams(mapLayoutParams);
            ConstraintLayout.LayoutParams listLayoutLayoutParams =
                    (ConstraintLayout.LayoutParams) gcpListLayout.getLayoutParams();
            listLayoutLayoutParams.endToEnd = middleGuideline.getId();
            listLayoutLayoutParams.topToBottom = crsCountTabs.getId();
            gcpListLayout.setLayoutParams(listLayoutLayoutParams);
        } else {
            // Any orientation other than landscape is laid out as portrait, with one view at a
            // time.
            if (siteCalculationDialog != null) {
                siteCalculationDialog.setFractions(0.95F, 0.66F);
            }
            crsInfoTitle.setVisibility(View.VISIBLE);
            listBottomButtons.setVisibility(View.VISIBLE);
            // The selected tab decides whether the map or the list shows. On the map tab the
            // filter button is always hidden.
            if (gcpTab.listSelected) {
                gcpMapLayout.setVisibility(View.GONE);
                filterButton.setVisibility(filterActive ? View.VISIBLE : View.INVISIBLE);
            } else {
                setListVisible(false);
                filterButton.setVisibility(View.INVISIBLE);
            }
            DisplayMetrics displayMetrics =
                    DisplayUtils.getMetrics(getWindowManager().getDefaultDisplay());
            importButton.setVisibility(View.VISIBLE);
            calculateButton.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
            gcpButton.setVisibility(View.GONE);

            // The empty-state layout applies only when there are no points and the map is not
            // showing. Otherwise the buttons move to the bottom, and a non-empty JalneRa
            // collection also shows importListBottom.
            if (gcpPoints.size() == 0 && gcpMapLayout.getVisibility() != View.VISIBLE) {
                layoutButtonsForEmptyState(displayMetrics, newConfig);
            } else {
                if (gcpPoints.size() != 0) {
                    importButton.setVisibility(View.GONE);
                    importButton.setVisibility(View.INVISIBLE);
                    GcpCollectionMetadata metadata =
                            new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
                    if (metadata.isJalneRa()) {
                        importListBottom.setVisibility(View.VISIBLE);
                    }
                }
                moveButtonsToBottom(displayMetrics);
            }
            // An empty list hides listBottomButtons again, even though it was shown above, and
            // keeps the add button.
            if (gcpPoints.size() == 0) {
                listBottomButtons.setVisibility(View.GONE);
                gcpListButton.setVisibility(View.VISIBLE);
            } else {
                gcpListButton.setVisibility(View.GONE);
            }
            // A collection that is not JalneRa never shows importListBottom here.
            if (!new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry).isJalneRa()) {
                importListBottom.setVisibility(View.GONE);
            }
            // Portrait stacks the map under crsCountTabs with an 8 dp gap, and lets the list and
            // tabs span the full width.
            ConstraintLayout.LayoutParams mapLayoutParams =
                    (ConstraintLayout.LayoutParams) gcpMapLayout.getLayoutParams();
            mapLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            mapLayoutParams.topToBottom = crsCountTabs.getId();
            int px8 =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
            mapLayoutParams.topMargin = px8;
            gcpMapLayout.setLayoutParams(mapLayoutParams);
            gcpTab.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams listLayoutLayoutParams =
                    (ConstraintLayout.LayoutParams) gcpListLayout.getLayoutParams();
            listLayoutLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            listLayoutLayoutParams.topToBottom = crsCountTabs.getId();
            gcpListLayout.setLayoutParams(listLayoutLayoutParams);
            ConstraintLayout.LayoutParams countTabsLayoutParams =
                    (ConstraintLayout.LayoutParams) crsCountTabs.getLayoutParams();
            countTabsLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            crsCountTabs.setLayoutParams(countTabsLayoutParams);
        }
        // For both orientations: the global markers are redrawn, and an open output CRS dialog or
        // collection-sheet output dialog is told the new orientation.
        gcpListLayout.setVisibility(View.VISIBLE);
        globalMap.updateMarkers();
        if (outputCrsDialog != null) {
            outputCrsDialog.selectTab(newConfig.orientation);
        }
        if (collectionSheet != null) {
            OutputDialog outputDialog = (OutputDialog) collectionSheet.gcpDialog;
            if (outputDialog != null) {
                outputDialog.updateOrientation(newConfig.orientation);
            }
        }
    }

    /**
     * Processes pointsToCalculate one index at a time. calculatePoint must be a valid index, so an
     * empty list throws here. The file's values are in the output system; for a 4326 output the
     * point continues unchanged and synchronously. For any other output they are converted back to
     * WGS 84 (4326) and it continues asynchronously from GcpResultCallback.
     */
    public final void calculatePointCrs(ArrayList<ImportedPoint> pointsToCalculate, int calculatePoint, CrsPair outputCrs, AxesOrientationDialog.AxesOrientation axesOrientation, AxisUnit unit, boolean replaceCalculatedPoint, ArrayList<Double[]> coordinates) {
        // Metadata for this point's label. It is written only if processPointTransform decides to
        // store the point.
        GcpMetadata gcpMetadata = new GcpMetadata(this, collectionName, pointsToCalculate.get(calculatePoint).label);
        double[] point = {pointsToCalculate.get(calculatePoint).x, pointsToCalculate.get(calculatePoint).y, pointsToCalculate.get(calculatePoint).z};
        // Only the horizontal code decides the path; the vertical code is passed on unchanged.
        Integer horizontalEpsg = outputCrs.horizontalEpsg;
        // 4326 is the EPSG code of WGS 84
        if (horizontalEpsg != null && horizontalEpsg.intValue() == 4326) {
            processPointTransform(pointsToCalculate, calculatePoint, outputCrs, axesOrientation, unit, replaceCalculatedPoint, gcpMetadata, point, coordinates);
        } else {
            new SpatialReference(this, 4326, outputCrs, point, true).addListener(new GcpResultCallback(this, pointsToCalculate, calculatePoint, outputCrs, axesOrientation, unit, replaceCalculatedPoint, gcpMetadata, coordinates));
        }
    }

    /**
     * Stores one point, then either finishes the import or moves on to the next index. With
     * synchronous conversions the chain recurses one level per point; for example, 3 points in
     * 4326 handle indices 0, 1 and 2 in one call chain.
     */
    public final void processPointTransform(ArrayList<ImportedPoint> pointsToCalculate, int calculatePoint, CrsPair outputCrs, AxesOrientationDialog.AxesOrientation axesOrientation, AxisUnit unit, boolean replaceCalculatedPoint, GcpMetadata gcpMetadata, double[] point, ArrayList<Double[]> coordinates) {
        // A label already stored in the collection is written only when replaceCalculatedPoint is
        // set; otherwise that point is skipped and the chain goes on.
        if (!GcpFiles.containsPointName(pointsToCalculate.get(calculatePoint).label, this, collectionName) || replaceCalculatedPoint) {
            gcpMetadata.writeGcpEntry(false, true, pointsToCalculate.get(calculatePoint), axesOrientation, unit, point);
            pendingPoints.add(gcpMetadata);
        }

        // After the last index, pendingPoints go to GcpFiles.importPoints only when coordinates
        // were passed. Then the adapter and both lists reload.
        if (calculatePoint == pointsToCalculate.size() - 1) {
            if (coordinates != null) {
                GcpFiles.importPoints(this, collectionName, pendingPoints, coordinates);
            }

            if (gcpAdapter != null) {
                gcpAdapter.reloadData();
            }
            // The screen's lists are read again so the imported points show, and the input that
            // the import blocked is given back.
            reloadPoints();
            runOnUiThread(uiOverlay::hideOverlay);

            // Needs outputCrsDialog to exist, because it re-selects that dialog's tab.
            updateOutputCrsOrientation();
        } else {
            calculatePointCrs(pointsToCalculate, calculatePoint + 1, outputCrs, axesOrientation, unit, replaceCalculatedPoint, coordinates);
        }
    }

    /**
     * Replaces the output CRS dialog's tab listener with an import callback for these points;
     * outputCrsDialog must already exist.
     */
    public void setImportListener(ArrayList<ImportedPoint> points, boolean replaceExisting) {
        outputCrsDialog.tabsListener = new GcpImportCallback(this, points, replaceExisting);
    }

    /**
     * Opens a new ImportedFileCrsDialog in global-point import mode. Back and outside touches
     * cannot close it, and importTabListener is its way to pick a file.
     */
    public final void showOutputCrsDialog() {
        outputCrsDialog = new ImportedFileCrsDialog(this, collectionName, OutputCrsView.Mode.IMPORTING_GLOBAL_POINT, importTabListener);
        outputCrsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        outputCrsDialog.setCancelable(false);
        outputCrsDialog.setCanceledOnTouchOutside(false);
        outputCrsDialog.show();
        outputCrsDialog.selectTab(getResources().getConfiguration().orientation);
        // The collection sheet is dismissed only while it is visible.
        Fragment fragment = collectionSheet;
        if (fragment != null && fragment.isVisible()) {
            collectionSheet.dismiss();
        }
    }

    /**
     * Runs GcpActivityTask 3 on the main thread, then re-selects the dialog tab for the current
     * orientation.
     */
    public final void updateOutputCrsOrientation() {
        runOnUiThread(new GcpActivityTask(this, 3));
        outputCrsDialog.selectTab(getResources().getConfiguration().orientation);
    }

    /**
     * Re-reads the collection from storage and rebuilds both lists without redrawing; callers
     * follow it with updateView.
     */
    public void reloadPoints() {
        unfilteredGcpPoints = GcpFiles.loadPoints(this, collectionName);
        // A filter that matches no stored point falls back to ALL, and GcpActivityUiUpdate then
        // runs on the main thread.
        if (GcpFiles.filterPoints(pointFilter, unfilteredGcpPoints).size() == 0) {
            pointFilter = PointsFilterPopup.PointsSource.ALL;
            runOnUiThread(new GcpActivityUiUpdate(this, 0));
        }

        // If any local point lacks a unit, the collection-wide "localAxisUnit" is removed from the
        // stored metadata.
        if (!GcpFiles.allPointsHaveUnits(unfilteredGcpPoints)) {
            // The removal is written back only when the stored metadata is valid.
            GcpCollectionMetadata metadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
            if (metadata.valid) {
                metadata.json.remove("localAxisUnit");
                metadata.writeToFile();
            }
        }

        // Excluding and filtering start from a copy, so unfilteredGcpPoints keeps the unlinked
        // local points for the counts and maps.
        gcpPoints = GcpFiles.excludeUnlinkedLocalPoints(new ArrayList<>(unfilteredGcpPoints));
        gcpPoints = GcpFiles.filterPoints(pointFilter, gcpPoints);
        // Sorted by the time each point was taken, so the reverse below puts the newest first.
        gcpPoints.sort(Comparator.comparingDouble(gcpPoint -> gcpPoint.dateTaken));
        Collections.reverse(gcpPoints);
    }

    /**
     * Stops the calculation timer and sends the localization result with the given JalneRa.
     * Nothing is sent unless startCalculation has created localizationManager.
     */
    public void reportLocalization(ResultStatus result, PositionStats jalneRa) {
        if (localizationManager != null) {
            localizationManager.stopTimer();
            localizationManager.sendLocalizationEvent(this, result, collectionName, jalneRa, false, false);
        }
    }

    /**
     * Sends an EXPORT_SITE_LOCALIZATION event with the collection's stored JalneRa and the given
     * result, using the timer startCalculation started.
     */
    public void exportJalneRa(ResultStatus result) {
        if (localizationManager != null) {
            localizationManager.stopTimer();
            GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
            localizationManager.sendGcpCollectionEvent(this, result, collectionName, gcpCollectionMetadata.getJalneRa(),
                    AnalyticsEvent.EXPORT_SITE_LOCALIZATION);
        }
    }

    /**
     * Can be called from any thread; ShowGcpDialogRunnable builds the dialog on the main thread.
     */
    public void showErrorMessage(JalneRaDialog.FailureType errorType, int httpStatusCode, String errorResponse) {
        runOnUiThread(new ShowGcpDialogRunnable(this, errorType, httpStatusCode, errorResponse));
    }

    /**
     * Blocks input and starts the timer before any check, so even a refused calculation is timed.
     */
    public void startCalculation() {
        showUiOverlay();
        localizationManager = new MixpanelEvents();
        localizationManager.startTimer();
        // A stored WKT result means the site is already calculated, so this only logs and returns.
        if (GcpFiles.wktExists(this, collectionName)) {
            Logger2.INSTANCE.log("Unable to calculate, wkt2 exists", new Object[0]);
            return;
        }
        // Without a network the error dialog shows, FAILED is reported and the overlay is removed.
        if (!NetworkUtils.isNetworkAvailable(GCPActivity.this)) {
            showErrorMessage(JalneRaDialog.FailureType.NO_INTERNET_CONNECTION, -1, null);
            reportLocalization(ResultStatus.FAILED, null);
            uiOverlay.hideOverlay();
            return;
        }
        // The loading dialog gets a GcpCancelHandler, and the calculation task itself starts 100
        // ms later on the main thread.
        progressDialog = new LoadingGcpDialog(this);
        progressDialog.show();
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.downloader = new GcpCancelHandler(this);
        updateUiState();
        new Handler().postDelayed(new ActivityDelayedTask(this, 0), 100);
    }

    /**
     * Works only with a stored WKT result. It refreshes authorisation through AuthManager and
     * continues in AuthorizationCallback; otherwise it just logs.
     */
    public void exportWkt() {
        if (GcpFiles.wktExists(this, collectionName)) {
            ActivityCallbacks callbacks = new ActivityCallbacks(this);
            AuthManager.INSTANCE.refreshAndReport(this, new AuthorizationCallback(this, GCPActivity.this, callbacks));
        } else {
            Logger2.INSTANCE.log("Unable to export wkt, site not localized", new Object[0]);
        }
    }

    /**
     * Logs out locally, records the login tap in analytics, then opens the login flow through
     * loginLauncher.
     */
    public void startLogin() {
        AuthManager authManager = AuthManager.INSTANCE;
        AppPreferences.INSTANCE.logout(this);
        MixpanelEvents mixpanelEvents = new MixpanelEvents();
        mixpanelEvents.sendUiEvent(UserAction.LOGIN, AppScreen.getContext(this), this);
        loginLauncher.launch(authManager.createLoginIntent(this), null);
    }

    /**
     * true shows the list, or the empty message when gcpPoints is null or empty; false hides both.
     * Showing one of them does not hide the other.
     */
    public void setListVisible(boolean visible) {
        if (visible) {
            ArrayList<GcpPoint> points = gcpPoints;
            if (points != null && points.size() != 0) {
                gcpList.setVisibility(View.VISIBLE);
            } else {
                noGcpLayout.setVisibility(View.VISIBLE);
            }
        } else {
            gcpList.setVisibility(View.GONE);
            noGcpLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears any multi-selection in both the activity and the adapter before switching, so no
     * hidden row stays selected. Needs gcpAdapter, so it must run after the first updateView.
     */
    public void applyPointFilter(PointsFilterPopup.PointsSource filterPoints) {
        selectedPoints.clear();
        GcpListAdapter adapter = gcpAdapter;
        adapter.selectionMode = false;
        adapter.selectedGcps.clear();

        this.pointFilter = filterPoints;
        // The multi-select toolbar is restored (the selection was just cleared).
        runOnUiThread(this::showNormalToolbar);

        // Redraws without scrolling to the top, so the list keeps its place after a filter change.
        reloadPoints();
        updateView(false, false, -1);
        runOnUiThread(new GcpActivityTask(this, 3));
    }
}
