package com.gardelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.auth.AuthManager;

import okhttp3.HttpUrl;
import protobuf.NetworkUtils;

import org.robolectric.RuntimeEnvironment;

/**
 * Gives the host the web browser a device has, so AppAuth finds one for the login page. Nothing is
 * opened on its own: the tests read the intent the app starts, and signIn plays the browser.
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
        // AppAuth picks the browser when its service is made: a service an earlier test's host made
        // (with no browser) is dropped, as a device starts the app after the browser is installed.
        AuthManager.INSTANCE.authService = null;
    }

    /**
     * Plays the browser on the login page at page (reached through the cloud setting, as the app's
     * calls are): loads the page, sends its form with email and returns where the page redirects
     * to, or null when it does not.
     */
    public static Uri signIn(Uri page, String email) throws IOException {
        URL url = NetworkUtils.redirect(HttpUrl.get(page.toString())).url();
        HttpURLConnection load = (HttpURLConnection) url.openConnection();
        try (InputStream in = load.getInputStream()) {
            if (!new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("name=\"email\"")) {
                throw new IOException("no e-mail field on the login page " + url);
            }
        }
        HttpURLConnection form = (HttpURLConnection) url.openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = form.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        String location = form.getResponseCode() / 100 == 3 ? form.getHeaderField("Location") : null;
        form.disconnect();
        return location == null ? null : Uri.parse(location);
    }

    /**
     * Plays the browser on a web page the app's WebView was pointed at: loads page with cookies (or
     * none), sends its form with the url-encoded fields and returns where the page redirects to, or
     * null when it does not.
     */
    public static String submit(String page, String cookies, String fields) throws IOException {
        HttpURLConnection load = (HttpURLConnection) new URL(page).openConnection();
        if (cookies != null) {
            load.setRequestProperty("Cookie", cookies);
        }
        try (InputStream in = load.getInputStream()) {
            if (!new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<form method=\"post\"")) {
                throw new IOException("no form on " + page);
            }
        }
        HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookies != null) {
            form.setRequestProperty("Cookie", cookies);
        }
        try (OutputStream out = form.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        String location = form.getResponseCode() / 100 == 3 ? form.getHeaderField("Location") : null;
        form.disconnect();
        return location;
    }
}
