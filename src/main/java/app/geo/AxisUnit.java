package app.geo;

/**
 * Units an axis may carry; convertValue converts only between meters and feet.
 */
public enum AxisUnit {

    METER,

    /**
     * 1 international foot = 0.3048 meter.
     */
    FOOT_INTERNATIONAL,

    /**
     * 1 US survey foot = 1200 / 3937 meter.
     */
    FOOT_SURVEY_US,

    /**
     * 1 degree = Pi/180 rad.
     */
    DEGREE,

    UNKNOWN
}
