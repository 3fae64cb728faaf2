package app.listeners;

import androidx.activity.result.ActivityResultCallback;

import com.gardelio.activities.GCPActivity;
import com.gardelio.views.TouchImageView;

import app.auth.AuthManager;
import logging.Logger2;

/**
 * Callbacks of an activity, selected by kind. Kind 2: login result of a GCPActivity; kind 3: image
 * tap marker of an ImageActivity (OverlayToggleListener reads the owner); kind 4: answer of the
 * permission request of a ProjectsActivity.
 */
public final class MatrixUpdateListener implements AuthManager.LoginCallback, TouchImageView.OnImageClickListener,
        ActivityResultCallback<Boolean> {
    public final Object owner;
    public final int kind;

    public MatrixUpdateListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /** A successful login refreshes the account button of the GCP screen. */
    @Override
    public void onFinished(boolean loggedIn) {
        GCPActivity activity = (GCPActivity) this.owner;
        if (loggedIn) {
            Logger2.INSTANCE.log("Login Workflow: login completed from gcp activity", new Object[0]);
            activity.accountButton.refreshAccount();
        } else {
            Logger2.INSTANCE.log("Login Workflow: login not completed from gcp activity", new Object[0]);
        }
    }

    /** The permission answer is not used; the request only asks for it. */
    @Override
    public void onActivityResult(Boolean granted) {
        Logger2.INSTANCE.log("Permission granted: " + granted, new Object[0]);
    }
}
