/*
 * Runs the capture screen: onCreate finds the views, wires their listeners and builds the
 * ArFrameController that RenderState ties to the GL surface. onResume checks ARCore availability
 * and the camera and location permissions, creates the AR session once, registers the location
 * receiver and resumes the session and both GL views. onPause, onStop and onDestroy undo those
 * steps. The controller's activeData.sessionState is the shared switch between the idle layout,
 * with settings and minimap preview texts, and the capture layout. onStart, onResume, onStop and
 * onPause use arController without a null check, so onCreate must build it first.
 */
package com.gardelio.activities;

import protobuf.NetworkUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import io.reactivex.disposables.Disposable;
import app.misc.BaseActivity;
import app.ar.ArFrameController;
import app.ar.DiagnosticsWriter;
import app.ar.LocationBroadcastReceiver;
import app.ar.LocationServiceConnection;
import geo.ArCoreConfigurator;
import app.ar.ArSession;
import app.auth.AuthManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import me.RendererActiveData;
import app.capture.FrameListener;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import app.storage2.FileLogger;
import app.storage2.ProjectLogger;
import app.prefs.AppPreferences;
import app.gnss2.ConnectionManager;
import app.gnss2.ConnectionObserver;
import app.core.ListenerAdapter;
import app.tracking2.ArCoreSessionManager;
import app.display.DisplayChangeListener;
import app.math.DimensionUtils;
import display.DisplayUtils;
import logging.Logger2;
import app.overlay.RenderState;
import app.actions.ActivityCallbacks;
import app.viewmodel.CaptureViewModel;
import util.WindowUtils;
import app.callbacks.ActivityDelayedTask;
import app.callbacks.AlphaFadeClickListener;
import app.callbacks.CamerasToggleListener;
import app.callbacks.ClickHandler;
import app.callbacks.DelegateClickListener;
import app.callbacks.DepthPointsToggleListener;
import app.callbacks.DialogActionDispatcher;
import app.callbacks.ForwardClickListener;
import app.callbacks.GpsSubscriber;
import app.callbacks.HelpLinkClickListener;
import app.callbacks.LocationPermissionCallback;
import app.callbacks.LocationPermissionListener;
import app.callbacks.MainActivityAngleUpdater;
import app.callbacks.MainActivityChartUpdate;
import app.callbacks.MainActivityCountUpdater;
import app.callbacks.MainActivityTask;
import app.callbacks.MiniMapModeHandler;
import app.callbacks.NmeaObserver;
import app.callbacks.OrientationToggleListener;
import app.callbacks.OrientationToggleListener2;
import app.callbacks.PerformClickListener;
import app.callbacks.PreferenceToggleClickListener;
import app.callbacks.SyncModeClickListener;
import app.callbacks.TopViewClickListener;
import app.callbacks.ActionClickListener2;
import app.callbacks.ViewClickListener;
import app.callbacks.ViewVisibilityRunnable;
import app.callbacks.VisibilityRunnable;
import app.textfield.endicon.DelegateClickListener2;
import analytics.AppStatus;
import analytics.MixpanelEvents;
import app.dialog.DialogContext;
import app.gcp.ui.FadeDismissClickListener;
import app.gcp.ui.GcpSelectionDialog;
import app.gcp.ui.SwitchClickListener;
import app.gcp2.GcpCollection;
import app.dialogs.OnboardingDialog;
import app.dialogs.ToolsBottomSheet;
import app.ui.dispatch.ReportDialog;
import app.dialog4.GpsHelper;
import app.dialog4.RequestLocationPermissionListener;
import app.dialog3.ProgressDialog;
import ui.PressFadeListener;
import app.gcp4.GcpFiles;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.gardelio.R;
import com.gardelio.location.LocationService;
import com.gardelio.location.LocationSources;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;
import com.gardelio.views.BlurIndicator;
import com.gardelio.views.ImageCount;
import com.gardelio.views.TagDetectionFragment;
import com.gardelio.views.buttons.AccountButton;
import com.gardelio.views.buttons.ProjectButton;
import com.gardelio.views.buttons.capture.StartButton;

import java.util.List;
import android.view.WindowManager;
import android.content.DialogInterface;
import android.content.Context;
import androidx.fragment.app.DialogFragment;

/**
 * onCreate passes this activity twice to the ArFrameController constructor, once as the
 * ActivityHost it implements. The update methods below hand their work to runOnUiThread, so they
 * can be called from any thread.
 */
