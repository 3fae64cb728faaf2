/*
 * Shows a popup listing the view model's GCPs so one can be chosen. The constructor inflates the
 * popup layout, finds the longest GCP name and passes it with the view model to GcpListAdapter.
 * The adapter pads names, highlights the row matching gcpIndex and colors each row's marked count.
 * Pressing a row goes through GcpItemClickListener, which updates gcpIndex and triggers a rebind,
 * so selection state lives only in the view model.
 */
package app.gcp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import androidx.core.content.ContextCompat;
import gcp.GcpPoint;
import android.util.Pair;
import kotlin.text.StringsKt;
import ui.PressFadeListener;
import kotlin.jvm.internal.Intrinsics;
import androidx.viewbinding.ViewBindings;

public final class GcpSelectPopup extends PopupWindow {
    /**
     * Holds the inflated root layout as first and the RecyclerView as second; later code casts by
     * position, so the order must stay.
     */
    public final Pair binding;
    public final Context context;
    public final androidx.lifecycle.LifecycleOwner lifecycleOwner;
    /**
     * The GCP name with the most characters at construction time; it stays empty when there are no
     * GCPs, which turns padding off.
     */
    public String longestName;
    public final CalibrationViewModel viewModel;
    public GcpSelectPopup(Context context, androidx.lifecycle.LifecycleOwner lifecycleOwner, CalibrationViewModel calibrationViewModel) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(calibrationViewModel, "viewModel");
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.viewModel = calibrationViewModel;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_gcp_marking_select_gcp_popup, null, false);
        int i = R.id.recyclerview_gcp_marking_gcp_selection;
        // ViewBindings returns null when the layout has no child with this ID, which sends control
        // to the exception at the end of the constructor.
        RecyclerView view1 = (RecyclerView) ViewBindings.findChildViewById(view, i);
        if (view1 != null) {
            this.binding = new Pair((ConstraintLayout) view, view1);
            this.longestName = "";
            // Only a strictly longer name replaces the current one, so among equal lengths the
            // first wins; for names A1, B22 and C33 the result is B22.
            for (GcpPoint gcpPoint : calibrationViewModel.getGcps()) {
                String name = gcpPoint.name;
                if (name.length() > this.longestName.length()) {
                    this.longestName = name;
                }
            }
            setContentView((ConstraintLayout) this.binding.first);
            // The popup gets no background drawable of its own, and the next call makes it receive
            // touches outside its window.
            setBackgroundDrawable(null);
            setOutsideTouchable(true);
            ((RecyclerView) this.binding.second).setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
            ((RecyclerView) this.binding.second).setAdapter(new GcpListAdapter(this.context, this.longestName, this.lifecycleOwner, this.viewModel));
            // Dividers between vertically stacked rows.
            androidx.recyclerview.widget.DividerItemDecoration divider = new androidx.recyclerview.widget.DividerItemDecoration(this.context, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL);
            Drawable separator = ContextCompat.getDrawable(this.context, R.drawable.recyclerview_separator);
            // Throws if the separator drawable cannot be loaded, so the divider never receives
            // null.
            Intrinsics.checkNotNull(separator);
            divider.setDrawable(separator);
            ((RecyclerView) this.binding.second).setHasFixedSize(false);
            ((RecyclerView) this.binding.second).addItemDecoration(divider);
            return;
        }
        // Reached only when the RecyclerView child is missing; the message names the missing
        // resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Binds one row per GCP, reading the list and the selected index from the view model on every
     * bind; only longestName is kept as a copy.
     */
    public static final class GcpListAdapter extends RecyclerView.Adapter {
        public final Context context;
        public String longestName;
        public final androidx.lifecycle.LifecycleOwner lifecycleOwner;
        public final CalibrationViewModel viewModel;
        public GcpListAdapter(Context context, String longestName, androidx.lifecycle.LifecycleOwner lifecycleOwner,
                              CalibrationViewModel calibrationViewModel) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(longestName, "longestName");
            Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
            Intrinsics.checkNotNullParameter(calibrationViewModel, "viewModel");
            this.context = context;
            this.longestName = longestName;
            this.lifecycleOwner = lifecycleOwner;
            this.viewModel = calibrationViewModel;
        }

        @Override
        public int getItemCount() {
            return this.viewModel.getGcps().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            GcpItemHolder gcpItemHolder2 = (GcpItemHolder) viewHolder;
            Intrinsics.checkNotNullParameter(gcpItemHolder2, "holder");
            String name = this.viewModel.getGcps().get(i).name;
            // Pad shorter names with spaces up to the length of the longest name.
            String paddedName = name.length() < this.longestName.length() ? new StringBuilder(name).append(StringsKt.repeat(" ", this.longestName.length() - name.length())).toString() : name;
            // For longestName GCP-10 (6 characters) and name GCP-1 (5 characters), one space is
            // appended; a name as long as longestName or longer is shown unchanged.
            gcpItemHolder2.nameView.setText(paddedName);
            Integer selected = this.viewModel.gcpIndex.getValue();
            // A null index leaves every row unhighlighted.
            boolean isSelected = ((selected != null) && selected.intValue() == i);
            gcpItemHolder2.selectionHolder.setBackgroundColor(this.context.getColor(isSelected ? R.color.selection : R.color.settingslinearlayout));
            gcpItemHolder2.checkView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            // The marked-point count is looked up by the holder's adapter position rather than the
            // bound index i.
            int size = this.viewModel.getPlacementMapFor(gcpItemHolder2.getAdapterPosition()).size();
            // The character comparison reduces to size >= 2: a size of 2 yields '(' which differs
            // from ']' and picks green, while 0 or 1 yields ']' and picks red.
            gcpItemHolder2.markedCountView.setTextColor(this.context.getColor((size >= 2 ? '(' : ']') != ']' ? R.color.colorGreen : R.color.colorRed));
            gcpItemHolder2.markedCountView.setText(this.context.getString(R.string.gcp_marking_point_count, Integer.valueOf(size)));
            // Each bind installs a fresh listener capturing this holder, replacing the one from
            // its previous row; the press reaches GcpItemClickListener through PressFadeListener.
            gcpItemHolder2.selectionHolder.setOnTouchListener(new PressFadeListener(new GcpItemClickListener(this, gcpItemHolder2)));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_gcp_marking_select_gcp_recyclerview_layout, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate, "view");
            return new GcpItemHolder(inflate);
        }

        /**
         * Caches the row's four child views once per inflated row, so binding does not search the
         * hierarchy again.
         */
        public static final class GcpItemHolder extends RecyclerView.ViewHolder {
            public final TextView markedCountView;
            public final TextView nameView;
            public final ImageView checkView;
            public final ConstraintLayout selectionHolder;

            public GcpItemHolder(View view) {
                super(view);
                // Each lookup throws if the ID is absent from the row layout, and each cast fails
                // if the view has another type.
                View findViewById = view.findViewById(R.id.gcp_marking_marked_count);
                Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.gcp_marking_marked_count)");
                this.markedCountView = (TextView) findViewById;
                View findViewById2 = view.findViewById(R.id.gcp_marking_gcp_name);
                Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.gcp_marking_gcp_name)");
                this.nameView = (TextView) findViewById2;
                View findViewById3 = view.findViewById(R.id.gcp_marking_gcp_selected_check);
                Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.g…rking_gcp_selected_check)");
                this.checkView = (ImageView) findViewById3;
                View findViewById4 = view.findViewById(R.id.gcp_marking_gcp_selection_rv_holder);
                Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.g…_gcp_selection_rv_holder)");
                this.selectionHolder = (ConstraintLayout) findViewById4;
            }
        }
    }
}
