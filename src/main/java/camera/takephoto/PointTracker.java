/*
 * Estimates how far the camera view has drifted from an anchor frame and how fast scene points
 * move across the image. reset anchors on lastFrame: it projects the source's points and keeps
 * those that land inside imageSize. update takes frameInfoSource's latest frame and re-projects
 * the anchored points to set scale and hasEnoughPoints. It also re-projects the previous update's
 * points to estimate pixel motion during exposure, stored in lastMovement and movementHistory.
 * update sets lastFrame before it can call reset, and re-anchors whenever fewer than minPointCount
 * anchored points remain. The static helpers map between scene points and pixels through the frame
 * transform, with y and z flipped, and a 3x3 intrinsic matrix.
 */
package camera.takephoto;

import android.opengl.Matrix;
import android.util.Size;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.geometry.FloatVector3;
import point.IntPoint;
import logging.Logger2;
import app.math.Geometry;
import projection.Projection;
import app.util.FloatBuffersKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import matrix4.Matrix4;

/**
 * Re-project points to camera frame.
 */
final public class PointTracker implements Check {
    /**
     * Queried for a fresh point map on each reset and update; an anchored id counts as still
     * tracked only while this map returns a position for it.
     */
    final public PointSource pointSource;
    /**
     * Only its latestFrame is read, once at the start of each update.
     */
    final public FrameInfoHolder frameInfoSource;
    /**
     * Bounds for the in-image test in reset and, averaged over both sides, the divisor for scale.
     */
    final public Size imageSize;

    /**
     * All four maps are keyed by scene point id. initialPoints and projectedPoints are rebuilt
     * together by reset and hold only points that projected inside the image.
     * currentPoints and currentProjected hold the state from the previous update.
     */
    public Map<Long, FloatVector3> initialPoints = MapsKt.toMutableMap(MapsKt.emptyMap());
    public Map<Long, IntPoint> projectedPoints = MapsKt.toMutableMap(MapsKt.emptyMap());
    public Map<Long, FloatVector3> currentPoints = MapsKt.toMutableMap(MapsKt.emptyMap());
    public Map<Long, IntPoint> currentProjected = MapsKt.toMutableMap(MapsKt.emptyMap());
    /**
     * This is the frame the initial points were projected into. reset does nothing while
     * it is null.
     */
    public FrameInfoHolder.FrameInfo lastFrame;
    public PointTracker(
            PointSource pointSource,
            FrameInfoHolder frameInfoSource,
            Size imageSize) {
        this.pointSource = pointSource;
        this.frameInfoSource = frameInfoSource;
        this.imageSize = imageSize;
    }

    /**
     * Treats the nine values as a column-major 3x3 matrix, the layout android.opengl.Matrix uses,
     * embeds it in a 4x4 with no translation and multiplies (x, y, z, 1). Only the first three
     * entries of vector are read and element 3 of the result is always 1; the identity 3x3 maps
     * {2, 3, 4} to {2, 3, 4, 1}.
     */
    public static final float[] transformVector(float[] matrix3f, float[] vector) {
        var m = new float[16];
        m[0] = matrix3f[0];
        m[1] = matrix3f[1];
        m[2] = matrix3f[2];
        m[3] = 0.0f;
        m[4] = matrix3f[3];
        m[5] = matrix3f[4];
        m[6] = matrix3f[5];
        m[7] = 0.0f;
        m[8] = matrix3f[6];
        m[9] = matrix3f[7];
        m[10] = matrix3f[8];
        m[11] = 0.0f;
        m[12] = 0f;
        m[13] = 0f;
        m[14] = 0f;
        m[15] = 1f;

        var v = new float[]{vector[0],vector[1],vector[2],1};
        var ret = new float[4];
        java.util.Arrays.fill(ret, 0);
        Matrix.multiplyMV(ret,0, m, 0, v, 0);
        return ret;
    }

