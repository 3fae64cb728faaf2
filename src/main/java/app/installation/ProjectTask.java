/*
 * Runs one of two jobs, picked by kind, on whatever thread executes it. With kind 0 the target is
 * a FirebaseInstallations and flag is passed to getToken. With any other kind the target is a
 * ProjectsActivity: flag decides whether project states are reloaded first, and the selection is
 * then checked in stages (states, RTK source mix, markings). A failed check dismisses the progress
 * dialog and shows the matching error; a valid selection fills the activity's upload queue and
 * goes on to either a license load or an organization request.
 */
package app.installation;

import android.widget.Toast;

import com.gardelio.R;
import com.gardelio.activities.ProjectsActivity;

import urls.AccountUrls;
import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.callbacks.ProjectsActivityLambda;
import app.callbacks.ProjectsActivityUploadListener;
import app.cloud.projects.ProjectStateProperties;
import app.cloud.projects.ProjectsApi;
import logging.Logger2;
import app.organization.OrganizationCallback;
import app.organization.OrganizationJsonConfig;
import app.organization.OrganizationList;
import app.prefs.AppPreferences;
import app.project2.ProjectMetadata;
import app.storage2.ProjectFiles;
import app.upload2.ProjectUploader;
import cloud.lorvovel.TrialManager;
import com.google.firebase.installations.FirebaseInstallations;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * kind 0 refreshes the installation entry of a FirebaseInstallations target. Every other kind
 * validates and uploads the selected projects of a ProjectsActivity target.
 */
public final class ProjectTask implements Runnable {
    /**
     * 0 selects the installation refresh; any other value selects the project upload.
     */
    public final int kind;
    public final Object target;
    /**
     * For kind 0 the forceRefresh argument of getToken; otherwise whether states are re-read from
     * project metadata before the checks.
     */
    public final boolean flag;

