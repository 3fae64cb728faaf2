/*
 * Shows the local projects as a grid of folder names, narrowed by the search box and a status tab,
 * with a selection mode whose toolbar uploads or deletes the chosen projects. onCreate wires the
 * views and listeners; with a network it first prepares a demo project through PhotoDownloader and
 * its callbacks, while offline it loads the list at once. reloadProjectList rebuilds the adapter
 * from the directory listing using the shared statusFilter and search text, whereas finishRefresh
 * and onResume reload data in the existing adapter. An upload click checks every selected project
 * before handing off to AuthManager, and uploadSelectedProjects sends one analytics event per
 * selected project.
 */
package com.gardelio.activities;

import protobuf.NetworkUtils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.misc.BaseActivity;

import app.ui.actions.UploadDialog;

import com.google.android.material.tabs.TabLayout;
import com.gardelio.R;
import com.gardelio.views.buttons.AccountButton;
import com.gardelio.views.buttons.capture.RoundButton;

import analytics.AnalyticsStatusMapper;
import analytics.AppScreen;
import analytics.AppStatus;
import analytics.MixpanelEvents;
import analytics.MixpanelUploadParameters;
import analytics.ResultStatus;
import analytics.UserAction;

import app.callbacks.ProjectsActivityCallback;
import app.callbacks.ProjectsActivityErrorTask;
import app.callbacks.ProjectStatusFilter;
import app.callbacks.StatusFilter;
import app.callbacks.NotDoneFilter;
import app.callbacks.ProjectsUploadCallback;
import app.callbacks.ProjectNameFilter;
import app.callbacks.ProjectActionDispatcher;
import app.callbacks.DialogChoiceListener;

import app.listeners.MatrixUpdateListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.actions.FileCleanupCallbacks;
import app.actions.ListenerDispatcher;

import app.core.ListenerAdapter;

import app.background.ActivityTask;

import app.gcp3.ProjectsAdapter;

import app.auth.AuthManager;

import app.gnss2.ConnectionManager;

import app.prefs.AppPreferences;

import app.storage2.ProjectFiles;

import app.uploaddialog.UploadFailureData;

import app.dialog.FailedUploadDialog;

import app.dialog3.LicensesDialog;
import app.dialog3.ProjectLoadingDialog;

import app.dialogs.ProjectBottomSheet;

import app.gcp.ui.LoginOrCreateAccountDialog;

import app.organization.OrganizationList;

import app.cloud.projects.ProjectStateProperties;
import app.cloud.projects.ProjectsApi;

import app.download.PhotoDownloader;
import app.download.ExtractCallback;

import app.common.ReviewPrompter;

import app.textfield.endicon.EndIconUtils;


import app.minimap.MinimapTouchHandler;

import ui.PressFadeListener;

import display.DisplayUtils;

import util.CoordinateUtils;
import util.WindowUtils;

import logging.Logger2;

import text.TextNormalizer;

import androidx.activity.result.contract.ActivityResultContracts;


import app.project.ProjectEntry;

/**
 * Activity for the list of existing projects
 * It also provide the functionalities for
 * upload projects to cloud
 * and the delete functionality
 */

public class ProjectsActivity extends BaseActivity implements ProjectsAdapter.OnProjectClickListener {

    /**
     * Activity attributes
     */
    public File projectsDirectory;
    public RecyclerView projectsRecycler;
    public ProjectsAdapter projectsAdapter;
    public TabLayout tabLayout;
    public SwipeRefreshLayout swipeRefresh;

