/*
 * Handles clicks for three different owners, choosing the action by the kind number given at
 * construction and casting owner to the type that kind needs. Kind 0 closes a GcpCrsDialog. Kind 1
 * leaves the developer settings dialog for a right-aligned advanced settings dialog. Any other
 * kind dims an RTK dialog holder's action button and runs a delayed click. If owner's type does
 * not match its kind, the cast throws ClassCastException.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;

import basedialogs.RtkDialogHolder;
import app.actions.ListenerDispatcher;
import handlers.DelayedClickRunnable;
import app.settings.AdvancedSettingsDialog;
import app.settings.DeveloperSettingsDialog;

import checks.Preconditions2;
import android.view.Gravity;
import android.graphics.Color;

public final class ClickDispatcher implements android.view.View.OnClickListener {

    public ClickDispatcher(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    Dialog dialog = (GcpCrsDialog) owner;
                    Preconditions2.checkNotNullParameter(dialog, "this$0");
                    dialog.dismiss();
                    return;
                }
            case 1:
                {
                    DeveloperSettingsDialog settingsDialog = (DeveloperSettingsDialog) owner;
                    // The back button is dimmed and disabled before anything else, so further taps
                    // are ignored during the switch.
                    settingsDialog.backButton.setAlpha(0.5F);
                    settingsDialog.backButton.setEnabled(false);
                    ((ListenerDispatcher) settingsDialog.callback).onNavigateBack();
                    AdvancedSettingsDialog advancedDialog = new AdvancedSettingsDialog(settingsDialog.activity, settingsDialog.callback);
                    // A transparent window background lets the dialog's own layout shape show, and
                    // right gravity pins the dialog to the right edge.
                    advancedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    advancedDialog.getWindow().setGravity(Gravity.RIGHT);
                    advancedDialog.show();
                    // The developer dialog goes to DismissRunnable with kind 7 only 500 ms later,
                    // after the advanced dialog is already showing.
                    new Handler().postDelayed(new app.gcp.ui.DismissRunnable(settingsDialog, 7), 500L);
                    return;
                }
            default:
                {
                    RtkDialogHolder holder = (RtkDialogHolder) owner;
                    holder.actionButton.setAlpha(0.5F);
                    // The click is deferred by 200 ms so the half-opacity press feedback is
                    // visible. The holder and the clicked view are passed to DelayedClickRunnable
                    // with kind 5.
                    new Handler().postDelayed(new DelayedClickRunnable(holder, v, 5), 200L);
                    return;
                }
        }
    }

    public final int kind;
    public final Object owner;
}
