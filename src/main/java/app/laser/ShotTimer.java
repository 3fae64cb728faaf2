/*
 * Runs a one-shot delay and, when it finishes, re-enables features on the owner's peripheral if
 * that peripheral is a GattPeripheral: an enable-feature command if navigation is on, and
 * notifications if tracking is on.
 */
package app.laser;

import android.os.CountDownTimer;

import app.peripheral.GattPeripheral;

import of.UbxValsetCommands;

import feature.FeatureState;

public final class ShotTimer extends CountDownTimer {

    public final LaserService owner;

    public ShotTimer(long millisInFuture, LaserService owner) {
        // The tick interval equals the total time, so the timer is used only for its finish
        // callback.
        super(millisInFuture, millisInFuture);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Do nothing
    }

    @Override
    public void onFinish() {

        if (owner.peripheral instanceof GattPeripheral && ((GattPeripheral)owner.peripheral).navigationEnabled) {
            ((GattPeripheral)owner.peripheral).sendBytes(UbxValsetCommands.enableFeatureCommand(
                    FeatureState.ENABLE, false));
        }

        if (owner.peripheral instanceof GattPeripheral && ((GattPeripheral)owner.peripheral).trackingEnabled)
            owner.peripheral.setNotifications(true);

    }
}
