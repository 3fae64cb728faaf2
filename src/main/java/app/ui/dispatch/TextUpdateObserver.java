/*
 * Applies a LiveData value to one of two screens, chosen by kind. Kind 0 closes the report dialog
 * on the UI thread. Any other value fills the connection fragment's four NTRIP text fields from
 * mount point parameters, directly on the notifying thread.
 */
package app.ui.dispatch;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.calibration.VidocConnectionFragment;
import app.dialogs.MountPointParams;

public final class TextUpdateObserver implements Observer {
    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                ReportDialog reportDialog = (ReportDialog) target;
                Boolean bool = (Boolean) obj;
                // A cancel event closes the report.
                reportDialog.activity.runOnUiThread(reportDialog::closeReport);
                return;
            default:
                VidocConnectionFragment vidocConnectionFragment = (VidocConnectionFragment) target;
                MountPointParams mountPointParams = (MountPointParams) obj;
                Objects.requireNonNull(vidocConnectionFragment);
                // A null value, or one whose host is null or empty, leaves all four fields
                // untouched.
                if (mountPointParams == null || mountPointParams.host == null || mountPointParams.host.isEmpty()) {
                    return;
                }
                vidocConnectionFragment.ntripHostnameEdit.setText(mountPointParams.host);
                // The port is written as its decimal text, for example 2101 becomes "2101".
                vidocConnectionFragment.ntripPortEdit.setText(String.valueOf(mountPointParams.port));
                // The mount point goes into the field held as ntripUsernameEdit.
                vidocConnectionFragment.ntripUsernameEdit.setText(mountPointParams.mountPoint);
                vidocConnectionFragment.ntripPasswordEdit.setText(mountPointParams.password);
                return;
        }
    }

    /**
     * Arguments are the target first, then the kind.
     */
    public TextUpdateObserver(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
