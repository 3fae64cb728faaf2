/*
 * Click handler that dims a view and defers its action, with caseId choosing how host, view and
 * argument are cast. Case 0 serves the keep all entry of ImportExistingLabelsDialog. Any other
 * value serves a SiteListActivity item and posts a DispatchRunnable with code 2 after 200 ms.
 */
package app.dialog;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import sitelist.SiteListActivity;
import sitelist.SiteListViewModel;


import messaging.DispatchRunnable;

import java.util.Objects;

public final class DialogActionClickListener implements View.OnClickListener {

    public final int caseId;

    public final Object host;

    public final Object view;

    public final Object argument;

    public DialogActionClickListener(Object obj, View view, Object obj2, int i) {
        this.caseId = i;
        this.host = obj;
        this.view = view;
        this.argument = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                ImportExistingLabelsDialog importExistingLabelsDialog = (ImportExistingLabelsDialog) this.host;
                TextView textView = (TextView) this.view;
                AlertDialog alertDialog = (AlertDialog) this.argument;
                Objects.requireNonNull(importExistingLabelsDialog);
                // Dims the button, then picks keep all 100 ms later.
                textView.setAlpha(0.4f);
                new Handler().postDelayed(() -> {
                    textView.setAlpha(1.0f);
                    // The import dialog's callback must already be assigned; the alpha is restored
                    // before the alert is dismissed.
                    importExistingLabelsDialog.callback.onImportChoice(ImportExistingLabelsDialog.LabelImportMode.KEEP_ALL);
                    alertDialog.dismiss();
                }, 100L);
                return;
            default:
                SiteListActivity siteListActivity = (SiteListActivity) this.host;
                View view2 = (View) this.view;
                SiteListViewModel.SiteAction siteAction = (SiteListViewModel.SiteAction) this.argument;
                int i = SiteListActivity.DEFAULT_FLAG;
                Objects.requireNonNull(siteListActivity);
                view2.setAlpha(0.4f);
                // Disabling the view keeps further taps during the 200 ms wait from posting more
                // runnables.
                view2.setEnabled(false);
                new Handler().postDelayed(new DispatchRunnable(siteListActivity, view2, siteAction, 2), 200L);
                return;
        }
    }
}
