/*
 * Recreates the activity behind the bottom sheet's context. That context must be an Activity, or
 * the cast throws.
 */
package app.dialogs;

import android.app.Activity;

public class RecreateActivityRunnable implements Runnable {
    public final ProjectBottomSheet owner;
    public RecreateActivityRunnable(ProjectBottomSheet owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        ((Activity) owner.context).recreate();
    }
}
