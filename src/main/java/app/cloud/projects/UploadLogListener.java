/*
 * Continues the log upload: a completed transfer registers the zip as an output through
 * createOutput, and a failed one calls uploadLogs again, rebuilding and re-uploading the archive.
 */
package app.cloud.projects;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;

import logging.Logger2;
public class UploadLogListener implements TransferListener {
    public final ProjectUploader owner;
    public final File file;

    public UploadLogListener(ProjectUploader owner1, File file) {
        owner = owner1;
        this.file = file;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if(state.equals(TransferState.COMPLETED)) {
            Logger2.instance.info("_logs.zip uploaded");
            owner.createOutput(file.getName());
        } else if(state.equals(TransferState.FAILED)) {
            Logger2.instance.info("Uploading logs failed, trying again");
            // Every FAILED state starts another full rebuild and upload, with no attempt count.
            owner.uploadLogs();
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) { }

    @Override
    public void onError(int i, Exception e) {
        Logger2.instance.info("Error while Uploading CatchLog file: %s", "catchLog.ndjson");
    }
}
