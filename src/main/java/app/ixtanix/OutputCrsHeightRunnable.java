/*
 * Chooses which height method of an OutputCrsView to call, based on its crsSelection.
 */
package app.ixtanix;

import com.gardelio.views.OutputCrsView;

public class OutputCrsHeightRunnable implements Runnable {
    public final OutputCrsView view;

    public OutputCrsHeightRunnable(OutputCrsView outputCrsView) {
        this.view = outputCrsView;
    }

    @Override
    public void run() {
        // The match is exact and case-sensitive; a null vertical name takes the non-ellipsoidal
        // branch, which calls enableHeightInput if a geoid height is set and enableGeoid
        // otherwise.
        if (this.view.crsSelection.verticalName == null || !this.view.crsSelection.verticalName.equals("Ellipsoidal height")) {
            if (this.view.crsSelection.geoidHeight != null) {
                this.view.enableHeightInput();
            } else {
                this.view.enableGeoid();
            }
        } else {
            this.view.disableGeoid();
        }
    }
}