    /**
     * Maps a scene point to pixel coordinates by flipping the y and z axes of the camera
     * transform, inverting it to go from scene to camera space, applying the intrinsics and
     * dividing by the third component. For example a homogeneous pixel of (640, 480, 2) gives the
     * point (320, 240).
     */
    public static final IntPoint projectToImage(
            FloatVector3 point,
            Matrix4 transform,
            Projection intrinsicMatrix) {
        final var pSource = new float[3];
        java.util.Arrays.fill(pSource, 0);
        // A freshly wrapped buffer starts at position 0, so the three values land in
        // pSource[0..2].
        final var p = FloatBuffer.wrap(pSource);
        final var position = p.position();
        FloatBuffersKt.set(p, position, point.x.floatValue());
        FloatBuffersKt.set(p, position + 1, point.y.floatValue());
        FloatBuffersKt.set(p, position + 2, point.z.floatValue());

        final var transformSource = new float[16];
        java.util.Arrays.fill(transformSource, 0);
        final var t = FloatBuffer.wrap(transformSource);
        transform.writeTo(t);

        final var intrinsicSource = new float[9];
        java.util.Arrays.fill(intrinsicSource, 0);
        final var intrinsic = FloatBuffer.wrap(intrinsicSource);
        intrinsicMatrix.writeTo(intrinsic);

        // Diagonal (1, -1, -1, 1), right-multiplied onto the transform, so it negates camera y and
        // z before the transform carries camera coordinates into scene space.
        final var coordinateMatrixSource = new float[]{
                1f, 0f, 0f, 0f,
                0f, -1f, 0f, 0f,
                0f, 0f, -1f, 0f,
                0f, 0f, 0f, 1f
        };

        var coordTransformSource = new float[16];
        java.util.Arrays.fill(coordTransformSource, 0);
        Matrix.multiplyMM(coordTransformSource, 0, transformSource, 0, coordinateMatrixSource, 0);

        var transformInversedSource = new float[16];
        java.util.Arrays.fill(transformInversedSource, 0);
        // The inverse runs the other way, taking scene coordinates into the flipped camera frame.
        Matrix.invertM(transformInversedSource, 0, coordTransformSource, 0);

        var p4 = new float[]{pSource[0], pSource[1], pSource[2], 1.0f};

        var pCamera4 = new float[4];
        java.util.Arrays.fill(pCamera4, 0);
        Matrix.multiplyMV(pCamera4, 0, transformInversedSource, 0, p4, 0);

        var pixel4 = transformVector(intrinsicSource, pCamera4);
        var d = pixel4[2];
        // Perspective division by the third component; a zero value yields infinite or NaN
        // coordinates.
        var pixel = new float[]{pixel4[0] / d, pixel4[1] / d};
        return new IntPoint(pixel[0], pixel[1]);
    }

    /**
     * Projects every entry into the frame with no bounds check and keeps each id; reset does the
     * in-image filtering on the result.
     */
    public static final Map<Long, IntPoint> projectAll(Map<Long, FloatVector3> points, FrameInfoHolder.FrameInfo frameInfo) {
        Map<Long, IntPoint> result = MapsKt.toMutableMap(MapsKt.emptyMap());
        for (final var entry : points.entrySet()) {
            final var id = entry.getKey();
            final var point = entry.getValue();
            result.put(id, projectToImage(point, frameInfo.transform, frameInfo.intrinsicMatrix));
        }
        return result;
    }

    /**
     * Runs the steps of projectToImage backwards. The inverse intrinsics turn the pixel (x, y, 1)
     * into a camera-space ray, which is scaled by depth. The flipped transform, not inverted here,
     * then carries it to scene space before the division by w.
     */
    public static final FloatVector3 unprojectToScene(IntPoint point, float depth, Matrix4 transform, Projection intrinsicsInversed) {
        final var pointSource = new float[2];
        java.util.Arrays.fill(pointSource, 0);
        final var p = FloatBuffer.wrap(pointSource);
        FloatBuffersKt.set(p, 0, point.x.floatValue());
        FloatBuffersKt.set(p, 1, point.y.floatValue());

        final var transformSource = new float[16];
        java.util.Arrays.fill(transformSource, 0);
        final var t = FloatBuffer.wrap(transformSource);
        transform.writeTo(t);

        final var intrinsicSource = new float[9];
        java.util.Arrays.fill(intrinsicSource, 0);
        final var intrinsic = FloatBuffer.wrap(intrinsicSource);
        intrinsicsInversed.writeTo(intrinsic);

        final var coordinateMatrixSource = new float[]{
                1f, 0f, 0f, 0f,
                0f, -1f, 0f, 0f,
                0f, 0f, -1f, 0f,
                0f, 0f, 0f, 1f
        };

        var coordTransformSource = new float[16];
        java.util.Arrays.fill(coordTransformSource, 0);
        Matrix.multiplyMM(coordTransformSource, 0, transformSource, 0, coordinateMatrixSource, 0);

        var pSpace3 = transformVector(intrinsicSource, new float[]{pointSource[0], pointSource[1], 1.0f});
        var scaledValues = new ArrayList<Float>(pSpace3.length);
        for (float value : pSpace3) {
            // Scales all four entries, including the w of 1 that transformVector returns.
            scaledValues.add(value * depth);
        }
        var pSpace3Scaled = CollectionsKt.toFloatArray(scaledValues);

        // The scaling left w equal to depth; it is reset to 1 so the value enters the transform as
        // a position with w of 1.
        pSpace3Scaled[3] = 1.0f;
        var pScene3 = new float[4];
        java.util.Arrays.fill(pScene3, 0);
        android.opengl.Matrix.multiplyMV(pScene3,0, coordTransformSource, 0, pSpace3Scaled, 0);

        var w = pScene3[3];
        var pScene = new float[]{pScene3[0] / w, pScene3[1] / w, pScene3[2] / w};
        return new FloatVector3(pScene[0], pScene[1], pScene[2]);
    }

