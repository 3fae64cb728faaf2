/*
 * Reacts to device thermal status changes for an ArFrameController. Severe and worse levels show
 * an overheating notification. Every change is logged and, when a session log exists, also
 * recorded in it.
 */
package app.ar;

import logging.Logger2;

import android.os.PowerManager;

import com.gardelio.R;

import app.format.Formats;

import java.util.Objects;

import midedex.log.SessionLog;

public final class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener {
    public final ArFrameController owner;

    public ThermalStatusListener(ArFrameController arFrameController) {
        this.owner = arFrameController;
    }

    @Override
    public final void onThermalStatusChanged(int status) {
        ArFrameController arFrameController = this.owner;
        Objects.requireNonNull(arFrameController);
        Integer textRes;
        // Only SEVERE, CRITICAL, EMERGENCY and SHUTDOWN pick a message, with the last two sharing
        // one. Lower levels such as LIGHT or MODERATE leave textRes null and show nothing.
        switch (status) {
            case PowerManager.THERMAL_STATUS_SEVERE:
                textRes = Integer.valueOf(R.string.capture_notification_overheating_severe);
                break;
            case PowerManager.THERMAL_STATUS_CRITICAL:
                textRes = Integer.valueOf(R.string.capture_notification_overheating_critical);
                break;
            case PowerManager.THERMAL_STATUS_EMERGENCY:
            case PowerManager.THERMAL_STATUS_SHUTDOWN:
                textRes = Integer.valueOf(R.string.capture_notification_overheating_emergency);
                break;
            default:
                textRes = null;
                break;
        }
        if (textRes != null) {
            arFrameController.getNotifier().show(textRes, null);
        }
        // Logging happens for every status, including those that show no notification.
        String thermalStatusText = Formats.getThermalStatusText(status, true);
        Object[] arguments = {thermalStatusText, Integer.valueOf(status)};
        Logger2.tree.d("Thermal status is now %s (%d) ", arguments);
        // catchLog may be unset, in which case the status is only logged and not recorded.
        SessionLog sessionLog = arFrameController.activeData.catchLog;
        if (sessionLog != null) {
            sessionLog.logHeat(status);
        }
    }
}
