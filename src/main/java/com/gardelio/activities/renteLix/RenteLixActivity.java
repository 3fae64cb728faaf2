/*
 * Loads a project's ground-control points, JPG images and saved marks on a background thread, then
 * hands them to the shared view model and builds the image list on the main thread. The marks file
 * keys marks by GCP and image name, while the view model's placements use positions in the sorted
 * GCP and image lists, so loading and saving convert between the two. Once loaded, the view model
 * keeps the data, and a recreated activity only rebuilds its views. A back press saves only
 * changed marks, the bottom button saves whenever loaded, and the collection reset deletes the
 * file.
 */
package com.gardelio.activities.renteLix;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.gardelio.R;
import com.gardelio.adapters.RenteLixImageRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.UserAction;
import app.binding.RenteLixBinding;
import app.exif.ExifWriter;
import app.gcp.CalibrationViewModel;
import app.gcp.GcpExpandedImageDialog;
import app.gcp.GcpNameComparator;
import app.gcp.GcpSelectPopup;
import app.gcp.ui.GcpSelectionDialog;
import app.misc.BaseActivity;
import app.rentelix.MarkingStore;
import app.storage2.ProjectFiles;
import gcp.GcpPoint;
import logging.Logger2;
import ui.PressFadeListener;
import util.LiveDataUtils;
import util.WindowUtils;

/**
 * Marking of the project's ground-control points on its images. The images are listed side by
 * side; a long press on an image places the selected GCP there. The marks are read from and
 * written to the project's markings file with MarkingStore.
 *
 * The project arrives by directory name under "renteLixProjectExtra".
 */
public class RenteLixActivity extends BaseActivity {

