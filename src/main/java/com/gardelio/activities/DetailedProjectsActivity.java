/*
 * Shows one saved capture project: a sorted grid of its images, a 3D preview built from the
 * project's point-cloud file and logged camera poses, a map, and two tabs that reflect the
 * project's cloud upload and processing state. onCreate binds the views and puts up a
 * non-cancellable loading dialog, then defers most setup by 200 ms. onStart's own 300 ms task
 * reads the stored processing state, paints the status panel, and then either checks the login or
 * switches the panels to their offline look. Public flags such as uploadRequested, doneRequested,
 * mapLoaded and cloudSyncDone are shared between these steps, the helper callbacks and the static
 * tab handlers. Most view setters are posted through runOnUiThread so that network and login
 * callbacks can call them from any thread.
 */
package com.gardelio.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.gardelio.R;
import com.gardelio.cloud.license.License;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;
import com.gardelio.opengl.minimap.MiniMapScene;

import app.misc.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.auth.AuthManager;

import adapters.ImageAdapter;

import analytics.AppScreen;
import analytics.UserAction;
import analytics.ResultStatus;
import analytics.MixpanelEvents;
import analytics.OpenProjectCallback;
import analytics.AnalyticsStatusMapper;
import analytics.AppStatus;

import callbacks.AccountRefreshCallback;

import cameras.CameraLayer;

import midedex.log.SessionLog;

import app.download.PhotoDownloader;
import app.download.ShareLinkCallback;

import detailactions.AccountCallback;
import detailactions.AccountClickListener;
import detailactions.ActivityCallback;
import detailactions.CapturedPanelClickListener;
import detailactions.CapturedTabClickListener;
import detailactions.CreatedStateRunnable;
import detailactions.DelayedStartRunnable;
import detailactions.DialogStateRunnable;
import detailactions.ErrorIconRunnable;
import detailactions.HeaderIconClickListener;
import detailactions.ImageFileFilter;
import detailactions.LogLoadedRunnable;
import detailactions.MinimapLayoutRunnable;
import detailactions.MoreOptionsClickListener;
import detailactions.OfflineIconRunnable;
import detailactions.OfflineProcessedRunnable;
import detailactions.OfflineStateRunnable;
import detailactions.OfflineUploadRunnable;
import detailactions.PngFileFilter;
import detailactions.PointCloudFileFilter;
import detailactions.ProcessedTabClickListener;
import detailactions.RemoveWarningClickListener;
import detailactions.ResetMinimapClickListener;
import detailactions.ResumeCheckRunnable;
import detailactions.SavingFailedClickListener;
import detailactions.ShowCamerasClickListener;
import detailactions.TabSelectedListener;
import detailactions.UnknownStateRunnable;
import detailactions.UploadPanelClickListener;

import app.dialog3.ProgressDialog;
import app.dialog3.ProjectLoadingDialog;
import app.dialog3.DownloadingDialog;

import android.content.ComponentCallbacks;

import projection.Projection;

import logging.Logger2;

import mapcallbacks.MapLoadedCallback;

import com.google.android.gms.maps.MapsInitializer;
import mapping.ProjectMapLoader;

import app.account2.AccountDialogFragment;
import android.view.OrientationEventListener;

import protobuf.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.depth.DepthPointsParameters;
import pointcloud.PointCloudReader;

import matrix4.Matrix4;

import app.prefs.AppPreferences;

import app.project2.ProjectMetadata;

import app.renderer.PointCloudNode;

import app.cloud.projects.ProjectsApi;

import app.storage2.ProjectFiles;

import cloud.lorvovel.LicenseManager;

import app.gnss2.ConnectionManager;

import upload.UploadSession;

/**
 * The image adapter created during setup gets this activity as its listener, so grid events come
 * back here.
 */
public class DetailedProjectsActivity extends BaseActivity implements ImageAdapter.Listener {
    /**
     * Fallback value handed to the settings lookup in onStop when the setting has no stored value.
     */
    public static final int DEFAULT_FLAG = 0;
    public WebView processedWebView;
    /**
     * Starts as UNKNOWN from the constructor; onStart's delayed task replaces it with the state
     * parsed from the project metadata.
     */
    public ProjectsApi.ProjectState projectState;
    public ImageView captureStatusIcon;
    public ImageView capturedPreviewImage;
    public ImageView processedPreviewImage;
    public ProjectMapLoader projectMapLoader;
    public TextView imageCountText;
    public MiniMap minimap;
    public ProgressBar captureProgressBar;
    public ProgressBar processingProgressBar;
    public ImageView capturedCloudIcon;
    public ImageView processedCloudIcon;

