package camera.takephoto;

import app.geometry.FloatVector3;

import java.util.Map;

/**
 * Interface to get points of 3d scene
 */
public interface PointSource {
    /**
     * Ids must name the same point across calls, because PointTracker matches points between
     * frames by id.
     */
    void updateScene();

    /**
     * Get points of current scene
     * @return map of point id to 3d scene point position
     */
    Map<Long, FloatVector3> getScenePoints();
}
