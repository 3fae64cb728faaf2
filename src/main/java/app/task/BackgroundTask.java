/*
 * Runs one of several small jobs on an untyped target, chosen by an integer id: closing a demo
 * dialog and reloading projects, dismissing a dialog, or showing a blocking progress dialog. Other
 * ids load and show CRS or geoid lists for a search dialog, compute report accuracies, or show a
 * connection error dialog. The id and target are fixed at construction, so one instance repeats
 * the same job on every run. The CRS branch first fills fields on the search dialog and then reads
 * those same fields back to display them, so the loading switch must come before the display
 * switch.
 */
package app.task;

import protobuf.NetworkUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.gardelio.R;
import com.gardelio.activities.ProjectsActivity;
import com.gardelio.views.OutputCrsView;

import app.gnss2.ConnectionManager;

import app.crs.CrsLoader;

import app.crs2.Axis;
import app.crs2.CompatibleCrsCollector;
import app.crs2.CrsRepository;
import app.crs2.EpsgCoordinateReferenceSystem;

import app.dialog.ConnectionErrorDialog;

import app.dialog3.ProgressDialog;

import app.dialogs.CrsSearchDialog;
import app.dialogs.ProjectBottomSheet;

import app.geo.AxisLabel;
import app.geo.AxisUnit;
import app.geo.UnitPreference;

import app.actions.ActionRunnable;


import app.ui.dispatch.ReportViewModel;








import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * taskId picks the branch and the type target is cast to. Any id outside 1 to 5 takes the final
 * branch, so a target of the wrong type throws ClassCastException.
 */
public final class BackgroundTask implements Runnable {
    public final int taskId;
    /**
     * Receiver of the job; its required type depends on taskId: ProjectsActivity, DialogInterface,
     * ProjectBottomSheet, CrsSearchDialog, ReportViewModel, or Fragment for the final branch.
     */
    public final Object target;

