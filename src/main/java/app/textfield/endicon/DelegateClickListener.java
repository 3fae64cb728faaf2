package app.textfield.endicon;

import android.os.Handler;
import android.view.View;

import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.activities.ImageActivity;

/**
 * One click handler shared by two screens. kind selects the branch, and target must match it: 1 is
 * GCPCreateActivity, any other value is ImageActivity.
 */
public final class DelegateClickListener implements View.OnClickListener {

    public final Object target;

    public final int kind;

    public DelegateClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        switch (i) {
            // Kind 0 cleared the text of a copy of Material's clear-text end icon (ClearTextEndIconDelegate, built on Material's
            // package-private EndIconDelegate); the app builds this listener with kinds 1 and 2 only.
            case 1: {
                GCPCreateActivity gCPCreateActivity = (GCPCreateActivity) this.target;
                // Dims the image to 0.4 alpha. The posted runnable runs 100 ms later on this
                // thread's looper.
                gCPCreateActivity.threeDotsImage.setAlpha(0.4F);
                // The posted task restores the image after the feedback dim (as the back button's click does).
                new Handler().postDelayed(() -> gCPCreateActivity.threeDotsImage.setAlpha(1.0F), 100);

                return;

            }
            default: {
                ImageActivity imageActivity3 = (ImageActivity) this.target;
                imageActivity3.showImage(imageActivity3.currentPosition - 1);
                return;
            }
        }
    }

}
