/*
 * Runs one of two tap actions, picked by the integer kind given at construction, on a target whose
 * type depends on that kind. Kind 0 handles the link button of a GCP card. In selection mode it
 * toggles the card's selection. On a linked point it opens a dialog to remove the link, and
 * otherwise it starts the link screen for that point. Any other kind opens a coordinate system
 * search dialog for a connection fragment.
 */
package app.gcp3;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import app.calibration.VidocConnectionFragment;
import com.gardelio.R;
import com.gardelio.activities.GCPLinkActivity;
import app.dialogs.CrsSearchDialog;
import gcp.GcpMetadata.PointType;
import app.gcp.ui.RemoveLinkDialog;
import app.core.LocationCallback2;
import ui.BackPressListener;
import app.gnss2.ConnectionManager;

public final class GcpLinkClickAction implements BackPressListener
{
    /**
     * Kind 0 needs target to be a GcpListAdapter.GcpViewHolder and any other value needs a
     * VidocConnectionFragment; a mismatch throws ClassCastException in onPress.
     */
    public final int kind;
    public final Object target;

    public GcpLinkClickAction(Object recipient, int condition)
    {
        this.kind = condition;
        this.target = recipient;
    }

    @Override
    public final void onPress()
    {
        switch (this.kind)
        {
            case 0:
                final GcpListAdapter.GcpViewHolder viewHolder = (GcpListAdapter.GcpViewHolder) this.target;
                final GcpListAdapter adapter = viewHolder.outer();
                // Selection mode comes before linking, so here a tap only flips the flag and lets
                // updateSelection sync the adapter's list and the activity.
                if (adapter.selectionMode)
                {
                    viewHolder.selected = !viewHolder.selected;
                    viewHolder.updateSelection();
                    return;
                }

                if (viewHolder.linked)
                {
                    final RemoveLinkDialog removeLink = new RemoveLinkDialog(adapter.context, new LocationCallback2(viewHolder));
                    removeLink.showRemoveLinkDialog();
                    return;
                }

                final Intent linkActivity = new Intent(adapter.context, GCPLinkActivity.class);
                linkActivity.putExtra("gcpCollectionNameExtra", adapter.collectionName);
                linkActivity.putExtra("gcpNameExtra", viewHolder.gcp.name);
                // Local points, whether imported or entered by hand, pass false for the show-local
                // extra; every other point type passes true.
                if (viewHolder.gcp.pointType == PointType.IMPORTED_LOCAL_POINT || viewHolder.gcp.pointType == PointType.ENTERED_MANUALLY_LOCAL_POINT)
                    linkActivity.putExtra("gcpShowLocalPointsExtra", false);
                else
                    linkActivity.putExtra("gcpShowLocalPointsExtra", true);
                adapter.context.startActivity(linkActivity);

                break;
            default:
                final ConnectionManager contextUtils = ConnectionManager.INSTANCE;
                final VidocConnectionFragment connectionFragment = (VidocConnectionFragment) this.target;
                final CrsSearchDialog crsSearchDialog = new CrsSearchDialog(contextUtils.findActivity(connectionFragment.context), CrsSearchDialog.SearchMode.INPUT_CS, null, false);
                // The dialog is kept on the fragment, and the setup below goes through that field.
                // Its choices go to the view model's connection callback, and back presses and
                // outside touches are turned off.
                connectionFragment.crsDialog = crsSearchDialog;
                crsSearchDialog.selectionListener = connectionFragment.viewModel.connectionCallback;
                connectionFragment.crsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(connectionFragment.context.getResources().getColor(R.color.transparent)));
                connectionFragment.crsDialog.setCancelable(false);
                connectionFragment.crsDialog.setCanceledOnTouchOutside(false);
                connectionFragment.crsDialog.show();
                connectionFragment.crsDialog.resizeForOrientation(connectionFragment.context.getResources().getConfiguration().orientation);
                break;
        }
    }
}
