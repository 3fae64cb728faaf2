/*
 * Immutable value object holding receiver settings for a peripheral: a message rate, an elevation
 * angle, seven on/off flags and a dynamic type. The full constructor rejects null for the three
 * object fields, and the no-argument constructor fills in a fixed default set. equals, hashCode
 * and toString cover all ten fields, so two configurations are equal exactly when every field
 * matches.
 */
package app.peripheral;

import checks.Preconditions2;
import satellite.Angle;
import bg.DynamicType;
import bg.RateOfChangeMessages;

public final class PeripheralConfiguration {
    public final RateOfChangeMessages rateOfChangeMessages;

    public final Angle elevationValue;

    public final boolean glonassActivate;

    public final boolean beidouActivate;

    public final boolean galileoActivate;

    public final boolean qzssActivate;

    public final boolean sbassActivate;

    public final boolean navDOPActivate;

    public final boolean navPVTActivate;

    public final DynamicType dynamicType;

    public PeripheralConfiguration(RateOfChangeMessages rateOfChangeMessages,
                                   Angle elevationValue,
                                   boolean glonassActivate,
                                   boolean beidouActivate,
                                   boolean galileoActivate,
                                   boolean qzssActivate,
                                   boolean sbassActivate,
                                   boolean navDOPActivate,
                                   boolean navPVTActivate,
                                   DynamicType dynamicType) {
        // Only the object fields need checks because the seven booleans cannot be null; a null
        // argument stops construction before any field is assigned.
        Preconditions2.checkNotNull(rateOfChangeMessages, "rateOfChangeMessages");
        Preconditions2.checkNotNull(elevationValue, "elevationValue");
        Preconditions2.checkNotNull(dynamicType, "dynamicType");

        this.rateOfChangeMessages = rateOfChangeMessages;
        this.elevationValue = elevationValue;
        this.glonassActivate = glonassActivate;
        this.beidouActivate = beidouActivate;
        this.galileoActivate = galileoActivate;
        this.qzssActivate = qzssActivate;
        this.sbassActivate = sbassActivate;
        this.navDOPActivate = navDOPActivate;
        this.navPVTActivate = navPVTActivate;
        this.dynamicType = dynamicType;
    }

    /**
     * Defaults: rate HZ_07, elevation ANGLE_10, all seven flags true and dynamic type PEDESTRIAN.
     */
    public PeripheralConfiguration() {
        this(RateOfChangeMessages.HZ_07, Angle.ANGLE_10, true, true, true, true, true, true, true, DynamicType.PEDESTRIAN);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof PeripheralConfiguration)) {
            return false;
        }

        PeripheralConfiguration _this = (PeripheralConfiguration) other;
        // The three object fields are compared with ==, that is by identity, and the seven flags
        // by value.
        return rateOfChangeMessages == _this.rateOfChangeMessages &&
                elevationValue == _this.elevationValue &&
                glonassActivate == _this.glonassActivate &&
                beidouActivate == _this.beidouActivate &&
                galileoActivate == _this.galileoActivate &&
                qzssActivate == _this.qzssActivate &&
                sbassActivate == _this.sbassActivate &&
                navDOPActivate == _this.navDOPActivate &&
                navPVTActivate == _this.navPVTActivate &&
                dynamicType == _this.dynamicType;
    }

    public int hashCode() {
        // Folds the fields in declaration order with the usual multiplier 31, each flag adding 1
        // or 0; starting from r, glonass true then beidou false gives (r * 31 + 1) * 31 + 0.
        // Products wrap on int overflow, which changes only the hash value.
        int result = rateOfChangeMessages.hashCode();
        result = result * 31 + elevationValue.hashCode();
        result = result * 31 + (glonassActivate ? (byte) 1 : (byte) 0);
        result = result * 31 + (beidouActivate ? (byte) 1 : (byte) 0);
        result = result * 31 + (galileoActivate ? (byte) 1 : (byte) 0);
        result = result * 31 + (qzssActivate ? (byte) 1 : (byte) 0);
        result = result * 31 + (sbassActivate ? (byte) 1 : (byte) 0);
        result = result * 31 + (navDOPActivate ? (byte) 1 : (byte) 0);
        result = result * 31 + (navPVTActivate ? (byte) 1 : (byte) 0);
        result = result * 31 + dynamicType.hashCode();

        return result;
    }

    public String toString() {
        // Yields PeripheralConfiguration(rateOfChangeMessages=..., ..., dynamicType=...) with
        // every field in declaration order, printed through its own toString.
        return ("PeripheralConfiguration(rateOfChangeMessages=" +
                rateOfChangeMessages +
                ", elevationValue=" +
                elevationValue +
                ", glonassActivate=" +
                glonassActivate +
                ", beidouActivate=" +
                beidouActivate +
                ", galileoActivate=" +
                galileoActivate +
                ", qzssActivate=" +
                qzssActivate +
                ", sbassActivate=" +
                sbassActivate +
                ", navDOPActivate=" +
                navDOPActivate +
                ", navPVTActivate=" +
                navPVTActivate +
                ", dynamicType=" +
                dynamicType +
                ")");
    }
}
