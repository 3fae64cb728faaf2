/*
 * Carries out the deletion a GcpDeleteRequest describes when its confirm button is clicked. For a
 * single point it loads the point and, when it has a link ID, deletes the linked point's records
 * before its own. A collection has its whole directory removed recursively. In every case the
 * host, cast to ExportCompletionCallback, is then told true.
 */
package app.gcp.ui;

import android.content.DialogInterface;

import app.dialogs.ExportCompletionCallback;
import app.gcp4.GcpFiles;
import app.storage2.ProjectFiles;
import gcp.GcpPoint;

public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final GcpDeleteRequest request;

    public DeleteClickListener(GcpDeleteRequest request){
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Sheet modes other than these two delete nothing, yet still reach the true report below.
        switch (this.request.type){
            case SINGLE_POINT:
                GcpPoint point = GcpFiles.loadPoint(this.request.context, this.request.collectionName, this.request.pointName);
                // A linked partner is deleted before the point.
                if (point.linkId != null){
                    GcpPoint referenced = GcpFiles.findLinkedPoint(this.request.context, this.request.collectionName, point);
                    // The linked point is deleted by its file name; the requested point below is
                    // deleted by the request's point name.
                    GcpFiles.deleteRecords(this.request.context, referenced.fileName, this.request.collectionName);
                }
                GcpFiles.deleteRecords(this.request.context, this.request.pointName, this.request.collectionName);
                break;
            case COLLECTION:
                ProjectFiles.deleteRecursively(GcpFiles.getCollectionDir(this.request.context, this.request.collectionName));
                break;
        }
        ((ExportCompletionCallback) this.request.host).onConfirmed(true);
    }

}
