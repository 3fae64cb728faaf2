/*
 * Button handler for ConnectionErrorDialog that dismisses the dialog, resets the shared
 * ConnectionManager and opens the contact web page, taken from a string resource, with an
 * ACTION_VIEW intent.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.gardelio.R;

import app.gnss2.ConnectionManager;

import java.util.Objects;

public final class ContactSupportListener implements DialogInterface.OnClickListener {

    public final ConnectionErrorDialog host;

    public ContactSupportListener(ConnectionErrorDialog connectionErrorDialog) {
        this.host = connectionErrorDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConnectionErrorDialog connectionErrorDialog = this.host;
        Objects.requireNonNull(connectionErrorDialog);
        // The dialog closes and the connection resets before the page opens; the host's context
        // must be an Activity for the launch cast.
        dialogInterface.dismiss();
        ConnectionManager.instance.reset();
        ((Activity) connectionErrorDialog.context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(connectionErrorDialog.context.getString(R.string.web_url_pix4d_contact))), 0);
    }
}
