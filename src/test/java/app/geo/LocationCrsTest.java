/*
 * Checks LocationCrs.convertValue between metres and the international and US survey foot in both
 * directions, and that pairs with no metre side come back unchanged.
 */
package app.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Unit conversion of imported and measured coordinates. */
public class LocationCrsTest {
    @Test
    public void metresAndEachFootConvertBothWays() {
        // An international foot is 0.3048 m, so 100 m is 100 / 0.3048 = 328.0839895 ft.
        assertEquals(328.0839895, LocationCrs.convertValue(100, AxisUnit.METER, AxisUnit.FOOT_INTERNATIONAL), 1e-7);
        assertEquals(30.48, LocationCrs.convertValue(100, AxisUnit.FOOT_INTERNATIONAL, AxisUnit.METER), 1e-7);
        // A US survey foot is 1200/3937 m, so 100 m is 100 × 3937 / 1200 = 328.08333333 ft.
        assertEquals(328.08333333, LocationCrs.convertValue(100, AxisUnit.METER, AxisUnit.FOOT_SURVEY_US), 1e-7);
        assertEquals(100 * 1200.0 / 3937.0, LocationCrs.convertValue(100, AxisUnit.FOOT_SURVEY_US, AxisUnit.METER), 1e-7);
    }

    @Test
    public void pairsWithoutMetresPassUnchanged() {
        assertEquals(100, LocationCrs.convertValue(100, AxisUnit.FOOT_INTERNATIONAL, AxisUnit.FOOT_SURVEY_US), 0);
        assertEquals(46.5, LocationCrs.convertValue(46.5, AxisUnit.DEGREE, AxisUnit.METER), 0);
    }
}
