/*
 * Abstracts a laser device for recording: start a session with a callback that takes a
 * measurement, and turn the laser on or off at a given position.
 */
package app.laser;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import tracker.DeviceStatus;

public interface LaserPeripheral {
    void startSession(LaserRecordingSession session, Function1<? super DeviceStatus.Measurement, Unit> onEndCallback);

    void turnOnAt(LaserRecordingSession.LaserPosition position);

    void turnOff(LaserRecordingSession.LaserPosition position);

}
