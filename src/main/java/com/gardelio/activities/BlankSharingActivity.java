/*
 * Hosts a share or save flow for an exported project file and finishes when that flow ends. With a
 * zipPath extra, it shares the zip through a FileProvider URI, routed to shareWithStateLauncher
 * when remoteState is given and to saveZipLauncher otherwise. Without a zipPath, it shares the
 * project's captured PLY file, first writing it from the point cloud binary on a background thread
 * if it is missing. Each launcher hands its result to ExportSharer, and the callbacks show an
 * ExportingDialog in onPrepare, then dismiss it and finish in onFinish. exporter and shareTarget
 * are set in onCreate before any launch, because the launcher callbacks read them.
 */
package com.gardelio.activities;

import analytics.MixpanelEvents;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import app.misc.BaseActivity;

import com.gardelio.R;

import androidx.activity.result.contract.ActivityResultContracts;

import app.dialogs.ExportingDialog;

import util.WindowUtils;

import java.io.File;
import java.util.Date;

import app.dialog3.ProgressDialog;

import app.cloud.projects.ProjectsApi;

import app.share.ExportSharer;

import app.storage2.ProjectFiles;

import app.lists.ListUpdater;
import app.share.ShareIntents;

import java.io.IOException;

import logging.Logger2;

public class BlankSharingActivity extends BaseActivity {

    public String zipPath;
    public String projectName;
    public ExportingDialog exportingDialog;
    public ExportSharer exporter;
    /**
     * Destination state for the export, parsed from the remoteState extra; the state-aware
     * launchers pass it to the sharer.
     */
    public ProjectsApi.ProjectState shareTarget;
    public ProgressDialog tracker;

    public static final int NO_FLAGS = 0;
    /**
     * The launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    public ActivityResultLauncher<Intent> shareWithStateLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    ActivityResult aResult = (ActivityResult) result;
                    // The export flow keeps the activity open until ExportCallback.onFinish calls
                    // finish().
                    exporter.completeExport(aResult.getResultCode(), aResult.getData(), shareTarget, new ExportCallback());
                }
            });
    public ActivityResultLauncher<Intent> saveZipLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    ActivityResult aResult = (ActivityResult) result;
                    // Saving without a remote state closes the activity as soon as the result is
                    // passed on, with no loading dialog.
                    exporter.completeSave(aResult.getResultCode(), aResult.getData());
                    finish();
                }
            });

    public ActivityResultLauncher<Intent> plyShareLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    ActivityResult aResult = (ActivityResult) result;
                    // The result goes to completeShare with ShareCallback, whose dialog is shown
                    // with shouldExport false.
                    exporter.completeShare(aResult.getResultCode(), aResult.getData(), shareTarget, new ShareCallback());
                }
            });

    /**
     * ExportCallback and ShareCallback differ only in the flag they pass to showLoading; both
     * dismiss the dialog if one exists and then finish.
     */
    private class ExportCallback implements ShareIntents.ShareCallback {
        @Override
        public void onPrepare() {
            showLoading(BlankSharingActivity.this, true);
        }

        @Override
        public void onFinish() {
            if (BlankSharingActivity.this.exportingDialog != null) {
                BlankSharingActivity.this.exportingDialog.dismiss();
            }
            finish();
        }
    }

    private class ShareCallback implements ShareIntents.ShareCallback {
        @Override
        public void onPrepare() {
            showLoading(BlankSharingActivity.this, false);
        }

