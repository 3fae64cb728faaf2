package app.overlay;

import android.app.Activity;
import android.os.CountDownTimer;

import app.ar.ArFrameController.ActivityHost;
import app.pointcloud.ActionRunnable;

import com.gardelio.activities.MainActivity;

import java.util.Arrays;


/**
 * Two-second countdown whose ticks are ignored.
 */
public final class WarningTimer extends CountDownTimer {
    public final WarningQueue owner;
    public WarningTimer(WarningQueue owner) {
        super(2000L, 1000L);
        this.owner = owner;
    }

    /**
     * Callback fired at intervals in the time of a countdown. Not used.
     * @param millisUntilFinished millisecondsUntilFinished
     */
    @Override
    public void onTick(long millisUntilFinished) {
        /* no-op */
    }

    /**
     * Callback fired at completion of the countdown. Updates the warning lists and the UI.
     */
    @Override
    public void onFinish() {
        // Expiry clears every warning, not only the one that started this timer. The empty list is
        // then pushed to the UI.
        this.owner.messages.clear();
        this.owner.timers.clear();

        WarningQueue warningQueue = this.owner;

        ActivityHost callBack = warningQueue.callback;
        String[] texts = warningQueue.messageTexts();
        Activity act = (Activity)callBack;
        String[] stringArr = Arrays.copyOf(texts, texts.length);
        ((MainActivity)act).runOnUiThread(new ActionRunnable(act, stringArr, 1));
    }
}
