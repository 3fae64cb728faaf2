package app.callbacks;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.gardelio.activities.GCPMeasurementActivity;

import app.dialogs.OutputDialog;

/**
 * {@link View.OnClickListener} that either dims the measurement screen's back button and goes back,
 * or dismisses an {@link OutputDialog}, depending on {@code kind}.
 */
public final class ClickHandler2 implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ClickHandler2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // The back button is dimmed to 0.4 as feedback. The runnable posted on the calling
                // thread's looper runs 100 ms later, and going back does not wait for it.
                GCPMeasurementActivity activity = ((GCPMeasurementActivity) target);

                activity.backButton.setAlpha(0.4F);
                // The posted task restores the back button after the feedback dim.
                new Handler().postDelayed(() -> activity.backButton.setAlpha(1.0F), 100L);

                activity.onBackPressed();

                return;
            }
            default: {
                // Any kind other than 0 treats target as an OutputDialog.
                Dialog dialog = (OutputDialog) target;

                dialog.dismiss();

                return;
            }
        }
    }

}
