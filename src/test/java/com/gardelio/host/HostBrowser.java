package com.gardelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

/**
 * Gives the host the web browser a device has, so AppAuth finds one for the login page. Nothing is
 * opened: the tests read the intent the app starts.
 */
public final class HostBrowser {
    public static final String PACKAGE = "org.example.browser";

    private HostBrowser() {
    }

    public static void install() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(PACKAGE, PACKAGE + ".Browse");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        try {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
