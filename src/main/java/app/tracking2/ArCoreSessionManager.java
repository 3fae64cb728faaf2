/*
 * Runs an ARCore session behind the ArSession interface. The constructor creates the session, and
 * configure and selectCameraConfig set it up. update is then called each frame: it advances the
 * session, stores the frame and turns the camera's tracking into an ArSample. acquireCameraImage,
 * acquireRawDepthImage and hitTest all read that stored frame, so they fail before the first
 * update. imageSaver and geospatial are never assigned here and must be set before captureImage or
 * getLocation is called. Checked ARCore exceptions are rethrown as RuntimeException wrapping a
 * Throwable, so the original cause is two getCause calls down.
 */
package app.tracking2;

import android.content.Context;
import android.location.Location;
import android.media.Image;

import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Earth;
import com.google.ar.core.Frame;
import com.google.ar.core.GeospatialPose;
import com.google.ar.core.HitResult;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.DeadlineExceededException;
import com.google.ar.core.exceptions.FatalException;
import com.google.ar.core.exceptions.MetadataNotFoundException;
import com.google.ar.core.exceptions.NotYetAvailableException;
import com.google.ar.core.exceptions.ResourceExhaustedException;
import com.google.ar.core.exceptions.SessionNotPausedException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

import sorting.TextureSizeComparator;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import camera.CameraIntrinsics;

import app.vector.Point3;
import app.vector.Vec4;

import app.ar.ArSession;
import geo.ArCoreConfigurator;
import capture.ImageSaver;
import capture.AnchorImageSource;
import me.RendererSettingsData;
import logging.Logger2;

import app.geometry.FloatVector3;
import matrix4.Matrix4;
import app.tracking.ArFrameState;
import app.tracking.ArSample;
import app.tracking.TrackingFrame;
import com.google.ar.core.ImageMetadata;

public class ArCoreSessionManager extends ArSession
{
	public Context context;
	public Session session;
	public Frame frame;
	public Earth earth;
	public ArCoreConfigurator geospatial;
	public ImageSaver imageSaver;

	public ArCoreSessionManager (Context context)
	{
		this.context = context;
		
		try
		{
			session = new Session(context);
		}
		catch (UnavailableArcoreNotInstalledException | UnavailableSdkTooOldException | UnavailableApkTooOldException | UnavailableDeviceNotCompatibleException e)
		{
			// An install or compatibility failure leaves no usable manager, because construction
			// itself throws.
			throw new RuntimeException(new Throwable(e));
		}
	}

	public static Matrix4 poseToMatrix (Pose p)
	{
				// A missing pose gives a default-constructed Matrix4 instead of null.
				if (p == null) return new Matrix4();
				float[] matrix = new float[16];
				// Pose.toMatrix fills the 16 floats as a column-major 4x4 transform starting at
				// offset 0.
				p.toMatrix(matrix, 0);
				return new Matrix4(matrix, false);
	}

	@Override
	public Image acquireCameraImage ()
	{
		try
		{
			// The Image comes from the frame stored by the last update. The caller owns it and
			// should close it, because ARCore throws ResourceExhaustedException when too many
			// camera images are held open.
			return frame.acquireCameraImage();
		}
		catch (NotYetAvailableException | DeadlineExceededException | ResourceExhaustedException e)
		{
			throw new RuntimeException(new Throwable(e));
		}
	}
	
	@Override
	public Image acquireRawDepthImage ()
	{
		try
		{
			// Raw depth needs a depth mode. configure disables depth on devices that do not
			// support AUTOMATIC, and this call then fails with a wrapped exception.
			return frame.acquireRawDepthImage16Bits();
		}
		catch (NotYetAvailableException | IllegalStateException e)
		{
			throw new RuntimeException(new Throwable(e));
		}
	}
	
