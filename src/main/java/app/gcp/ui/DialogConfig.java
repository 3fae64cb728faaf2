/*
 * Groups a dialog's context, an inflater made from it, whether the dialog is cancelable, and a
 * callback taking a confirmed flag and an int duration. The button field is not set by the
 * constructor and starts null.
 */
package app.gcp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;

public class DialogConfig {

    public interface DialogCallback{
        void onResult(boolean confirmed, int duration);
    }

    public Context context;
    public LayoutInflater inflater;
    public Button button;
    public DialogCallback callback;
    public boolean cancelable;

    public DialogConfig(Context context, boolean cancelable, DialogCallback callback){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.cancelable = cancelable;
        this.callback = callback;
    }

}
