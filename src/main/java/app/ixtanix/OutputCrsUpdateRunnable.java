/*
 * Makes a CrsPair the current selection of an OutputCrsView, calls refreshViews with the enabled
 * flag, and calls disableAllViews when refresh is set.
 */
package app.ixtanix;

import app.crs2.CrsPair;

import com.gardelio.views.OutputCrsView;

public class OutputCrsUpdateRunnable implements Runnable {
    public final boolean enabled;
    public final CrsPair data;
    public final boolean refresh;
    public final OutputCrsView view;

    public OutputCrsUpdateRunnable(OutputCrsView outputCrsView, CrsPair crsPair, boolean enabled, boolean refresh) {
        this.view = outputCrsView;
        this.data = crsPair;
        this.enabled = enabled;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        this.view.crsSelection = this.data;
        // A null pair, or one with no vertical name, is replaced by a new CrsPair, so after run
        // the selection is never null.
        if (this.data == null || this.data.verticalName == null) {
            this.view.crsSelection = new CrsPair();
        }
        this.view.refreshViews(this.enabled);
        // Called after refreshViews, so disableAllViews runs last.
        if (this.refresh) {
            this.view.disableAllViews();
        }
    }
}
