/*
 * Serves two owners through one Observer, picked by kind. Kind 0 takes a SiteListActivity and the
 * SitesAdapter from sitesLiveData and hands a CaptureTask to the host's UI thread. Any other kind
 * takes an UploadDialog and a CrsPair value.
 */
package sitelist;

import androidx.lifecycle.Observer;

import app.callbacks.CaptureTask;

import app.crs2.CrsPair;

import app.gcp3.SitesAdapter;

import app.ixtanix.FixedSizeDialog;

import app.dialogs.OutputCrsDialog;

import app.ui.actions.UploadDialog;

public final class SiteListObserver implements Observer {
	public final int kind;
	public final Object target;

	public SiteListObserver(FixedSizeDialog siteListActivity, int kind) {
		this.kind = kind;
		this.target = siteListActivity;
	}

	@Override
	public final void onChanged(Object value) {
		switch (this.kind) {
			case 0:
				SiteListActivity siteListActivity = (SiteListActivity) target;
				SitesAdapter sitesAdapter = (SitesAdapter) value;
				siteListActivity.hostActivity.runOnUiThread(new CaptureTask(siteListActivity, sitesAdapter, 4));
				break;
			default:
				UploadDialog uploadDialog = (UploadDialog) this.target;
				CrsPair crsPair = (CrsPair) value;
				// Opens the output CRS dialog, which shows the saved output CRS selection.
				uploadDialog.activity.runOnUiThread(() -> {
					// Each change builds a fresh OutputCrsDialog and overwrites the dialog's
					// siteDialog reference before showing it.
					uploadDialog.siteDialog = new OutputCrsDialog(uploadDialog.activity);
					uploadDialog.siteDialog.show();
				});
				break;
		}
	}
}