    public AccountButton accountButton;
    public ImageView backButton;
    public RoundButton deleteButton;
    public LinearLayout uploadButtonLayout;
    public TextView projectCountView;
    public EditText searchEditText;
    public ImageView cancelSearchButton;
    /**
     * Folder names shown in the list, already sorted and filtered; reloadProjectList rebuilds it
     * and builds the adapter on it.
     */
    public ArrayList<String> projectNames;
    /**
     * Blocking sync dialog created by startSync; startLogin dismisses it, so startLogin expects
     * startSync to have run first.
     */
    public LicensesDialog progressDialog;
    public TextView titleView;
    public ProgressBar progressBar;
    /**
     * Analytics helper created anew by each uploadSelectedProjects call and reused for every
     * per-project event in that call.
     */
    public MixpanelEvents pendingRequest;
    /** 多选模式下已选中的项目列表 */
    public ArrayList<ProjectStateProperties> selectedProjects;
    /** Uploaders for the selected projects, filled by ProjectTask before the licence check. */
    public ArrayList<app.upload2.ProjectUploader> uploadQueue = new ArrayList<>();

    /** 标记是否处于多选模式，初始为 false（单选模式）。 */
    public boolean inSelectionMode = false;

    public static final int defaultIndex = 0;

    /**
     * The tab order differs from this enum order: tab 0 maps to CAPTURED, tab 1 to PROCESSED, tab
     * 2 to PROCESSING and any other tab to ALL.
     */
    public enum FilterMode {
        CAPTURED, PROCESSING, PROCESSED, ALL
    }

    /**
     * 当前排序/过滤状态
     */
    public FilterMode statusFilter = FilterMode.ALL;

    /**
     * Hides the refresh indicators and reloads the project list
     */
    public static void finishRefresh(ProjectsActivity activity) {
        // Static, so callbacks that hold only the activity can call it. When an adapter exists,
        // its data is reloaded in place and redrawn; before the first reloadProjectList there is
        // no adapter, so the full list build with the search and tab filters runs instead.
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.swipeRefresh.setRefreshing(false);
        ProjectsAdapter projectsAdapter = activity.projectsAdapter;
        if (projectsAdapter != null) {
            projectsAdapter.loadProjects();
            activity.projectsAdapter.notifyDataSetChanged();
        } else {
            activity.reloadProjectList();
        }
    }

    /**
     * Listeners are registered before any project list is loaded; only the offline branch below
     * calls reloadProjectList directly, and online onCreate itself never does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);

        /*
         * App analytics status set
         */
        ConnectionManager connectionManager = ConnectionManager.INSTANCE;
        // Marks the app status for analytics and points the shared ConnectionManager at this
        // activity.
        connectionManager.connectionStatus = AppStatus.OTHER;
        /*
         * End analytics
         */
        connectionManager.context = this;

        WindowUtils.setImmersiveMode(getWindow().getDecorView(), true);

        uploadButtonLayout = findViewById(R.id.linearlayout_projects_view_upload_button);
        backButton = findViewById(R.id.imageview_back_project_layout);
        projectsRecycler = findViewById(R.id.recyclerView_projects_activity);
        swipeRefresh = findViewById(R.id.swiprefresh_projects_activity);
        progressBar = findViewById(R.id.progressbar_projects_activity_refresh);
        titleView = findViewById(R.id.textview_title_toolbar_project_layout);
        tabLayout = findViewById(R.id.tablayout_projects);
        projectCountView = findViewById(R.id.textview_projects_number_projects_Activity);
        searchEditText = findViewById(R.id.edittext_search_projects_activity);
        cancelSearchButton = findViewById(R.id.imageview_cancel_search_projects_activity);
        // The account button is a fragment, so it is looked up through the fragment manager rather
        // than with findViewById.
        accountButton = (AccountButton) getSupportFragmentManager().findFragmentById(R.id.accountbutton_projects_activity);
        deleteButton = findViewById(R.id.roundbutton_projects_activity_delete);

        // Registered inside onCreate because activity result launchers must be registered before
        // the activity starts; the same launcher is passed to every new ProjectsAdapter and used
        // by startLogin.
        activityResultLauncher = AuthManager.INSTANCE.registerLoginLauncher(this, new MinimapTouchHandler(this));
        new ReviewPrompter().requestInAppReview(this);