        @Override
        public void onFinish() {
            if (exportingDialog != null) {
                exportingDialog.dismiss();
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowUtils.setImmersive(getWindow().getDecorView(), true);
        setContentView(R.layout.activity_blank_sharing);

        zipPath = getIntent().getStringExtra("zipPath");
        projectName = getIntent().getStringExtra("projectName");
        final String remoteState = getIntent().getStringExtra("remoteState");

        if (zipPath != null) {
            File zipFile = new File(zipPath);
            // The share name is the file name up to its first dot; for example, "site.v2.zip"
            // becomes "site".
            String name = zipFile.getName().split("\\.")[0];
            Uri fileUri =
                    FileProvider.getUriForFile(this, "com.gardelio.fileprovider", zipFile);

            exporter = new ExportSharer(this, zipPath, projectName);
            Intent shareIntent = exporter.createShareIntent(fileUri, name, "application/zip");

            if (remoteState != null) {
                // valueOf throws IllegalArgumentException if the extra does not name a
                // ProjectState constant.
                shareTarget = ProjectsApi.ProjectState.valueOf(remoteState);
                ExportSharer sharer = exporter;
                // Without the mixpanelStartingTime extra, timing starts from the current time.
                long mixpanelStartingTimeMs = getIntent().getLongExtra("mixpanelStartingTime", new Date().getTime());
                sharer.analytics = new MixpanelEvents();
                sharer.analytics.startTimeMs = mixpanelStartingTimeMs;
                shareWithStateLauncher.launch(shareIntent, null);
            } else {
                saveZipLauncher.launch(shareIntent, null);
            }
        } else {
            // PLY sharing has no zip, so the sharer gets an empty path.
            exporter = new ExportSharer(this, "", projectName);

            File file = ProjectFiles.getCapturedPlyFile(this, projectName);
            File ptsFile = ProjectFiles.getPointCloudBin(this, projectName);

            // Generate if not there
            if (!file.exists() && ptsFile.exists()) {
                // onCreate already runs on the UI thread, so this shows the loading dialog at
                // once.
                runOnUiThread(() -> showLoading(this, false));
                // The PLY is written from the point cloud binary off the UI thread, then shared.
                Runnable runnable = () -> {
                    try {
                        ListUpdater.writePly(ptsFile, file);
                    } catch (IOException e) {
                        Logger2.instance.logError(e);
                        file.delete();
                    }
                    // Dismissing the dialog and launching the share are UI work, so they are
                    // posted back to the main thread.
                    runOnUiThread(() -> {
                        if (exportingDialog != null) {
                            exportingDialog.dismiss();
                        }
                        if (file.exists()) {
                            shareFile(file, remoteState);
                        } else {
                            finish();
                        }
                    });
                };
                new Thread(runnable).start();
            } else {
                // This branch runs when the PLY file already exists, and also when neither the PLY
                // file nor the point cloud binary exists.
                shareFile(file, remoteState);
            }
        }
    }

    /**
     * Replaces any earlier dialog reference with a new dialog. The callbacks and the PLY thread
     * dismiss whichever dialog exportingDialog holds at that time.
     */
    public static void showLoading(BlankSharingActivity blankSharingActivity, boolean shouldExport) {
        blankSharingActivity.exportingDialog = new ExportingDialog(blankSharingActivity, shouldExport);
        blankSharingActivity.exportingDialog
                .getWindow()
                .setBackgroundDrawable(new ColorDrawable(blankSharingActivity.getResources().getColor(R.color.transparent)));
        // Neither the back key nor a tap outside closes the dialog, so it stays until a callback
        // dismisses it.
        blankSharingActivity.exportingDialog.setCancelable(false);
        blankSharingActivity.exportingDialog.setCanceledOnTouchOutside(false);
        blankSharingActivity.exportingDialog.show();
    }

    public void shareFile(File plyFile, String remoteState) {
        Uri fileUri =
                FileProvider.getUriForFile(this, "com.gardelio.fileprovider", plyFile);
        Intent plyShareIntent = exporter.createShareIntent(fileUri, plyFile.getName(), "application/ply");
        // remoteState must name a ProjectState constant; valueOf rejects any other value,
        // including null.
        shareTarget = ProjectsApi.ProjectState.valueOf(remoteState);

        ExportSharer sharer = exporter;
        long mixpanelStartingTimeMs = getIntent().getLongExtra("mixpanelStartingTime", new Date().getTime());
        sharer.analytics = new MixpanelEvents();
        sharer.analytics.startTimeMs = mixpanelStartingTimeMs;
        // The result arrives in plyShareLauncher, which hands it to completeShare.
        plyShareLauncher.launch(plyShareIntent, null);
    }
}
