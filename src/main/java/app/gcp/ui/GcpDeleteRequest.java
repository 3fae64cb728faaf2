/*
 * Describes a pending GCP deletion: the mode, the collection, the point for single-point mode, and
 * the host to notify. It picks the dialog title and message from resources according to the mode.
 */
package app.gcp.ui;

import android.content.Context;

import app.dialogs.GcpActionSheet;

import com.gardelio.R;

public class GcpDeleteRequest {

    public interface DialogHost {
        void onConfirmed(boolean status);
    }

    public Context context;
    public String title;
    public String message;
    /**
     * Not set by the constructor; DeleteClickListener and NegativeClickListener cast it to
     * ExportCompletionCallback, so it must be such an object before a click.
     */
    public DialogHost host;
    public GcpActionSheet.SheetMode type;
    public String collectionName;
    public String pointName;

    public GcpDeleteRequest(Context context, GcpActionSheet.SheetMode type, String collectionName, String pointName){
        this.context = context;
        this.type = type;
        this.collectionName = collectionName;
        this.pointName = pointName;
        // A single point uses the quantity-1 plural strings; modes other than these two leave
        // title and message null.
        switch (type){
            case SINGLE_POINT:
                this.title = context.getResources().getQuantityString(R.plurals.gcp_delete_alert_title, 1);
                this.message = context.getResources().getQuantityString(R.plurals.gcp_delete_alert_message, 1);
                break;
            case COLLECTION:
                this.title = context.getString(R.string.gcp_collection_delete);
                this.message = context.getString(R.string.gcp_collection_delete_message);
                break;
        }
    }

}
