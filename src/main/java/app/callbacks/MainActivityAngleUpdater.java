/*
 * Runnable that writes a debug text block into MainActivity's blackbox view, with the angle, the
 * distance and the accuracy of the shared GPS location.
 */
package app.callbacks;

import com.gardelio.activities.MainActivity;
import com.gardelio.location.LocationRecorder;

import java.text.DecimalFormat;

public final class MainActivityAngleUpdater implements Runnable {

    public final MainActivity activity;
    public final float angle;
    public final float distance;

    public MainActivityAngleUpdater(final MainActivity activity, final float angle, final float distance) {
        super();
        this.activity = activity;
        this.angle = angle;
        this.distance = distance;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        float angle = this.angle;
        float distance = this.distance;
        // The pattern "#" rounds to whole numbers; for example, 12.6 shows as 13.
        DecimalFormat format = new DecimalFormat("#");
        String accuracy;
        if (LocationRecorder.sharedLocation == null) {
            accuracy = "NA";
        } else {
            accuracy = "" + LocationRecorder.sharedLocation.getAccuracy();
        }
        // A zero angle or distance shows "session not started yet". Distance is multiplied by 100
        // before formatting, so 0.354 prints 35. The GPS and net slots are fixed "NA", and the
        // last slot gets the shared location's accuracy.
        String text = String.format(" angle: %s \n distance: %s \n GPS accuracy: %s \n Net accuracy: %s \n Used accuracy: %s",
                angle != 0.0F ? format.format(angle) : "session not started yet",
                distance != 0.0F ? format.format(distance * 100.0F) : "session not started yet", "NA", "NA", accuracy);
        activity.devBlackboxText.setText(text);
    }
}
