/*
 * Shows the project list in a RecyclerView, where each row gets its name, date, thumbnail, image
 * count, cloud upload state and flags from the project's metadata and files. Row states come from
 * the projects list, which loadProjects builds from the same names in the same order, so bind
 * looks both up by position. Tapping a thumbnail opens the project, or in selection mode toggles
 * it in selectedProjects. A long press turns selection mode on, and each change is reported to
 * selectionListener. The three-dots icon opens a ProjectBottomSheet for the row, and the error
 * icon opens a SaveErrorDialog.
 */
package app.gcp3;

import static app.textfield.endicon.EndIconUtils.createHandlerWithAlpha;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppRequestManager;
import com.bumptech.glide.Glide;
import app.misc.BaseActivity;
import logging.Logger2;
import app.cloud.projects.ProjectStateProperties;
import app.cloud.projects.ProjectUploader.ProgressListener;
import app.cloud.projects.ProjectsApi;
import midedex.log.SessionLog;
import app.callbacks.ProjectsDismissListener;
import app.dialogs.ProjectBottomSheet;
import app.dialog2.SaveErrorDialog;
import app.project2.ProjectMetadata;
import app.storage2.ProjectFiles;

import com.gardelio.R;
import com.gardelio.activities.ProjectsActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProjectsAdapter extends RecyclerView.Adapter {
    // Member variables.
    public List<String> projectNames;
    public LayoutInflater inflater;
    public OnProjectClickListener clickListener;
    public OnSelectionChangedListener selectionListener;
    /**
     * Switched on by a long press on a thumbnail; while it is true, thumbnail taps toggle
     * selection and bind shows the selection circles.
     */
    public boolean selectionMode = false;
    /**
     * Upload state per project, index-aligned with projectNames; it is filled only by
     * loadProjects, so it must be rebuilt whenever projectNames changes, or bind reads the wrong
     * state or goes out of range.
     */
    public ArrayList<ProjectStateProperties> projects = new ArrayList<>();
    /**
     * Entries are matched to rows by name with equals, both when toggling and when binding.
     */
    public ArrayList<ProjectStateProperties> selectedProjects = new ArrayList<>();
    public Context context;
    public ActivityResultLauncher<Intent> launcher;
    public ProgressListener callback;
    /**
     * Holds the sheet most recently opened from a row's three-dots icon.
     */
    public ProjectBottomSheet bottomSheet;

    // Custom ViewHolder provides a direct reference to each of the views within a data item.
    // Used to cache the views within the item layout for fast access.
    public class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameView;
        public TextView dateView;
        public TextView imagesCountView;
        public ImageView rtkTag;
        public ImageView firstImage;

        public ImageView threeDots;

        public ImageView cloudLogo;
        public ImageView checkLogo;
        public ImageView errorLogo;
        public ImageView uploadBackground;
        public ConstraintLayout resumeLayout;
        public TextView resumeText;

        public ImageView checkCircle;
        public ImageView whiteCircle;
        public ImageView blueRectangle;

        public LinearLayout demoLayout;
        public ImageView errorIcon;

        /**
         * Raw project name, set on every bind; the click handlers read it at tap time, so they act
         * on whatever project the recycled holder shows now.
         */
        public String projectName;
        /**
         * Starts as UNKNOWN and is refreshed from metadata each time the three-dots icon is
         * tapped.
         */
        public ProjectsApi.ProjectState status;

        public ProjectViewHolder(View itemView) {
            super(itemView);

            this.status = ProjectsApi.ProjectState.UNKNOWN;

            this.nameView = itemView.findViewById(R.id.projectNameTextView);
            this.dateView = itemView.findViewById(R.id.projectDateTextView);
            this.imagesCountView = itemView.findViewById(R.id.imagesNumberTextView);
            this.uploadBackground = itemView.findViewById(R.id.uploadBackgroundImageView);
            this.firstImage = itemView.findViewById(R.id.firstCapturedImageView);
            this.cloudLogo = itemView.findViewById(R.id.cloudLogoImageView);
            this.checkLogo = itemView.findViewById(R.id.checkLogoImageView);
            this.errorLogo = itemView.findViewById(R.id.errorLogoImageView);
            this.threeDots = itemView.findViewById(R.id.threeDotsImageView);
            this.checkCircle = itemView.findViewById(R.id.imageview_check_circle_multiselect_recyclerview);
            this.whiteCircle = itemView.findViewById(R.id.imageview_white_circle_multiselect_recyclerview);
            this.blueRectangle = itemView.findViewById(R.id.imageview_blue_rectangle_select_recyclerview);
            this.resumeLayout = itemView.findViewById(R.id.constraintlayout_projecs_recyclerview_layout_resume);
            this.resumeText = itemView.findViewById(R.id.textview_projecs_recyclerview_layout_resume);
            this.rtkTag = itemView.findViewById(R.id.imageview_projecs_recyclerview_layout_rtk_tag);
            this.demoLayout = itemView.findViewById(R.id.linearlayout_project_recycler_demo);
            this.errorIcon = itemView.findViewById(R.id.imageview_project_recycler_error);

            // Hidden until bound; onBindViewHolder makes uploadBackground and cloudLogo visible
            // again and keeps checkLogo hidden.
            this.uploadBackground.setVisibility(View.INVISIBLE);
            this.cloudLogo.setVisibility(View.INVISIBLE);
            this.checkLogo.setVisibility(View.INVISIBLE);

            // On click listener.
            this.firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode a tap opens BrasaRoActivity for this project, passing
                    // the raw name under the fullProjectName extra.
                    if ( !selectionMode ) {
                        Intent intent = new Intent(context, BrasaRoActivity.class);
                        intent.putExtra("fullProjectName", projectName);
                        context.startActivity(intent);

                        return;
                    }

                    // If the project is already selected, it is removed and the row goes back to
                    // the empty circle of an unselected row in selection mode; the method returns
                    // straight after the removal, so the loop never continues over the changed
                    // list.
                    for ( ProjectStateProperties properties : selectedProjects) {
                        if ( properties.name.equals(projectName) ) {
                            selectedProjects.remove(properties);
                            blueRectangle.setVisibility(View.INVISIBLE);
                            checkCircle.setVisibility(View.VISIBLE);
                            checkCircle.setBackgroundResource(R.drawable.empty_circle);
                            whiteCircle.setVisibility(View.INVISIBLE);
                            selectionListener.onSelectionChanged(selectionMode, selectedProjects);
                            return;
                        }
                    }
                    // Reached only when no entry has this name, so this path does not add a
                    // duplicate.
                    selectProject(ProjectViewHolder.this);

                    selectionListener.onSelectionChanged(selectionMode, selectedProjects);
                }
            });

            this.threeDots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The posted runnable returns the icon to full alpha 300 ms later; the sheet
                    // below opens at once, not after the delay.
                    Handler alphaHandler = createHandlerWithAlpha(threeDots, 0.2f);
                    alphaHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reset alpha after the delay
                            threeDots.setAlpha(1.0f);
                        }
                    }, 300);
                    
                    // The state is read again from metadata at tap time rather than taken from
                    // projects, so the sheet sees changes made since loadProjects ran.
                    if (projects != null) {
                        // Create metadata.
                        ProjectMetadata projectMeta = new ProjectMetadata(getOuterAdapter().context, projectName);

                        // Create the state.
                        status = ProjectsApi.parseState(projectMeta.getProcessingState());

                        // Open the BottomSheet and send the required data to it.
                        bottomSheet = new ProjectBottomSheet(projectName, status, getOuterAdapter().context, ProjectBottomSheet.ViewMode.PROJECTS_VIEW, launcher,callback);
                        // Closing the sheet reloads the list, so a rename made in it shows in its row.
                        bottomSheet.dismissListener = new ProjectsDismissListener((ProjectsActivity) getOuterAdapter().context);
                        // Together with the cast in the dismiss listener, this needs the adapter's
                        // context to be a ProjectsActivity that is also a BaseActivity; any other
                        // context throws ClassCastException on tap.
                        bottomSheet.show(((BaseActivity)context).getSupportFragmentManager(), "ModalBottomSheet");
                    }
                }
            });

            this.firstImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ProjectsAdapter outerAdapter = getOuterAdapter();
                    // Only the first long press enters selection mode and selects this row; later
                    // long presses change nothing, but returning true still consumes them so no
                    // click follows.
                    if ( !outerAdapter.selectionMode) {
                        outerAdapter.selectionMode = true;
                        selectProject(ProjectViewHolder.this);

                        selectionListener.onSelectionChanged(
                                outerAdapter.selectionMode,
                                outerAdapter.selectedProjects);
                    }

                    return true;
                }
            });

            this.errorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is created and shown inside the runnable, so it appears 200 ms
                    // after the tap, when the icon's alpha is reset.
                    Handler alphaHandler = createHandlerWithAlpha(errorIcon, 0.5f);
                    alphaHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reset alpha after the delay
                            errorIcon.setAlpha(1.0f);
                            // Handle the button click event after the delay
                            SaveErrorDialog dialog = new SaveErrorDialog(context);
                            dialog.show();
                        }
                    }, 200);
                }
            });

            itemView.setOnClickListener(this);
        }

        /**
         * Reads the project's metadata, appends a ProjectStateProperties with cloud id 0, the
         * parsed processing state and the remote image count to the outer adapter's
         * selectedProjects, then shows the selected look: blue rectangle, checked circle and white
         * circle. It does not check for an existing entry; the thumbnail tap handler searches by
         * name before calling it, and the long-press handler calls it only when entering selection
         * mode.
         */
        public static void selectProject(ProjectViewHolder holder) {
            // Create metadata.
            ProjectMetadata projectMeta = new ProjectMetadata(holder.getOuterAdapter().context, holder.projectName);

            // Add projects to the projects selected list.
            ProjectsApi.ProjectState status = ProjectsApi.parseState(projectMeta.getProcessingState());
            int localImages = projectMeta.getRemoteImagesCount();
            holder.getOuterAdapter().selectedProjects.add(new ProjectStateProperties(holder.projectName, 0, status, localImages));

            // Add to the view.
            holder.blueRectangle.setVisibility(View.VISIBLE);
            holder.checkCircle.setVisibility(View.VISIBLE);
            holder.checkCircle.setBackgroundResource(R.drawable.checked_circle);
            holder.whiteCircle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                getAdapterPosition();
            }
        }

        /**
         * Lets the anonymous listeners and the static selectProject reach the enclosing adapter's
         * fields.
         */
        private ProjectsAdapter getOuterAdapter() { return ProjectsAdapter.this; }
    }

    public interface OnSelectionChangedListener{
        void onSelectionChanged( boolean selectionMode, ArrayList<ProjectStateProperties> selectedProjects );
    }

    public interface OnProjectClickListener{
    }

    // This is the constructor of the adapter for the list.
    public ProjectsAdapter(Context context, List<String> projects, ActivityResultLauncher<Intent> launcher, ProgressListener callback ) {
        this.inflater = LayoutInflater.from(context);
        // The name list is kept by reference: getItemCount and bind read it directly, while
        // projects is rebuilt only by loadProjects.
        this.projectNames = projects;
        this.context = context;
        this.launcher = launcher;
        // Load projects cloud data into the application.
        loadProjects();

        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // Counts names, not states, so projects must hold at least as many entries as
        // projectNames.
        return this.projectNames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProjectViewHolder specificHolder = (ProjectViewHolder) holder;

        String projectName = this.projectNames.get(position);
        ProjectMetadata projectMetadata = new ProjectMetadata(this.context, projectName);

        // The row shows the display name from metadata, while the raw name is kept on the holder
        // for file lookups and clicks.
        specificHolder.nameView.setText(projectMetadata.getName());
        specificHolder.projectName = this.projectNames.get(position);

        // The RTK tag appears when the metadata source string contains RTK anywhere.
        if (projectMetadata.getSource().contains("RTK")) {
            specificHolder.rtkTag.setVisibility(View.VISIBLE);
        } else {
            specificHolder.rtkTag.setVisibility(View.INVISIBLE);
        }

        // State of the project at this position.
        ProjectStateProperties properties = projects.get(position);

        // Set the background to the cloud.

        // Reset unknown state.
        specificHolder.uploadBackground.setVisibility(View.VISIBLE);
        // Holders are recycled, so every visibility the switch may change is reset first; the
        // cases then only pick backgrounds, and only CREATED shows resumeLayout again.
        specificHolder.checkLogo.setVisibility(View.INVISIBLE);
        specificHolder.errorLogo.setVisibility(View.INVISIBLE);
        specificHolder.cloudLogo.setVisibility(View.VISIBLE);
        specificHolder.resumeLayout.setVisibility(View.INVISIBLE);

        switch ( properties.state ) {
            case PROCESSING:
                specificHolder.cloudLogo.setBackgroundResource(R.drawable.processing_cloud);
                specificHolder.uploadBackground.setBackgroundResource(R.drawable.background_small_gray);
                break;

            case WAITING_FOR_CAPACITY:
                specificHolder.cloudLogo.setBackgroundResource(R.drawable.warning_orange_rectangle);
                specificHolder.uploadBackground.setBackgroundResource(R.drawable.ic_background_resume_state);
                break;

            case DONE:
                specificHolder.cloudLogo.setBackgroundResource(R.drawable.processing_cloud);
                specificHolder.uploadBackground.setBackgroundResource(R.drawable.background_small_green);
                break;

            case ERROR:
                specificHolder.cloudLogo.setBackgroundResource(R.drawable.error_cloud);
                specificHolder.uploadBackground.setBackgroundResource(R.drawable.background_small_red);
                break;

            case CREATED:

                specificHolder.cloudLogo.setBackgroundResource(R.drawable.upload_cloud_white);
                specificHolder.uploadBackground.setBackgroundResource(R.drawable.ic_background_resume_state);

                specificHolder.resumeLayout.setVisibility(View.VISIBLE);

                // Upload progress compares the remote image count with the JPEG files found
                // locally for this project.
                int jpgCount = ProjectFiles.countJpgs(specificHolder.getOuterAdapter().context,properties.name);
                // Integer percentage, with 0 when no JPEGs exist so nothing divides by zero; for
                // example 45 remote of 60 local gives 4500 / 60 = 75, and 2 of 3 gives 66 after
                // truncation.
                int percentage = jpgCount == 0 ? 0 : properties.remoteImagesCount * 100 / jpgCount;
                // A CREATED project never shows 100: 60 of 60, or more remote images than local
                // ones, is shown as 99.
                if( percentage >= 100 ) {
                    percentage = 99;
                }

                specificHolder.resumeText.setText(specificHolder.getOuterAdapter().context.getString(R.string.project_upload_percentage,percentage));
                break;

            // States without a case, such as UNKNOWN, get the white upload cloud on a gray
            // background.
            default:
                specificHolder.cloudLogo.setBackgroundResource(R.drawable.upload_cloud_white);
                specificHolder.uploadBackground.setBackgroundResource(R.drawable.background_small_gray);
                break;
        }

        // Set the project date according to the format and its correct local formatting.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The raw name is parsed against a year-month-day pattern from its start;
            // DateFormat.parse ignores any text after the match.
            Date date = inputDateFormat.parse(projectName);
            DateFormat outputDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

            specificHolder.dateView.setText(outputDateFormat.format(date));

        } catch (ParseException e) {
            // For a name that does not start with a date, the exception is logged and dateView is
            // not set by this bind.
            Logger2.instance.log(e);
        }

        // Show the first captured image as the project thumbnail.
        Uri imageUri = Uri.fromFile(ProjectFiles.resolveChild(ProjectFiles.getProjectDir(context, projectName), "Image_000001.jpg"));
        // Glide loads the project's first image file, Image_000001.jpg, into the thumbnail view
        // asynchronously.
        AppRequestManager GlideApp = (AppRequestManager) Glide.with(context);
        GlideApp.loadUri(imageUri).into(specificHolder.firstImage);

        // Count of JPEG files in the project folder; the plural resource picks the form, so 1 and
        // 5 select different strings where the locale tells them apart.
        int images = ProjectFiles.countJpgs(context, projectName);
        specificHolder.imagesCountView.setText(context.getResources().getQuantityString(R.plurals.project_image_count, images, images));

        // The selection marks are hidden on every row first and shown again below only in
        // selection mode.
        specificHolder.blueRectangle.setVisibility(View.INVISIBLE);
        specificHolder.whiteCircle.setVisibility(View.INVISIBLE);
        specificHolder.checkCircle.setVisibility(View.INVISIBLE);

        // The project's catchLog.ndjson session log decides whether the error icon shows.
        SessionLog log = new SessionLog(context, ProjectFiles.getProjectFile(context, projectName, "catchLog.ndjson"));

        // The error icon shows only for non-demo projects whose session log is not finalised;
        // tapping it opens SaveErrorDialog.
        if (log.isFinalised() || projectMetadata.isDemo()) {
            specificHolder.errorIcon.setVisibility(View.INVISIBLE);
        } else {
            // If the log file is not finalised, show the error icon
            specificHolder.errorIcon.setVisibility(View.VISIBLE);
        }

        // Demo projects show the demo badge and, by the check above, never the error icon.
        if (projectMetadata.isDemo()) {
            specificHolder.demoLayout.setVisibility(View.VISIBLE);
        } else {
            specificHolder.demoLayout.setVisibility(View.INVISIBLE);
        }

        // If it is selected, display the consecuent icons and grey color.
        if(selectionMode) {
            // In selection mode every row shows an empty circle, and rows whose name is found in
            // selectedProjects switch to the checked look used by selectProject.
            specificHolder.checkCircle.setVisibility(View.VISIBLE);
            specificHolder.checkCircle.setBackgroundResource(R.drawable.empty_circle);

            for ( ProjectStateProperties property : this.selectedProjects) {
                if ( property.name.equals(projectName) ) {
                    specificHolder.blueRectangle.setVisibility(View.VISIBLE);
                    specificHolder.checkCircle.setBackgroundResource(R.drawable.checked_circle);
                    specificHolder.whiteCircle.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder wires its own click listeners in its constructor, so bind sets up no
        // listeners.
        View view = inflater.inflate(R.layout.projects_recyclerview_layout, parent, false);
        RecyclerView.ViewHolder viewHolder = new ProjectViewHolder(view);

        return viewHolder;
    }

    // Builds the state list of the projects from their metadata.
    public void loadProjects() {
        // Clear the counter
        this.projects.clear();

        // Search for each project and determine the state of the upload.
        List<String> projectsRemote = this.projectNames;
        // One entry per name, appended in list order, keeping projects index-aligned with
        // projectNames; the clear before the loop stops a rerun from appending a second copy.
        for (String name : projectsRemote) {
            // Selected project metadata.
            ProjectMetadata meta = new ProjectMetadata(this.context, name);

            // Obtain data from metadata.
            int cloudId = meta.getCloudId();
            if (cloudId != -1) {
                cloudId = meta.getCloudId();
            }
            String cloudState = meta.getProcessingState();
            int remoteImgCount = meta.getRemoteImagesCount();

            // The processing state string goes through ProjectsApi.parseState, the same call the
            // three-dots and selection handlers use.
            this.projects.add(new ProjectStateProperties(name, cloudId, ProjectsApi.parseState(cloudState), remoteImgCount));
        }
    }
}
