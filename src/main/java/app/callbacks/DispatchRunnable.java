/*
 * Runnable that dispatches one of several UI actions by integer code to a target cast per code.
 * The actions are a GCP multi-delete confirmation dialog, scrolling the GCP image list to its last
 * image, placing the mark in the expanded image dialog, scheduling a delayed AR step, or centering
 * a map on nothing. The code decides the target's type, so a code paired with the wrong object
 * throws ClassCastException in run.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPImagesActivity;
import com.gardelio.activities.MainActivity;
import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;
import analytics.MixpanelEvents;
import app.core.ListenerAdapter;
import app.ar.ArFrameController;
import app.binding.CapturePanelBinding;
import app.gcp.GcpExpandedImageDialog;
import app.gcp.ui.CancelClickListener;
import app.gcp.ui.MultiDeleteClickListener;
import app.gcp.ui.PointDeleteRequest;
import app.gcp3.GcpImagesAdapter;
import app.textfield.endicon.DeferredAction;
import util.WindowUtils;

public final class DispatchRunnable implements Runnable {

    public final int action;
    public final Object target;

    public DispatchRunnable(final Object target, final int action) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                GCPActivity activity = (GCPActivity) this.target;
                (activity.localizationManager = new MixpanelEvents()).startTimer();
                // The request bundles the selected points, the collection name and a listener on
                // the activity; the dialog's texts and both button listeners all read from it.
                PointDeleteRequest request = new PointDeleteRequest(activity, activity.selectedPoints,
                        activity.collectionName, new ListenerAdapter(activity));
                // Title and message come from plural resources keyed by the number of selected
                // points, so one point gets the singular form.
                AlertDialog dialog = new AlertDialog.Builder(request.context, R.style.AlertDialogCustom)
                        .setTitle(request.context.getResources()
                                .getQuantityString(R.plurals.gcp_delete_alert_title, request.points.size()))
                        .setMessage(request.context.getResources()
                                .getQuantityString(R.plurals.gcp_delete_alert_message, request.points.size()))
                        .setPositiveButton(R.string.general_delete, new MultiDeleteClickListener(request))
                        .setNegativeButton(R.string.general_cancel, new CancelClickListener(request))
                        .setIcon(android.R.drawable.ic_dialog_alert).create();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                // FLAG_NOT_FOCUSABLE is set before show and cleared only after immersive mode is
                // applied, so showing the dialog does not take focus and bring back the system
                // bars; these three steps must stay in this order.
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                );
                dialog.show();
                WindowUtils.setImmersive(dialog.getWindow().getDecorView(), true);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                break;
            }

            case 1: {
                GCPImagesActivity activity = (GCPImagesActivity) this.target;
                CapturePanelBinding viewBinding = activity.viewBinding;
                RecyclerView recyclerView = viewBinding.imagesList;
                GcpImagesAdapter adapter = activity.adapter;
                // The target index is itemCount - 1, the last image; for example, 5 items scroll
                // to index 4.
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                break;
            }

            // Kind 2 (MainActivity preview update through its PreviewController) and kind 4 (a GCP
            // result handler dismissing its progress dialog, then its dialog) are posted by nothing
            // in the tree, and neither class nor MainActivity.previewController exists.

            case 3: {
                GcpExpandedImageDialog dialog = (GcpExpandedImageDialog) this.target;
                // Once the image view is laid out, the current mark is placed over the image.
                dialog.updateMarking(dialog.getViewModel().currentPlacement.getValue());
                break;
            }

            case 5: {
                ArFrameController controller = (ArFrameController) this.target;
                // After 2000 ms, DeferredAction kind 5 runs on the controller; the no-argument
                // Handler needs a Looper on the current thread.
                new Handler().postDelayed(new DeferredAction(controller, 5), 2000L);
                break;
            }

            // Any other action treats target as a GlobalMap and removes its location
            // marker (follow turned off), if it has a controller.
            default: {
                GlobalMap map = (GlobalMap) this.target;
                MapController controller = map.mapController;
                if (controller != null) {
                    controller.centerOn(null);
                }
                break;
            }
        }
    }
}
