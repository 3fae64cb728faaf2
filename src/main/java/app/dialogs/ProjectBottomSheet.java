/*
 * Shows a bottom sheet of actions for one locally stored project: upload, zip export, marks
 * export, point-cloud sharing, log sharing, rename and delete. onCreateView finds each action row,
 * hides or removes rows that do not fit the project or the view mode, and sets the click handlers.
 * A tapped row fades to 0.4 alpha and acts 300 ms later through a Handler, often by refreshing
 * auth with a callback object that receives this sheet. The fields are public because those
 * callbacks and the static helpers share them: context, projectId, uploadStatus, zipPath,
 * exportSharer and the open dialogs. Every ActivityResultLauncher is registered while the fragment
 * is being constructed, as the AndroidX result API requires.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gardelio.R;

import app.actions.FileCleanupCallbacks;
import analytics.AnalyticsEvent;
import analytics.AnalyticsStatusMapper;
import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.MixpanelUploadParameters;
import analytics.ResultStatus;
import analytics.UserAction;
import app.auth.AuthManager;
import app.bindings.ViewBindings;
import app.callbacks.DialogChoiceListener;
import app.callbacks.ZipShareTask;
import app.camera.model.CameraLinkData;
import app.camera.model.CameraListData;
import app.cloud.projects.ProjectStateProperties;
import app.cloud.projects.ProjectStatusFetcher;
import app.cloud.projects.ProjectUploader;
import app.cloud.projects.ProjectsApi;
import app.collection.CollectionOpfHolder;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.controlpoints2.ControlPointsExporter;
import com.google.gson.FieldNamingPolicy;
import app.dialog.FailedUploadDialog;
import app.dialog3.LicensesDialog;
import app.dialog3.ProgressDialog;
import app.core.ThreadJsonAdapter;
import androidx.exifinterface.media.ExifInterface;
import app.gcp.ui.DeleteProjectDialog;
import app.gcp3.BackgroundTask;
import app.gcp.ui.LoginOrCreateAccountDialog;
import app.gcp.ui.RenameProjectDialog;
import app.gcp2.GcpCollectionMetadata;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.project.AuthRefreshCallback;
import app.project2.ProjectMetadata;
import app.share.ExportSharer;
import app.share.FileCopyTask;
import app.share.LogFileFilter;
import app.storage2.ProjectFiles;
import app.storage2.ZipArchiver;
import app.ui.actions.UploadDialog;
import app.uploaddialog.UploadCloudPermissionData;
import app.uploaddialog.UploadData;
import app.uploaddialog.UploadFailureData;
import util.CoordinateUtils;
import component.ActionRunnable;
import util.WindowUtils;
import android.widget.Toast;
import ui.PressFadeListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ProjectBottomSheet extends BottomSheetDialogFragment {
    public enum ViewMode {
        PROJECTS_VIEW, DETAILED_VIEW
    }

    public static final int INITIAL_STATE = 0;

    /**
     * Cast to Activity throughout, so callers must pass an Activity. It stays null when the
     * framework recreates the sheet through the no-argument constructor, and onCreateView then
     * dismisses at once.
     */
    public Context context;
    public LinearLayout sheetLayout;
    public LicensesDialog loadingDialog;
    public ProgressDialog progressDialog;
    /**
     * Key of the local project, used with ProjectFiles and ProjectMetadata to find its folder,
     * images, logs and name.
     */
    public String projectId;
    public TextView nameText;
    public LinearLayout uploadLayout;
    public LinearLayout exportLayout;
    public LinearLayout plyExportLayout;
    public ProgressBar exportProgress;
    public LinearLayout gcpExportLayout;
    public LinearLayout logLayout;
    public LinearLayout renameLayout;
    public LinearLayout deleteLayout;
    public ProjectStateProperties listItem;
    public int stateCode;

    public ExportingDialog busyDialog;
    public UploadDialog optionsDialog;
    public ExportSharer exportSharer;
    public MixpanelEvents eventTracker;
    public LoginOrCreateAccountDialog infoDialog;
    public DialogInterface.OnDismissListener dismissListener;
    public ViewMode viewMode;
    /**
     * Server-side state of the project. The switch in onCreateView uses it to grey out or relabel
     * the upload row, and it is passed on to analytics and to the ExportSharer completion calls.
     */
    public ProjectsApi.ProjectState uploadStatus;
    /**
     * Sum of the project's JPEG sizes, set in onCreateView and read by reportExportEvent to work
     * out a speed.
     */
    public long projectSizeBytes;
    /**
     * Null until exportProjectZip sets it to "<project dir>/<project name>.zip". The log-sharing
     * handler passes it to its ExportSharer as it stands.
     */
    @Nullable public String zipPath = null;
    public ActivityResultLauncher<Intent> loginLauncher;
    public ProjectUploader.ProgressListener listener;
    /**
     * Stays -1 until the sheet learns more; it is set to 0 when the project has no cloud id.
     * showOptionsDialog passes it as the last ProjectStateProperties argument.
     */
    public int pendingState = -1;
    /**
     * Passed as the first UploadData argument in showOptionsDialog; nothing in this class assigns
     * it, so it stays null unless a caller sets it.
     */
    public UploadCloudPermissionData sortFilter = null;
    public boolean dismissRequested = false;

    /**
     * Used when the framework recreates the fragment. permissionLauncher is final, so each
     * constructor has to assign it; registering here keeps it ahead of fragment creation.
     */
    public ProjectBottomSheet() {
        permissionLauncher = registerForActivityResult(new RequestPermission(), new FileCleanupCallbacks(this));
    }

    /**
     * Builds a sheet for one project. listener receives upload progress through the options
     * dialog, and loginLauncher belongs to the host, so login results go back to the host.
     */
    public ProjectBottomSheet(String projectId,
                              ProjectsApi.ProjectState uploadStatus,
                              Context context,
                              ViewMode viewMode,
                              ActivityResultLauncher<Intent> loginLauncher,
                              ProjectUploader.ProgressListener listener
    ) {
        permissionLauncher = registerForActivityResult(new RequestPermission(), new FileCleanupCallbacks(this));
        this.projectId = projectId;
        this.context = context;
        this.uploadStatus = uploadStatus;
        this.viewMode = viewMode;
        this.loginLauncher = loginLauncher;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // BottomSheetDialogFragment creates a BottomSheetDialog, so this cast holds.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        WindowUtils.setLightStatusBar(dialog.getWindow().getDecorView(), true);
        // The sheet opens fully expanded instead of at peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated before the context check because onCreateView must return a view
        // even when it dismisses.
        View dialog = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        if (context == null) {
            dismiss();
            return dialog;
        }

        LinearLayout projectInfoLayout = dialog.findViewById(R.id.linearlayout_bottomsheet_project_info);
        sheetLayout = dialog.findViewById(R.id.linearlayout_bottomsheet);

        nameText = projectInfoLayout.findViewById(R.id.textview_bottomsheet_project_name);
        uploadLayout = dialog.findViewById(R.id.linearlayout_bottomsheet_upload);
        exportLayout = dialog.findViewById(R.id.linearlayout_bottomsheet_export);
        plyExportLayout = dialog.findViewById(R.id.linearlayout_bottomsheet_export_ply);
        exportProgress = exportLayout.findViewById(R.id.progressbar_bottomsheet_export);
        gcpExportLayout = dialog.findViewById(R.id.linearlayout_bottomsheet_export_gcp);
        logLayout = dialog.findViewById(R.id.linearlayout_bottomsheet_log);
        renameLayout = dialog.findViewById(R.id.linearlayout_bottomsheet_rename);
        deleteLayout = dialog.findViewById(R.id.linearlayout_bottomsheet_delete);

        // A cloud id of -1 means the project was never uploaded. Only uploaded projects ask the
        // server for their status, which arrives later through ImportProgressListener.
        ProjectMetadata project = new ProjectMetadata(context, projectId);
        if(project.getCloudId() != -1){
            String id = String.valueOf(project.getCloudId());
            new ProjectStatusFetcher(id, context).fetchStatus(new ImportProgressListener(this));
        }
        else{
            pendingState = 0;
        }

        File dir = ProjectFiles.getProjectDir(context, projectId);
        // dismiss() only schedules the sheet's removal, so the setup below still runs.
        if(!dir.exists()) dismiss();

        // Stored for the speed figure sent by reportExportEvent.
        projectSizeBytes = ProjectFiles.jpgTotalSize(dir);

        ConstraintLayout cloudAndArrow = uploadLayout.findViewById(R.id.constraintlayout_bottomsheet_upload_image);
        TextView uploadText = uploadLayout.findViewById(R.id.textview_bottomsheet_upload);

        // States already on the server grey out the row and disable it. A disabled view does not
        // run its click listener, so the handler set below never fires for them. CREATED relabels
        // the row as a resume. Any other state keeps the layout's defaults.
        switch (uploadStatus){
            case PROCESSING:
            case WAITING_FOR_CAPACITY:
            case DONE:
            case ERROR: {
                ImageView cloudView = cloudAndArrow.findViewById(R.id.imageview_bottomsheet_upload_cloud);
                ImageView arrowView = cloudAndArrow.findViewById(R.id.imageview_bottomsheet_upload_arrow);
                int disabledColor = context.getColor(R.color.darkThemeDisabled);

                // The drawable is copied and mutated before tinting, so views that share the same
                // drawable resource keep their own colour.
                Drawable cloudDrawable = cloudView.getBackground()
                        .getConstantState()
                        .newDrawable()
                        .mutate();
                cloudDrawable.setTint(disabledColor);
                cloudView.setBackground(cloudDrawable);

                Drawable arrowDrawable = arrowView.getBackground()
                        .getConstantState()
                        .newDrawable()
                        .mutate();
                arrowDrawable.setTint(disabledColor);
                arrowView.setBackground(arrowDrawable);

                uploadText.setTextColor(disabledColor);
                uploadLayout.setEnabled(false);
                break;
            }
            case CREATED: {
                uploadLayout.setAlpha(1f);
                uploadText.setText(R.string.project_upload_resume);
                uploadLayout.setEnabled(true);
                break;
            }
        }


        // Checks the image count with ProjectFiles first. If the project is not ready, the sheet
        // closes and a failure dialog with an empty retry action explains why. Otherwise auth is
        // refreshed, and AuthRefreshCallback with code 1 carries on.
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLayout.setAlpha(0.4f);
                // new Handler() binds to the looper of the calling thread, the main thread here,
                // so the delayed runnable runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        uploadLayout.setAlpha(1f);
                        Context ctx = context;
                        ProjectFiles.ValidationResult validationResult =
                                ProjectFiles.checkUploadReadiness(ctx, ProjectFiles.listJpgNames(ctx, projectId).size());

                        if (validationResult != ProjectFiles.ValidationResult.VALID) {
                            dismiss();
                            String errorMsg = FailedUploadDialog.buildErrorDetails(context, validationResult, false);
                            new FailedUploadDialog(context,
                                    new UploadFailureData(errorMsg, -1, false, false), retry -> { }).show();
                            return;
                        }

                        AuthManager.INSTANCE.refreshAndReport(context, new AuthRefreshCallback(ProjectBottomSheet.this, 1));
                    }
                }, 300);
            }
        });

        // The marks export row only shows when the project has marks; its touch listener is set
        // either way.
        if(!ProjectFiles.hasProjectMarks(context, projectId))
            gcpExportLayout.setVisibility(View.GONE);
        gcpExportLayout.setOnTouchListener(new PressFadeListener(new ZipShareTask(this, 2)));

        // Unlike the other rows, this handler shows the export progress bar and does not restore
        // the row's alpha.
        exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportProgress.setVisibility(View.VISIBLE);
                exportLayout.setAlpha(0.4f);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AuthManager.INSTANCE.refreshAndReport(context, new DialogChoiceListener(ProjectBottomSheet.this, 1));
                    }
                }, 300);
            }
        });

        // The PLY row stays only when a point-cloud file exists and the sheet is not in
        // PROJECTS_VIEW. For example, a file that exists with DETAILED_VIEW keeps the row; a file
        // that exists with PROJECTS_VIEW removes it; no file removes it in either mode.
        File plyFile = ProjectFiles.getPointCloudBin(context, projectId);
        File capturedPlyFile = ProjectFiles.getCapturedPlyFile(context, projectId);
        if(plyFile.exists() || capturedPlyFile.exists() ){
            if(viewMode.toString().equals(ViewMode.PROJECTS_VIEW.toString())){
                ViewGroup parent =  (ViewGroup)plyExportLayout.getParent();
                parent.removeView(plyExportLayout);
            }
        }else{
            ViewGroup parent =  (ViewGroup)plyExportLayout.getParent();
            parent.removeView(plyExportLayout);
        }

        // In the detailed view the upload row is removed from its parent. The listener set above
        // stays on the detached view and cannot be tapped.
        if(viewMode.toString().equals(ViewMode.DETAILED_VIEW.toString())){
            ViewGroup parent =  (ViewGroup)uploadLayout.getParent();
            parent.removeView(uploadLayout);
        }

        plyExportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plyExportLayout.setAlpha(0.4f);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        plyExportLayout.setAlpha(1f);
                        AuthManager.INSTANCE.refreshAndReport(context, new PlyExportPermissionCallback(ProjectBottomSheet.this));
                    }
                }, 300);
            }
        });

        // Builds the log zip on the UI thread once the delay ends, then posts the share intent.
        logLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logLayout.setAlpha(0.4f);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ProjectBottomSheet sheet = ProjectBottomSheet.this;
                        ((Activity) sheet.context).runOnUiThread(new ShowDialogRunnable(sheet));
                        ExportSharer sharer = new ExportSharer(sheet.context, sheet.zipPath, sheet.projectId);
                        sheet.exportSharer = sharer;
                        ProjectMetadata logProject = new ProjectMetadata(sharer.context, sharer.collectionName);
                        File projectDir = ProjectFiles.getProjectDir(sharer.context, sharer.collectionName);
                        // The archive is written into the project folder as "logs_<project
                        // name>.zip", next to the project's own files.
                        sharer.filePath = projectDir.getPath() + "/logs_" + logProject.getName() + ".zip";
                        Object[] zipArgs = {sharer.filePath};
                        Logger2.TREE.logDebug("Preparing zip for logs at %s", zipArgs);
                        ZipArchiver archiver = new ZipArchiver();
                        archiver.openArchive(sharer.filePath);
                        File[] logFiles = projectDir.listFiles(LogFileFilter.INSTANCE);
                        // The hidden ".ProjectLogs" folder is copied to a sibling named
                        // "ProjectLogs", and the archive gets the copy. If the copy fails, that is
                        // only logged, and the zip is built from whatever exists.
                        File hiddenLogDir = new File(projectDir, ".ProjectLogs");
                        String parent = hiddenLogDir.getParent();
                        File logDir = new File(parent, "ProjectLogs");
                        File appLogDir = ProjectFiles.getAppLogDir(sharer.context);
                        File projectLogFile = ProjectFiles.getProjectLogFile(sharer.context, sharer.collectionName);
                        try {
                            WindowUtils.copyDirectory(hiddenLogDir, logDir);
                        } catch (IOException e) {
                            Logger2.TREE.logInfo("Failed to copy project log directory", new Object[0]);
                        }
                        archiver.addToArchive(logDir);
                        // listFiles returns null when the folder is missing or cannot be read, so
                        // each list is checked before it is looped over.
                        if (logFiles != null) {
                            for (File logFile : logFiles) {
                                archiver.addToArchive(logFile);
                            }
                        }
                        File[] appLogFiles = appLogDir.listFiles();
                        if (appLogFiles != null) {
                            for (File logFile : appLogFiles) {
                                archiver.addToArchive(logFile);
                            }
                        }
                        if (projectLogFile.exists()) {
                            archiver.addToArchive(projectLogFile);
                        }
                        // The archive is closed before the share URI is made, so the shared file
                        // is complete.
                        archiver.closeArchive();
                        File zipFile = new File(sharer.filePath);
                        // The zip is shared through the app's FileProvider as a content URI with
                        // the application/zip type.
                        Intent intent = sharer.createShareIntent(
                                FileProvider.getUriForFile(sharer.context, "com.gardelio.fileprovider", zipFile),
                                "logs_" + logProject.getName(), "application/zip");
                        ((Activity) sheet.context).runOnUiThread(new ActionRunnable(sheet, intent, 4));
                        try {
                            // lets the compiler accept the IOException handler below
                            if (false) {
                                throw (IOException) null;
                            }
                            // Only the temporary ProjectLogs copy is removed. The zip it fed stays
                            // in place for the share.
                            WindowUtils.deleteDirectory(logDir);
                        } catch (IOException e) {
                            Logger2.TREE.logInfo("Failed deleting temporary project log directory", new Object[0]);
                        }
                    }
                }, 300);
            }
        });

        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
					renameLayout.setAlpha(0.4f);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							renameLayout.setAlpha(1f);
							RenameProjectDialog renameProjectDialog = new RenameProjectDialog(context, ProjectBottomSheet.this.getLayoutInflater(), projectId, RenameProjectDialog.RenameSource.FROM_PROJECTS_ACTIVITY_BOTTOM_SHEET);
							renameProjectDialog.show();
							// The listener is set after show(); it only fires once the user
							// confirms a rename.
							renameProjectDialog.listener = success -> {
								// A saved name is shown in the sheet at once.
								if (success) nameText.setText(new ProjectMetadata(context, projectId).getName());
							};
						}
					}, 300);
            }
        });

        // Deletes only this project: the dialog gets a one-element id list and the view type that
        // matches the sheet's mode.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
					deleteLayout.setAlpha(0.4f);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							deleteLayout.setAlpha(1f);
							ArrayList<String> ids = new ArrayList<>();
							ids.add(projectId);

							DeleteProjectDialog.ViewType viewType = DeleteProjectDialog.ViewType.PROJECTS_VIEW;
							if (viewMode.equals(ViewMode.DETAILED_VIEW)) {
								viewType = DeleteProjectDialog.ViewType.DETAILED_VIEW;
							}
							DeleteProjectDialog deleteProjectDialog = new DeleteProjectDialog(context, viewType, ids);

							ProjectMetadata project = new ProjectMetadata(context, projectId);

							// A quantity of 1 picks the singular plural form. Demo projects
							// replace both strings with their own text.
							String title = context.getResources().getQuantityString(R.plurals.project_delete_alert_title, 1);
							String message = context.getResources().getQuantityString(R.plurals.project_delete_alert_message, 1);
							if (project.isDemo()) {
								title = getString(R.string.project_demo_delete_alert_title);
								message = getString(R.string.project_demo_delete_alert_message);
							}
							deleteProjectDialog.showConfirmDialog(title, message);
							// The dialog reloads the project list itself, so the result needs no handling here.
							deleteProjectDialog.resultCallback = result -> { };
							// The sheet closes as soon as the confirmation is shown; the dialog
							// carries on by itself.
							dismiss();
						}
					}, 300);
            }
        });

        // The name is read fresh from ProjectMetadata, the same way the rename listener refreshes
        // it.
        ProjectMetadata project2 = new ProjectMetadata(context, projectId);
        nameText.setText(project2.getName());

        return dialog;
    }

    /**
     * Static and taking the sheet, so the callback objects can call it. The window background is
     * made transparent so only the dialog's layout is seen. Back presses and outside taps do not
     * close it; startLogin dismisses it.
     */
    public static void showProgressDialog(ProjectBottomSheet sheet) {
        sheet.progressDialog = new ProgressDialog((Activity) sheet.context, null);
        sheet.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(sheet.context.getResources().getColor(R.color.transparent)));
        sheet.progressDialog.setCancelable(false);
        sheet.progressDialog.setCanceledOnTouchOutside(false);
        sheet.progressDialog.show();
    }

    /**
     * Shown while the licences are checked; it cannot be cancelled by back or outside taps.
     */
    public static void showLoadingDialog(ProjectBottomSheet sheet) {
        sheet.loadingDialog = new LicensesDialog((Activity) sheet.context);
        sheet.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(sheet.context.getResources().getColor(R.color.transparent)));
        sheet.loadingDialog.setCancelable(false);
        sheet.loadingDialog.setCanceledOnTouchOutside(false);
        sheet.loadingDialog.show();
    }

    /**
     * Closes any progress dialog and calls logout on the preferences. It then sends a LOGIN UI
     * event and starts the auth login intent through the host's launcher, so the login result goes
     * to the host activity.
     */
    public void startLogin() {
        Dialog dialog = progressDialog;
        if(dialog != null) dialog.dismiss();
        AuthManager authManager = AuthManager.INSTANCE;
        AppPreferences.INSTANCE.logout(context);
        eventTracker = new MixpanelEvents();
        eventTracker.sendUiEvent(UserAction.LOGIN, AppScreen.getContext(context), context);
        loginLauncher.launch(authManager.createLoginIntent(context), null);
    }

    /**
     * All UI work goes through runOnUiThread, so this can run on a worker thread. If the project
     * has marks, it first writes camera_list.json and the control points; a failure there only
     * shows a toast. Then it zips the project folder under a name no other project uses and hands
     * the share intent, or null on failure, to BackgroundTask with code 1.
     */
    public static void exportProjectZip(ProjectBottomSheet sheet) {
        // The busy dialog shows while the archive is built.
        ((Activity) sheet.context).runOnUiThread(() -> sheet.showBusyDialog(false));
        File directory = ProjectFiles.getProjectDir(sheet.context, sheet.projectId);
        if(ProjectFiles.hasMarks(directory)){
            // listChildren may give null; the JPEG list then stays empty and the camera list is
            // written with no entries.
            File[] children = ProjectFiles.listChildren(directory);
            List<File> jpgs = new ArrayList<>();
            if (children != null) {
                for (File image : children)
                    if (ProjectFiles.isJpg(image)) jpgs.add(image);
            }

            // The camera list sits in the project folder, where the zip below picks it up.
            File cameraListFile = new File(directory + File.separator + "camera_list.json");
            List<CameraLinkData> cameraLinkData = new ArrayList<>();
            for(File image: jpgs) {
                // Use the image's stored ImageUniqueID if it has one. Otherwise one is computed
                // from the image's path and written back into the file, so later exports read the
                // same id. Each EXIF step swallows or logs its own IOException and moves on.
                String imageId = null;
                try {
                    ExifInterface exif = new ExifInterface(image.getCanonicalPath());
                    imageId = exif.getAttribute("ImageUniqueID");
                } catch (IOException ignored) {
                }

                if (imageId == null) {
                    try {
                        imageId = ViewBindings.computeUniqueId(image.getCanonicalPath());
                    } catch (IOException ex) {
                    }
                    try {
                        ExifInterface exif = new ExifInterface(image.getCanonicalPath());
                        exif.setAttribute("ImageUniqueID", imageId);
                        exif.saveAttributes();
                    } catch (IOException exception) {
                        Logger2.TREE.logError(exception);
                    }
                }

                // Images without an id are left out of the camera list. An id that is not a
                // decimal long, such as the 32 hex digits Exif asks for, is mapped to one.
                if (imageId != null)
                    cameraLinkData.add(new CameraLinkData(ViewBindings.cameraIdOf(imageId), image.getName()));
            }

            // Copied into an array of the exact size, which the CameraListData constructor takes.
            CameraLinkData[] camerLinksArray = new CameraLinkData[cameraLinkData.size()];
            cameraLinkData.toArray(camerLinksArray);
            CameraListData cameraListData = new CameraListData(
                    "application/opf-camera-list+json", "1.0", camerLinksArray);
            // Fields are written in snake_case, indented, and with nulls written out instead of
            // dropped.
            GsonBuilder builder = new GsonBuilder();
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            builder.setPrettyPrinting();
            builder.serializeNulls();
            Gson gson = builder.create();
            // Control points are only written when the camera list was saved; otherwise the else
            // branch raises an exception, which leads to the same toast.
            boolean success = false;
            try(FileWriter writer = new FileWriter(cameraListFile)) {
                gson.toJson(cameraListData, CameraListData.class, writer);
                writer.flush();
                writer.close();
                Logger2.TREE.logInfo("writeToFile: successful", new Object[0]);
                success = true;
            } catch (IOException e) {
                Logger2.TREE.logInfo("writeToFile: unable to write: " + e, new Object[0]);
                success = false;
            }

            try {
                if(success){
                    // The holder combines the app's assets and resources, the GCP metadata
                    // summary, PointCollection.json in the point-collection folder, and every
                    // stored GCP record.
                    CollectionOpfHolder holder = new CollectionOpfHolder(
                            sheet.context.getAssets(),
                            sheet.context.getResources(),
                            new GcpCollectionMetadata(null, ProjectFiles.resolveGcpMetadataFile(directory), null, ThreadJsonAdapter.alwaysRetry)
                                    .getSummary(),
                            new File(ProjectFiles.resolvePointCollectionDir(directory), "PointCollection.json"),
                            new ArrayList<>(Arrays.asList(ProjectFiles.readGcpRecords(directory))));
                    // writeControlPoints reports failure by returning false, which is turned into
                    // ExportException here.
                    if (!new ControlPointsExporter().writeControlPoints(directory, holder)) {
                        throw new ControlPointsExporter.ExportException();
                    }

                } else {
                    throw new FileSystemException("Failed to write Camera List");
                }
            } catch (ControlPointsExporter.ExportException exception){
                // Tells the user the control points were not written; the zip still follows.
                ((Activity)sheet.context).runOnUiThread(() -> Toast.makeText(sheet.context, R.string.general_error, Toast.LENGTH_LONG).show());
            } catch (Exception exception){
                ((Activity)sheet.context).runOnUiThread(() -> Toast.makeText(sheet.context, R.string.general_error, Toast.LENGTH_LONG).show());
            }
        }


        ProjectMetadata project = new ProjectMetadata(sheet.context, sheet.projectId);
        // Records the default zip path on the sheet. The archive actually written below is named
        // by zipName and may have a numeric suffix.
        String zipPath = sheet.zipPath = directory.getPath() + "/" + project.getName() + ".zip";
        ExportSharer sharer = new ExportSharer(sheet.context, directory, zipPath, sheet.projectId);
        sheet.exportSharer = sharer;
        ProjectsApi.ProjectState status = sheet.uploadStatus;
        (sharer.analytics = new MixpanelEvents()).startTimer();
        ProjectMetadata sharerProject = new ProjectMetadata(sharer.context, sharer.collectionName);
        File projectDir = sharer.file;
        String dirName = projectDir.getName();
        String currentName = projectDir.getName();
        String baseName = sharerProject.getName();
        ArrayList<String> projectNames = ProjectFiles.listProjectNames(sharer.context);
        // A candidate is taken only when another project already uses it and it is not this
        // folder's own name. Example: with the folder named "X", project names ["A", "A_2"] and a
        // base of "A", "A" and "A_2" are taken and "A_3" is used. The project list is finite, so
        // the loop ends.
        int suffix = 1;
        String zipName = baseName;
        // Pick the first name not already used by another project
        while (true) {
            boolean taken = false;
            for (String existing : projectNames) {
                if (existing.equals(zipName)) {
                    taken = !currentName.equals(zipName);
                    break;
                }
            }
            if (!taken) {
                // The project directory is renamed to the chosen name so the archive's top folder
                // carries it. It is renamed back to dirName afterwards, on success before sharing.
                File renamedDir = WindowUtils.renameFile(projectDir, zipName);
                Object[] zipArgs = {sharer.filePath = renamedDir.getAbsolutePath() + "/" + zipName + ".zip"};
                Logger2.Tree log = Logger2.TREE;
                log.logDebug("Preparing zip at %s", zipArgs);
                // zipTo returns false on failure. The folder is renamed back, BackgroundTask gets
                // a null intent, and a FAILED export event is sent with the processing status
                // mapped from uploadStatus.
                if (!new ZipArchiver().zipTo(renamedDir, sharer.filePath)) {
                    WindowUtils.renameFile(renamedDir, dirName);
                    ((Activity) sheet.context).runOnUiThread(new BackgroundTask(sheet, null, 1));
                    ResultStatus failed = ResultStatus.FAILED;
                    sharer.analytics.stopTimer();
                    AnalyticsStatusMapper.ProcessingStatus processingStatus = AnalyticsStatusMapper.fromUploadState(status);
                    sharer.analytics.sendExportProjectEvent(sharer.collectionName, failed, processingStatus, true, sharer.context);
                } else {
                    WindowUtils.renameFile(renamedDir, dirName);
                    // The path is rebuilt from sharer.file because the zip was written
                    // inside renamedDir, which has been moved back to its original name by now.
                    sharer.filePath = sharer.file.getAbsolutePath() + "/" + zipName + ".zip";
                    File zipFile = new File(sharer.filePath);
                    // Only logs whether the zip can be read; sharing goes ahead either way.
                    log.logDebug("Is zip valid? %s", ZipArchiver.isValidZip(zipFile));
                    Intent intent = sharer.createShareIntent(
                            FileProvider.getUriForFile(sharer.context, "com.gardelio.fileprovider", zipFile), zipName,
                            "application/zip");
                    ((Activity) sheet.context).runOnUiThread(new BackgroundTask(sheet, intent, 1));
                }
                // Returns after the first free name has been tried, whether the zip succeeded or
                // not.
                return;
            }
            suffix++;
            zipName = baseName + "_" + suffix;
        }
    }

    /**
     * Sends one upload analytics event for this single project: loggedIn is always true and
     * multiUpload false. Speed is the project's JPEG size in megabytes divided by the seconds the
     * tracker reports between its start and stop calls.
     */
    public final void reportExportEvent(ResultStatus result, AnalyticsStatusMapper.ProcessingStatus state){
        eventTracker = new MixpanelEvents();
        eventTracker.startTimer();
        eventTracker.stopTimer();
        long duration = eventTracker.getDurationSeconds();
        double megabytes = CoordinateUtils.toMegabytes(projectSizeBytes);
        double speed = megabytes / duration;

        MixpanelUploadParameters params = new MixpanelUploadParameters();
        params.projectName = projectId;
        params.speed = speed;
        params.userStatus = result;
        params.projectStatus = state;
        params.loggedIn = Boolean.TRUE;
        params.multiUpload = Boolean.FALSE;
        eventTracker.sendUploadEvent(params, context);
    }

    /**
     * The uploading flag is passed to ExportingDialog; exportProjectZip passes false. The dialog
     * cannot be cancelled, so the code that opened it has to dismiss it.
     */
    public final void showBusyDialog(boolean uploading){
        busyDialog = new ExportingDialog(context, uploading);
        busyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        busyDialog.setCancelable(false);
        busyDialog.setCanceledOnTouchOutside(false);
        busyDialog.show();
    }

	 /**
	  * The early return stops a second dialog while one exists. Nothing in this class sets
	  * optionsDialog back to null, so the dialog opens at most once per sheet instance.
	  */
	 public final void showOptionsDialog() {
		 if (optionsDialog != null) { return; }
		 Context ctx = context;
		 ProjectMetadata project2 = new ProjectMetadata(ctx, projectId);
		 ArrayList<ProjectStateProperties> states = new ArrayList<>();
		 // The only entry carries the cloud id, -1 when the project was never uploaded, with the
		 // current upload state and pendingState.
		 states.add(new ProjectStateProperties(projectId, Integer.valueOf(project2.getCloudId()), this.uploadStatus, this.pendingState));

		 // Upload progress is passed on to the listener the host gave this sheet.
		 UploadData data = new UploadData(sortFilter, states, this.listener);
		 optionsDialog = new UploadDialog((Activity) ctx, data);
		 optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ctx.getResources().getColor(R.color.transparent)));

		 optionsDialog.setCancelable(false);
		 optionsDialog.setCanceledOnTouchOutside(false);
		 // On dismissal the project status is fetched again, or pendingState is set to 0 for a
		 // project without a cloud id, and the sheet closes. dismiss() can throw
		 // IllegalStateException once the fragment's state is saved; that is logged, not rethrown.
		 optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			 @Override
			 public void onDismiss(DialogInterface dialog) {
				 ProjectMetadata project2 = new ProjectMetadata(context, projectId);
				 if (project2.getCloudId() != -1) {
                     String cloudId = "" + project2.getCloudId();
                     new ProjectStatusFetcher(cloudId, context).fetchStatus(new OutputCrsCallback(ProjectBottomSheet.this));
				 } else {
					 pendingState = 0;
				 }
				 if(!((Activity)context).isFinishing() || !((Activity)context).isDestroyed()) {
					 try {
						 dismiss();
					 } catch (IllegalStateException exception){
						 Logger2.TREE.logError(exception);
					 }
				 }

			 }
		 });
		 optionsDialog.show();
		 // The orientation is applied after show(), and again in onConfigurationChanged when the
		 // device rotates.
		 optionsDialog.applyOrientation(ctx.getResources().getConfiguration().orientation);
	 }

    /**
     * The login dialog uses the host's launcher, and closing it in any way also closes the sheet.
     */
    public void showInfoDialog(AppScreen screen){
		infoDialog = new LoginOrCreateAccountDialog(context, screen, loginLauncher);
		infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		infoDialog.show();
		infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismiss();
			}
		});
    }

    /**
     * Shares only the captured PLY file, not the point-cloud binary. If that file is missing,
     * nothing opens.
     */
    public void sharePlyFile() {
        exportSharer = new ExportSharer(context, "", projectId);
        exportSharer.analytics = new MixpanelEvents();
        File plyFile = ProjectFiles.getCapturedPlyFile(exportSharer.context, exportSharer.collectionName);
        if (plyFile.exists()) {
            // The share result comes back to completeShare through exportResultLauncher.
            exportResultLauncher.launch(exportSharer.createShareIntent(
                    FileProvider.getUriForFile(exportSharer.context, "com.gardelio.fileprovider", plyFile),
                    plyFile.getName(), "application/ply"));
        }
    }

    /**
     * Field initializers run during construction, before the fragment is created, which is when
     * registerForActivityResult must be called. The share result goes to completeShare, so
     * exportSharer must be set before this launcher is used.
     */
    public ActivityResultLauncher<Intent> exportResultLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object objectResult) {
            ActivityResult result = (ActivityResult) objectResult;
            exportSharer.completeShare(result.getResultCode(), result.getData(), uploadStatus, new LoadingStateCallbackA(ProjectBottomSheet.this));
        }
    });

    /**
     * Any result, including a cancel, just closes the sheet.
     */
    public ActivityResultLauncher<Intent> dismissLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object objectResult) {
            ActivityResult result = (ActivityResult) objectResult;
            dismiss();
        }
    });

    /**
     * Passes the save result to completeExport; exportSharer must be set first, as with the share
     * launcher.
     */
    public ActivityResultLauncher<Intent> saveLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object objectResult) {
            ActivityResult result = (ActivityResult) objectResult;
            exportSharer.completeExport(result.getResultCode(), result.getData(), uploadStatus, new LoadingStateCallbackB(ProjectBottomSheet.this));
        }
    });

    public ActivityResultLauncher<Intent> cancelLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object objectResult) {
            ActivityResult result = (ActivityResult) objectResult;
            dismiss();
        }
    });

    /**
     * The file handed to zipLauncher's chooser; it must be set before that launcher is used.
     */
    public File tempFile;
    public ActivityResultLauncher<Intent> zipLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object objectResult) {
            ActivityResult result = (ActivityResult) objectResult;
            MixpanelEvents mixpanelEvents = new MixpanelEvents();
            AnalyticsEvent event = AnalyticsEvent.EXPORT_MARKS;
            // The marks export event is sent for every result, including a cancel.
            mixpanelEvents.sendMarksEvent(event, projectId, context);
            File file = tempFile;
            Context ctx = context;
            int resultCode = result.getResultCode();
            Intent resultData = result.getData();
            LoadingStateCallbackC callback = new LoadingStateCallbackC(ProjectBottomSheet.this);

            // On RESULT_OK, onPrepare runs first and then FileCopyTask copies the file to the
            // destination in the result data on a new thread. Any other result deletes the
            // temporary file.
            if (resultCode == Activity.RESULT_OK) {
                callback.onPrepare();
                FileCopyTask exportTask = new FileCopyTask(file, resultData, ctx, true, callback);
                new Thread(exportTask).start();
            } else
                file.delete();
        }
    });

    public ActivityResultLauncher<Intent> shareLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object objectResult) {
            ActivityResult result = (ActivityResult) objectResult;
            // The save is completed before the sheet closes, while exportSharer is still set.
            exportSharer.completeSave(result.getResultCode(), result.getData());
            dismiss();
        }
    });

    public ActivityResultLauncher<Intent> finishLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object objectResult) {
            ActivityResult result = (ActivityResult) objectResult;
            dismiss();
        }
    });

    /**
     * Assigned in both constructors; FileCleanupCallbacks receives the permission result with this
     * sheet.
     */
    public final ActivityResultLauncher<String> permissionLauncher;

    /**
     * Open dialogs are not recreated on rotation, so the new orientation and configuration are
     * passed to them here.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (optionsDialog != null) {
            optionsDialog.applyOrientation(newConfig.orientation);
        }

        if(infoDialog != null){
            infoDialog.applyLayout(newConfig);
        }
    }

    /**
     * Only a cancel, such as a back press or an outside tap, reaches dismissListener here; a plain
     * dismiss() does not. The log line shows whether a listener was set.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        String string = "Cancel " + (dismissListener == null);
        Object[] objects = new Object[0];
        Logger2.TREE.logDebug(string, objects);
        if(dismissListener != null)
            dismissListener.onDismiss(dialog);
        super.onCancel(dialog);
    }

    /**
     * The host window is non-focusable across super.show and the immersive-mode call, then
     * focusable again. context must be an Activity for these casts.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show(manager, tag);
        WindowUtils.setImmersiveMode(((Activity) context));
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
