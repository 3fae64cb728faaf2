package com.gardelio.activities.brasaRoActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;

import com.gardelio.R;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;

import app.auth.AuthManager;
import app.binding.BrasaRoActivityBinding;
import app.brasaro.coroutines.LoadImagesCoroutine;
import app.brasaro.coroutines.LoadInfoCoroutine;
import app.brasaro.coroutines.ProjectStateHandler;
import app.brasaro.coroutines.RecreateOnDismissListener;
import app.brasaro.coroutines.RenteLixCoroutine;
import app.brasaro.coroutines.UiOverlayVisibilityHandler;
import app.callbacks.ActionDispatcher;
import app.callbacks.ActionRunner;
import app.callbacks.PopupActionTask;
import app.dialog.FailedUploadDialog;
import app.dialog2.LicenseRequiredDialog;
import app.dialog2.SaveErrorDialog;
import app.dialog2.SignupEmailConfirmationDialog;
import app.dialog3.DownloadingDialog;
import app.dialog3.LicensesDialog;
import app.dialogs.ProjectBottomSheet;
import app.gcp.ui.GcpSelectionDialog;
import app.gcp.ui.LoginOrCreateAccountDialog;
import app.misc.BaseActivity;
import app.project.CloudModel;
import app.project.ProjectStore;
import app.project2.ProjectMetadata;
import app.project3d.TabPagerAdapter;
import app.storage2.ProjectFiles;
import app.ui.actions.UploadDialog;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import project.Project3DModel;
import project.ProjectDetail;
import ui.PressFadeListener;

/**
 * Screen of one project: a header with the project's name and cloud state, and three tabs (details
 * with the map, the 3D preview, the images). From here the project is uploaded, its processed result
 * is opened, or GCP marking is started. The screen reacts to the view model's uiState through
 * BrasaRoStateHandler, which opens the dialogs kept in the fields below.
 */
public final class BrasaRoActivity extends BaseActivity {
    /** Read by the dispatchers that act on this screen before they run; it carries no state. */
    public static final int INITIAL_STATE = 0;
    public static final int NO_POSITION = -1;
    public static final int DEFAULT_FLAGS = 0;

    /** Extra that names the project directory, as sent by the projects list. */
    public static final String PROJECT_NAME_EXTRA = "fullProjectName";

    public BrasaRoActivityBinding binding;
    private BrasaRoViewModel viewModel;
    public ActivityResultLauncher<Intent> loginLauncher;
    public ActivityResultLauncher<String> requestNotificationPermissionLauncher;

    // The dialog currently opened for each ui state; kept so that later callbacks can reach it.
    public SaveErrorDialog saveErrorDialog;
    public ProjectBottomSheet projectBottomSheet;
    public LoginOrCreateAccountDialog loginDialog;
    public FailedUploadDialog failedUploadDialog;
    public LicensesDialog licensesDialog;
    public SignupEmailConfirmationDialog confirmAccountDialog;
    public LicenseRequiredDialog licenseRequiredDialog;
    public GcpSelectionDialog gcpSelectionDialog;
    public DownloadingDialog downloadingDialog;
    public UploadDialog uploadDialog;

    /** Reloads the project's content after files of it were deleted from this screen. */
    public final ProjectList projectList = new ProjectList();

