/*
 * Each press runs one branch chosen by kind. Kinds 0 to 5 each cast target to one specific screen,
 * sheet or fragment type, and every other value falls to the default branch, which expects a
 * VidocConnectionFragment. The branches share no state: each reads and writes fields of its own
 * target and then returns. Kinds 0, 2 and 4 and the default build and show a sheet or dialog, kind
 * 1 only posts view-model state, kind 3 writes the collection file before exporting it, and kind 5
 * forwards to the account fragment. A target of the wrong type for its kind fails at the cast with
 * a ClassCastException.
 */
package app.callbacks;

import logging.Logger2;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import app.account2.AccountDialogFragment;
import analytics.MixpanelEvents;
import app.calibration.VidocConnectionFragment;
import app.collection.CollectionOpfHolder;
import app.collection.PointCollectionOpfData;
import app.controlpoints.ControlPointExporter;
import app.controlpoints.LoadingDialog;
import app.dialogs.ExportCompletionCallback;
import app.dialogs.GcpActionSheet;
import app.dialogs.GcpCollectionSheet;
import app.dialogs.SatelliteInfoDialog;
import app.minimap.MinimapTouchHandler;
import gcp.GcpMetadata;
import gcp.GcpPoint;
import app.gcp.ui.DeleteClickListener;
import app.gcp.ui.ErrorDismissClickListener;
import app.gcp.ui.GcpDeleteRequest;
import app.gcp.ui.GcpSelectionDialog;
import app.gcp.ui.NegativeClickListener;
import app.gcp.ui.NoOpClickListener;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.handlers.CollectionActionHandler;
import app.actions.ResultCallback;
import app.project3d.BrasaRo3dFragment;
import app.ixtanix.FixedSizeDialog;
import app.share.CsvExporter;
import util.WindowUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Runs one of several actions on the captured target, selected by {@code kind}.
 */
public final class ActionDispatcher3 implements ui.BackPressListener {

    /**
     * Picks the branch in onPress. It is final, so one instance always runs the same action.
     */
    public final int kind;
    /**
     * The object the chosen branch casts and acts on. Its runtime type must match kind, for
     * example a GCPActivity for kind 0 and a GcpCollectionSheet for kind 3.
     */
    public final Object target;

