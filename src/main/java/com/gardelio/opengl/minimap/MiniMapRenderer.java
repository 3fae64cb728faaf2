/*
 * Draws the small map on the GL thread. Once a Context is set, onDrawFrame builds the scene graph,
 * uploads new depth point batches, refreshes the accuracy meshes from their buffers and draws with
 * the camera that belongs to viewMode. MiniMap writes the public fields directly (context,
 * buffers, counts, cameras, pivot), so those fields are the state the two classes share. applyMode
 * switches the camera mode, building the matching OrbitCamera from the current tracking frame or
 * the previous top view camera before it records the new mode.
 */
package com.gardelio.opengl.minimap;

import android.content.Context;

import app.camera.OrbitCamera;
import logging.Logger2;
import app.math.GeometryHolder;
import matrix4.Matrix4;
import app.overlay.RenderState;
import app.overlay.ShaderProgram;
import point.IntPoint;
import app.prefs.AppPreferences;
import app.vector.Vec4;
import app.renderer.AccuraciesNode;
import app.renderer.CamerasSquareNode;
import app.renderer.PointCloudNode;
import app.scene.SceneNode;
import app.scene.ShaderMaterial;
import app.tracking.ArFrameState;
import app.tracking.TrackingFrame;
import app.geometry.FloatVector3;
import app.geometry.Vector3;

import java.io.IOException;

public class MiniMapRenderer implements RenderState.SceneRendererListener {
    /**
     * Set by MiniMap; only DETAILED_VIEW makes the surface callbacks call initRenderer.
     */
    public MiniMap.DisplayMode detailMode = MiniMap.DisplayMode.MAIN_SCENE;
    public SceneNode sceneGraph = null;
    public CamerasSquareNode camerasNode = null;
    public AccuraciesNode accuraciesNode = null;
    public PointCloudNode depthPointCloud = null;
    public PointCloudNode previousDepthPointCloud = null;
    public Context context = null;
    /**
     * While sceneGraph is null and this is true, the next frame calls initRenderer. The flag is
     * cleared there, so the scene is built only once.
     */
    public boolean initPending = true;
    public FloatVector3 origin = new FloatVector3(0, 0, 0);
    /**
     * Latest tracking frame; while it is null, the top view draws nothing and switching from sync
     * to manipulation keeps the current camera.
     */
    public TrackingFrame cameraState = null;
    public float pivotX;
    public float pivotY;
    public OrbitCamera orbitCamera = null;
    public OrbitCamera topViewCamera = null;
    public boolean pendingReset = false;
    public RendererMode viewMode = RendererMode.TOP_VIEW_MODE;
    /**
     * When true, the next frame uploads the whole cloud from index 0 instead of the pending batch
     * range.
     */
    public boolean initialUpload=false;
    public AppPreferences preferences;

    @Override
    public void onSurfaceCreated(RenderState renderState) {
        // initRenderer uses context, so in this mode context must be set before the surface is
        // created.
        if(detailMode== MiniMap.DisplayMode.DETAILED_VIEW)
            initRenderer();
    }

    @Override
    public void onSurfaceChanged(RenderState renderState, int width, int height) {
        if(pendingReset && detailMode== MiniMap.DisplayMode.DETAILED_VIEW)
            initRenderer();
    }

