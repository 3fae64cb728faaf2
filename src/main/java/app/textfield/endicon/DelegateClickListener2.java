/*
 * Handles two clicks chosen by kind: toggling the image screen's information panel, or locking the
 * main screen's cancel and project controls and posting PostShowRunnable.
 */
package app.textfield.endicon;

import android.os.Handler;
import android.view.View;

import com.gardelio.R;
import com.gardelio.activities.ImageActivity;
import com.gardelio.activities.MainActivity;

import app.ar.ArFrameController;
import app.callbacks.PostShowRunnable;

/**
 * Click handler selected by kind. 1 needs ImageActivity, any other value needs MainActivity.
 */
public final class DelegateClickListener2 implements View.OnClickListener {

    public final Object target;

    public final int kind;

    public DelegateClickListener2(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View it) {
        int i = this.kind;
        switch (i) {
            case 1: {
                ImageActivity imageActivity2 = (ImageActivity) this.target;
                // Only GONE counts as hidden; an INVISIBLE panel falls to the else branch and
                // becomes GONE.
                if (imageActivity2.informationLayout.getVisibility() == View.GONE) {
                    imageActivity2.infoButton.setImageResource(R.drawable.outline_info_24_blue);
                    imageActivity2.informationLayout.setVisibility(View.VISIBLE);
                } else {
                    imageActivity2.infoButton.setImageResource(R.drawable.outline_info_24);
                    imageActivity2.informationLayout.setVisibility(View.GONE);
                    imageActivity2.imageView.refreshDrawableState();
                }

                // Re-runs the configuration handler with the current configuration, then
                // redisplays the image at the same position.
                imageActivity2.onConfigurationChanged(imageActivity2.getResources().getConfiguration());
                imageActivity2.showImage(imageActivity2.currentPosition);
                return;

            }
            default: {
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.disableView(mainActivity.cancelLayout);
                mainActivity.projectButton.setEnabled(false);
                // The startButton click is performed only while the AR session is open; otherwise
                // it is skipped.
                if (mainActivity.arController.activeData.sessionState.equals(ArFrameController.SessionState.open)) {
                    mainActivity.startButton.performClick();
                }
                // PostShowRunnable runs 100 ms later on this thread's looper; DeferredAction kind
                // 3 is one place that re-enables both disabled controls.
                new Handler().postDelayed(new PostShowRunnable(mainActivity), 100);
                return;
            }

        }
    }

}
