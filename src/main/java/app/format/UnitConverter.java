/*
 * Picks metric or imperial display units from the device locale's measurement system once, at
 * construction. It then converts metre altitudes and centimetre distances into that system and
 * supplies the matching unit symbol or localized label. Every conversion and symbol method reads
 * the public unitSystem field, so assigning it later switches all of them together.
 */
package app.format;

import android.content.res.Resources;
import android.icu.util.LocaleData;
import android.icu.util.ULocale;

import com.gardelio.R;

import java.util.Locale;

public class UnitConverter {

    public UnitSystem unitSystem;

    public UnitConverter() {
        // The locale is read only here, so a later change of the default locale does not affect an
        // existing instance.
        UnitSystem detectedUnitSystem = detectUnitSystem();
        switch (detectedUnitSystem) {
            case METRIC:
                unitSystem = UnitSystem.METRIC;
                break;
            case IMPERIAL:
                unitSystem = UnitSystem.IMPERIAL;
                break;
        }
    }

    public enum UnitSystem {
        METRIC,
        IMPERIAL
    }

    public enum DistanceUnit {
        /**
         * toString on these constants returns the name, so the names themselves serve as the
         * displayed symbols, for example "ft".
         */
        km,
        m, // meters
        cm,
        mi,
        ft, // feet
        in // inches
    }

    public enum LocalizedDistanceUnit {
        kilometers(R.string.units_km),
        meters(R.string.units_m),
        centimeters(R.string.units_cm),
        miles(R.string.units_mi),
        feet(R.string.units_ft),
        inches(R.string.units_in);
        private final int resourceId;

        LocalizedDistanceUnit(int resourceId) {
            this.resourceId = resourceId;
        }

        public String getLocalizedString(Resources resources) {
            return resources.getString(resourceId);
        }
    }

    public UnitSystem detectUnitSystem() {
        String measurementSystem = LocaleData.getMeasurementSystem(ULocale.forLocale(Locale.getDefault())).toString();
        // Only the US measurement system gives imperial; SI and any other system, including the UK
        // one, fall back to metric.
        if (measurementSystem.equals(LocaleData.MeasurementSystem.US.toString())) return UnitSystem.IMPERIAL;
        return UnitSystem.METRIC;
    }

    public String getAltitudeUnitSymbol() {
        switch (unitSystem) {
            case IMPERIAL:
                return DistanceUnit.ft.toString();
            default:
                return DistanceUnit.m.toString();
        }
    }

    public double toDisplayAltitude(double altitude) {
        switch (unitSystem) {
            case IMPERIAL:
                // Divides metres by 0.3048 metres per foot, so 100 m shows as about 328.08 ft.
                return altitude / 0.3048;
            default:
                return altitude;
        }
    }

    public String getDistanceUnitSymbol() {
        switch (unitSystem) {
            case IMPERIAL:
                return DistanceUnit.in.toString();
            default:
                return DistanceUnit.cm.toString();
        }
    }

    public double toDisplayDistance(double distance) {
        switch (unitSystem) {
            case IMPERIAL:
                // Divides centimetres by 2.54 per inch, so 10 cm shows as about 3.94 in.
                return distance / 2.54;
            default:
                return distance;
        }
    }

    public String getDistanceLabel(Resources resources) {
        switch (unitSystem) {
            case IMPERIAL:
                return LocalizedDistanceUnit.inches.getLocalizedString(resources);
            default:
                return LocalizedDistanceUnit.centimeters.getLocalizedString(resources);

        }
    }
}
