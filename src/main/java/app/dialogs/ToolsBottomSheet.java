/*
 * Shows a bottom sheet of tool choices in a grid and reports the tapped tool through
 * selectionListener. ToolItem pairs each tool with a label and an icon resource. ToolAdapter
 * renders those items and tints the ones whose tool is in the shared selected list.
 * ToolItemClickListener turns a tap into a callback and a dismiss. The sheet opens fully expanded.
 * Each time it resumes in landscape it is resized.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gardelio.R;

import checks.Preconditions2;
import kotlin.collections.CollectionsKt;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.callbacks.PanelActionDispatcher;
import ui.PressFadeListener;
import util.CoordinateUtils;
import util.WindowUtils;

import java.util.ArrayList;

public final class ToolsBottomSheet extends BottomSheetDialogFragment {
    public static final int defaultState;
    /**
     * When this is null, tapping a tool only dismisses the sheet.
     */
    public Function1<? super Tool, Unit> selectionListener;
    /**
     * The grid shows tools in this list's order, so item position 0 is GCP detection and position
     * 1 is point management.
     */
    public final ArrayList<ToolItem> tools = CollectionsKt.arrayListOf(new ToolItem[]{new ToolItem(Tool.GCP_DETECTION, R.string.gcp_marking_tag_detection, R.drawable.ic_tie_points), new ToolItem(Tool.POINT_MANAGEMENT, R.string.gcp_collection_title, R.drawable.ic_location_measured)});
    /**
     * Shared by reference with ToolAdapter. Tools present here are drawn with the selection tint
     * when their cell is rendered.
     */
    public ArrayList<Tool> selected = new ArrayList<>();

    static {
        defaultState = 0;
    }

    public enum Tool {
        GCP_DETECTION,
        POINT_MANAGEMENT
    }

    /**
     * label and icon hold resource ids, resolved in ToolAdapter.getView.
     */
    public static final class ToolItem {
        public final int icon;
        public final int label;
        public final Tool tool;

        public ToolItem(Tool tool, int label, int icon) {
            // A null tool throws here, so every item carries a tool for the click listener to
            // report.
            Preconditions2.checkNotNullParameter(tool, "tool");
            this.tool = tool;
            this.label = label;
            this.icon = icon;
        }
    }

    public static final class ToolAdapter extends ArrayAdapter<ToolItem> {
        public final ArrayList<Tool> selected;

        public ToolAdapter(Context context, ArrayList<ToolItem> items, ArrayList<Tool> selected) {
            super(context, 0, items);
            Preconditions2.checkNotNullParameter(items, "items");
            Preconditions2.checkNotNullParameter(selected, "selected");
            this.selected = selected;
        }

        @Override // android.widget.ArrayAdapter, android.widget.Adapter
        public View getView(int position, View view, ViewGroup parent) {
            Preconditions2.checkNotNullParameter(parent, "parent");
            ToolItem item = getItem(position);
            // A recycled cell is reused as is. Otherwise a new cell is inflated without attaching
            // it to the parent.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_tools_item_layout, parent, false);
            }
            ConstraintLayout constraintLayout = null;
            TextView textView = view != null ? (TextView) view.findViewById(R.id.label) : null;
            ImageView imageView = view != null ? (ImageView) view.findViewById(R.id.icon) : null;
            if (view != null) {
                constraintLayout = (ConstraintLayout) view.findViewById(R.id.icon_container);
            }
            // If no item is at this position, the cell is returned without binding. super.getView
            // is used only when no view exists.
            if (item == null) {
                if (view != null) {
                    return view;
                }
                View fallbackView = super.getView(position, view, parent);
                Preconditions2.checkNotNullExpressionValue(fallbackView, "super.getView(position, convertView, parent)");
                return fallbackView;
            }
            // The tint is applied only when the tool is in selected and the cell has an icon
            // container.
            if (this.selected.contains(item.tool) && constraintLayout != null) {
                constraintLayout.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.selection));
            }
            if (textView != null) {
                textView.setText(getContext().getString(item.label));
            }
            if (imageView != null) {
                imageView.setImageResource(item.icon);
            }
            if (view != null) {
                return view;
            }
            View defaultView = super.getView(position, view, parent);
            Preconditions2.checkNotNullExpressionValue(defaultView, "super.getView(position, convertView, parent)");
            return defaultView;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The sheet is set to STATE_EXPANDED, so it opens at full content height rather than
        // stopping at its collapsed height.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(bundle);
        BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();
        Preconditions2.checkNotNullExpressionValue(behavior, "bottomSheetDialog.behavior");
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Preconditions2.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.bottom_sheet_tools_layout, viewGroup, false);
        ((ConstraintLayout) inflate.findViewById(R.id.exit_container)).setOnTouchListener(new PressFadeListener(new PanelActionDispatcher(this, 2)));
        GridView gridView = (GridView) inflate.findViewById(R.id.tools);
        Context context = getContext();
        // Without a context no adapter is set, so the grid shows no tools.
        gridView.setAdapter(context != null ? new ToolAdapter(context, this.tools, this.selected) : null);
        gridView.setOnItemClickListener(new ToolItemClickListener(this));
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The configuration is read on every resume, so rotating the device and returning
        // reapplies the landscape sizing.
        Configuration configuration = requireActivity().getResources().getConfiguration();
        Preconditions2.checkNotNullExpressionValue(configuration, "requireActivity().resources.configuration");
        // In landscape, on screens wider than 500dp the sheet is capped at 500dp wide.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowUtils.applyDialogLayout(this);
            // At screenWidthDp 500 or less, the layout from applyDialogLayout is left as is.
            if (configuration.screenWidthDp > 500) {
                Dialog dialog = getDialog();
                Preconditions2.checkNotNull(dialog);
                Window window = dialog.getWindow();
                Preconditions2.checkNotNull(window);
                // The sheet keeps full height. At density 2.0 the width is 1000px.
                window.setLayout((int) CoordinateUtils.dpToPx(500.0d, getContext()), ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialog;
    }
}
