/*
 * Builds a site localization picker dialog in code and reports the pick through a Listener.
 * onCreate creates the views, keeps them in a Binding, then calls initViews, which loads the
 * localizations from GcpFiles and gives them to a JalneRaAdapter. Every pick goes through
 * onItemPicked, whether it comes from a list row, the none row or cancel without a none row;
 * onItemPicked closes the dialog and then calls the listener. A caller may set positionStats and
 * call updatePositionStats to move the mark without reloading. The orientation field holds the
 * last requested size, so calls made before onCreate still take effect.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.util.ArrayList;
import java.util.List;

import app.gcp3.JalneRaAdapter;
import app.gcp4.GcpFiles;
import app.site.PositionStats;
import display.DisplayUtils;
import android.content.res.Configuration;

/**
 * Lists the site localizations stored on the device (one row per collection with a .wkt file) and
 * reports the one the user picks. The "No site localization" row, shown when noneOption is set,
 * reports null; cancel reports null only when that row is not shown.
 */
public class OutputDialog extends Dialog {

    /** Told of the picked site localization, or null when none was picked. */
    public interface OnItemSelectedListener {
        void onItemSelected(PositionStats positionStats);
    }

    /**
     * Implementers only write onSiteLocalizationPicked; the inherited onItemSelected forwards to
     * it, so both callback names reach the same code.
     */
    public interface Listener extends OnItemSelectedListener {
        void onSiteLocalizationPicked(PositionStats positionStats);

        @Override
        default void onItemSelected(PositionStats positionStats) {
            onSiteLocalizationPicked(positionStats);
        }
    }

    /** The views of the dialog, built in code. */
    public static final class Binding {
        public final LinearLayout root;
        public final TextView title;
        public final RecyclerView recyclerView;
        public final TextView noneButton;
        public final TextView cancelButton;

        public Binding(LinearLayout root, TextView title, RecyclerView recyclerView, TextView noneButton, TextView cancelButton) {
            this.root = root;
            this.title = title;
            this.recyclerView = recyclerView;
            this.noneButton = noneButton;
            this.cancelButton = cancelButton;
        }
    }

