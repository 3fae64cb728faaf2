/*
 * Turns a current/total count into a whole percentage and passes the formatted text to a
 * DownloadingDialog's status line; as a Runnable it can be posted to the UI thread.
 */
package app.dialog3;

import com.gardelio.R;

public final class DownloadPercentTask implements Runnable {
    public final DownloadingDialog owner;
    public final int current;
    public final int total;

    public DownloadPercentTask(DownloadingDialog owner, int current, int total) {
        this.owner = owner;
        this.current = current;
        this.total = total;
    }

    public final void run() {
        DownloadingDialog dialog = this.owner;
        int current = this.current;
        int total = this.total;
        // Integer division truncates, so 37 of 120 gives 3700 / 120 = 30; total must be non-zero.
        int percentage = current * 100 / total;
        String message = dialog.getContext().getString(R.string.project_demo_downloading_percentage, new Object[]{percentage});
        dialog.setStatusText(message);

    }
}
