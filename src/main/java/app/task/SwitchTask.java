/*
 * Runs one of two jobs chosen by taskId on three untyped objects. Id 0 wraps MetricData in a new
 * AccountState builder and dispatches it with its callback. Any other id pushes depth points into
 * a minimap and refocuses its camera. Each object must match the type its branch casts it to, or
 * run throws ClassCastException.
 */
package app.task;

import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;

import app.camera.OrbitCamera;
import app.depth.DepthPointsParameters;
import app.geometry.FloatVector3;
import app.project3d.BrasaRo3dFragment;

import metrics.AccountCallback;
import app.auth.AccountState;
import metrics.MetricData;

public final class SwitchTask implements Runnable {

    public final int taskId;
    public final Object owner;
    public final Object params;
    public final Object callbackArg;

    public SwitchTask(Object owner, Object params, Object callbackArg, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
        this.params = params;
        this.callbackArg = callbackArg;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;

        if (taskId == 0) {
            TransportManager eventBus = (TransportManager) this.owner;
            MetricData eventData = (MetricData) this.params;
            AccountCallback info = (AccountCallback) this.callbackArg;

            AccountState.Builder accountStateBuilder = AccountState.newBuilder();
            // copyOnWrite is called before setMetricData writes into builder.instance.
            accountStateBuilder.copyOnWrite();

            AccountState.setMetricData(accountStateBuilder.instance, eventData);
            eventBus.dispatch(accountStateBuilder, info);
        } else {
            MiniMap miniMap = (MiniMap) this.owner;
            DepthPointsParameters params = (DepthPointsParameters) this.params;
            BrasaRo3dFragment fragment = (BrasaRo3dFragment) this.callbackArg;

            // The two zero arguments are fixed literals, and the fragment only supplies the
            // Context.
            miniMap.updatePointCloud(
                    params.points,
                    params.colors,
                    params.size,
                    0,
                    0,
                    params.pointsCenter,
                    fragment.getContext());

            MiniMapRenderer renderer = miniMap.getRenderer();

            OrbitCamera camera = null;
            if (renderer != null) {
                camera = renderer.orbitCamera;
            }

            // The camera is refocused only when the renderer and its orbitCamera both exist.
            // focusTarget then refers to the same vector object as params.pointsCenter, not a
            // copy.
            if (camera != null) {
                FloatVector3 pointsCenter = params.pointsCenter;
                camera.focusTarget = pointsCenter;
            }
        }
    }
}
