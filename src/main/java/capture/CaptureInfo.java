package capture;

import android.location.Location;

import app.tracking.ArFrameState;
import matrix4.Matrix4;

/**
 * The location of one capture, derived from its AR camera pose and a GPS fix taken at a known AR
 * pose (the origin).
 *
 * The AR world frame is gravity aligned, with +Y up, but its heading is arbitrary and nothing
 * here tells it. So only the height difference between the two poses moves the location: the
 * capture gets the origin's latitude and longitude, the origin's altitude plus the rise in Y, and
 * a horizontal accuracy widened by the horizontal distance between the poses, since the direction
 * of that distance is unknown. Without an origin fix, the fix is taken as latitude, longitude
 * and altitude 0 at the AR world origin.
 *
 * @param cameraPose Pose of the camera at capture; its translation is row 3, as Matrix4 keeps it
 * @param originPose AR pose at which originGps was taken, or null
 * @param originGps GPS fix of the origin, or null
 * @param rtkSuffix Name of the RTK source, written into the Exif Model tag, or null
 */
public final class CaptureInfo {

    public final Matrix4 cameraPose;
    public final ArFrameState originPose;
    public final Location originGps;
    public final String rtkSuffix;

    public CaptureInfo(Matrix4 cameraPose, ArFrameState originPose, Location originGps, String rtkSuffix) {
        this.cameraPose = cameraPose;
        this.originPose = originPose;
        this.originGps = originGps;
        this.rtkSuffix = rtkSuffix;
    }

    public Location getLocation() {
        float originX = 0f;
        float originY = 0f;
        float originZ = 0f;
        if (this.originPose != null) {
            originX = this.originPose.camera.getM30();
            originY = this.originPose.camera.getM31();
            originZ = this.originPose.camera.getM32();
        }
        float dx = this.cameraPose.getM30() - originX;
        float dy = this.cameraPose.getM31() - originY;
        float dz = this.cameraPose.getM32() - originZ;
        float horizontalDistance = (float) Math.sqrt(dx * dx + dz * dz);

        Location location;
        if (this.originGps != null) {
            location = new Location(this.originGps);
        } else {
            location = new Location((String) null);
            location.setLatitude(0.0);
            location.setLongitude(0.0);
            location.setAltitude(0.0);
        }
        location.setAltitude(location.getAltitude() + dy);
        if (location.hasAccuracy()) {
            location.setAccuracy(location.getAccuracy() + horizontalDistance);
        }
        return location;
    }

    public Location toLocation() {
        return getLocation();
    }

    public Location computeLocation() {
        return getLocation();
    }

    public Location compute() {
        return getLocation();
    }
}
