/*
 * Asks the user to log in or create an account. onCreate inflates the layout, finds the buttons
 * and sizes the root for the current orientation; applyLayout can be called again later with a new
 * configuration. Login and sign-up each close the dialog, send an analytics event and then open
 * their screen; login first clears the stored session. show, onCreate and onWindowFocusChanged
 * each reapply fullscreen to the window.
 */
package app.gcp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;
import com.gardelio.activities.SignUpActivity;

import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.UserAction;
import app.auth.AuthManager;
import app.prefs.AppPreferences;
import util.WindowUtils;
import android.view.WindowManager;

/**
 * Shown when an action needs an account: log in through the given launcher, create an account, or
 * close. screen names the screen in the analytics events.
 */
public class LoginOrCreateAccountDialog extends Dialog {
    /**
     * Sent with each login and sign-up event.
     */
    public final AppScreen screen;
    /**
     * Starts the login page; its result goes to whoever registered the launcher.
     */
    public final ActivityResultLauncher<Intent> loginLauncher;

    public ConstraintLayout rootLayout;
    public TextView loginButton;
    public TextView signupButton;
    public View closeButton;

    public LoginOrCreateAccountDialog(Context context, AppScreen screen, ActivityResultLauncher<Intent> loginLauncher) {
        super(context);
        this.screen = screen;
        this.loginLauncher = loginLauncher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_or_create_account);
        // Fullscreen is applied as soon as the content is set, before the first layout.
        WindowUtils.setFullscreen(getWindow().getDecorView(), true);
        rootLayout = findViewById(R.id.constraintlayout_login_or_create_account_main);
        loginButton = findViewById(R.id.textview_login_or_create_account_login);
        signupButton = findViewById(R.id.textview_login_or_create_account_signup);
        closeButton = findViewById(R.id.imageview_login_or_create_account_close);

        // Each button fades to 0.4 as press feedback and acts 300 ms later.
        loginButton.setOnClickListener(v -> {
            loginButton.setAlpha(0.4f);
            // new Handler() posts to the looper of the thread it is created on, here the thread
            // running the click listener.
            new Handler().postDelayed(() -> {
                loginButton.setAlpha(1f);
                // The dialog closes before the login page opens.
                dismiss();
                // The stored session is cleared before the login page opens.
                Context context = getContext();
                AppPreferences.INSTANCE.logout(context);
                new MixpanelEvents().sendUiEvent(UserAction.LOGIN, screen, context);
                // No launch options are passed.
                loginLauncher.launch(AuthManager.INSTANCE.createLoginIntent(context), null);
            }, 300);
        });
        signupButton.setOnClickListener(v -> {
            signupButton.setAlpha(0.4f);
            new Handler().postDelayed(() -> {
                signupButton.setAlpha(1f);
                dismiss();
                Context context = getContext();
                new MixpanelEvents().sendUiEvent(UserAction.SIGNUP, screen, context);
                // Sign-up starts from the dialog's own context; unlike login, the stored session
                // is left as it is.
                context.startActivity(new Intent(context, SignUpActivity.class));
            }, 300);
        });
        closeButton.setOnClickListener(v -> dismiss());

        // The size is taken once at creation; later orientation changes need another applyLayout
        // call.
        applyLayout(getContext().getResources().getConfiguration());
    }

    /**
     * Sizes the dialog for the orientation: about 59% of the screen width in landscape, 95% in
     * portrait. Does nothing before onCreate.
     */
    public void applyLayout(Configuration configuration) {
        if (rootLayout == null) return;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Only the width changes; the height keeps the value from the layout.
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For example, 2000 px wide gives 1176 px; in portrait, 1080 px gives 1028 px.
            params.width = (int) (metrics.widthPixels / 1.7f);
        } else {
            params.width = (int) (metrics.widthPixels / 1.05f);
        }
        rootLayout.setLayoutParams(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is reapplied each time the window regains focus.
        if (hasFocus) {
            WindowUtils.setFullscreen(getWindow().getDecorView(), true);
        }
    }

    @Override
    public void show() {
        // Not focusable until fullscreen is applied, so showing does not bring back the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setFullscreen(getWindow().getDecorView(), true);
        // Cleared once fullscreen is in place, so the dialog receives touches and key input again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
