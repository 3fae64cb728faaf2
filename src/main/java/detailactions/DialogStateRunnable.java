/*
 * Runnable that applies one cancel setting to the activity's processing dialog, both for the back
 * key and for touches outside the dialog.
 */
package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;

/** Lets the processing dialog be cancelled, or not. */
public final class DialogStateRunnable implements Runnable {
    public final DetailedProjectsActivity activity;
    public final boolean canCancel;
    public final int kind;

    public DialogStateRunnable(DetailedProjectsActivity activity, boolean canCancel, int kind) {
        this.activity = activity;
        this.canCancel = canCancel;
        this.kind = kind;
    }

    @Override
    public void run() {
        // When the activity has no processing dialog at that moment, the run changes nothing.
        if (activity.processingDialog != null) {
            activity.processingDialog.setCancelable(canCancel);
            activity.processingDialog.setCanceledOnTouchOutside(canCancel);
        }
    }
}
