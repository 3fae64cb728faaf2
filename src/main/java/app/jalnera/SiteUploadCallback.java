package app.jalnera;

import app.site.PositionStats;

/**
 * SiteUploadResponseCallback passes null siteData whenever success is false.
 */
public interface SiteUploadCallback {
    /**
     * Callback for the final upload and processing status.
     */
    void onUploadFinished(boolean success, int code, String message);

    /**
     * Intermediate callback containing final data for the upload.
     */
    void onUploaded(boolean success, PositionStats siteData);
}
