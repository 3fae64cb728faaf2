/*
 * Confirms and performs the deletion of a list of projects, then refreshes whichever screen opened
 * the dialog. Demo projects are emptied down to their metadata file and first image instead of
 * removed, and their download flags are cleared. The outcome goes to resultCallback: true after
 * all deletions, false on Cancel.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.project2.ProjectMetadata;
import app.prefs.AppPreferences;
import app.storage2.ProjectFiles;
import app.util.ByteMath;

import com.gardelio.R;
import com.gardelio.activities.ProjectsActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;

import java.io.File;
import java.util.ArrayList;
import android.view.WindowManager;

public class DeleteProjectDialog {

    /**
     * Receives true once every project has been handled, or false when Cancel is pressed.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Chooses which activity the context is cast to when the list is refreshed.
     */
    public enum ViewType {
        PROJECTS_VIEW,
        DETAILED_VIEW
    }

    public ArrayList<String> projectNames;
    public Context context;
    public ViewType viewType;
    /**
     * Not set by the constructor; it must be assigned before either button is clicked.
     */
    public ResultCallback resultCallback;

    public DeleteProjectDialog(Context context, ViewType viewType, ArrayList<String> projectNames){
        this.projectNames = projectNames;
        this.viewType = viewType;
        this.context = context;
    }

    /**
     * Title and message come from the caller; the projects to delete are the ones given to the
     * constructor.
     */
    public void showConfirmDialog(String title, String message){
        AlertDialog alertDialog = new AlertDialog.Builder(this.context, R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(this.context.getString(R.string.general_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (String projectName: projectNames) {
                            File dir = ProjectFiles.getProjectDir(context, projectName);
                            AppPreferences prefs = AppPreferences.INSTANCE;
                            // The deleted-projects counter rises once per project, demo or not,
                            // before any file is removed.
                            prefs.incrementIntPref(AppPreferences.nbProjectDeleted, context);

                            // Demo project: keep only the metadata and the first image
                            if (new ProjectMetadata(context, projectName).isDemo()) {
                                // Both demo download flags are reset to false.
                                prefs.putBoolean(AppPreferences.demoProjectCatchlogDownloaded, false, context);
                                prefs.putBoolean(AppPreferences.demoProjectPCDownloaded, false, context);
                                File[] files = dir.listFiles();
                                for (File f: files){
                                    // Only these two exact file names survive; every other file or
                                    // subdirectory is deleted recursively.
                                    if (f.getName().equals("projectMetadata.json") || f.getName().equals("Image_000001.jpg"))
                                        continue;
                                    ProjectFiles.deleteRecursively(f);
                                }
                            } else {
                                ProjectFiles.deleteRecursively(dir);
                            }

                            // Comparing enum names is the same as comparing the constants.
                            // PROJECTS_VIEW needs a ProjectsActivity context and DETAILED_VIEW a
                            // BrasaRoActivity, and the refresh runs inside the loop, so deleting
                            // three projects refreshes three times.
                            if (viewType.toString().equals(DeleteProjectDialog.ViewType.PROJECTS_VIEW.toString()))
                                ((ProjectsActivity) context).reloadProjectList();
                            else
                                ((BrasaRoActivity) context).projectList.refresh();
                        }
                        resultCallback.onResult(true);
                    }})
                .setNegativeButton(context.getText(R.string.general_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCallback.onResult(false);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();
        ByteMath.showDialog(alertDialog, R.drawable.round_corners_black_button_gps, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, true, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
