/*
 * Periodically tries to restart the GNSS client while online, until the countdown ends or the
 * client disappears. When the countdown finishes, it sets canReconnect on ConnectionManager.
 */
package app.gnss2;

import android.os.CountDownTimer;
import logging.Logger2;
import protobuf.NetworkUtils;

public class ReconnectTimer extends CountDownTimer {
    public final ConnectionManager c;

    public ReconnectTimer(ConnectionManager c, long startTimer, long reconnectTime) {
        super(startTimer, reconnectTime);
        this.c = c;
    }

    @Override
    public void onTick(long millis) {
        if (NetworkUtils.isOnline(c.context)) {
            Logger2.tree.log("Reconnecting");
            if (c.peripheralClient != null) {
                c.peripheralClient.start();
            }
        } else {
            Logger2.tree.log("Not able to reconnect while being offline");
        }

        // Stops ticking once the client has been cleared, for example by reset. This relies on
        // c.reconnectTimer still referring to this timer.
        if (c.peripheralClient == null) {
            c.reconnectTimer.cancel();
            c.reconnectTimer = null;
        }
    }

    @Override
    public void onFinish() {
        // Clearing the reference and setting canReconnect together show that automatic
        // reconnection has ended.
        c.reconnectTimer = null;
        c.canReconnect = true;
        Logger2.tree.log("Reconnect timer is finished, not able to reconnect");
    }
}
