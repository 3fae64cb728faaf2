/*
 * Returns one FloatVector3 component, picked by index, multiplied by f.
 */
package app.math;

import app.geometry.FloatVector3;

public final class VectorUtils {
    public static float getScaledComponent(FloatVector3 floatVector3, int i, float f) {
        return floatVector3.get(i) * f;
    }
}
