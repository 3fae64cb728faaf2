/*
 * Confirm handler for GcpCrsDialog. It writes the dialog's CRS pair into the
 * OutputCrsTabsForGcpCollectionCreation view, which it reaches through the dialog's output
 * callback. It then clears that view's pending selection, refreshes and updates it, and closes the
 * dialog. The output callback must be set before any click, because a null callback throws.
 */
package app.dialogs;

import android.view.View;

import com.gardelio.views.OutputCrsTabsForGcpCollectionCreation;
import com.gardelio.views.OutputCrsTabsForGcpCollectionCreation$CrsClickListener$ShowCrsDialog;

import app.crs2.CrsPair;
import app.minimap.MinimapTouchHandler;
import checks.Preconditions2;

public final class OutputCrsConfirmListener implements View.OnClickListener {

    public final GcpCrsDialog owner;

    public OutputCrsConfirmListener(GcpCrsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        GcpCrsDialog owner = this.owner;
        Preconditions2.checkNotNullParameter(owner, "this$0");
        // The return value is discarded, so this call matters only for what it does to the CRS
        // view.
        owner.getBinding().crsView.getCrsSelection();
        GcpCrsDialog.OutputCallback outputCallback = owner.outputCallback;
        if (outputCallback == null) {
            Preconditions2.throwUninitializedPropertyAccessException("outputCrsCallBack");
            throw null;
        }
        CrsPair crsPair = owner.crsPair;
        OutputCrsTabsForGcpCollectionCreation$CrsClickListener$ShowCrsDialog showCrsDialog =
                (OutputCrsTabsForGcpCollectionCreation$CrsClickListener$ShowCrsDialog) ((MinimapTouchHandler) outputCallback).target;
        OutputCrsTabsForGcpCollectionCreation creation = showCrsDialog.this$1.this$0;
        creation.crsSelection = crsPair;
        creation.pendingSelection = null;
        creation.refreshSelection();
        showCrsDialog.this$1.this$0.updateViews();
        // The dialog is dismissed last, once the view already holds the new pair.
        owner.dismiss();
    }
}
