/*
 * Each kind code selects one small job. The jobs are: run a task after applying a thread factory's
 * priority and strict-mode policy, start a project save, confirm account deletion, or open an AR
 * services store page. Others refresh report, new-site or upload dialog views from state, apply
 * fetched remote sites, or drop a pending connection. The owner and payload are cast per kind, so
 * a runnable must be built with the pairing its kind expects, or run throws ClassCastException.
 */
package app.misc;

import protobuf.NetworkUtils;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;

import app.actions.EventHandler;
import app.actions.InAppMessagingHandler;
import app.callbacks.LiveDataObserver;
import app.common.SaveLoadDialogPresenter;
import app.dialog.DialogContext;
import app.gcp.ui.DeleteAccountHelper;
import app.gnss2.ConnectionManager;
import app.minimap.MinimapTouchHandler;
import app.newsite.NewSiteDialog;
import app.newsite.NewSiteViewModel;
import app.pointcloud.ActionRunnable;
import app.prefs.AppPreferences;
import app.renderer.PointCloudNode;
import app.saving.SavingProjectInputParameters;
import app.sites.Site;
import app.sites.SiteSorter;
import app.tasks.NamedThreadFactory;
import app.ui.actions.UploadDialog;
import uploadscreen.UploadViewModel;
import app.ui.dispatch.ReportDialog;
import app.uploaddialog.UploadDialogState;
import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.UserAction;
import capture.processing.ProcessingTask;
import capture.processing.ProjectSaveTask;
import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import com.gardelio.activities.deleteAccountActivity.DeleteAccountViewModelKt;
import com.gardelio.activities.deleteAccountActivity.DeleteAccountViewModel;
import logging.Logger2;
import ntrip.NtripTask;
import report.ReportCurrentState;
import app.tasks.ExecutorRunnable;

import java.util.ArrayList;

/**
 * Runnable that dispatches on {@link #type} to one of several small callbacks,
 * each working on its own owner and payload.
 */
public final class TaskRunnable implements Runnable {
  /**
   * Any value not matched by a case, including 0 and 2, falls through to the default branch.
   */
  public final int type;
  public final Object owner;
  public final Object payload;