    /**
     * Threshold shared by three checks in update: surviving anchored ids, collected drift deltas
     * and collected motion samples.
     */
    public final int minPointCount = 10;
    /**
     * Latest finite pixel shift over the exposure; left unchanged when the estimate is NaN or
     * infinite.
     */
    public float lastMovement;
    /**
     * Set by every update that finds a frame. The speed estimate runs only after such an update
     * has anchored points, so its dt always spans from the previous update.
     */
    public double lastTimestamp;

    /**
     * Re-anchors on lastFrame. A point is kept only if 0 <= x < width and 0 <= y < height, so in a
     * 1920 x 1080 image a point projected to x = 1920 is dropped. currentPoints and
     * currentProjected are not touched here.
     */
    @Override
    public void reset() {
        if (lastFrame == null) {
            return;
        }
        initialPoints.clear();
        projectedPoints.clear();
        final var scenePoints = this.pointSource.getScenePoints();
        final var initialProjectedPoints = projectAll(scenePoints, lastFrame);
        for (final var entry : initialProjectedPoints.entrySet()) {
            final var id = entry.getKey();
            final var point = entry.getValue();
            if (point.x.floatValue() >= 0.0f && point.x.floatValue() < this.imageSize.getWidth()
                    && point.y.floatValue() >= 0.0f && point.y.floatValue() < this.imageSize.getHeight()) {
                projectedPoints.put(id, point);
                final var pointPosition = scenePoints.get(id);
                // Only ids with a non-null position enter initialPoints, so it can hold fewer ids
                // than projectedPoints.
                if (pointPosition != null) {
                    initialPoints.put(id, pointPosition);
                }
            }
        }
    }

