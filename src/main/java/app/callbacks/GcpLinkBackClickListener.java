package app.callbacks;

import android.os.Handler;
import android.view.View;

import com.gardelio.activities.GCPLinkActivity;

import app.dialog2.SiteCalculationResultDialog;

/**
 * Action 0 handles the back button of GCPLinkActivity. Any other value dismisses a
 * SiteCalculationResultDialog.
 */
public final class GcpLinkBackClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public GcpLinkBackClickListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            GCPLinkActivity gCPLinkActivity = (GCPLinkActivity) this.target;
            // Dims the button as press feedback. The task posted below runs 100 ms later, after
            // onBackPressed has already run, and restores the button (the usual press-fade
            // pattern).
            gCPLinkActivity.backButton.setAlpha(0.4f);
            new Handler().postDelayed(() -> gCPLinkActivity.backButton.setAlpha(1.0f), 100L);
            gCPLinkActivity.onBackPressed();
        } else {
            SiteCalculationResultDialog resultDialog = (SiteCalculationResultDialog) this.target;
            resultDialog.dismiss();
        }
    }
}
