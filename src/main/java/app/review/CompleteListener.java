package app.review;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import app.common.ReviewPrompter;
import app.prefs.AppPreferences;
import logging.Logger;

/**
 * Receives the review flow request of ReviewPrompter. On success the review flow is launched on
 * the context's activity and the prompt is recorded as shown, so it is not requested again.
 */
public final class CompleteListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewPrompter prompter;
    public final ReviewManager manager;
    public final Context context;

    public CompleteListener(ReviewPrompter prompter, ReviewManager manager, Context context) {
        this.prompter = prompter;
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onComplete(@NonNull Task<ReviewInfo> task) {
        if (!task.isSuccessful()) {
            Logger.logger.error(task.getException());
            return;
        }
        // The flow needs an activity; any other context leaves the prompt unshown.
        if (context instanceof Activity) {
            manager.launchReviewFlow((Activity) context, task.getResult());
            AppPreferences.INSTANCE.setBooleanPref(AppPreferences.INSTANCE.ratingPopUpShown, true, context);
        }
    }
}