    public final class ProjectList {
        public void refresh() {
            BrasaRoViewModel model = getViewModel();
            CoroutineScope scope = ViewModelKt.getViewModelScope(model);
            BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new LoadImagesCoroutine(model, null));
            BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new LoadInfoCoroutine(model, null));
            BrasaRoActivity.refreshProject(BrasaRoActivity.this);
        }
    }

    public BrasaRoActivityBinding getBinding() {
        return binding;
    }

    public BrasaRoViewModel getViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(BrasaRoViewModel.class);
        }
        return viewModel;
    }

    public BrasaRoViewModel viewModel() {
        return getViewModel();
    }

    public ActivityResultLauncher<Intent> getLoginLauncher() {
        return loginLauncher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launchers must be registered before the activity is started.
        // After a login the cloud state of the project is read again.
        loginLauncher = AuthManager.INSTANCE.registerLoginLauncher(this, loggedIn -> {
            if (loggedIn) {
                getViewModel().updateMetadata();
            }
        });
        // The upload starts once the notification permission was answered; a refusal only hides
        // the progress notification.
        requestNotificationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), granted -> startUpload());

        binding = BrasaRoActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String projectName = getIntent().getStringExtra(PROJECT_NAME_EXTRA);
        BrasaRoViewModel model = getViewModel();
        // The view model outlives a recreation of this screen, so the project is set up once.
        if (!model.isLoaded()) {
            initViewModel(model, projectName);
        }
        binding.projectNameText.setText(model.getCloudModel().projectName);

        binding.viewPager.setAdapter(new TabPagerAdapter(this));
        // Swiping would move the 3D preview and the map together with the page.
        binding.viewPager.setUserInputEnabled(false);
        // Each tab is named after its page, in TabPagerAdapter's order. The tabs take no view ids:
        // ids from 1 up are ViewPager2's own, and a shared id breaks the state restored on recreate.
        int[] tabNames = {R.string.project_tab_details, R.string.project_tab_3d, R.string.project_tab_images};
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> tab.setText(tabNames[position])).attach();

        binding.backButton.setOnClickListener(v -> onBackPressed());
        binding.moreButton.setOnTouchListener(new PressFadeListener(new ActionDispatcher(this, 1)));
        binding.savingFailedIcon.setOnTouchListener(new PressFadeListener(new ActionRunner(this, 2)));
        binding.actionButton.setOnTouchListener(new PressFadeListener(new PopupActionTask(this, 1)));

        model.uiState.observe(this, new BrasaRoViewModel.ObserverFunctionWrapper(new BrasaRoStateHandler(this)));
        model.remoteState.observe(this, new BrasaRoViewModel.ObserverFunctionWrapper(new ProjectStateHandler(this)));
        model.isProcessing.observe(this, new BrasaRoViewModel.ObserverFunctionWrapper(new UiOverlayVisibilityHandler(this)));
        // The downloading dialog follows the demo download: it shows the progress (total, downloaded),
        // and any state other than DEMO_DOWNLOAD ends it.
        model.uiState.observe(this, state -> {
            if (state != BrasaRoViewModel.ViewState.DEMO_DOWNLOAD && downloadingDialog != null) {
                downloadingDialog.dismiss();
            }
        });
        model.pointRange.observe(this, range -> {
            if (downloadingDialog != null && downloadingDialog.messageView != null && range.getFirst() > 0) {
                String percent = String.valueOf(Math.min(100, range.getSecond() * 100 / range.getFirst()));
                downloadingDialog.setStatusText(downloadingDialog.kind == DownloadingDialog.DownloadKind.IMAGE
                        ? percent : getString(R.string.project_demo_downloading_percentage, percent));
            }
        });
        // A status message (the RTK status asked for on the 3D tab) is shown once in a popup dialog.
        model.statusMessage.observe(this, message -> {
            if (message != null) {
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                model.statusMessage.setValue(null);
            }
        });
    }

    /**
     * Gives the view model the project's directory, metadata, details, 3D content, cloud side and
     * GCP marking store, then starts reading its images, details, marks and point cloud.
     */
    private void initViewModel(BrasaRoViewModel model, String projectName) {
        Context context = getApplicationContext();
        File projectDirectory = ProjectFiles.imagesDir(this, projectName);
        model.setProjectDirectory(projectDirectory);
        model.setProjectMetadata(new ProjectMetadata(context, projectDirectory.getName()));
        model.setProjectDetail(new ProjectDetail(context, projectDirectory));
        model.setProject3DModel(new Project3DModel(context, projectDirectory));
        model.setCloudModel(new CloudModel(context, projectDirectory));
        model.marksLoader.setValue(new ProjectStore(projectDirectory, context));
        model.setLoaded(true);

        CoroutineScope scope = ViewModelKt.getViewModelScope(model);
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new LoadImagesCoroutine(model, null));
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new LoadInfoCoroutine(model, null));
        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new RenteLixCoroutine(model, null));
        // The demo project fetches its catch log and point cloud; it publishes its states on uiState.
        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new LoadDemoCoroutine(model, null));
        model.load3DObjects();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshProject(this);
    }

    /** Shows the cloud state tag in the header in place of the action button. */
    public void showStateTag() {
        binding.actionButton.setVisibility(View.GONE);
        binding.stateTag.setVisibility(View.VISIBLE);
    }

    /** Shows the action button in the header in place of the cloud state tag. */
    public void showActionButton() {
        binding.stateTag.setVisibility(View.GONE);
        binding.actionButton.setVisibility(View.VISIBLE);
    }

    /** Turns the header's action button into the upload button, labelled with labelId. */
    public static void showUploadButton(BrasaRoActivity activity, int labelId) {
        activity.showActionButton();
        activity.getBinding().actionButton.setText(activity.getString(labelId));
        activity.getBinding().actionButton.setImage(AppCompatResources.getDrawable(activity, R.drawable.upload_cloud_white));
        activity.getBinding().actionButton.setBackgroundLayout(R.drawable.processing_background);
    }

    /** Reads the project's images and its cloud state again. */
    public static void refreshProject(BrasaRoActivity activity) {
        BrasaRoViewModel model = activity.getViewModel();
        model.updateMetadata();
        model.loadMarksIfExists();
    }

    /**
     * Opens uri outside the app (the processed result or the account page). Nothing is opened
     * without a uri. No dialog follows, so the ui state is reset here.
     */
    public static void openUri(BrasaRoActivity activity, Uri uri) {
        if (uri != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, uri.toString(), Toast.LENGTH_LONG).show();
            }
        }
        activity.getViewModel().uiState.setValue(BrasaRoViewModel.ViewState.NONE);
    }

    /** Tells that the action needs a connection; the ui state goes back to NONE. */
    public void showNoInternetMessage() {
        Toast.makeText(this, R.string.general_no_internet, Toast.LENGTH_SHORT).show();
        getViewModel().uiState.setValue(BrasaRoViewModel.ViewState.NONE);
    }

    /**
     * Opens the upload dialog for the request the view model prepared. When it closes, the cloud
     * state is read again and the screen is rebuilt.
     */
    public void startUpload() {
        BrasaRoViewModel model = getViewModel();
        if (model.getUploadRequest() == null) {
            model.uiState.setValue(BrasaRoViewModel.ViewState.NONE);
            return;
        }
        uploadDialog = new UploadDialog(this, model.getUploadRequest());
        uploadDialog.setOnDismissListener(new RecreateOnDismissListener(this));
        uploadDialog.show();
    }
}
