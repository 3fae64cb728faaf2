package actions;

import app.actions.Action;
import app.gcp3.GcpListAdapter;

/**
 * Long press on a GCP row: outside selection mode it turns the mode on and selects the row; once
 * the mode is on it does nothing (taps then toggle rows).
 */
public final class SelectionAction implements Action {
    public final GcpListAdapter.GcpViewHolder holder;

    public SelectionAction(GcpListAdapter.GcpViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLongPress() {
        GcpListAdapter adapter = holder.outer();
        if (!adapter.selectionMode) {
            adapter.selectionMode = true;
            holder.selected = true;
            holder.updateSelection();
        }
    }
}
