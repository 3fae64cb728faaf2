package camera.takephoto;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ar.ArSession;
import app.geometry.FloatVector3;
import app.tracking.ArSample;

/**
 * [PointSource] of raycast points: the scene points hit by rays through a grid over the camera
 * image of the latest sample.
 *
 * CaptureTrigger sets sample and session on every frame; updateScene then casts the rays.
 */
public final class CurrentFrameHolder implements PointSource {

    /**
     * Rays per image side. No value is kept anywhere: 10 x 10 rays leave room for the 10 points
     * PointTracker needs.
     */
    public static final int GRID_SIZE = 10;

    public ArSample sample;
    public ArSession session;

    /**
     * Keyed by grid cell, row by row, so a cell keeps its id across frames. Cells whose ray hits
     * nothing are left out.
     */
    public Map<Long, FloatVector3> scenePoints = new LinkedHashMap<>();

    @Override
    public void updateScene() {
        Map<Long, FloatVector3> points = new LinkedHashMap<>();
        ArSample current = this.sample;
        ArSession arSession = this.session;
        if (current != null && arSession != null) {
            // Image pixels, as PointTracker projects into and CalroRexHelper hit-tests with.
            int[] imageSize = current.frame.trackables.imageSize;
            for (int row = 0; row < GRID_SIZE; row++) {
                for (int column = 0; column < GRID_SIZE; column++) {
                    // Through the cell centres, so no ray runs along the image border.
                    float x = (column + 0.5f) * imageSize[0] / GRID_SIZE;
                    float y = (row + 0.5f) * imageSize[1] / GRID_SIZE;
                    FloatVector3 hit = arSession.hitTest(x, y);
                    if (hit != null) {
                        points.put((long) (row * GRID_SIZE + column), hit);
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
