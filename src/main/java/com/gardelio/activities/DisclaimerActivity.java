/*
 * Serves as the launch screen and as a read-only disclaimer page. On a normal launch it sends one
 * start event and, once the disclaimer has been accepted, forwards to MainActivity. Otherwise it
 * renders the HTML disclaimer from a raw resource and enables the accept button only after the
 * text has been scrolled to the bottom; updateGradients drives both the fades and that enabling.
 * When opened from the account dialog, it sends no launch events, does not forward, hides the
 * accept button and shows a back button.
 */
package com.gardelio.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import analytics.AppScreen;
import analytics.AppStatus;
import analytics.EventCallback;
import analytics.MixpanelEvents;
import analytics.UserAction;

import app.misc.BaseActivity;

import com.gardelio.R;

import core.SimpleEventCallback;

import util.WindowUtils;

import app.textfield.endicon.EndIconUtils;

import app.gnss2.ConnectionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import cloud.lorvovel.LicenseManager;

import logging.Logger2;

import org.json.JSONObject;

import app.prefs.AppPreferences;

import app.common.EventTracker;

public class DisclaimerActivity extends BaseActivity {
    /**
     * True when opened from the account dialog. The page is then read-only, no launch events are
     * sent and the forward to MainActivity is skipped.
     */
    public boolean shownFromAccountDialog = false;

    public TextView disclaimerText;
    public ImageView backButton;
    public Button acceptButton;
    public ScrollView scrollView;
    public View bottomGradient;
    public View topGradient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the shared connection manager at this activity with status OTHER before any other
        // setup.
        ConnectionManager.instance.connectionStatus = AppStatus.OTHER;
        ConnectionManager.instance.context = this;
        WindowUtils.setImmersive(getWindow().getDecorView(), true);

        shownFromAccountDialog = getIntent().getBooleanExtra("isShownFromAccountDialog", false);
        final AppPreferences appPreferences = AppPreferences.INSTANCE;

        // Launch analytics run only on the normal start path, not when the page is reopened from
        // the account dialog.
        if (!shownFromAccountDialog) {
            MixpanelEvents mixpanelEvents = new MixpanelEvents();
            // A non-empty value is a stored TrackedEvent name. It is cleared before sending so it
            // goes out only once; a name that no longer matches a constant is dropped unsent.
            String trackedEventName = appPreferences.getStringPref(AppPreferences.crashDetection, this);
            boolean writtenTrackedEvents = !trackedEventName.equals("");
            if (writtenTrackedEvents) {
                appPreferences.setStringPref(AppPreferences.crashDetection, "", this);
                try {
                EventTracker.TrackedEvent eventType = EventTracker.TrackedEvent.valueOf(trackedEventName);
                JSONObject eventJson = new JSONObject();
                JSONObject featureDataJson = new JSONObject();
                // This is sent instead of the app-started event below, so each launch sends at
                // most one of the two.
                LicenseManager.instance.enqueue(new EventCallback(
                        mixpanelEvents, eventJson, this,
                        featureDataJson, eventType, 0), this);
                } catch (IllegalArgumentException staleName) {
                    Logger2.INSTANCE.log("Unknown crash detection event: " + trackedEventName);
                }
            }
            if (!writtenTrackedEvents) {
                JSONObject appStartedJson = new JSONObject();
                LicenseManager.instance.enqueue(new SimpleEventCallback(mixpanelEvents,
                        appStartedJson, this), this);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Adds one to the open count on each normal launch, only on Android 13 and later.
                appPreferences.setIntPref(AppPreferences.appOpenCountForNotification, appPreferences.getIntPref(AppPreferences.appOpenCountForNotification, this) + 1, this);
            }
        }

        // Only a stored value of exactly 1 counts as accepted; the accept button below writes that
        // value.
        boolean acceptedDisclaimer = appPreferences.getIntPref(appPreferences.disclaimerVersion, this) == 1;

