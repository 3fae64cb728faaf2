/*
 * Serves two owners through one Observer, picked by kind. With kind 0 the target is a
 * SiteListActivity fed Boolean values, as subscribed to cancelEvent by SiteListActivity; any other
 * kind expects an UploadDialog fed UploadDialogState values.
 */
package sitelist;

import androidx.lifecycle.Observer;

import component.ActionRunnable;

import app.background.MultiActionTask;

import app.ixtanix.FixedSizeDialog;

import app.ui.actions.UploadDialog;

import app.uploaddialog.UploadDialogState;

public final class BooleanObserver implements Observer {
	public final int kind;
	public final Object target;

	public BooleanObserver(FixedSizeDialog siteListActivity, int kind) {
		this.kind = kind;
		this.target = siteListActivity;
	}

	@Override
	public final void onChanged(Object value) {
		// Each branch casts the target and value, so a mismatched kind throws ClassCastException,
		// and hands the work to the owner's activity UI thread.
		switch (this.kind) {
			case 0:
				SiteListActivity siteListActivity = (SiteListActivity) this.target;
				Boolean bool = (Boolean) value;
				siteListActivity.hostActivity.runOnUiThread(new ActionRunnable(siteListActivity, bool, 6));
				break;
			default:
				UploadDialog uploadDialog = (UploadDialog) this.target;
				UploadDialogState uploaderState = (UploadDialogState) value;
				uploadDialog.activity.runOnUiThread(new MultiActionTask(uploadDialog, uploaderState, 5));
				break;
		}
	}
}
