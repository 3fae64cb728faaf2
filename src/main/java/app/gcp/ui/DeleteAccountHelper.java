package app.gcp.ui;

import android.content.Context;

import com.gardelio.activities.deleteAccountActivity.DeleteAccountViewModel;

/**
 * Holds a context together with the delete-account view model. It has no behaviour of its own.
 */
public class DeleteAccountHelper {

    public Context context;
    public DeleteAccountViewModel activity;

    public DeleteAccountHelper(Context context, DeleteAccountViewModel activity){
        this.context = context;
        this.activity = activity;
    }

}