public class MainActivity extends BaseActivity implements
        ArFrameController.ActivityHost
{
    /**
     * Passed twice to updateScanProgress when restoreMainState resets the displayed values.
     */
    public static final int ZERO = 0;

    /**
     * This and sceneDisposable are disposed in onPause whenever they are not null.
     */
    public Disposable mainDisposable;

    public Disposable sceneDisposable;

    /**
     * Holds the minimap views. applyMiniMapLayout rewrites its layout params for the extended,
     * landscape and portrait sizes, and onCreate shows or hides it from the showMinimapState
     * preference.
     */
    public FrameLayout miniMapContainer;

    /**
     * The minimap view inside miniMapContainer. onDestroy releases its renderer and sets this to
     * null; onPause and postMiniMapUpdate check for null before using it.
     */
    public MiniMap miniMap;

    /**
     * A fresh instance is created on each onCreate.
     */
    public MixpanelEvents captureState;

    /**
     * Holds the showMinimapState preference, read in onCreate and again in restoreMainState;
     * onCreate passes it to updateLocationState.
     */
    public boolean hasLocationPermission;

    /**
     * Snapshot of miniMapExtended taken in onCreate and in restoreMainState.
     */
    public boolean previousExtended;

    /**
     * The location prompt texts are loaded from resources in onCreate. On API levels above R,
     * onResume replaces this title and locationDescription with the precise variants.
     */
    public String locationTitle;

    public String locationPreciseTitle;

    public String locationDescription;

    public String locationPreciseDescription;

    public String enableLocationTitle;

    public StartButton startButton;

    /**
     * When set, closeAndOpenProjects dismisses it before leaving the activity.
     */
    public ProgressDialog activeDialog;

    public ImageCount imageCount;

    /**
     * When set, closeAndOpenProjects stops its minimap and dismisses it, and
     * onConfigurationChanged passes it the new orientation.
     */
    public ReportDialog overlayDialog;

    public ImageView imagesLogo;

    public CaptureViewModel viewModel;

    public ImageView exitMiniMapButton;

    public ImageView exitMiniMapXButton;

    /**
     * Dismissed in onConfigurationChanged if it is visible, so the sheet does not outlive a
     * rotation.
     */
    public ToolsBottomSheet dialogFragment;

    public ImageView topViewFollowBackground;

    public GcpSelectionDialog gcpDialog;

    public ProjectButton projectButton;

    public BlurIndicator blurIndicator;

    /**
     * Control areas. miniMapContainer holds the reset, expand, follow-camera, top-view and both
     * toggle layouts. The extend-mode layouts and the shrink layout are looked up on the whole
     * activity, and extendCameraModesLayout and shrinkMiniMapLayout only show while the minimap is
     * extended.
     */
    public ConstraintLayout infoButtonLayout;
    public ConstraintLayout settingsLayout;
    public ConstraintLayout cancelLayout;
    public ConstraintLayout expandMiniMapLayout;
    public ConstraintLayout resetMiniMapLayout;
    public ConstraintLayout followCameraLayout;
    public ConstraintLayout topViewLayout;
    public ConstraintLayout showDepthPointsLayout;
    public ConstraintLayout showCamerasLayout;
    public ConstraintLayout extendCameraModesLayout;
    public ConstraintLayout followCameraExtendLayout;
    public ConstraintLayout topViewExtendLayout;
    public ConstraintLayout shrinkMiniMapLayout;
    /**
     * Shown in place of the minimap when the showMinimapState preference is false. Its bottom
     * margin is 16 in landscape and 70 in portrait.
     */
    public ConstraintLayout eyeLayout;
    public ConstraintLayout toolsLayout;

    /**
     * Anchor for the start button in both orientations; onResume hides it when the session is
     * closed.
     */
    public ProgressBar progressBar;

    public TextView miniMapPreviewText;

    public TextView miniMapPreviewDetails;

    public TextView miniMapPreviewDetails2;

    public TextView extendMiniMapText;

    public TextView devBlackboxText;

    public AccountButton accountButton;

    public TagDetectionFragment tagDetectionFragment;

    public LinearLayout trackingStateLayout;

    /**
     * onResume creates and shows this only while the showOnboarding preference is set and the
     * field is still null, so repeated resumes do not stack dialogs.
     */
    public OnboardingDialog loadingDialog;

    /**
     * Handles drawing of 3D scene in the highest context
     */
    public GLSurfaceView surfaceView;

    /**
     * Created in onCreate and set to null at the end of onDestroy. Its activeData carries the
     * session state, location service, receiver and the bound and registered flags that the
     * lifecycle methods share.
     */
    public ArFrameController arController;

    public MiniMapRenderer.RendererMode miniMapMode = MiniMapRenderer.RendererMode.SYNC_WITH_MAIN_SCENE;

    public boolean topViewSelected = false;

    /**
     * Chooses between the extended and normal minimap layouts in restoreMainState,
     * showMiniMapControls and onConfigurationChanged.
     */
    public boolean miniMapExtended = false;

    /**
     * The one pending fade-out timer. Every path that shows or re-lays out the minimap controls
     * cancels it first, so two timers never change the same alphas.
     */
    public CountDownTimer hideTimer = null;

    /**
     * Read from the launching intent. When true, onResume skips the location permission and
     * location-enabled prompts.
     */
    public boolean backFromProjects = false;

    /**
     * A ProjectLogger sink. When it is set, restoreMainState removes it from Logger2 and clears
     * this field.
     */
    public ProjectLogger debugTree = null;

    public String detectionCollectionName = null;

    /**
     * Filled by the background thread started in each onStart; it keeps its earlier value, null at
     * first, until that thread finishes.
     */
    public List<GcpCollection> pendingItems = null;

    public boolean resumeFlag = false;

    public ActivityResultLauncher<Intent> intentLauncher =
            // Only help pages are opened through it; their result is not used.
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { });

    public final ActivityResultLauncher<String> permissionLauncher =
            // The notification permission request; the answer is not used here.
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> { });

    /**
     * Greys a view out to 30 percent alpha and blocks its clicks; enableView reverses both.
     */
    public void disableView(View view){
        view.setEnabled(false);
        view.setAlpha(0.3f);
    }

    public void enableView(View view){
        view.setEnabled(true);
        view.setAlpha(1);
    }
    /**
     * Also hides the account button's background; showSettings shows both again.
     */
    public void hideSettings(){
        settingsLayout.setVisibility(View.INVISIBLE);
        accountButton.setBackgroundVisibility(View.INVISIBLE);

    }

    /**
     * Stops the location service, releases the minimap and opens the projects list.
     */
    public void closeAndOpenProjects(){
        // Updates are stopped directly on the service's providers. requestingUpdates is cleared,
        // the GPS listener is removed and, if present, the network listener too, then the location
        // manager is nulled so a second call skips the removal.
        LocationService locationService = arController.activeData.locationService;
        if (locationService != null) {
            Object[] args = new Object[0];
            Logger2.logger.debug("Stop location service", args);
            locationService.requestingUpdates = false;
            LocationSources sources = locationService.providers;
            LocationManager locationManager = sources.locationManager;
            if (locationManager != null) {
                locationManager.removeUpdates(sources.gpsListener);
                LocationListener networkListener = sources.networkListener;
                if (networkListener != null) {
                    sources.locationManager.removeUpdates(networkListener);
                }
                sources.locationManager = null;
            }
        }
        // The renderer and any overlay or progress dialog are released before the activity
        // finishes.
        miniMap.releaseRenderer();
        if(overlayDialog!=null){
            overlayDialog.stopMiniMap();
            overlayDialog.dismiss();
        }
        if(activeDialog!=null){
            activeDialog.dismiss();
        }
        // Calling finish after startActivity removes this screen from the back stack, so going
        // back from the projects list does not return to it.
        Intent intent = new Intent(this, ProjectsActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    public void sendBackEvent() {
        // Writes an empty string to the crashDetection preference; onBackPressed calls this before
        // sending the task to the background.
        AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, "",this);
    }


    /**
     * Re-applies the current minimap view mode by clicking its mode button.
     */
    public void syncMiniMapMode(){
        // performClick runs the same listener a tap would, so the mode is re-applied through one
        // code path. MANIPULATION_MODE or a missing renderer leaves everything unchanged.
        if(miniMap!=null && miniMap.getRenderer()!=null){
            if(miniMap.getRenderer().getViewMode()==MiniMapRenderer.RendererMode.SYNC_WITH_MAIN_SCENE){
                followCameraLayout.performClick();
            }
            else if(miniMap.getRenderer().getViewMode()==MiniMapRenderer.RendererMode.TOP_VIEW_MODE){
                topViewLayout.performClick();
            }
        }
    }

    /**
     * Posts a MainActivityChartUpdate to the UI thread, so callers on other threads can report
     * progress. runOnUiThread runs it at once when already on the UI thread.
     */
    public void updateProgress(final float scanProgress, final int displayedDistanceTravelled, final int frames){
        runOnUiThread(new MainActivityChartUpdate(this, scanProgress, displayedDistanceTravelled ,frames));
    }

    /**
     * The location state change runs as a VisibilityRunnable on the UI thread.
     */
    public void updateLocationState(final boolean locActive) {
        runOnUiThread(new VisibilityRunnable(this, locActive));
    }

    /**
     * Tracking state changes run as a ViewVisibilityRunnable on the UI thread.
     */
    public void updateTrackingState(final boolean tracking) {
        runOnUiThread(new ViewVisibilityRunnable(this,tracking));
   }

    /**
     * Shows a dialog asking the user to install the missing AR service.
     */
    public final void showArInstallDialog() {

        // The switch below takes its title and message from the ArType in the DialogContext's
        // listener field. A value other than the two cases leaves the dialog with no title or
        // message.
        DialogContext dialogContext  = new DialogContext(this, ArSession.ArType.AR_CORE);
        AlertDialog dialog = new AlertDialog.Builder(dialogContext.context, R.style.AlertDialogCustom).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialogContext.context.getString(R.string.general_install), new FadeDismissClickListener(dialogContext, dialog, 1));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialogContext.context.getString(R.string.general_close), new SwitchClickListener(dialog, 1));
        switch (dialogContext.listener) {
            case AR_ENGINE:
                dialog.setTitle(dialogContext.context.getString(R.string.capture_arengine_missing_title));
                dialog.setMessage(dialogContext.context.getString(R.string.capture_arengine_missing_description));
                break;
            case AR_CORE:
                dialog.setTitle(dialogContext.context.getString(R.string.capture_arcore_missing_title));
                dialog.setMessage(dialogContext.context.getString(R.string.capture_arcore_missing_description));
                break;
            default:
                break;
        }
        // FLAG_NOT_FOCUSABLE is set before show and cleared only after edge-to-edge has been
        // applied to the dialog's decor view, so the window takes focus only once it is styled.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        // AlertDialog creates its buttons during show, so getButton returns them only from here
        // on, and the accent colours must be applied after show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dialogContext.context.getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dialogContext.context.getColor(R.color.colorAccent));
        WindowUtils.setEdgeToEdge(dialog.getWindow().getDecorView(), true);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity. The crash-detection preference is cleared and the
        // whole task moves to the background, which keeps this instance and its AR state alive.
        sendBackEvent();
        this.moveTaskToBack(true);
    }

    public void showSettings(){
        settingsLayout.setVisibility(View.VISIBLE);
        accountButton.setBackgroundVisibility(View.VISIBLE);
    }
    /**
     * Resets the buttons, counters and minimap texts to the idle capture state.
     */
    public void restoreMainState(){
        // Detaches the capture's debug sink so later logging no longer reaches it.
        if(debugTree!=null) {
            Logger2.removeSink(debugTree);
            debugTree = null;
        }

        AppPreferences prefs = AppPreferences.INSTANCE;
        // Read again so the flag follows preference changes made while capturing.
        hasLocationPermission = prefs.getBooleanPref(prefs.showMinimapState,this);
        previousExtended = miniMapExtended;
        arController.resetCounters();
        // Settings stay hidden while the minimap is extended, matching applyMiniMapLayout, which
        // hides them in that layout.
        if (!miniMapExtended) {
            showSettings();
        }

        // The start button is re-enabled and reset, the project button gets its idle drawables,
        // and the capture-only indicators and cancel button are hidden.
        enableView(startButton);

        projectButton.setBackground(projectButton.context.getDrawable(R.drawable.square));
        projectButton.folderImage.setImageDrawable(projectButton.context.getDrawable(R.drawable.ic_baseline_folder_open_24));
        imageCount.setVisibility(View.INVISIBLE);
        blurIndicator.setVisibility(View.INVISIBLE);

        imagesLogo.setVisibility(View.INVISIBLE);

        cancelLayout.setVisibility(View.INVISIBLE);


        miniMap.setEnabled(true);

        startButton.reset();
        toolsLayout.setVisibility(View.VISIBLE);

        // Closing the session state here is what makes applyMiniMapLayout and showMiniMapControls
        // treat the screen as idle, for example by showing the minimap preview texts.
        arController.changeSessionState(ArFrameController.SessionState.close);

        setProgressVisibility(View.VISIBLE);

        // Resets both displayed values to 0 through MainActivityAngleUpdater on the UI thread.
        updateScanProgress(ZERO,ZERO);

        blurIndicator.resetIndicator();
        // The preview texts only show in the normal minimap; applyMiniMapLayout hides them in the
        // extended one as well.
        if(!miniMapExtended) {

            miniMapPreviewText.setVisibility(View.VISIBLE);
            miniMapPreviewDetails.setVisibility(View.VISIBLE);
            miniMapPreviewDetails2.setVisibility(View.VISIBLE);
        }
        else{
            miniMapPreviewText.setVisibility(View.INVISIBLE);
            miniMapPreviewDetails.setVisibility(View.INVISIBLE);
            miniMapPreviewDetails2.setVisibility(View.INVISIBLE);
        }
        // new Handler() binds to the calling thread's looper, so ActivityDelayedTask runs 50 ms
        // later on that same thread, after the view changes above.
        new Handler().postDelayed(new ActivityDelayedTask(this, 1), 50);
    }

    /**
     * Visibility changes go through MainActivityCountUpdater on the UI thread.
     */
    public void setProgressVisibility(int visibility ){ runOnUiThread(new MainActivityCountUpdater(this, visibility)); }

    /**
     * Shows the minimap controls and fades them out after four seconds unless the minimap is extended.
     */
    public void showMiniMapControls() {
        // Cancelling first restarts the four-second window on each call instead of letting an
        // older timer hide the controls early.
        if (hideTimer!=null){
            hideTimer.cancel();
        }
        showDepthPointsLayout.setVisibility(View.VISIBLE);
        showCamerasLayout.setVisibility(View.VISIBLE);
        // Reset is offered only in MANIPULATION_MODE while the session is not closed.
        if(miniMap.getRenderer().getViewMode().equals(MiniMapRenderer.RendererMode.MANIPULATION_MODE) && !arController.activeData.sessionState.equals(ArFrameController.SessionState.close)) {
            resetMiniMapLayout.setVisibility(View.VISIBLE);
        }
        // The active mode's buttons, normal and extended, get the highlighted background and the
        // other mode's buttons the transparent one. In MANIPULATION_MODE neither branch runs, and
        // the backgrounds stay as they were.
        if(miniMap.getRenderer().getViewMode().equals(MiniMapRenderer.RendererMode.SYNC_WITH_MAIN_SCENE)){
            topViewLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
            followCameraLayout.setBackgroundResource(R.drawable.control_mode_background);
            topViewExtendLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
            followCameraExtendLayout.setBackgroundResource(R.drawable.control_mode_background);

        }

        if(miniMap.getRenderer().getViewMode().equals(MiniMapRenderer.RendererMode.TOP_VIEW_MODE)){
            topViewLayout.setBackgroundResource(R.drawable.control_mode_background);
            followCameraLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
            topViewExtendLayout.setBackgroundResource(R.drawable.control_mode_background);
            followCameraExtendLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
        }
        // With an extended minimap only the expand controls are hidden, the toggles stay, and no
        // fade timer is started.
        if(miniMapExtended) {
            extendMiniMapText.setVisibility(View.INVISIBLE);

            expandMiniMapLayout.setVisibility(View.INVISIBLE);
        }
        else {
            extendMiniMapText.setVisibility(View.VISIBLE);
            expandMiniMapLayout.setVisibility(View.VISIBLE);
            // Alphas return to 1 before the countdown so that a timer cancelled mid-fade does not
            // leave the controls faded.
            showDepthPointsLayout.setAlpha(1f);
            showCamerasLayout.setAlpha(1f);
            resetMiniMapLayout.setAlpha(1f);
            // Ticks every 50 ms over 4000 ms. The controls stay opaque for three seconds, then
            // alpha is the remaining time divided by 1000: 2500 ms left gives 1, and 400 ms left
            // gives 0.4.
            hideTimer = new  CountDownTimer(4000, 50) {
                @Override
                public void onTick(long millisUntilFinished) {

                    float alpha =(millisUntilFinished <= 1000) ? millisUntilFinished / 1000f : 1f;
                    // miniMapExtended is read on every tick rather than once, so a change during
                    // the countdown takes effect on the next tick.
                    if(miniMapExtended){
                        extendMiniMapText.setVisibility(View.INVISIBLE);
                        expandMiniMapLayout.setVisibility(View.INVISIBLE);
                    }
                    else {
                        showDepthPointsLayout.setAlpha(alpha);
                        showCamerasLayout.setAlpha(alpha);
                        // Here the reset button fades only when the mode is not MANIPULATION_MODE
                        // and the session is not closed.
                        if(!miniMap.getRenderer().getViewMode().equals(MiniMapRenderer.RendererMode.MANIPULATION_MODE) && !arController.activeData.sessionState.equals(ArFrameController.SessionState.close)) {
                            resetMiniMapLayout.setAlpha(alpha);
                        }
                    }
                    extendMiniMapText.setAlpha(alpha);
                    expandMiniMapLayout.setAlpha(alpha);
                }

                @Override
                public void onFinish() {
                    // At the end the expand controls are hidden. The toggles and reset button are
                    // hidden only for the normal minimap, with the same mode and session test as
                    // the fade, and every alpha returns to 1 so the next show starts opaque.
                    extendMiniMapText.setVisibility(View.INVISIBLE);
                    expandMiniMapLayout.setVisibility(View.INVISIBLE);
                    if(!miniMapExtended){
                        showDepthPointsLayout.setVisibility(View.INVISIBLE);
                        showCamerasLayout.setVisibility(View.INVISIBLE);
                        if(!miniMap.getRenderer().getViewMode().equals(MiniMapRenderer.RendererMode.MANIPULATION_MODE) && !arController.activeData.sessionState.equals(ArFrameController.SessionState.close)) {
                            resetMiniMapLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    extendMiniMapText.setAlpha(1f);
                    expandMiniMapLayout.setAlpha(1f);
                    showDepthPointsLayout.setAlpha(1f);
                    showCamerasLayout.setAlpha(1f);
                    resetMiniMapLayout.setAlpha(1f);
                }
            }.start();
        }
    }

    public void postMiniMapUpdate() {
        if (miniMap != null) {
            // post defers syncMiniMapMode to the minimap's message queue, so it runs on the UI
            // thread after the layout work already queued there.
            miniMap.post(this::syncMiniMapMode);
        }
    }

    /**
     * Switches the minimap between its extended (full screen) and normal layout
     * and adjusts the visibility and margins of its controls.
     */
    public void applyMiniMapLayout(boolean extended, int orientation) {
        // Screen size in pixels from DisplayUtils; only the normal layout uses it, to size the
        // minimap.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = DisplayUtils.getMetrics(display);
        float widthPx = metrics.widthPixels, heightPx = (float) metrics.heightPixels; // device  dimensions
        final ConstraintLayout.LayoutParams miniMapParams = (ConstraintLayout.LayoutParams) (miniMapContainer.getLayoutParams());
        boolean statusCloseRunnable;
        // True when there is no controller yet, as during onCreate, or when the session is closed.
        // It decides whether the idle preview texts and the reset button appear.
        if(arController==null || arController.activeData.sessionState.equals(ArFrameController.SessionState.close)) {
            statusCloseRunnable = true;
        } else {
            statusCloseRunnable = false;
        }
        // A running fade would otherwise keep changing the alphas of controls that this layout is
        // about to show or hide.
        if (hideTimer!=null){
            hideTimer.cancel();
        }
        showCamerasLayout.setAlpha(1f);
        showDepthPointsLayout.setAlpha(1f);
        resetMiniMapLayout.setAlpha(1f);
        if (miniMap != null) {

            miniMap.setExtended(extended);
            if(miniMap.getRenderer()!=null) {
                if(miniMap.getRenderer().getViewMode() == MiniMapRenderer.RendererMode.TOP_VIEW_MODE) {
                    // Re-applies the top view once the new layout is in place.
                    new Handler().postDelayed(() -> topViewLayout.performClick(), 50);
                }
            }
        }
        // Extended: the container fills its parent with no bottom margin, settings and the normal
        // mode buttons are hidden, and the extend-mode buttons, the shrink button and both toggles
        // show.
        if (extended) {
            hideSettings();
            miniMap.setExtended(true);
            miniMapParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            miniMapParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            miniMapParams.bottomMargin = 0;
            expandMiniMapLayout.setVisibility(View.INVISIBLE);
            extendMiniMapText.setVisibility(View.INVISIBLE);
            exitMiniMapXButton.setVisibility(View.INVISIBLE);
            exitMiniMapButton.setVisibility(View.INVISIBLE);
            topViewFollowBackground.setVisibility(View.INVISIBLE);
            topViewLayout.setVisibility(View.INVISIBLE);
            followCameraLayout.setVisibility(View.INVISIBLE);
            extendCameraModesLayout.setVisibility(View.VISIBLE);
            shrinkMiniMapLayout.setVisibility(View.VISIBLE);
            miniMapPreviewText.setVisibility(View.INVISIBLE);
            miniMapPreviewDetails.setVisibility(View.INVISIBLE);
            miniMapPreviewDetails2.setVisibility(View.INVISIBLE);
            showDepthPointsLayout.setVisibility(View.VISIBLE);
            showCamerasLayout.setVisibility(View.VISIBLE);
            if(miniMap.getRenderer()!=null && miniMap.getRenderer().getViewMode().equals(MiniMapRenderer.RendererMode.MANIPULATION_MODE) && !statusCloseRunnable) {
                resetMiniMapLayout.setVisibility(View.VISIBLE);
            }
            // The toggle backgrounds are refreshed from the stored preferences, so the extended
            // view shows the current choices.
            AppPreferences prefs = AppPreferences.INSTANCE;
            setShowDepthBackground(prefs.isDepthPointsInMinimap(this));
            setShowCamerasBackground(prefs.isCamerasInMinimap(this));
            resetMiniMapLayout.setAlpha(1f);
            // In the extended layout this layout's left and bottom margins drop to 0; the normal
            // layout sets them back to 62 and 16 through DimensionUtils.toPixels.
            ConstraintLayout cameraModesLayout = findViewById(R.id.constraintLayout);
            final ConstraintLayout.LayoutParams cameraModesLayoutParams = (ConstraintLayout.LayoutParams) (cameraModesLayout.getLayoutParams());
            cameraModesLayoutParams.leftMargin = 0;
            cameraModesLayoutParams.bottomMargin = 0;
            cameraModesLayout.setLayoutParams(cameraModesLayoutParams);
            // The card around the minimap loses its margins, which are 3 on every side in the
            // normal layout.
            CardView miniMapCardView = (CardView) (miniMapContainer.findViewById(R.id.cardview_main_activity_miniamp));

            final ConstraintLayout.LayoutParams miniMapParams2 = (ConstraintLayout.LayoutParams) (miniMapCardView.getLayoutParams());

            miniMapParams2.leftMargin = 0;
            miniMapParams2.bottomMargin = 0;
            miniMapParams2.rightMargin = 0;
            miniMapParams2.topMargin = 0;
            miniMapCardView.setLayoutParams(miniMapParams2);

            // Extended placement: the depth toggle sits 18 from the top and right, the cameras
            // toggle sits to its left and is top-aligned with it, and the reset button is 16 from
            // the bottom.
            ConstraintLayout.LayoutParams showDepthLayoutParams = (ConstraintLayout.LayoutParams) (showDepthPointsLayout.getLayoutParams());
            showDepthLayoutParams.rightMargin = (int) DimensionUtils.toPixels(this, 1, 18);
            showDepthLayoutParams.topMargin = (int) DimensionUtils.toPixels(this, 1, 18);
            showDepthPointsLayout.setLayoutParams(showDepthLayoutParams);

            ConstraintLayout.LayoutParams showCamerasLayoutParams = (ConstraintLayout.LayoutParams) (showCamerasLayout.getLayoutParams());
            showCamerasLayoutParams.rightMargin = (int) DimensionUtils.toPixels(this, 1, 61);
            showCamerasLayoutParams.topMargin = 0;
            showCamerasLayoutParams.rightToLeft = showDepthPointsLayout.getId();
            showCamerasLayoutParams.topToTop = showDepthPointsLayout.getId();
            showCamerasLayout.setLayoutParams(showCamerasLayoutParams);

            ConstraintLayout.LayoutParams resetLayoutParams = (ConstraintLayout.LayoutParams) (resetMiniMapLayout.getLayoutParams());
            resetLayoutParams.bottomMargin = (int) DimensionUtils.toPixels(this, 1, 16);
            resetMiniMapLayout.setLayoutParams(resetLayoutParams);

        } else {
            // With no controller, as when onCreate calls this, settings keep their current
            // visibility. Otherwise they are hidden while the session is open and shown in any
            // other state.
            if(arController != null) {
                if (arController.activeData.sessionState.equals(ArFrameController.SessionState.open)) {
                    hideSettings();
               }
                else {
                   showSettings();
               }
            }
            exitMiniMapXButton.setVisibility(View.VISIBLE);
            exitMiniMapButton.setVisibility(View.VISIBLE);
            topViewFollowBackground.setVisibility(View.VISIBLE);
            topViewLayout.setVisibility(View.VISIBLE);
            followCameraLayout.setVisibility(View.VISIBLE);
            extendCameraModesLayout.setVisibility(View.INVISIBLE);
            shrinkMiniMapLayout.setVisibility(View.INVISIBLE);
            expandMiniMapLayout.setVisibility(View.INVISIBLE);
            extendMiniMapText.setVisibility(View.INVISIBLE);
            // While the session is active the preview texts, toggles and reset button are hidden;
            // when idle the preview texts and both toggles show.
            if(!statusCloseRunnable) {
                miniMapPreviewText.setVisibility(View.INVISIBLE);
                miniMapPreviewDetails.setVisibility(View.INVISIBLE);
                miniMapPreviewDetails2.setVisibility(View.INVISIBLE);
                showDepthPointsLayout.setVisibility(View.INVISIBLE);
                showCamerasLayout.setVisibility(View.INVISIBLE);
                resetMiniMapLayout.setVisibility(View.INVISIBLE);
            }
            else {
                miniMapPreviewText.setVisibility(View.VISIBLE);
                miniMapPreviewDetails.setVisibility(View.VISIBLE);
                miniMapPreviewDetails2.setVisibility(View.VISIBLE);
                showCamerasLayout.setVisibility(View.VISIBLE);
                showDepthPointsLayout.setVisibility(View.VISIBLE);
            }
            // Runs after the branch above, so in MANIPULATION_MODE with a session that is not
            // closed the reset button ends up visible, even though the capturing branch hid it.
            if(miniMap!=null && miniMap.getRenderer()!=null && miniMap.getRenderer().getViewMode().equals(MiniMapRenderer.RendererMode.MANIPULATION_MODE) && !statusCloseRunnable) {
                resetMiniMapLayout.setVisibility(View.VISIBLE);
            }
            ConstraintLayout cameraModesLayout = findViewById(R.id.constraintLayout);
            final ConstraintLayout.LayoutParams cameraModesLayoutParams = (ConstraintLayout.LayoutParams) (cameraModesLayout.getLayoutParams());
            cameraModesLayoutParams.leftMargin = (int) DimensionUtils.toPixels(this, 1, 62);
            cameraModesLayoutParams.bottomMargin = (int) DimensionUtils.toPixels(this, 1, 16);
            cameraModesLayout.setLayoutParams(cameraModesLayoutParams);
            // Normal placement: the depth toggle sits 4 from the top and right, the cameras toggle
            // sits 51 below it and is right-aligned with it, and the reset button is 4 from the
            // bottom.
            ConstraintLayout.LayoutParams showDepthLayoutParams = (ConstraintLayout.LayoutParams) (showDepthPointsLayout.getLayoutParams());
            showDepthLayoutParams.rightMargin = (int) DimensionUtils.toPixels(this, 1, 4);
            showDepthLayoutParams.topMargin = (int) DimensionUtils.toPixels(this, 1, 4);
            showDepthPointsLayout.setLayoutParams(showDepthLayoutParams);

            ConstraintLayout.LayoutParams showCamerasLayoutParams = (ConstraintLayout.LayoutParams) (showCamerasLayout.getLayoutParams());
            showCamerasLayoutParams.rightMargin = 0;
            showCamerasLayoutParams.topMargin = (int) DimensionUtils.toPixels(this, 1, 51);
            showCamerasLayoutParams.topToTop = showDepthPointsLayout.getId();
            showCamerasLayoutParams.rightToRight = showDepthPointsLayout.getId();
            showCamerasLayout.setLayoutParams(showCamerasLayoutParams);

            ConstraintLayout.LayoutParams resetLayoutParams = (ConstraintLayout.LayoutParams) (resetMiniMapLayout.getLayoutParams());
            resetLayoutParams.bottomMargin = (int) DimensionUtils.toPixels(this, 1, 4);
            resetMiniMapLayout.setLayoutParams(resetLayoutParams);
            CardView miniMapCardView = (CardView) (miniMapContainer.findViewById(R.id.cardview_main_activity_miniamp));
            final ConstraintLayout.LayoutParams miniMapParams2 = (ConstraintLayout.LayoutParams) (miniMapCardView.getLayoutParams());
            miniMapParams2.leftMargin = (int) DimensionUtils.toPixels(this, 1, 3);
            miniMapParams2.bottomMargin = (int) DimensionUtils.toPixels(this, 1, 3);
            miniMapParams2.rightMargin = (int) DimensionUtils.toPixels(this, 1, 3);
            miniMapParams2.topMargin = (int) DimensionUtils.toPixels(this, 1, 3);
            miniMapCardView.setLayoutParams(miniMapParams2);
            // Landscape takes half the screen in each direction, so 2400 by 1080 gives 1200 by
            // 540. Portrait sets the width to the screen width divided by 1.05 and the height to
            // that width times width over height. So 1080 by 2400 gives 1028 by 462, the screen's
            // proportions turned sideways, with a bottom margin of 70.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                miniMapParams.height = (int) (heightPx / 2.0f);
                miniMapParams.width = (int) (widthPx / 2.0f);
                miniMapParams.bottomMargin = 0;
            } else {
                miniMapParams.width = (int) (widthPx / 1.05f);
                miniMapParams.height = (int) (miniMapParams.width / (heightPx / widthPx));
                miniMapParams.bottomMargin = (int) DimensionUtils.toPixels(this, 1, 70);
            }
        }
        // The params object is applied once for both branches, then the current mode is re-applied
        // after layout through postMiniMapUpdate.
        miniMapContainer.setLayoutParams(miniMapParams);
        postMiniMapUpdate();
    }

    /**
     * Visible only for internal users while ConnectionManager reports no connection; for all other
     * users it stays invisible.
     */
    public void updateInfoButton(){
        AuthManager authManager = AuthManager.INSTANCE;
        if(authManager.isInternalUser(this)) {

            ConnectionManager manager = ConnectionManager.instance;
            if(manager.isConnected)
                infoButtonLayout.setVisibility(View.INVISIBLE);
            else
                infoButtonLayout.setVisibility(View.VISIBLE);

        } else{
            infoButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * dark_blue_circle marks an active toggle and circle_background an inactive one;
     * setShowDepthBackground uses the same pair.
     */
    public void setShowCamerasBackground(boolean isActive){
        if(isActive)
            showCamerasLayout.setBackgroundResource(R.drawable.dark_blue_circle);
        else
            showCamerasLayout.setBackgroundResource(R.drawable.circle_background);
    }

    public void setShowDepthBackground(boolean isActive){
        if(isActive)
            showDepthPointsLayout.setBackgroundResource(R.drawable.dark_blue_circle);
        else
            showDepthPointsLayout.setBackgroundResource(R.drawable.circle_background);
    }

    /**
     * Hands the two values to MainActivityAngleUpdater on the UI thread.
     */
    public void updateScanProgress(float first, float second) {
        runOnUiThread(new MainActivityAngleUpdater(this, first, second));
    }

    /**
     * Adjusts the view after the device orientation changes. Updates values in minimap.
     * @param newConfiguration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // onResume also calls this 200 ms after each resume with the current configuration, so the
        // layout is rebuilt even when no configuration change arrived.
        super.onConfigurationChanged(newConfiguration);

        // A visible tools sheet is dismissed rather than carried across the layout change.
        if(dialogFragment!=null && dialogFragment.isVisible()){
            dialogFragment.dismiss();

        }

        // Landscape: the start button sits at the surface view's right edge, vertically centred on
        // the progress bar. The project button sits 82 below its top and the cancel button sits
        // above it, both aligned to its end.
        if (newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) (startButton.getLayoutParams());


            constraintLayoutParams.rightToRight = surfaceView.getId();
            constraintLayoutParams.rightMargin = 0;
            constraintLayoutParams.leftToRight = ConstraintLayout.LayoutParams.UNSET;
            constraintLayoutParams.bottomToBottom = progressBar.getId();
            constraintLayoutParams.bottomMargin = 0;
            constraintLayoutParams.topToTop = progressBar.getId();
            constraintLayoutParams.topMargin = 0;
            constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            constraintLayoutParams.endToEnd = surfaceView.getId();
            startButton.setLayoutParams(constraintLayoutParams);

            ConstraintLayout.LayoutParams projectButtonLayoutParams = (ConstraintLayout.LayoutParams) (projectButton.getLayoutParams());

            projectButtonLayoutParams.rightToRight = startButton.getId();
            projectButtonLayoutParams.rightMargin = 0;
            projectButtonLayoutParams.leftToLeft = startButton.getId();
            projectButtonLayoutParams.leftMargin = 0;
            projectButtonLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            projectButtonLayoutParams.topToTop = startButton.getId();
            projectButtonLayoutParams.topMargin = (int) DimensionUtils.toPixels(this, 1, 82);
            projectButtonLayoutParams.startToStart = startButton.getId();
            projectButtonLayoutParams.endToEnd = startButton.getId();
            // Wider than the start button at the screen's edge: their ends line up.
            projectButtonLayoutParams.horizontalBias = 1f;
            projectButton.setLayoutParams(projectButtonLayoutParams);


            ConstraintLayout.LayoutParams cancelLayoutParams = (ConstraintLayout.LayoutParams) (cancelLayout.getLayoutParams());

            cancelLayoutParams.rightToRight = startButton.getId();
            cancelLayoutParams.rightMargin = 0;
            cancelLayoutParams.leftToLeft = startButton.getId();
            cancelLayoutParams.leftMargin = 0;
            cancelLayoutParams.bottomToTop = startButton.getId();
            cancelLayoutParams.bottomMargin = 0;
            cancelLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            cancelLayoutParams.startToStart = startButton.getId();
            cancelLayoutParams.endToEnd = startButton.getId();
            cancelLayoutParams.horizontalBias = 1f;
            cancelLayout.setLayoutParams(cancelLayoutParams);

            // The image count sits left of the start button and is vertically centred on it; the
            // portrait horizontal anchors are unset so they do not compete with endToStart.
            ConstraintLayout.LayoutParams imageCountLayoutParams = (ConstraintLayout.LayoutParams) (imageCount.getLayoutParams());
            imageCountLayoutParams.bottomToBottom = startButton.getId();
            imageCountLayoutParams.endToStart = startButton.getId();
            imageCountLayoutParams.topToTop = startButton.getId();
            imageCountLayoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            imageCountLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            imageCountLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            imageCount.setLayoutParams(imageCountLayoutParams);

            // The eye and shrink buttons sit 16 from the bottom in landscape and 70 in portrait.
            ConstraintLayout.LayoutParams eyeParams =(ConstraintLayout.LayoutParams) (eyeLayout.getLayoutParams());
            eyeParams.bottomMargin =  (int) DimensionUtils.toPixels(this, 1, 16);
            eyeLayout.setLayoutParams(eyeParams);

            ConstraintLayout.LayoutParams shrinkMiniParams =(ConstraintLayout.LayoutParams) (shrinkMiniMapLayout.getLayoutParams());
            shrinkMiniParams.bottomMargin =  (int) DimensionUtils.toPixels(this, 1, 16);
            shrinkMiniMapLayout.setLayoutParams(shrinkMiniParams);
        }
        else{


            // Portrait: the start button is centred horizontally on the progress bar and
            // vertically on settings. The project button goes between the eye button and the start
            // button at bias 0.53, and cancel goes between the start button and settings at bias
            // 0.48.
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) (startButton.getLayoutParams());


            constraintLayoutParams.bottomToBottom = settingsLayout.getId();
            constraintLayoutParams.bottomMargin = 0;
            constraintLayoutParams.topToTop = settingsLayout.getId();
            constraintLayoutParams.topMargin = 0;
            constraintLayoutParams.rightToRight = progressBar.getId();
            constraintLayoutParams.rightMargin = 0;
            constraintLayoutParams.leftToLeft = progressBar.getId();
            constraintLayoutParams.leftMargin = 0;
            constraintLayoutParams.startToStart = progressBar.getId();
            constraintLayoutParams.endToEnd = progressBar.getId();
            startButton.setLayoutParams(constraintLayoutParams);

            ConstraintLayout.LayoutParams projectButtonLayoutParams = (ConstraintLayout.LayoutParams) (projectButton.getLayoutParams());

            projectButtonLayoutParams.bottomToBottom = startButton.getId();
            projectButtonLayoutParams.bottomMargin = 0;
            projectButtonLayoutParams.topToTop = startButton.getId();
            projectButtonLayoutParams.topMargin = 0;
            projectButtonLayoutParams.startToStart = eyeLayout.getId();
            projectButtonLayoutParams.endToEnd = startButton.getId();
            projectButtonLayoutParams.horizontalBias = 0.53f;
            projectButton.setLayoutParams(projectButtonLayoutParams);

            ConstraintLayout.LayoutParams cancelLayoutParams = (ConstraintLayout.LayoutParams) (cancelLayout.getLayoutParams());
            cancelLayoutParams.bottomToBottom = startButton.getId();
            cancelLayoutParams.bottomMargin = 0;
            cancelLayoutParams.topToTop = startButton.getId();
            cancelLayoutParams.topMargin = 0;
            cancelLayoutParams.startToStart = startButton.getId();
            cancelLayoutParams.endToEnd = settingsLayout.getId();
            cancelLayoutParams.horizontalBias = 0.48f;
            // The landscape anchors, bottomToTop among them, are unset so that switching back from
            // landscape does not leave cancel tied above the start button.
            cancelLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            cancelLayoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            cancelLayoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            cancelLayoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;

            cancelLayout.setLayoutParams(cancelLayoutParams);

            ConstraintLayout.LayoutParams eyeParams =(ConstraintLayout.LayoutParams) (eyeLayout.getLayoutParams());
            eyeParams.bottomMargin =  (int) DimensionUtils.toPixels(this, 1, 70);
            eyeLayout.setLayoutParams(eyeParams);

            ConstraintLayout.LayoutParams shrinkMiniParams =(ConstraintLayout.LayoutParams) (shrinkMiniMapLayout.getLayoutParams());
            shrinkMiniParams.bottomMargin =  (int) DimensionUtils.toPixels(this, 1, 70);
            shrinkMiniMapLayout.setLayoutParams(shrinkMiniParams);

            ConstraintLayout.LayoutParams imageCountLayoutParams = (ConstraintLayout.LayoutParams) (imageCount.getLayoutParams());
            imageCountLayoutParams.bottomToBottom = startButton.getId();
            // endToStart was set in landscape and has to be cleared here for the image count to
            // centre under its anchor.
            imageCountLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            imageCountLayoutParams.topToTop = startButton.getId();
            imageCountLayoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            // Centred under the eye button for the normal minimap and under the shrink button when
            // the minimap is extended.
            if (!miniMapExtended) {

                imageCountLayoutParams.endToEnd = eyeLayout.getId();
                imageCountLayoutParams.startToStart = eyeLayout.getId();

            }
            else {

                imageCountLayoutParams.endToEnd = shrinkMiniMapLayout.getId();
                imageCountLayoutParams.startToStart = shrinkMiniMapLayout.getId();
            }
            imageCount.setLayoutParams(imageCountLayoutParams);
        }
        // The minimap is re-laid out for the new orientation with the current extended flag, its
        // mode is re-applied, and an open overlay dialog is told the orientation.
        applyMiniMapLayout(miniMapExtended, newConfiguration.orientation);
        postMiniMapUpdate();
        if(overlayDialog!=null){
            overlayDialog.applyOrientation(newConfiguration.orientation);
        }

    }

    /**
     * <b>onCreate</b> method
     * Main call when the activity is created
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView must come before every findViewById, the listeners are
        // attached before performClick applies the stored minimap mode, and surfaceView and
        // miniMap must be found before the ArFrameController is built around them.
        super.onCreate(savedInstanceState);

        WindowUtils.setEdgeToEdge(getWindow().getDecorView(),true);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getBoolean returns false when the extra is missing, so an ordinary launch still
        // shows the location prompts.
        if(bundle!=null){
            backFromProjects = bundle.getBoolean("backFromProjectsActivity");
        }
        // A FileLogger sink is added only when Logger2 has none, so recreating the activity does
        // not add a second one.
        if(Logger2.sinks.length == 0) {
            Logger2.addSink(new FileLogger(this, true));
        }
        AppPreferences prefs = AppPreferences.INSTANCE;
        AuthManager authManager = AuthManager.INSTANCE;
        // Refreshes auth with a LocationPermissionCallback; further down, when the device is
        // online, it refreshes again with a LocationPermissionListener.
        authManager.refreshAndReport(this, new LocationPermissionCallback(this, prefs));
        // Loads the OpenCV native libraries packaged with the app.
        org.opencv.android.OpenCVLoader.initDebug();
        captureState = new MixpanelEvents();
        hasLocationPermission = prefs.getBooleanPref(prefs.showMinimapState,this);
        previousExtended = miniMapExtended;


        setContentView(R.layout.activity_main);

        startButton = (StartButton) findViewById(R.id.startbutton_main);
        imageCount = (ImageCount) findViewById(R.id.imagecount_main_without_blur);
        projectButton = (ProjectButton) findViewById(R.id.projectbutton_main);
        infoButtonLayout = (ConstraintLayout) findViewById(R.id.info_button_constraint_layout_main);
        settingsLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_main_settings);
        cancelLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_main_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_main);
        trackingStateLayout = (LinearLayout) findViewById(R.id.linearlayout_main_tracking_state);
        devBlackboxText = (TextView) findViewById(R.id.textview_main_dev_blackbox);
        surfaceView = (GLSurfaceView) findViewById(R.id.surfaceview_main);
        // The image count and the blur indicator share the same maximum of 4000.
        imageCount.setMax(4000);

        miniMapContainer = (FrameLayout) findViewById(R.id.fragmentlayout_main_activity_miniamp);
        miniMap =  miniMapContainer.findViewById(R.id.surfaceview_main_activity_miniamp);
        resetMiniMapLayout = miniMapContainer.findViewById(R.id.constraintlayout_main_activity_reset_minimap);
        expandMiniMapLayout = miniMapContainer.findViewById(R.id.constraintlayout_main_activity_expend_minimap);
        followCameraLayout = miniMapContainer.findViewById(R.id.imageview_main_activity_minimap_follow_camera);
        topViewLayout =  miniMapContainer.findViewById(R.id.constraintlayout_main_activity_top_view);
        followCameraExtendLayout = findViewById(R.id.imageview_main_activity_minimap_follow_camera_extend);
        topViewExtendLayout = findViewById(R.id.constraintlayout_main_activity_top_view_extend);
        exitMiniMapButton = miniMapContainer.findViewById(R.id.imageview_main_activity_exit_minimap);
        showDepthPointsLayout = miniMapContainer.findViewById(R.id.constraintlayout_main_activity_show_depth_points);
        showCamerasLayout = miniMapContainer.findViewById(R.id.constraintlayout_main_activity_show_cameras);
        miniMapPreviewText =  miniMapContainer.findViewById(R.id.textview_minimap_preview);
        miniMapPreviewDetails =  miniMapContainer.findViewById(R.id.textview_minimap_preview_details);
        miniMapPreviewDetails2 =  miniMapContainer.findViewById(R.id.textview_minimap_preview_details2);
        extendMiniMapText = miniMapContainer.findViewById(R.id.textview_main_activity_extend_minimap);
        extendCameraModesLayout = findViewById(R.id.constraintlayout_main_activity_extend_camera_modes);
        shrinkMiniMapLayout = findViewById(R.id.constraintlayout_main_activity_shrink_minimap);
        exitMiniMapXButton = miniMapContainer.findViewById(R.id.imageview_main_activity_exit_minimap_x);
        topViewFollowBackground =  miniMapContainer.findViewById(R.id.imageview_main_activity_minimap_topview_follow_background);
        toolsLayout = findViewById(R.id.constraintlayout_main_tools);

        // These two are fragments declared in the layout, so they come from the fragment manager
        // and not from findViewById.
        accountButton = (AccountButton)(this.getSupportFragmentManager().findFragmentById(R.id.accountbutton_main));
        tagDetectionFragment = (TagDetectionFragment)(this.getSupportFragmentManager().findFragmentById(R.id.tag_detection_count_fragment));

        toolsLayout.setVisibility(View.VISIBLE);

        blurIndicator = (BlurIndicator) findViewById(R.id.blurindicator_main);

        blurIndicator.setImagesMax(4000);

        imagesLogo = (ImageView) blurIndicator.findViewById(R.id.imageview_main_activity_images_logo);

        // The starting visibility is the normal, non-extended minimap layout.
        exitMiniMapXButton.setVisibility(View.VISIBLE);
        exitMiniMapButton.setVisibility(View.VISIBLE);
        topViewFollowBackground.setVisibility(View.VISIBLE);
        topViewLayout.setVisibility(View.VISIBLE);
        followCameraLayout.setVisibility(View.VISIBLE);
        extendCameraModesLayout.setVisibility(View.INVISIBLE);
        shrinkMiniMapLayout.setVisibility(View.INVISIBLE);
        extendMiniMapText.setVisibility(View.INVISIBLE);
        expandMiniMapLayout.setVisibility(View.INVISIBLE);

        infoButtonLayout.setOnClickListener(new HelpLinkClickListener(this));
        resetMiniMapLayout.setOnClickListener(new PerformClickListener(this));
        showDepthPointsLayout.setOnClickListener(new DepthPointsToggleListener(this));
        showCamerasLayout.setOnClickListener(new CamerasToggleListener(this));
        setShowCamerasBackground(prefs.isCamerasInMinimap(this));
        setShowDepthBackground(prefs.isDepthPointsInMinimap(this));
        eyeLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_main_activity_eye);
        expandMiniMapLayout.setOnClickListener(new OrientationToggleListener(this));
        shrinkMiniMapLayout.setOnClickListener(new OrientationToggleListener2(this));
        exitMiniMapButton.setOnClickListener(new PreferenceToggleClickListener(this));
        // True shows the minimap and hides the eye button; false does the opposite.
        final boolean bOption= prefs.getBooleanPref(prefs.showMinimapState, this);
        if(bOption) {
            eyeLayout.setVisibility(View.INVISIBLE);
            miniMapContainer.setVisibility(View.VISIBLE);
        }
        else {
            eyeLayout.setVisibility(View.VISIBLE);
            miniMapContainer.setVisibility(View.INVISIBLE);
        }
        eyeLayout.setOnClickListener(new AlphaFadeClickListener(this));



        // Top view starts highlighted. performClick on the stored mode then runs that mode's
        // listener, which is why the listeners are set just before it.
        followCameraLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
        topViewLayout.setBackgroundResource(R.drawable.control_mode_background);
        followCameraExtendLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
        topViewExtendLayout.setBackgroundResource(R.drawable.control_mode_background);
        followCameraLayout.setOnClickListener(new SyncModeClickListener(this));
        followCameraExtendLayout.setOnClickListener(new ForwardClickListener(this));
        topViewLayout.setOnClickListener(new TopViewClickListener(this));
        topViewExtendLayout.setOnClickListener(new DelegateClickListener(this));
        // restore the last selected minimap mode
        boolean bIsFollowCamMode = prefs.getBooleanPref(AppPreferences.isMinimapFollowModeSelected, MainActivity.this);
        if(bIsFollowCamMode) {
            followCameraLayout.performClick();
        }
        else
            topViewLayout.performClick();
        // Mode changes made inside the minimap are reported to MiniMapModeHandler.
        miniMap.setCameraModeListener(new MiniMapModeHandler(this));
        // handling start
        startButton.setOnClickListener(new ClickHandler(this,1));

        // handling project
        projectButton.setOnClickListener(new ActionClickListener2(this,0));

        // handling settings
        settingsLayout.setOnClickListener(new ViewClickListener(this,1));

        // Runs before arController exists, so applyMiniMapLayout treats the screen as idle and
        // leaves the settings visibility alone.
        applyMiniMapLayout(false, getResources().getConfiguration().orientation);

        cancelLayout.setOnClickListener(new DelegateClickListener2(this,2));

        // The tools area reacts to touch events rather than clicks, with PressFadeListener
        // wrapping the dispatcher.
        toolsLayout.setOnTouchListener(new PressFadeListener(new DialogActionDispatcher(this,2)));

        updateLocationState(hasLocationPermission);

        locationTitle = getString(R.string.permission_location_title);
        locationPreciseTitle = getString(R.string.permission_location_precise_title);
        locationDescription = getString(R.string.permission_location_description);
        locationPreciseDescription = getString(R.string.permission_location_precise_description);
        enableLocationTitle = getString(R.string.permission_enable_location_title);

        // ArFrameController receives this activity twice and the minimap. RenderState connects it
        // to the surface view with the app's assets.
        ArFrameController controller = arController = new ArFrameController(this, this, miniMap);
        new RenderState(surfaceView, controller, getAssets());

        miniMap.setContext(this);

        RendererActiveData state = arController.activeData;
        // The service connection and broadcast receiver stored here are what onStart binds,
        // onResume registers, onPause unregisters and onStop unbinds.
        state.serviceConnection = new LocationServiceConnection(arController);
        state.receiver = new LocationBroadcastReceiver(arController);

        android.app.NotificationManager mgr = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Cancels every notification this app has posted.
        mgr.cancelAll();
        if(NetworkUtils.isConnected(this))
            authManager.refreshAndReport(this, new LocationPermissionListener(this));
        // Asked only on API 33 and above, once appOpenCountForNotification has reached 5, and only
        // while the permission is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && prefs.getIntPref(AppPreferences.appOpenCountForNotification, MainActivity.this) >= 5
                && ContextCompat.checkSelfPermission(this,Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }

        ConnectionManager connectionManager = ConnectionManager.instance;
        // The shared ConnectionManager gets status OTHER and this activity as its context each
        // time the activity is created.
        connectionManager.connectionStatus = AppStatus.OTHER;
        connectionManager.context = this;

        // The view model is scoped to this activity; onDestroy clears the view model store.
        viewModel = new ViewModelProvider(this).get(CaptureViewModel.class);
    }


    @Override
    public void onDestroy() {
        // The minimap renderer is released first and the field nulled, so the null checks in
        // postMiniMapUpdate and onPause skip it from then on.
        if(miniMap!=null){
            miniMap.releaseRenderer();
            miniMap = null;
        }
        ArFrameController controller = arController;
        if(controller!=null)
        {
            // The state is set to close before the ARCore session closes. The manager's session
            // and the controller's arSession are then both nulled, so a closed session is not
            // reused.
            controller.activeData.setSessionState(ArFrameController.SessionState.close);
            ArSession session = controller.arSession;
            if (session != null) {
                ArCoreSessionManager manager = (ArCoreSessionManager) session;
                Session arCoreSession = manager.session;
                if (arCoreSession != null) {
                    arCoreSession.close();
                    manager.session = null;
                }
                controller.arSession = null;
            }
            Runtime runtime = Runtime.getRuntime();
            // Integer division by 1048576 gives whole mebibytes. With 85 used of 512, the text
            // reads "MemoryUsed 85  from 512 | close MainActivity", where the extra space pads
            // values under 100.
            long usedMegabytes = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
            long maxMegabytes = runtime.maxMemory() / 1048576L;
            String message = new StringBuilder().append("MemoryUsed ").append(usedMegabytes)
                    .append(usedMegabytes >= 100L ? "" : " ").append(" from ").append(maxMegabytes).append(" | ").append("close MainActivity").toString();
            Object[] args = new Object[0];
            Logger2.logger.info(message, args);
            // The renderers are closed, then the thermal status listener is removed on API 29 and
            // above, where PowerManager offers that call.
            arController.closeRenderers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && controller.thermalListener != null) {
                ((PowerManager) getSystemService(Context.POWER_SERVICE)).removeThermalStatusListener(controller.thermalListener);
            }
            // Cleared last, after all the teardown that still reads it.
            arController = null;
        }
        // Clearing the store clears CaptureViewModel before super.onDestroy runs.
        ViewModelStore vms = this.getViewModelStore();
        vms.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 4 is the camera request made in onResume. When it was denied and no
        // rationale should be shown, GpsHelper shows its dialog with the same code.
        if (requestCode == 4 && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
            GpsHelper.showLocationDialog(getString(R.string.permission_camera_title),
                    getString(R.string.permission_camera_description), 4, this);
        }
    }

    /**
     * Checks AR availability and permissions, creates the AR session if needed and resumes rendering.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppPreferences prefs = AppPreferences.INSTANCE;
        // While onboarding is pending nothing else runs: the dialog is shown once, cannot be
        // cancelled, and the method returns before any AR or permission work.
        boolean showOnboarding = prefs.getBooleanPref(prefs.showOnboarding, this);
        boolean sessionCreated = false;
        if (showOnboarding) {
            if (loadingDialog == null) {
                (loadingDialog = new OnboardingDialog()).loadSlides(this);
                loadingDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
                loadingDialog.setCancelable(false);
                loadingDialog.show(getSupportFragmentManager(), "dialog_fragment");
            }
            return;
        }
        WindowUtils.setEdgeToEdge(getWindow().getDecorView(), true);
        // An idle session resets the screen on every resume, with the progress bar hidden first.
        if (arController.activeData.sessionState.equals(ArFrameController.SessionState.close)) {
            progressBar.setVisibility(View.INVISIBLE);
            restoreMainState();
        }
        // On API 31 and above the precise location texts replace the plain ones used by the
        // prompts below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            locationTitle = locationPreciseTitle;
            locationDescription = locationPreciseDescription;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onConfigurationChanged(getResources().getConfiguration());
            }
        }, 200L);
        // The AR session is created only once; later resumes go straight to location registration
        // and the session resume.
        if (arController.arSession == null) {
            ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(this);
            // A transient result means ARCore is still checking. MainActivityTask is posted to
            // retry 200 ms later, and this resume stops here.
            if (availability.isTransient()) {
                // availability check still running, retry shortly
                new Handler().postDelayed(new MainActivityTask(this, 0), 200L);
                return;
            }
            // An unsupported device, and a supported one without ARCore installed, both get the
            // install dialog, and no session is created.
            if (!availability.isSupported()) {
                showArInstallDialog();
                return;
            }
            if (availability != ArCoreApk.Availability.SUPPORTED_INSTALLED) {
                showArInstallDialog();
                return;
            }
            // Without camera permission no session is made. Either the rationale dialog or the
            // system request is shown, both with code 4, and the method returns. A later resume,
            // after the grant, continues past this check.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                    GpsHelper.showLocationDialog(getString(R.string.permission_camera_title),
                            getString(R.string.permission_camera_description), 4, this);
                    return;
                }
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 4);
                return;
            }
            // The location prompts do not stop session creation, and they are skipped entirely
            // when returning from the projects screen.
            if (!backFromProjects) {
                // With a rationale, GpsHelper shows its dialog with code 2. Otherwise a plain
                // dialog leads to the request through its continue button. When permission is held
                // but location is switched off, GpsHelper is called with code 3.
                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                        GpsHelper.showLocationDialog(locationTitle, locationDescription, 2, this);
                    } else {
                        String title = locationTitle;
                        String message = locationDescription;
                        AlertDialog dialog = new AlertDialog.Builder(this).create();
                        dialog.getWindow()
                                .setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.general_continue), new RequestLocationPermissionListener(this));
                        // Html font tags set the title and message colour.
                        dialog.setTitle(Html.fromHtml("<font color='#F2F2F2'>" + title + "</font>"));
                        dialog.setMessage(Html.fromHtml("<font color='#F2F2F2'>" + message + "</font>"));
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        dialog.show();
                    }
                } else if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled()) {
                    GpsHelper.showLocationDialog(enableLocationTitle, locationDescription, 3, this);
                }
            }
            ArFrameController controller = arController;
            // The type is fixed to AR_CORE, then logged and stored in activeData.
            ArSession.ArType arType = ArSession.ArType.AR_CORE;
            try {
                Object[] args = {arType};
                Logger2.logger.debug("ARType used: %s", args);
                controller.arSession = new ArCoreSessionManager(controller.context);
                RendererActiveData state = controller.activeData;
                state.arType = arType;
                // The int array from selectCameraConfig is handed to logCounters on the
                // DiagnosticsWriter.
                int[] configs = controller.arSession.selectCameraConfig();
                controller.settingsHolder.logCounters(configs);
                DiagnosticsWriter settings = controller.settingsHolder;
                // Whether the ARCore session supports EIS is written to preferences.
                boolean imageStabilizationModeSupported = ((ArCoreSessionManager) controller.arSession).session
                        .isImageStabilizationModeSupported(Config.ImageStabilizationMode.EIS);
                settings.writer.setBooleanPref(AppPreferences.isElectronicImageStabilizationSupported, imageStabilizationModeSupported, settings.context);
                ArCoreSessionManager manager = (ArCoreSessionManager) controller.arSession;
                manager.geospatial = new ArCoreConfigurator(manager.context);
                // A failure to attach the frame listener is only logged; the session still counts
                // as created.
                try {
                    ArSession session = controller.arSession;
                    if (session != null) {
                        FrameListener frameListener = controller.frameListener;
                        if (frameListener != null) {
                            session.setFrameListener(frameListener);
                        }
                    }
                } catch (RuntimeException e) {
                    Logger2.logger.error(e);
                }
                DiagnosticsWriter arSettings = controller.settingsHolder;
                // isArCore is written as true for this type; useGeoSpatial is forced off only for
                // AR_ENGINE.
                arSettings.writer.setBooleanPref(AppPreferences.isArCore, arType == ArSession.ArType.AR_CORE, arSettings.context);
                if (arType == ArSession.ArType.AR_ENGINE) {
                    arSettings.writer.setBooleanPref(AppPreferences.useGeoSpatial, false, arSettings.context);
                }
                // Set only when every step above has succeeded. Any RuntimeException before it is
                // logged, and the resume ends without starting the session.
                sessionCreated = true;
            } catch (RuntimeException e) {
                Logger2.logger.error(e);
            }
            if (!sessionCreated) {
                return;
            }
        }
        // The registered flag keeps the receiver from being registered twice, and onPause clears
        // it. pollLocation runs on every resume that has fine location granted.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            ArFrameController controller = arController;
            RendererActiveData state = controller.activeData;
            if (!state.registered && state.receiver != null) {
                LocalBroadcastManager.getInstance(controller.context).registerReceiver(controller.activeData.receiver, new IntentFilter("locationBroadcast"));
                controller.activeData.registered = true;
            }
            arController.pollLocation();
        }
        // A failed resume is logged and ends the method, so the subscriptions, GL views and
        // display listener stay paused.
        try {
            arController.arSession.resume();
        } catch (RuntimeException e) {
            Logger2.logger.error(e);
            return;
        }
        // The status, RTK location and history observers are subscribed on every resume that
        // reaches this point.
        ConnectionManager connectionManager = ConnectionManager.instance;
        connectionManager.subscribeStatus(new ConnectionObserver(new ListenerAdapter(this)));
        connectionManager.subscribeRtkLocation(new GpsSubscriber(this));
        connectionManager.subscribeHistory(new NmeaObserver(this));
        // Both GL views resume only after the AR session. The display listener is registered with
        // a null handler, so it is called on the calling thread's looper.
        surfaceView.onResume();
        miniMap.onResume();
        DisplayChangeListener displayListener = arController.displayUpdate;
        displayListener.displayManager.registerDisplayListener(displayListener, null);
        postMiniMapUpdate();
    }

    @Override
    public void onStart(){
        // Binds the location service with the controller's context when a connection exists;
        // onStop unbinds it if the bound flag is set.
        super.onStart();
        ArFrameController controller = arController;
        if (controller.activeData.serviceConnection != null) {
            controller.context.bindService(new Intent(controller.context, LocationService.class), controller.activeData.serviceConnection, 1);
        }

        // Loads the GCP collections off the UI thread; the GCP detection tool shows pendingItems.
        Thread split = new Thread(() -> pendingItems = GcpFiles.getFilteredCollections(this));
            // The thread is not joined, so pendingItems keeps its earlier value until the load
            // finishes.
            split.start();

    }

    @Override
    public void onStop() {
        ArFrameController controller = arController;
        RendererActiveData state = controller.activeData;
        // Unbinds only while bound, then drops the service reference and clears the bound flag.
        if (state.bound) {
            ServiceConnection connection = state.serviceConnection;
            if (connection != null) {
                controller.context.unbindService(connection);
                RendererActiveData boundState = controller.activeData;
                boundState.locationService = null;
                boundState.bound = false;
            }
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        ArFrameController controller = arController;
        // The receiver is unregistered whenever it exists, and registered is cleared so that
        // onResume registers it again.
        if (controller.activeData.receiver != null) {
            LocalBroadcastManager.getInstance(controller.context).unregisterReceiver(controller.activeData.receiver);
            controller.activeData.registered = false;
        }
        // Both subscriptions are disposed on each pause.
        if(sceneDisposable!=null){
            sceneDisposable.dispose();
        }
        if(mainDisposable!=null) {
            mainDisposable.dispose();
        }
        // Only when a session exists: the display listener is removed, both GL views are paused,
        // and then the AR session is paused, the reverse of onResume's order.
        if(arController.arSession!=null) {
            DisplayChangeListener displayListener = arController.displayUpdate;
            displayListener.displayManager.unregisterDisplayListener(displayListener);
            surfaceView.onPause();
            if(miniMap!=null)  {
                miniMap.onPause();
            }

            arController.arSession.pause();
        }
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Edge-to-edge is applied again whenever the window regains focus, as onCreate and
        // onResume also do.
        if (hasFocus) {
            WindowUtils.setEdgeToEdge(getWindow().getDecorView(),true);
        }
    }

}
