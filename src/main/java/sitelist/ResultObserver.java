/*
 * Serves two owners through one Observer, picked by kind. Kind 0 takes a SiteListActivity and the
 * SiteData posted on addSiteEvent; any other kind takes an UploadDialog and a PositionStats value.
 */
package sitelist;

import androidx.lifecycle.Observer;

import app.background.MultiActionTask;

import app.site.PositionStats;

import app.site2.SiteData;

import app.ui.actions.UploadDialog;

import app.actions.ActionRunnable;

public final class ResultObserver implements Observer {
	public final int kind;
	public final Object target;

	public ResultObserver(app.ixtanix.FixedSizeDialog siteListActivity, int kind) {
		this.kind = kind;
		this.target = siteListActivity;
	}

	@Override
	public final void onChanged(Object value) {
		// Both branches cast blindly and hand their task to runOnUiThread, so the owning screen
		// does the work on the UI thread.
		switch (this.kind) {
			case 0:
				SiteListActivity siteListActivity = (SiteListActivity) this.target;
				SiteData siteData = (SiteData) value;
				siteListActivity.hostActivity.runOnUiThread(new MultiActionTask(siteListActivity, siteData, 4));
				break;
			default:
				UploadDialog captureDialog = (UploadDialog) this.target;
				PositionStats positionStats = (PositionStats) value;
				captureDialog.activity.runOnUiThread(new ActionRunnable(captureDialog, positionStats, 5));
				break;
		}
	}
}
