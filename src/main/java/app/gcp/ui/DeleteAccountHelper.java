package app.gcp.ui;

import android.content.Context;

import com.gardelio.activities.deleteAccountActivity.DeleteAccountCallback;

/**
 * Holds a context together with the delete-account callback. It has no behaviour of its own.
 */
public class DeleteAccountHelper {

    public Context context;
    public DeleteAccountCallback activity;

    public DeleteAccountHelper(Context context, DeleteAccountCallback activity){
        this.context = context;
        this.activity = activity;
    }

}
