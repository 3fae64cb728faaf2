package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.logging.Logger;
import app.prefs.AppPreferences;
import app.review.CompleteListener;

import f7.p1_2;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import n7.o;

import s5.u7;

public class ReviewPrompter {
    /**
     * Prompts only when it has not been shown yet, at least 3 projects were uploaded or exported,
     * and at least 7 days have passed since install.
     */
    public void requestInAppReview(Context context) {
        boolean enoughProjects = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long moveToMs = (Calendar.getInstance().getTime().getTime()) - firstInstallTime;
            // convert truncates, so 6.9 days counts as 6 and does not qualify.
            this.daysSinceInstall = TimeUnit.DAYS.convert(moveToMs, TimeUnit.MILLISECONDS);

            // Three counters summed, e.g. 1 upload plus 2 exports gives 3, which qualifies.
            int displayCondition = AppPreferences.INSTANCE.getIntPref(AppPreferences.INSTANCE.uploadedProjectsCount, context) +
                    AppPreferences.INSTANCE.getIntPref(AppPreferences.INSTANCE.exportedProjectsCount, context) +
                    AppPreferences.INSTANCE.getIntPref(AppPreferences.INSTANCE.exportedPointcloudsCount, context);

            boolean alreadyDisplayed = AppPreferences.INSTANCE.getBooleanPref(AppPreferences.INSTANCE.ratingPopUpShown, context);
            if (!alreadyDisplayed && (displayCondition >= 3) && (daysSinceInstall >= 7)) {
                enoughProjects = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logger.c(e);
        }
        if (enoughProjects) {
            // Prefers the application context and falls back to the given context when it is null.
            Context contextApp = context.getApplicationContext();
            if (contextApp == null) {
                contextApp = context;
            }
            u7 manager = new u7(new k7.g(contextApp));
            k7.g reviewManager = (k7.g) manager.s;
            p1_2 reviewLogger = k7.g.c;
            reviewLogger.h("requestInAppReview (%s)", reviewManager.b);
            o reviewFlow;
            // With reviewManager.a null, a k7.a_2 built with -1 is passed to reviewFlow.d instead
            // of starting a request.
            if (reviewManager.a == null) {
                reviewLogger.f("Play Store app is either not installed or not the official version");
                k7.a_2 reviewError = new k7.a_2(-1);
                reviewFlow = new o<>();
                reviewFlow.d(reviewError);
            } else {
                n7.k_2 taskSource = new n7.k_2();
                reviewManager.a.b(new k7.e_2(reviewManager, taskSource, taskSource), taskSource);
                reviewFlow = taskSource.a;
            }
            // The listener is attached in both branches.
            reviewFlow.a(new CompleteListener(this, manager, context));
        }
    }

    /**
     * Written as a side effect; it keeps its earlier value if the package lookup fails.
     */
    public long daysSinceInstall;
}
