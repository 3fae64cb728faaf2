/*
 * Holds a start time in seconds of device uptime, read from SystemClock at construction, plus a
 * last sample and a sample list for callers to fill.
 */
package app.common;

import android.os.SystemClock;

import java.util.ArrayList;

public final class ElapsedTimer {
    // Uptime in seconds at construction.
    public double startTime;

    public ElapsedTimer() {
        startTime = SystemClock.uptimeMillis() / 1000.0;
    }

    public double lastSample;

    public final ArrayList<Double> samples = new ArrayList<>();
}
