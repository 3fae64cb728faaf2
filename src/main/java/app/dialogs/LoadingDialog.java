package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A plain spinner shown while the receiver link is being set up; translucent when asked.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, boolean translucent) {
        super(context);
        setContentView(new ProgressBar(context));
        if (translucent && getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
