/*
 * Decides whether to start the Play in-app review flow and starts it when due. It requires three
 * things: the rating popup not yet shown, at least three uploaded projects, exported projects and
 * exported point clouds combined, and at least seven whole days since first install. When all
 * hold, it requests the review flow and hands the task to CompleteListener with this prompter, the
 * manager and the original context. daysSinceInstall is stored on each successful package lookup
 * as a side effect.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import logging.Logger;
import app.prefs.AppPreferences;
import app.review.CompleteListener;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewPrompter {
    public void requestInAppReview(Context context) {
        boolean enoughProjects = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            // Milliseconds from first install to now, by the device clock.
            long moveToMs = (Calendar.getInstance().getTime().getTime()) - firstInstallTime;
            // The conversion truncates, so 6 days and 23 hours gives 6 and fails the seven-day
            // check.
            this.daysSinceInstall = TimeUnit.DAYS.convert(moveToMs, TimeUnit.MILLISECONDS);

            // Sum of the three counters; for example 1 upload, 1 export and 1 point cloud export
            // gives 3, which meets the threshold.
            int displayCondition = AppPreferences.INSTANCE.getIntPref(AppPreferences.INSTANCE.uploadedProjectsCount, context) +
                    AppPreferences.INSTANCE.getIntPref(AppPreferences.INSTANCE.exportedProjectsCount, context) +
                    AppPreferences.INSTANCE.getIntPref(AppPreferences.INSTANCE.exportedPointcloudsCount, context);

            boolean alreadyDisplayed = AppPreferences.INSTANCE.getBooleanPref(AppPreferences.INSTANCE.ratingPopUpShown, context);
            if (!alreadyDisplayed && (displayCondition >= 3) && (daysSinceInstall >= 7)) {
                enoughProjects = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup throws, enoughProjects stays false and no review is requested.
            Logger.logger.error(e);
        }
        if (enoughProjects) {
            Context contextApp = context.getApplicationContext();
            // Falls back to the given context when no application context is returned.
            if (contextApp == null) {
                contextApp = context;
            }
            ReviewManager manager = ReviewManagerFactory.create(contextApp);
            // Without the official Play Store app the task fails, and the listener gets the failure.
            Task<ReviewInfo> reviewFlow = manager.requestReviewFlow();
            reviewFlow.addOnCompleteListener(new CompleteListener(this, manager, context));
        }
    }

    /**
     * Whole days since first install from the last successful lookup; 0 until then.
     */
    public long daysSinceInstall;
}
