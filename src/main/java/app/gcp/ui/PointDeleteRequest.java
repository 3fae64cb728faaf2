/*
 * Carries a multi-point delete: the points, a string that MultiDeleteClickListener passes as the
 * collection argument, and a callback.
 */
package app.gcp.ui;

import android.content.Context;

import java.util.ArrayList;

import gcp.GcpPoint;

public class PointDeleteRequest {

    /**
     * Declares no methods; the click listeners report results by casting the callback to
     * ListenerAdapter.
     */
    public interface DeleteCallback {
    }

    public Context context;
    public String message;
    public DeleteCallback resultCallback;
    public ArrayList<GcpPoint> points;

    public PointDeleteRequest(Context context, ArrayList<GcpPoint> points, String message, DeleteCallback resultCallback){
        this.context = context;
        this.points = points;
        this.message = message;
        this.resultCallback = resultCallback;
    }

}
