/*
 * Drives each AR render frame and decides when to take a photo during a capture session.
 * onSessionStarted and onSurfaceChanged set up the background quad and the viewport; onDrawFrame
 * then measures frame rate, applies texture and display geometry and calls drawArFrame. That
 * method draws the camera background, logs geospatial poses, reports RTK loss and tracking
 * messages, builds renderers while the session is open, and asks the CaptureTrigger whether to
 * shoot. When it says yes, triggerCapture acquires the images, logs the photo and starts a save
 * thread. All steps share activeData and the settings from updateSettings; isSavingImage blocks
 * captures and parks actions until clearPendingAction lowers it.
 */
package app.ar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.media.Image
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.WindowManager
import app.callbacks.CaptureTask
import app.callbacks.DispatchRunnable
import app.callbacks.MainActivityTask
import app.callbacks2.ActivityCallback
import app.overlay.RenderState
import app.overlay.ShaderProgram
import app.overlay.WarningQueue
import app.renderer.CamerasSquareNode
import app.renderer.MeshNode
import app.renderer.PointCloudNode
import app.renderer.TaggedNodeGroup
import app.tracking2.ArCoreSessionManager
import app.auth.AuthManager
import background.ScreenQuad
import me.NamedLink
import me.RendererActiveData
import me.RendererSettingsData
import me.SaveData
import me.TriggerData
import com.google.ar.core.Config
import com.google.ar.core.Coordinates2d
import com.google.ar.core.Coordinates3d
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.NotYetAvailableException
import com.gardelio.R
import com.gardelio.activities.MainActivity
import com.gardelio.location.LocationRecorder
import com.gardelio.location.LocationSources
import com.gardelio.opengl.minimap.MiniMap
import app.display.DisplayChangeListener
import buffers.DataBuffer
import geospatial.TrackingMessages
import app.gnss2.ConnectionManager
import app.gnss2.TrackSession
import app.dialog4.GpsHelper
import imaging.ImageEncoder
import app.imaging.CaptureWriter
import app.capture.FrameListener
import kotlinx.coroutines.runBlocking
import logging.Logger
import matrix4.Matrix4
import app.geometry.FloatVector3
import app.prefs.AppPreferences
import app.saving.SavingProjectInputParameters
import app.scene.SceneNode
import app.scene.ShaderMaterial
import app.ar.ArSession
import app.common.ElapsedTimer
import calrorex.CalroRexHelper
import calrorex.TagObservationWriter
import app.tracking.ArSample
import app.tracking.TrackingFrame
import camera.takephoto.CaptureTrigger
import camera.takephoto.PointTracker
import java.io.IOException
import java.nio.FloatBuffer
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Many methods cast context to Activity and host to MainActivity, so the controller only works
 * when both are the running MainActivity. miniMap may be null, except where depth is unsupported
 * and drawArFrame builds the depth renderer from the MiniMap's point cloud.
 */
