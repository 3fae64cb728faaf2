package buffers;

/**
 * Accuracy gauge of one recording: keeps the best (smallest) horizontal accuracy reported so far,
 * with the vertical accuracy of that same fix.
 */
public class DataBuffer {
    // -1 until the first update.
    public double bestAccuracy = -1.0;
    public double bestVerticalAccuracy = -1.0;

    // Sum, count and extremes of every accuracy passed to update, for the project metadata. The
    // extremes are -1 until the first update.
    public double horizontalAccuracyUpdateTotal = 0.0;
    public int horizontalAccuracyUpdateCount = 0;
    public double minHorizontalAccuracy = -1.0;
    public double maxHorizontalAccuracy = -1.0;
    public double verticalAccuracyUpdateTotal = 0.0;
    public int verticalAccuracyUpdateCount = 0;
    public double minVerticalAccuracy = -1.0;
    public double maxVerticalAccuracy = -1.0;

    public void update(double horizontalAccuracy, double verticalAccuracy) {
        if (bestAccuracy == -1.0 || horizontalAccuracy < bestAccuracy) {
            bestAccuracy = horizontalAccuracy;
            bestVerticalAccuracy = verticalAccuracy;
        }
        boolean first = horizontalAccuracyUpdateCount == 0;
        horizontalAccuracyUpdateTotal += horizontalAccuracy;
        horizontalAccuracyUpdateCount++;
        minHorizontalAccuracy = first ? horizontalAccuracy : Math.min(minHorizontalAccuracy, horizontalAccuracy);
        maxHorizontalAccuracy = first ? horizontalAccuracy : Math.max(maxHorizontalAccuracy, horizontalAccuracy);
        verticalAccuracyUpdateTotal += verticalAccuracy;
        verticalAccuracyUpdateCount++;
        minVerticalAccuracy = first ? verticalAccuracy : Math.min(minVerticalAccuracy, verticalAccuracy);
        maxVerticalAccuracy = first ? verticalAccuracy : Math.max(maxVerticalAccuracy, verticalAccuracy);
    }
}