  public TaskRunnable(Object owner, Object payload, int type) {
    this.type = type;
    this.owner = owner;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.type) {
      // Kind 0 (a serial executor worker) is a library copy that nothing in the app builds.
      case 1:
      {
        final NamedThreadFactory this_ = (NamedThreadFactory) this.owner;
        final Runnable r = (Runnable) this.payload;
        // Priority and policy are set on the current thread before the wrapped task runs, so the
        // task runs under them. A null policy leaves the thread's existing policy in place.
        android.os.Process.setThreadPriority(this_.threadPriority);
        StrictMode.ThreadPolicy threadPolicy = this_.threadPolicy;
        if (threadPolicy != null) {
          StrictMode.setThreadPolicy(threadPolicy);
        }

        r.run();
      }
      return;
      case 3:
      {
        final MainActivity this_ = (MainActivity) this.owner;
        final SavingProjectInputParameters saveInputParameters = (SavingProjectInputParameters) this.payload;
        final AndroidViewModel viewModel = this_.viewModel;
        ProjectSaveTask saveTask = new ProjectSaveTask(viewModel.getApplication().getApplicationContext());

        final MinimapTouchHandler minimapTouchHandler = new MinimapTouchHandler(viewModel);

        final SaveLoadDialogPresenter progressDialog = saveTask.progressTracker;
        progressDialog.view = new InAppMessagingHandler(saveTask, minimapTouchHandler);
        progressDialog.refresh();
        // The project-created counter is incremented when the save starts, before processing
        // succeeds or fails.
        AppPreferences.INSTANCE.incrementCounter(AppPreferences.nbProjectCreated, saveTask.context);
        saveTask.progressTracker.setState(SaveLoadDialogPresenter.SaveLoadState.POINT_CLOUD);
        saveTask.lastProgressMillis = System.currentTimeMillis();
        final PointCloudNode pointCloudNode = saveInputParameters.pointCloudNode;

        ProcessingTask processingTask = new ProcessingTask(saveTask.context,
            saveInputParameters.projectName,
            saveInputParameters.isDepthSupported, pointCloudNode);
        final EventHandler saveTaskOnProgressListener = new EventHandler(saveTask,
            saveInputParameters, minimapTouchHandler);

        // With a point cloud, processing runs on a new thread and reports through the listener.
        // Without one, the listener is told straight away that progress is complete at 100.
        if (pointCloudNode != null) {
          ActionRunnable finalCallProcess = new
              ActionRunnable(processingTask,
                  saveTaskOnProgressListener,
                  4);
          new Thread(finalCallProcess).start();
        } else {
          saveTaskOnProgressListener.onProgress(true, 100);
        }

        // Completion arrives through the view model's save result, observed with the activity as
        // lifecycle owner, so delivery follows the activity's lifecycle.
        LiveDataObserver projectSaveCompleteObserver = new LiveDataObserver(this_, 0);

        this_.viewModel.saveResult.observe(this_, projectSaveCompleteObserver);
      }
      return;
      case 4:
        {
          DeleteAccountHelper this_ = (DeleteAccountHelper) this.owner;
          DialogInterface dialog = (DialogInterface) this.payload;
          DeleteAccountViewModel activity = this_.activity;
          // Work happens only from the idle state, so a confirm tap while deleting or after an
          // error just dismisses the dialog.
          if (activity.state.getValue() == DeleteAccountViewModel.DeleteState.IDLE) {
            if (!NetworkUtils.isOnline(activity.getApplication().getApplicationContext())) {
              // When offline it goes straight to the error state with a null message, sending no
              // analytics event and starting no deletion.
              activity.errorMessage.setValue(null);
              activity.state.setValue(DeleteAccountViewModel.DeleteState.DELETE_ERROR);

            } else {
              // The state moves to deleting before the event and the delete call, so the idle
              // check above stops a second confirm from starting another deletion.
              activity.state.setValue(DeleteAccountViewModel.DeleteState.DELETING);
              AppScreen screen = AppScreen.getContext(activity.getApplication().getApplicationContext());
              new MixpanelEvents().sendUiEvent(UserAction.DELETE_ACCOUNT,
                      screen, activity.getApplication().getApplicationContext());
              DeleteAccountViewModelKt.deleteAccount(activity);
            }
          }
          // Reached on every path, so the dialog always closes.
          dialog.dismiss();
          return;
        }
      case 5:
      {
        final DialogContext context = (DialogContext) this.owner;
        final DialogInterface dialog = (DialogInterface) this.payload;
        // Opens the store page matching the listener kind; any other kind only dismisses the
        // dialog.
        switch (context.listener) {
          case AR_CORE:
            {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.ar.core");
              intent.setData(uri);
              context.context.startActivity(intent);
            }
            break;
          case AR_ENGINE:
            try {
              Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
              intent.putExtra("APP_PACKAGENAME", "com.huawei.arengine.service")
                  .setPackage("com.huawei.appmarket").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.context.startActivity(intent);
            } catch (SecurityException | ActivityNotFoundException exception) {
              // The app market is missing or refused to open; nothing to do.
            }
            break;
          default:
            break;
        }
        dialog.dismiss();
      }
      return;
      case 6:
        {
          final ReportDialog this_ = (ReportDialog) this.owner;
          final ReportCurrentState reportCurrentState = (ReportCurrentState) this.payload;
          this_.projectNameText.setText(reportCurrentState.projectName);
          // The accuracies panel shows only when both the button and accuracies are enabled.
          // Hidden views use INVISIBLE, so they keep their layout space.
          this_.accuraciesInfoPanel.setVisibility(
              reportCurrentState.showAccuraciesButton && reportCurrentState.showAccuracies ? View.VISIBLE : View.INVISIBLE);
          // Each toggle gets the dark circle background while its option is on.
          this_.showCamerasLayout.setBackgroundResource(reportCurrentState.showCameras ? R.drawable.dark_blue_circle : R.drawable.circle_background);
          this_.showAccuraciesLayout.setBackgroundResource(reportCurrentState.showAccuracies ? R.drawable.dark_blue_circle : R.drawable.circle_background);
          this_.showDepthPointsLayout.setBackgroundResource(reportCurrentState.showDepthPoint ? R.drawable.dark_blue_circle : R.drawable.circle_background);
          this_.accuracyPercentageText.setText(reportCurrentState.optimalAccuracyAsString);
          this_.showAccuraciesLayout.setVisibility(
              reportCurrentState.showAccuraciesButton && reportCurrentState.showOptionButtons ? View.VISIBLE : View.INVISIBLE);
          this_.showCamerasLayout.setVisibility(reportCurrentState.showOptionButtons ? View.VISIBLE : View.INVISIBLE);
          this_.showDepthPointsLayout.setVisibility(reportCurrentState.showOptionButtons ? View.VISIBLE : View.INVISIBLE);
          this_.resetLayout.setVisibility(reportCurrentState.showResetButton ? View.VISIBLE : View.INVISIBLE);
          // The options icon becomes the exit icon while the option buttons are shown.
          this_.optionsIcon.setBackgroundResource(reportCurrentState.showOptionButtons ? R.drawable.ic_exit_minimap_svg : R.drawable.options_button);
        }
        return;
      case 7:
      {
        final NewSiteDialog this_ = (NewSiteDialog) this.owner;
        final NewSiteViewModel.NewSiteState newSiteState = (NewSiteViewModel.NewSiteState) this.payload;
        switch (newSiteState) {
          // While creating, the inputs are disabled and progress is shown. Success and failure
          // both reset the dialog, and failure first shows a short toast.
          case CREATING:
            this_.setViewEnabled(this_.createButton, false);
            this_.setViewEnabled(this_.cancelButton, false);
            this_.setViewEnabled(this_.nameInput, false);
            this_.progressBar.setVisibility(View.VISIBLE);
            break;
          case CREATE_SUCCESS:
            this_.reset();
            break;
          case CREATE_FAILURE:
            Toast.makeText(this_.activity, this_.activity.getString(R.string.project_upload_site_error), Toast.LENGTH_SHORT).show();
            this_.reset();
            break;
          default:
              break;
        }
      }
      return;
      case 8:
        {
          final UploadDialog this_ = (UploadDialog) this.owner;
          String balance = (String) this.payload;
          this_.creditsBalanceTitle.setText(balance);
      }
      return;
      case 9:
        {
          final UploadViewModel this_ = (UploadViewModel) this.owner;
          ArrayList<Site> remoteSites = (ArrayList<Site>) this.payload;
          StringBuilder sb = new StringBuilder();
          sb.append("UploadDialog - RemoteSitesList size: ");
          // Logs the list size, or the word null when no list was fetched.
          sb.append((remoteSites == null) ? "null" : remoteSites.size());
          Logger2.tree.d(sb.toString(), new Object[0]);
          // The list is stored even when null, before any check.
          this_.uploadState.siteTabData.sitesList = remoteSites;
          if (remoteSites != null) {
            // The nearest site is preselected only when the list is non-empty and none of the
            // chosen projects has marks. The first element after sortByDistance is taken as
            // nearest, and state is notified before localization starts.
            if (remoteSites.size() != 0 && !this_.datasetStore.hasAnyMarks(this_.context, this_.uploadRequest.projectsArrayList)) {
              Site nearestSite = SiteSorter.sortByDistance(remoteSites).get(0);
              UploadDialogState uploadState = this_.uploadState;
              uploadState.siteTabData.selectedSite = nearestSite;
              uploadState.siteTabData.isLoadingNearestSite = false;
              uploadState.jalneRaTabData.isLoadingJalneRaFromCloudSite = true;
              this_.notifyStateChanged();
              this_.setLocalization(nearestSite);
            } else {
              // An empty list or marked projects clear the selection and the nearest-site loading
              // flag. A null list leaves both untouched.
              this_.uploadState.siteTabData.selectedSite = null;
              this_.uploadState.siteTabData.isLoadingNearestSite = false;
            }
          }
          // Notifies in every case, so observers also see a second update after the nearest-site
          // path.
          this_.notifyStateChanged();
        }
        return;
      default:
      {
        final ConnectionManager this_ = (ConnectionManager) this.owner;
        final ConnectionManager.ValidationListener listener = (ConnectionManager.ValidationListener) this.payload;
        // An unauthenticated manager reports INVALID_UNKNOWN to the listener, which must be an
        // ExecutorRunnable. It still goes on to cancel any pending connect task.
        if (!this_.isAuthenticated) {
          ((ExecutorRunnable) listener).onValidationResult(ConnectionManager.ValidationResult.INVALID_UNKNOWN);
        }

        NtripTask connectTask = this_.connectTask;
        if (connectTask != null) {
          connectTask.cancel();
          // Clearing the field after cancelling means a later run finds no task to cancel.
          this_.connectTask = null;
        }
      }
      return;
    }
  }
}
