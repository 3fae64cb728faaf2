package com.gardelio.activities;

import app.share.ShareIntents;

/**
 * End of the export copy of the GCP screen: input is given back on the UI thread.
 */
public final class CsvExportCallback implements ShareIntents.ShareCallback {

    public final GCPActivity activity;

    public CsvExportCallback(GCPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepare() {
        activity.showUiOverlay();
    }

    @Override
    public void onFinish() {
        // FileCopyTask calls this on its own thread.
        activity.runOnUiThread(() -> activity.uiOverlay.hideOverlay());
    }
}
