/*
 * Full-screen dialog that shows a saved capture's report: a minimap of its point cloud, the image
 * count, a positioning tag and the overlay toggles. onCreate finds the views and binds each
 * clickable view to a ReportViewModel.UploadAction. It builds the first ReportCurrentState from
 * the report's saving parameters and the stored preferences, then subscribes an observer to each
 * of the view model's ten LiveData fields; onStop removes them again. closeReport and the back key
 * dismiss any child dialog, release the minimap and close the window. applyOrientation switches
 * between a side-by-side layout and a stacked one.
 */
package app.ui.dispatch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.pointcloud.ActionRunnable;
import app.callbacks.LiveDataObserver;
import app.dialog.UploadClickListener;
import app.dialog2.DialogHolder;
import app.gcp.GcpMarkerObserver;
import app.gcp.GcpPointObserver;
import app.gcp.ValueObserver;
import app.prefs.AppPreferences;
import app.project2.ProjectMetadata;
import util.WindowUtils;
import com.gardelio.location.LocationSources;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.views.tags.GcpTagView;
import report.ReportCurrentState;
import report.ReportData;

public class ReportDialog extends Dialog {
    public static final int ZERO = 0;

    /**
     * Host activity; it supplies the Application, the input-method service and the lifecycle owner
     * for every view-model observer.
     */
    public Activity activity;

    /**
     * Null until onCreate finds it, which is why stopMiniMap and applyOrientation test it first.
     */
    public MiniMap miniMap;
    /**
     * Built in onCreate, not in the constructor; onStop dereferences it without a null check.
     */
    public ReportViewModel viewModel;
    /**
     * onCreate reads its saving parameters (project name, GPS type, image count, point cloud node)
     * and hands the whole report to the view model.
     */
    public ReportData report;

    public ProgressBar progressBar;
    /**
     * closeReport dismisses its inner dialog only when both it and that dialog are non-null.
     */
    public DialogHolder dialogHolder;
    public TextView imagesCountText, accuracyPercentageText, optimalAccuracyLabel, projectNameText;
    public ImageView backButton, saveNamingButton, saveSurfaceButton, cloudLinkIcon, optimalAccuracyIcon, optionsIcon;
    public ConstraintLayout showCamerasLayout, mainSurfaceLayout, saveNamingLayout, saveSurfaceLayout, mainInfoLayout, showAccuraciesLayout, showDepthPointsLayout, accuraciesInfoPanel, resetLayout, optionsButtonLayout;
    public LinearLayout mainLayout;
    public GcpTagView gcpTagView;

    /**
     * Only stores the two arguments, so every view field and the view model stay null until
     * onCreate runs.
     */
    public ReportDialog(Activity activity, ReportData report) {
        super(activity);
        this.activity = activity;
        this.report = report;
    }

    /**
     * Safe to call before onCreate, because miniMap is still null then. Pausing comes first, then
     * the minimap is given the application context in place of the activity. releaseRenderer is
     * queued through queueEvent rather than called here directly.
     */
    public void stopMiniMap() {
        if (miniMap != null) {
            miniMap.onPause();
            miniMap.reloadContext(activity.getApplicationContext());
            miniMap.queueEvent(() -> miniMap.releaseRenderer());
        }
    }

