/*
 * Runnable that carries one of six UI actions chosen by an integer code fixed at construction, and
 * applies it to an untyped target that run casts to the class that action expects. Code 0 shows a
 * points-loading dialog over a GCPActivity, 1 recenters a project fragment's map, 2 to 4 dismiss a
 * dialog, and any other code starts a warning timer. A code paired with the wrong kind of target
 * fails with ClassCastException only when run executes.
 */
package app.callbacks;

import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.views.globalMaps.GlobalMap;
import app.dialog3.PointsLoadingDialog;
import app.dialog2.SignupEmailConfirmationDialog;
import app.overlay.WarningQueue;
import app.overlay.WarningTimer;
import app.project3d.ProjectDetailFragment;
import app.settings.AdvancedSettingsDialog;
import app.settings.SettingsDialog;

public final class ActivityDialogTask implements Runnable {

    /**
     * Selects the branch in run; values 0 to 4 are explicit and every other value falls to the
     * warning-timer branch.
     */
    public final int action;
    public final Object target;

    public ActivityDialogTask(final Object target, final int action) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                GCPActivity activity = (GCPActivity) this.target;
                PointsLoadingDialog dialog = new PointsLoadingDialog(activity);
                // The window background is made transparent so only the dialog's own layout shows;
                // getWindow is dereferenced before show.
                dialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
                // With both cancel paths off, neither back nor a tap outside closes the dialog, so
                // it stays until code dismisses it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            }

            case 1: {
                ProjectDetailFragment fragment = (ProjectDetailFragment) this.target;
                GlobalMap globalMap = fragment.getMap();
                // getMap may give null, and then the action does nothing.
                if (globalMap != null) {
                    globalMap.recenterMap();
                }
                break;
            }

            case 2:
                ((SignupEmailConfirmationDialog) this.target).dismiss();
                break;

            case 3:
                ((AdvancedSettingsDialog) this.target).dismiss();
                break;

            case 4:
                ((SettingsDialog) this.target).dismiss();
                break;

            default: {
                WarningQueue queue = (WarningQueue) this.target;
                CountDownTimer timer = new WarningTimer(queue);
                timer.start();
                // The new timer is inserted at index 0, so the queue's list holds the most
                // recently started timer first.
                queue.timers.add(0, timer);
                break;
            }
        }
    }
}
