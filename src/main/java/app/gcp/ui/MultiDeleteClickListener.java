/*
 * Deletes every point in a PointDeleteRequest together with any linked partner, then submits true
 * and the deleted points to the request's callback, cast to ListenerAdapter. The request's message
 * string is passed as the collection argument to every GcpFiles call.
 */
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
        // Starts with every requested point. Linked partners not already requested are appended,
        // so the result can be larger than the request.
        ArrayList<GcpPoint> deleted = new ArrayList(this.request.points);
        ArrayList<Object> requestedIds = new ArrayList<>();
        // The requested IDs let the loop tell whether a linked partner was already part of the
        // request.
        for (GcpPoint p : this.request.points) {
            requestedIds.add(p.id);
        }
        // Holds IDs already deleted, so a point removed as another point's partner is not deleted
        // twice.
        ArrayList<Object> removedIds = new ArrayList<>();
        for (GcpPoint point: this.request.points) {
            // Example: if A and B are linked and both requested, A's pass deletes B and then A; B
            // is then skipped and the result stays [A, B]. If only A is requested, B is appended
            // and the result is also [A, B].
            if (removedIds.contains(point.id)) {
                continue;
            }
            if (point.linkId != null){
                GcpPoint referenced = GcpFiles.findLinkedPoint(this.request.context, this.request.message, point);
                if (!requestedIds.contains(referenced.id)) {
                    deleted.add(referenced);
                }
                GcpFiles.deleteRecords(this.request.context, referenced.id, this.request.message);
                removedIds.add(referenced.id);
            }
            GcpFiles.deleteRecords(this.request.context, point.id, this.request.message);
            removedIds.add(point.id);
        }
        // The logged count is the number of requested points, not the number deleted.
        Logger2.shared.log("Multi selection to delete points: count = " + this.request.points.size());
        ((ListenerAdapter) this.request.resultCallback).submitWithResult(true, deleted);
    }

}
