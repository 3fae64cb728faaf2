/*
 * Shows the RTK offset information alert with Learn more and Close buttons. Learn more fades the
 * tapped button via EventFactory.fadeButton and, 300 ms later, opens a help page chosen by
 * OffsetInfoType, then dismisses. Close goes through OffsetDismissListener. The dialog is held
 * only in a local variable, so each show() call builds an independent alert.
 */
package app.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.gardelio.R;

import app.actions.EventFactory;
import util.WindowUtils;
import android.view.WindowManager;

public class OffsetInfoDialog {
    public Context context ;
    public OffsetInfoType type;

    public enum OffsetInfoType {
        VIDOC,
        OTHER
    }

    public OffsetInfoDialog(Context context, OffsetInfoType offsetInfoType) {
        this.context = context;
        this.type = offsetInfoType;
    }

    public void show() {
        // Declared final so the anonymous listeners can capture it; they run only after show() has
        // returned.
        final AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this.context, R.style.AlertDialogCustom).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.context.getString(R.string.general_learn_more), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                EventFactory.fadeButton(alertDialog, i, 0.4F).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The type is read when the delayed runnable runs, not when the button is
                        // set up.
                        switch (type) {
                            // Requires context to be an Activity. The VIDOC address comes from a
                            // string resource, while OTHER's is written in code. Request code 0 is
                            // passed, but this class has no result handling.
                            case VIDOC:
                                ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.web_url_catch_measure_offset))), 0);
                                break;
                            case OTHER:
                                ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/hc/articles/4408071417745")), 0);
                                break;
                            default:
                                break;
                        }

                        // Runs after the intent starts, and also for an unmatched type, so the
                        // dialog always closes.
                        dialogInterface.dismiss();

                    }
                }, 300L);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.context.getString(R.string.general_close), new OffsetDismissListener(this, alertDialog));
        alertDialog.setTitle(this.context.getString(R.string.rtk_offset_info_alert_title));
        alertDialog.setMessage(this.context.getString(R.string.rtk_offset_info_alert_message));
        // Non-focusable while shown, and cleared only after fullscreen is set on the decor view.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.show();
        int color = this.context.getColor(R.color.colorAccent);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        // Sets fullscreen directly on the decor view instead of calling
        // WindowUtils.applyFullscreen as the sibling dialogs do.
        WindowUtils.setFullscreen(alertDialog.getWindow().getDecorView(), true);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }
}
