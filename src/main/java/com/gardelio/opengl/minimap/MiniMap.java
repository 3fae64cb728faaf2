/*
 * Shows a small 3D map in a GLSurfaceView by creating a MiniMapRenderer and writing its public
 * fields, either from the UI thread or from events queued on the GL thread. Point batches,
 * accuracy samples and camera positions arrive through updatePointCloud, addScanPoints,
 * updateCamera and setContentInfo. They are stored as buffers, counts and cameras that the
 * renderer's onDrawFrame reads on later frames. Mode changes go through setMode or
 * resetManipulation into renderer.applyMode, and touches become TouchState events for the orbit
 * camera. Renderer work is skipped once releaseRenderer has set renderer to null.
 */
package com.gardelio.opengl.minimap;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import app.capture.Captured3DData;
import app.depth.DepthPointsParameters;

import app.camera.OrbitCamera;
import app.camera.TouchState;
import logging.Logger2;
import matrix4.Matrix4;
import app.overlay.RenderState;
import point.IntPoint;
import app.vector.Point3;
import app.vector.Vec4;
import app.renderer.AccuraciesNode;
import app.renderer.PointCloudNode;
import report.ReportAccuracyData;
import report.ReportCameraPositionData;
import app.touch.SwitchTouchListener;
import app.geometry.FloatVector3;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class MiniMap extends GLSurfaceView {
    /**
     * Created in the constructor; releaseRenderer clears it, after which the methods below skip
     * their renderer work.
     */
    public MiniMapRenderer renderer = null;
    public long lastTapTime = 0;
    /**
     * setMode and setMinimapManipulationView keep this in step with renderer.detailMode, which
     * decides whether a new surface builds the scene at once.
     */
    public DisplayMode displayMode = DisplayMode.MAIN_SCENE;
    public PendingAction pendingAction;
    public boolean extended=false;
    public static final int INITIAL_INDEX = 0;
    public CameraModeListener cameraModeListener;
    /** The layers drawn over the point cloud on the older detailed screen; nothing builds one yet, so it stays null. */
    public MiniMapScene scene;

    public MiniMap(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Requests an OpenGL ES 2.0 context and asks GLSurfaceView to keep it across onPause, so
        // GPU-side meshes need not be rebuilt after every pause.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);

        if (renderer != null) {
            releaseRenderer();
        }

        renderer = new MiniMapRenderer();
        new RenderState(this, renderer, context.getAssets());

        // With the initial MAIN_SCENE mode, onSurfaceCreated does not build the scene; it is built
        // on the first frame drawn after a Context has been set.
        renderer.detailMode = displayMode;

        setOnTouchListener(new SwitchTouchListener(MiniMap.this, 0));
    }


    /**
     * Points the renderer at a new Context and closes its GPU nodes. Errors from close are logged
     * and skipped, so the reset below still runs.
     */
    public void reloadContext(Context context) {
        if (renderer != null) {
            renderer.context = context;
            try {
                if(renderer.depthPointCloud!=null)
                    renderer.depthPointCloud.close();
                if(renderer.camerasNode!=null)
                    renderer.camerasNode.close();
                if(renderer.accuraciesNode!=null)
                    renderer.accuraciesNode.close();
            } catch (RuntimeException e) {
                Logger2.Companion.error(e);
            }
            // Only a scene that was built is torn down. Dropping sceneGraph and setting
            // initPending makes the next onDrawFrame call initRenderer, which creates fresh nodes
            // for the new context. The orbit camera is reset to look at the origin.
            if(renderer.sceneGraph != null) {
                renderer.sceneGraph = null;
                renderer.camerasNode = null;
                renderer.accuraciesNode = null;
                renderer.initPending = true;
                renderer.orbitCamera = new OrbitCamera();
                renderer.orbitCamera.init(renderer.pivotX, renderer.pivotY, new FloatVector3(0, 0, 0));
            }
        }
    }

    /**
     * Closes the renderer's nodes and then drops the renderer. Any failure in close is printed and
     * ignored, so the reference is still cleared.
     */
    public void releaseRenderer() {

        if(renderer != null) {
            try {
                if(renderer.depthPointCloud!=null)
                    renderer.depthPointCloud.close();
                if(renderer.camerasNode!=null){
                    renderer.camerasNode.close();
                }
                if(renderer.accuraciesNode!=null)
                    renderer.accuraciesNode.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            renderer = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    /**
     * pointerAction is used instead of the event's own action. Any value other than down, move or
     * up, such as ACTION_CANCEL, stays TOUCH_DOWN.
     */
    public final TouchState.TouchEvent createPointerEvent(MotionEvent event, int pointerAction, int index) {
        IntPoint point = new IntPoint(event.getX(index), event.getY(index));
        TouchState.TouchAction state = TouchState.TouchAction.TOUCH_DOWN;
        switch (pointerAction) {
            case MotionEvent.ACTION_DOWN:
                state = TouchState.TouchAction.TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                state = TouchState.TouchAction.TOUCH_MOVED;
                break;
            case MotionEvent.ACTION_UP:
                state = TouchState.TouchAction.TOUCH_UP;
                break;
            default:
                break;
        }
        return new TouchState.TouchEvent(point, state, event.getPointerId(index));
    }

    /**
     * Projects each accuracy sample to a 3D point and appends it to one of the accuracies node's
     * three buffers, chosen by accuracy type; onDrawFrame later hands those buffers to the meshes.
     * Samples are dropped without error while there is no renderer or no accuraciesNode, which is
     * the case until initRenderer has run.
     */
    public void addScanPoints(ArrayList<ReportAccuracyData> reportAccuracyDataArrayList) {

        for (ReportAccuracyData reportAccuracyData : reportAccuracyDataArrayList) {

            if(getRenderer() != null) {

                AccuraciesNode accuraciesNode = getRenderer().accuraciesNode;

                if (accuraciesNode != null) {

                    // Combines the sample's updated camera pose with the node's model matrix into
                    // the one transform applied below.
                    Matrix4 transformMatrix = reportAccuracyData.cameraTransformMatrices.updatedTransform.multiply(accuraciesNode.modelMatrix);

                    // The chosen image point lies at 90% of the image width and height; for a 1000
                    // x 800 image that is pixel (900, 720).
                    float centerXpicture = 0.9f * reportAccuracyData.imagesSize[0];
                    float centerYpicture = 0.9f * reportAccuracyData.imagesSize[1];

                    // The pixel goes through the sample's intrinsic matrix as the homogeneous
                    // vector (x, y, 1).
                    FloatVector3 pointCamera = reportAccuracyData.cameraIntrinsicMatrixMatrices.applyTo(new FloatVector3(centerXpicture, centerYpicture, 1.0)).offset(0.0f);

                    Vec4 point = transformMatrix.transform(new Vec4(pointCamera, 1.0f));

                    // Dividing by w turns the homogeneous result back into an ordinary 3D point.
                    Point3 point3 = point.divideByW(point.w);

                    float x = point3.x.floatValue();
                    float y = point3.y.floatValue();
                    float z = point3.z.floatValue();

                    // Each type keeps its own count, and slot n takes floats 3n to 3n+2; with
                    // countOptimal 2 the point goes to indexes 6, 7 and 8. OPTIMAL goes into
                    // reducedBuffer, REDUCED into lowBuffer and LOW into optimalBuffer, the
                    // buffers onDrawFrame feeds to the optimal, reduced and low meshes. The
                    // absolute put throws IndexOutOfBoundsException once a slot passes the
                    // buffer's capacity.
                    switch (reportAccuracyData.accuracyType) {
                        case OPTIMAL:
                            accuraciesNode.reducedBuffer.put(accuraciesNode.countOptimal * 3, x);
                            accuraciesNode.reducedBuffer.put(accuraciesNode.countOptimal * 3 + 1, y);
                            accuraciesNode.reducedBuffer.put(accuraciesNode.countOptimal * 3 + 2, z);
                            ++accuraciesNode.countOptimal;
                            break;

                        case REDUCED:
                            accuraciesNode.lowBuffer.put(accuraciesNode.countReduced * 3, x);
                            accuraciesNode.lowBuffer.put(accuraciesNode.countReduced * 3 + 1, y);
                            accuraciesNode.lowBuffer.put(accuraciesNode.countReduced * 3 + 2, z);
                            ++accuraciesNode.countReduced;
                            break;

                        case LOW:
                            accuraciesNode.optimalBuffer.put(accuraciesNode.countLow * 3, x);
                            accuraciesNode.optimalBuffer.put(accuraciesNode.countLow * 3 + 1, y);
                            accuraciesNode.optimalBuffer.put(accuraciesNode.countLow * 3 + 2, z);
                            ++accuraciesNode.countLow;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the orbit camera with one pitched at -89.99 degrees, looking down at centerPosition
     * from the reported distance. This only happens once initRenderer has created camerasNode and
     * a context is set.
     */
    public void updateCamera(ReportCameraPositionData reportCameraPositionData) {

        if (getRenderer() != null) {
            MiniMapRenderer renderer = getRenderer();

            if (renderer.camerasNode != null && renderer.context != null && reportCameraPositionData != null) {
                renderer.orbitCamera = new OrbitCamera();
                renderer.orbitCamera.setState(renderer.pivotX, renderer.pivotY, reportCameraPositionData.centerPosition, -89.99f, 0.0f, reportCameraPositionData.distance, reportCameraPositionData.centerPosition);
            }
        }
    }

    /**
     * cameraModeListener must be set through setCameraModeListener before this runs, or the notify
     * call throws NullPointerException.
     */
    public final void resetManipulation() {
        if (renderer != null) {
            renderer.applyMode(MiniMapRenderer.RendererMode.MANIPULATION_MODE, DisplayMode.MAIN_SCENE);
            cameraModeListener.onCameraModeChanged(MiniMapRenderer.RendererMode.MANIPULATION_MODE);
            lastTapTime = -1;
        }
    }

    /**
     * The pivot is used as the view size of every orbit camera the renderer creates afterwards;
     * cameras that already exist keep their old values.
     */
    public void setPivot(float pivotX, float pivotY) {
        if (renderer != null) {
            renderer.pivotX = pivotX;
            renderer.pivotY = pivotY;
        }
    }

    public MiniMapRenderer getRenderer() {
        return renderer;
    }

    public float[] getSize() {
        return new float[]{getWidth(), getHeight()};
    }

    /**
     * displayMode is stored even without a renderer; applyMode runs only while a renderer exists.
     */
    public void setMode(MiniMapRenderer.RendererMode mode, DisplayMode detailMode) {
        displayMode = detailMode;
        if (renderer != null) {
            renderer.applyMode(mode, detailMode);
        }
    }

    /**
     * Each pointer is sent to the orbit camera as a TOUCH_MOVED event, whatever the event's real
     * action was. renderer.orbitCamera must not be null at this point.
     */
    public final void handleTouch(MotionEvent ev) {
    if (renderer != null) {
        int pointerCount = ev.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            TouchState.TouchEvent pe = createPointerEvent(ev, MotionEvent.ACTION_MOVE, i);
            renderer.orbitCamera.onTouch(pe);
        }
    }
}

    /**
     * Before initRenderer has created the depth point node, context and origin are still stored
     * but the points are dropped.
     */
    public void updatePointCloud(FloatBuffer positionBuffer, FloatBuffer colorBuffer, int pointCount,
                                 int batchStart, int batchEnd, FloatVector3 origin,
                                 Context context) {
        if (renderer != null) {
            if (positionBuffer != null) {
                renderer.context = context;
                renderer.origin = origin;
                if (renderer.depthPointCloud != null) {
                    if (renderer.sceneGraph != null) {
                        renderer.sceneGraph.visible = true;
                    }
                    // An orbit camera is created, centred on the batch origin, only when none
                    // exists; an existing camera keeps its view.
                    if (renderer.orbitCamera == null) {
                        renderer.orbitCamera = new OrbitCamera();
                        renderer.orbitCamera.init(renderer.pivotX, renderer.pivotY, origin);
                    }
                    // The new points are uploaded on the next frame drawn by the renderer
                    PointCloudNode depthPointCloud = renderer.depthPointCloud;
                    depthPointCloud.batchStart = batchStart;
                    depthPointCloud.batchEnd = batchEnd;
                    depthPointCloud.pointCount = pointCount;
                    depthPointCloud.positionBuffer = positionBuffer;
                    depthPointCloud.colorBuffer = colorBuffer;
                    // The node keeps references to these buffers, not copies, so whatever they
                    // hold when that frame runs is what gets uploaded.
                    depthPointCloud.uploaded = true;
                }
            }
        }
    }

    /**
     * Hands a project's loaded content to the renderer on the GL thread: the depth points as one
     * batch around their center, and the accuracy samples. onTaken then runs on the UI thread.
     */
    public void setContentInfo(Captured3DData content, Runnable onTaken) {
        queueEvent(() -> {
            if (content != null) {
                DepthPointsParameters parameters = content.depthPointParameters;
                if (parameters != null) {
                    // The whole cloud is sent as one batch: start 0, and end equal to the point
                    // count.
                    updatePointCloud(parameters.points, parameters.colors, parameters.size,
                            0, parameters.size, parameters.pointsCenter, getContext());
                }
                if (content.accuracyData != null) {
                    // addScanPoints takes an ArrayList, so the samples are copied into one.
                    addScanPoints(new ArrayList<>(content.accuracyData));
                }
            }
            // onTaken is posted even when content or its parts are null.
            post(onTaken);
        });
    }

    public void setCameraModeListener(CameraModeListener listener) {
        this.cameraModeListener = listener;
    }

    public void setContext(Context context) {
        if (renderer != null) {
            renderer.context = context;
        }
    }

    /**
     * initRenderer builds its next depth point node from this one instead of an empty node.
     */
    public void setDepthPointCloudNode(PointCloudNode depthPointCloud) {
        if (renderer != null) {
            renderer.previousDepthPointCloud = depthPointCloud;
        }
    }

    public void setExtended(boolean extended){
        this.extended=extended;
    }
    /**
     * resetManipulation reports the new camera mode through this listener.
     */
    public interface CameraModeListener {
        public void onCameraModeChanged(MiniMapRenderer.RendererMode newMode);
    }

    public enum DisplayMode {
        MAIN_SCENE,
        REPORT,
        DETAILED_VIEW;

        private DisplayMode() {
        }
    }


    public interface PendingAction {
        public void run();
    }

    /**
     * Unlike setMode, this only records the display mode and leaves the renderer's camera mode as
     * it is. The new mode takes effect when the surface is next created or changed.
     */
    public void setMinimapManipulationView(MiniMap.DisplayMode displayMode){

        this.displayMode = displayMode;

        if(renderer!=null)
            renderer.detailMode=displayMode;
    }
}
