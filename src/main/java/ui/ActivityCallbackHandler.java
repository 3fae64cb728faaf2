package ui;

import app.gnss2.ConnectionManager;

/**
 * Holds the screen that ConnectionManager updates when the connection is torn down.
 */
public final class ActivityCallbackHandler implements ConnectionManager.ActivityCallback {
    public final Object target;

    public ActivityCallbackHandler(Object target) {
        this.target = target;
    }
}
