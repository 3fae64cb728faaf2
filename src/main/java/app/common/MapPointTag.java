/*
 * Marker tag carrying the MarkerType that MapPointInfoWindowAdapter uses to choose a popup color.
 */
package app.common;

public class MapPointTag {
    public MapPointTag(MarkerType pointType) {
        this.pointType = pointType;
    }
    public MarkerType pointType;
}
