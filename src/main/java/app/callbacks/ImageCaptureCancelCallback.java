/*
 * When image capture is discarded, reports the result as canceled, deletes every file in
 * capturedImages, releases the activity's resources and finishes the activity, in that order.
 */
package app.callbacks;

import com.gardelio.activities.GCPImagesActivity;

import app.gcp.ui.DiscardImagesDialog;
import analytics.ResultStatus;

import java.io.File;

public final class ImageCaptureCancelCallback implements DiscardImagesDialog.DiscardListener {
    public final GCPImagesActivity activity;
    public ImageCaptureCancelCallback(GCPImagesActivity activity){this.activity=activity;}
    @Override public void onDiscard(){
        activity.reportResult(ResultStatus.CANCELED);
        for(File f:activity.capturedImages) f.delete();
        activity.releaseResources();
        activity.finish();
    }
}
