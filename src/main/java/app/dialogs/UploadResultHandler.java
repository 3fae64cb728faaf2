/*
 * Turns the result of a licence load into the next UI step for a GcpCollectionSheet, posting a
 * task to the UI thread. The choice depends on the free flag, on whether retry is allowed, and on
 * whether the user counts as internal. The owner's context must be an Activity, because it is cast
 * to post the task.
 */
package app.dialogs;

import android.app.Activity;

import androidx.emoji2.text.SheetResultTask;
import androidx.emoji2.text.SheetStatusTask;

import java.util.List;

import app.auth.AuthManager;
import cloud.lorvovel.LicenseManager;

public final class UploadResultHandler implements LicenseManager.LicenseStatusCallback {
    public final GcpCollectionSheet owner;
    public final boolean retryAllowed;

    public UploadResultHandler(GcpCollectionSheet owner, boolean retryAllowed) {
        this.owner = owner;
        this.retryAllowed = retryAllowed;
    }

    @Override
    public final void onLicensesLoaded(boolean success, boolean free, List license) {
        GcpCollectionSheet owner = this.owner;
        boolean retryAllowed = this.retryAllowed;
        // free is tested first, so a free result posts SheetStatusTask even for an unconfirmed
        // user. Without it, an unconfirmed non-internal user gets ActivityDelayedTask, and every
        // other case gets SheetResultTask.
        if (free) {
            ((Activity) owner.context).runOnUiThread(new SheetStatusTask(owner, 5));
        } else if (!retryAllowed && !AuthManager.INSTANCE.isInternalUser(owner.context)) {
            ((Activity) owner.context).runOnUiThread(new app.callbacks.ActivityDelayedTask(owner, 3));
        } else {
            ((Activity) owner.context).runOnUiThread(new SheetResultTask(owner, 5));
        }
    }
}