    public RenteLixBinding binding;
    public CalibrationViewModel viewModel;
    public RenteLixImageRecyclerViewAdapter adapter;
    public RenteLixImageRecyclerViewAdapter.GCPImagesRecyclerViewLayoutManager layoutManager;
    public File projectDirectory;
    /**
     * Owned by the activity rather than the view model; it only reads and writes the marks file.
     */
    public final MarkingStore markingStore = new MarkingStore();
    public GcpSelectPopup gcpSelectPopup;
    public GcpExpandedImageDialog expandedImageDialog;
    public GcpSelectionDialog gcpSelectionDialog;
    /**
     * A single thread, so at most one loadProject runs at a time; onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_gcp_marking);
        binding.setLifecycleOwner(this);
        // The view model keeps the loaded images and marks across configuration changes.
        viewModel = new ViewModelProvider(this).get(CalibrationViewModel.class);

        String projectName = getIntent().getStringExtra("renteLixProjectExtra");
        projectDirectory = ProjectFiles.getProjectDir(this, projectName);
        viewModel.projectDirectory = projectDirectory;
        // saveMarkings writes this file and the collection reset deletes it.
        viewModel.calibrationFile = ProjectFiles.resolveMarksFile(projectDirectory);

        binding.titleBinding.imageBackButton.setOnTouchListener(new PressFadeListener(this::onBackPressed));
        binding.titleBinding.optionsBinding.optionsRoot.setOnTouchListener(new PressFadeListener(this::showGcpSelectPopup));
        binding.titleBinding.threeDotsView.setOnTouchListener(new PressFadeListener(this::showCollectionDialog));
        binding.middleLayout.setOnTouchListener(new PressFadeListener(this::resetCurrentGcpMarks));
        binding.bottomLayout.setOnTouchListener(new PressFadeListener(this::saveAndFinish));

        // After a configuration change the view model already holds the data, so reading the files
        // again is skipped.
        if (viewModel.loaded) {
            showImages();
        } else {
            // The overlay blocks input until loadProject's main-thread post hides it.
            binding.overlay.disableUI = true;
            binding.overlay.setVisibility(View.VISIBLE);
            executor.execute(this::loadProject);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowUtils.applyWindowStyle(getWindow().getDecorView(), true);
    }

    @Override
    public void onDestroy() {
        if (expandedImageDialog != null && expandedImageDialog.isShowing()) {
            expandedImageDialog.dismiss();
        }
        if (gcpSelectPopup != null) {
            gcpSelectPopup.dismiss();
        }
        if (gcpSelectionDialog != null) {
            gcpSelectionDialog.dismiss();
        }
        // shutdown does not interrupt a running load; that load's post checks isFinishing and
        // isDestroyed before touching views.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Marks placed or removed are kept on leaving, as with the save button.
        if (viewModel.loaded && viewModel.modified) {
            saveMarkings();
        }
        super.onBackPressed();
    }

    /**
     * Runs on the executor: reads the GCPs (sorted by name), the JPG images (sorted by name, with
     * their pixel size and EXIF orientation) and the marks, then shows them on the main thread.
     */
    public void loadProject() {
        GcpPoint[] records = ProjectFiles.readGcpRecords(projectDirectory);
        List<GcpPoint> gcps = new ArrayList<>(Arrays.asList(records));
        // Placement keys are positions in this sorted list and in the sorted image list;
        // saveMarkings maps them back through viewModel.gcps and viewModel.images, so the orders
        // must stay the same while marking.
        Collections.sort(gcps, new GcpNameComparator<GcpPoint>());

        ArrayList<String> imageNames = ProjectFiles.listJpgNamesIn(projectDirectory);
        Collections.sort(imageNames);
        List<MarkingStore.RenteLixImageData> images = new ArrayList<>();
        for (String name : imageNames) {
            File file = ProjectFiles.resolveChild(projectDirectory, name);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is read, to get its pixel size without allocating a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            images.add(new MarkingStore.RenteLixImageData(file,
                    new Rect(0, 0, options.outWidth, options.outHeight), ExifWriter.readOrientation(file)));
        }

        // The file keys marks by GCP name, then image name; the view model by their indices.
        HashMap<String, HashMap<String, MarkingStore.Mark>> marks = markingStore.loadMarkings(projectDirectory);
        // For example, with a file entry "GCP2" → {"IMG_3.jpg": m}, where GCP2 sorts to index 1
        // and IMG_3.jpg to index 2, this gives {1: {2: m}}. Marks for names not in the project are
        // dropped and are missing from the next save.
        HashMap<Integer, HashMap<Integer, MarkingStore.Mark>> placements = new HashMap<>();
        for (int g = 0; g < gcps.size(); g++) {
            HashMap<String, MarkingStore.Mark> gcpMarks = marks.get(gcps.get(g).name);
            // A GCP with no marks in the file gets no entry at all.
            if (gcpMarks == null) continue;
            HashMap<Integer, MarkingStore.Mark> byImage = new HashMap<>();
            for (int i = 0; i < images.size(); i++) {
                MarkingStore.Mark mark = gcpMarks.get(images.get(i).file.getName());
                if (mark != null) byImage.put(i, mark);
            }
            // Empty maps are left out, so every key in placements is a GCP with at least one mark.
            if (!byImage.isEmpty()) placements.put(g, byImage);
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            // The activity may have closed while the files were read, and its views are then no
            // longer usable.
            if (isFinishing() || isDestroyed()) return;
            viewModel.gcps = gcps;
            viewModel.images = images;
            viewModel.placements.setValue(placements);
            viewModel.loaded = true;
            // Freshly loaded marks match the file, so leaving now would not save them again.
            viewModel.modified = false;
            binding.overlay.hideOverlay();
            showImages();
        });
    }

    /** Fills the image list and binds the title and bottom views to the view model. */
    public void showImages() {
        // Without GCPs there is nothing to mark, so the list and the reset button are hidden and
        // no title observers are attached.
        if (viewModel.gcps.isEmpty()) {
            binding.countView.setText(R.string.gcp_marking_no_gcp_description_message);
            binding.imagesView.setVisibility(View.GONE);
            binding.middleLayout.setVisibility(View.GONE);
            return;
        }
        // Landscape lists the images side by side horizontally; portrait stacks them vertically.
        int orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
        layoutManager = new RenteLixImageRecyclerViewAdapter.GCPImagesRecyclerViewLayoutManager(this, orientation);
        adapter = new RenteLixImageRecyclerViewAdapter(this, this, viewModel, layoutManager);
        binding.imagesView.setLayoutManager(layoutManager);
        binding.imagesView.setAdapter(adapter);

        viewModel.gcpRecord.observe(this, gcp ->
                binding.titleBinding.optionsBinding.arrowView.setText(gcp != null ? gcp.name : ""));
        viewModel.placementCount.observe(this, count ->
                binding.titleBinding.optionsBinding.counterView.setText(getString(R.string.gcp_marking_point_count, count)));
        // A GCP needs marks on two images, as counted by gcpReady.
        viewModel.gcpReady.observe(this, ready ->
                binding.titleBinding.optionsBinding.counterView.setTextColor(
                        getColor(ready ? R.color.colorGreen : R.color.marker_outlier_night_mode)));
        viewModel.gcpsWithPlacements.observe(this, count -> {
            binding.titleBinding.countView.setText(getString(R.string.gcp_marking_count_parenthesis, count, viewModel.gcps.size()));
            binding.countView.setText(getString(R.string.gcp_marking_count, count, viewModel.gcps.size()));
        });
        viewModel.enoughGcps.observe(this, enough ->
                binding.countView.setTextColor(getColor(enough ? R.color.colorGreen : R.color.colorDarkGray)));
        // The image popup's "expand image" sets expandImageRequested; the expanded dialog clears it on dismiss.
        viewModel.expandImageRequested.observe(this, expand -> {
            // The check keeps a second dialog from opening while one is showing, for example when
            // true is delivered again to a recreated activity.
            if (expand != null && expand && (expandedImageDialog == null || !expandedImageDialog.isShowing())) {
                expandedImageDialog = new GcpExpandedImageDialog(this, this, viewModel);
                expandedImageDialog.show();
            }
        });
    }

    /** Opens the list of GCPs under the title; choosing one selects it for marking. */
    public void showGcpSelectPopup() {
        // The popup lists viewModel.gcps, which are only set once loading has finished.
        if (!viewModel.loaded || viewModel.gcps.isEmpty()) return;
        gcpSelectPopup = new GcpSelectPopup(this, this, viewModel);
        gcpSelectPopup.showAsDropDown(binding.titleBinding.optionsBinding.optionsRoot);
    }

    /**
     * Shows the project's GCP collection with its marking count; its reset removes the collection's
     * marks, after the dialog's own warning, and closes the marking.
     */
    public void showCollectionDialog() {
        gcpSelectionDialog = new GcpSelectionDialog(this, projectDirectory, chosenName -> {
            // A null name means the collection was reset; other choices leave the marking open.
            if (chosenName == null) {
                viewModel.calibrationFile.delete();
                viewModel.modified = false;
                // finish does not pass through onBackPressed, so the deleted marks are not written
                // back.
                finish();
            }
        }, null);
        gcpSelectionDialog.setFractionsFromResources(R.fraction.gcp_marking_collection_list_width,
                R.fraction.gcp_marking_collection_list_height);
        gcpSelectionDialog.show();
    }

    /** Removes every mark of the selected GCP. */
    public void resetCurrentGcpMarks() {
        if (!viewModel.loaded) return;
        Integer gcpIndex = viewModel.gcpIndex.getValue();
        HashMap<Integer, HashMap<Integer, MarkingStore.Mark>> placements = viewModel.placements.getValue();
        // Nothing happens if no GCP is selected or no placements are set yet.
        if (gcpIndex == null || placements == null) return;
        new MixpanelEvents().sendUiEvent(UserAction.RESET_GCP_MARKS, AppScreen.GCP_MARKING, this);
        // Only the selected GCP's entry goes; the other GCPs keep their marks.
        placements.remove(gcpIndex);
        viewModel.modified = true;
        // The map was changed in place rather than replaced, so observers are notified explicitly.
        LiveDataUtils.notifyObservers(viewModel.placements);
    }

    public void saveAndFinish() {
        if (viewModel.loaded) {
            // Unlike the back button, this saves even when nothing was changed.
            saveMarkings();
        }
        finish();
    }

    /** Writes the marks back by GCP name and image name. */
    public void saveMarkings() {
        // The reverse of the loading step: {1: {2: m}} becomes {"GCP2": {"IMG_3.jpg": m}} when
        // index 1 is GCP2 and index 2 is IMG_3.jpg.
        HashMap<String, HashMap<String, MarkingStore.Mark>> marks = new HashMap<>();
        HashMap<Integer, HashMap<Integer, MarkingStore.Mark>> placements = viewModel.placements.getValue();
        if (placements != null) {
            for (Map.Entry<Integer, HashMap<Integer, MarkingStore.Mark>> gcpEntry : placements.entrySet()) {
                HashMap<String, MarkingStore.Mark> byImage = new HashMap<>();
                for (Map.Entry<Integer, MarkingStore.Mark> imageEntry : gcpEntry.getValue().entrySet()) {
                    byImage.put(viewModel.images.get(imageEntry.getKey()).file.getName(), imageEntry.getValue());
                }
                // A GCP whose image map is empty is not written.
                if (!byImage.isEmpty()) {
                    marks.put(viewModel.gcps.get(gcpEntry.getKey()).name, byImage);
                }
            }
        }
        markingStore.saveMarkings(viewModel.calibrationFile, marks);
        // Cleared so that a later back press does not save the same marks again.
        viewModel.modified = false;
        Logger2.logger.info("GCP marking: marks saved");
    }
}