open class ArFrameController(
    context: Context,
    host: ActivityHost,
    miniMap: MiniMap?
) : RenderState.SceneRendererListener {

    /**
     * Created by onSessionStarted. It must exist before the first frame that has an AR session,
     * because onDrawFrame and drawArFrame both dereference it with !!.
     */
    var screenQuad: ScreenQuad? = null
    /**
     * Set from outside. Every use casts it to ArCoreSessionManager, so only that implementation
     * works here. While it is null, onDrawFrame does nothing beyond the frame-rate count.
     */
    @JvmField var arSession: ArSession? = null
    /**
     * Scene root. Every renderer is added to it as a child, and drawArFrame updates it on each
     * tracking frame; resetSession swaps in an empty root.
     */
    var renderQueue: SceneNode? = null
    /**
     * This and the four renderer fields below are built lazily. drawArFrame builds trail, grid and
     * depth on open frames, and triggerCapture builds the depth overlay. closeRenderers sets them
     * all back to null, which is how the next open frame knows to rebuild them.
     */
    @JvmField var trailRenderer: CamerasSquareNode? = null
    @JvmField var gridRenderer: MeshNode? = null
    @JvmField var depthRenderer: PointCloudNode? = null
    @JvmField var depthOverlayRenderer: PointCloudNode? = null
    @JvmField var bitmapRenderer: TaggedNodeGroup? = null
    /**
     * Built only by updateSettings, which changeSessionState calls. Until then the first settings
     * read in drawArFrame throws, so a frame still draws the background and is then dropped by the
     * catch in onDrawFrame.
     */
    lateinit var settings: RendererSettingsData
    @JvmField var vpsCache: CaptureWriter? = null
    /** Handed to the AR session when MainActivity creates it; null when nobody listens. */
    @JvmField var frameListener: FrameListener? = null
    /**
     * Holds at most one deferred action. runWhenIdle stores it while an image is being saved,
     * replacing any earlier one, and clearPendingAction runs it and drops it.
     */
    var pendingAction: DeferredAction? = null
    @JvmField var context: Context = context
    var host: ActivityHost = host
    @JvmField var miniMap: MiniMap? = miniMap
    /**
     * Supplies the preference reader (writer), its context, and the memory and counter logging
     * used throughout the class.
     */
    @JvmField var settingsHolder: DiagnosticsWriter = DiagnosticsWriter(context)
    /**
     * Shared per-session state that nearly every method reads and changes. It is built with
     * SessionState.close, fresh recorders, counters at zero and the stored depth-support
     * preference.
     */
    @JvmField var activeData: RendererActiveData = RendererActiveData(
        SessionState.close, LocationRecorder(context), TrackSession(), AtomicInteger(0),
        AtomicInteger(0), CaptureTrigger(), ElapsedTimer(), null, null,
        settingsHolder.writer.getArDepthSupport(settingsHolder.context), false, null, null, null,
        true, null, false, false, null, null, 0L, null, null, 0, null, null, 0.0, null, null, false, false,
        ArrayList<Float>(), 0.0f, AtomicBoolean(false), null, null, false,
        LocationSources.RtkStatus.NONE, false, false, false, ArSession.ArType.AR_CORE, 0, CalroRexHelper(),
        TagObservationWriter(settingsHolder.context)
    )
    /**
     * The same object as activeData, under the name the capture callbacks use. They only store back
     * the object they read, so both names keep pointing at one state.
     */
    @JvmField var captureState: RendererActiveData = activeData
    /**
     * arSession under the name the capture callbacks read. The activity assigns arSession directly,
     * so onDrawFrame copies it here on every frame.
     */
    @JvmField var session: ArSession? = null
    /**
     * Carries the viewport size and a changed flag between onSurfaceChanged, which raises the
     * flag, and onDrawFrame, which applies the geometry to ARCore and lowers it.
     */
    @JvmField val displayUpdate: DisplayChangeListener
    /**
     * Shows the warning and notice strings chosen in drawArFrame, and receives activeData.catchLog
     * on each call.
     */
    var notifier: WarningQueue
    /** Registered with the power service from API 29; the activity removes it when destroyed. */
    @JvmField var thermalListener: ThermalStatusListener? = null

    /**
     * displayUpdate and notifier are assigned here because their declarations have no initializer.
     */
    init {
        settingsHolder.logMemory("open MainActivity")
        displayUpdate = DisplayChangeListener(context)
        notifier = WarningQueue(context, host)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            (this.context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .addThermalStatusListener(ThermalStatusListener(this).also { thermalListener = it })
        }
    }

    /**
     * Builds the quad whose camera texture onDrawFrame later hands to ARCore, plus a fresh, empty
     * scene root.
     */
    override fun onSessionStarted(renderState: RenderState) {
        screenQuad = ScreenQuad()
        renderQueue = SceneNode()
    }

    /**
     * Only records the new size. The ARCore call needs the session, so onDrawFrame applies the
     * size on the next frame.
     */
    override fun onSurfaceChanged(renderState: RenderState, width: Int, height: Int) {
        val listener = displayUpdate
        listener.viewportWidth = width
        listener.viewportHeight = height
        listener.changed = true
    }

    override fun onDrawFrame(renderState: RenderState) {
        // Frame rate averaged over the last ten frames.
        val fpsCounter = activeData.fpsCounter
        // Frame time in seconds; delta is the gap since the previous frame. Only the last ten gaps
        // are kept, and the rate is the inverse of their mean: ten gaps of 0.04 s give 1 / 0.04 =
        // 25 frames per second.
        val now = SystemClock.uptimeMillis() / 1000.0
        val delta = now - fpsCounter.startTime
        fpsCounter.samples.add(delta)
        if (fpsCounter.samples.size > 10) {
            fpsCounter.samples.removeAt(0)
        }
        fpsCounter.lastSample = 1.0 / (fpsCounter.samples.sum() / fpsCounter.samples.size)
        fpsCounter.startTime = now

        this.session = arSession
        // Without a session the frame ends here, after the frame-rate update.
        val session = arSession ?: return
        // Registers the quad's camera texture with ARCore once; the flag keeps later frames from
        // repeating the call.
        if (!activeData.hasSetTextureNames) {
            val textureNames = intArrayOf(screenQuad!!.cameraTexture.textureId)
            (session as ArCoreSessionManager).session.setCameraTextureNames(textureNames)
            activeData.hasSetTextureNames = true
        }
        val listener = displayUpdate
        val currentSession = arSession
        // The flag is lowered only after setDisplayGeometry succeeds. An IllegalStateException
        // leaves it raised, so the next frame tries again.
        if (listener.changed) {
            val rotation = listener.display.rotation
            try {
                (currentSession as ArCoreSessionManager).session
                    .setDisplayGeometry(rotation, listener.viewportWidth, listener.viewportHeight)
                listener.changed = false
            } catch (e: IllegalStateException) {
                Logger.tree.error(e)
            }
        }
        // Any exception from the frame body is logged at debug level and only that frame is lost;
        // the next onDrawFrame starts over.
        try {
            drawArFrame(renderState)
        } catch (e: Exception) {
            Logger.tree.debug("drawArFrame exception: %s", e)
        }
    }

    /**
     * Every field is nulled after the close attempts, so drawArFrame and triggerCapture build new
     * renderers the next time their conditions hold. The grid only comes back if showMeshState is
     * on.
     */
    open fun closeRenderers() {
        try {
            depthRenderer?.close()
            depthOverlayRenderer?.close()
            trailRenderer?.close()
            gridRenderer?.close()
            bitmapRenderer?.close()
        } catch (e: IOException) {
            Logger.tree.error(e)
        }
        depthRenderer = null
        depthOverlayRenderer = null
        trailRenderer = null
        gridRenderer = null
        bitmapRenderer = null
    }

    open fun resetSession() {
        // The store exists from the first capture's start on; before it there is nothing to clear.
        val anchorStore = (arSession as ArCoreSessionManager).imageSaver
        for (group in anchorStore?.groups.orEmpty()) {
            group.anchorWrapper?.anchor?.detach()
            group.images.clear()
        }
        anchorStore?.groups?.clear()
        renderQueue = SceneNode()
        closeRenderers()
        miniMap?.reloadContext(context)
    }

    /**
     * Advances recording by one frame: copies the latest camera image to screen, draws
     * the mesh and anchors, updates the MiniMap and UI, then performs the capture logic.
     */
    fun drawArFrame(renderState: RenderState) {
        // If ARCore cannot supply a sample, the whole frame is skipped, background included.
        val arSample: ArSample = try {
            arSession!!.nextSample()
        } catch (e: RuntimeException) {
            return
        }
        val trackingFrame: TrackingFrame = arSample.frame

        // The block is labeled so that a failed asset read leaves only the background drawing.
        // Pose tracking, messages and capture still run for this frame.
        run background@{
            try {
                val assets = context.assets
                // Shaders and textures are requested from the app's assets on every frame.
                screenQuad!!.loadShaders(assets, false)
                screenQuad!!.loadTextures(assets, false)
            } catch (e: IOException) {
                Logger.tree.error(e, "Failed to read a required asset file")
                return@background
            }
            val screen = screenQuad!!
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
            val arCore = arSession as ArCoreSessionManager
            val oglSource = ScreenQuad.NDC_COORDS
            // The source buffers are shared statics. Rewinding resets their read position to zero
            // so ARCore reads every vertex again on each frame.
            oglSource.rewind()
            ScreenQuad.TEXTURE_COORDS.rewind()
            val ndcDest = screen.ndcCoords
            val texDest = screen.textureCoords
            val arFrame = arCore.frame
            // Maps the quad's corners from OpenGL device coordinates into the
            // electronic-image-stabilization space. This is done once for screen position and once
            // for texture lookup, so the background follows ARCore's stabilized image.
            arFrame.transformCoordinates3d(Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, oglSource, Coordinates3d.EIS_NORMALIZED_DEVICE_COORDINATES, ndcDest)
            arCore.frame.transformCoordinates3d(Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, oglSource, Coordinates3d.EIS_TEXTURE_NORMALIZED, texDest)
            val ndcCoords = screen.ndcCoords
            // Each buffer is uploaded from index 0 up to its limit, which covers all the
            // coordinates ARCore just wrote.
            screen.ndcBuffer.upload(ndcCoords, 0, ndcCoords.limit())
            val textureCoords = screen.textureCoords
            screen.textureBuffer.upload(textureCoords, 0, textureCoords.limit())
            // The camera image is copied into the quad only while tracking with depth support
            // TRUE. use closes the Image afterwards, and a failed acquire leaves the previous
            // image in place.
            if (trackingFrame.trackingState == TrackingFrame.TrackingState.TRACKING &&
                activeData.isDepthSupported == ArSession.TriState.TRUE
            ) {
                try {
                    arSession!!.acquireCameraImage().use { cameraImage -> screenQuad!!.updateCameraImage(cameraImage) }
                } catch (ignored: RuntimeException) {
                }
            }
            // With a zero exposure, the background draw is skipped.
            if (arSample.exposure != 0L) {
                val quad = screenQuad!!
                renderState.draw(quad.mesh, quad.backgroundShader)
            }
        }

        // Stored so onLocationUpdate can tie each incoming fix to the camera pose at that moment.
        activeData.currentPose = trackingFrame.arState

        val timeReference = activeData.frameTimeUtil
        // The first frame with a nonzero exposure pairs that exposure with the current wall-clock
        // time, and toUtcTime later converts exposures using this pair. While no pair exists,
        // frames with zero exposure end here.
        if (timeReference != null && (timeReference.utcReference == null || timeReference.frameReference == 0L)) {
            val exposure = arSample.exposure
            if (exposure == 0L) return
            timeReference.frameReference = exposure
            timeReference.utcReference = Date()
            Logger.tree.debug("Setting reference %s", activeData.frameTimeUtil.toString())
        }

        // Runs only when geospatial mode is on and a time reference exists. The Earth object is
        // fetched anew each frame and logged. The camera's geospatial pose is stored only while
        // Earth is tracking, and arCore.geospatial must be non-null at that point.
        if (settings.useGeospatial) {
            val frameTimer = activeData.frameTimeUtil
            if (frameTimer != null) {
                val session = arSession
                val utcTime = frameTimer.toUtcTime(arSample.exposure)
                val arCore = session as ArCoreSessionManager
                arCore.earth = arCore.session.earth
                if (arCore.earth != null) {
                    Logger.tree.debug("GEOSPATIAL EARTH " + "Tracking State: " + arCore.earth!!.trackingState.name)
                    Logger.tree.debug("GEOSPATIAL EARTH " + "Earth State: " + arCore.earth!!.earthState.name)
                }
                val earth = arCore.earth
                if (earth != null && earth.trackingState == TrackingState.TRACKING) {
                    val pose = arCore.earth!!.getCameraGeospatialPose()
                    val geospatial = arCore.geospatial!!
                    geospatial.geospatialPose = pose
                    val eastUpSouthQuaternion = pose.getEastUpSouthQuaternion()
                    // The time field is utcTime divided by 1000, with at most three decimals and
                    // no grouping: 1234567 becomes "1234.567".
                    val nf = NumberFormat.getNumberInstance(Locale.ENGLISH)
                    val nm = nf as DecimalFormat
                    nm.applyPattern("##.###")
                    nm.maximumFractionDigits = 3
                    // Each row has eleven fields: time, latitude, longitude, altitude, horizontal
                    // and vertical accuracy, the four east-up-south quaternion components, and yaw
                    // accuracy. The row is written only when a CSV log is attached.
                    val fields = arrayOf(
                        nm.format(utcTime / 1000.0),
                        "" + pose.getLatitude(),
                        "" + pose.getLongitude(),
                        "" + pose.getAltitude(),
                        "" + pose.getHorizontalAccuracy(),
                        "" + pose.getVerticalAccuracy(),
                        "" + eastUpSouthQuaternion[0],
                        "" + eastUpSouthQuaternion[1],
                        "" + eastUpSouthQuaternion[2],
                        "" + eastUpSouthQuaternion[3],
                        "" + pose.getOrientationYawAccuracy()
                    )
                    Logger.tree.debug("GEOSPATIAL array:")
                    for (value in fields) {
                        Logger.tree.debug("\tGEOSPATIAL $value")
                    }
                    val csvLog = geospatial.csvLog
                    csvLog?.writeRow(fields)
                }
            }
        }

        // Reports a lost RTK connection or fix once per session.
        if (!activeData.isViDocFailureIsShown) {
            // A connection counts as lost on the frame where it goes from connected to not
            // connected. A fix counts as lost when the connection holds but the status moves away
            // from FIXED, for example FIXED last frame and anything else now. Once either is
            // shown, the failure flag keeps this block from running again, so both flags keep the
            // values that raised the notice.
            val rtkConnected = ConnectionManager.instance.isConnected
            activeData.isRtkConnectionLost = !rtkConnected && activeData.wasVidocConnectedOnPreviousFrame
            activeData.wasVidocConnectedOnPreviousFrame = rtkConnected
            activeData.isRtkFixLost = false
            val rtk = activeData.rtkLocation
            if (rtk != null) {
                val sources = LocationSources()
                if (rtkConnected) {
                    val currentStatus = sources.mapCorrectionStatus(rtk.quality)
                    val previous = activeData.viDocStatusOnPreviousFrame
                    if (currentStatus != previous && previous == LocationSources.RtkStatus.FIXED) {
                        activeData.isRtkFixLost = true
                    }
                }
                // The status is stored even while disconnected, so the comparison after
                // reconnecting uses the last status seen.
                activeData.viDocStatusOnPreviousFrame = sources.mapCorrectionStatus(activeData.rtkLocation!!.quality)
            }
            if (activeData.isRtkConnectionLost || activeData.isRtkFixLost) {
                activeData.isViDocFailureIsShown = true
                (context as Activity).runOnUiThread(DispatchRunnable(this, 5))
            }
        }

        // A paused frame shows the tracking message, plus an RTK notice if one is raised, and ends
        // here; no capture or renderer work follows. The lost-tracking counter grows once for
        // every such frame while the session is open, so 30 paused frames add 30.
        if (trackingFrame.trackingState == TrackingFrame.TrackingState.PAUSED) {
            if (activeData.sessionState == SessionState.close) {
                (host as MainActivity).updateTrackingState(false)
            }
            notifier.showAll(when {
                activeData.isRtkConnectionLost -> arrayOf(TrackingMessages.forFrame(trackingFrame), R.string.location_rtk_notification_connection_lost)
                activeData.isRtkFixLost -> arrayOf(TrackingMessages.forFrame(trackingFrame), R.string.location_rtk_notification_fix_lost)
                activeData.sessionState == SessionState.open &&
                    trackingFrame.failure == TrackingFrame.TrackingFailure.TRACKING_LOST ->
                    arrayOf(TrackingMessages.forFrame(trackingFrame)).also { activeData.trackingLostCount++ }
                else -> arrayOf(TrackingMessages.forFrame(trackingFrame))
            }, activeData.catchLog)
            return
        }

        // Tracking frames show only an RTK notice, with connection loss taking precedence, and an
        // empty array when there is none.
        notifier.showAll(when {
            activeData.isRtkConnectionLost -> arrayOf(R.string.location_rtk_notification_connection_lost)
            activeData.isRtkFixLost -> arrayOf(R.string.location_rtk_notification_fix_lost)
            else -> arrayOf<Int>()
        }, activeData.catchLog)

        // resetCaptureState raises isAborted. From then on, every tracking frame stops here and
        // reports that it is not tracking.
        if (activeData.isAborted) {
            (host as MainActivity).updateTrackingState(false)
            return
        }
        (host as MainActivity).updateTrackingState(true)

        renderQueue?.update(Matrix4(1), trackingFrame, renderState)

        // Forward tracking state to the MiniMap preview.
        val map = miniMap
        if (map != null) {
            val mapRenderer = map.renderer
            if (mapRenderer != null) {
                // A copy, so the projection matrix below replaces rawPoints only for the MiniMap
                // and not in the frame the rest of this method uses.
                val cameraFrame = TrackingFrame(
                    trackingFrame.trackingState,
                    trackingFrame.failure,
                    trackingFrame.arState,
                    trackingFrame.rawPoints,
                    trackingFrame.pointIds,
                    trackingFrame.trackables
                )
                val orbitCamera = mapRenderer.orbitCamera
                if (orbitCamera != null) {
                    // The orbit camera's projection is written as 16 floats into a new array.
                    val matrix = FloatArray(16)
                    orbitCamera.projectionMatrix().writeTo(FloatBuffer.wrap(matrix))
                    cameraFrame.rawPoints = matrix
                }
                mapRenderer.cameraState = cameraFrame
            }
        }

        // At 4000 images, an open session is paused once through the UI thread. Every frame then
        // stops here, whatever the state, until resetCounters sets the count back to zero.
        if (activeData.capturedImagesCount.get() >= 4000) {
            if (activeData.sessionState == SessionState.open) {
                val mainActivity = host as MainActivity
                mainActivity.runOnUiThread(MainActivityTask(mainActivity, 1))
                activeData.setSessionState(SessionState.pause)
            }
            return
        }

        // Probed on a tracking frame while the value is UNKNOWN, then persisted. Both preference
        // keys get the same name, TRUE or FALSE.
        if (activeData.isDepthSupported == ArSession.TriState.UNKNOWN) {
            val supported = (arSession as ArCoreSessionManager)
                .session.isDepthModeSupported(Config.DepthMode.AUTOMATIC)
            val depthSupport = if (supported) ArSession.TriState.TRUE else ArSession.TriState.FALSE
            activeData.isDepthSupported = depthSupport
            val editor = PreferenceManager.getDefaultSharedPreferences(settingsHolder.context).edit()
            editor.putString(AppPreferences.isArDepthSupported.key, depthSupport.name)
            editor.putString(AppPreferences.isSaveDepthDataEnabled.key, depthSupport.name)
            editor.apply()
        }

        // The tag renderer is made once, on the first frame with detections. The helper and the
        // node then point at each other, and the node also gets the helper's stats as its timer.
        if (bitmapRenderer == null && activeData.tagDetection.hasDetections) {
            val renderer = TaggedNodeGroup(context, activeData.tagMarker)
            bitmapRenderer = renderer
            renderQueue!!.children.add(renderer)
            val tagHelper = activeData.tagDetection
            val tagNode = bitmapRenderer
            tagHelper.rootNode = tagNode
            if (tagNode != null) {
                tagNode.timer = tagHelper.stats
            }
        }
        // Starts a tag detection pass unless one is already under way.
        val helper = activeData.tagDetection
        val session = arSession!!
        // runBlocking holds the render thread until detection ends. The finally lowers isUpdating
        // even if acquiring the image or detecting throws, and use closes the image.
        if (!helper.isUpdating.get() && helper.hasDetections) {
            helper.isUpdating.set(true)
            runBlocking {
                try { session.acquireImage().use { CalroRexHelper.detectTags(helper, session, arSample, it) } } finally { helper.isUpdating.set(false) }
            }
        }

        // From here on, only open sessions proceed: renderers are created and captures are
        // considered.
        if (activeData.sessionState != SessionState.open) return

        // The trail renderer is always created and only toggled by settings. The grid, by
        // contrast, is created only while showMeshState is on.
        if (trailRenderer == null) {
            val squareNode = CamerasSquareNode(context, settings)
            trailRenderer = squareNode
            squareNode.isEnabled = settings.showCameraState
            renderQueue!!.children.add(squareNode)
        }
        if (gridRenderer == null && settings.showMeshState) {
            val meshRenderer = MeshNode(context, settings)
            gridRenderer = meshRenderer
            meshRenderer.isEnabled = settings.showMeshState
            renderQueue!!.children.add(meshRenderer)
        }
        // Built once depth support is known. With TRUE it gets its own cloud; otherwise it shares
        // the MiniMap's depth cloud, which then requires miniMap and its renderer to be non-null.
        if (depthRenderer == null && activeData.isDepthSupported != ArSession.TriState.UNKNOWN) {
            val pointCloud: PointCloudNode =
                if (activeData.isDepthSupported == ArSession.TriState.TRUE) {
                    PointCloudNode(context)
                } else {
                    PointCloudNode(context, miniMap!!.renderer!!.depthPointCloud)
                }
            depthRenderer = pointCloud
            var material: ShaderMaterial? = null
            try {
                val shaderProgram = ShaderProgram.createFromAssets(
                    context.assets,
                    "shaders/circleShader.vert",
                    "shaders/circleShader.frag",
                    null
                )
                // Points are drawn at size 7 in opaque white with alpha blending. Depth test and
                // depth writes are off, so nothing in the scene hides them. If the shaders fail to
                // load, the node is still added, with a null material.
                shaderProgram.setFloat("circlePointSize", 7f)
                shaderProgram.setVec4("circlePointColor", floatArrayOf(1f, 1f, 1f, 1f))
                shaderProgram.setBlend(
                    ShaderProgram.BlendFactor.SRC_ALPHA,
                    ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA
                )
                shaderProgram.depthTest = false
                shaderProgram.depthWrite = false
                material = ShaderMaterial(shaderProgram)
            } catch (e: IOException) {
                Logger.tree.error(e)
            }
            pointCloud.material = material
            pointCloud.isEnabled = settings.showFeaturePointsState
            renderQueue!!.children.add(pointCloud)
        }

        // -1 stands for a timestamp that could not be read; the capture and skip logs still
        // receive it.
        var timestampNanos = -1L
        try {
            timestampNanos = arSample.timestamp
        } catch (e: RuntimeException) {
            Logger.tree.error(e)
        }

        val movementLevel: Float
        // The session is always open at this point, so only the vendor flag decides. Each
        // PointTracker's history is averaged, an empty history (NaN) counting as 0, and the level
        // is the mean across trackers: averages 2.0 and NaN give (2 + 0) / 2 = 1.0. Non-vendor
        // users get -1, and having no trackers gives 0.
        if (settings.isVendorUser && activeData.sessionState == SessionState.open) {
            val analyzer = activeData.captureTrigger.getAnalyzer()
            val pointTrackers = analyzer.checks.filterIsInstance<PointTracker>()
            if (pointTrackers.isEmpty()) {
                movementLevel = 0f
            } else {
                var total = 0f
                for (tracker in pointTrackers) {
                    val avg = tracker.movementHistory.average()
                    total += if (avg.isNaN()) 0f else avg.toFloat()
                }
                movementLevel = total / pointTrackers.size
            }
            // The progress view gets the level and both counters only when the blur-indicator
            // setting is on.
            if (settings.isBlurIndicatorEnabled) {
                (host as MainActivity).updateProgress(
                    movementLevel,
                    activeData.capturedImagesCount.get(),
                    activeData.blurAboveThresholdCount.get()
                )
            }
        } else {
            movementLevel = -1f
        }

        val exposure = arSample.exposure
        // Geometry is re-uploaded only when the exposure value has moved more than 100 since the
        // last upload. Starting from 1000, a frame at 1050 is skipped, while one at 1150 uploads
        // and becomes the new base.
        if (exposure - activeData.previousFrameTimestamp > 100L) {
            activeData.previousFrameTimestamp = exposure
            trailRenderer?.draw()
            gridRenderer?.let { grid ->
                grid.gridLines!!.mesh.update(grid.vertexBuffer, grid.vertexCount, 0, 0, grid.gridIndices)
                grid.crossLines!!.mesh.update(grid.pointBuffer, grid.pointCount, 0, 0, grid.crossIndices)
                grid.triangleNode!!.mesh.update(grid.vertexBuffer, grid.vertexCount, 0, 0, grid.triangleIndices)
                grid.rgbPoints!!.mesh.update(grid.vertexBuffer, grid.vertexCount, 0, 0, null)
            }
            depthRenderer?.let { pointCloud ->
                pointCloud.mesh.upload(pointCloud.positionBuffer, pointCloud.colorBuffer, pointCloud.getPointCount(), 0, 0, null)
            }
        }

        // Set on the first open frame that has a best location. While the recorder has none, null
        // is stored and the check repeats on the next frame.
        if (activeData.firstGpsLocation == null) {
            activeData.firstGpsLocation = activeData.locationTracker.bestLocation
            activeData.cameraPoseForFirstGpsLocation = trackingFrame.arState
        }
        val frameLog = activeData.catchLogFrames
        // Per-frame event logging needs a frame log, a vendor user and the frame-log setting;
        // otherwise null is passed to evaluate.
        val frameEvent = if (frameLog != null && settings.isVendorUser && settings.isFrameLogsEnabled) {
            val recorder = activeData.locationTracker
            CaptureTrigger.FrameEventLog(frameLog, recorder.bestLocation, recorder.bestLocationPose)
        } else null

        // With no pose from an earlier capture, the trigger is not consulted and a capture is
        // attempted at once. The scene points are copied into a new map so later trigger updates
        // cannot change what this capture records.
        if (activeData.lastCameraPose == null) {
            triggerCapture(
                trackingFrame, arSample, movementLevel, timestampNanos,
                HashMap(activeData.captureTrigger.currentFrame.scenePoints)
            )
            return
        }
        val triggered: Boolean
        // If evaluation throws, the rest of the frame is skipped, including scene updates and
        // notices.
        try {
            triggered = activeData.captureTrigger.evaluate(
                arSample, arSession, context, activeData.frameTimeUtil,
                frameEvent, activeData.arType
            )
        } catch (e: RuntimeException) {
            return
        }
        if (triggered) {
            // While a save is running, a triggered photo is not taken. photoTakenSkipped stays
            // true until a capture is handed to a save thread, so a run of skipped triggers logs a
            // single entry.
            if (activeData.isSavingImage.get()) {
                // A capture is still being saved: only log the skipped photo, once.
                if (!activeData.photoTakenSkipped) {
                    activeData.photoTakenSkipped = true
                    val intrinsics = trackingFrame.trackables
                    // Row-major intrinsics [fx 0 cx; 0 fy cy; 0 0 1]: fx 1000, fy 1010, cx 640 and
                    // cy 360 give 1000, 0, 640, 0, 1010, 360, 0, 0, 1.
                    val matrix3 = FloatArray(9)
                    val focalLengths = intrinsics.focalLength
                    matrix3[0] = focalLengths[0]
                    matrix3[1] = 0f
                    val principalPoints = intrinsics.principalPoint
                    matrix3[2] = principalPoints[0]
                    matrix3[3] = 0f
                    matrix3[4] = focalLengths[1]
                    matrix3[5] = principalPoints[1]
                    matrix3[6] = 0f
                    matrix3[7] = 0f
                    matrix3[8] = 1f
                    val log = activeData.catchLog
                    if (log != null) {
                        val cameraPose = trackingFrame.arState
                        // frameTimeUtil must be set here. With 41 images captured, nextIndex is 42
                        // and the formatted number is 43, giving Image_000043.jpg. The entry is
                        // flagged true and carries -1.0 in place of the frame rate.
                        val utcTime = activeData.frameTimeUtil!!.toUtcTime(arSample.exposure)
                        val nextIndex = activeData.capturedImagesCount.get() + 1
                        val imageName = "Image_" + String.format("%06d", nextIndex + 1) + ".jpg"
                        val recorder = activeData.locationTracker
                        log.logPhoto(
                            true,
                            cameraPose,
                            utcTime,
                            -1.0,
                            imageName,
                            recorder.bestLocation,
                            recorder.bestLocationPose,
                            matrix3,
                            movementLevel,
                            timestampNanos
                        )
                    }
                }
                return
            }
            triggerCapture(
                trackingFrame, arSample, movementLevel, timestampNanos,
                HashMap(activeData.captureTrigger.currentFrame.scenePoints)
            )
        }

        // Reached whether or not a capture started. Each analyzer frame refreshes its scene, then
        // one notice is shown, the primary one winning, with -1 meaning none.
        for (frame in activeData.captureTrigger.getAnalyzer().frames) {
            frame.updateScene()
        }
        val trigger = activeData.captureTrigger
        val primaryRes = trigger.primaryNoticeRes
        if (primaryRes != -1) {
            notifier.show(primaryRes, activeData.catchLog)
        } else {
            val secondaryRes = trigger.secondaryNoticeRes
            if (secondaryRes != -1) {
                notifier.show(secondaryRes, activeData.catchLog)
            }
        }
        // Only the first check that passes PositionFixPredicate is handed to TrackUpdateConsumer.
        activeData.captureTrigger.getAnalyzer().checks
            .stream()
            .filter(PositionFixPredicate.INSTANCE)
            .findFirst()
            .ifPresent(TrackUpdateConsumer(this))
    }

    /**
     * Null until a project creation date exists. Otherwise it is that date as dash-separated year,
     * month, day, hour, minute and second, formatted in the default locale.
     */
    open val sessionName: String?
        get() = if (activeData.projectDateCreated == null) null
        else SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(activeData.projectDateCreated)

    open fun getImageCount(): Int = activeData.capturedImagesCount.get()

    /**
     * Returns null when no session directory is set, for example after resetCaptureState. The
     * overlay point cloud is preferred over the depth renderer when both exist.
     */
    open fun getSessionRecord(): SavingProjectInputParameters? {
        val holder = settingsHolder
        val data = activeData
        val currentSettings = settings
        val pointCloud = depthOverlayRenderer ?: depthRenderer
        var record: SavingProjectInputParameters? = null
        val name = sessionName
        val imageCount = getImageCount()
        val anchorStore = (arSession as ArCoreSessionManager).imageSaver
        val images = ArrayList<NamedLink>()
        for (group in anchorStore?.groups.orEmpty()) {
            // Every group needs a wrapper and an anchor here. A tracked anchor contributes its
            // live pose as a matrix; otherwise the wrapper's stored pose is used. An image with an
            // owner gets owner times that base as its target.
            val tracked = group.anchorWrapper!!.anchor!!.trackingState == TrackingState.TRACKING
            val groupImages = ArrayList<NamedLink>()
            for (image in group.images) {
                val attachedTo = image.owner
                val wrapper = group.anchorWrapper
                val base = if (wrapper != null) {
                    if (tracked) ArCoreSessionManager.poseToMatrix(wrapper.anchor!!.pose) else wrapper.pose
                } else {
                    attachedTo
                }
                image.target = if (attachedTo == null) base else attachedTo.multiply(base)
                groupImages.add(image)
            }
            images.addAll(groupImages)
        }
        val sessionDir = data.sessionRootDirectory
        if (sessionDir != null) {
            // Tag observations go into the record only when detections exist.
            val observations = if (data.tagDetection.hasDetections) data.tagMarker else null
            val dirName = sessionDir.name
            val depthAvailable = data.isDepthSupported == ArSession.TriState.TRUE
            val catchLog = data.catchLog
            val recorder = data.locationTracker
            // The position source starts as GPS and falls to UNKNOWN without a best location; an
            // RTK location overrides both. Only when there is no RTK location can a mock-provider
            // fix for an internal user make it RTK_MOCK.
            var source = LocationSources.PositionSource.GPS
            val location = recorder.bestLocation
            if (location == null) {
                source = LocationSources.PositionSource.UNKNOWN
            }
            if (data.rtkLocation != null) {
                source = LocationSources.PositionSource.RTK_VIDOC
            } else if (location != null && location.isFromMockProvider && AuthManager.INSTANCE.isInternalUser(holder.context)) {
                source = LocationSources.PositionSource.RTK_MOCK
            }
            record = SavingProjectInputParameters(
                dirName,
                depthAvailable,
                pointCloud,
                catchLog,
                images,
                recorder,
                source,
                data.sessionRootDirectory,
                name,
                data.projectDateCreated,
                currentSettings.distanceThreshold,
                currentSettings.angleThreshold,
                data.distanceTravelled,
                data.vidocLocationTracker,
                data.captureCount,
                imageCount,
                data.accuraciesArrayList,
                -1,
                observations
            )
        }
        return record
    }

    /** getSessionRecord under the name the save and report callers use. */
    open fun buildSessionRecord(): SavingProjectInputParameters? = getSessionRecord()

    fun onLocationUpdate(location: Location?) {
        val mainActivity = host as MainActivity
        // The UI task is posted on every call, null included. A non-null fix becomes the shared
        // location, is paired with the current AR pose, and is logged when a row writer exists.
        mainActivity.runOnUiThread(CaptureTask(mainActivity, location, 1))

        val recorder = activeData.locationTracker
        val currentPose = activeData.currentPose
        if (location == null) {
            LocationRecorder.sharedLocation = null
        } else {
            LocationRecorder.sharedLocation = location
            recorder.lastLocationPose = currentPose
            val provider = location.provider
            val lastLocation = LocationRecorder.sharedLocation
            if (lastLocation != null) {
                val pose = recorder.lastLocationPose
                if (pose != null && recorder.rowWriter != null) {
                    recorder.logLocation(lastLocation, pose, provider)
                }
            }
            // Keep the most accurate fix seen so far.
            val bestAccuracy = recorder.bestAccuracy
            // -1 means no fix yet; otherwise the smaller accuracy radius wins. With 8.0 m stored,
            // a 5.0 m fix replaces it and a 12.0 m fix does not.
            if (bestAccuracy == -1.0 || bestAccuracy > LocationRecorder.sharedLocation!!.accuracy) {
                val best = LocationRecorder.sharedLocation!!
                recorder.bestLocation = best
                recorder.bestLocationPose = recorder.lastLocationPose
                recorder.bestAccuracy = best.accuracy.toDouble()
            }
        }

        if (location != null) {
            // For each non-null fix, the first check matching PositionFixFilter is passed to
            // CallbackDispatcher.
            activeData.captureTrigger.getAnalyzer().checks.stream()
                .filter(PositionFixFilter.INSTANCE)
                .findFirst()
                .ifPresent(CallbackDispatcher(this, 0))

            if (activeData.sessionState == SessionState.open) {
                val tracker = activeData.locationTracker
                // Only fixes from the GPS provider feed the accuracy gauge, and
                // only while the session is open.
                if (location.provider == LocationManager.GPS_PROVIDER) {
                    tracker.buffer.update(location.accuracy.toDouble(), location.verticalAccuracyMeters.toDouble())
                }
            }
            // A VPS availability query is sent for every fix while both geospatial mode and the
            // check flag are on. The answer arrives asynchronously through the callback.
            if (settings.useGeospatial && activeData.checkVpsAvailability) {
                val session = arSession
                val latitude = location.latitude
                val longitude = location.longitude
                val callback = ActivityCallback(this, 10)
                (session as ArCoreSessionManager).session.checkVpsAvailabilityAsync(
                    latitude, longitude,
                    CallbackDispatcher(callback, 1) as java.util.function.Consumer<com.google.ar.core.VpsAvailability>
                )
            }
        }
    }

    open fun pollLocation() {
        // With a service, one location is requested and passed on. Without one, the call retries
        // every 500 ms on the calling thread's Looper until a service appears.
        val service = activeData.locationService
        if (service != null) {
            onLocationUpdate(service.requestLocation())
        } else {
            Handler().postDelayed({ pollLocation() }, 500L)
        }
    }

    open fun resetCounters() {
        // clearPendingAction runs first, so a deferred action runs before the counters are zeroed
        // and still sees the old count. The progress view is then updated with 0.
        clearPendingAction()
        activeData.capturedImagesCount.set(0)
        (host as MainActivity).setProgressVisibility(activeData.capturedImagesCount.get())
        activeData.blurAboveThresholdCount.set(0)
    }

    fun clearPendingAction() {
        // The saving flag is lowered before the action runs, so a runWhenIdle call made from
        // inside the action runs immediately instead of being parked.
        activeData.isSavingImage.set(false)
        val action = pendingAction
        if (action != null) {
            action.run()
            pendingAction = null
        }
    }

    open fun resetCaptureState() {
        val data = activeData
        // Without a project date or directory, getSessionRecord returns null and triggerCapture's
        // checks fail. isAborted stops drawArFrame after its notices. The loggers are detached,
        // disabled or closed so no more rows reach the ended session's logs.
        data.projectDateCreated = null
        data.sessionRootDirectory = null
        data.isAborted = true
        data.locationTracker.rowWriter = null
        val tracker = data.vidocLocationTracker
        tracker.buffer = DataBuffer()
        tracker.file = null
        tracker.location = null
        tracker.lastLocation = null
        tracker.bestFixPose = null
        tracker.lastPose = null
        data.nmeaWriter = null
        data.catchLog?.disabled = true
        data.catchLogFrames?.closed = true
        activeData = data
        val session = arSession
        if (session != null) {
            (session as ArCoreSessionManager).geospatial?.csvLog = null
        }
    }

    open fun changeSessionState(state: SessionState) {
        // Also rebuilds settings, so the first state change is what initializes them.
        settingsHolder.logMemory("sessionState " + state.name)
        activeData.setSessionState(state)
        updateSettings()
    }

    /** changeSessionState under the name the capture buttons and dialogs call. */
    open fun onSessionStateChanged(state: SessionState) = changeSessionState(state)

    /**
     * Ends the current capture without saving it: the session is closed, then the counters, the
     * scene and the capture state are reset as after a finished save, and done runs last.
     */
    open fun release(done: Runnable) {
        changeSessionState(SessionState.close)
        // resetCounters runs before resetSession, so a parked action runs while the scene and
        // capture state still belong to the ended capture.
        resetCounters()
        resetSession()
        resetCaptureState()
        done.run()
    }

    fun triggerCapture(
        frame: TrackingFrame,
        sample: ArSample,
        movementLevel: Float,
        timestamp: Long,
        trackedPoints: Map<Long, FloatVector3>
    ) {
        // Does nothing unless the frame is tracking. Otherwise isSavingImage is raised first.
        // Every failure path below calls clearPendingAction to lower it again, while on success
        // this method leaves it raised.
        if (frame.trackingState != TrackingFrame.TrackingState.TRACKING) {
            return
        }
        activeData.isSavingImage.set(true)
        val data = activeData
        data.lastCameraPose = frame.arState
        // Each analyzer check is reset at the moment this capture's pose is stored.
        for (check in data.captureTrigger.getAnalyzer().checks) {
            check.reset()
        }
        // The depth overlay renderer is built once, from the MiniMap's depth cloud, when depth
        // support is TRUE.
        if (depthOverlayRenderer == null && miniMap?.renderer != null && activeData.isDepthSupported == ArSession.TriState.TRUE) {
            depthOverlayRenderer = PointCloudNode(context, miniMap!!.renderer!!.depthPointCloud)
        }
        val current = activeData
        val lastPose = current.lastCameraPose
        val timeReference = current.frameTimeUtil
        val sessionDir = current.sessionRootDirectory
        val catchLog = current.catchLog
        // A capture needs a pose, a time reference, a session directory and a photo log; if any is
        // missing, the capture counts as failed.
        if (lastPose != null && timeReference != null && sessionDir != null && catchLog != null) {
            val holder = settingsHolder
            val trigger = TriggerData(
                getImageCount(), lastPose, frame, sample, arSession, current.isDepthSupported,
                current.vidocLocationTracker, current.locationTracker, settings, timeReference, movementLevel,
                timestamp, current.fpsCounter.lastSample, catchLog, trackedPoints, sessionDir,
                (context as Activity).windowManager.defaultDisplay.rotation
            )
            val arType = activeData.arType
            holder.logMemory("triggerCapture Image " + (trigger.imageCount + 1))
            var saveData: SaveData? = null
            run capture@{
                var depthImage: Image? = null
                var cameraImage: Image? = null
                var confidenceImage: Image? = null
                val fullImage: Image
                try {
                    // Depth, camera and confidence images are acquired only with depth support
                    // TRUE. ARCore's not-yet-available and state errors are wrapped so the single
                    // catch below closes whatever was already acquired and abandons the capture.
                    if (trigger.isDepthSupported == ArSession.TriState.TRUE) {
                        val arCore = trigger.session as ArCoreSessionManager
                        depthImage = try {
                            arCore.frame.acquireDepthImage16Bits()
                        } catch (e: NotYetAvailableException) {
                            throw RuntimeException(Throwable(e))
                        } catch (e: IllegalStateException) {
                            throw RuntimeException(Throwable(e))
                        }
                        cameraImage = trigger.session!!.acquireCameraImage()
                        val arCoreConfidence = trigger.session as ArCoreSessionManager
                        confidenceImage = try {
                            arCoreConfidence.frame.acquireRawDepthConfidenceImage()
                        } catch (e: NotYetAvailableException) {
                            throw RuntimeException(Throwable(e))
                        } catch (e: IllegalStateException) {
                            throw RuntimeException(Throwable(e))
                        }
                    }
                    fullImage = trigger.session!!.acquireImage()
                    holder.logCounters(intArrayOf(fullImage.width, fullImage.height))
                    trigger.session!!.onImageCaptured(trigger.pose, trigger.imageCount)
                } catch (e: Exception) {
                    Logger.tree.error(e)
                    depthImage?.close()
                    cameraImage?.close()
                    confidenceImage?.close()
                    return@capture
                }
                val rtkConnected = ConnectionManager.instance.isConnected
                // Accuracies default to 100. With RTK connected, the RTK tracker's last fix is
                // used; otherwise, if location is enabled, the shared location's accuracies are
                // used. A missing fix keeps 100 for both, so RTK connected but with no fix yet
                // gives 100 and 100.
                var horizontalAccuracy = 100.0f
                val verticalAccuracy: Float
                if (rtkConnected) {
                    val rtk = trigger.vidocLocationTracker.lastLocation
                    if (rtk != null) {
                        horizontalAccuracy = rtk.horizontalAccuracy.toFloat()
                        verticalAccuracy = rtk.verticalAccuracy.toFloat()
                    } else {
                        verticalAccuracy = 100.0f
                    }
                } else if (GpsHelper.isLocationEnabled(holder.context)) {
                    val lastLocation = LocationRecorder.sharedLocation
                    if (lastLocation != null) {
                        horizontalAccuracy = lastLocation.accuracy
                        verticalAccuracy = LocationRecorder.sharedLocation!!.verticalAccuracyMeters
                    } else {
                        verticalAccuracy = 100.0f
                    }
                } else {
                    verticalAccuracy = 100.0f
                }
                // Camera intrinsics as a row-major 3x3 matrix.
                val intrinsics = trigger.camera.trackables
                val matrix3 = FloatArray(9)
                val focalLengths = intrinsics.focalLength
                matrix3[0] = focalLengths[0]
                matrix3[1] = 0f
                val principalPoints = intrinsics.principalPoint
                matrix3[2] = principalPoints[0]
                matrix3[3] = 0f
                matrix3[4] = focalLengths[1]
                matrix3[5] = principalPoints[1]
                matrix3[6] = 0f
                matrix3[7] = 0f
                matrix3[8] = 1f
                val encoder = ImageEncoder()
                val bestLocation = trigger.locationTracker.bestLocation
                // Geospatial mode logs the session's geospatial location instead of the best
                // recorded fix, while the logged pose stays that of the best fix.
                val location = if (trigger.data.useGeospatial) trigger.session!!.geospatialLocation() else bestLocation
                trigger.catchLog.logPhoto(
                    false,
                    trigger.pose,
                    trigger.frameTimeUtil.toUtcTime(trigger.frame.exposure),
                    trigger.fps,
                    encoder.imageName(trigger.imageCount),
                    location,
                    trigger.locationTracker.bestLocationPose,
                    matrix3,
                    trigger.medianPixelMovement,
                    trigger.exposureTime
                )
                // All four images are encoded here on the calling thread; only the full image is
                // encoded with true.
                saveData = SaveData(
                    trigger,
                    trigger.frame.exposure,
                    encoder.encode(depthImage, false),
                    encoder.encode(cameraImage, false),
                    encoder.encode(confidenceImage, false),
                    encoder.encode(fullImage, true),
                    horizontalAccuracy,
                    verticalAccuracy,
                    arType
                )
            }
            val task = saveData
            // On success, the skip-log flag is rearmed and saving runs on a new thread. On
            // failure, the saving flag is lowered and any parked action runs.
            if (task == null) {
                settingsHolder.logMemory("triggerCapture failed")
                clearPendingAction()
            } else {
                activeData.photoTakenSkipped = false
                Thread(CaptureTask(this, task, 6)).start()
            }
        } else {
            settingsHolder.logMemory("triggerCapture failed")
            clearPendingAction()
        }
    }

    open fun updateSettings() {
        // Reads every setting fresh, builds a new settings object, and pushes it to the capture
        // trigger, the AR session and any existing renderers. The mesh is shown only when its
        // preference is on and the stored depth support is TRUE.
        settingsHolder.logMemory("updateSettings")
        val holder = settingsHolder
        val prefs = holder.writer
        val ctx = holder.context
        val showCameras = prefs.getBoolean(AppPreferences.showCamerasState, ctx)
        val showMesh = prefs.getBoolean(AppPreferences.showMeshState, ctx) &&
            prefs.getArDepthSupport(ctx) == ArSession.TriState.TRUE
        val distanceThreshold = prefs.getFloatPref(AppPreferences.distanceThresholdInMeters, ctx)
        val angleThreshold = prefs.getInt(AppPreferences.angleThresholdInDegree, ctx)
        val overlapPercent = prefs.getInt(AppPreferences.overlapValue, ctx)
        val showFeaturePoints = prefs.getBoolean(AppPreferences.showFeaturePointsState, ctx)
        val shared = AppPreferences.INSTANCE
        val useGeospatial = shared.getBoolean(AppPreferences.useGeoSpatial, ctx)
        val overlapMode = prefs.getBoolean(AppPreferences.isOverlapTrigger, ctx)
        val blurIndicator = prefs.getBoolean(AppPreferences.isBlurIndicatorEnabled, ctx)
        val frameLogs = prefs.getBoolean(AppPreferences.isFrameLogsEnabled, ctx)
        val eisSupported = prefs.getBoolean(AppPreferences.isElectronicImageStabilizationSupported, ctx)
        val eisEnabled = prefs.getBoolean(AppPreferences.isElectronicImageStabilizationEnabled, ctx)
        val autoFocus = shared.getBoolean(AppPreferences.isAutoFocusEnabled, ctx)
        val auth = AuthManager.INSTANCE
        val internalUser = auth.isInternalUser(ctx)
        val saveDepthData = auth.isInternalUser(ctx) && prefs.getSaveDepthDataMode(ctx) == ArSession.TriState.TRUE
        val pointsDensity = shared.getInt(AppPreferences.depthPointsDensity, ctx)
        val camerasRed = shared.getInt(AppPreferences.cameraRedColor, ctx)
        val camerasGreen = shared.getInt(AppPreferences.cameraGreenColor, ctx)
        val camerasBlue = shared.getInt(AppPreferences.cameraBlueColor, ctx)
        // Colours come from 0 to 255 integers, with opacity as alpha: opacity 128 with 255, 0, 0
        // gives half-transparent red.
        val camerasColor = Color.valueOf(
            Color.argb(shared.getInt(AppPreferences.cameraOpacity, ctx), camerasRed, camerasGreen, camerasBlue)
        )
        val meshRed = shared.getInt(AppPreferences.meshRedColor, ctx)
        val meshGreen = shared.getInt(AppPreferences.meshGreenColor, ctx)
        val meshBlue = shared.getInt(AppPreferences.meshBlueColor, ctx)
        val meshColor = Color.valueOf(
            Color.argb(shared.getInt(AppPreferences.meshOpacity, ctx), meshRed, meshGreen, meshBlue)
        )
        val meshDensity = shared.getInt(AppPreferences.meshDensity, ctx)
        val meshPoints = shared.getBoolean(AppPreferences.meshShowPoints, ctx)
        val meshLines = shared.getBoolean(AppPreferences.meshShowWireframe, ctx)
        val meshTriangles = shared.getBoolean(AppPreferences.meshShowCompleteMesh, ctx)
        val newSettings = RendererSettingsData(
            showCameras, showMesh, distanceThreshold, angleThreshold, overlapPercent, showFeaturePoints,
            useGeospatial, overlapMode, blurIndicator, frameLogs, eisSupported, eisEnabled, autoFocus,
            internalUser, saveDepthData, pointsDensity, camerasColor, meshColor, meshDensity,
            meshPoints, meshLines, meshTriangles
        )
        settings = newSettings
        val data = activeData
        val trigger = data.captureTrigger
        trigger.movementThreshold = newSettings.distanceThreshold
        trigger.angleThreshold = newSettings.angleThreshold.toFloat()
        // Overlap is stored as a percentage and used as a fraction, so 60 becomes 0.6.
        trigger.overlapThreshold = newSettings.overlapValue / 100.0f
        trigger.triggerType = if (newSettings.isOverlapTriggered) CaptureTrigger.TriggerType.OVERLAP else CaptureTrigger.TriggerType.POSE
        activeData = data
        try {
            // A configuration error is logged, and the rest of the update still runs.
            arSession?.configure(settings)
        } catch (e: RuntimeException) {
            Logger.tree.error(e)
        }

        trailRenderer?.let { renderer ->
            renderer.isEnabled = settings.showCameraState
            val cameraColor = settings.camerasColor
            renderer.faceColor = cameraColor
            val fill = renderer.lineColor
            // The line colour keeps its RGB but its alpha is forced to 1, while the faces and both
            // materials take the chosen camera colour.
            renderer.lineColor = Color.valueOf(Color.argb(1f, fill.red(), fill.green(), fill.blue()))
            renderer.trianglesNode.material!!.apply { color = cameraColor; refresh() }
            renderer.linesNode.material!!.apply { color = cameraColor; refresh() }
        }
        gridRenderer?.let { grid ->
            grid.applyConfig(settings)
            val meshRenderer = gridRenderer!!
            val currentMeshColor = settings.meshColor
            meshRenderer.triangleNode?.material?.apply { color = currentMeshColor; refresh() }
            // Lines turn white and points turn green, each with the mesh colour's alpha.
            meshRenderer.gridLines?.material?.apply { color = meshRenderer.whiteWithAlpha(currentMeshColor.alpha()); refresh() }
            meshRenderer.crossLines?.material?.apply { color = meshRenderer.whiteWithAlpha(currentMeshColor.alpha()); refresh() }
            meshRenderer.rgbPoints?.material?.apply { color = meshRenderer.greenWithAlpha(currentMeshColor.alpha()); refresh() }
        }
        depthRenderer?.isEnabled = settings.showFeaturePointsState
    }

    /** Re-reads the stored settings, e.g. on returning from a settings screen. */
    open fun refresh() = updateSettings()

    open fun runWhenIdle(action: DeferredAction) {
        // Runs the action now when no image is being saved. Otherwise it parks the action in
        // pendingAction, replacing any earlier one, for clearPendingAction to run.
        if (!activeData.isSavingImage.get()) {
            action.run()
        } else {
            pendingAction = action
        }
    }

    /** runWhenIdle under the name the capture buttons and dialogs call. */
    open fun runOrDefer(action: DeferredAction) = runWhenIdle(action)

    /**
     * Declared as a fun interface so callers can pass lambdas.
     */
    fun interface DeferredAction { fun run() }
    /**
     * Has no members; the shown code always casts the host to MainActivity before using it.
     */
    interface ActivityHost
    /**
     * open lets drawArFrame build renderers and capture; pause is set when the image cap is
     * reached; close is the starting state and the one release sets.
     */
    enum class SessionState { open, pause, close }
}
