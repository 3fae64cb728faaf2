package app.callbacks;

import android.os.Handler;
import android.view.View;

import com.gardelio.activities.GCPCreateActivity;

/**
 * Click listener chosen by kind. Kind 0 (the only one in use): the global tab button of
 * GCPCreateActivity, the counterpart of ActionClickListener kind 0 for the local tab.
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ActivityClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
            default: {
                GCPCreateActivity target = (GCPCreateActivity) this.target;
                // The dimmed button gives press feedback. The tab is selected 100 ms later.
                target.globalTabButton.setAlpha(0.4F);
                new Handler().postDelayed(() -> {
                    target.globalTabButton.setAlpha(1.0F);
                    target.selectTab(true);
                }, 100L);
                return;
            }
        }
    }
}
