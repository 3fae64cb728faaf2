/*
 * Bottom sheet for one GCP collection with export, import, assign, edit and remove site
 * localization, and see results actions. It is built with a context, the collection name, a CSV
 * exporter, an activity launcher, an export flag and several listeners. The view hides buttons
 * based on the collection metadata, on whether a WKT file exists, and on the export flag. It also
 * starts an analytics timer that editJalneRa later stops and reports. exportCollection writes CSV
 * files, zips the collection, and launches a share intent for the zip through the launcher.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gardelio.R;

import analytics.AnalyticsEvent;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import app.callbacks.ActionDispatcher;
import app.callbacks.ActionDispatcher2;
import app.callbacks.ActionDispatcher3;
import app.callbacks.ActionRunner;
import app.callbacks.DialogActionDispatcher;
import app.callbacks.PopupActionTask;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.share.CsvExporter;
import app.share.ShareIntents;
import app.storage2.ZipArchiver;
import gcp.GcpPoint;
import logging.Logger;
import ui.PressFadeListener;
import util.WindowUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import android.view.WindowManager;

/**
 * Like GcpActionSheet, it needs the long constructor so that context is set before onCreateView
 * runs.
 */
public class GcpCollectionSheet extends BottomSheetDialogFragment {
   public static final int DEFAULT_MODE;
   public Context context;
   public String collectionName;
   public SheetCallback callback;
   public ActivityResultLauncher< Intent > launcher;
   /**
    * Taken from the constructor's isActive argument; when false the export button is hidden.
    */
   public boolean showExport;
   public ExportingDialog loadingDialog;
   public Dialog gcpDialog;
   /**
    * Required by exportCollection, which rejects a null exporter; its folder name, analytics and
    * label are overwritten on each export.
    */
   public CsvExporter helper;

   /**
    * ExportResultListener calls updateProgress(true) on it after every import result.
    */
   public ProgressController loadingController;

   public ActionListener listener;

   public DismissListener dismissCallback;
   public MixpanelEvents dataSession;
   public TextView nameView;
   public LinearLayout exportButton;
   public LinearLayout importButton;
   public LinearLayout assignSiteButton;
   public LinearLayout editSiteButton;
   public LinearLayout removeSiteButton;
   public LinearLayout resultsButton;

   static {
      DEFAULT_MODE = 0;
   }

   /**
    * Only stores references; the resultCallback argument is not kept.
    */
   public GcpCollectionSheet(Context context, String name, SheetCallback callback,
                             ActivityResultLauncher< Intent > launcher, CsvExporter helper, boolean isActive,
                             ProgressController loadingController, ActionListener listener,
                             DismissListener dismissCallback, ResultCallback resultCallback) {
      this.context = context;
      this.collectionName = name;
      this.callback = callback;
      this.launcher = launcher;
      this.showExport = isActive;
      this.helper = helper;
      this.loadingController = loadingController;
      this.listener = listener;
      this.dismissCallback = dismissCallback;
   }

