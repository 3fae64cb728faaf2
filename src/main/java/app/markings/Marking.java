/*
 * Holds one immutable marking: a point name, the image it sits on, and its easting and northing as
 * floats.
 */
package app.markings;

public final class Marking
{
    public Marking(String gcp, String image, float easting, float northing, float zoomFactor)
    {
        this.gcp = gcp;
        this.image = image;
        this.easting = easting;
        this.northing = northing;
    }

    public final String gcp;
    public final String image;
    public final float easting;
    public final float northing;
}
