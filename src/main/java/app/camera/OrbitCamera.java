/*
 * Turns touch events into an orbiting view around a focus point and produces the view and
 * projection matrices. onTouch moves TouchState through its phases: a one-finger drag changes yaw
 * and pitch directly, while a two-finger gesture only previews zoom and pan through pinchDelta and
 * panOffset, which are folded into distance and focus when that phase ends. update, called once
 * per frame, decays the release velocity into inertia, clamps pitch and distance, rebuilds
 * viewMatrix and eases distance and focus toward their targets. init or setState supplies the view
 * size and resets the gesture state.
 */
package app.camera;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

import app.math.Geometry;
import app.math.GeometryHolder;

import matrix4.Matrix4;

import point.IntPoint;
import point.PointDelta;

import app.geometry.FloatVector3;

import app.vector.Vec4;

import java.util.ArrayList;
import java.util.List;

public final class OrbitCamera {
    @NonNull
    public final TouchState touchState = new TouchState();
    // Camera parameters
    public float pitch;
    public float yaw;
    public float distance;
    public float viewHeight;
    public float viewWidth;
    @NonNull
    public FloatVector3 focus = new FloatVector3();
    // Smooth zoom parameters
    public final float minDistance = 0.1f;
    public final float maxDistance = 1000.0f;
    public float targetDistance;
    public float smoothing;
    // Touch control state
    public float pinchDelta;
    /**
     * Stays true for the whole two-finger phase so that the first event after it folds the preview
     * into distance and focus exactly once.
     */
    public boolean pinching;
    @NonNull
    public IntPoint velocity = new IntPoint();
    public boolean dragging;
    // For smoothing
    @NonNull
    public List<IntPoint> recentDeltas = new ArrayList<>();
    // Smooth tracking
    @NonNull
    public FloatVector3 focusTarget = new FloatVector3();
    public float followFactor;
    // Panning
    @NonNull
    public FloatVector3 panOffset = new FloatVector3();
    /**
     * Screen position from the previous drag event, so each move contributes only its step since
     * that event.
     */
    public IntPoint lastPosition = new IntPoint();

    @NonNull
    public Matrix4 viewMatrix = new Matrix4(1f);

    // Extract Euler angles (in degrees) from a rotation matrix
    public static FloatVector3 matrixToEuler(@NonNull Matrix4 matrix4) {
        // The returned vector holds ty, tz and tx in that order.
        float ty = (float) Math.atan2(matrix4.getFloat(2, 0), matrix4.getFloat(2, 2));
        float tx = (float) Math.sqrt(matrix4.getFloat(0, 1) * matrix4.getFloat(0, 1) + matrix4.getFloat(1, 1) * matrix4.getFloat(1, 1));
        float tz = (float) Math.atan2(-matrix4.getFloat(2, 1), tx);
        float sy = (float) Math.sin(ty);
        float cy = (float) Math.cos(ty);
        // tx first held the magnitude used by the tz atan2 and is now reused for the third angle.
        tx = (float) Math.atan2(matrix4.getFloat(1, 2) * sy - matrix4.getFloat(1, 0) * cy, matrix4.getFloat(0, 0) * cy - matrix4.getFloat(0, 2) * sy);
        // Each angle is converted from radians to degrees by multiplying by 180/π.
        ty = ty * 180f / (float) Math.PI;
        tz = tz * 180f / (float) Math.PI;
        tx = tx * 180f / (float) Math.PI;
        return new FloatVector3(ty, tz, tx);
    }

    @NonNull
    public Matrix4 projectionMatrix() {
        // Aspect is width over height, e.g. 1080x1920 gives 0.5625.
        float aspect = viewWidth / viewHeight;
        float[] projection = new float[16];
        // Uses a 60° vertical field of view with near and far planes at 0.01 and 1000, the same
        // far limit as maxDistance.
        Matrix.perspectiveM(projection, 0, 60f, aspect, 0.01f, 1000.0f);
        return new Matrix4(projection, false);
    }

