package app.gcp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.gardelio.R;

import app.dialogs.GcpActionSheet;

/**
 * State of the dialog that renames a GCP collection or one of its points. The AlertDialog, the
 * error view and the listener are set by the code that shows it.
 */
public class CollectionRenameDialog {
    public Context context;
    public LayoutInflater inflater;
    /** COLLECTION renames the collection in folderName; SINGLE_POINT renames the point name in it. */
    public GcpActionSheet.SheetMode type;
    public String folderName;
    /** The point name for SINGLE_POINT; null for a collection. */
    public String name;
    public String renameTitle;
    public TextView errorText;
    public AlertDialog dialog;
    /** Told about a confirmed rename; RenameCollectionClickListener reads it. */
    public Object listener;

    public CollectionRenameDialog(Context context, LayoutInflater inflater, GcpActionSheet.SheetMode type,
                                  String folderName, String name) {
        this.context = context;
        this.inflater = inflater;
        this.type = type;
        this.folderName = folderName;
        this.name = name;
        this.renameTitle = context.getString(R.string.general_rename);
    }
}
