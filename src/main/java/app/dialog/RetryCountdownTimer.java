/*
 * Countdown for FailedUploadDialog that rewrites the try again label with the whole seconds left
 * on each tick and clicks that button when time runs out, which reports a retry.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import com.gardelio.R;

public class RetryCountdownTimer extends CountDownTimer {
    public final FailedUploadDialog dialogHost;

    public RetryCountdownTimer(FailedUploadDialog host, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);

        this.dialogHost = host;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 3400 ms left shows 3.
        dialogHost.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setText(dialogHost.context.getString(R.string.project_upload_try_again_after, millisUntilFinished / 1000L));
    }

    @Override
    public void onFinish() {
        dialogHost.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
