/*
 * Click handler for the skip duplicates entry of ImportExistingLabelsDialog, holding the host
 * dialog, the entry's TextView and the AlertDialog it closes.
 */
package app.dialog;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.Objects;

public final class SkipDuplicatesClickListener implements View.OnClickListener {

    public final ImportExistingLabelsDialog host;

    public final TextView skipButton;

    public final AlertDialog dialog;

    public SkipDuplicatesClickListener(ImportExistingLabelsDialog importExistingLabelsDialog, TextView textView, AlertDialog alertDialog) {
        this.host = importExistingLabelsDialog;
        this.skipButton = textView;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        ImportExistingLabelsDialog importExistingLabelsDialog = this.host;
        TextView textView = this.skipButton;
        AlertDialog alertDialog = this.dialog;
        Objects.requireNonNull(importExistingLabelsDialog);
        // Dims the button, then after 100 ms picks skip duplicates, giving the dimmed
        // look time to show.
        textView.setAlpha(0.4f);
        new Handler().postDelayed(() -> {
            textView.setAlpha(1.0f);
            // The host's callback must already be set; the alpha is restored first, then
            // SKIP_DUPLICATES is reported and the alert dismissed, so the callback runs while the
            // dialog is still showing.
            importExistingLabelsDialog.callback.onImportChoice(ImportExistingLabelsDialog.LabelImportMode.SKIP_DUPLICATES);
            alertDialog.dismiss();
        }, 100L);
    }
}
