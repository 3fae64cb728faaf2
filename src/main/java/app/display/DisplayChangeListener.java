/*
 * Records that a display configuration changed, by setting a flag whenever DisplayManager reports
 * a change. It also keeps the default display and public rotation and viewport fields for callers
 * to read. It receives events only after it is registered as a listener with a DisplayManager.
 * Added and removed events are ignored, and nothing here clears the flag, so whoever reads changed
 * must reset it after acting on it.
 */
package app.display;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {

    public final DisplayManager displayManager;
    public final Display display;
    // Set once the display configuration changes.
    public boolean changed;
    public int rotation, orientation;
    // GL surface size in pixels, recorded for the AR session's display geometry.
    public int viewportWidth, viewportHeight;

    public DisplayChangeListener(Context context) {
        displayManager = (DisplayManager)
                context.getSystemService(Context.DISPLAY_SERVICE);
        CameraManager manager = (CameraManager)
                context.getSystemService(Context.CAMERA_SERVICE);
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        // The default display is captured once, at construction, and is not refreshed on later
        // events.
        display = windowManager.getDefaultDisplay();
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Any display id sets the flag, not only the default display's id.
        changed = true;
    }
}