    public BackgroundTask(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;

        // The demo progress dialog is dismissed and its field cleared only when it exists and is
        // showing; a non-null dialog that is hidden is left in place. The project list is reloaded
        // in either case.
        if (taskId == 1) {
            final ProjectsActivity activity = (ProjectsActivity) target;
            Dialog demoProgressDialog = activity.demoProgressDialog;
            if (demoProgressDialog != null && demoProgressDialog.isShowing()) {
                demoProgressDialog = activity.demoProgressDialog;
                demoProgressDialog.dismiss();
                activity.demoProgressDialog = null;
            }

            activity.reloadProjectList();
        } else if (taskId == 2) {
            final DialogInterface dialogInterface = (android.content.DialogInterface) target;
            dialogInterface.dismiss();
        } else if (taskId == 3) {
            final ProjectBottomSheet bottomSheet = (ProjectBottomSheet) target;
            Context context = bottomSheet.context;
            // The bottom sheet's context is cast to Activity, so it must be one or this throws
            // ClassCastException. The new dialog is stored in the sheet's progressDialog field.
            bottomSheet.progressDialog = new ProgressDialog((Activity) context, null);
            bottomSheet.progressDialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(bottomSheet.context.getColor(R.color.transparent)));
            // Neither back press nor a touch outside closes it, so it stays on screen until it is
            // dismissed in code.
            bottomSheet.progressDialog.setCancelable(false);
            bottomSheet.progressDialog.setCanceledOnTouchOutside(false);
            bottomSheet.progressDialog.show();
        } else if (taskId == 4) {
            final CrsSearchDialog searchDialog = (CrsSearchDialog) target;
            // The progress bar stays visible for the whole load and is hidden again before the
            // results are displayed.
            searchDialog.progressBar.setVisibility(View.VISIBLE);

            // Load the entries for the current mode
            CrsSearchDialog.SearchMode mode = searchDialog.mode;
            switch (mode) {
                case INPUT_CS:
                    Activity activity = searchDialog.activity;
                    CrsRepository repository = new CrsRepository();
                    searchDialog.inputCrsList = repository.loadGeographicCrs(activity);
                    break;

                case HORIZONTAL_CS:
                    Activity activity2 = searchDialog.activity;
                    OutputCrsView.Mode outputListener = searchDialog.outputListener;
                    boolean autoSelect = searchDialog.autoSelect;
                    CrsRepository crsRepository = new CrsRepository();

                    ArrayList<EpsgCoordinateReferenceSystem> result;
                    // Which lists are loaded depends on the output mode. Example:
                    // IMPORTING_GLOBAL_POINT with autoSelect false gives all projected CRS
                    // followed by all geographic CRS, appended to the projected list. With
                    // autoSelect true it gives geographic CRS only. Any mode without its own case
                    // leaves allCrs null.
                    switch (outputListener) {
                        case IMPORTING_GLOBAL_POINT:
                            if (autoSelect) {
                                result = crsRepository.loadGeographicCrs(activity2);
                            } else {
                                ArrayList<EpsgCoordinateReferenceSystem> projected = crsRepository.loadProjectedCrs(activity2, false);
                                ArrayList<EpsgCoordinateReferenceSystem> geographic = crsRepository.loadGeographicCrs(activity2);
                                projected.addAll(geographic);
                                result = projected;
                            }
                            break;
                        case UPLOADING_RTK_PROJECT_TO_CLOUD:
                            // Only the cloud upload mode passes true as the loadProjectedCrs flag.
                            result = crsRepository.loadProjectedCrs(activity2, true);
                            break;
                        case MEASURING_GCP:
                        case CREATING_GCP_COLLECTION:
                            result = crsRepository.loadProjectedCrs(activity2, false);
                            break;
                        default:
                            result = null;
                            break;
                    }

                    searchDialog.allCrs = result;
                    break;

                case VERTICAL_CS:
                    Activity activity3 = searchDialog.activity;
                    EpsgCoordinateReferenceSystem pendingCrs = searchDialog.pendingCrs;
                    boolean autoSelectVerticalCs = searchDialog.autoSelect;
                    CrsRepository repo = new CrsRepository();
                    ArrayList<EpsgCoordinateReferenceSystem> elements = new ArrayList<>();

                    // Compatible vertical CRS are looked up only when a pending CRS exists,
                    // autoSelect is off and its code is positive. Otherwise the list holds just
                    // the ellipsoidal entry added below.
                    if (pendingCrs != null && !autoSelectVerticalCs) {
                        int intCode = pendingCrs.code;
                        if (intCode > 0) {
                            elements = new ArrayList<>();
                            List<Axis> axisList = pendingCrs.axes;

                            AxisUnit defaultAxis = AxisUnit.METER;
                            AxisUnit axisUnit = defaultAxis;
                            // Leaves axisUnit as the unit of the last axis, or METER when the axis
                            // list is empty. For example, axes in degrees, degrees and metres give
                            // metres.
                            for (Axis obj : axisList) {
                                AxisUnit axisUnit2 = obj.unit;
                                axisUnit = axisUnit2;
                            }

                            AssetManager assets = activity3.getAssets();
                            CrsLoader.CrsType crsType = CrsLoader.CrsType.VERTICAL_CRS;
                            // Each parsed CRS is passed to this collector, which is built with
                            // pendingCrs, the chosen unit and the elements list.
                            CrsLoader.LineFilter crsCollector = new CompatibleCrsCollector(pendingCrs, axisUnit, elements);

                            try {
                                // crsType is set to VERTICAL_CRS just above, so the vertical asset
                                // file is the one opened.
                                String source = null;
                                if (crsType == CrsLoader.CrsType.PROJECTED_CRS) {
                                    source = "platform-catch-crs/generated/EPSGProjectedCoordinateReferenceSystems.json";
                                } else if (crsType == CrsLoader.CrsType.VERTICAL_CRS) {
                                    source = "platform-catch-crs/generated/EPSGVerticalCoordinateReferenceSystems.json";
                                } else if (crsType == CrsLoader.CrsType.GEOGRAPHIC_CRS) {
                                    source = "platform-catch-crs/generated/EPSGGeographicCoordinateReferenceSystems.json";
                                }
                                // The file is a JSON array holding one entry per line
                                try (InputStream is = assets.open(source);
                                     BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                                    while (true) {
                                        String line = br.readLine();
                                        if (line == null) break;
                                        boolean isOpenBracket = line.equals("[");
                                        // Only lines exactly equal to "[" or "]" are skipped;
                                        // every other line is parsed whole by fromJson and handed
                                        // to the collector.
                                        if (!isOpenBracket && !line.equals("]")) {
                                            String content = line;
                                            EpsgCoordinateReferenceSystem crs = EpsgCoordinateReferenceSystem.fromJson(content);
                                            crsCollector.accept(crs);
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                // A read failure is only printed. Whatever was collected before it
                                // stays in elements and is still sorted.
                                e.printStackTrace();
                            }

                            // Sorting happens before the ellipsoidal entry is inserted, so the
                            // sort never moves that entry.
                            repo.sortCrsList(elements);
                        }
                    }

                    Axis axis1;
                    // The ellipsoidal height unit follows the pending CRS's first axis unless that
                    // axis is in degrees or absent. For example, a CRS whose first axis is in feet
                    // gives feet, while one in degrees falls back to UnitPreference.defaultUnit().
                    if (pendingCrs != null && !pendingCrs.axes.isEmpty() && pendingCrs.axes.get(0).unit != AxisUnit.DEGREE) {
                        AxisUnit axisUnit1 = pendingCrs.axes.get(0).unit;
                        axis1 = new Axis(AxisLabel.ELLIPSOIDAL_HEIGHT, axisUnit1);
                    } else {
                        AxisUnit defaultUnit = UnitPreference.defaultUnit();
                        axis1 = new Axis(AxisLabel.ELLIPSOIDAL_HEIGHT, defaultUnit);
                    }

                    Axis axis1New = axis1;
                    List<Axis> axisesList1 = Arrays.asList(axis1New);

                    // Ellipsoidal height always heads the list
                    ArrayList<String> emptyGeoids = new ArrayList<>();
                    // The synthetic entry has code -1, an empty geoid list and null for the other
                    // fields.
                    EpsgCoordinateReferenceSystem ellipsoidal = new EpsgCoordinateReferenceSystem(-1, "Ellipsoidal height", null, null, axisesList1, emptyGeoids, null);
                    elements.add(0, ellipsoidal);

                    searchDialog.allCrs = elements;
                    break;

                case GEOID:
                    EpsgCoordinateReferenceSystem selected = searchDialog.selectedCrs;
                    // selectedCrs must be set before this mode runs. Its geoid names are copied
                    // into a new list, so changes to the dialog's list do not reach the CRS.
                    List<String> geoids = selected.geoids;
                    ArrayList<String> geoidsList = new ArrayList<String>(geoids);
                    searchDialog.geoids = geoidsList;
                    break;

                default:
                    break;
            }

            searchDialog.progressBar.setVisibility(View.INVISIBLE);

            // Show the loaded entries
            CrsSearchDialog.SearchMode uiMode = searchDialog.mode;
            // Mode is read again here, and each case shows the field that the loading switch just
            // filled.
            switch (uiMode) {
                case INPUT_CS:
                    searchDialog.showResults(searchDialog.inputCrsList);
                    break;
                case VERTICAL_CS:
                case HORIZONTAL_CS:
                    searchDialog.showResults(searchDialog.allCrs);
                    break;
                case GEOID:
                    // Geoid results are posted to the UI thread through ActionRunnable with id 2
                    // instead of calling showResults directly.
                    searchDialog.activity.runOnUiThread(new ActionRunnable(searchDialog, searchDialog.geoids, 2));
                    break;
                default:
                    break;
            }
        } else if (taskId == 5) {
            final ReportViewModel reportViewModel = (ReportViewModel) target;
            reportViewModel.computeAccuracies();
        } else {
            final androidx.fragment.app.Fragment exportFragment = (androidx.fragment.app.Fragment) target;

            // Check internet connection
            Context ctx = exportFragment.getContext();
            ConnectionManager.ReadinessStatus readinessStatus = null;

            // The status becomes NO_INTERNET_CONNECTION only when no network is available;
            // otherwise null is passed. The dialog is shown in both cases.
            Boolean connected = NetworkUtils.isNetworkAvailable(exportFragment.getContext());
            if (!connected) {
                readinessStatus = ConnectionManager.ReadinessStatus.NO_INTERNET_CONNECTION;
            }

            ConnectionErrorDialog errorDialog = new ConnectionErrorDialog(ctx, readinessStatus);
            errorDialog.show();
        }
    }
}
