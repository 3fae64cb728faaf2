/*
 * Back-press callback that opens url in an ACTION_VIEW intent, launched from the activity or
 * fragment it was built with.
 */
package app.dialog4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ui.BackPressListener;

public class UrlOpener implements BackPressListener {

    public String url;
    public Activity activity;
    public Fragment fragment;

    public UrlOpener(String url, Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    public UrlOpener(String url, Fragment fragment) {
        this.url = url;
        this.fragment = fragment;
    }

    @Override
    public void onPress() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The activity is preferred when both fields are set; with neither set, the intent is
        // built but never started.
        if (activity != null) {
            activity.startActivity(intent);
        } else if (fragment != null) {
            fragment.startActivity(intent);
        }
    }
}
