/*
 * Shows the account sign-up web page full screen with a back arrow that closes the screen; when
 * the page loads a resource ending in /done, loading stops, an email confirmation dialog appears,
 * and the screen finishes once that dialog is dismissed.
 */
package com.gardelio.activities;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import urls.AccountUrls;

import analytics.AppStatus;

import app.dialog2.SignupEmailConfirmationDialog;

import app.gnss2.ConnectionManager;

import app.misc.BaseActivity;

import app.textfield.endicon.EndIconUtils;

import util.WindowUtils;

import com.gardelio.R;

/**
 * Sign up activity
 *
 * It loads the sign up web page to create an account in the cloud
 */
public class SignUpActivity extends BaseActivity {


	public WebView webView;
	public ImageView backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		/*
		 * App analytics status set
		 */
		ConnectionManager connectionManager = ConnectionManager.INSTANCE;
		// Marks the app status for analytics and points the shared ConnectionManager at this
		// screen.
		connectionManager.connectionStatus = AppStatus.OTHER;
		/*
		 * End analytics
		 */
		connectionManager.context = this;

		/*
		 * Application must be Fullscreen without status bar
		 */
		WindowUtils.setImmersiveMode(getWindow().getDecorView(), true);
		/*
		 * End screen setting
		 */
		backButton = findViewById(R.id.imageview_signup_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow dims for 200 ms as press feedback before the screen finishes.
				EndIconUtils.createHandlerWithAlpha(backButton, 0.4f).postDelayed(new Runnable() {
					@Override
					public void run() {
						backButton.setAlpha(1.0f);
						finish();
					}
				}, 200);
			}
		});

		webView = findViewById(R.id.webview_signup);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// Completion is detected from any loaded resource whose URL ends in /done, not
				// only page navigations, and loading stops at once.
				if (url.endsWith("/done")) {
					view.stopLoading();
					SignupEmailConfirmationDialog emailConfirmationDialog;
					emailConfirmationDialog = new SignupEmailConfirmationDialog(SignUpActivity.this);
					emailConfirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(SignUpActivity.this.getResources().getColor(R.color.transparent)));
					// The dialog cannot be cancelled by back or outside touches, so it stays until
					// dismissed, and dismissal finishes the activity.
					emailConfirmationDialog.setCancelable(false);
					emailConfirmationDialog.setCanceledOnTouchOutside(false);
					emailConfirmationDialog.show();
					emailConfirmationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				}
			}
		});
		// The sign-up address is passed through NetworkUtils.redirect before loading.
		webView.loadUrl(protobuf.NetworkUtils.redirect(AccountUrls.SIGNUP_URL));
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode is reapplied each time the window regains focus.
		if (hasFocus) {
			WindowUtils.setImmersiveMode(getWindow().getDecorView(), true);
		}
	}
}
