/*
 * Maps the four compass directions to their one-letter codes, which getValue returns unchanged.
 */
package gnss.message;

public enum CardinalDirection {
    CoordinateEast("E"),

    CoordinateNorth("N"),
    CoordinateSouth("S"),
    CoordinateWest("W")
;

    private final String value;
    CardinalDirection(String value) {
        this.value=value;
    };
    public final String getValue() {
        return this.value;
    }
}