    @NonNull
    public Matrix4 rotationMatrix() {
        // Starts from identity, applies yaw about Y and then pitch about X; the two rotations
        // don't commute, so swapping the calls changes the orbit.
        @NonNull Matrix4 o = new Matrix4(1f);
        // Create rotation around Y axis (yaw)
        o = GeometryHolder.instance.rotateAroundAxis(o, GeometryHolder.instance.degreesToRadians(yaw), new FloatVector3(0, 1, 0));
        // Create rotation around X axis (pitch)
        o = GeometryHolder.instance.rotateAroundAxis(o, GeometryHolder.instance.degreesToRadians(pitch), new FloatVector3(1, 0, 0));
        return o;
    }

    @NonNull
    public IntPoint averageVelocity() {
        // Takes the mean of the kept drag steps, e.g. (2,0) and (4,2) sum to (6,2) and average to
        // (3,1).
        @NonNull IntPoint sum = new IntPoint();
        for (@NonNull IntPoint delta : recentDeltas) {
            sum = sum.plus(delta);
        }
        return sum.divide(recentDeltas.size());
    }

    /**
     * Update touch state and camera position
     */
    public void onTouch(@NonNull TouchState.TouchEvent event) {
        // A new TOUCH_DOWN during DOUBLE_TOUCH skips pointer bookkeeping, so a third finger is
        // neither added nor allowed to change the phase.
        if (event.eventType != TouchState.TouchAction.TOUCH_DOWN || touchState.phase != TouchState.TouchPhase.DOUBLE_TOUCH) {
            boolean pointerExists = false;
            // A pointer is replaced by touchId when already known, so the list keeps one entry per
            // finger.
            for (int i = 0; i < touchState.pointers.size(); i++) {
                if (touchState.pointers.get(i).touchId == event.touchId) {
                    pointerExists = true;
                    touchState.pointers.set(i, event);
                    break;
                }
            }
            if (!pointerExists) {
                touchState.pointers.add(event);
            }

            // Start time and position are recorded only when coming from NO_TOUCH.
            if (event.eventType == TouchState.TouchAction.TOUCH_DOWN && !touchState.pointers.isEmpty()) {
                if (touchState.phase == TouchState.TouchPhase.NO_TOUCH) {
                    touchState.phase = TouchState.TouchPhase.STARTING_TOUCH;
                    touchState.startTime = System.currentTimeMillis();
                    touchState.startPosition = event.position;
                }
            } else if (event.eventType == TouchState.TouchAction.TOUCH_MOVED) {
                // The phase is chosen only after more than 100 ms; span and centroid are captured
                // as the baselines that pinch and pan are measured against.
                if (touchState.phase == TouchState.TouchPhase.STARTING_TOUCH && System.currentTimeMillis() - touchState.startTime > 100) {
                    if (touchState.pointers.size() == 1) {
                        touchState.phase = TouchState.TouchPhase.SINGLE_TOUCH;
                    }
                    if (touchState.pointers.size() == 2) {
                        touchState.phase = TouchState.TouchPhase.DOUBLE_TOUCH;
                    }
                    touchState.spanDistance = touchState.distance();
                    touchState.centroid = touchState.midpoint();
                }
            }
            // Keeps the previous drag distance when no pointers remain.
            touchState.dragDistance = !touchState.pointers.isEmpty() ? Geometry.INSTANCE.distance2D(touchState.startPosition, touchState.pointers.get(0).position) : touchState.dragDistance;

            // Any TOUCH_UP clears every pointer and resets the phase, even if another finger is
            // still down.
            if (event.eventType == TouchState.TouchAction.TOUCH_UP) {
                touchState.pointers.clear();
                touchState.phase = TouchState.TouchPhase.NO_TOUCH;
            }
        }
        // Handle specific touch events
        if (touchState.phase == TouchState.TouchPhase.DOUBLE_TOUCH) {
            pinching = true;
            // A change in finger span is scaled by 0.01, e.g. moving from 200 to 400 px apart
            // gives 2.
            float dist = (touchState.distance() - touchState.spanDistance) * 0.01f;
            float zoomDelta = distance - dist;

            // The preview is taken only if distance minus dist lies strictly between the bounds,
            // e.g. 14.14 - 2 = 12.14 gives pinchDelta -2; otherwise the previous pinchDelta stays.
            if (zoomDelta > minDistance && zoomDelta < maxDistance) pinchDelta = -dist;
            // Calculate world space translation
            @NonNull Matrix4 rot = rotationMatrix();
            // The centroid shift is scaled by 0.01 with y negated, then rotated by the current
            // orientation so the pan follows the camera's axes.
            @NonNull PointDelta delta = touchState.centroid.delta(touchState.midpoint());
            @NonNull Vec4 transformedTranslation = new Vec4(
                    Float.valueOf(delta.x.floatValue() * 0.01f),
                    Float.valueOf(-(delta.y.floatValue() * 0.01f)),
                    Integer.valueOf(0),
                    Double.valueOf(1.0f)
            );
            @NonNull FloatVector3 o = new FloatVector3(rot.transform(transformedTranslation));
            // Replaced on each event rather than accumulated, since it is measured from the fixed
            // centroid baseline.
            panOffset = o;
        } else {
            if (pinching) {
                // focusTarget and targetDistance are set to the same values so the easing in
                // update does not pull the result back.
                focusTarget = focus = focus.plus(panOffset);
                panOffset = new FloatVector3();
                targetDistance = distance += pinchDelta;
                pinchDelta = 0.0f;
                dragging = false;
                pinching = false;
            } else {
                // Reached after a release, since TOUCH_UP empties pointers; the mean of the recent
                // steps becomes the inertia that update then decays.
                if (touchState.pointers.isEmpty()) {
                    dragging = false;
                    velocity = averageVelocity();
                    recentDeltas.clear();
                } else if (touchState.pointers.size() > 1) {
                    dragging = false;
                } else {
                    IntPoint position = touchState.pointers.get(0).position;
                    switch (event.eventType) {
                        case TOUCH_DOWN:
                            long timestamp = System.currentTimeMillis();
                            // A drag starts on TOUCH_DOWN while one pointer is known.
                            dragging = true;
                            lastPosition = position;
                            break;

                        case TOUCH_UP:
                            dragging = false;
                            velocity = averageVelocity();
                            recentDeltas.clear();
                            break;

                        case TOUCH_MOVED:
                            if (dragging) {
                                @NonNull PointDelta delta = position.delta(lastPosition);
                                @NonNull IntPoint deltaPoint = new IntPoint();
                                // Steps are divided by 10, e.g. 30 px to the right gives 3 and
                                // turns yaw by -3 degrees.
                                deltaPoint.x = delta.x.floatValue() / 10.0f;
                                deltaPoint.y = delta.y.floatValue() / 10.0f;
                                velocity = deltaPoint;
                                recentDeltas.add(velocity);
                                // Only the last 10 steps are kept for the release average.
                                if (recentDeltas.size() > 10) {
                                    recentDeltas.remove(0);
                                }
                                // Update camera angles directly
                                yaw += velocity.x.floatValue() * -1;
                                pitch += velocity.y.floatValue() * -1;
                                lastPosition = position;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Initialize camera with view size and orbit center
     */
    public void init(float viewWidth, float viewHeight, @NonNull FloatVector3 center) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Default orbit settings
        pitch = -45.0f;
        yaw = 0.0f;
        distance = 14.14f;  // sqrt(200)
        focus = center;
        targetDistance = distance;
        pinchDelta = 0.0f;
        pinching = false;
        velocity = new IntPoint();
        recentDeltas.clear();
        panOffset = new FloatVector3();
        focusTarget = focus;
        followFactor = 2.0f;
        // With both factors at 2, each update closes half of the remaining gap in distance and
        // focus.
        smoothing = 2.0f;
    }

    public void setState(float viewWidth, float viewHeight, @NonNull FloatVector3 center, float pitch, float yaw, float distance, @NonNull FloatVector3 lookAtTarget) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.pitch = pitch;
        this.yaw = yaw;
        this.distance = distance;
        this.focus = center;
        // Pitch is clamped to [-100, 100], the same range update enforces.
        if (pitch < -100) this.pitch = -100;
        if (this.pitch > 100) this.pitch = 100;
        this.targetDistance = distance;
        this.pinchDelta = 0.0f;
        this.pinching = false;
        this.velocity = new IntPoint();
        this.recentDeltas.clear();
        this.panOffset = new FloatVector3();
        // focusTarget can differ from center, so update then eases focus from center toward
        // lookAtTarget.
        this.focusTarget = lookAtTarget;
        this.followFactor = 2.0f;
        this.smoothing = 2.0f;
    }
    /**
     * Update camera position and state
     */
    public void update() {
        // Handle inertia and damping for yaw and pitch if not dragging
        if (!dragging && (velocity.get(0).floatValue() != 0.0f || velocity.get(1).floatValue() != 0.0f)) {
            // Damp yaw velocity
            if (Math.abs(velocity.get(0).floatValue()) > 0.0001f) {
                // Each call scales the velocity by 0.9, e.g. 5, 4.5, 4.05; below 0.0001 it snaps
                // to 0 so inertia ends.
                velocity.x = velocity.x.floatValue() * 0.9f;
            } else {
                velocity.x = 0.0f;
            }
            // Damp pitch velocity
            if (Math.abs(velocity.get(1).floatValue()) > 0.0001f) {
                velocity.y = velocity.y.floatValue() * 0.9f;
            } else {
                velocity.y = 0.0f;
            }
            // Update angles
            yaw += velocity.x.floatValue() * -1;
            pitch += velocity.y.floatValue() * -1;
        }
        // Limit pitch
        if (pitch < -100) pitch = -100;
        // The range goes past ±90 so the orbit can go over the top, which the up flip below
        // handles.
        if (pitch > 100) pitch = 100;
        // Limit distance
        if (distance < minDistance) distance = minDistance;
        if (distance > maxDistance) distance = maxDistance;
        // Calculate camera position
        @NonNull Matrix4 rot = rotationMatrix();
        // Rotating the +Z unit vector gives the direction from focus to eye.
        @NonNull FloatVector3 offset = new FloatVector3(0, 0, 1);
        @NonNull Vec4 transformedOffset = rot.transform(new Vec4(offset, Double.valueOf(1)));
        float eyeX = transformedOffset.x.floatValue();
        float eyeY = transformedOffset.y.floatValue();
        float eyeZ = transformedOffset.z.floatValue();
        // Scale the orbital eye vector by distance (with pinch zoom)
        @NonNull FloatVector3 eye = new FloatVector3();
        // Scaling by distance plus pinchDelta shows the pinch zoom without changing distance until
        // the gesture ends.
        eye.x = eyeX * (distance + pinchDelta);
        eye.y = eyeY * (distance + pinchDelta);
        eye.z = eyeZ * (distance + pinchDelta);
        // Up vector, flipped once pitch passes +-90 degrees
        @NonNull FloatVector3 up = new FloatVector3(0, 1, 0);
        // The test is inclusive, so exactly ±90 already uses the flipped up vector.
        if (pitch <= -90 || pitch >= 90) {
            up.y = -1.0f;
        }
        // Camera position: orbit offset from the focus point, shifted by panOffset
        @NonNull FloatVector3 targetPosition = eye.plus(focus).plus(panOffset);
        // We're looking at the focus point (also offset by panOffset)
        @NonNull FloatVector3 targetLookPosition = focus.plus(panOffset);
        @NonNull Geometry geometry = GeometryHolder.instance;
        // Create view matrix
        @NonNull Matrix4 viewMatrix1 = geometry.lookAt(targetPosition,
                targetLookPosition,
                up);
        // The matrix is built before the easing below, so eased values show on the next call.
        this.viewMatrix = viewMatrix1;

        // Ease distance toward the target distance for smooth zoom
        if (Math.abs(distance - targetDistance) > 0.001f) {
            // Distance moves 1/smoothing of the gap each call, e.g. 10 toward 14 gives 12, 13,
            // 13.5, and stops within 0.001.
            distance -= (distance - targetDistance) / smoothing;
        }

        // Ease focus toward the focus target
        if (geometry.distance3D(focus, focusTarget) > 0.001f) {
            // Focus moves 1/followFactor of its gap to focusTarget each call and stops within
            // 0.001.
            focus = focus.minus(focus.minus(focusTarget).div(followFactor));
        }
    }
}