	@Override
	public int[] selectCameraConfig ()
	{
		EnumSet<CameraConfig.TargetFps> filterFps = EnumSet.of(CameraConfig.TargetFps.TARGET_FPS_30, CameraConfig.TargetFps.TARGET_FPS_60);
		CameraConfigFilter cameraConfigFilter = new CameraConfigFilter(session).setTargetFps(filterFps);
		List<CameraConfig> configs = session.getSupportedCameraConfigs(cameraConfigFilter);
		ArrayList<CameraConfig> filteredConfigs = new ArrayList<>(configs);
		// The filter removes configs whose CPU image and GPU texture differ in both width and
		// height. For example, image 640x480 with texture 1920x1080 is removed, while image
		// 1920x1080 with texture 1920x1080 is kept.
		filteredConfigs.removeIf(CameraConfigAspectFilter.sizeMismatchFilter);
		filteredConfigs.sort(CameraConfigWidthComparator.widthComparator);
		// If nothing passes the filter, the method falls back to every config at 30 or 60 fps,
		// ordered by TextureSizeComparator. If that list is also empty, get(0) throws.
		if (filteredConfigs.size() < 1)
		{
			Logger2.log.debug("No camera matches, getting biggest texture");
			filteredConfigs = new ArrayList<>(configs);
			filteredConfigs.sort(TextureSizeComparator.byTextureSize);
		}
		CameraConfig config = filteredConfigs.get(0);
		Logger2.log.debug("Selected CameraConfig CPU image size:" + config.getImageSize() + " GPU texture size:" + config.getTextureSize());
		// setCameraConfig needs a paused session. applyCameraConfig resumes the session
		// afterwards, so it is running again when this method returns.
		pause();
		applyCameraConfig(config);
		// The dimensions returned are the CPU image size, not the GPU texture size.
		int[] dimensions = {config.getImageSize().getWidth(), config.getImageSize().getHeight()};
		Logger2.log.debug("ArCore ImageDimensions: " + dimensions[0] + " " + dimensions[1]);
		return dimensions;
	}
	
	@Override
	public void configure (RendererSettingsData settings)
	{
		// The Config is edited locally and takes effect only when session.configure is called at
		// the end.
		Config config = session.getConfig();
		
		// Focus and geospatial modes are changed only when the setting disagrees with the current
		// mode, and are otherwise left as they are.
		if (settings.isAutoFocusEnabled == true && config.getFocusMode() == Config.FocusMode.FIXED)
		{
			config.setFocusMode(Config.FocusMode.AUTO);
		}
		else if (settings.isAutoFocusEnabled == false && config.getFocusMode() == Config.FocusMode.AUTO)
		{
			config.setFocusMode(Config.FocusMode.FIXED);
		}
		
		if (settings.useGeospatial == true && config.getGeospatialMode() == Config.GeospatialMode.DISABLED)
		{
			config.setGeospatialMode(Config.GeospatialMode.ENABLED);
		}
		else if (settings.useGeospatial == false && config.getGeospatialMode() == Config.GeospatialMode.ENABLED)
		{
			config.setGeospatialMode(Config.GeospatialMode.DISABLED);
		}
		
		// Depth is used whenever the device supports it, regardless of settings.
		if (session.isDepthModeSupported(Config.DepthMode.AUTOMATIC))
		{
			config.setDepthMode(Config.DepthMode.AUTOMATIC);
		}
		else
		{
			config.setDepthMode(Config.DepthMode.DISABLED);
		}
		
		config.setLightEstimationMode(Config.LightEstimationMode.AMBIENT_INTENSITY);
		
		// EIS is switched on only when the settings mark it as both supported and enabled.
		// Otherwise the existing mode is left unchanged.
		if (settings.isElectronicImageStabilizationSupported == true && settings.isElectronicImageStabilizationEnabled == true)
		{
			config.setImageStabilizationMode(Config.ImageStabilizationMode.EIS);
		}
		
		session.configure(config);
	}
	
	@Override
	public void captureImage (final ArFrameState state, int sequence)
	{
		try
		{
			// Anchor placed 2 units in front of the camera
			Vec4 v = new Vec4(0.0f, 0.0f, -2.0f, 1.0f);
			// The w of 1 makes this a point, so the camera's translation applies as well as its
			// rotation.
			Point3 p = state.camera.transform(v);
			// The anchor copies the camera's orientation from the state's quaternion, passed in x,
			// y, z, w order as Pose expects.
			Anchor anchor = session.createAnchor(new Pose(new float[]{p.x.floatValue(), p.y.floatValue(), p.z.floatValue()}, new float[]{state.rotationX, state.rotationY, state.rotationZ, state.rotationW}));
			// Sequence numbers start at zero while file names start at one. For example, sequence
			// 41 gives Image_000042.jpg.
			String filename = "Image_" + String.format("%06d", sequence + 1) + ".jpg";
			AnchorImageSource source = new AnchorImageSource(new AnchorWrapper(anchor));
			imageSaver.save(filename, source, state);
		}
		catch (com.google.ar.core.exceptions.FatalException e)
		{
			throw new RuntimeException(new Throwable(e));
		}
	}
	
	@Override
	public Location getLocation ()
	{
		// A Location is always returned. Without a geospatial pose its coordinates stay at
		// Location's defaults.
		Location location = new Location("GEOSPATIAL");
		GeospatialPose geospatialPose = geospatial.geospatialPose;
		
		if (geospatialPose != null)
		{
			location.setLongitude(geospatialPose.getLongitude());
			location.setLatitude(geospatialPose.getLatitude());
			location.setAltitude(geospatialPose.getAltitude());
		}
		
		return location;
	}
	