   /**
    * Runs the whole export in one call: it shows a non-cancelable dialog, writes the CSV files,
    * zips the collection, dismisses the dialog, then launches the share intent or shows an error
    * toast.
    */
   public void exportCollection() {
      this.loadingDialog = new ExportingDialog(this.context, false);
      this.loadingDialog.setCancelable(false);
      this.loadingDialog.setCanceledOnTouchOutside(false);
      this.loadingDialog.show();
      CsvExporter exporter = this.helper;
      String name = this.collectionName;
      Objects.requireNonNull(exporter);
      exporter.gcpFolderName = name;
      exporter.analytics = new MixpanelEvents();
      // A fresh analytics session is started per export; trackResult reports it on a zip failure.
      exporter.getAnalytics().startTimer();
      GcpCollectionMetadata metadata = new GcpCollectionMetadata(exporter.context, name);
      File collectionFolder = GcpFiles.getCollectionFolder(exporter.context, name);
      ArrayList<GcpPoint> points = GcpFiles.loadPoints(exporter.context, name);
      exporter.writeCsv(metadata, collectionFolder, points);
      String displayName = metadata.getName();
      // The local CSV is deleted before being rewritten, so a collection with no local points
      // leaves no stale local file behind.
      File localCsv = new File(collectionFolder, displayName + "-local-SurveyDesk.csv");
      if (localCsv.exists()) {
         localCsv.delete();
      }

      if (GcpFiles.hasLocalPoints(points)) {
         String folderName = collectionFolder.getName();
         exporter.writeRecords(true, metadata, folderName, localCsv);
      }

      ShareIntents shareIntents = new ShareIntents();
      // list() can return null, for example when the root is not a directory; uniqueName then gets
      // null instead of an empty list.
      String[] exportedNames = GcpFiles.getCollectionsRoot(exporter.context).list();
      ArrayList<String> existingNames;
      if (exportedNames != null) {
         existingNames = new ArrayList<>();
         for (String exportedName : exportedNames) {
            existingNames.add(exportedName);
         }
      } else {
         existingNames = null;
      }

      // The archive name is made unique against the folder names under the collections root, using
      // both the raw name and the display name.
      String archiveName = shareIntents.uniqueName(name, metadata.getName(), existingNames);
      File archiveFolder = WindowUtils.prepareFolder(collectionFolder, archiveName);
      // The zip is written inside archiveFolder, and label first holds that path.
      String zipPath = exporter.label = archiveFolder.getAbsolutePath() + "/" + archiveName + ".zip";
      boolean zipped = new ZipArchiver().zipTo(archiveFolder, zipPath);
      WindowUtils.prepareFolder(archiveFolder, name);
      Intent share;
      // A failed zip is logged and tracked as FAILED; the null intent leads to the error toast
      // below.
      if (!zipped) {
         Logger.INSTANCE.log("Unable to zip file");
         exporter.trackResult(ResultStatus.FAILED);
         share = null;
      } else {
         // On success, label is pointed at archiveName.zip under the collection folder, and that
         // file is the one shared.
         exporter.label = collectionFolder.getAbsolutePath() + "/" + archiveName + ".zip";
         File zipFile = new File(exporter.label);
         Logger.INSTANCE.log("Is zip valid? " + ZipArchiver.isValidZip(zipFile));
         // FileProvider needs the authority declared for the app's provider, or getUriForFile
         // throws; the intent carries the archive name and the application/zip type.
         share = shareIntents.createShareIntent(FileProvider.getUriForFile(exporter.context, "com.gardelio.fileprovider", zipFile), archiveName, "application/zip");
      }

      // The loading dialog is dismissed on both paths before the toast or launch, and the field is
      // cleared.
      Dialog dialog = this.loadingDialog;
      if (dialog != null && dialog.isShowing()) {
         this.loadingDialog.dismiss();
         this.loadingDialog = null;
      }

      if (share == null) {
         Toast.makeText(this.context, R.string.gcp_collection_export_error_zip, Toast.LENGTH_SHORT).show();
         return;
      }

      this.launcher.launch(share, null);
   }

