/*
 * Holds the touch bookkeeping that OrbitCamera updates: active pointers keyed by touchId, the
 * gesture phase, and the baselines taken when a gesture starts. TouchEvent is an immutable value
 * whose equality and hash cover position, action and id. midpoint and distance are derived from
 * the first two pointers only.
 */
package app.camera;

import androidx.annotation.NonNull;

import app.math.Geometry;
import point.IntPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class TouchState {
    public enum TouchAction{
        TOUCH_DOWN,
        TOUCH_MOVED,
        TOUCH_UP
    }
    public enum TouchPhase {
        NO_TOUCH,
        STARTING_TOUCH,
        SINGLE_TOUCH,
        DOUBLE_TOUCH
    }
    public final static class TouchEvent{
        public final IntPoint position;
        @NonNull
        public final TouchAction eventType;
        public final int touchId;

        public TouchEvent(IntPoint position, @NonNull TouchAction eventType, int touchId) {
            this.position = position;
            this.eventType = eventType;
            this.touchId = touchId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TouchEvent)) {
                return false;
            }
            TouchEvent other = (TouchEvent) o;
            if (!Objects.equals(position, other.position)) {
                return false;
            }
            if (eventType != other.eventType) {
                return false;
            }
            return touchId == other.touchId;
        }

        @Override
        public int hashCode() {
            // Combines the three fields with the usual multiplier of 31, matching the fields
            // compared in equals.
            return (position.hashCode() * 31 + eventType.hashCode()) * 31 + Integer.hashCode(touchId);
        }

        @Override
        public String toString() {
            return "TouchEvent(position=" + position + ", eventType=" + eventType + ", touchId=" + touchId + ')';
        }
    }
    public IntPoint startPosition = new IntPoint();
    @NonNull
    public IntPoint centroid = new IntPoint();
    @NonNull
    public TouchPhase phase = TouchPhase.NO_TOUCH;
    /**
     * Milliseconds from System.currentTimeMillis, used to delay the choice of phase.
     */
    public long startTime;
    @NonNull
    public List<TouchEvent> pointers = new ArrayList<>();
    public float spanDistance;
    public float dragDistance;

    @NonNull
    public IntPoint midpoint() {
        // Needs at least one pointer, since an empty list makes get(0) throw; with one pointer its
        // own position is the midpoint.
        if (pointers.size() < 2) {
            return pointers.get(0).position;
        } else {
            return pointers.get(0).position.plus(pointers.get(1).position).divide(2);
        }
    }

    public float distance() {
        // Returns 0 for fewer than two pointers, so a one-finger gesture gets a span baseline of
        // 0.
        if (pointers.size() < 2) {
            return 0.0f;
        } else return Geometry.INSTANCE.distance2D(pointers.get(0).position, pointers.get(1).position);
    }

}
