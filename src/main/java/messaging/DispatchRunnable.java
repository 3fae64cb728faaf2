/*
 * Packs three objects with an integer kind and, when run, casts them to the types that kind
 * expects before doing one deferred step. Kind 0 lets an EnhancedIntentService handle an Intent
 * and then completes a task. Kind 1 delivers the REPLACE choice from an import dialog and closes
 * its AlertDialog. Every other kind re-enables a view and forwards a SiteAction to the site list's
 * view model. Callers must pass objects of the matching types, or the casts throw
 * ClassCastException when run.
 */
package messaging;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.callbacks2.PointsImportCallback;
import app.dialog.ImportExistingLabelsDialog;
import sitelist.SiteListActivity;
import sitelist.SiteListViewModel.SiteAction;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.EnhancedIntentService;

import java.util.Objects;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object receiver;
    public final Object argument;
    public final Object extra;

    public DispatchRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.receiver = obj;
        this.argument = obj2;
        this.extra = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only 0 and 1 have their own branches, so any other kind value is treated as the
        // site-action case.
        switch (this.kind) {
            case 0:
                EnhancedIntentService accountState = (EnhancedIntentService) this.receiver;
                Intent intent = (Intent) this.argument;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.extra;
                Objects.requireNonNull(accountState);
                try {
                    accountState.handleIntent(intent);
                    return;
                } finally {
                    // This runs whether handleIntent returns or throws, so the task always
                    // completes and its listeners are released; an exception from handleIntent
                    // still propagates afterwards.
                    taskCompletionSource.setResult(null);
                }
            case 1:
                ImportExistingLabelsDialog importExistingLabelsDialog = (ImportExistingLabelsDialog) this.receiver;
                TextView textView = (TextView) this.argument;
                AlertDialog alertDialog = (AlertDialog) this.extra;
                Objects.requireNonNull(importExistingLabelsDialog);
                textView.setAlpha(1.0f);
                ((PointsImportCallback) importExistingLabelsDialog.callback).onImportChoice(ImportExistingLabelsDialog.LabelImportMode.REPLACE);
                alertDialog.dismiss();
                return;
            default:
                SiteListActivity siteListActivity = (SiteListActivity) this.receiver;
                View view = (View) this.argument;
                SiteAction siteAction = (SiteAction) this.extra;
                Objects.requireNonNull(siteListActivity);
                view.setAlpha(1.0f);
                view.setEnabled(true);
                siteListActivity.viewModel.onAction(siteAction, null);
                return;
        }
    }
}
