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
import app.analytics.AnalyticsEvent;
import app.ar.ArFrameController;
import app.binding.GcpImagesBinding;
import app.delayed.ArDelayedTask;
import app.gcp.ExpandedImageState;
import app.gcp.GcpExpandedImageDialog;
import app.gcp.ui.CancelClickListener;
import app.gcp.ui.MultiDeleteClickListener;
import app.gcp.ui.PointDeleteRequest;
import app.gcp.ui.PreviewController;
import app.gcp3.GcpImagesAdapter;
import app.gcpdelete.GcpDeleteCallback;
import app.gcpdialogs.ResultSuccessHandler;
import app.window.WindowUtils;

/**
 * Runs one small UI action picked by action. target must be the matching type for that case, or
 * the cast throws ClassCastException.
 */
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
                (activity.deleteEvent = new AnalyticsEvent()).start();
                PointDeleteRequest request = new PointDeleteRequest(activity, activity.selectedPoints,
                        activity.collectionName, new GcpDeleteCallback(activity));
                // The plural forms of the title and message follow the number of selected points.
                AlertDialog dialog = new AlertDialog.Builder(request.context, R.style.AlertDialogCustom)
                        .setTitle(request.context.getResources()
                                .getQuantityString(R.plurals.gcp_delete_alert_title, request.points.size()))
                        .setMessage(request.context.getResources()
                                .getQuantityString(R.plurals.gcp_delete_alert_message, request.points.size()))
                        .setPositiveButton(R.string.general_delete, new MultiDeleteClickListener(request))
                        .setNegativeButton(R.string.general_cancel, new CancelClickListener(request))
                        .setIcon(android.R.drawable.ic_dialog_alert).create();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                // Non-focusable while showing so the dialog keeps immersive mode. Focus is cleared
                // back once the decor view is made immersive.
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
                GcpImagesBinding viewBinding = activity.viewBinding;
                RecyclerView recyclerView = viewBinding.recyclerView;
                GcpImagesAdapter adapter = activity.adapter;
                recyclerView.i0(adapter.c() - 1);
                break;
            }

            case 2: {
                MainActivity activity = (MainActivity) this.target;
                PreviewController controller = activity.previewController;
                if (controller != null) {
                    // The preview updates only when a controller exists.
                    controller.update(activity.previewState);
                }
                break;
            }

            case 3: {
                GcpExpandedImageDialog dialog = (GcpExpandedImageDialog) this.target;
                dialog.setState(ExpandedImageState.copyOf(dialog.state, null, null, 3));
                break;
            }

            case 4: {
                ResultSuccessHandler handler = (ResultSuccessHandler) this.target;
                // The inner progress dialog is dismissed before the outer dialog.
                handler.callback.getDialog().progressDialog.dismiss();
                handler.callback.getDialog().dismiss();
                break;
            }

            case 5: {
                ArFrameController controller = (ArFrameController) this.target;
                // Follow-up runs after 2000 ms (2 s). The no-argument Handler uses the current
                // thread's Looper, so this case must run on a Looper thread.
                new Handler().postDelayed(new ArDelayedTask(controller, 5), 2000L);
                break;
            }

            // Any action outside 0 to 5 treats target as a GlobalMap and clears its selection, if
            // it has a controller.
            default: {
                GlobalMap map = (GlobalMap) this.target;
                MapController controller = map.mapController;
                if (controller != null) {
                    controller.select(null);
                }
                break;
            }
        }
    }
}