   /**
    * Reports only when a session exists and the collection has a WKT file. The event carries the
    * given status, the collection name and the metadata's site data.
    */
   public void editJalneRa(ResultStatus status) {
      if (this.dataSession != null && GcpFiles.wktExists(this.context, this.collectionName)) {
         this.dataSession.stopTimer();
         GcpCollectionMetadata metadata = new GcpCollectionMetadata(this.context, this.collectionName);
         this.dataSession.sendGcpCollectionEvent(this.context, status, this.collectionName, metadata.getJalneRa(), AnalyticsEvent.EDIT_SITE_LOCALIZATION);
      }
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Same setup as GcpActionSheet: edge-to-edge window and a fully expanded sheet.
      BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
      View mainLayout = dialog.getWindow().getDecorView();
      WindowUtils.setEdgeToEdge(mainLayout, true);
      dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
      return dialog;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.bottom_sheet_gcp_activity_layout, container, false);
      if (this.context == null) {
         dismiss();
         return view;
      } else {
         LinearLayout layout = view.findViewById(R.id.linearlayout_bottomsheet);
         this.nameView = view.findViewById(R.id.textview_bottomsheet_gcp_name);
         this.exportButton = view.findViewById(R.id.linearlayout_bottomsheet_export);
         this.importButton = view.findViewById(R.id.linearlayout_bottomsheet_import);
         this.editSiteButton = view.findViewById(R.id.linearlayout_bottomsheet_edit_site_localization);
         this.assignSiteButton = view.findViewById(R.id.linearlayout_bottomsheet_assign_site_localization);
         this.removeSiteButton = view.findViewById(R.id.linearlayout_bottomsheet_remove_site_localization);
         this.resultsButton = view.findViewById(R.id.linearlayout_bottomsheet_see_results);
         // Presses go to task objects that receive this sheet and an int code; export and edit
         // both pass 3, but to different task classes.
         this.exportButton.setOnTouchListener(new PressFadeListener(new ActionDispatcher3(this, 3)));
         this.importButton.setOnTouchListener(new PressFadeListener(new PopupActionTask(this, 4)));
         this.editSiteButton.setOnTouchListener(new PressFadeListener(new ActionDispatcher(this, 3)));
         this.assignSiteButton.setOnTouchListener(new PressFadeListener(new ActionRunner(this, 4)));
         this.removeSiteButton.setOnTouchListener(new PressFadeListener(new ActionDispatcher2(this, 3)));
         this.resultsButton.setOnTouchListener(new PressFadeListener(new DialogActionDispatcher(this, 5)));
         GcpCollectionMetadata metadata = new GcpCollectionMetadata(this.context, this.collectionName);
         this.nameView.setText(metadata.getName());
         // Remove is offered only when a site localization is assigned.
         if (metadata.getAssignedJalneRa() == null) {
            this.removeSiteButton.setVisibility(View.GONE);
         }

         // The inner null test repeats what the second test rules out. So assign is hidden when
         // the collection is a site itself, already has one assigned, or no metadata exists at
         // all. With nothing assigned, a regular collection and one metadata entry, assign stays
         // visible.
         if (metadata.isJalneRa() || metadata.getAssignedJalneRa() != null ||
                 metadata.getAssignedJalneRa() == null &&
                         GcpFiles.listMetadata(this.context).size() == 0) {
            this.assignSiteButton.setVisibility(View.GONE);
         }

         // A WKT file enables edit and results and hides import; without one, only import remains
         // of the three.
         if (!GcpFiles.wktExists(this.context, this.collectionName)) {
            this.editSiteButton.setVisibility(View.GONE);
            this.resultsButton.setVisibility(View.GONE);
         } else {
            this.importButton.setVisibility(View.GONE);
         }

         if (!this.showExport) {
            this.exportButton.setVisibility(View.GONE);
         }

         // The analytics session starts when the view is built; editJalneRa stops and
         // reports it.
         this.dataSession = new MixpanelEvents();
         this.dataSession.startTimer();
         return view;
      }
   }

   /**
    * Same focus handling as GcpActionSheet; context must be an Activity.
    */
   @Override
   public void show(@NonNull FragmentManager manager, String tag) {
      ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      super.show(manager, tag);
      WindowUtils.refreshInsets((Activity) this.context);
      ((Activity) this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
   }

   public interface ActionListener {
   }

   public interface DismissListener {
   }

   public interface ResultCallback {
   }

   /**
    * Implemented by the caller; true marks the end of an import attempt.
    */
   public interface ProgressController {
      void updateProgress(boolean done);
   }

   public interface SheetCallback {
   }
}
