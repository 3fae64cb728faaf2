package app.minimap;

import android.app.Activity;

import com.gardelio.activities.ProjectsActivity;
import com.gardelio.views.OutputCrsView;

import app.auth.AuthManager;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.dialogs.CrsSearchDialog;
import app.dialogs.GcpCollectionSheet;
import app.dialogs.GcpCrsDialog;
import app.gcp3.GcpListAdapter;
import app.gcp3.GcpRecyclerAdapter;
import app.saving.SavingProjectOutputParameters;
import app.ui.dispatch.ReportViewModel;
import app.viewmodel.CaptureViewModel;
import logging.Logger2;
import ui.SaveProgressHandler;

/**
 * Callback that keeps the object that created it. owner and target are that object; activity is
 * the same object when it is an Activity (callers cast it to their own activity type), else null.
 */
public final class MinimapTouchHandler implements ReportViewModel.UploadHost, GcpRecyclerAdapter.GcpAdapterListener,
        GcpCollectionSheet.DismissListener, AuthManager.LoginCallback, SaveProgressHandler,
        CrsSearchDialog.CrsSelectionListener, GcpListAdapter.GcpHost, GcpCrsDialog.OutputCallback,
        com.gardelio.views.GcpEditGlobalPoint.Callback {
    public final Object owner;
    public final Object target;
    public final Activity activity;

    public MinimapTouchHandler(Object owner) {
        this.owner = owner;
        this.target = owner;
        this.activity = owner instanceof Activity ? (Activity) owner : null;
    }

    /** Horizontal CRS chosen in the list opened by an output CRS view: it replaces the selected one. */
    @Override
    public void onCrsSelected(EpsgCoordinateReferenceSystem crs) {
        OutputCrsView view = (OutputCrsView) this.owner;
        view.horizontalCrs = crs;
        view.crsSelection.horizontalName = crs.name;
        view.crsSelection.horizontalEpsg = crs.code;
        // A first horizontal choice comes with ellipsoidal height, as setDefaultCrs and
        // setPreferredCrs pair them; the vertical row then opens for another choice.
        if (view.crsSelection.verticalName == null) {
            view.crsSelection.verticalName = "Ellipsoidal height";
            view.crsSelection.verticalEpsg = -1;
        }
        view.refreshViews(false);
        view.notifyChangeListener();
    }

    /** Login result of the projects screen: a successful login refreshes its account button. */
    @Override
    public void onFinished(boolean loggedIn) {
        ProjectsActivity projectsActivity = (ProjectsActivity) this.owner;
        if (loggedIn) {
            Logger2.INSTANCE.log("Login Workflow: login completed from projects activity", new Object[0]);
            projectsActivity.accountButton.refreshAccount();
        } else {
            Logger2.INSTANCE.log("Login Workflow: login not completed from projects activity", new Object[0]);
        }
    }

    /** Progress of a project save, for the progress dialog of the capture screen. */
    public void onProgress(SavingProjectOutputParameters status) {
        ((CaptureViewModel) this.owner).savingProgress.postValue(status);
    }

    /** Final status of a project save, which tells the capture screen that the save is done. */
    @Override
    public void onResult(SavingProjectOutputParameters status) {
        ((CaptureViewModel) this.owner).saveResult.postValue(status);
    }
}