    public SupportMapFragment mapFragment;
    public ConstraintLayout accountLayout;
    public TextView userInitialText;
    public ImageView accountLogo;
    public OrientationEventListener orientationHelper;
    public LinearLayout capturedPanel;
    public LinearLayout uploadPanel;
    public ImageView headerIcon;
    public ImageView stackedImageView;
    public ImageView stackedOtherImageView;
    public TextView titleText;
    public RecyclerView imageGrid;
    public FrameLayout infoContainer;
    public ConstraintLayout informationLayout;
    public TextView coordinatesText;
    public TextView dateText;
    public TextView sizeText;
    public TextView imageCountInfoText;
    public TextView horizontalText;
    public TextView verticalText;
    public TextView horizontalTitleText;
    public TextView verticalTitleText;
    public Button capturedTabButton;
    public Button processedTabButton;
    public ImageView uploadIcon;
    public TextView uploadAndProcessText;
    public TextView descriptionText1;
    public TextView descriptionText2;
    public TextView captureStatusText;
    public TextView processedStatusText;
    public ImageView processedStatusIcon;
    public ConstraintLayout imagesLayout;
    public FrameLayout minimapContainer;
    public ConstraintLayout resetMinimapLayout;
    public ConstraintLayout showCamerasLayout;
    public ConstraintLayout largeAmountLayout;
    public TextView removeWarningText;
    public ProgressBar loadingProgressBar;
    public ImageView moreOptionsIcon;
    public ImageView savingFailedIcon;
    public LinearLayout detailsLayout;
    public ScrollView detailsScrollView;
    public TabLayout tabLayout;
    public ArrayList<String> imageNames;
    public File projectImagesDir;
    public ImageAdapter imageAdapter;
    public long captureTime;
    public boolean pendingFlag = false;
    public ComponentCallbacks configChangeHandler;
    public String projectName;
    /**
     * True from onPause until onResume's delayed task runs, so it stays true for about 300 ms
     * after the activity resumes.
     */
    public boolean paused = false;
    /**
     * Whatever the picker returns, the grid is rebuilt from the image folder on disk, so any
     * change made there is picked up.
     */
    public ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getData() != null) result.getData().getStringArrayListExtra("selectedImages");
        reloadImages();
    });
    public ActivityResultLauncher<Intent> loginLauncher;
    public ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

    });
    /**
     * File-based image count, except for demo projects, where it is replaced by the remote image
     * count from the project metadata; it is also passed to each new UploadSession.
     */
    public int imageTotal;
    public UploadSession uploadSession;

    /**
     * Set by handleStateAction and cleared by showCapturedTab; updateConnectionState reads it to
     * decide whether to refresh the processed page.
     */
    public boolean uploadRequested = false;
    /**
     * This flag, doneRequested and errorRequested are one-shot markers: the first showProcessedTab
     * call for a state loads the web page, and later calls only switch visibility.
     */
    public boolean processingRequested = false;
    public boolean doneRequested = false;
    public boolean errorRequested = false;
    public boolean isDemoProject = false;
    /**
     * One of the two conditions in dismissProcessingDialog; it is cleared just before a demo
     * download starts.
     */
    public boolean cloudSyncDone = false;
    public List<License> licenses;

    public String cloudLogTag = "PIXDcloud ";
    public int retryCount;
    public int progressCount;
    public int failedCount;
    public int stateCode = 0;
    public int emptyCount;
    /**
     * Set as soon as loadProjectContent starts loading the preview; it blocks a second load and is
     * the other condition for closing the loading dialog.
     */
    public boolean mapLoaded = false;
    /**
     * Recomputed in loadProjectContent from whether the point-cloud file exists; false skips
     * parsing and only hides the spinner.
     */
    public boolean hasPointCloud = true;

    /**
     * Created only for demo projects, so a null value means the project is not a demo; the
     * processed page then comes from uploadSession.url.
     */
    public PhotoDownloader projectEntry;
    public ProgressDialog progressDialog;
    public DownloadingDialog uploadDialog;
    public ProjectLoadingDialog processingDialog;
    public AccountDialogFragment accountDialog;
    public MixpanelEvents loginManager;
    public int cameraModeCount = 0;
    /**
     * Holds the parsed point cloud after loadProjectContent, or null if reading the file failed.
     */
    public DepthPointsParameters pointCloudData;

    public DetailedProjectsActivity() {
        // UNKNOWN is the state used until the metadata is read, and it makes the status panel show
        // its unknown look.
        this.projectState = ProjectsApi.ProjectState.UNKNOWN;
    }

    @Override
    public void onBackPressed() {
        // The minimap's renderer is released before the task is finished and removed from recents,
        // so rendering stops before teardown.
        minimap.releaseRenderer();
        finishAndRemoveTask();
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Recomputes the grid's column count for the new width and moves the minimap pivot to
        // match.
        updateGridLayout();

        if (orientationHelper != null) {
            orientationHelper.onOrientationChanged(configuration.orientation);
        }

        ConstraintLayout.LayoutParams tabLayoutParams = (ConstraintLayout.LayoutParams) tabLayout.getLayoutParams();

        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();

        // In landscape the tabs sit flush at the top and the title is left-aligned with a 5 dp
        // bottom margin; in portrait the tabs get a 32 dp top margin and the title is centred.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tabLayoutParams.topMargin = 0;
            tabLayout.setLayoutParams(tabLayoutParams);

            titleParams.horizontalBias = 0f;
            titleParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            titleText.setLayoutParams(titleParams);
        } else {
            tabLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            tabLayout.setLayoutParams(tabLayoutParams);

            titleParams.horizontalBias = 0.5f;
            titleParams.bottomMargin = 0;
            titleText.setLayoutParams(titleParams);
        }

        // Forwards the change to an extra handler when one has been set.
        if (configChangeHandler != null) {
            configChangeHandler.onConfigurationChanged(configuration);
        }

        LinearLayout.LayoutParams scrollParams;
        // In landscape the details sit side by side with the scroll view at weight 0.5; in
        // portrait they stack vertically with weight 0.6.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            detailsLayout.setOrientation(LinearLayout.HORIZONTAL);
            scrollParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        } else {
            detailsLayout.setOrientation(LinearLayout.VERTICAL);
            scrollParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f);
        }
        detailsScrollView.setLayoutParams(scrollParams);


        if (minimap != null) {
            // Posted so that the minimap is adjusted only after the new layout pass has given it
            // its size.
            minimap.post(new MinimapLayoutRunnable(this));
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_projects);
        // The shared connection manager is pointed at this screen as its context, with a neutral
        // status.
        ConnectionManager.INSTANCE.connectionStatus = AppStatus.OTHER;
        ConnectionManager.INSTANCE.context = this;
        // Immersive sticky fullscreen with hidden navigation
        this.getWindow().getDecorView().setSystemUiVisibility(5894);

        // Only the views bound here exist before the delayed block runs; headerIcon, titleText,
        // imageCountText and imageGrid stay null until then.
        this.captureStatusText = this.findViewById(R.id.textView14);
        this.processedStatusText = this.findViewById(R.id.textView14_processed);
        this.capturedCloudIcon = this.findViewById(R.id.imageView5);
        this.processedCloudIcon = this.findViewById(R.id.imageView5_processed);
        this.captureStatusIcon = this.findViewById(R.id.imageView25);
        this.processedStatusIcon = this.findViewById(R.id.imageView25_processed);
        this.accountLayout = this.findViewById(R.id.constraintlayout_detailed_activity_account);
        this.userInitialText = this.findViewById(R.id.textview_detailed_activity_user_first_letter_name);
        this.accountLogo = this.findViewById(R.id.imageview_detailed_activity_account_logo);
        this.capturedPanel = this.findViewById(R.id.linearLayout2);
        this.captureProgressBar = this.findViewById(R.id.progressBar3);
        this.processingProgressBar = this.findViewById(R.id.progressBar6);
        this.capturedPreviewImage = this.findViewById(R.id.imageView26);
        this.processedPreviewImage = this.findViewById(R.id.imageView26_processed);
        this.tabLayout = this.findViewById(R.id.tablayout_detailed_project);
        this.imagesLayout = this.findViewById(R.id.constraint_layout_images_detailed_view);
        this.minimapContainer = this.findViewById(R.id.fragmentlayout_detailed_activity_miniamp);
        this.minimap = this.minimapContainer.findViewById(R.id.surfaceview_detailed_activity_miniamp);
        this.resetMinimapLayout = this.minimapContainer.
                findViewById(R.id.constraintlayout_detailed_activity_reset_minimap);
        this.showCamerasLayout = this.findViewById(R.id.constraintlayout_detailed_activity_show_cameras);
        this.loadingProgressBar = this.findViewById(R.id.progressbar_3dview_detailed_project_layout);
        this.largeAmountLayout = this.findViewById(R.id.constraintlayout_large_amount_of_images);
        this.removeWarningText = this.findViewById(R.id.textview_remove_warning);
        this.dateText = this.findViewById(R.id.textview_detailed_activity_date);
        this.sizeText = this.findViewById(R.id.textview_detailed_activity_size);
        this.infoContainer = this.findViewById(R.id.fragmentlayout_detailed_activity_info);
        this.stackedImageView = this.findViewById(R.id.imageview_detailed_activity_stacked_image);
        this.stackedOtherImageView = this.findViewById(R.id.imageview_detailed_activity_stacked_other);
        this.informationLayout = this.findViewById(R.id.constraintlayout_detailed_activity_information);
        this.coordinatesText = this.findViewById(R.id.textview_detailed_activity_coordinates);
        this.imageCountInfoText = this.findViewById(R.id.textview_detailed_activity_nb_images);
        this.horizontalText = this.findViewById(R.id.textview_detailed_activity_horizontal);
        this.verticalText = this.findViewById(R.id.textview_detailed_activity_vertical);
        this.horizontalTitleText = this.findViewById(R.id.textview_detailed_activity_horizontal_title);
        this.verticalTitleText = this.findViewById(R.id.textview_detailed_activity_vertical_title);
        this.mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_detailed_activity);
        this.capturedTabButton = this.findViewById(R.id.button_detailed_view_captured);
        this.processedTabButton = this.findViewById(R.id.button_detailed_view_processed);
        this.uploadPanel = this.findViewById(R.id.linearlayout_detailed_view_upload_button_from_3d_view);
        this.processedWebView = this.findViewById(R.id.webview_detailed_view_processed);
        this.uploadIcon = this.findViewById(R.id.imageview_detailed_view_upload);
        this.uploadAndProcessText = this.findViewById(R.id.textview_detailed_view_upload_and_process);
        this.descriptionText1 = this.findViewById(R.id.textview_detailed_view_des1);
        this.descriptionText2 = this.findViewById(R.id.textview_detailed_view_des2);
        this.moreOptionsIcon = this.findViewById(R.id.imageview_detailed_activity_threeDots);
        this.savingFailedIcon = this.findViewById(R.id.imageview_detailed_activity_saving_failed);
        this.detailsLayout = this.findViewById(R.id.linearlayout_detailed_view_details);
        this.detailsScrollView = this.findViewById(R.id.scrollview_details);
        // The loading dialog goes up before anything loads and stays until dismissProcessingDialog
        // sees both mapLoaded and cloudSyncDone.
        this.showProcessingDialog();
        // Registered here rather than in the delayed block, because a result launcher that is
        // registered through the activity must exist before the activity is started.
        loginLauncher = AuthManager.INSTANCE.registerLoginLauncher(this, new ActivityCallback(this));
        Handler handler = new Handler();
        // Most setup is deferred by 200 ms on the main thread; onStart's task uses projectName and
        // imageTotal set here and is posted with a 300 ms delay, so it runs after this block.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DetailedProjectsActivity act = DetailedProjectsActivity.this;
                MapsInitializer.initialize(act);
                act.moreOptionsIcon.setOnClickListener(new MoreOptionsClickListener(act));
                act.refreshAccount();
                // Requests the project list from the cloud; the results come back through
                // ActivityCallback.
                new ProjectsApi(null, act, null).loadProjects(new ActivityCallback(act));
                act.savingFailedIcon.setOnClickListener(new SavingFailedClickListener(act));
                act.capturedTabButton.setOnClickListener(new CapturedTabClickListener(act));
                act.processedTabButton.setOnClickListener(new ProcessedTabClickListener(act));
                act.uploadPanel.setOnClickListener(new UploadPanelClickListener(act));
                act.removeWarningText.setOnClickListener(new RemoveWarningClickListener(act));
                // The status panel stays hidden until updateProjectState or updateConnectionState
                // paints it and makes it visible.
                act.capturedPanel.setVisibility(View.INVISIBLE);
                // Every file lookup below is keyed on this intent extra.
                act.projectName = act.getIntent().getStringExtra("fullProjectName");
                File projectDirectory = ProjectFiles.imagesDir(act, act.projectName);
                act.projectMapLoader = new ProjectMapLoader(act, projectDirectory);
                // The map is loaded asynchronously into the fragment, and the loader's completion
                // is reported through MapLoadedCallback.
                act.mapFragment.getMapAsync(act.projectMapLoader);
                act.projectMapLoader.setOnLoadedListener(new MapLoadedCallback(act, 2));
                act.imageTotal = ProjectFiles.imageCount(act, act.projectName);
                act.captureTime = ProjectFiles.captureTime(projectDirectory);
                act.tabLayout.addOnTabSelectedListener(new TabSelectedListener(act));
                // Runs before the header, title and grid views are bound, so it must not depend on
                // them.
                act.loadProjectContent();
                act.accountLayout.setOnClickListener(new AccountClickListener(act));
                act.capturedPanel.setOnClickListener(new CapturedPanelClickListener(act));
                act.headerIcon = (ImageView) act.findViewById(R.id.imageView2);
                act.titleText = (TextView) act.findViewById(R.id.textView4);

                act.imageCountText = (TextView) act.findViewById(R.id.textView19);
                act.imageGrid = (RecyclerView) act.findViewById(R.id.recyclerView);
                // Needs imageGrid, which is bound just above, to install the grid layout manager.
                act.updateGridLayout();
                ProjectMetadata projectInfo = new ProjectMetadata(act, act.projectName);
                act.isDemoProject = projectInfo.isDemo();
                SessionLog catchLog = new SessionLog(act, ProjectFiles.file(act, act.projectName, "catchLog.ndjson"));
                // A session log that was never finalised means saving did not complete; the
                // warning icon is shown, except for demo projects.
                if (!catchLog.isFinalised() && !projectInfo.isDemo()) {
                    act.savingFailedIcon.setVisibility(View.VISIBLE);
                }

                // For demo projects, the count comes from ProjectInfo instead of the
                // file count above.
                if (act.isDemoProject) act.imageTotal = projectInfo.getRemoteImagesCount();

                // For example, 1 gives "1 image", while 0 or 12 give "0 images" and "12 images".
                if (act.imageTotal == 1) {
                    act.imageCountText.setText("1 image");
                } else {
                    act.imageCountText.setText(String.valueOf(act.imageTotal) + " images");
                }

                act.titleText.setText(projectInfo.getName());
                act.projectImagesDir = ProjectFiles.imagesDir(act, act.projectName);
                // Every file name in the image folder, sorted as plain strings, so "img10.jpg"
                // comes before "img2.jpg"; non-image entries are filtered out further down.
                ArrayList<String> arrayList = new ArrayList(Arrays.
                        asList(act.projectImagesDir.list()));
                Collections.sort(arrayList);
                act.imageNames = arrayList;

                act.projectImagesDir.getAbsolutePath();
                projectInfo.getName();
                // For demo projects, leftover PNGs are removed if the upload flag is
                // not set, and point cloud files if the processed flag is not set. This happens
                // before any new sync starts.
                if (act.isDemoProject) {
                    ProjectMetadata cloudInfo = new ProjectMetadata(act, act.projectName);
                    // The downloader is keyed by the project's cloud id and later also holds the
                    // share link used for the processed page.
                    act.projectEntry = new PhotoDownloader(cloudInfo.getCloudId(), act);

                    final File imageFolder = ProjectFiles.imagesDir(act, act.projectName);
                    boolean isUploaded = AppPreferences.INSTANCE.getBoolean(AppPreferences.INSTANCE.demoProjectImage1Downloaded, act);
                    boolean isProcessed = AppPreferences.INSTANCE.getBoolean(AppPreferences.demoProjectPCDownloaded, act);
                    // When both demo downloads are already marked done, no sync starts and only
                    // the dialog close is attempted.
                    if (isUploaded && isProcessed) {
                        act.dismissProcessingDialog();
                    } else {
                        if (!isUploaded) {
                            // Every PNG in the image folder is deleted so that the download starts
                            // from an empty set.
                            File[] pngs = imageFolder.listFiles(PngFileFilter.INSTANCE);
                            for (File file : pngs)
                                ProjectFiles.delete(file);
                        }
                        if (!isProcessed) {
                            File[] pointClouds = imageFolder.listFiles(PointCloudFileFilter.INSTANCE);
                            for (File file : pointClouds)
                                ProjectFiles.delete(file);
                        }
                        // Offline: the user is told, the dialog close is attempted, and the
                        // offline upload view is posted; nothing is downloaded.
                        if (!NetworkUtils.isConnected(act)) {
                            Context context = act;
                            CharSequence text = "Internet connection is not available";
                            int duration = Toast.LENGTH_LONG;
                            Toast.makeText(context, text, duration).show();
                            act.dismissProcessingDialog();
                            act.runOnUiThread(new OfflineUploadRunnable(act, 0));
                        } else {
                            // Online: the download progress dialog goes up, cloudSyncDone is
                            // reset, and the photos are fetched into the image folder, with
                            // results reported to ActivityCallback.
                            act.showUploadProgressDialog(new ActivityCallback(act));
                            act.cloudSyncDone = false;
                            act.projectEntry.downloadPhotos(act.projectImagesDir,
                                    new ActivityCallback(act));
                        }
                    }
                }
                JSONObject projectRequest = new JSONObject();
                // Sends an open-project analytics event; onStart's parse of the stored state runs
                // later, so the state mapped here may still be the constructor's UNKNOWN.
                LicenseManager.instance.execute(new OpenProjectCallback(new MixpanelEvents(), projectRequest, act, act.projectName, ResultStatus.SUCCESS, AnalyticsStatusMapper.fromUploadState(act.projectState)), act);
                // Keeps only names ending exactly in ".jpg": ["a.jpg", "notes.txt", "B.JPG"]
                // becomes ["a.jpg"], because the match is case-sensitive.
                Iterator<String> iterator = act.imageNames.iterator();
                while (iterator.hasNext())
                    if (!iterator.next().
                            endsWith(".jpg"))
                        iterator.remove();
                act.imageGrid.setDrawingCacheEnabled(true);
                act.imageGrid.setHasFixedSize(true);
                // The adapter takes the filtered list and the project name, and its listener is
                // this activity.
                act.imageAdapter = new ImageAdapter(act, act.imageNames, act.projectName);
                act.imageAdapter.listener = act;
                act.imageGrid.setAdapter(act.imageAdapter);
                act.headerIcon.setOnClickListener(new HeaderIconClickListener(act));
                // The minimap is put in manipulation mode with the detailed-view display, which
                // the reset and show-cameras buttons below act on.
                act.minimap.setMode(MiniMapRenderer.RendererMode.MANIPULATION_MODE, MiniMap.DisplayMode.DETAILED_VIEW);
                act.minimap.setMinimapManipulationView(MiniMap.DisplayMode.DETAILED_VIEW);
                act.resetMinimapLayout.setAlpha(1f);
                if (act.minimap != null) act.minimap.post(new MinimapLayoutRunnable(act));
                act.resetMinimapLayout.
                        setOnClickListener(new ResetMinimapClickListener(act));
                act.minimap.setCameraModeListener(new ActivityCallback(act));
                // The show-cameras button's background reflects the saved preference: blue when
                // cameras are shown, the plain circle otherwise.
                if (AppPreferences.INSTANCE.getBoolean(AppPreferences.showCamerasInMinimapState, act)) {
                    act.showCamerasLayout.setBackgroundResource(R.drawable.blue_circle);
                } else {
                    act.showCamerasLayout.setBackgroundResource(R.drawable.circle_background);
                }
                act.showCamerasLayout.setOnClickListener(new ShowCamerasClickListener(act));
                Handler handler = new Handler();
                // The last start-up step runs 100 ms later, about 300 ms after onCreate.
                handler.postDelayed(new DelayedStartRunnable(act), 100L);
            }
        }, 200);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager mNotificationManager = (NotificationManager) this.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted by the app is cleared when this screen is destroyed.
        mNotificationManager.cancelAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // The dialogs are only dismissed here and their references kept, so onResume can show them
        // again.
        if (processingDialog != null) processingDialog.dismiss();
        if (uploadDialog != null) uploadDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // After 300 ms the paused flag is cleared, a resume check is scheduled 5 s later, and any
        // dialog still referenced is shown again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DetailedProjectsActivity act = DetailedProjectsActivity.this;
                paused = false;
                Handler handler = new Handler();
                handler.postDelayed(new ResumeCheckRunnable(act), 5000);
                if (processingDialog != null) processingDialog.show();
                if (uploadDialog != null) uploadDialog.show();
            }
        }, 300);
    }

    @Override
    public void onStart() {
        super.onStart();
        Handler handler = new Handler();
        // Deferred by 300 ms so that projectName and imageTotal from onCreate's 200 ms block are
        // already set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DetailedProjectsActivity act = DetailedProjectsActivity.this;
                ProjectMetadata projectInfo = new ProjectMetadata(act, projectName);
                // The stored processing state is parsed from the metadata and painted before any
                // network work starts.
                projectState = ProjectsApi.parseState(projectInfo.getProcessingState());
                updateProjectState();
                // A fresh upload session is built for the current project and image count each
                // time the activity starts.
                uploadSession = new UploadSession(projectName, imageTotal, act);
                // Online, the login check decides what the panels show; offline, the offline look
                // is painted straight away.
                if (NetworkUtils.isConnected(act)) {
                    AuthManager.INSTANCE.checkLogin(act, new AccountRefreshCallback(act));
                } else updateConnectionState();
            }
        }, 300);
    }

    @Override
    public void onStop() {
        // When the always-finish setting reads 1, the orientation listener is disabled and dropped
        // and both dialogs are dismissed before stopping.
        if (Settings.System.getInt(DetailedProjectsActivity.this.getApplicationContext().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, DEFAULT_FLAG) == 1) {
            if (orientationHelper != null) {
                orientationHelper.disable();
                orientationHelper = null;
            }
            if (processingDialog != null) processingDialog.dismiss();
            if (uploadDialog != null) uploadDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean nowFocus) {
        super.onWindowFocusChanged(nowFocus);
        if (nowFocus) {
            // The fullscreen flags from onCreate are applied again each time the window regains
            // focus.
            this.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * Dismisses only a dialog that is showing and then drops the reference, so onResume will not
     * bring it back.
     */
    public static void dismissUploadDialog(DetailedProjectsActivity activity) {
        if (activity.uploadDialog != null && activity.uploadDialog.isShowing()) {
            activity.uploadDialog.dismiss();
            activity.uploadDialog = null;
        }
    }

    /**
     * Closes the loading dialog only when mapLoaded and cloudSyncDone are both true and it is
     * showing; an earlier call leaves it up, and after a close the reference is null, so later
     * calls do nothing.
     */
    public final void dismissProcessingDialog() {
        if (mapLoaded && cloudSyncDone && processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
            processingDialog = null;
        }
    }

    /**
     * Posted through runOnUiThread, so it can be called from a background callback; on the UI
     * thread it runs at once.
     */
    public final void setPanelEnabled(LinearLayout panel, boolean enabled) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panel.setEnabled(enabled);
            }
        });
    }

    /**
     * The tabs are re-enabled and the loading spinner hidden 100 ms after reaching the UI thread.
     */
    public void enableTabButtons() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Restores full opacity on the processed tab while re-enabling both tab
                        // buttons.
                        processedTabButton.setAlpha(1.0f);
                        processedTabButton.setEnabled(true);
                        capturedTabButton.setEnabled(true);
                        loadingProgressBar.setVisibility(View.INVISIBLE);
                    }
                }, 100);
            }
        });
    }

    /**
     * Clears uploadRequested. Hidden views keep their layout space.
     */
    public final void showCapturedTab() {
        uploadRequested = false;
        capturedTabButton.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_blue);
        processedTabButton.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_black);
        uploadIcon.setVisibility(View.INVISIBLE);
        uploadAndProcessText.setVisibility(View.INVISIBLE);
        descriptionText1.setVisibility(View.INVISIBLE);
        descriptionText2.setVisibility(View.INVISIBLE);
        // The minimap and its two buttons are shown for the captured tab, while the upload prompt
        // and the web page are hidden.
        minimap.setVisibility(View.VISIBLE);
        resetMinimapLayout.setVisibility(View.VISIBLE);
        showCamerasLayout.setVisibility(View.VISIBLE);
        uploadPanel.setVisibility(View.INVISIBLE);
        processedWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike showCapturedTab, this leaves uploadRequested alone; it shows the upload prompt and
     * hides both the minimap and the web page.
     */
    public final void showUploadTab() {
        capturedTabButton.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_black);
        processedTabButton.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_blue);
        uploadIcon.setVisibility(View.VISIBLE);
        uploadAndProcessText.setVisibility(View.VISIBLE);
        descriptionText1.setVisibility(View.VISIBLE);
        descriptionText2.setVisibility(View.VISIBLE);
        minimap.setVisibility(View.INVISIBLE);
        resetMinimapLayout.setVisibility(View.INVISIBLE);
        showCamerasLayout.setVisibility(View.INVISIBLE);
        uploadPanel.setVisibility(View.VISIBLE);
        processedWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Highlights the processed tab and shows only the web view; loadPage decides whether the page
     * is fetched again or only revealed.
     */
    public final void showProcessedTab(boolean loadPage) {
        capturedTabButton.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_black);
        processedTabButton.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_blue);
        uploadIcon.setVisibility(View.INVISIBLE);
        uploadAndProcessText.setVisibility(View.INVISIBLE);
        descriptionText1.setVisibility(View.INVISIBLE);
        descriptionText2.setVisibility(View.INVISIBLE);
        minimap.setVisibility(View.INVISIBLE);
        resetMinimapLayout.setVisibility(View.INVISIBLE);
        showCamerasLayout.setVisibility(View.INVISIBLE);
        uploadPanel.setVisibility(View.INVISIBLE);
        processedWebView.setVisibility(View.VISIBLE);
        // Callers pass the negation of their one-shot flag, so only the first show for a state
        // loads the page.
        if (loadPage) {
            processedWebView.getSettings().setJavaScriptEnabled(true);
            // A demo project opens the share link held by the downloader; any other project opens
            // the upload session's URL.
            if (projectEntry != null) {
                processedWebView.loadUrl(projectEntry.savedToken);
            } else {
                processedWebView.loadUrl(uploadSession.url);
            }
        }
    }

    /**
     * Clears the stored login first and resets the account button to the generic logo, then
     * launches the login screen, whose result goes to the launcher registered in onCreate.
     */
    public void onLoginClicked() {
        AuthManager loginHelper = AuthManager.INSTANCE;
        AppPreferences.INSTANCE.logout(this);
        accountLayout.setBackgroundResource(R.drawable.ic_account_icon_black);
        userInitialText.setVisibility(View.INVISIBLE);
        accountLogo.setVisibility(View.VISIBLE);
        new MixpanelEvents().sendUiEvent(UserAction.LOGIN, AppScreen.getContext(this), this);
        loginLauncher.launch(loginHelper.createLoginIntent(this), null);
    }

    /**
     * This helper and the similar ones below post the single view change to the UI thread, so
     * background callbacks can use them.
     */
    public final void hideProgressBar(ProgressBar bar) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Hides the view but keeps its layout space.
     */
    public final void hideImageView(ImageView imageView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows a panel that the state handlers keep hidden until a state is known.
     */
    public final void showPanel(LinearLayout panel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The account menu. The account is refreshed each time it is dismissed.
     */
    public void showAccountDialog() {
        accountDialog = new AccountDialogFragment();
        accountDialog.show(getSupportFragmentManager(), "AccountDialogFragment");
        accountDialog.getLifecycle().addObserver(new AccountCallback(this, 1));
    }

    /**
     * Sets a drawable resource as the view's background, not as its image content.
     */
    public final void setImageBackground(ImageView imageView, int drawableResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setBackgroundResource(drawableResId);
            }
        });
    }

    public final void setPanelBackground(LinearLayout panel, int drawableResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panel.setBackgroundResource(drawableResId);
            }
        });
    }

    /**
     * The colour is looked up from a resource id when the posted task runs.
     */
    public final void setTextColorRes(TextView textView, int colorResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setTextColor(getResources().getColor(colorResId));
            }
        });
    }

    /**
     * Posted like the other setters, so the text appears after any UI work already queued.
     */
    public final void setTextOnUi(TextView textView, String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    /**
     * Done look: the panel offers to open the project in the cloud, shows the cloud icons and
     * processed background, hides the spinner, and stays clickable.
     */
    public void showProcessedState() {
        setTextOnUi(captureStatusText, "  Open in PIX4Dcloud");
        setTextColorRes(captureStatusText, R.color.colorPrimary);
        setImageBackground(captureStatusIcon, R.drawable.ic_baseline_cloud_queue_24_gray);
        setImageBackground(capturedCloudIcon, R.drawable.ic_baseline_cloud_queue_24);
        setPanelBackground(capturedPanel, R.drawable.ic_rectangle_processed_in_cloud);
        hideProgressBar(captureProgressBar);
        showPanel(capturedPanel);
        setPanelEnabled(capturedPanel, true);
    }

    /**
     * Switches to the captured tab and the 3D preview; the preview is loaded only on the first
     * call, because mapLoaded is set right away.
     */
    public void loadProjectContent() {
        showCapturedTab();
        imagesLayout.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.INVISIBLE);
        minimapContainer.setVisibility(View.VISIBLE);
        if (!mapLoaded) {
            mapLoaded = true;
            loadingProgressBar.setVisibility(View.VISIBLE);
            // The pivot starts at the minimap's current width and height; updateGridLayout later
            // moves it to 1/1.2 of the screen size.
            minimap.setPivot(minimap.getWidth(), minimap.getHeight());
            minimap.setContext(this);
            File pointCloudFile = ProjectFiles.pointCloudFile(this, projectName);
            if (!pointCloudFile.exists()) {
                hasPointCloud = false;
            } else {
                hasPointCloud = true;
            }
            Handler handler = new Handler();
            // Parsing runs 300 ms later through a main-thread handler, so the spinner shown above
            // is drawn first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DetailedProjectsActivity act = DetailedProjectsActivity.this;
                    if (hasPointCloud) {
                        PointCloudReader pointCloudLoader = new PointCloudReader(ProjectFiles.pointCloudFile(act, projectName));
                        DepthPointsParameters loadedCloud;
                        // Reads the point-cloud file as text, line by line: header lines set the
                        // counts and allocate buffers, and every line after "end_header" is one
                        // vertex.
                        try (BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(new FileInputStream(pointCloudLoader.file)))) {
                            boolean inBody = false;
                            int offset = 0;
                            int vertexCount = 0;
                            int maxPoints = 0;
                            int density = 0;
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // The last space-separated token of a matching header line is
                                // taken as the number.
                                if (line.contains("maximum points")) {
                                    String[] parts = line.split(" ");
                                    maxPoints = Integer.parseInt(parts[parts.length - 1]);
                                }
                                if (line.contains("density")) {
                                    String[] parts = line.split(" ");
                                    density = Integer.parseInt(parts[parts.length - 1]);
                                }
                                // Each vertex takes four floats in each buffer; for example, 1000
                                // vertices give 16000 bytes, which is 4000 floats per buffer.
                                if (line.contains("element vertex ")) {
                                    String[] parts = line.split(" ");
                                    vertexCount = Integer.parseInt(parts[parts.length - 1]);
                                    // four floats of four bytes per vertex
                                    int bufferSize = vertexCount * 4 * 4;
                                    pointCloudLoader.vertices = ByteBuffer.allocateDirect(bufferSize)
                                            .order(ByteOrder.nativeOrder()).asFloatBuffer();
                                    pointCloudLoader.colors = ByteBuffer.allocateDirect(bufferSize)
                                            .order(ByteOrder.nativeOrder()).asFloatBuffer();
                                }
                                // Checked before the "end_header" test below, so the header's
                                // closing line itself is never parsed as a vertex.
                                if (inBody) {
                                    String[] parts = line.split(" ");
                                    // Only lines with exactly six tokens (x y z and three colour
                                    // values) are stored; shorter or longer lines leave their
                                    // four-float slot untouched.
                                    if (parts.length == 6) {
                                        float x = Float.parseFloat(parts[0]);
                                        float y = Float.parseFloat(parts[1]);
                                        float z = Float.parseFloat(parts[2]);
                                        // stored as (x, z, -y)
                                        Float pointX = x;
                                        Float pointY = z;
                                        Float pointZ = -y;
                                        pointCloudLoader.vertices.put(offset, pointX);
                                        pointCloudLoader.vertices.put(offset + 1, pointY);
                                        pointCloudLoader.vertices.put(offset + 2, pointZ);
                                        pointCloudLoader.vertices.put(offset + 3, 0.0f);
                                        pointCloudLoader.extendBounds(pointX, pointY, pointZ);
                                        pointCloudLoader.colors.put(offset, Float.parseFloat(parts[3]));
                                        pointCloudLoader.colors.put(offset + 1, Float.parseFloat(parts[4]));
                                        pointCloudLoader.colors.put(offset + 2, Float.parseFloat(parts[5]));
                                        pointCloudLoader.colors.put(offset + 3, 0.0f);
                                    }
                                    // Advances by one vertex slot for every body line, even a
                                    // skipped one, so the slot index follows the line position.
                                    offset += 4;
                                }
                                if (line.contains("end_header")) {
                                    inBody = true;
                                }
                            }
                            // The vertex count comes from the header, not from the number of lines
                            // that were parsed.
                            loadedCloud = new DepthPointsParameters(pointCloudLoader.vertices, pointCloudLoader.colors,
                                    vertexCount, pointCloudLoader.bounds);
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            loadedCloud = null;
                        }
                        pointCloudData = loadedCloud;
                        if (pointCloudData != null) {
                            // The whole cloud is sent to the minimap, and the renderer's
                            // point-cloud node is centred on the cloud's computed centre when it
                            // exists.
                            minimap.updatePointCloud(pointCloudData.points, pointCloudData.colors, pointCloudData.size, 0, pointCloudData.size, pointCloudData.pointsCenter, act);
                            if (minimap.getRenderer() != null) {
                                PointCloudNode pointCloudRenderer = minimap.getRenderer().depthPointCloud;
                                if (pointCloudRenderer != null)
                                    pointCloudRenderer.centerPoint = pointCloudData.pointsCenter;
                            }
                            loadingProgressBar.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        loadingProgressBar.setVisibility(View.INVISIBLE);
                    }
                    // Camera frustums for the preview are built from the session log, when the
                    // project has one.
                    File logFile = ProjectFiles.file(act, projectName, "catchLog.ndjson");
                    if (logFile.exists()) {
                        SessionLog logBuilder = new SessionLog(act, logFile);
                        ArrayList<SessionLog.PhotoRecord> transformEntries = new ArrayList<>();
                        ArrayList<String> imageIds = new ArrayList<>();
                        // First pass: each photoTaken entry adds a record with the inverse of its
                        // logged transform as both poses; a later photoUpdated entry replaces only
                        // the updated pose of the earlier record with the same image name.
                        ArrayList<String> photoLines = logBuilder.findLines("photoTaken", "photoUpdated");
                        for (String log : photoLines != null ? photoLines : new ArrayList<String>()) {
                            try {
                                if (log.contains("photoTaken")) {
                                    JSONObject photoJson = new JSONObject(log);
                                    JSONObject photoInfo = photoJson.getJSONObject("photoTaken");
                                    String imageName = photoInfo.getString("imageName");
                                    double timestamp = photoInfo.getDouble("time");
                                    JSONArray matrixArray = photoInfo.getJSONArray("transformMatrix");
                                    float[] matrixValues = logBuilder.converter.toFloatArray(matrixArray, 16);
                                    Matrix4 matrix = matrixValues == null ? null : new Matrix4(matrixValues, false);
                                    // An entry whose matrix cannot be read as 16 floats is
                                    // skipped, and no record is added for it.
                                    if (matrix == null) continue;
                                    Matrix4 pose1 = matrix.inverse();
                                    Matrix4 pose2 = pose1;
                                    SessionLog.PhotoRecord imageData = logBuilder.new PhotoRecord(imageName, timestamp, pose2, pose1);
                                    transformEntries.add(imageData);
                                    imageIds.add(imageName);
                                }
                                if (log.contains("photoUpdated")) {
                                    JSONObject updateJson = new JSONObject(log);
                                    JSONObject photoInfo = updateJson.getJSONObject("photoUpdated");
                                    String imageName = photoInfo.getString("imageName");
                                    double timestamp = photoInfo.getDouble("time");
                                    JSONArray matrixArray = photoInfo.getJSONArray("transformMatrix");
                                    float[] matrixValues = logBuilder.converter.toFloatArray(matrixArray, 16);
                                    Matrix4 matrix = matrixValues == null ? null : new Matrix4(matrixValues, false);
                                    if (matrix == null) continue;
                                    Matrix4 pose1 = matrix.inverse();
                                    Matrix4 pose2 = pose1;
                                    // An update for an image name with no earlier photoTaken
                                    // record is ignored.
                                    if (imageIds.contains(imageName)) {
                                        int index = imageIds.indexOf(imageName);
                                        SessionLog.PhotoRecord imageData = transformEntries.get(index);
                                        imageData.updatedTransform = pose2;
                                        transformEntries.set(index, imageData);
                                    }
                                }
                            } catch (JSONException exception) {
                                // A malformed entry is logged and skipped, and parsing goes on
                                // with the next line.
                                Logger2.INSTANCE.error(exception);
                            }
                        }
                        ArrayList<Projection> intrinsicsList = new ArrayList<>();
                        // Second pass: intrinsic matrices come only from photoTaken entries, in
                        // log order, so that index j pairs with the j-th transform record.
                        ArrayList<String> photoLogs = logBuilder.findLines("photoTaken");
                        if (photoLogs != null) {
                            for (String eventLog : photoLogs) {
                                try {
                                    JSONObject eventJson = new JSONObject(eventLog);
                                    JSONObject photoInfo = eventJson.getJSONObject("photoTaken");
                                    JSONArray matrixArray = photoInfo.getJSONArray("intrinsicMatrix");
                                    Projection intrinsicsData = logBuilder.converter.toIntrinsicMatrix(matrixArray);
                                    if (intrinsicsData != null) {
                                        intrinsicsList.add(intrinsicsData);
                                    }
                                } catch (JSONException exception) {
                                }
                            }
                        }
                        // Every camera is drawn with the stored high-resolution capture width and
                        // height.
                        int[] arrayOfInt = new int[2];
                        arrayOfInt[0] = AppPreferences.INSTANCE.getInt(AppPreferences.cpuHighResolutionCameraConfigWidth, act);
                        arrayOfInt[1] = AppPreferences.INSTANCE.getInt(AppPreferences.cpuHighResolutionCameraConfigHeight, act);
                        // Cameras are added only when both lists have the same length; one
                        // photoTaken entry with an unreadable transform but valid intrinsics
                        // shifts the pairing, so no cameras are drawn.
                        if (transformEntries.size() == intrinsicsList.size()) {
                            for (int j = 0; j < transformEntries.size(); j++) {
                                Matrix4 pose = transformEntries.get(j).updatedTransform;
                                // Each camera uses its updated pose and a transposed copy of its
                                // intrinsics, and is added only when the minimap's scene and
                                // camera layer both exist.
                                Projection intrinsics = intrinsicsList.get(j).transpose().copy();
                                MiniMapScene scene = minimap.scene;
                                if (scene != null) {
                                    CameraLayer cameraLayer = scene.cameraLayer;
                                    if (cameraLayer != null) {
                                        cameraLayer.addCamera(pose, intrinsics, arrayOfInt);
                                    }
                                }
                            }
                        }
                    }
                    // Posted in every case, even when the project has no log file, so the rest of
                    // the log-loaded handling always runs.
                    act.runOnUiThread(new LogLoadedRunnable(act, 0));
                }
            }, 300);
        }

    }

    /**
     * The chosen cancel mode is applied to the dialog on the UI thread.
     */
    public final void showProcessingDialogState(boolean canCancel) {
        runOnUiThread(new DialogStateRunnable(this, canCancel, 0));
    }

    /**
     * The download dialog has a transparent window and cannot be cancelled; the listener receives
     * its events.
     */
    public final void showUploadProgressDialog(DownloadingDialog.Listener listener) {
        uploadDialog = new DownloadingDialog(this);
        uploadDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.listener = listener;
        // It is shown only while the activity is alive, but it is assigned either way, so onResume
        // can still show it later.
        if (!isFinishing() && !isDestroyed()) {
            uploadDialog.show();
        }
    }

    /**
     * The loading dialog is shown at the start of onCreate and is closed only by
     * dismissProcessingDialog.
     */
    public final void showProcessingDialog() {
        processingDialog = new ProjectLoadingDialog(this);
        processingDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        processingDialog.setCancelable(false);
        processingDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing() && !isDestroyed()) {
            processingDialog.show();
        }
    }

    /**
     * Re-checks the login and updates the account button through AccountCallback.
     */
    public void refreshAccount() {
        AuthManager loginHelper = AuthManager.INSTANCE;
        loginHelper.checkLogin(this, new AccountCallback(this, 0));
    }

    /**
     * Re-lists the image folder through ImageFileFilter, sorts the names, and gives the new list
     * to the existing adapter.
     */
    public void reloadImages() {
        ArrayList<String> arrayList = new ArrayList(Arrays.asList(
                projectImagesDir.list(ImageFileFilter.INSTANCE)));
        Collections.sort(arrayList);
        imageNames = arrayList;
        imageAdapter.images = imageNames;
        imageGrid.setAdapter(imageAdapter);
        imageTotal = imageNames.size();
        // As in onCreate, a demo project shows the remote count instead of the file count.
        if (isDemoProject) imageTotal = new ProjectMetadata(this, projectName).getRemoteImagesCount();
        if (imageTotal == 1) {
            imageCountText.setText("1 image");
        } else {
            imageCountText.setText(String.valueOf(imageTotal) + " images");
        }
        // The upload session is rebuilt so that it carries the new image count.
        uploadSession = new UploadSession(projectName, imageTotal, this);
    }

    /**
     * Sets one grid column per 180 dp of screen width and puts the minimap pivot at 1/1.2 of the
     * screen size.
     */
    public void updateGridLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float pixelsWidth = (float) outMetrics.widthPixels;
        float pixelsHeight = (float) outMetrics.heightPixels;
        int thumbnailColumns = 180;
        // For example, 1080 px at density 2.625 gives 411 dp, and 411 / 180 gives 2 columns.
        int spanCount = (int) (pixelsWidth / density) / thumbnailColumns;
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), spanCount, GridLayoutManager.VERTICAL, false);
        imageGrid.setLayoutManager(layoutManager);
        float widthDp = pixelsWidth / density;
        float heightDp = pixelsHeight / density;
        // Multiplying dp by density gives pixels back, so the pivot is the pixel width and height
        // divided by 1.2: 900 for 1080 px.
        minimap.setPivot(widthDp * density / (float) 1.2, heightDp * density / (float) 1.2);
    }

    public void updateConnectionState() {
        // Offline: both panels get the offline background and icons, are shown and disabled, and
        // lose their status icons and spinner.
        if (!NetworkUtils.isConnected(this)) {
            runOnUiThread(new OfflineStateRunnable(this, 0));
            runOnUiThread(new OfflineIconRunnable(this, capturedPreviewImage));
            setPanelBackground(capturedPanel, R.drawable.offline_background);
            setTextColorRes(captureStatusText, R.color.colorPrimary);
            showPanel(capturedPanel);
            setPanelEnabled(capturedPanel, false);
            hideImageView(captureStatusIcon);
            hideImageView(capturedCloudIcon);
            hideProgressBar(captureProgressBar);
            runOnUiThread(new OfflineProcessedRunnable(this, 0));
            runOnUiThread(new OfflineIconRunnable(this, processedPreviewImage));
            setPanelBackground(uploadPanel, R.drawable.offline_background);
            setTextColorRes(processedStatusText, R.color.colorPrimary);
            setPanelEnabled(uploadPanel, false);
            hideImageView(processedStatusIcon);
            hideImageView(processedCloudIcon);
        } else if (isDemoProject) {
            if (projectEntry != null) {
                // Acts only when no fetch is running and no link is held yet.
                if (!projectEntry.loading
                        && projectEntry.savedToken == null) {
                    String cloudId = AppPreferences.INSTANCE.getString(AppPreferences.INSTANCE.demoProjectPublicUrl, projectEntry.context);
                    String cloudUrl = AppPreferences.INSTANCE.getString(AppPreferences.INSTANCE.demoProjectEmbedUrl, projectEntry.context);
                    // A public URL that differs from its default means a link was saved before; it
                    // is reused, and otherwise a fresh link is fetched.
                    if (!cloudId.equals(AppPreferences.INSTANCE.demoProjectPublicUrl.defaultValue)) {
                        projectEntry.savedName = cloudId;
                        projectEntry.savedToken = cloudUrl;
                        projectEntry.loading = false;
                    } else {
                        projectEntry.loading = true;
                        projectEntry.fetchShareToken(new ShareLinkCallback(projectEntry));
                    }
                }
            }
            // If the user already asked for the processed view, it is refreshed on the UI thread.
            if (uploadRequested)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDoneView(DetailedProjectsActivity.this);
                    }
                });
            showProcessedState();
        } else {
            // Online, not a demo: the login check drives the next state update through
            // ActivityCallback.
            AuthManager loginHelper = AuthManager.INSTANCE;
            loginHelper.checkLogin(this, new ActivityCallback(this));
        }

    }

    /**
     * Paints the captured-side status panel for the current state and makes it visible in each
     * named state.
     */
    public void updateProjectState() {
        switch (projectState) {
            case CREATED:
                setTextOnUi(captureStatusText, "  Resume");
                setTextOnUi(processedStatusText, "  Resume");
                setPanelBackground(capturedPanel, R.drawable.round_corners_light_blue_button);
                showPanel(capturedPanel);
                runOnUiThread(new CreatedStateRunnable(this));
                break;
            // While processing, the panel shows the processing look and is disabled, so it cannot
            // be tapped.
            case PROCESSING:
                setTextOnUi(captureStatusText, "  PROCESSING");
                setImageBackground(captureStatusIcon, R.drawable.ic_baseline_check_whitegray);
                setPanelBackground(capturedPanel, R.drawable.processing_background);
                setTextColorRes(captureStatusText, R.color.colorPrimary);
                showPanel(capturedPanel);
                hideProgressBar(captureProgressBar);
                setPanelEnabled(capturedPanel, false);
                break;
            case DONE:
                showProcessedState();
                break;
            // The error look uses the red text colour, hides the status icons and spinner, and
            // disables the panel.
            case ERROR:
                setTextOnUi(captureStatusText, "  ERROR");
                runOnUiThread(new ErrorIconRunnable(this, capturedPreviewImage));
                setPanelBackground(capturedPanel, R.drawable.error_background);
                setTextColorRes(captureStatusText, R.color.redError);
                showPanel(capturedPanel);
                setPanelEnabled(capturedPanel, false);
                hideProgressBar(captureProgressBar);
                hideImageView(captureStatusIcon);
                hideImageView(capturedCloudIcon);
                break;
            case UNKNOWN:
                showPanel(capturedPanel);
                runOnUiThread(new UnknownStateRunnable(this));
                break;
            default:
                break;
        }
    }

    /**
     * Sets some visibilities directly and not through the posting helpers, so it must be called on
     * the UI thread.
     */
    public void resetTabViews() {
        setPanelEnabled(capturedPanel, true);
        setImageBackground(captureStatusIcon, R.drawable.up);
        setImageBackground(capturedCloudIcon, R.drawable.ic_baseline_cloud_queue_24);
        captureStatusIcon.setVisibility(View.VISIBLE);
        capturedCloudIcon.setVisibility(View.VISIBLE);
        capturedPreviewImage.setVisibility(View.INVISIBLE);
        setPanelEnabled(uploadPanel, true);
        setImageBackground(processedStatusIcon, R.drawable.up);
        setImageBackground(processedCloudIcon, R.drawable.ic_baseline_cloud_queue_24);
        processedStatusIcon.setVisibility(View.VISIBLE);
        processedCloudIcon.setVisibility(View.VISIBLE);
        processedPreviewImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Offline is allowed only after the page has loaded once; otherwise the user gets a toast and
     * nothing changes.
     */
    public static void refreshDoneView(DetailedProjectsActivity activity) {
        if (!NetworkUtils.isConnected(activity) && !activity.doneRequested) {
            Context context = activity;
            CharSequence text = "Internet connection is not available";
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(context, text, duration).show();
            return;
        }
        // Parsed as a null entry OR (a held link AND no fetch running): any non-demo project
        // passes, while a demo project waits until its share link is ready.
        if (activity.projectEntry == null || activity.projectEntry.savedToken != null &&
                !activity.projectEntry.loading) {
            activity.showProcessedTab(!activity.doneRequested);
            activity.doneRequested = true;
        }
    }

    /**
     * Handles a tap on the processed side: it marks uploadRequested, then shows the upload prompt
     * or the processed page depending on projectState.
     */
    public static void handleStateAction(DetailedProjectsActivity activity) {
        if (!NetworkUtils.isConnected(activity) && !activity.doneRequested) {
            Context context = activity;
            CharSequence text = "Internet connection is not available";
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(context, text, duration).show();
            return;
        }
        activity.uploadRequested = true;
        switch (activity.projectState) {
            // A project that was created but not uploaded gets the upload prompt with "Resume"; an
            // UNKNOWN one gets it with "Upload".
            case CREATED:
                activity.showUploadTab();
                activity.setTextOnUi(activity.processedStatusText, "  Resume");
                break;
            case PROCESSING:
                activity.showProcessedTab(!activity.processingRequested);
                activity.processingRequested = true;
                break;
            case DONE:
                activity.showProcessedTab(!activity.doneRequested);
                activity.doneRequested = true;
                break;
            case ERROR:
                activity.showProcessedTab(!activity.errorRequested);
                activity.errorRequested = true;
                break;
            case UNKNOWN:
                activity.showUploadTab();
                activity.setTextOnUi(activity.processedStatusText, "  Upload");
                break;
            default:
                break;
        }
    }
}
