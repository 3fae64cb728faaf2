package cameras;

import java.util.ArrayList;

import matrix4.Matrix4;
import projection.Projection;

/**
 * The capture's cameras for the minimap of the older detailed screen: for each photo its pose,
 * its intrinsic matrix and the image size. It keeps them in the order added; drawing them is not
 * part of the tree.
 */
public final class CameraLayer {
    public static final class Camera {
        public final Matrix4 pose;
        public final Projection intrinsics;
        public final int[] imageSize;

        public Camera(Matrix4 pose, Projection intrinsics, int[] imageSize) {
            this.pose = pose;
            this.intrinsics = intrinsics;
            this.imageSize = imageSize;
        }
    }

    public final ArrayList<Camera> cameras = new ArrayList<>();

    public void addCamera(Matrix4 pose, Projection intrinsics, int[] imageSize) {
        cameras.add(new Camera(pose, intrinsics, imageSize.clone()));
    }
}
