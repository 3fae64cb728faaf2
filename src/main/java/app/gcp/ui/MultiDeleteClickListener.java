package app.gcp.ui;

import android.content.DialogInterface;

import app.core.ListenerAdapter;
import app.gcp4.GcpFiles;
import logging.Logger2;
import gcp.GcpPoint;

import java.util.ArrayList;

public class MultiDeleteClickListener implements DialogInterface.OnClickListener {

    public final PointDeleteRequest request;

    public MultiDeleteClickListener(PointDeleteRequest request){
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Starts with every requested point. Linked partners are appended, so the result can be
        // larger than the request.
        ArrayList<GcpPoint> deleted = new ArrayList(this.request.points);
        for (GcpPoint point: this.request.points) {
            if (point.linkId != null){
                // The linked partner is removed too. findLinkedPoint must return non-null or
                // referenced.id throws.
                GcpPoint referenced = GcpFiles.findLinkedPoint(this.request.context, this.request.message, point);
                deleted.add(referenced);
                GcpFiles.deleteRecords(this.request.context, referenced.id, this.request.message);
            }
            GcpFiles.deleteRecords(this.request.context, point.id, this.request.message);
        }
        // The logged count covers only the requested points, not their linked partners.
        Logger2.shared.log("Multi selection to delete points: count = " + this.request.points.size());
        ((ListenerAdapter) this.request.resultCallback).submitWithResult(true, deleted);
    }

}
