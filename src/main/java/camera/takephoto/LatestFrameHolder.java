package camera.takephoto;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.ar.core.Frame;
import com.google.ar.core.PointCloud;

import app.ar.ArSession;
import app.geometry.FloatVector3;
import app.tracking.ArSample;
import app.tracking2.ArCoreSessionManager;

/**
 * [PointSource] of the AR feature points of the latest frame, keyed by the ids the AR library
 * gives them, which stay the same while a point is tracked.
 *
 * CaptureTrigger sets sample and session on every frame; updateScene then reads the points.
 */
public final class LatestFrameHolder implements PointSource {

    public ArSample sample;
    public ArSession session;
    public Map<Long, FloatVector3> scenePoints = new LinkedHashMap<>();

    @Override
    public void updateScene() {
        Map<Long, FloatVector3> points = new LinkedHashMap<>();
        // Only an ARCore session gives feature points; any other session gives none.
        if (this.sample != null && this.session instanceof ArCoreSessionManager) {
            Frame frame = ((ArCoreSessionManager) this.session).frame;
            if (frame != null) {
                try (PointCloud pointCloud = frame.acquirePointCloud()) {
                    IntBuffer ids = pointCloud.getIds();
                    FloatBuffer values = pointCloud.getPoints();
                    // Four floats per point: x, y, z and confidence.
                    for (int i = 0; i < ids.limit(); i++) {
                        points.put((long) ids.get(i), new FloatVector3(values.get(4 * i), values.get(4 * i + 1), values.get(4 * i + 2)));
                    }
                }
            }
        }
        this.scenePoints = points;
    }

    @Override
    public Map<Long, FloatVector3> getScenePoints() {
        return this.scenePoints;
    }
}
