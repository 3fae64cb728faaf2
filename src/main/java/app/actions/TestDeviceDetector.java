/*
 * Updates device flags from each fetch response and persists them in settings. Until the device is
 * known as a test device, it counts responses while the install is fresh and scans campaigns for a
 * test campaign; once the device is marked, later responses change nothing, the fresh count
 * included.
 */
package app.actions;

import campaigns.Campaign;
import fetch.FetchResponse;
import io.reactivex.functions.Consumer;
import logging.DebugLog;

import java.util.Iterator;

public final class TestDeviceDetector implements Consumer {
    public final DeviceState owner;

    public TestDeviceDetector(DeviceState deviceState) {
        this.owner = deviceState;
    }

    @Override
    public final void accept(Object obj) {
        DeviceState deviceState = this.owner;
        FetchResponse response = (FetchResponse) obj;
        if (!deviceState.isTestDevice) {
            if (deviceState.freshInstall) {
                deviceState.freshCount++;
                // The fifth counted response ends the fresh-install state; for example, a count of
                // 4 becomes 5 and the flag is cleared.
                if (deviceState.freshCount >= 5) {
                    deviceState.freshInstall = false;
                    deviceState.settings.putBoolean("fresh_install", false);
                }
            }
            Iterator<Campaign> it = response.getCampaigns().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().isTestCampaign()) {
                    // The first test campaign found marks the device and stops the scan.
                    deviceState.isTestDevice = true;
                    deviceState.settings.putBoolean("test_device", true);
                    DebugLog.log("Setting this device as a test device");
                    break;
                }
            }
        }
    }
}
