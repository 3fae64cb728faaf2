/*
 * Runs one of two tap actions picked by the integer kind. Kind 0 handles a GCP card's three-dots
 * icon. In selection mode it toggles that card's selection; otherwise it opens the single-point
 * action sheet for the card's point. Any other kind shows an information alert about the
 * coordinate system for a connection fragment.
 */
package app.gcp3;

import android.app.AlertDialog;

import app.calibration.VidocConnectionFragment;
import com.gardelio.R;
import app.dialogs.GcpActionSheet;
import app.callbacks.DismissDialogClickListener;
import app.core.ListenerAdapter;
import ui.BackPressListener;
import android.view.WindowManager;
import android.content.DialogInterface;

public final class GcpTagClickAction implements BackPressListener
{
    /**
     * As in the link action, 0 needs target to be a GcpListAdapter.GcpViewHolder and any other
     * value a VidocConnectionFragment; otherwise the cast throws.
     */
    public final int kind;
    public final Object target;

    public GcpTagClickAction(Object recipient, int condition)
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
                if (viewHolder.outer().selectionMode)
                {
                    viewHolder.selected = !viewHolder.selected;
                    viewHolder.updateSelection();
                    return;
                }

                // The sheet is keyed by the collection name and the gcpName last set by binding.
                // Showing it through getSupportFragmentManager needs the adapter's context to be
                // an AppCompatActivity, or the cast throws ClassCastException.
                final GcpActionSheet actionSheet = new GcpActionSheet(viewHolder.outer().context, GcpActionSheet.SheetMode.SINGLE_POINT, viewHolder.outer().collectionName, viewHolder.gcpName, new ListenerAdapter(viewHolder));

                actionSheet.show(((androidx.appcompat.app.AppCompatActivity) viewHolder.outer().context).getSupportFragmentManager(), "ModalBottomSheet");
                break;
            default:
                final VidocConnectionFragment fragment = (VidocConnectionFragment) this.target;
                // Built with create() and filled in afterwards, so title, message and button are
                // set on the dialog itself rather than on the builder.
                final AlertDialog mDialog = new AlertDialog.Builder(fragment.context, R.style.AlertDialogCustom).create();
                mDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                // The button is looked up again after show() to color it, because AlertDialog
                // creates its buttons on show.
                mDialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.context.getString(R.string.general_ok), DismissDialogClickListener.instance);
                mDialog.setTitle(fragment.context.getString(R.string.rtk_crs_info_alert_title));
                mDialog.setMessage(fragment.context.getString(R.string.rtk_crs_info_alert_message));
                // The window is shown without focus, and focus is allowed again only after the
                // decor view call.
                mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                mDialog.show();
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.context.getColor(R.color.colorAccent));
                util.WindowUtils.setFullscreen(mDialog.getWindow().getDecorView(), true);
                mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                break;
        }
    }
}