    public final Activity activity;
    public final boolean cancelOption;
    /**
     * Also decides what cancel does: with the none row shown, cancel only closes the dialog.
     */
    public final boolean noneOption;
    /** The projects being uploaded, when opened from the upload dialog; null otherwise. */
    public final List projects;
    public Binding binding;
    /**
     * Replaced on each initViews; selectedIndex is an index into this list.
     */
    public ArrayList<PositionStats> localizations = new ArrayList<>();
    /** The current site localization, marked in the list by updatePositionStats. */
    public PositionStats positionStats;
    /**
     * Null when positionStats is null, has no label, or matches no entry.
     */
    public Integer selectedIndex = null;
    public Listener listener;
    /**
     * Kept so onCreate can reapply a size that was requested before the views existed.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    public OutputDialog(Activity activity, boolean cancelOption, boolean noneOption) {
        super(activity);
        this.activity = activity;
        this.cancelOption = cancelOption;
        this.noneOption = noneOption;
        this.projects = null;
    }

    /**
     * Opened from the upload dialog, both rows are shown, so cancel there closes without
     * reporting.
     */
    public OutputDialog(Activity activity, List projects) {
        super(activity);
        this.activity = activity;
        this.cancelOption = true;
        this.noneOption = true;
        this.projects = projects;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 12 dp converted to pixels, used as padding on every side of the root, title and both
        // buttons.
        int padding = (int) DisplayUtils.dpToPx(12, activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getColor(android.R.color.white));
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText(R.string.site_localization_tab);
        title.setTextSize(18f);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Height 0 with weight 1 gives the list only the space left after the title and buttons,
        // so the buttons stay on screen when the list is long.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView noneButton = new TextView(activity);
        noneButton.setText(R.string.project_upload_sl_no_site);
        noneButton.setPadding(padding, padding, padding, padding);
        noneButton.setVisibility(noneOption ? View.VISIBLE : View.GONE);
        // Goes through onItemPicked, so the dialog closes and the listener gets null.
        noneButton.setOnClickListener(v -> onItemPicked(null));
        root.addView(noneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancelButton = new TextView(activity);
        cancelButton.setText(R.string.general_cancel);
        cancelButton.setPadding(padding, padding, padding, padding);
        cancelButton.setVisibility(cancelOption ? View.VISIBLE : View.GONE);
        // With a "No site localization" row, cancel keeps the current choice and reports nothing;
        // without one, cancel reports null.
        cancelButton.setOnClickListener(v -> {
            if (noneOption) {
                dismiss();
            } else {
                onItemPicked(null);
            }
        });
        root.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // binding must be set before initViews, which does nothing while it is null.
        binding = new Binding(root, title, recyclerView, noneButton, cancelButton);
        initViews();
        // Reapplies the size from any applyOrientation call made before the dialog was created.
        applyOrientation(orientation);
    }

    /** (Re)loads the stored site localizations into the list and marks the current one. */
    public void initViews() {
        // Before onCreate there is no list to fill; onCreate calls this once the views exist.
        if (binding == null) {
            return;
        }
        // Reads from storage on every call, so collections added since the last load appear.
        localizations = GcpFiles.listMetadata(activity);
        // Matched against the freshly loaded list, because indices from the old list may point at
        // different entries.
        selectedIndex = indexOf(positionStats);
        JalneRaAdapter adapter = new JalneRaAdapter(activity, localizations, selectedIndex, 0);
        adapter.selectedIndex = selectedIndex;
        // Row taps take the same path as the none row: close, then report.
        adapter.listener = this::onItemPicked;
        binding.recyclerView.setAdapter(adapter);
    }

    /** Marks positionStats in the list (matched by its collection name). */
    public void updatePositionStats() {
        // Uses the list already loaded. For example, with positionStats labelled "A" and loaded
        // labels [B, A], the mark moves to index 1.
        selectedIndex = indexOf(positionStats);
        // No JalneRaAdapter is set until initViews has run, so before that only the index is
        // stored.
        if (binding != null && binding.recyclerView.getAdapter() instanceof JalneRaAdapter) {
            JalneRaAdapter adapter = (JalneRaAdapter) binding.recyclerView.getAdapter();
            adapter.selectedIndex = selectedIndex;
            // Refreshes the whole list so both the old and the new marked row are redrawn.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares labels with equals and returns the first match, so with duplicate labels the lowest
     * index is marked; null means no row is marked.
     */
    private Integer indexOf(PositionStats stats) {
        if (stats == null || stats.label == null) {
            return null;
        }
        for (int i = 0; i < localizations.size(); i++) {
            if (stats.label.equals(localizations.get(i).label)) {
                return i;
            }
        }
        return null;
    }

    private void onItemPicked(PositionStats picked) {
        // The dialog closes before the listener runs, for every pick, including null.
        dismiss();
        // Without a listener, a pick only closes the dialog.
        if (listener != null) {
            listener.onSiteLocalizationPicked(picked);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener; replaces any listener set earlier.
     */
    public void setSiteAddCallback(Listener listener) {
        setListener(listener);
    }

    /** Sizes the dialog for the orientation (2 = landscape), as the CRS search dialog does. */
    public void applyOrientation(int orientation) {
        this.orientation = orientation;
        if (getWindow() == null) {
            return;
        }
        // For example, a 1700×1100 px landscape screen gives a 1000×1000 window; a 1050 px wide
        // portrait screen gives a 1000 px width. That is about 59% or 95% of the width and 91% of
        // the height.
        DisplayMetrics metrics = DisplayUtils.getMetrics(activity.getWindowManager().getDefaultDisplay());
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        // Any other value, including undefined, gets the portrait sizes.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setLayout((int) (width / 1.7f), (int) (height / 1.1f));
        } else {
            getWindow().setLayout((int) (width / 1.05f), (int) (height / 1.1f));
        }
    }

    public void updateOrientation(int orientation) {
        applyOrientation(orientation);
    }

    /**
     * The mode is read as an orientation constant.
     */
    public void applyWidthMode(int mode) {
        applyOrientation(mode);
    }
}
