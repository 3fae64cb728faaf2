package db;

import com.sun.jna.Structure;

/**
 * Structure containing one location obtained by the front end, with yaw/pitch/roll and omega/phi/kappa angles
 */
@Structure.FieldOrder({"name", "time", "latitude", "longitude", "altitude", "xyAccuracy",
        "zAccuracy", "yaw", "pitch", "roll", "omega", "phi", "kappa"})
public class ImageLocation extends Structure {
    // With 8-byte pointers the layout is name 8 + six doubles 48 + six floats 24 = 80 bytes. That
    // is already a multiple of 8, so there is no trailing padding. Reordering doubles and floats
    // would shift every later offset.
    public String name;         // name (or id or timestamp) of the image
    public double time;         // timestamp
    public double latitude;     // latitude of the gps position
    public double longitude;    // longitude of the gps position
    public double altitude;     // altitude of the gps position
    public double xyAccuracy;   // accuracy in meters on the latitude/longitude
    public double zAccuracy;    // accuracy in meters on the altitude
    public float yaw;           // rotation around z-axis, 0 when north
    public float pitch;         // rotation around x-axis (new x), 0 when perpendicular to gravity
    public float roll;          // rotation around new y-axis, 0 when aligned with gravity
    public float omega;         // rotation angle
    public float phi;           // rotation angle
    public float kappa;         // rotation angle

    // Used where locations are passed or returned by pointer, such as ImageLocationArray.array.
    public static class ImageLocationByReference extends ImageLocation implements Structure.ByReference {}
    // Copy of ImageLocation but defined as ByValue
    public static class ImageLocationByValue extends ImageLocation implements Structure.ByValue {}

    // Convenience form of the static copy below.
    public ImageLocationByValue toByValue() {
        return ImageLocation.toByValue(this);
    }

    // Copies every field into a new ByValue instance, because transformMatrix declares
    // ImageLocationByValue. The name String is shared, not duplicated.
    public static ImageLocationByValue toByValue(ImageLocation in) {
        ImageLocationByValue out = new ImageLocationByValue();
        out.name = in.name;
        out.time = in.time;
        out.latitude = in.latitude;
        out.longitude = in.longitude;
        out.altitude = in.altitude;
        out.xyAccuracy = in.xyAccuracy;
        out.zAccuracy = in.zAccuracy;
        out.yaw = in.yaw;
        out.pitch = in.pitch;
        out.roll = in.roll;
        out.omega = in.omega;
        out.phi = in.phi;
        out.kappa = in.kappa;

        return out;
    }

    @Override
    public String toString() {
        return "ImageLocationJNA{" +
                "name='" + name + '\'' +
                ", time=" + time +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", xyAccuracy=" + xyAccuracy +
                ", zAccuracy=" + zAccuracy +
                ", yaw=" + yaw +
                ", pitch=" + pitch +
                ", roll=" + roll +
                ", omega=" + omega +
                ", phi=" + phi +
                ", kappa=" + kappa +
                '}';
    }

}