        swipeRefresh.setOnRefreshListener(new ListenerAdapter(this));
        // Dims the button for 100 ms as press feedback, then runs the upload checks; when
        // uploadBlocked is set, the feedback still shows but nothing else happens.
        uploadButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadButtonLayout.setAlpha(0.4f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadButtonLayout.setAlpha(1.0f);
                        if (uploadBlocked) {
                            return;
                        }

                        // Stops at the first selected project that blocks the upload:
                        // a project with marks blocks the multi-upload first, then the
                        // image count of each project is checked.
                        ProjectFiles.ValidationResult uploadResult = ProjectFiles.ValidationResult.VALID;
                        for (ProjectStateProperties projectProperties : selectedProjects) {
                            if (ProjectFiles.hasProjectMarks(ProjectsActivity.this, projectProperties.name)) {
                                uploadResult = ProjectFiles.ValidationResult.MULTI_UPLOAD_MARKINGS;
                                break;
                            }
                            // The image count of a project is the number of JPG names in its
                            // folder; checkUploadReadiness turns that count into VALID or an error
                            // result.
                            int jpgCount = ProjectFiles.listJpgNames(ProjectsActivity.this, projectProperties.name).size();
                            ProjectFiles.ValidationResult perProjectResult = ProjectFiles.checkUploadReadiness(ProjectsActivity.this, jpgCount);
                            if (perProjectResult != ProjectFiles.ValidationResult.VALID) {
                                uploadResult = perProjectResult;
                                break;
                            }
                        }

                        // With no selected projects the loop never runs, so the result stays VALID
                        // and the upload goes on to the login step.
                        if (uploadResult != ProjectFiles.ValidationResult.VALID) {
                            showUploadError(uploadResult);
                            return;
                        }

                        // The upload continues only through AuthManager, which refreshes the
                        // session and reports to ProjectsUploadCallback.
                        AuthManager.INSTANCE.refreshAndReport(ProjectsActivity.this, new ProjectsUploadCallback(ProjectsActivity.this));
                    }
                }, 100);
            }
        });

        // Delete uses a touch listener that fades the button on press and forwards the action to
        // ProjectActionDispatcher.
        deleteButton.setOnTouchListener(new PressFadeListener(new ProjectActionDispatcher(this, 0)));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backButton.setAlpha(0.4f);
                // In selection mode the back arrow only leaves selection and stays on this screen;
                // otherwise it navigates back at once, and the 300 ms runnable just restores the
                // dimmed alpha.
                if (inSelectionMode) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backButton.setAlpha(1f);
                            clearSelection();
                        }
                    }, 100);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backButton.setAlpha(1f);
                        }
                    }, 300);
                    onBackPressed();
                }
            }
        });


        // Tab 3 is selected before the listener is added, so this initial selection triggers no
        // reload and matches the default ALL filter.
        tabLayout.getTabAt(3).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 更新状态过滤，并刷新列表
                // 横向tab栏位置和对应的过滤状态映射，添加对应状态要在这里处理
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        statusFilter = FilterMode.CAPTURED;
                        break;
                    case 1:
                        statusFilter = FilterMode.PROCESSED;
                        break;
                    case 2:
                        statusFilter = FilterMode.PROCESSING;
                        break;
                    default:
                        statusFilter = FilterMode.ALL;
                }
                // Every tab change rebuilds the whole list, so the current search text still
                // applies on top of the new status filter.
                reloadProjectList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the search box hides the system bars again.
                WindowUtils.hideSystemBars(ProjectsActivity.this);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                WindowUtils.hideSystemBars(ProjectsActivity.this);

                // The clear button is shown only while there is text, and each keystroke rebuilds
                // the whole list.
                if (s.length() == 0) {
                    cancelSearchButton.setVisibility(View.INVISIBLE);
                } else {
                    cancelSearchButton.setVisibility(View.VISIBLE);
                }
                reloadProjectList();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the TextWatcher above, which hides this button
                // and reloads the unfiltered list.
                EndIconUtils.createHandlerWithAlpha(cancelSearchButton, 0.4f).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelSearchButton.setAlpha(1f);
                        searchEditText.setText("");
                    }
                }, 100);

            }
        });
        // 初始化 GridLayoutManager
        updateGridColumns();

        /*
         * Load the list of existing projects
         */
        projectsDirectory = ProjectFiles.getPix4dDir(this);

        // Labeled block: break demoCheck skips the demo download but still continues to the
        // directory check and the delayed layout and storage-access step below.
        demoCheck:
        {
            if (NetworkUtils.isNetworkAvailable(this)) {
                /*
                 * Check for demo project purpose
                 */
                demoProgressDialog = new ProjectLoadingDialog(this);
                // The loading dialog has a transparent background and cannot be closed by back or
                // outside touches; it stays until dismissed in code.
                demoProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
                demoProgressDialog.setCancelable(false);
                demoProgressDialog.setCanceledOnTouchOutside(false);
                demoProgressDialog.show();

                String title = getString(R.string.project_demo_creating_alert_title);
                TextView titleText = demoProgressDialog.titleView;
                // The title and body views may be null, so each text is set only when its view
                // exists.
                if (titleText != null) {
                    titleText.setText(title);
                }
                String message = getString(R.string.project_demo_creating_alert_message);
                TextView messageText = demoProgressDialog.bodyView;
                if (messageText != null) {
                    messageText.setText(message);
                }
                int shareCode = 1066298;
                File tempProjectDir = null;

                PhotoDownloader photoDownloader = new PhotoDownloader(shareCode, this);
                ProjectsActivityCallback downloadCallback = new ProjectsActivityCallback(this);

                // The demo folder name comes from the app's first install time, so it stays the
                // same across launches of one install and an existing folder means a demo was set
                // up before.
                long installDateMillies;
                try {
                    PackageInfo p = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                    installDateMillies = p.firstInstallTime;
                    Date d = new Date(installDateMillies);
                    String dateString = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(d);
                    tempProjectDir = ProjectFiles.getProjectDir(this, dateString);
                    if (!tempProjectDir.exists()) {
                        tempProjectDir.mkdirs();
                    } else {
                        /*
                         * Check if existing project is corrupted or not, download demo project if needed
                         */
                        AppPreferences pref = AppPreferences.INSTANCE;
                        boolean isDemoImage1Downloaded = pref.getBooleanPref(pref.demoProjectImage1Downloaded, this);
                        boolean isDemoMetadataDownloaded = pref.getBooleanPref(pref.demoProjectMetadataDownloaded, this);
                        // Both flags must be set for the existing demo to count as complete; if
                        // either is missing, the folder is deleted and recreated empty so the
                        // download starts fresh.
                        if (!isDemoImage1Downloaded || !isDemoMetadataDownloaded) {
                            /*
                             * Download again demo project if extraction failed
                             */
                            ProjectFiles.deleteRecursively(tempProjectDir);
                            tempProjectDir.mkdirs();
                        } else {
                            /*
                             * Skip download demo project if the files are available
                             */
                            downloadCallback.onStatus(PhotoDownloader.Status2.SUCCESS, -1, -1);
                            break demoCheck;
                            /* 跳出前置检查step1 */
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger2.INSTANCE.logError(e);
                    // Without package info no folder name can be built, so the callback gets
                    // FAILED and the download is skipped; this is why tempProjectDir is non-null
                    // whenever the fetch below is reached.
                    downloadCallback.onStatus(PhotoDownloader.Status2.FAILED, -1, -1);
                    break demoCheck;
                    /* 跳出前置检查step1 */
                }

                // Starts the demo download into tempProjectDir, with ExtractCallback given the
                // downloader, this activity, the status callback and the target folder.
                photoDownloader.fetchShareToken(new ExtractCallback(photoDownloader, this, downloadCallback, tempProjectDir));

            } else {
                /**
                 * App runs in offline state
                 */
                reloadProjectList();
            }
        }
        // Without the projects directory, onCreate ends here and the delayed layout and
        // storage-access step is never scheduled.
        if (!projectsDirectory.exists()) return; /* 跳出前置检查step2 */

        /*
         * End load list of existing projects
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 200 ms the current configuration is applied as if it had changed,
                // recomputing grid columns and layout, and only then is storage access requested.
                onConfigurationChanged(getResources().getConfiguration());
                requestStorageAccess();
            }
        }, 200);

    }


    public final void startLogin() {
        AuthManager authManager = AuthManager.INSTANCE;
        // Clears the stored login before launching the login flow; the sync dialog from startSync
        // is dismissed next, so this must follow startSync.
        AppPreferences.INSTANCE.logout(this);
        progressDialog.dismiss();

        /*
         * Analytic Events
         */
        MixpanelEvents mxpEvents = new MixpanelEvents();
        mxpEvents.sendUiEvent(UserAction.LOGIN, AppScreen.getContext(this), this);
        /*
         * end Analytic Events
         */

        activityResultLauncher.launch(authManager.createLoginIntent(this), null);
    }

    public final void requestStorageAccess() {
        // The error task runs on the UI thread first in both branches. Offline, an ActivityTask is
        // posted after 300 ms and the session refresh is skipped; online, AuthManager refreshes
        // and reports to DialogChoiceListener.
        runOnUiThread(new ProjectsActivityErrorTask(this, 0));
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // offline case
            Handler handler = new Handler();
            handler.postDelayed(new ActivityTask(this, 2), 300);
            return;
        }
        AuthManager.INSTANCE.refreshAndReport(this, new DialogChoiceListener(this, 0));
    }

    public final void startSync() {
        // Show up sync dialog and load the cloud projects
        progressDialog = new LicensesDialog(ProjectsActivity.this);
        // Transparent background and no cancelling by back or outside touch, so only the load
        // callback below closes it.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        OrganizationList.OrganizationData org = AppPreferences.INSTANCE.getOrganization(this);
        // Cloud projects are requested for the organization saved in preferences.
        ProjectsApi api = new ProjectsApi(null, this, org);
        // When the cloud projects are loaded, the sync dialog closes and the list is refreshed.
        api.loadProjects(success -> runOnUiThread(() -> {
            progressDialog.dismiss();
            finishRefresh(this);
        }));

    }
    /**
     * This restores the toolbar used outside selection mode: the plain title and back arrow, with
     * the upload and delete buttons gone, so the title reaches the account button.
     */
    public void resetToolbar() {
        titleView.setText(getResources().getString(R.string.project_title));
        backButton.setImageResource(R.drawable.ic_baseline_arrow_back_24);
        uploadButtonLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        accountButton.setBackgroundVisibility(View.VISIBLE);
    }

    /** 退出多选模式：收缩顶栏 + 清空选中状态 + 刷新列表（保证隐藏所有选择控件）。 */
    public final void clearSelection() {

        // Both the activity flag, which the back button reads, and the adapter flag are turned
        // off; the redraw comes after the selected list is emptied, so no item still draws as
        // selected.
        inSelectionMode = false;
        projectsAdapter.loadProjects();
        projectsAdapter.selectionMode = false;
        projectsAdapter.selectedProjects.clear();
        projectsAdapter.notifyDataSetChanged();
        resetToolbar();
    }

    public void reloadProjectList() {

        // Nothing is rebuilt if the projects directory is missing, which leaves any previous
        // adapter and count in place.
        if(!projectsDirectory.exists())
            return;

        // Each entry of the projects directory is taken as one project name.
        projectNames = new ArrayList<>(Arrays.asList(projectsDirectory.list()));
        Collections.sort(projectNames);
        // Sorting then reversing gives descending name order, so names built like the demo
        // folder's date pattern list the latest first.
        Collections.reverse(projectNames); // Move newer projects to the beginning of the list
        // ------------------ 过滤流程：搜索 -> 状态 tab ------------------
// 1) 搜索关键词过滤
// 2) 状态 tab 过滤
        String searchQuery = searchEditText.getText().toString();
        if (!searchQuery.isEmpty()) {
            // The query is normalized, lowercased and stripped of spaces; a query of only spaces
            // becomes empty and filters nothing.
            String normalizedQuery = TextNormalizer.normalize(searchQuery).toLowerCase().replace(" ", "");
            if (!normalizedQuery.equals("")) {
                // removeIf drops each name the filter matches, so a name stays only when the
                // filter rejects it.
                projectNames.removeIf(new ProjectNameFilter(this, normalizedQuery));
            }
        }
        // The status filter runs after the search filter on the already narrowed list; ALL removes
        // nothing.
        switch (statusFilter) {
            case CAPTURED:
                projectNames.removeIf(new StatusFilter(this));
                break;
            case PROCESSING:
                projectNames.removeIf(new ProjectStatusFilter(this, 0));
                break;
            case PROCESSED:
                projectNames.removeIf(new NotDoneFilter(this));
                break;
            // 全部：不过滤
            default:

        }
        projectsRecycler.setDrawingCacheEnabled(true);
        projectsRecycler.setHasFixedSize(true);
        // Create adapter for recycler view
        projectsAdapter = new ProjectsAdapter(this, projectNames, activityResultLauncher, new FileCleanupCallbacks(this));
        projectsAdapter.clickListener = this;
        projectsRecycler.setAdapter(projectsAdapter);
        int projectCount = projectNames.size();
        // The count uses a plural resource and reflects the list after both filters.
        projectCountView.setText(getResources().getQuantityString(R.plurals.project_count, projectCount, projectCount));

        // 传一个监听器到 ProjectsAdapter：用于感知多选模式变化与选中项变化
        ListenerDispatcher selectionListener = new ListenerDispatcher(this, 6);
        projectsAdapter.selectionListener = selectionListener;

        // 刷新后按当前 adapter 的 selectionMode 同步一次回调，避免因列表重建丢失状态提示
        boolean selectionMode = projectsAdapter.selectionMode;
        // The listener is told the adapter's current selection mode once, with the selected
        // projects only in selection mode and null otherwise.
        selectionListener.onSelectionChanged(selectionMode, selectionMode ? projectsAdapter.selectedProjects : null);

    }
    // 由 Activity 主动更新 GridLayoutManager 的 spanCount
    public void updateGridColumns() {
        // One column per whole 180 dp of screen width, at least one. Example: 1080 px at density
        // 2.625 is about 411 dp, the int cast gives 411, and 411 / 180 gives 2 columns; a 150 dp
        // width gives 0, raised to 1.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = DisplayUtils.getDisplayMetrics(display);
        float density = getResources().getDisplayMetrics().density;
        // 将像素转换为 dp
        float dpWidth = outMetrics.widthPixels / density;
        // 每列宽度 180dp，取整数列数
        int newSpan = Math.max(1, (int) dpWidth / 180);
        // 直接设置 RecyclerView 的 LayoutManager
        GridLayoutManager newLM = new GridLayoutManager(getApplicationContext(), newSpan, GridLayoutManager.VERTICAL, false);
        // A new layout manager replaces the old one on each call, which is how rotation changes
        // the column count.
        projectsRecycler.setLayoutManager(newLM);
    }

    @Override
    public void onBackPressed() {
        // Back returns to MainActivity in a fresh task and marks the return with the
        // backFromProjectsActivity extra; super is not called, so this activity ends only through
        // finishAndRemoveTask.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("backFromProjectsActivity", true);
        startActivity(intent);
        /*
         * Clear task to release all memories
         */

        finishAndRemoveTask();
    }

    // ------------------------------
    // 生命周期
    // ------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Columns are recomputed first; layoutController and configurationHandler are each used
        // only when non-null.
        updateGridColumns();
        if (layoutController != null) {
            layoutController.applyOrientation(newConfig.orientation);
        }


        if (configurationHandler != null) {
            configurationHandler.applyLayout(newConfig);
        }

        // Immersive mode is reapplied here only while the search box has focus.
        if (searchEditText.hasFocus()) {
            WindowUtils.setImmersiveMode(getWindow().getDecorView(), true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied each time the window regains focus.
        if (hasFocus) {
            WindowUtils.setImmersiveMode(getWindow().getDecorView(), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications posted by the app are cancelled when this screen is destroyed.
        mNotificationManager.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen reloads adapter data in place; reloadProjectList is not called
        // here.
        if (projectsAdapter != null) {
            projectsAdapter.loadProjects();
            projectsAdapter.notifyDataSetChanged();
        }
    }

    /*
        Only when the "Don't keep activities" developer option is on
     */
    @Override
    public void onStop() {

        // A value of 1 means the setting is on, and 0 is used when it is absent; then the options
        // dialog is dismissed and its reference cleared before the activity stops.
        int isFinishPrefOn = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        if (isFinishPrefOn == 1) {
            if (projectsAdapter != null) {
                ProjectBottomSheet sheet = projectsAdapter.bottomSheet;
                if (sheet != null) {
                    UploadDialog controller = sheet.optionsDialog;

                    if (controller != null) {
                        controller.dismissDialogs(Boolean.TRUE);
                        sheet.optionsDialog = null;

                    }
                }
            }
        }

        super.onStop();
    }

    public ArrayList<ProjectEntry> projectEntries = new ArrayList<>();
    public ProjectLoadingDialog demoProgressDialog;
    public ActivityResultLauncher<Intent> activityResultLauncher;
    public LoginOrCreateAccountDialog configurationHandler;
    public UploadDialog layoutController;
    /**
     * When true, the upload button only shows its press feedback and does nothing else.
     */
    public boolean uploadBlocked = false;

    /**
     * Registered as a field initializer so it exists before the activity starts, as activity
     * result launchers require; permission results go to MatrixUpdateListener.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new MatrixUpdateListener(this, 4)
    );

    /**
     * Send the upload analytics event for each selected project
     *
     * @param status IN user status
     * @param projectStatus IN processing status of the projects
     */
    public final void uploadSelectedProjects(ResultStatus status, AnalyticsStatusMapper.ProcessingStatus projectStatus) {

        // A fresh MixpanelEvents measures the duration used for the speed value, which is the
        // total megabytes of all selected projects divided by that duration.
        pendingRequest = new MixpanelEvents();
        pendingRequest.startTimer();
        pendingRequest.stopTimer();
        long durationSeconds = pendingRequest.getDurationSeconds();

        long projectsSize = ProjectFiles.getProjectsSize(this, selectedProjects);
        double speed = CoordinateUtils.toMegabytes(projectsSize) / durationSeconds;

        MixpanelUploadParameters mixpanelUploadParameters = new MixpanelUploadParameters();
        mixpanelUploadParameters.speed = speed;
        mixpanelUploadParameters.userStatus = status;
        mixpanelUploadParameters.projectStatus = projectStatus;
        // One parameter object is shared: logged-in and multi-upload are set once and only
        // projectName changes per project, so every event carries the same speed and statuses.
        mixpanelUploadParameters.loggedIn = mixpanelUploadParameters.multiUpload = Boolean.TRUE;
        for (ProjectStateProperties projectProperties : selectedProjects) {
            mixpanelUploadParameters.projectName = projectProperties.name;
            pendingRequest.sendUploadEvent(mixpanelUploadParameters, this);
        }
    }

    /**
     * Render the dialog describing why a project cannot be uploaded yet.
     */
    public final void showUploadError(ProjectFiles.ValidationResult result) {
        // The failure data carries -1 and two false flags with the message; the retry callback
        // does nothing, so the dialog only informs.
        String errorMessage = FailedUploadDialog.buildErrorDetails(this, result, true);
        UploadFailureData failureData = new UploadFailureData(errorMessage, -1, false, false);
        FailedUploadDialog errorDialog = new FailedUploadDialog(this, failureData, retry -> { });
        errorDialog.show();
    }
}
