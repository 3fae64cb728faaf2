/*
 * Dialog confirming a signup email, with one OK text view that drops to 0.4 alpha and, 300 ms
 * later, returns to full opacity and dismisses. Fullscreen is applied on create, on show and
 * whenever the window regains focus, so it is set again after focus changes. The class-level
 * onClick is empty; OK taps go to the anonymous listener.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.gardelio.R;

import util.WindowUtils;
import android.view.WindowManager;

public class SignupEmailConfirmationDialog extends Dialog implements View.OnClickListener {
    public TextView okButton;

    public SignupEmailConfirmationDialog(Activity activity) {
        super(activity);
    }

    @Override  // android.app.Dialog
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_email_confirmation);
        WindowUtils.setFullscreen(this.getWindow().getDecorView(), true);
        // The layout must hold this id as a TextView, or the cast or setOnClickListener fails.
        this.okButton = (TextView) findViewById(R.id.textview_confirm_email_signup_ok);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                SignupEmailConfirmationDialog.this.okButton.setAlpha(0.4f);
                new Handler().postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        SignupEmailConfirmationDialog.this.okButton.setAlpha(1.0f);
                        SignupEmailConfirmationDialog.this.dismiss();
                    }
                }, 300L);
            }
        });
    }

    @Override  // android.app.Dialog, android.view.Window.Callback
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied only when focus is gained.
        if (hasFocus) {
            WindowUtils.setFullscreen(this.getWindow().getDecorView(), true);
        }
    }

    @Override  // android.view.View.OnClickListener
    public void onClick(View v) {
    }

    @Override  // android.app.Dialog
    public void show() {
        // Not focusable during super.show(), so fullscreen is set before the window takes focus.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setFullscreen(this.getWindow().getDecorView(), true);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
