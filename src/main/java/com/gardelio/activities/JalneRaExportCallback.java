package com.gardelio.activities;

import analytics.ResultStatus;
import app.share.ShareIntents;

/**
 * End of the site localization export copy of the GCP screen: the export is reported as done and
 * input is given back on the UI thread.
 */
public final class JalneRaExportCallback implements ShareIntents.ShareCallback {

    public final GCPActivity activity;

    public JalneRaExportCallback(GCPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepare() {
        activity.showUiOverlay();
    }

    @Override
    public void onFinish() {
        // FileCopyTask calls this on its own thread; a cancel is reported by the picker callback.
        activity.runOnUiThread(() -> {
            activity.exportJalneRa(ResultStatus.SUCCESS);
            activity.uiOverlay.hideOverlay();
        });
    }
}
