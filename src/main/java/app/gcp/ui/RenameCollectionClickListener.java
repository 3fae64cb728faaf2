/*
 * Handles the confirm button of CollectionRenameDialog: it reads the typed name and returns if
 * NameValidator rejects it or a file of that name is already in the collection's records folder;
 * otherwise it hides the keyboard and renames. COLLECTION renames the .wkt file and writes the
 * name into the metadata, while SINGLE_POINT goes through GcpFiles.renameCollectionPoint. The new
 * name then goes to the GcpActionSheet's confirm callback and the dialog is dismissed.
 */
package app.gcp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

import org.json.JSONException;

import app.dialogs.GcpActionSheet;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import logging.Logger2;
import app.minimap.MinimapTouchHandler;
import app.storage2.NameValidator;
import util.WindowUtils;

public class RenameCollectionClickListener implements DialogInterface.OnClickListener {
    public final CollectionRenameDialog owner;
    public final EditText input;
    public final View rootView;

    public RenameCollectionClickListener(CollectionRenameDialog owner, EditText input, View rootView) {
        this.owner = owner;
        this.input = input;
        this.rootView = rootView;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which) {
        String newName = input.getText().toString();

        NameValidator.NameError error = NameValidator.checkName(newName);
        // A rejected name returns with no message, before the keyboard is hidden, the callback
        // runs or dismiss is called.
        if (error != NameValidator.NameError.VALID) {
            return;
        }
        // Duplication
        if (GcpFiles.hasFileNamed(GcpFiles.getRecordsDir(owner.context, owner.folderName).listFiles(), newName)) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        CollectionRenameDialog jName = owner;
        switch (jName.type) {
            case COLLECTION:
                GcpCollectionMetadata metadata = new GcpCollectionMetadata(jName.context, jName.folderName);
                // Rename wkt file
                File wkt = GcpFiles.getWktFile(jName.context, jName.folderName);
                // Without a .wkt file only the metadata is updated.
                if (wkt.exists()) {
                    WindowUtils.renameFile(
                            wkt, newName + ".wkt");
                }
                // When the metadata is not valid the name is not put, yet writeToFile still runs;
                // a JSONException is only logged and the rename goes on.
                if (metadata.valid) {
                    try {
                        metadata.json.put("name", newName);
                    } catch (JSONException ex) {
                        Logger2.instance.log(
                                "GCPCollectionMetadata: unable to addName");
                    }
                }
                metadata.writeToFile();
                break;
            case SINGLE_POINT:
                GcpFiles.renameCollectionPoint(jName.context, jName.folderName, jName.name, newName);
                break;
        }

        // Call the listener callback
        MinimapTouchHandler listener = (MinimapTouchHandler) owner.listener;
        // owner.listener must be a MinimapTouchHandler whose target is a GcpActionSheet, or these
        // casts throw ClassCastException after the files have already changed.
        GcpActionSheet actionSheet = (GcpActionSheet) listener.target;
        // true and the new name are reported only after the files have been renamed.
        actionSheet.confirmCallback.onConfirm(true, newName);

        owner.dialog.dismiss();
    }
}