    /**
     * The keyboard is hidden while the focused view's window token is still valid, that is, before
     * dismiss removes the window.
     */
    public final void closeReport() {
        if (dialogHolder != null && dialogHolder.dialog != null) {
            dialogHolder.dialog.dismiss();
        }
        stopMiniMap();
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            this.dismiss();
        }
        this.dismiss();
    }

    /**
     * setOnClickListener replaces any earlier listener, so each view triggers one action only, the
     * one from its last call.
     */
    public final void setClickAction(View view, ReportViewModel.UploadAction action) {
        view.setOnClickListener(new UploadClickListener(this, view, action, 1));
    }

    @Override
    public void onBackPressed() {
        // Back runs the full teardown (child dialog, minimap, keyboard) rather than only
        // dismissing this window.
        closeReport();
    }

    /**
     * In landscape, width 0 lets the weights split the row: on a 1000 px wide layout the info
     * panel gets 350 px and the surface 650 px. Other orientations stack the info panel at full
     * width above the surface, and the save button moves from the naming area to the surface.
     */
    public void applyOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            saveSurfaceLayout.setVisibility(View.GONE);
            saveNamingLayout.setVisibility(View.VISIBLE);
            // This cast holds only while mainInfoLayout's parent is a LinearLayout; any other
            // parent throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainInfoLayout.getLayoutParams();
            params.weight = 0.35f;
            params.width = 0;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mainInfoLayout.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) mainSurfaceLayout.getLayoutParams();
            params.weight = 0.65f;
            params.width = 0;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mainSurfaceLayout.setLayoutParams(params);
        } else {
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            saveSurfaceLayout.setVisibility(View.VISIBLE);
            saveNamingLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainInfoLayout.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Weight 0 hands sizing back to the explicit sizes: the info panel wraps its height,
            // and the surface fills what is left below it.
            params.weight = 0;
            mainInfoLayout.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) mainSurfaceLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.weight = 0;
            mainSurfaceLayout.setLayoutParams(params);
        }
        // ViewResetRunnable kind 0 is posted 200 ms later on this thread's Looper, and only once
        // the minimap exists.
        if (miniMap != null) {
            new Handler().postDelayed(new ViewResetRunnable(this, 0), 200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.gardelio.R.layout.activity_report);
        // A floating dialog wraps its content; the report's window takes the whole screen, as the
        // settings panels take its height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // setFullscreen is applied again in show and whenever the window regains focus.
        WindowUtils.setFullscreen(getWindow().getDecorView(), true);
        backButton = findViewById(com.gardelio.R.id.imageview_report_back);
        mainLayout = findViewById(com.gardelio.R.id.mainLinearLayout);
        progressBar = findViewById(com.gardelio.R.id.progressbar_report);
        saveSurfaceLayout = findViewById(com.gardelio.R.id.constraintlayout_report_save_button_surfaceview);
        saveNamingLayout = findViewById(com.gardelio.R.id.constraintlayout_report_save_button_naming_vew);
        saveSurfaceButton = findViewById(com.gardelio.R.id.imageview_report_save_button_surfaceview);
        saveNamingButton = findViewById(com.gardelio.R.id.imageview_report_save_button_naming_vew);

        mainInfoLayout = findViewById(com.gardelio.R.id.constraintlayout_main_info);
        mainSurfaceLayout = findViewById(com.gardelio.R.id.constraintlayout_main_surfaceview);
        projectNameText = findViewById(com.gardelio.R.id.textview_report_name_project);
        imagesCountText = findViewById(com.gardelio.R.id.textview_report_images_count);
        miniMap = findViewById(com.gardelio.R.id.surfaceview_report);
        // savingParameters must be non-null here; the report's point cloud node goes to the
        // minimap right after the view is found.
        miniMap.setDepthPointCloudNode(report.savingParameters.pointCloudNode);
        // The report shows no camera mode; resetManipulation calls the listener on the minimap's thread.
        miniMap.setCameraModeListener(mode -> { });
        showCamerasLayout = findViewById(com.gardelio.R.id.constraintlayout_report_show_cameras);
        showAccuraciesLayout = findViewById(com.gardelio.R.id.constraintlayout_report_show_accuracies);
        showDepthPointsLayout = findViewById(com.gardelio.R.id.constraintlayout_report_show_depth_points);
        accuraciesInfoPanel = findViewById(com.gardelio.R.id.constraintlayout_report_accuracies_info_panel);
        resetLayout = findViewById(com.gardelio.R.id.constraintlayout_report_reset);
        accuracyPercentageText = findViewById(com.gardelio.R.id.textview_report_accuracy_percentage);
        cloudLinkIcon = findViewById(com.gardelio.R.id.imageview_report_cloud_link_icon);
        optimalAccuracyLabel = findViewById(com.gardelio.R.id.textview_optimal_Accuracy_label);
        optimalAccuracyIcon = findViewById(com.gardelio.R.id.imageview_report_optimal_accuracy_icon);
        optionsButtonLayout = findViewById(com.gardelio.R.id.constraintlayout_report_options_button);
        optionsIcon = findViewById(com.gardelio.R.id.imageview_report_options);
        gcpTagView = findViewById(com.gardelio.R.id.tagview_report);
        Application application = activity.getApplication();
        // The view model is constructed directly rather than through a ViewModelProvider, so it is
        // not retained: each onCreate gets a fresh instance holding only this dialog's state.
        viewModel = new ReportViewModel(application);

        // Both save buttons map to SAVE; applyOrientation keeps only one of them visible at a
        // time.
        setClickAction(backButton, ReportViewModel.UploadAction.CANCEL);
        setClickAction(saveNamingButton, ReportViewModel.UploadAction.SAVE);
        setClickAction(saveSurfaceButton, ReportViewModel.UploadAction.SAVE);
        setClickAction(showCamerasLayout, ReportViewModel.UploadAction.SHOW_CAMERAS);
        setClickAction(showAccuraciesLayout, ReportViewModel.UploadAction.SHOW_ACCURACIES);
        setClickAction(showDepthPointsLayout, ReportViewModel.UploadAction.SHOW_DEPTH_POINTS);
        setClickAction(resetLayout, ReportViewModel.UploadAction.RESET);
        setClickAction(optionsButtonLayout, ReportViewModel.UploadAction.SHOW_OPTION_BUTTONS);
        setClickAction(projectNameText, ReportViewModel.UploadAction.RENAME);
        setClickAction(cloudLinkIcon, ReportViewModel.UploadAction.OPEN_INFO_DIALOG);

        // Defaults that the switches below overwrite; isRtk stays false unless the source is
        // RTK_VIDOC.
        int positioningResource = 0;
        int colorResource = 0;
        boolean isRtk = false;
        viewModel.reportData = report;
        ProjectMetadata metadata = new ProjectMetadata(viewModel.getApplication().getApplicationContext(), report.savingParameters.projectName);
        String name = metadata.getName();
        AppPreferences preferences = AppPreferences.INSTANCE;
        // The accuracies-in-minimap preference is set back to true each time a report opens,
        // whatever was stored before.
        preferences.setBooleanPref(AppPreferences.showAccuraciesInMinimapState, true, viewModel.getApplication().getApplicationContext());
        // Both switches map the same GPS type: both RTK sources share the RTK string and color,
        // GPS has its own, and UNKNOWN or any other value falls to the location-off pair.
        switch (report.savingParameters.gpsType) {
            case RTK_MOCK:
            case RTK_VIDOC:
                positioningResource = com.gardelio.R.string.tag_rtk;
                break;
            case GPS:
                positioningResource = com.gardelio.R.string.tag_gps;
                break;
            case UNKNOWN:
            default:
                positioningResource = com.gardelio.R.string.tag_location_off;
                break;
        }
        switch (report.savingParameters.gpsType) {
            case RTK_MOCK:
            case RTK_VIDOC:
                colorResource = com.gardelio.R.color.tag_rtk;
                break;
            case GPS:
                colorResource = com.gardelio.R.color.tag_gps;
                break;
            case UNKNOWN:
            default:
                colorResource = com.gardelio.R.color.tag_location_off;
                break;
        }
        int imagesCount = report.savingParameters.imagesCount;
        String notAvailableAccuracy = viewModel.getApplication().getApplicationContext().getString(com.gardelio.R.string.not_available);
        boolean isDepthPoints = AppPreferences.INSTANCE.isDepthPointsInMinimap(viewModel.getApplication().getApplicationContext());
        boolean isCameras = AppPreferences.INSTANCE.isCamerasInMinimap(viewModel.getApplication().getApplicationContext());
        boolean isSinglePointAccuracy = false;
        // Only RTK_VIDOC sets isRtk; RTK_MOCK shares the RTK tag and color above but stays non-RTK
        // in the state.
        if (report.savingParameters.gpsType == LocationSources.PositionSource.RTK_VIDOC) {
            isRtk = true;
        }
        // viewModel.state and the value posted to displayState are one object, and later actions
        // mutate it in place.
        viewModel.state = new ReportCurrentState(name, positioningResource, colorResource, imagesCount, notAvailableAccuracy, isDepthPoints, isCameras, true, isRtk, isSinglePointAccuracy, false);
        viewModel.displayState.setValue(viewModel.state);

        // ActionRunnable kind 2 runs 300 ms later. The observers below are registered
        // synchronously before then, so any event it posts already has listeners.
        ActionRunnable runnable = new ActionRunnable(viewModel, report, 2);
        new Handler().postDelayed(runnable, 300);

        // Observers are registered against the activity. The activity passed in must be castable
        // to androidx.lifecycle.LifecycleOwner, or this throws ClassCastException.
        viewModel.displayState.observe((androidx.lifecycle.LifecycleOwner) activity, new UiResultObserver(this, 0));
        viewModel.renameEvent.observe((androidx.lifecycle.LifecycleOwner) activity, new UiBoolObserver(this, 0));
        viewModel.savingStartedEvent.observe((androidx.lifecycle.LifecycleOwner) activity, new UiValueObserver(this, 0));
        viewModel.reportEvent.observe((androidx.lifecycle.LifecycleOwner) activity, new IxtaNixObserver(this, 0));
        viewModel.camerasEvent.observe((androidx.lifecycle.LifecycleOwner) activity, new ValueObserver(this, 1));
        viewModel.imagesEvent.observe((androidx.lifecycle.LifecycleOwner) activity, new GcpPointObserver(this));
        viewModel.cancelEvent.observe((androidx.lifecycle.LifecycleOwner) activity, new TextUpdateObserver(this, 0));
        viewModel.cameraPositionEvent.observe((androidx.lifecycle.LifecycleOwner) activity, new NtripStatusObserver(this, 0));
        viewModel.stateChanges.observe((androidx.lifecycle.LifecycleOwner) activity, new GcpMarkerObserver(this));
        viewModel.infoDialogEvent.observe((androidx.lifecycle.LifecycleOwner) activity, new LiveDataObserver(this, 1));
    }

    @Override
    protected void onStop() {
        // Observers are bound to the activity's lifecycle, not the dialog's. Without this removal
        // they would keep receiving events after the dialog stops while the activity lives on.
        super.onStop();
        androidx.lifecycle.LifecycleOwner owner = (androidx.lifecycle.LifecycleOwner) activity;
        viewModel.displayState.removeObservers(owner);
        viewModel.renameEvent.removeObservers(owner);
        viewModel.savingStartedEvent.removeObservers(owner);
        viewModel.reportEvent.removeObservers(owner);
        viewModel.camerasEvent.removeObservers(owner);
        viewModel.imagesEvent.removeObservers(owner);
        viewModel.cancelEvent.removeObservers(owner);
        viewModel.cameraPositionEvent.removeObservers(owner);
        viewModel.stateChanges.removeObservers(owner);
        viewModel.infoDialogEvent.removeObservers(owner);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is reapplied only when the window gains focus, not when it loses it.
        if (hasFocus) {
            WindowUtils.setFullscreen(getWindow().getDecorView(), true);
        }
    }

    @Override
    public void show() {
        // The window is shown while it cannot take focus, so the fullscreen setting is applied
        // before the dialog takes focus. Clearing the flag afterwards lets the dialog receive
        // touch and key input again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setFullscreen(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