    @Override
    public void onDrawFrame(RenderState renderState) {
        // Nothing is drawn without a Context. The frame that builds the scene returns right away,
        // so drawing starts on the following frame. If initPending is false and there is no scene,
        // frames stay empty until reloadContext sets the flag again.
        if (context == null) {
            return;
        } else if (sceneGraph == null) {
            if(!initPending)
                return;
            else {
                initPending = false;
                initRenderer();
                return;
            }
        } else if (preferences == null) {
            // Fallback in case preferences was never set; initRenderer also sets it.
            preferences = AppPreferences.INSTANCE;
        }

        if(depthPointCloud!= null) {

            if (initialUpload) {
                initialUpload = false;
                // slice() gives a view that starts at the buffer's current position without moving
                // it, so the same buffer can be uploaded again later.
                depthPointCloud.mesh.upload(depthPointCloud.positionBuffer.slice(), depthPointCloud.colorBuffer, depthPointCloud.getPointCount(), 0, 0, null);
            } else if (depthPointCloud.uploaded) {
                depthPointCloud.uploadCount++;
                depthPointCloud.mesh.upload(depthPointCloud.positionBuffer.slice(), depthPointCloud.colorBuffer, depthPointCloud.getPointCount(), depthPointCloud.batchStart, depthPointCloud.batchEnd, null);
                depthPointCloud.uploaded = false;
            }

            // Visibility follows the user's preference on every frame, so a changed setting shows
            // without rebuilding the scene.
            depthPointCloud.visible = preferences.getBooleanPref(AppPreferences.showDepthPointsInMinimapState, context);
        }

        if(this.camerasNode != null){
            camerasNode.visible = preferences.getBooleanPref(AppPreferences.showCamerasInMinimapState, context);
            camerasNode.draw();
        }

        if(this.accuraciesNode != null){

            accuraciesNode.visible = preferences.getBooleanPref(AppPreferences.showAccuraciesInMinimapState, context);

            // The meshes are refilled every frame from the current counts; with countOptimal 5,
            // the first 15 floats of reducedBuffer feed optimalNode.
            accuraciesNode.optimalNode.mesh.setVertices(accuraciesNode.reducedBuffer, accuraciesNode.countOptimal, 0, accuraciesNode.countOptimal * 3);
            accuraciesNode.reducedNode.mesh.setVertices(accuraciesNode.lowBuffer, accuraciesNode.countReduced, 0, accuraciesNode.countReduced * 3);
            accuraciesNode.lowNode.mesh.setVertices(accuraciesNode.optimalBuffer, accuraciesNode.countLow, 0, accuraciesNode.countLow * 3);
        }

        switch (viewMode) {
            case SYNC_WITH_MAIN_SCENE:
                if(cameraState != null) {
                    if (this.sceneGraph != null) {
                        // In this mode the graph is only updated with the tracking frame; it is
                        // not rendered here.
                        this.sceneGraph.update(new Matrix4(1), cameraState, renderState);
                    }
                }
                break;
            case TOP_VIEW_MODE:
                if(null != topViewCamera && null != cameraState){

                    ArFrameState cameraPose = cameraState.arState;

                    // Two world-space points on the camera's viewing axis: one just in front of
                    // the lens and one 100 units away along -z.
                    FloatVector3 init = new FloatVector3(cameraPose.camera.transform(new Vec4(0, 0, 0.001f, 1)));
                    FloatVector3 end = new FloatVector3(cameraPose.camera.transform(new Vec4(0, 0, -100f, 1)));

                    // The lookAt view is padded to 4x4 and turned into Euler angles; the negated y
                    // and x angles become the top view's pitch and yaw.
                    Vector3 euler = OrbitCamera.matrixToEuler(GeometryHolder.INSTANCE.padToMatrix4(GeometryHolder.INSTANCE.lookAt(init, end, end)));

                    topViewCamera.pitch = -euler.y.floatValue();
                    topViewCamera.yaw =  -euler.x.floatValue();

                    if(topViewCamera.pitch <= -90 || topViewCamera.pitch >= 90) {
                        end.y = -end.y.floatValue();
                    }

                    // The top view sits 8 units above init along world y and looks down at it.
                    topViewCamera.distance = 8.0F;

                    topViewCamera.viewMatrix = GeometryHolder.INSTANCE.lookAt(init.plus(new FloatVector3(0.0f, topViewCamera.distance, 0.0f)), init, end);

                    if (this.sceneGraph != null) {
                        this.sceneGraph.render(new Matrix4(1), topViewCamera, renderState);
                    }
                }
                break;
            case MANIPULATION_MODE:
                if(null != orbitCamera) {
                    try {
                        // A NullPointerException from update is logged as a warning, and the scene
                        // is still rendered this frame.
                        orbitCamera.update();
                    } catch (NullPointerException e){
                        Logger2.Companion.warn("NullPointerException - MiniMapRenderer class on orbitCamera.update", new Object[0]);
                    }
                    if (this.sceneGraph != null) {
                        this.sceneGraph.render(new Matrix4(1), orbitCamera, renderState);
                    }
                }
                break;
            // SHOW_EXTEND and EXIT_MANIPULATION_MODE draw nothing.
            default:

                break;
        }
    }

    /**
     * Falls back to TOP_VIEW_MODE, the field's initial value, when viewMode is null.
     */
    public RendererMode getViewMode() {
        return viewMode == null ? RendererMode.TOP_VIEW_MODE : viewMode;
    }

    // Places the orbit camera at the tracked camera position, oriented like the top view camera
    public void updateTopView(){

        if(null != this.topViewCamera && null != this.cameraState){

            ArFrameState cameraPose = this.cameraState.arState;
            FloatVector3 cameraPosition = new FloatVector3(cameraPose.positionX, cameraPose.positionY, cameraPose.positionZ);

            this.orbitCamera = new OrbitCamera();
            // The pitch is the top view pitch minus 90 degrees, so a top view pitch of 30 gives
            // -60. The camera orbits the tracked position at distance 8.
            this.orbitCamera.setState(this.pivotX, this.pivotY, cameraPosition, this.topViewCamera.pitch - 90f, this.topViewCamera.yaw, 8.0F, cameraPosition);
        }
    }

