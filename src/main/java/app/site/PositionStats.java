/*
 * Carries statistics for a set of positions: descriptive text, the CRS, a source, a unit and named
 * arrays of values. Every field except the valid flag may be null. largestAbsValue scans every
 * array and returns the value farthest from zero.
 */
package app.site;

import app.crs2.CrsPair;

import app.geo.AxisUnit;

import java.util.HashMap;
import java.util.Map;

public final class PositionStats {
    public String label = null;

    public String description = null;

    public CrsPair crs = null;

    public Double dateCreated = null;

    public String source = null;

    public Double maxValue = null;

    /**
     * Array entries are unboxed for Math.abs in largestAbsValue, so they must not be null.
     */
    public HashMap<String, Double[]> valuesByKey = null;

    public AxisUnit unit = null;

    public Integer count = null;

    public String comment = null;

    public boolean valid = false;

    // Value with the largest magnitude across all arrays, sign preserved
    public final Double largestAbsValue() {
        if (this.valuesByKey == null) {
            return null;
        }

        // Starting below any magnitude means the first non-empty array's winner always replaces
        // it, even 0.0; the method returns null only when every array is empty.
        double mainMaxValue = -1.0;
        Double maxValue = null;

        for (Map.Entry<String, Double[]> it : this.valuesByKey.entrySet()) {
            Double[] arr = it.getValue();

            Double value = null;
            // An empty array contributes nothing to the result.
            if (arr.length == 0) {
                value = null;
            } else {
                value = arr[0];
                int lastIndex = arr.length - 1;
                if (lastIndex != 0) {
                    double maxAbsValue = Math.abs(value);
                    for (int index = 1; index <= lastIndex; index++) {
                        Double it3 = arr[index];

                        double absDiff = Math.abs(it3);
                        // Replaces the current value only when the new magnitude is strictly
                        // greater, so on a tie the earlier value is kept; for example, {3.0, -5.0,
                        // 5.0} yields -5.0.
                        if (Double.compare(maxAbsValue, absDiff) < 0) {
                            maxAbsValue = absDiff;
                            value = it3;
                        }
                    }
                }
            }

            if (value != null) {
                double absDiff = Math.abs(value);
                // Across arrays the comparison is also strict, so on a tie the array met first in
                // HashMap iteration order wins, and that order is unspecified.
                if (absDiff > mainMaxValue) {
                    mainMaxValue = Math.abs(value);
                    maxValue = value;
                }
            }
        }

        return maxValue;
    }
}
