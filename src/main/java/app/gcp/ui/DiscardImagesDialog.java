/*
 * Asks the user to confirm discarding the GCP marking images through an AlertDialog built on each
 * show call. Discard dims its button, calls onDiscard at once and dismisses after 300 ms; Cancel
 * is handled by FadeDelayedDismissListener. The window is shown non-focusable and made focusable
 * again only after immersive mode has been applied to its decor view.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.gardelio.R;

import util.WindowUtils;

/**
 * Shows a confirmation dialog for discarding the current GCP marking images.
 */
public class DiscardImagesDialog extends Dialog {
    public Context context;
    public DiscardListener listener;

    /**
     * Callback invoked when the user confirms discarding the GCP images.
     */
    public interface DiscardListener {
        void onDiscard();
    }

    public DiscardImagesDialog(Context context, DiscardListener callback) {
        super(context);
        this.context = context;
        this.listener = callback;
    }

    /**
     * super.show() is never called, so this Dialog's own window stays hidden and each call creates
     * and shows a new AlertDialog.
     */
    @Override
    public void show() {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.general_discard),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // which is BUTTON_POSITIVE here, so getButton returns the Discard button
                        // itself.
                        Button buttonPositive = alertDialog.getButton(which);
                        buttonPositive.setAlpha(0.4f);
                        listener.onDiscard();
                        // onDiscard runs before the 300 ms delay starts, so the dimmed button
                        // stays on screen for that time after the callback has returned.
                        new Handler().postDelayed(new DismissRunnable(dialog, 0), 300);
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.general_cancel), new FadeDelayedDismissListener(alertDialog));
        alertDialog.setTitle(context.getString(R.string.gcp_images_discard_title));
        alertDialog.setMessage(context.getString(R.string.gcp_images_discard_message));

        alertDialog.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.show();
        // getButton returns the buttons only after show() has run, so the accent colour is set
        // here rather than while building.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.colorAccent));

        WindowUtils.setImmersiveMode(alertDialog.getWindow().getDecorView(), true);
        alertDialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
