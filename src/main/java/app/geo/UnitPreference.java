/*
 * Picks the default length unit from the detected unit system: meters for metric and international
 * feet for any other system.
 */
package app.geo;

import app.format.UnitConverter;

public class UnitPreference {
    public static AxisUnit defaultUnit() {
        UnitConverter unitConverter = new UnitConverter();
        UnitConverter.UnitSystem system = unitConverter.detectUnitSystem();

        AxisUnit unit;
        if (system.equals(UnitConverter.UnitSystem.METRIC)) {
            unit = AxisUnit.METER;
        } else {
            unit = AxisUnit.FOOT_INTERNATIONAL;
        }

        return unit;
    }
}
