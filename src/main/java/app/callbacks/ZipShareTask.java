/*
 * Back-press handler with three behaviours chosen by its action code. The default one builds a zip
 * of a project's marks file and point-collection folder in the project's GCP directory, named
 * after its GCP collection. It then offers the zip through one chooser, both for sending to
 * another app and for saving as a new document.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPCollectionsActivity;

import java.io.File;
import java.util.ArrayList;

import app.core.ThreadJsonAdapter;
import app.dialogs.ProjectBottomSheet;
import app.storage2.ProjectFiles;
import app.storage2.ZipArchiver;
import app.gcp2.GcpCollectionMetadata;
import ui.BackPressListener;
import logging.Logger;

/**
 * Dispatches on `action`: 0 exports the localization (WKT), 1 opens the add-collection dialog, anything else
 * zips and shares marks and point collections.
 */
public final class ZipShareTask implements BackPressListener {
    public final int action;
    public final Object target;

    public ZipShareTask(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onPress() {
        switch (this.action) {
            case 0:
                ((GCPActivity) this.target).exportWkt();
                return;
            case 1:
                ((GCPCollectionsActivity) this.target).showCreateDialog();
                return;
            default:
                ProjectBottomSheet projectBottomSheet = (ProjectBottomSheet) this.target;
                // The zip path is the GCP directory plus "<collection name>-Marks-Points.zip"; for
                // a collection named Site1 that gives Site1-Marks-Points.zip.
                File gcpsDir = ProjectFiles.getGcpsDir(ProjectFiles.getProjectDir(projectBottomSheet.context, projectBottomSheet.projectId));
                String str = gcpsDir.getAbsolutePath() + File.separator + new GcpCollectionMetadata(null, ProjectFiles.getGcpMetadataFile(projectBottomSheet.context, projectBottomSheet.projectId), null, ThreadJsonAdapter.alwaysRetry).getName() + "-Marks-Points.zip";
                File file = new File(str);
                // The file is kept on the sheet as tempFile, and the later steps read it back from
                // there.
                projectBottomSheet.tempFile = file;
                ZipArchiver zipArchiver = new ZipArchiver();
                // The archive is opened before entries are added and closed before the file is
                // checked or shared, so the zip is complete on disk when it is offered.
                zipArchiver.openArchive(file.getPath());
                zipArchiver.addToArchive(ProjectFiles.getMarksFile(projectBottomSheet.context, projectBottomSheet.projectId));
                zipArchiver.addToArchive(ProjectFiles.getPointCollectionDir(projectBottomSheet.context, projectBottomSheet.projectId));
                zipArchiver.closeArchive();
                // The validity check is only logged; a failed check does not stop the share.
                Logger.INSTANCE.debug("Is zip valid? %s", new Object[]{ZipArchiver.isValidZip(projectBottomSheet.tempFile)});
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(projectBottomSheet.context, "com.gardelio.fileprovider", projectBottomSheet.tempFile);
                String name = projectBottomSheet.tempFile.getName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Both intents grant read and write access on the content URI to the app that
                // receives them.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("application/zip");
                // A create-document intent titled with the file name is added as an extra initial
                // choice, so the chooser offers saving to storage beside the share targets.
                Intent intent2 = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent2.setType("application/zip");
                intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent2.putExtra(Intent.EXTRA_STREAM, uri);
                intent2.putExtra(Intent.EXTRA_TITLE, name);
                Intent createChooser = Intent.createChooser(intent, null);
                ArrayList arrayList = new ArrayList();
                arrayList.add(intent2);
                createChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) arrayList.toArray(new Parcelable[0]));
                // The chooser is started through the sheet's zipLauncher, which receives its
                // result.
                projectBottomSheet.zipLauncher.launch(createChooser, null);
                return;
        }
    }
}
