/*
 * Routes a press to one of three behaviours chosen by actionId: restoring the first tab of the 3D
 * project screen, toggling or editing a ground control point row, or closing the connection dialog
 * after stopping the connection manager's scan. The target is cast only inside the matching
 * branch, so a mismatched pair fails on the first press rather than at construction.
 */
package app.project3d;

import android.content.Intent;

import com.gardelio.R;
import com.gardelio.activities.GCPCreateActivity;

import app.gcp3.GcpListAdapter;
import app.calibration.ConnectionViewModel;
import app.calibration.VidocConnectionFragment;
import checks.Preconditions2;
import gcp.GcpPoint;
import app.gnss2.ConnectionManager;
import logging.Logger2;
import ui.BackPressListener;

import java.util.Objects;
import android.view.View;

/**
 * One back-press listener whose behaviour depends on actionId. target must match it: 0 needs a
 * BrasaRo3dFragment, 1 a GcpViewHolder, and any other value a VidocConnectionFragment. A
 * mismatch throws ClassCastException.
 */
public final class DeferredAction implements BackPressListener {

  /**
   * Selects the branch of onPress: 0 and 1 are handled explicitly, and every other value takes the
   * default branch.
   */
  public final int actionId;

  public final Object target;

  public DeferredAction(Object target, int actionId) {
    this.actionId = actionId;
    this.target = target;
  }

  @Override
  public final void onPress() {

    switch (actionId) {
      case 0 -> {
        BrasaRo3dFragment fragmentInt =
            (BrasaRo3dFragment) target;
        Preconditions2.checkParameter(fragmentInt, "this$0");
        // Shows the first tab's content and hides the second with INVISIBLE, which keeps its
        // layout space, then swaps the two tab backgrounds so the first one is marked as active.
        fragmentInt.getBinding().firstTabContent.setVisibility(View.VISIBLE);
        fragmentInt.getBinding().secondTabContent.setVisibility(View.INVISIBLE);
        fragmentInt.getBinding().firstTab.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_blue);
        fragmentInt.getBinding().secondTab.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_black);
        // postValue delivers on the main thread later, so observers see false after this call
        // returns, not during it.
        fragmentInt.getViewModel().isSelected.postValue(Boolean.FALSE);
      }
      case 1 -> {
        GcpListAdapter.GcpViewHolder holder = (GcpListAdapter.GcpViewHolder) target;
        // In selection mode a press only flips this row's selection and redraws it; no edit screen
        // opens.
        if (holder.outer().selectionMode) {
          holder.selected = !holder.selected;
          holder.updateSelection();
          return;
        }
        Object[] args = new Object[0];
        Logger2.instance.debug("Edit GCP", args);
        // getAdapterPosition is -1 when the row is not bound, and an index can be stale after
        // removals; both cases return without launching.
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= holder.outer().getItemCount()) {
          return;
        }
        final GcpPoint item = holder.outer().gcps.get(pos);
        Intent intent = new Intent(holder.outer().context, GCPCreateActivity.class);

        // The edit mode comes from the point type and whether it has a link: for example, a
        // MEASURED_GLOBAL_POINT with a null linkId sends EDITING_MEASURED_GLOBAL_NOT_LINKED_POINT.
        switch (item.pointType) {
          case IMPORTED_GLOBAL_POINT:
            if (item.linkId == null) {
              intent.putExtra("gcpCreateActivitySource", GCPCreateActivity.GcpCreateSource.EDITING_IMPORTED_GLOBAL_NOT_LINKED_POINT.name());
            } else {
              intent.putExtra("gcpCreateActivitySource", GCPCreateActivity.GcpCreateSource.EDITING_IMPORTED_GLOBAL_LINKED_POINT.name());
            }
            break;
          case MEASURED_GLOBAL_POINT:
            if (item.linkId == null) {
              intent.putExtra("gcpCreateActivitySource", GCPCreateActivity.GcpCreateSource.EDITING_MEASURED_GLOBAL_NOT_LINKED_POINT.name());
            } else {
              intent.putExtra("gcpCreateActivitySource", GCPCreateActivity.GcpCreateSource.EDITING_MEASURED_GLOBAL_LINKED_POINT.name());
            }
            break;
          case IMPORTED_LOCAL_POINT:
          case ENTERED_MANUALLY_LOCAL_POINT:
            intent.putExtra("gcpCreateActivitySource", GCPCreateActivity.GcpCreateSource.EDITING_LOCAL_POINT.name());
            break;
          // Any other point type leaves the source extra unset, but the collection and record
          // extras below are still added.
          default:
            break;
        }

        // The edit screen receives the collection name, and the point's name as its record number;
        // the result comes back through the adapter's linkLauncher.
        intent.putExtra("gcpCollectionNameExtra", holder.outer().collectionName);
        intent.putExtra("gcpRecordNumberExtra", item.name);
        holder.outer().linkLauncher.launch(intent, null);
      }
      default -> {
        VidocConnectionFragment fragment =
            (VidocConnectionFragment) target;
        ConnectionViewModel viewModel = fragment.viewModel;
        // A null view model throws here, before the connection manager is touched.
        Objects.requireNonNull(viewModel);
        // Scanning and the timeout are stopped on every close, whatever the connection state.
        ConnectionManager.instance.stopScan();
        ConnectionManager.instance.cancelTimeout();
        // The manager is reset only when the state is not CONNECTED, so a link that is already
        // established survives closing the dialog.
        if (viewModel.connectionStateLive.getValue() != ConnectionViewModel.ConnectionState.CONNECTED) {
          ConnectionManager.instance.reset();
        }
        // The dialog is dismissed only while the fragment is still added to its host.
        if (fragment.isAdded()) {
          fragment.dismiss();
        }
      }
    }
  }
}