    public ActionDispatcher3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void onPress() {
        switch (kind) {
            case 0: {
                GCPActivity gcpActivity = (GCPActivity) target;
                // The helper is stored on the activity before the sheet is built because the sheet
                // receives it. The sheet is also told whether the activity already has points, and
                // is kept on the activity before it is shown.
                // The exporter is the one exportFileLauncher hands the chosen file to. The sheet
                // keeps no result callback, so none is passed.
                gcpActivity.wktExporter = new CsvExporter(gcpActivity);
                // Returns the three-dots button to full opacity as the collection sheet opens.
                gcpActivity.threeDotsButton.setAlpha(1.0F);
                (gcpActivity.collectionSheet = new GcpCollectionSheet(gcpActivity, gcpActivity.collectionName,
                        new CollectionActionHandler(gcpActivity), gcpActivity.exportFileLauncher,
                        gcpActivity.wktExporter, gcpActivity.gcpPoints.size() != 0,
                        new LoadingDialog(gcpActivity, 1), new ResultCallback(gcpActivity, 2),
                        new MinimapTouchHandler(gcpActivity),
                        null))
                        .show(gcpActivity.getSupportFragmentManager(), "ModalBottomSheet");
                return;
            }
            case 1: {
                BrasaRo3dFragment detail = (BrasaRo3dFragment) target;

                // postValue delivers to observers on the main thread, so this branch does not
                // itself need to run there.
                detail.getViewModel().isProcessing.postValue(true);
                detail.getViewModel().uiState.postValue(BrasaRoViewModel.ViewState.GCP_MARKING_SELECT_COLLECTION);

                return;
            }
            case 2: {
                GcpSelectionDialog gcpSelectionDialog = (GcpSelectionDialog) target;
                // Builds a warning dialog with the app's alert theme. Cancel uses the shared no-op
                // listener, and Reset goes to ErrorDismissClickListener kind 0 with the selection
                // dialog.
                com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(gcpSelectionDialog.getContext(), R.style.AlertDialogTheme);
                builder.setTitle(R.string.gcp_marking_warning_change_title);
                builder.setMessage(R.string.gcp_marking_warning_change_message);
                builder.setNegativeButton(R.string.general_cancel, NoOpClickListener.INSTANCE);
                builder.setPositiveButton(R.string.general_reset, new ErrorDismissClickListener(gcpSelectionDialog, 0));
                // show() creates and displays the dialog. Only then does its window have a decor
                // view on which the system bars can be hidden.
                WindowUtils.hideSystemUi(builder.show().getWindow().getDecorView(), true);

                return;
            }
            case 3: {
                GcpCollectionSheet bottomSheet = (GcpCollectionSheet) target;
                // The holder created for the sheet's context and collection name supplies opfFile,
                // the file written below. The exporter builds the document object that Gson
                // serialises into it.
                CollectionOpfHolder opf = GcpFiles.createPointCollection(bottomSheet.context, bottomSheet.collectionName);
                PointCollectionOpfData newCollection = new ControlPointExporter(opf).buildDocument();
                File newCollectionFile = opf.opfFile;
                com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                // Field names are written in lower case with underscores, so a field named
                // pointCount would become point_count. Pretty printing indents the output, and
                // serializeNulls writes null fields as explicit nulls instead of dropping them.
                gsonBuilder.setFieldNamingPolicy(com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                gsonBuilder.setPrettyPrinting();
                gsonBuilder.serializeNulls();
                com.google.gson.Gson gson = gsonBuilder.create();
                // A failed write is logged, and the export and dismiss below are skipped so the
                // sheet stays open.
                try (FileWriter writer = new FileWriter(newCollectionFile)) {
                    // Passing the class explicitly makes Gson serialise by the declared
                    // PointCollectionOpfData type.
                    gson.toJson(newCollection, PointCollectionOpfData.class, writer);
                    writer.flush();
                    writer.close();
                    Logger2.INSTANCE.info("writeToFile: successful", new Object[0]);
                } catch (IOException e) {
                    Logger2.INSTANCE.info("writeToFile: unable to write: " + e, new Object[0]);
                    return;
                }
                // When the collection metadata reports isJalneRa, the export is posted to the UI
                // thread of the sheet's context, which is cast to GCPActivity. Otherwise
                // exportCollection runs directly on the calling thread.
                if (new GcpCollectionMetadata(bottomSheet.context, bottomSheet.collectionName).isJalneRa()) {
                    ((GCPActivity) bottomSheet.context).runOnUiThread(bottomSheet::exportCollection);
                } else {
                    bottomSheet.exportCollection();
                }

                // Reached only after a successful write, so the sheet closes once the export has
                // run or been queued.
                bottomSheet.dismiss();
                return;
            }
            case 4: {
                GcpActionSheet bottomSheet = (GcpActionSheet) target;
                // The delete request carries the sheet's context, mode, collection name and title.
                // Its host is set below, before the dialog that uses the request is built.
                GcpDeleteRequest request = new GcpDeleteRequest(bottomSheet.context, bottomSheet.mode, bottomSheet.collectionName, bottomSheet.title);

                GcpCollectionMetadata collectionMetadata = new GcpCollectionMetadata(bottomSheet.context, bottomSheet.collectionName);
                // The collection metadata, the record count and the selected point with its linked
                // point are all gathered before the dialog opens. They reach
                // ExportCompletionCallback through the request's host.
                int collectionRecordCount = GcpFiles.countRecords(bottomSheet.context, bottomSheet.collectionName);
                GcpPoint pointForEvent = null;
                GcpPoint linkedPointForEvent = null;

                // With a null title both points stay null. A linked point is looked up only when a
                // point was read and it has a linkId.
                String selectedRecordName = bottomSheet.title;
                if (selectedRecordName != null) {
                    GcpMetadata selectedRecordMetadata = new GcpMetadata(bottomSheet.context, bottomSheet.collectionName, selectedRecordName);
                    pointForEvent = selectedRecordMetadata.readGroundControlPoint();

                    if (pointForEvent != null && pointForEvent.linkId != null) {
                        linkedPointForEvent = GcpFiles.findLinkedPoint(bottomSheet.context, bottomSheet.collectionName, pointForEvent);
                    }
                }

                // Each delete prompt stores a fresh analytics session on the sheet with its timer
                // already running, replacing any earlier one.
                bottomSheet.dataSession = new MixpanelEvents();
                bottomSheet.dataSession.startTimer();

                request.host = new ExportCompletionCallback(
                        bottomSheet,
                        collectionMetadata,
                        collectionRecordCount,
                        pointForEvent,
                        linkedPointForEvent
                );

                AlertDialog confirmDialog = new AlertDialog.Builder(request.context, R.style.AlertDialogCustom)
                        .setTitle(request.title)
                        .setMessage(request.message)
                        .setPositiveButton(R.string.general_delete, new DeleteClickListener(request))
                        .setNegativeButton(R.string.general_cancel, new NegativeClickListener(request))
                        .setIcon(android.R.drawable.ic_dialog_alert).create();

                confirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);

                // The window is made not focusable while it is shown, so the dialog does not take
                // focus and bring the system bars back. Once the bars are hidden on its decor
                // view, the flag is cleared so the dialog can take focus and key input again.
                confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                confirmDialog.show();

                WindowUtils.hideSystemUi(confirmDialog.getWindow().getDecorView(), true);
                confirmDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // The action sheet closes as soon as the confirmation is showing. The user's
                // choice is handled by the request's delete and cancel listeners.
                bottomSheet.dismiss();
                return;
            }
            case 5: {
                AccountDialogFragment fragment = (AccountDialogFragment) target;
                fragment.showOrganizationDialog();
                return;
            }
            default: {
                // The satellite info dialog gets the fragment as both of its listener-position
                // arguments and a transparent window background. It cannot be dismissed by back
                // press or by touching outside it.
                VidocConnectionFragment viewModel = (VidocConnectionFragment) target;
                viewModel.sitesListView = new SatelliteInfoDialog(viewModel.context, viewModel, viewModel);
                viewModel.sitesListView.getWindow().setBackgroundDrawable(new ColorDrawable(viewModel.context.getResources().getColor(
                        R.color.transparent, viewModel.context.getTheme())));
                viewModel.sitesListView.setCancelable(false);
                viewModel.sitesListView.setCanceledOnTouchOutside(false);

                // The size fractions are applied after show(). Landscape takes the landscape width
                // fraction, while both orientations use the portrait height fraction.
                viewModel.sitesListView.show();
                FixedSizeDialog dialog = viewModel.sitesListView;
                if (viewModel.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dialog.setFractionsFromResources(R.fraction.sites_list_landscape_width,
                            R.fraction.sites_list_portrait_height);
                } else {
                    dialog.setFractionsFromResources(R.fraction.sites_list_portrait_width,
                            R.fraction.sites_list_portrait_height);
                }

                return;
            }
        }
    }

}
