/*
 * Lets the user pick a GCP collection to mark. If the project has a GCPs folder, the constructor
 * loads its metadata and onCreate shows it as one imported-collection card whose count and reset
 * action depend on the mode; showCollections then does nothing. Otherwise showCollections fills
 * the list with collections whose points all carry numbers below 55, and a chosen name goes to
 * GcpNameCallback before the dialog closes. showCollections uses views bound in onCreate, so it
 * has to be called after it.
 */
package app.gcp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import app.callbacks.ActionDispatcher3;
import app.callbacks.DialogActionTask;
import app.callbacks.PopupActionTask;
import app.controlpoints.LoadingDialog;
import app.core.ThreadJsonAdapter;
import gcp.GcpPoint;
import app.gcp2.GcpCollection;
import app.gcp2.GcpCollectionMetadata;
import app.gcp3.GcpManagementAdapter;
import app.gcp4.GcpFiles;
import app.gcp4.GcpNames;
import app.rentelix.MarkingStore;
import app.ixtanix.FixedSizeDialog;
import app.storage2.ProjectFiles;
import ui.BackPressListener;
import ui.PressFadeListener;

/**
 * Dialog for selecting a GCP collection for marking.
 */
public final class GcpSelectionDialog extends FixedSizeDialog {

    /**
     * Read only in onCreate to pick the count, title and reset action of the imported card; the
     * constructor sets MANUAL_MARKING, so any change must come before onCreate runs.
     */
    public enum GcpSelectionMode {
        AUTO_GCP,
        MANUAL_MARKING
    }

    public interface GcpSelectionListener {
    }

    public interface GcpNameCallback {
        void onNameChosen(String chosenName);
    }

    public static final int DEFAULT_COUNT = 0;

    public final File projectDir;
    /**
     * Holds only the collections that passed the filter; the same final list is given to the
     * adapter, so it is cleared and refilled in place.
     */
    public final ArrayList<GcpCollection> collections;
    public final GcpSelectionListener selectionListener;
    public final GcpNameCallback callback;
    public ProgressBar pbLoading;
    public TextView tvTitle;
    public TextView tvReset;
    public TextView tvCancel;
    public ConstraintLayout layoutNoGcp;
    public RecyclerView rvGcpCollections;
    public ConstraintLayout layoutImportedCollection;
    public GcpSelectionMode selectionMode;
    /** Metadata of the project's GCP collection, or null when the project has no GCPs folder. */
    public GcpCollectionMetadata gcpMetadata;

    public GcpSelectionDialog(Context context, File projectDir, GcpNameCallback callback, GcpSelectionListener selectionListener) {
        super(context, false);
        this.projectDir = projectDir;
        this.callback = callback;
        this.selectionListener = selectionListener;
        collections = new ArrayList<>();
        selectionMode = GcpSelectionMode.MANUAL_MARKING;

        // The folder is checked only here, so one created after construction does not switch the
        // dialog to the imported-card view.
        File gcpFolder = new File(projectDir, "GCPs");
        gcpMetadata = gcpFolder.exists() ? new GcpCollectionMetadata(null, ProjectFiles.resolveGcpMetadataFile(projectDir), null, ThreadJsonAdapter.alwaysRetry) : null;

    }

