/*
 * Collects timing for detection passes and drawing over a rolling window. recordDetections adds
 * the time since detectStartMillis and the tag count, and once the window has run its length it
 * logs a debug summary and resets every counter. recordDrawing only updates the minimum and
 * maximum drawing times, measured from drawStartMillis. The caller has to set the matching start
 * time before each record call, or the call does nothing.
 */
package calrorex;

import logging.Logger;

import java.util.Date;

public final class DetectionStats {
    public long windowStartMillis;
    public long minDeltaMillis;
    public long maxDeltaMillis;
    public long totalDeltaMillis;
    public int detectionCount;
    public Long detectStartMillis;
    public int tagCount;
    public Long drawStartMillis;
    public long minDrawMillis;
    public long maxDrawMillis;

    public final void recordDetections(int tagCount) {
        Long startMillis = this.detectStartMillis;
        // With no start time the whole call is skipped, the tag count included.
        if (startMillis != null) {
            long start = startMillis.longValue();
            this.tagCount += tagCount;
            long deltaMillis = (new Date()).getTime() - start;
            this.totalDeltaMillis += deltaMillis;
            this.minDeltaMillis = Math.min(deltaMillis, this.minDeltaMillis);
            this.maxDeltaMillis = Math.max(deltaMillis, this.maxDeltaMillis);
            ++this.detectionCount;
            long lastLogDeltaMillis = (new Date()).getTime() - this.windowStartMillis;
            // Log a summary every five seconds and start a new window
            if (lastLogDeltaMillis >= 5000L) {
                StringBuilder message = new StringBuilder();
                // The average cannot divide by zero, because detectionCount was just incremented.
                // For deltas of 20, 40 and 30 ms: total 90, count 3, average 30.0, min 20, max 40.
                message.append("Total detected Tags in the last ").append(lastLogDeltaMillis).append(" ms: ").append(this.tagCount).append("\n\t- average delta time [ms]: ").append((double)this.totalDeltaMillis / (double)this.detectionCount).append(" \n\t- minimum delta time [ms]: ").append(this.minDeltaMillis).append("\n\t- maximum delta time [ms]: ").append(this.maxDeltaMillis).append(" \n Drawing:\n\t- minimum delta time [ms]: ").append(this.minDrawMillis).append("\n\t- maximum delta time [ms]: ").append(this.maxDrawMillis);
                Logger.INSTANCE.debug(message.toString());
                this.windowStartMillis = (new Date()).getTime();
                this.totalDeltaMillis = 0L;
                // With the start times cleared, the next record call is skipped unless a new start
                // time is set first.
                this.detectStartMillis = null;
                // MAX_VALUE lets the first Math.min take the real delta; a window with no drawing
                // logs this value as its minimum.
                this.minDeltaMillis = Long.MAX_VALUE;
                this.maxDeltaMillis = 0L;
                this.detectionCount = 0;
                this.tagCount = 0;
                this.drawStartMillis = null;
                this.minDrawMillis = Long.MAX_VALUE;
                this.maxDrawMillis = 0L;
            }
        }
    }

    public final void recordDrawing() {
        Long drawStartMillis = this.drawStartMillis;
        if (drawStartMillis != null) {
            long start = drawStartMillis.longValue();
            long deltaMillis = (new Date()).getTime() - start;
            this.minDrawMillis = Math.min(deltaMillis, this.minDrawMillis);
            this.maxDrawMillis = Math.max(deltaMillis, this.maxDrawMillis);
        }
    }

    public DetectionStats() {
        this.windowStartMillis = (new Date()).getTime();
        this.minDeltaMillis = Long.MAX_VALUE;
        this.minDrawMillis = Long.MAX_VALUE;
    }
}