    /**
     * Builds a new scene graph whose children are the depth points, the camera squares and the
     * accuracy points, added in that order, plus a new orbit camera at the origin. context must be
     * set, because the nodes and the shader loading use it.
     */
    public final void initRenderer() {
        this.initPending = false;
        orbitCamera = new OrbitCamera();
        orbitCamera.init(pivotX, pivotY, new FloatVector3(0, 0, 0));

        // Builds from the node handed over through MiniMap.setDepthPointCloudNode when there is
        // one.
        if(previousDepthPointCloud == null){
            this.depthPointCloud = new PointCloudNode(this.context);
        } else {
            this.depthPointCloud = new PointCloudNode(this.context, previousDepthPointCloud);
        }

        this.depthPointCloud.material = null;

        try {
            ShaderProgram program;
            program = ShaderProgram.create(context.getAssets(), "shaders/defaultShaderWithColorBuffer.vert", "shaders/defaultShaderWithColorBuffer.frag", null);
            program.setUniform("pointSize", 4.0f);

            this.depthPointCloud.material = new ShaderMaterial(program, null);

        } catch(IOException e){
            Logger2.Companion.error(e);
        }

        this.sceneGraph = new SceneNode();
        this.sceneGraph.addChild(this.depthPointCloud);

        this.camerasNode = new CamerasSquareNode(this.context);
        this.sceneGraph.addChild(camerasNode);

        this.accuraciesNode = new AccuraciesNode(context);
        this.sceneGraph.addChild(accuraciesNode);

        preferences = AppPreferences.INSTANCE;
    }

    /**
     * The branches are checked in order and only the first match runs. viewMode still holds the
     * previous mode while they run, since it is replaced only at the end.
     */
    public void applyMode(RendererMode mode, MiniMap.DisplayMode detailMode) {

        if(mode == RendererMode.TOP_VIEW_MODE && detailMode == MiniMap.DisplayMode.REPORT){

            // This runs before topViewCamera is replaced below, so it reads the previous top view
            // camera; if there was none, the orbit camera stays as it is.
            updateTopView();
        } else if(detailMode == MiniMap.DisplayMode.DETAILED_VIEW || detailMode == MiniMap.DisplayMode.REPORT){

            // Detailed and report views keep any existing orbit camera and only create one around
            // origin when none exists.
            if(this.orbitCamera == null){
                this.orbitCamera = new OrbitCamera();
                this.orbitCamera.init(pivotX, pivotY, this.origin);
            }
        } else if(this.viewMode == RendererMode.SYNC_WITH_MAIN_SCENE && mode == RendererMode.MANIPULATION_MODE){

            // Without a tracking frame, the current orbit camera stays.
            if(cameraState != null) {
                ArFrameState cameraPose = cameraState.arState;
                FloatVector3 init = new FloatVector3(cameraPose.camera.transform(new Vec4(0, 0, 0.001f, 1)));
                // The focus is a point 1 unit in front of the AR camera, and the distance is
                // measured from just in front of the lens to that point, so the orbit view starts
                // where the AR camera is looking.
                FloatVector3 end = new FloatVector3(cameraPose.camera.transform(new Vec4(0, 0, -1f, 1)));
                FloatVector3 upVector = new FloatVector3(0, 1, 0);
                OrbitCamera orbitCamera = new OrbitCamera();

                orbitCamera.viewWidth = pivotX;
                orbitCamera.viewHeight = pivotY;

                Vector3 euler = OrbitCamera.matrixToEuler(GeometryHolder.INSTANCE.padToMatrix4(GeometryHolder.INSTANCE.lookAt(init, end, upVector)));

                orbitCamera.pitch = -euler.y.floatValue();
                orbitCamera.yaw =  -euler.x.floatValue();

                orbitCamera.focus = end;
                orbitCamera.focusTarget = end;

                orbitCamera.panOffset = new FloatVector3();

                orbitCamera.targetDistance = orbitCamera.distance = GeometryHolder.INSTANCE.distance3D(end, init);

                orbitCamera.pinchDelta = 0.0f;

                // Pitch is clamped to [-90, 90] and yaw is wrapped once toward [-180, 180]: a yaw
                // of -200 becomes 160, and 190 becomes -170.
                if(orbitCamera.pitch < -90.0F) {
                    orbitCamera.pitch = -90.0F;
                }

                if(orbitCamera.pitch > 90.0F) {
                    orbitCamera.pitch = 90.0F;
                }

                if(orbitCamera.yaw < -180.0F) {
                    orbitCamera.yaw = orbitCamera.yaw + 360;
                }

                if(orbitCamera.yaw > 180.0F) {
                    orbitCamera.yaw = orbitCamera.yaw - 360;
                }

                // Motion state is reset so that earlier touch input does not carry over into the
                // new camera.
                orbitCamera.velocity = new IntPoint();

                orbitCamera.recentDeltas.clear();

                orbitCamera.followFactor = 2.0F;
                orbitCamera.smoothing = 2.0F;

                this.orbitCamera = orbitCamera;
            }
        } else if(viewMode == RendererMode.TOP_VIEW_MODE && mode == RendererMode.MANIPULATION_MODE){

            updateTopView();
        }

        // Entering top view builds a new top view camera around origin each time.
        if(mode == RendererMode.TOP_VIEW_MODE){
            this.topViewCamera = new OrbitCamera();
            this.topViewCamera.init(pivotX, pivotY, origin);
        }

        this.viewMode = mode;
    }

    public enum RendererMode {
        SYNC_WITH_MAIN_SCENE,
        MANIPULATION_MODE,
        TOP_VIEW_MODE,
        SHOW_EXTEND,
        EXIT_MANIPULATION_MODE;

        private RendererMode() {
        }
    }
}
