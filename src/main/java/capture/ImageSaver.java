package capture;

import com.google.ar.core.TrackingState;

import java.util.ArrayList;
import java.util.List;

import app.math.Geometry;
import app.tracking.ArFrameState;
import matrix4.Matrix4;
import me.NamedLink;
import util.CoordinateUtils;

/**
 * Keeps the anchor groups of the captured images of one session.
 *
 * Every capture comes with a new anchor. Until maxGroups anchors are kept, each image gets a group
 * of its own; after that the new anchor is released and the image joins the group whose anchor is
 * nearest to the camera, among those with fewer than maxImagesPerGroup images. When every group
 * is full, the new anchor starts a group anyway.
 */
public final class ImageSaver {

    public final int maxImagesPerGroup;
    public final int maxGroups;
    public final List<AnchorImageSource> groups = new ArrayList<>();

    public ImageSaver(int maxImagesPerGroup, int maxGroups) {
        this.maxImagesPerGroup = maxImagesPerGroup;
        this.maxGroups = maxGroups;
    }

    /**
     * Attaches the image named filename, taken at state, to source or to an existing group.
     */
    public void save(String filename, AnchorImageSource source, ArFrameState state) {
        AnchorImageSource group = source;
        if (this.groups.size() >= this.maxGroups) {
            AnchorImageSource nearest = null;
            float nearestDistance = Float.MAX_VALUE;
            for (AnchorImageSource candidate : this.groups) {
                if (candidate.images.size() >= this.maxImagesPerGroup) {
                    continue;
                }
                float distance = Geometry.INSTANCE.distance3D(CoordinateUtils.positionOf(anchorPose(candidate)),
                        CoordinateUtils.positionOf(state.camera));
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = candidate;
                }
            }
            if (nearest != null) {
                source.anchorWrapper.anchor.detach();
                group = nearest;
            }
        }
        // owner.multiply(anchor pose) gives back the image pose, as the session record rebuilds it.
        group.images.add(new NamedLink(filename, state.camera.multiply(anchorPose(group).inverse())));
        if (group == source) {
            this.groups.add(source);
        }
    }

    /**
     * The anchor's current pose while it is tracked, otherwise the pose it was created with.
     */
    private static Matrix4 anchorPose(AnchorImageSource group) {
        if (group.anchorWrapper.anchor.getTrackingState() == TrackingState.TRACKING) {
            return group.anchorWrapper.toPose().camera;
        }
        return group.anchorWrapper.pose;
    }
}