    /**
     * Returns at once for a null list or when metadata exists, because in that case onCreate has
     * already put the imported card in place of the list.
     */
    public final void showCollections(List<GcpCollection> collections) {
        if (collections == null) return;
        if (gcpMetadata != null) return;

        this.collections.clear();
        List<GcpCollection> trackingCollections = collections.stream()
                .filter(c -> {
                    boolean isTracking = false;
                    GcpNames.Companion gcpNames = GcpNames.Companion;

                    // Only include non-empty collections where every point has a number below 55.
                    ArrayList<GcpPoint> points = GcpFiles.loadPoints(getContext(), c.folderName);
                    // An empty collection is dropped, since isTracking starts false and is only
                    // set true when points exist.
                    if (!points.isEmpty()) {
                        isTracking = true;
                        for (GcpPoint p : points) {
                            // A null result, like a number of 55 or more, drops the whole
                            // collection. For example, points numbered 3, 12 and 54 keep it, while
                            // 3 and 55 drop it.
                            Integer gcpId = GcpNames.Companion.parseTrailingNumber(gcpNames, p.name, false, 2);
                            if (gcpId == null || gcpId >= 55) {
                                isTracking = false;
                                break;
                            }
                        }
                    }
                    return isTracking;
                })
                .collect(Collectors.toList());
        this.collections.addAll(trackingCollections);

        if (this.collections.size() > 0) {
            rvGcpCollections.setVisibility(View.VISIBLE);
            layoutNoGcp.setVisibility(View.GONE);

            GcpManagementAdapter adapter = new GcpManagementAdapter(
                    getContext(),
                    this.collections,
                    GcpManagementAdapter.GcpListMode.MARKING_GCP,
                    // A tapped collection is passed on as the chosen name and the dialog closes,
                    // as the reset path does with a null name.
                    chosenName -> {
                        callback.onNameChosen(chosenName);
                        dismiss();
                    },
                    null,
                    new LoadingDialog(this, 4)
            );

            rvGcpCollections.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));
            rvGcpCollections.setAdapter(adapter);

        } else {
            // When nothing passes the filter, the empty-state layout replaces the list and the
            // spinner is hidden.
            layoutNoGcp.setVisibility(View.VISIBLE);
            rvGcpCollections.setVisibility(View.GONE);
            pbLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All the views below are looked up in this layout, so it must be inflated first.
        inflateContent(R.layout.alertdialog_project_select_point_collection);

        pbLoading = findViewById(R.id.progressbar_gcp_marking_select);
        tvTitle = findViewById(R.id.gcp_selection_title);
        tvReset = findViewById(R.id.textview_gcp_selection_reset);
        tvCancel = findViewById(R.id.textview_gcp_selection_cancel);
        layoutNoGcp = findViewById(R.id.constraint_layout_gcp_management_no_gcp);
        rvGcpCollections = findViewById(R.id.recyclerview_gcp_collections);
        layoutImportedCollection = findViewById(R.id.gcp_included_layout);

        TextView nbGcpTextView = findViewById(R.id.textview_gcp_management_recycler_nb_gcp);
        TextView nameGcpTextView = findViewById(R.id.textview_gcp_management_recycler_name);
        TextView gcpCsTextView = findViewById(R.id.textview_gcp_management_recycler_cs);
        TextView gcpLastImportTextView = findViewById(R.id.textview_gcp_management_recycler_time);
        ImageView threeDotImageView = findViewById(R.id.imageview_gcp_management_recycler_three_dots);
        ImageView gcpIconImageView = findViewById(R.id.imageview_gcp_management_recycler_gcp);

        TextView tvMore = findViewById(R.id.gcp_selection_read_more);
        tvMore.setOnTouchListener(new PressFadeListener(
                new DialogActionTask(this, 2)));

        // The imported collection card is shown only when GCP metadata exists.
        layoutImportedCollection.setVisibility(View.GONE);

        // Reset is shown only together with the imported collection card.
        tvReset.setVisibility(View.GONE);

        // Cancel only dismisses, so the name callback is not called.
        tvCancel.setOnTouchListener(new PressFadeListener(new BackPressListener() {
            @Override
            public void onPress() {
                dismiss();
            }
        }));

        // Without metadata setup stops here, leaving the list and no-GCP views for showCollections
        // to switch.
        if (gcpMetadata == null) {
            return;
        }

        // Clearing ems and min width and lifting the max width lets the count text size to its
        // content.
        nbGcpTextView.setEms(0);
        nbGcpTextView.setMinWidth(0);
        nbGcpTextView.setMaxWidth(Integer.MAX_VALUE);

        int markingTitleRes;
        if (selectionMode == GcpSelectionMode.MANUAL_MARKING) {
            // Read more is hidden in manual marking and kept only in tag detection mode.
            tvMore.setVisibility(View.GONE);

            // Print the number of markings
            GcpPoint[] existingPoints = ProjectFiles.readGcpRecords(projectDir);
            MarkingStore markingStore = new MarkingStore();
            // A GCP counts as marked only when its map holds at least two marks; for example
            // entries with 0, 1, 2 and 5 marks give markingCount 2.
            Map<String, HashMap<String, MarkingStore.Mark>> markings = markingStore.loadMarkings(projectDir);
            int markingCount = markings
                    .entrySet()
                    .stream()
                    .mapToInt(e -> {
                        boolean hasEnoughDetections = false;
                        HashMap<String, MarkingStore.Mark> markForGcp = e.getValue();
                        Optional<Integer> detectionCount = Optional.of(markForGcp.size());
                        if (detectionCount.isPresent() && detectionCount.get() >= 2) {
                            hasEnoughDetections = true;
                        }
                        return hasEnoughDetections ? 1 : 0;
                    })
                    .sum();

            // The total is the number of records from readGcpRecords; when that returns null, null
            // is passed as the total.
            nbGcpTextView.setText(getContext().getString(R.string.gcp_marking_count, markingCount, existingPoints == null ? null : existingPoints.length));

            markingTitleRes = R.string.gcp_marking;

            tvReset.setOnTouchListener(new PressFadeListener(
                    new ActionDispatcher3(this, 2)));
        } else {
            markingTitleRes = R.string.gcp_marking_tag_detection;
            // In tag detection the count is the plain number of points in the metadata's folder,
            // with no marking check.
            ArrayList<GcpPoint> points = GcpFiles.loadPoints(getContext(), gcpMetadata.getFolderName());
            nbGcpTextView.setText(String.valueOf(points.size()));

            tvReset.setOnTouchListener(new PressFadeListener(
                    new PopupActionTask(this, 3)));
        }

        tvCancel.setText(getContext().getString(R.string.general_back));
        tvTitle.setText(getContext().getString(markingTitleRes));

        layoutNoGcp.setVisibility(View.GONE);
        layoutImportedCollection.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);

        nameGcpTextView.setText(gcpMetadata.getName());
        gcpIconImageView.setImageResource(R.drawable.ic_tie_points);
        threeDotImageView.setVisibility(View.INVISIBLE);
        // A zero width also removes the space of the invisible icon, which INVISIBLE alone would
        // keep.
        threeDotImageView.getLayoutParams().width = 0;
        gcpCsTextView.setText(GcpFiles.describeCrs(gcpMetadata, getContext()));

        // dateCreated is Unix seconds, as the collection's creation writes it.
        double importTimeMillis = gcpMetadata.getDateCreated() * 1000.0;
        // Multiplying by 1000.0 gives a double, so 90 seconds becomes 90000.0 ms; format takes it
        // as a Number and uses its long value, with the default locale and time zone.
        gcpLastImportTextView.setText(new SimpleDateFormat("dd MMM yyyy HH:mm").format(importTimeMillis));
        // Reset is made visible last, after either mode branch has set its touch action.
        tvReset.setVisibility(View.VISIBLE);
    }

}
