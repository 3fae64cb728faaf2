/*
 * Handles a dialog button click by kind: kind 0 resumes on the main activity and any other kind
 * closes the credits dialog. The clicked button index is ignored.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.gardelio.activities.MainActivity;

import app.dialog2.CreditsDialog;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogClickListener2(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity)target;
                // The flag is set before the simulated click, so the start button's own handler
                // runs with resumeFlag already true.
                activity.resumeFlag = true;
                activity.startButton.performClick();
            } break;
            default:
            {
                CreditsDialog fragment = (CreditsDialog)target;
                fragment.dialog.dismiss();
            }   break;

        }
    }
}
