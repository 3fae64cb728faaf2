package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import app.vidoc.VidocConnector;

/**
 * A plain spinner shown while the receiver link is being connected; translucent when asked. It
 * closes itself once the connection attempt has ended, whatever its outcome.
 */
public class LoadingDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable closeWhenDone = new Runnable() {
        @Override
        public void run() {
            if (VidocConnector.isConnecting()) {
                handler.postDelayed(this, 500L);
            } else {
                dismiss();
            }
        }
    };

    public LoadingDialog(Context context, boolean translucent) {
        super(context);
        setContentView(new ProgressBar(context));
        if (translucent && getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(closeWhenDone, 500L);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(closeWhenDone);
        super.onStop();
    }
}