        // finish() does not end onCreate, so the layout below is still inflated while MainActivity
        // starts.
        if (acceptedDisclaimer && !shownFromAccountDialog) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.activity_disclaimer);

        backButton = findViewById(R.id.imageview_disclaimer_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is dimmed to alpha 0.4 as tap feedback; after 200 ms its alpha is
                // restored and the activity closes.
                final Handler handler = EndIconUtils.createHandlerWithAlpha(backButton, 0.4f);
                final Runnable r = new Runnable() {
                    public void run() {
                        backButton.setAlpha(1f);
                        finish();
                    }
                };
                handler.postDelayed(r, 200);
            }
        });

        disclaimerText = findViewById(R.id.textview_disclaimer_text);

        InputStream inputStream = getResources().openRawResource(R.raw.disclaimer);

        // The raw file is read line by line with each line break added back. Html.fromHtml treats
        // these breaks as whitespace, so the markup decides the layout.
        BufferedReader it = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder disclaimerContent = new StringBuilder();

        String line;

        try {
            while ((line = it.readLine()) != null) {
                disclaimerContent.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error is logged, and whatever was read up to that point is still shown.
            Logger2.instance.error(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger2.instance.error(e);
            }
        }
        Spanned result = Html.fromHtml(disclaimerContent.toString());
        disclaimerText.setText(result);
        // LinkMovementMethod makes the links in the HTML tappable.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());

        acceptButton = findViewById(R.id.button_disclaimer_accept);
        // The button starts disabled; updateGradients enables it once the text has been scrolled
        // to the bottom.
        acceptButton.setEnabled(false);
        acceptButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Acceptance is saved immediately, before the 100 ms delay, so it is kept even if
                // the activity is left during that delay.
                appPreferences.setIntPref(appPreferences.disclaimerVersion, 1, DisclaimerActivity.this);
                acceptButton.setAlpha(0.4f);
                final Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        acceptButton.setAlpha(1f);
                        AppScreen appScreen = AppScreen.APP_START;
                        MixpanelEvents mixPanelEvents = new MixpanelEvents();
                        // The accept event is logged against APP_START, while the account-dialog
                        // path below uses the screen taken from the context.
                        mixPanelEvents.sendUiEvent(UserAction.DISCLAIMER, appScreen, DisclaimerActivity.this);

                        Intent intent = new Intent(DisclaimerActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                };
                handler.postDelayed(r, 100);
            }

        });

        if (shownFromAccountDialog) {
            backButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            acceptButton.setVisibility(View.INVISIBLE);

            AppScreen appScreen = AppScreen.getContext(this);
            MixpanelEvents mixPanelEvents = new MixpanelEvents();
            mixPanelEvents.sendUiEvent(UserAction.DISCLAIMER, appScreen, this);
        }

        bottomGradient = findViewById(R.id.view_disclaimer_gradient_bottom);
        topGradient = findViewById(R.id.view_disclaimer_gradient_top);
        // The text starts at the top, so the top fade stays hidden until the first scroll.
        topGradient.setVisibility(View.INVISIBLE);

        scrollView = findViewById(R.id.scrollview_disclaimer);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateGradients(DisclaimerActivity.this);
            }
        });

        // This single check after 200 ms, once the text is laid out, covers a disclaimer short
        // enough not to scroll. In that case no scroll event fires, and this check is what enables
        // the button.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                updateGradients(DisclaimerActivity.this);
            }
        };
        handler.postDelayed(r, 200);
    }

    /**
     * canScrollVertically(1) tells whether content remains below and -1 whether content lies
     * above; each answer toggles the matching fade. Reaching the bottom enables the accept button
     * and gives it a blue background. Nothing here disables it again, so scrolling back up leaves
     * it enabled.
     */
    public static void updateGradients(DisclaimerActivity disclaimerActivity) {
        boolean canScrollDown = disclaimerActivity.scrollView.canScrollVertically(1);
        if (canScrollDown) {
            disclaimerActivity.bottomGradient.setVisibility(View.VISIBLE);
        } else {
            disclaimerActivity.acceptButton.setEnabled(true);
            disclaimerActivity.acceptButton.setBackgroundResource(R.drawable.switch_blue);

            disclaimerActivity.bottomGradient.setVisibility(View.INVISIBLE);
        }
        boolean canScrollUp = disclaimerActivity.scrollView.canScrollVertically(-1);
        if (canScrollUp) {
            disclaimerActivity.topGradient.setVisibility(View.VISIBLE);
        } else {
            disclaimerActivity.topGradient.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            WindowUtils.setImmersive(getWindow().getDecorView(), true);
        }
    }
}