	@Override
	public FloatVector3 hitTest (float x, float y)
	{
		// x and y are view coordinates in pixels. ARCore orders hits nearest first, so get(0) is
		// the closest surface.
		List<HitResult> hits = frame.hitTest(x, y);
		
		if (hits.size() == 0)
		{
			return null;
		}
		else
		{
			// Only the hit position is returned, and its orientation is dropped. An empty hit list
			// gives null.
			return new FloatVector3(hits.get(0).getHitPose().tx(), hits.get(0).getHitPose().ty(), hits.get(0).getHitPose().tz());
		}
	}
	
	@Override
	public void pause ()
	{
		if (session != null)
		{
			Logger2.log.info("ARCore debug - Pausing session");
			session.pause();
		}
		else
		{
			Logger2.log.info("ARCore debug - Cannot pause a null session");
		}
	}
	
	@Override
	public void resume ()
	{
		if (session != null)
		{
			Logger2.log.info("ARCore debug - Resuming session");
			
			try
			{
				session.resume();
			}
			catch (CameraNotAvailableException | com.google.ar.core.exceptions.FatalException | SecurityException | IllegalStateException e)
			{
				// applyCameraConfig catches this wrapped exception and logs it, so a failed resume
				// there does not reach the caller.
				throw new RuntimeException(new Throwable(e));
			}
		}
		else
		{
			Logger2.log.info("ARCore debug - Cannot resume a null session");
		}
	}
	
	@Override
	public ArSample update ()
	{
		try
		{
			// The frame is kept in a field because the image, depth and hit-test methods read it
			// between updates.
			frame = session.update();
		}
		catch (CameraNotAvailableException e)
		{
			throw new RuntimeException(new Throwable(e));
		}
		
		Camera camera = frame.getCamera();
		// valueOf by name requires TrackingState and TrackingFailure to use ARCore's constant
		// names. Otherwise it throws IllegalArgumentException.
		TrackingFrame.TrackingState trackingState = TrackingFrame.TrackingState.valueOf(camera.getTrackingState().name());
		TrackingFrame.TrackingFailure trackingFailureReason = TrackingFrame.TrackingFailure.valueOf(camera.getTrackingFailureReason().name());
		Pose pose = camera.getPose();
		float[] translation = new float[3];
		pose.getTranslation(translation, 0);
		float[] rotation = new float[4];
		pose.getRotationQuaternion(rotation, 0);
		ArFrameState arFrameState = new ArFrameState(poseToMatrix(pose));
		float[] projectionMatrix = new float[16];
		// The near and far clip planes are 0.01 and 1000 in ARCore world units, which are meters.
		camera.getProjectionMatrix(projectionMatrix, 0, 0.01f, 1000f);
		float[] viewMatrix = new float[16];
		camera.getViewMatrix(viewMatrix, 0);
		CameraIntrinsics cameraIntrinsics = new CameraIntrinsics(camera.getImageIntrinsics().getFocalLength(), camera.getImageIntrinsics().getPrincipalPoint(), camera.getImageIntrinsics().getImageDimensions(), new float[]{0.000001f, 0, 0, 0, 0});
		TrackingFrame trackingFrame = new TrackingFrame(trackingState, trackingFailureReason, arFrameState, projectionMatrix, viewMatrix, cameraIntrinsics);
		
		try
		{
			// If the frame's image metadata or exposure time is not available yet, the whole
			// sample fails with a RuntimeException instead of returning partial data.
			return new ArSample(trackingFrame, frame.getImageMetadata().getLong(ImageMetadata.SENSOR_EXPOSURE_TIME), frame.getTimestamp(), frame.getLightEstimate().getPixelIntensity());
		}
		catch (NotYetAvailableException | MetadataNotFoundException e)
		{
			throw new RuntimeException(new Throwable(e));
		}
	}
	
	/**
	 * Sets the camera config and then resumes the session. If the session was still running, it
	 * pauses and calls itself again, and that nested call resumes too. A null session does
	 * nothing.
	 */
	public final void applyCameraConfig (CameraConfig config)
	{
		if (session != null)
		{
			try
			{
				session.setCameraConfig(config);
				Logger2.log.info("ARCore debug - Changed session camera config");
			}
			catch (SessionNotPausedException e)
			{
				Logger2.log.info("ARCore debug - Cannot change session camera config, NotYetPausedException");
				pause();
				applyCameraConfig(config);
			}
			
			try
			{
				resume();
			}
			catch (RuntimeException e)
			{
				// Resume failures are logged rather than thrown, so the caller carries on even if
				// the session did not restart.
				Logger2.log.error(e);
			}
		}
	}
}
