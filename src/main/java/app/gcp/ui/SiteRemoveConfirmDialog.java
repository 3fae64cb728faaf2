package app.gcp.ui;

import android.content.Context;

import com.gardelio.R;

/**
 * Builds the confirmation text shown before removing a site localization.
 */
public class SiteRemoveConfirmDialog {
    /**
     * Callback invoked after the remove-site confirmation dialog completes.
     */
    public interface RemoveConfirmListener {
        void deleteLocalFiles(boolean confirmed);
    }

    public Context context;
    public RemoveConfirmListener listener;
    public String message;

    public SiteRemoveConfirmDialog(Context context, int unsaved, RemoveConfirmListener callback) {
        this.context = context;
        this.listener = callback;
        this.message = context.getString(R.string.site_localization_remove_confirm_dialog_question);
        // Any nonzero unsaved count, including a negative one, appends the alert sentence after a
        // single space.
        if (unsaved != 0) {
            this.message += " " + context.getString(R.string.site_localization_remove_confirm_dialog_alert);
        }
    }
}
