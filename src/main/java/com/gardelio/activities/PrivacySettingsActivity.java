/*
 * Shows an embedded privacy settings page in a WebView and sends it an access token from the
 * intent as a cookie. When any resource whose URL ends in "/done" loads, consent is recorded, a
 * toast confirms it and the activity closes. The back button waits 200 ms before closing.
 */
package com.gardelio.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import app.textfield.endicon.EndIconUtils;
import app.textfield.endicon.ValueCombiner;

import urls.AccountUrls;

import analytics.AppStatus;

import app.gnss2.ConnectionManager;

import app.misc.BaseActivity;

import app.privacy.PrivacyManager;

import util.WindowUtils;

import com.gardelio.R;

public class PrivacySettingsActivity extends BaseActivity {

    public WebView webView;
    public ImageView backButton;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);
        // register this activity as the current one
        ConnectionManager connectionManager = ConnectionManager.INSTANCE;
        connectionManager.connectionStatus = AppStatus.OTHER;
        connectionManager.context = this;

        WindowUtils.setEdgeToEdge(getWindow().getDecorView(), true);

        backButton = findViewById(R.id.imageview_privacy_settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After 200 ms the button's alpha is set back to 1 and the activity finishes.
                EndIconUtils.createHandlerWithAlpha(backButton, 0.4f).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setAlpha(1f);
                        finish();
                    }
                }, 200);
            }
        });

        webView = findViewById(R.id.webview_privacy_settings);

// Get a reference to the WebView's settings
        WebSettings webSettings = webView.getSettings();

// Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        // onLoadResource fires for every resource the page requests, not only page loads, so any
        // request URL ending in "/done" triggers saving and closing.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // Check if the loaded URL ends with "/done"
                if (url.endsWith("/done")) {
                    new PrivacyManager(PrivacySettingsActivity.this).requestConsent(ValueCombiner.FIRST);
                    Toast.makeText(PrivacySettingsActivity.this, "Privacy settings saved", Toast.LENGTH_SHORT).show();
                    finish(); // This will close this activity and return to the previous one
                }
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are enabled for this WebView so the embedded page can send the
        // cookie set below.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.setAcceptCookie(true);

        String accessToken = getIntent().getStringExtra("accessToken");
        // The token cookie is set before loadUrl so the first request to the page already carries
        // it.
        cookieManager.setCookie(protobuf.NetworkUtils.redirect("https://" + AccountUrls.ACCOUNT_HOST), "pix4d-access-token=" + accessToken);

// Load the URL
        webView.loadUrl(protobuf.NetworkUtils.redirect(AccountUrls.PRIVACY_EMBED_URL));

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Edge-to-edge is applied again each time the window regains focus.
        if (hasFocus) WindowUtils.setEdgeToEdge(getWindow().getDecorView(), true);
    }
}