    /**
     * Per-frame step. With at least 10 anchored points still present, it derives scale and motion
     * and rolls currentPoints and currentProjected forward. Otherwise it re-anchors on this frame.
     */
    @Override
    public void update() {
        final var frameInfo = this.frameInfoSource.latestFrame;
        // Without a new frame nothing changes, lastFrame included.
        if (frameInfo == null) {
            return;
        }
        // Set before any reset call below, so re-anchoring uses this frame.
        lastFrame = frameInfo;

        // The first update with a frame always takes the re-anchor path at the end, since
        // initialPoints starts empty.
        if (!initialPoints.isEmpty()) {
            final var scenePoints = this.pointSource.getScenePoints();

            var inliersCount = 0;
            for (final var entry : initialPoints.entrySet()) {
                if (scenePoints.get(entry.getKey()) != null) {
                    ++inliersCount;
                }
            }
            // With fewer than 10 anchored ids left in the fresh map, control falls through to
            // re-anchoring.
            if (inliersCount >= minPointCount) {
                List<Float> deltas = CollectionsKt.toMutableList(CollectionsKt.emptyList());
                List<Float> deltas3d = CollectionsKt.toMutableList(CollectionsKt.emptyList());
                for (var entry : initialPoints.entrySet()) {
                    var id = entry.getKey();
                    var initialPoint = entry.getValue();
                    var referencePoint = projectedPoints.get(id);
                    // A point contributes only if it has an anchor pixel and also appeared in both
                    // maps from the previous update.
                    if (referencePoint == null) {
                        continue;
                    }
                    var nowPoint = currentPoints.get(id);
                    if (nowPoint == null) {
                        continue;
                    }
                    var nowRef = currentProjected.get(id);
                    if (nowRef == null) {
                        continue;
                    }
                    var projectedInitialPoint = projectToImage(initialPoint, frameInfo.transform, frameInfo.intrinsicMatrix);
                    // Drift since anchoring: the point's pixel in the anchor frame against where
                    // its anchor position lands in this frame.
                    var delta = Geometry.INSTANCE.distance2D(referencePoint, projectedInitialPoint);
                    deltas.add(delta);
                    // Motion since the previous update: the previous position re-projected into
                    // this frame against its pixel in the previous frame. Both lists grow in the
                    // same iteration, so their sizes are always equal.
                    var deltaNow = Geometry.INSTANCE.distance2D(nowRef, projectToImage(nowPoint, frameInfo.transform, frameInfo.intrinsicMatrix));
                    deltas3d.add(deltaNow);
                }
                // Rolled forward only after the loop, because the loop still needed the previous
                // update's maps.
                currentPoints = MapsKt.toMutableMap(this.pointSource.getScenePoints());

                var initialProjectedPoints = projectAll(currentPoints, frameInfo);
                currentProjected = MapsKt.toMutableMap(initialProjectedPoints);
                if (deltas.size() < minPointCount) {
                    // Re-anchors on this frame because lastFrame was already set; scale keeps its
                    // last value.
                    reset();
                    hasEnoughPoints = false;
                } else {
                    // The mean of both sides rather than the smaller one; for 1920 x 1080 it is
                    // 1500.
                    float minSide = (imageSize.getHeight() + imageSize.getWidth()) / 2.0f;
                    // Averages the sorted deltas from the 10% to the 40% position; with 20 deltas
                    // that is indices 2 to 7. A trimmed mean of 150 over a side mean of 1500 gives
                    // 0.9, and the value falls below 0 once the drift exceeds the side mean.
                    float visiblePart = 1.f - trimmedMean(deltas, 0.1f, 0.4f) / minSide;
                    scale = visiblePart;
                    hasEnoughPoints = true;
                }
                // Holds exactly when the branch above set scale, since the two lists always have
                // equal size.
                if (deltas3d.size() >= minPointCount) {
                    var dt = frameInfo.timestamp - lastTimestamp;
                    // The mean per-point shift. dt runs from the previous update. A
                    // zero dt gives infinity or NaN, which is logged and dropped below.
                    var speed = CollectionsKt.sumOfFloat(deltas3d) / deltas3d.size() / (float) dt;

                    // Mean shift per unit of timestamp times exposure time, when both use the same
                    // unit. For example 4 px over a dt of 0.04 is 100 px per unit, and an exposure
                    // of 0.01 gives 1 px.
                    var moveDuringPhoto = (float) frameInfo.exposureTime * speed; // сдвиг пикселей за время экспозиции
                    if (Float.isNaN(moveDuringPhoto) || Float.isInfinite(moveDuringPhoto)) {
                        Logger2.INSTANCE.log("moveDuringPhoto.isNaN");
                    } else {
                        movementHistory.add(moveDuringPhoto);
                        // Keeps the five latest finite values, dropping the oldest first.
                        if (movementHistory.size() > 5) {
                            movementHistory.remove(0);
                        }
                        lastMovement = moveDuringPhoto;
                    }
                }
                // The re-anchor path below also records the timestamp, so dt spans one update.
                lastTimestamp = frameInfo.timestamp;

                return;
            }
        }

        // Also taken on every update while the last reset left no point inside the image.
        reset();
        currentPoints = MapsKt.toMutableMap( this.pointSource.getScenePoints());
        // Unlike the main path this projects initialPoints, so currentProjected holds only
        // anchored ids at their anchor pixels, while currentPoints holds every scene point.
        var initialProjectedPoints = projectAll(initialPoints, frameInfo);
        currentProjected = MapsKt.toMutableMap(initialProjectedPoints);
        lastTimestamp = frameInfo.timestamp;
    }

    /**
     * Mean of the sorted distances lying between the given fractions of the list.
     */
    public final float trimmedMean(List<Float> distances, float from, float to) {
        List<Float> sorted = CollectionsKt.sorted(distances);
        // Bounds are truncated toward zero; with 10 values and 0.1 to 0.4 the band is indices 1 to
        // 3. An empty band leaves count at 0 and the result NaN.
        int index = (int) (sorted.size() * from);
        int end = (int) (sorted.size() * to);
        float sum = 0.0f;
        int count = 0;
        for (; index < end; index++) {
            sum += sorted.get(index).floatValue();
            count++;
        }
        return sum / count;
    }

    /**
     * Newest value last; update keeps at most five entries.
     */
    public List<Float> movementHistory = CollectionsKt.toMutableList(CollectionsKt.emptyList());

    /**
     * Stays 1 until the first update with at least 10 deltas, then keeps its last value while
     * points are insufficient.
     */
    public float scale = 1f;
    /**
     * Set only where update has enough anchored points; the re-anchor path leaves it unchanged.
     */
    public boolean hasEnoughPoints;
}
