package app.gcp.ui;

import android.content.DialogInterface;

import app.dialogs.ExportCompletionCallback;
import app.gcp4.GcpFiles;
import app.storage2.ProjectFiles;
import gcp.GcpPoint;

public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final GcpDeleteRequest dialog;

    public DeleteClickListener(GcpDeleteRequest dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Modes other than SINGLE_POINT and COLLECTION delete nothing but still report true.
        switch (this.dialog.type){
            case SINGLE_POINT:
                GcpPoint point = GcpFiles.loadPoint(this.dialog.context, this.dialog.targetId, this.dialog.parentId);
                // A linked partner is deleted before the point. targetId is the scope and parentId
                // the point's own id, as in loadPoint.
                if (point.linkId != null){
                    GcpPoint referenced = GcpFiles.findLinkedPoint(this.dialog.context, this.dialog.targetId, point);
                    GcpFiles.deleteRecords(this.dialog.context, referenced.fileName, this.dialog.targetId);
                }
                GcpFiles.deleteRecords(this.dialog.context, this.dialog.parentId, this.dialog.targetId);
                break;
            case COLLECTION:
                ProjectFiles.deleteRecursively(GcpFiles.getCollectionDir(this.dialog.context, this.dialog.targetId));
                break;
        }
        ((ExportCompletionCallback) this.dialog.host).onConfirmed(true);
    }

}
