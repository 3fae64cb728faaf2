/*
 * Finds tags in AR camera frames and keeps scene nodes for them. detectTags converts the camera
 * image, runs the detector, and keeps only the tags that filterStableDetections has counted in
 * more than three consecutive calls. For each kept tag it estimates depth by hit-testing the
 * center pixel, unprojects the center and the corners into the world, stores the center in
 * tagPoses, and updates or adds outline and label nodes under rootNode. It then removes nodes
 * through a filter built from the ids seen in this frame. previousFrameTagCounts carries state
 * from call to call, so frames have to arrive in order.
 */
package calrorex;

import android.content.Context;
import android.media.Image;

import app.ar.ArSession;
import util.CoordinateUtils;
import app.calrorex.CalroRexLib;
import gcp.GcpPoint;
import app.geometry.FloatVector3;
import app.geometry.Vector3;
import app.gcp4.GcpNames;
import matrix4.Matrix4;
import projection.Projection;
import app.renderer.ExcludedIdFilter;
import app.renderer.FunctionPredicate;
import app.renderer.TagDetectionChildNode;
import app.renderer.TagLabelNode;
import app.renderer.TaggedNodeGroup;
import app.scene.SceneNode;
import point.IntPoint;
import camera.takephoto.PointTracker;
import app.tracking.ArSample;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CalroRexHelper {
    /**
     * Null when loadDetector fails; the detect call in detectTags then throws, and
     * DetectionUpdateJob catches and logs that exception.
     */
    public final CalroRexLib detector;
    public boolean hasDetections = false;
    /**
     * Consecutive-call count per tag id, kept by filterStableDetections: an id is removed the
     * first time it is missing and incremented each time it appears.
     */
    public HashMap<Integer, Integer> previousFrameTagCounts = new HashMap<>();
    /**
     * World position of each stable tag's center, overwritten by detectTags every frame the tag is
     * kept.
     */
    public HashMap<Integer, FloatVector3> tagPoses;
    public final DetectionStats stats;
    /**
     * DetectionUpdateJob sets this back to false in its finally block after every run, whether the
     * run failed or not.
     */
    public AtomicBoolean isUpdating;
    /**
     * Scene group for outline and label nodes; while it is null, detectTags still detects and
     * stores poses but adds, updates and removes no nodes.
     */
    public TaggedNodeGroup rootNode;
    public CalroRexHelper.DetectionListener listener;

    public static final CalroRexLib.Tag[] detectTags(CalroRexHelper helper, ArSession camera, ArSample frame, Image image) {
        CalroRexLib.ImageData.ImageDataByReference tagImage = CalroRexLib.yuvToImage(image);
        CalroRexLib.Tag[] detections = helper.detector.detect(tagImage, 0, "").asArray();
        // Tags below the threshold are dropped here, so they get no pose, no node and are not
        // returned.
        CalroRexLib.Tag[] stableDetections = helper.filterStableDetections(detections, 3);
        // Inverted, since it only unprojects tag pixels here and in TagLabelNode.
        Projection projection = CoordinateUtils.projectionOf(frame.frame).inverse();
        ArrayList<Integer> visibleIds = new ArrayList<>();
        tags: for (CalroRexLib.Tag tag : stableDetections) {
            // Distance used when the hit test finds no surface
            float distance = 3.0F;
            Double centerX = tag.center.x;
            Double centerY = tag.center.y;
            // This one pixel feeds the hit test, the center unprojection and the label.
            IntPoint center = new IntPoint(centerX, centerY);
            Vector3 hit = camera.hitTest(center.x.floatValue(), center.y.floatValue());
            if (hit != null) {
                FloatVector3 pose = CoordinateUtils.positionOf(frame.frame.arState.camera);
                Float poseX = pose.x;
                Float poseY = pose.y;
                Float poseZ = pose.z;
                // Euclidean distance from the camera position to the hit point; for a camera at
                // (0,0,0) and a hit at (1,2,2) it is sqrt(1+4+4) = 3.
                double pow = Math.pow(poseX - (Float) hit.x, 2.0);
                double sum = Math.pow(poseY - (Float) hit.y, 2.0) + pow;
                distance = (float) Math.sqrt(Math.pow(poseZ - (Float) hit.z, 2.0) + sum);
            }
            Matrix4 poseMatrix = frame.frame.arState.camera;
            // Moves the center pixel out to distance along its view ray, using the camera pose and
            // the inverted projection.
            FloatVector3 worldPoint = PointTracker.unprojectToScene(center, distance, poseMatrix, projection);
            helper.tagPoses.put(tag.id, worldPoint);
            List corners = CollectionsKt.toMutableList(EmptyList.INSTANCE);
            // Corners go top-left, top-right, bottom-right, bottom-left, and the outline node
            // receives them in that order.
            CalroRexLib.Point[] cornerPoints = new CalroRexLib.Point[4];
            cornerPoints[0] = tag.top_left;
            cornerPoints[1] = tag.top_right;
            cornerPoints[2] = tag.bottom_right;
            cornerPoints[3] = tag.bottom_left;
            for (int i = 0; i < 4; i++) {
                CalroRexLib.Point corner = cornerPoints[i];
                double x = corner.x;
                double y = corner.y;
                Double cornerX = x;
                Double cornerY = y;
                IntPoint cornerPoint = new IntPoint(cornerX, cornerY);
                Matrix4 cornerMatrix = frame.frame.arState.camera;
                // Every corner reuses the center's distance, so all four corners sit at the same
                // distance along their own rays instead of at their own hit-test depth.
                FloatVector3 cornerWorld = PointTracker.unprojectToScene(cornerPoint, distance, cornerMatrix, projection);
                corners.add(cornerWorld);
            }
            int id = tag.id;
            Matrix4 labelMatrix = frame.frame.arState.camera;
            // The label starts with no text and unselected; text and selected are filled in below,
            // and only when rootNode exists.
            TagLabelNode.LabelData label = new TagLabelNode.LabelData(id, null, center, distance, labelMatrix, projection, false);
            // Added before the node checks, so a tag that leaves early through continue tags still
            // keeps its nodes in the removal pass.
            visibleIds.add(Integer.valueOf(tag.id));
            TaggedNodeGroup root = helper.rootNode;
            if (root != null) {
                int tagId = tag.id;
                TagObservationWriter writer = root.tagMarkHelper;
                Map<Integer, Integer> counts = writer.detectionCounts;
                Integer key = tagId;
                boolean found = false;
                // Selected once the writer has counted this tag in at least minDetectionFrames
                // listener calls; an id it has never counted defaults to 0 and is not selected.
                label.selected = ((Number) counts.getOrDefault(key, 0)).intValue() >= writer.minDetectionFrames;
                // The first node matching this tag id sets found. A second match means two nodes
                // already exist for the tag, so after updating that node the tag is done.
                for (SceneNode node : (Iterable<SceneNode>) root.childNodes) {
                    if (node instanceof TagDetectionChildNode) {
                        TagDetectionChildNode outline = (TagDetectionChildNode) node;
                        if (outline.tagIndex != tagId) {
                            continue;
                        }
                        outline.updatePoints(corners);
                        // A second matching node means this tag is already drawn
                        if (found) {
                            continue tags;
                        }
                    } else {
                        if (!(node instanceof TagLabelNode)) {
                            continue;
                        }
                        TagLabelNode labelNode = (TagLabelNode) node;
                        TagLabelNode.LabelData existing = labelNode.labelData;
                        if (existing.labelId != tagId) {
                            continue;
                        }
                        // Keeps the existing node's text, because label was built with none.
                        label.text = existing.text;
                        labelNode.updateVertices(label);
                        if (found) {
                            continue tags;
                        }
                    }
                    // Reached only for a matching node, because non-matching nodes continued
                    // above.
                    found = true;
                }
                // Finds the first GCP, in set iteration order, whose name matches the tag number,
                // or null.
                Iterator iterator = root.tagMarkHelper.gcpPoints.iterator();
                String gcpName;
                while (true) {
                    if (!iterator.hasNext()) {
                        gcpName = null;
                        break;
                    }
                    GcpPoint gcpPoint = (GcpPoint) iterator.next();
                    if (GcpNames.Companion.matchesGcpNumber(tagId, gcpPoint.name)) {
                        gcpName = gcpPoint.name;
                        break;
                    }
                }
                // Reached with no matching node or exactly one. So when only an outline exists and
                // a GCP matches, this adds the missing label.
                if (gcpName != null) {
                    label.text = gcpName;
                    Context context = root.context;
                    TagLabelNode labelNode = new TagLabelNode(context, label);
                    root.childNodes.add(labelNode);
                }
                // Adds an outline only when no node matched. If a GCP also matched, a label was
                // added above as well, and the next frame finds two nodes and stops at continue
                // tags.
                if (!found) {
                    Context context = root.context;
                    TagDetectionChildNode outline = new TagDetectionChildNode(context, corners, tagId);
                    root.childNodes.add(outline);
                }
            }
        }
        SceneNode root = helper.rootNode;
        if (root != null) {
            List childNodes = root.childNodes;
            ExcludedIdFilter filter = new ExcludedIdFilter(visibleIds);
            // Runs after all tags are handled, so nodes added in this frame are checked against
            // the full list of visible ids; ExcludedIdFilter decides which nodes go.
            childNodes.removeIf(new FunctionPredicate(filter));
        }
        // Returns the stable detections, not the raw ones, so callers count only the kept tags.
        return stableDetections;
    }

    /**
     * Drops the counters of tags that are no longer detected, then returns the tags seen in more
     * than {@code minFrames} consecutive frames.
     */
    public final CalroRexLib.Tag[] filterStableDetections(CalroRexLib.Tag[] detections, int minFrames) {
        // Iterates over a copy of the keys, so removing entries from the map inside the loop does
        // not disturb the iteration.
        Iterator iterator = MapsKt.toMap(this.previousFrameTagCounts).keySet().iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            boolean stillDetected = true;
            if (!hasNext) {
                break;
            }
            int tagId = ((Number) iterator.next()).intValue();
            int length = detections.length;
            int index = 0;
            // Linear search for tagId; index ends at -1 when no detection has that id.
            while (true) {
                if (index >= length) {
                    index = -1;
                    break;
                }
                if (detections[index].id == tagId) {
                    break;
                }
                index++;
            }
            if (index < 0) {
                stillDetected = false;
            }
            if (!stillDetected) {
                // A tag missing from one call loses its count and starts again from 1.
                this.previousFrameTagCounts.remove(Integer.valueOf(tagId));
            }
        }
        Collection collection = CollectionsKt.toMutableList(EmptyList.INSTANCE);
        for (CalroRexLib.Tag tag : detections) {
            Number previous = this.previousFrameTagCounts.get(tag.id);
            if (previous == null) {
                previous = 0;
            }
            int previousCount = previous.intValue();
            int count = previousCount + 1;
            // A duplicate id within one array is incremented once per occurrence, so it can pass
            // the threshold sooner and appear twice in the result.
            this.previousFrameTagCounts.put(tag.id, count);
            // Strictly greater: with minFrames 3 a new tag reaches 4 and is returned on its fourth
            // consecutive call.
            if (count > minFrames) {
                collection.add(tag);
            }
        }
        // Empty input clears every counter and returns an empty array.
        return (CalroRexLib.Tag[]) collection.toArray(new CalroRexLib.Tag[0]);
    }

    /**
     * hasDetections starts false; rootNode and listener start null.
     */
    public CalroRexHelper() {
        this.detector = loadDetector();
        this.tagPoses = new HashMap<>();
        this.stats = new DetectionStats();
        this.isUpdating = new AtomicBoolean(false);
    }

    /**
     * The tag detector, or null when the native "tag-detect-lib" cannot be loaded (then no tags are
     * detected; the capture screen still starts).
     */
    static CalroRexLib loadDetector() {
        // LinkageError is the parent of UnsatisfiedLinkError and ExceptionInInitializerError, so a
        // failure while resolving INSTANCE gives null instead of a crash.
        try {
            return CalroRexLib.INSTANCE;
        } catch (LinkageError e) {
            logging.Logger2.log.error("tag detection is off: %s", e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Callback that receives a list of tags; the listener built in TagObservationWriter implements
     * it.
     */
    public interface DetectionListener {
        void invoke(List<CalroRexLib.Tag> detections);
    }
}