    public ProjectTask(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            // refreshes the installation entry and notifies the listeners
            case 0: {
                // The registration or token refresh and the listener calls run inside the library,
                // which getToken starts on its own executor.
                FirebaseInstallations target = (FirebaseInstallations) this.target;
                // The returned Task is not kept, so run returns at once without waiting for the
                // token.
                target.getToken(this.flag);
                return;
            }
            // validates the selected projects and starts their upload
            default: {
                ProjectsActivity activity = (ProjectsActivity) this.target;
                boolean flag = this.flag;

                if (activity.selectedProjects != null) {
                    ProjectFiles.ValidationResult validationResult = null;

                    // With flag set, each project's state is replaced by the parsed processing
                    // state from its stored metadata, so the checks below see current states.
                    if (flag) {
                        for (final ProjectStateProperties newProjectFromData : activity.selectedProjects) {
                            newProjectFromData.state = ProjectsApi.parseState(new ProjectMetadata(activity, newProjectFromData.name).getProcessingState());
                        }
                    }

                    final ArrayList<ProjectStateProperties> selectedList = activity.selectedProjects;

                    final Iterator<ProjectStateProperties> iterator = selectedList.iterator();
                    // Stops at the first verdict: ERROR, DONE or PROCESSING give
                    // MULTI_UPLOAD_RESUMED, and CREATED gives MULTI_UPLOAD_UPLOADED when more than
                    // one project is selected but no verdict for a lone project; other states go
                    // on, and only a full pass logs success.
                    while (true) {
                        if (!iterator.hasNext()) {
                            Object[] noArgs = new Object[0];

                            Logger2.tree.log("Multi select projects success", noArgs);

                            break;
                        }

                        boolean alreadyProcessed = false;

                        final ProjectStateProperties project = iterator.next();
                        ProjectsApi.ProjectState state;
                        if ((state = project.state) != ProjectsApi.ProjectState.ERROR && state != ProjectsApi.ProjectState.DONE && state != ProjectsApi.ProjectState.PROCESSING) {
                            if (state == ProjectsApi.ProjectState.CREATED) {
                                // E.g. two selected projects with the first CREATED: size 2 sets
                                // MULTI_UPLOAD_UPLOADED and the upload is refused.
                                if (selectedList.size() != 1) {
                                    Object[] noArgs = new Object[0];

                                    Logger2.tree.log("Multi select projects failed - some projects are in resume state", noArgs);

                                    validationResult = ProjectFiles.ValidationResult.MULTI_UPLOAD_UPLOADED;
                                }

                                // a single created project ends the check
                                break;
                            }
                        }
                        else {
                            alreadyProcessed = true;
                        }

                        if (alreadyProcessed) {
                            Object[] noArgs = new Object[0];

                            Logger2.tree.log("Multi select projects failed - some projects already processed", noArgs);

                            validationResult = ProjectFiles.ValidationResult.MULTI_UPLOAD_RESUMED;

                            break;
                        }
                    }

                    // Reached only without a verdict. A project counts as RTK when its metadata
                    // source contains RTK; the selection is RTK when all are, NOT_RTK when none
                    // are, else MIXED. E.g. three projects with one RTK give counts 1 and 2,
                    // neither equal to 3, so MIXED; an empty selection gives 0 == 0 and so RTK.
                    if (validationResult == null) {
                        int rtkCount = 0;
                        int otherCount = 0;

                        for (final ProjectStateProperties project : selectedList) {
                            if (new ProjectMetadata(activity, project.name).getSource().contains("RTK")) {
                                rtkCount++;
                                continue;
                            }
                            otherCount++;
                        }

                        ProjectFiles.RtkMode sourceType = rtkCount == selectedList.size() ? ProjectFiles.RtkMode.RTK
                                : otherCount == selectedList.size() ? ProjectFiles.RtkMode.NOT_RTK : ProjectFiles.RtkMode.MIXED;

                        // A uniform selection is still refused if any project has markings; the
                        // scan stops at the first one found.
                        if (sourceType != ProjectFiles.RtkMode.MIXED) {
                            boolean hasMarkings = false;

                            for (final ProjectStateProperties project : selectedList) {
                                if (ProjectFiles.hasMarkings(activity, project.name)) {
                                    hasMarkings = true;
                                    break;
                                }
                            }

                            if (hasMarkings) {
                                validationResult = ProjectFiles.ValidationResult.MULTI_UPLOAD_MARKINGS;
                            }
                            else {
                                validationResult = ProjectFiles.ValidationResult.VALID;
                            }
                        }
                        else {
                            validationResult = ProjectFiles.ValidationResult.MULTI_UPLOAD_MIXED_SOURCE;
                        }
                    }

                    // Every verdict other than VALID ends here; the dialog is dismissed because no
                    // upload will start.
                    if (validationResult != ProjectFiles.ValidationResult.VALID) {
                        activity.progressDialog.dismiss();
                        activity.showUploadError(validationResult);

                        return;
                    }

                    for (final ProjectStateProperties projectStateProperties : activity.selectedProjects) {
                        ProjectFiles.countJpgs(activity, projectStateProperties.name);
                    }

                    // The queue is rebuilt from empty, with one ProjectUploader per selected
                    // project in selection order, each given its JPG count and the stored
                    // organization.
                    activity.uploadQueue.clear();

                    final OrganizationList.OrganizationData organization = AppPreferences.INSTANCE.getOrganization(activity);

                    for (int i2 = 0; i2 < activity.selectedProjects.size(); ++i2) {
                        activity.uploadQueue.add(new ProjectUploader(activity.selectedProjects.get(i2).name, ProjectFiles.countJpgs(activity, activity.selectedProjects.get(i2).name), activity, organization));
                    }

                    // Without a stored organization the upload goes on through the trial license
                    // load, with a listener bound to the activity, instead of the organization
                    // request.
                    if (organization == null) {
                        new TrialManager(activity).loadLicensesWhenLoggedIn(new ProjectsActivityUploadListener(activity));

                        return;
                    }

                    String baseUrl = AccountUrls.ORGANIZATIONS_URL;

                    new ArrayList<>();
                    String orgUuid = organization.uuid;

                    final ProjectsActivityLambda callback = new ProjectsActivityLambda(activity, 0);

                    Json deserializer = JsonKt.Json(Json.Default, OrganizationJsonConfig.instance);

                    OrganizationCallback callback2 = new OrganizationCallback(callback, deserializer);

                    // The organization uuid is appended directly to the base URL, with no
                    // separator added here.
                    baseUrl = baseUrl + orgUuid;

                    AuthManager authManager = AuthManager.INSTANCE;

                    // The URL and the callback chain go to the access token refresh instead of
                    // being requested here, so run returns without waiting.
                    authManager.refreshAccessToken(activity, new RequestCallbacks(baseUrl, callback2));
                }
                else {
                    // A null selection is reported with a toast, the dialog is dismissed and the
                    // list reloaded, so the screen is not left waiting.
                    Object[] noArgs2 = new Object[0];
                    Logger2.tree.log("Multi select projects failed - projectsSelectedArrayList is null", noArgs2);

                    Toast.makeText(activity, R.string.project_upload_failed, Toast.LENGTH_SHORT).show();
                    activity.progressDialog.dismiss();
                    activity.reloadProjectList();
                }

                return;
            }
        }
    }
}
