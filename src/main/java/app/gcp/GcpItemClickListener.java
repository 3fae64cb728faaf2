/*
 * Handles a press on one GCP row: it writes the row's current adapter position into the view
 * model's selected index, then rebinds every row so both the old and the new highlight are
 * redrawn.
 */
package app.gcp;

import ui.BackPressListener;

public final class GcpItemClickListener implements BackPressListener {
    public final GcpSelectPopup.GcpListAdapter adapter;
    public final GcpSelectPopup.GcpListAdapter.GcpItemHolder holder;
    public GcpItemClickListener(GcpSelectPopup.GcpListAdapter adapter, GcpSelectPopup.GcpListAdapter.GcpItemHolder holder) { this.adapter = adapter; this.holder = holder; }
    @Override public void onPress() {
        this.adapter.viewModel.gcpIndex.setValue(this.holder.getAdapterPosition());
        this.adapter.notifyDataSetChanged();
    }
}
