/*
 * Immutable value object that merges one GGA fix, the gstMessage error statistics and optional
 * satellite DOP and PVT data into a single flat record of 25 nullable fields. The constructor
 * copies values straight across and turns any absent optional block into null fields. The raw GGA
 * and gstMessage sentences are kept beside the parsed values. equals, hashCode and toString all
 * cover every field in declaration order, so equals and hashCode agree field by field.
 */
package app.gnss2;

import gga.TimestampedFix;

import app.gps2.FixQuality;

import tracker.CoordinateVector;
import tracker.GgaMessage;
import tracker.GsaMessage;

import kotlin.jvm.internal.Intrinsics;

public final class ExtendedNmeaMessage {
    /**
     * The timestamp comes from the GGA message, not from gstMessage.
     */
    public final TimestampedFix time;
    /**
     * rms through altitudeError are copied unchanged from gstMessage.
     */
    public final Double rms;
    public final Double semiMajor1SigmaError;
    public final Double semiMinor1SigmaError;
    public final Double errorEllipseOrientation;
    public final Double latitudeError;
    public final Double longitudeError;
    public final Double altitudeError;
    /**
     * satelliteCount and the three velocities come from satelliteMessage.pvt, and the three DOPs
     * from satelliteMessage.dop. Each is null when satelliteMessage or its block is missing.
     */
    public final Integer satelliteCount;
    public final Double horizontalDop;
    public final Double verticalDop;
    public final Double positionDop;
    /**
     * Null when the GGA message carries no accuracy block.
     */
    public final Double horizontalAccuracy;
    public final Double verticalAccuracy;
    public final CoordinateVector location;
    public final Double referenceAltitude;
    public final Double geoidSeparation;
    public final Double correctionAge;
    public final Integer correctionStationId;
    public final FixQuality quality;
    public final Double northVelocity;
    public final Double eastVelocity;
    public final Double downVelocity;
    /**
     * Unparsed source sentences, kept alongside the parsed fields.
     */
    public final String rawGga;
    public final String rawGst;

    /**
     * ggaMessage and gstMessage are dereferenced directly and must be non-null; only
     * satelliteMessage may be null. For example, a satelliteMessage with a dop block but no pvt
     * fills the three DOP fields, while satelliteCount and all velocities stay null.
     */
    public ExtendedNmeaMessage(GsaMessage gstMessage, GgaMessage ggaMessage, SatelliteMessage satelliteMessage) {
        this.time = ggaMessage.time;
        this.rms = gstMessage.rms;
        this.semiMajor1SigmaError = gstMessage.semiMajor1SigmaError;
        this.semiMinor1SigmaError = gstMessage.semiMinor1SigmaError;
        this.errorEllipseOrientation = gstMessage.errorEllipseOrientation;
        this.latitudeError = gstMessage.latitudeError;
        this.longitudeError = gstMessage.longitudeError;
        this.altitudeError = gstMessage.altitudeError;
        // d holds downVelocity and stays null unless a pvt block is present, the same rule the
        // other pvt fields follow.
        Double d = null;
        // Each optional field checks satelliteMessage itself before its sub-block, so a null
        // satelliteMessage leaves all seven satellite-derived fields null instead of throwing.
        if (satelliteMessage == null || satelliteMessage.pvt == null) {
            this.satelliteCount = null;
        } else {
            this.satelliteCount = satelliteMessage.pvt.satelliteCount;
        }
        if (satelliteMessage == null || satelliteMessage.dop == null) {
            this.horizontalDop = null;
        } else {
            this.horizontalDop = satelliteMessage.dop.horizontalDop;
        }
        if (satelliteMessage == null || satelliteMessage.dop == null) {
            this.verticalDop = null;
        } else {
            this.verticalDop = satelliteMessage.dop.verticalDop;
        }
        if (satelliteMessage == null || satelliteMessage.dop == null) {
            this.positionDop = null;
        } else {
            this.positionDop = satelliteMessage.dop.positionDop;
        }
        // Both accuracies read the one shared accuracy block, so they are either both taken from
        // it or both null.
        if (ggaMessage.accuracy != null) {
            this.horizontalAccuracy = ggaMessage.accuracy.horizontal;
        } else {
            this.horizontalAccuracy = null;
        }
        if (ggaMessage.accuracy != null) {
            this.verticalAccuracy = ggaMessage.accuracy.vertical;
        } else {
            this.verticalAccuracy = null;
        }
        // location, the altitudes, the correction data and quality come from the GGA message
        // unchanged.
        this.location = ggaMessage.location;
        this.referenceAltitude = ggaMessage.referenceAltitude;
        this.geoidSeparation = ggaMessage.geoidSeparation;
        this.correctionAge = ggaMessage.correctionAge;
        this.correctionStationId = ggaMessage.correctionStationID;
        this.quality = ggaMessage.quality;
        if (satelliteMessage == null || satelliteMessage.pvt == null) {
            this.northVelocity = null;
        } else {
            this.northVelocity = satelliteMessage.pvt.northVelocity;
        }
        if (satelliteMessage == null || satelliteMessage.pvt == null) {
            this.eastVelocity = null;
        } else {
            this.eastVelocity = satelliteMessage.pvt.eastVelocity;
        }
        if (satelliteMessage != null && satelliteMessage.pvt != null) {
            d = satelliteMessage.pvt.downVelocity;
        }
        this.downVelocity = d;
        this.rawGga = ggaMessage.raw;
        this.rawGst = gstMessage.raw;
    }

    @Override
    public boolean equals(Object object) {
        // Identical references are equal without comparing any fields.
        if (this == object) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(object instanceof ExtendedNmeaMessage)) {
            return false;
        }
        // Intrinsics.areEqual is null-safe: two nulls match, and one null does not. For Double
        // fields it uses Double.equals, so NaN matches NaN but 0.0 and -0.0 differ, which hashCode
        // mirrors through Double.hashCode.
        ExtendedNmeaMessage other = (ExtendedNmeaMessage) object;

        // Compares every field; quality uses reference comparison, all others go through Intrinsics.areEqual.
        return Intrinsics.areEqual(this.time, other.time) && Intrinsics.areEqual(this.rms, other.rms) &&
                Intrinsics.areEqual(this.semiMajor1SigmaError, other.semiMajor1SigmaError) && Intrinsics.areEqual(this.semiMinor1SigmaError, other.semiMinor1SigmaError) &&
                Intrinsics.areEqual(this.errorEllipseOrientation, other.errorEllipseOrientation) && Intrinsics.areEqual(this.latitudeError, other.latitudeError) &&
                Intrinsics.areEqual(this.longitudeError, other.longitudeError) && Intrinsics.areEqual(this.altitudeError, other.altitudeError) &&
                Intrinsics.areEqual(this.satelliteCount, other.satelliteCount) && Intrinsics.areEqual(this.horizontalDop, other.horizontalDop) &&
                Intrinsics.areEqual(this.verticalDop, other.verticalDop) && Intrinsics.areEqual(this.positionDop, other.positionDop) &&
                Intrinsics.areEqual(this.horizontalAccuracy, other.horizontalAccuracy) && Intrinsics.areEqual(this.verticalAccuracy, other.verticalAccuracy) &&
                Intrinsics.areEqual(this.location, other.location) && Intrinsics.areEqual(this.referenceAltitude, other.referenceAltitude) &&
                Intrinsics.areEqual(this.geoidSeparation, other.geoidSeparation) && Intrinsics.areEqual(this.correctionAge, other.correctionAge) &&
                Intrinsics.areEqual(this.correctionStationId, other.correctionStationId) && this.quality == other.quality &&
                Intrinsics.areEqual(this.northVelocity, other.northVelocity) &&
                Intrinsics.areEqual(this.eastVelocity, other.eastVelocity) && Intrinsics.areEqual(this.downVelocity, other.downVelocity) &&
                Intrinsics.areEqual(this.rawGga, other.rawGga) && Intrinsics.areEqual(this.rawGst, other.rawGst);
    }

    @Override
    public int hashCode() {
        // i is the zero that a null rawGst contributes to the final step.
        int i = 0;
        // Standard 31-based fold over all 25 fields in declaration order, where a null field adds
        // 0 and int overflow wraps silently. For example, with only time set to hash h, the result
        // is h * 31^24 wrapped to 32 bits, since each of the 24 later steps multiplies by 31 and
        // adds 0.
        int result = this.time == null ? 0 : this.time.hashCode();
        result = result * 31 + (this.rms == null ? 0 : this.rms.hashCode());
        result = result * 31 + (this.semiMajor1SigmaError == null ? 0 : this.semiMajor1SigmaError.hashCode());
        result = result * 31 + (this.semiMinor1SigmaError == null ? 0 : this.semiMinor1SigmaError.hashCode());
        result = result * 31 + (this.errorEllipseOrientation == null ? 0 : this.errorEllipseOrientation.hashCode());
        result = result * 31 + (this.latitudeError == null ? 0 : this.latitudeError.hashCode());
        result = result * 31 + (this.longitudeError == null ? 0 : this.longitudeError.hashCode());
        result = result * 31 + (this.altitudeError == null ? 0 : this.altitudeError.hashCode());
        result = result * 31 + (this.satelliteCount == null ? 0 : this.satelliteCount.hashCode());
        result = result * 31 + (this.horizontalDop == null ? 0 : this.horizontalDop.hashCode());
        result = result * 31 + (this.verticalDop == null ? 0 : this.verticalDop.hashCode());
        result = result * 31 + (this.positionDop == null ? 0 : this.positionDop.hashCode());
        result = result * 31 + (this.horizontalAccuracy == null ? 0 : this.horizontalAccuracy.hashCode());
        result = result * 31 + (this.verticalAccuracy == null ? 0 : this.verticalAccuracy.hashCode());
        result = result * 31 + (this.location == null ? 0 : this.location.hashCode());
        result = result * 31 + (this.referenceAltitude == null ? 0 : this.referenceAltitude.hashCode());
        result = result * 31 + (this.geoidSeparation == null ? 0 : this.geoidSeparation.hashCode());
        result = result * 31 + (this.correctionAge == null ? 0 : this.correctionAge.hashCode());
        result = result * 31 + (this.correctionStationId == null ? 0 : this.correctionStationId.hashCode());
        result = result * 31 + (this.quality == null ? 0 : this.quality.hashCode());
        result = result * 31 + (this.northVelocity == null ? 0 : this.northVelocity.hashCode());
        result = result * 31 + (this.eastVelocity == null ? 0 : this.eastVelocity.hashCode());
        result = result * 31 + (this.downVelocity == null ? 0 : this.downVelocity.hashCode());
        result = result * 31 + (this.rawGga == null ? 0 : this.rawGga.hashCode());
        return result * 31 + (this.rawGst != null ? this.rawGst.hashCode() : i);
    }

    @Override
    public String toString() {
        // The labels spell ExtendedNMEAMessage, correctionStationID, rawGGA and rawGST, unlike the
        // field names. Null fields print as "null".
        return "ExtendedNMEAMessage(time=" + String.valueOf(this.time) + ", rms=" + String.valueOf(this.rms) + ", semiMajor1SigmaError=" + String.valueOf(this.semiMajor1SigmaError) + ", semiMinor1SigmaError=" + String.valueOf(this.semiMinor1SigmaError) + ", errorEllipseOrientation=" + String.valueOf(this.errorEllipseOrientation) + ", latitudeError=" + String.valueOf(this.latitudeError) + ", longitudeError=" + String.valueOf(this.longitudeError) + ", altitudeError=" + String.valueOf(this.altitudeError) + ", satelliteCount=" + String.valueOf(this.satelliteCount) + ", horizontalDop=" + String.valueOf(this.horizontalDop) + ", verticalDop=" + String.valueOf(this.verticalDop) + ", positionDop=" + String.valueOf(this.positionDop) + ", horizontalAccuracy=" + String.valueOf(this.horizontalAccuracy) + ", verticalAccuracy=" + String.valueOf(this.verticalAccuracy) + ", location=" + String.valueOf(this.location) + ", referenceAltitude=" + String.valueOf(this.referenceAltitude) + ", geoidSeparation=" + String.valueOf(this.geoidSeparation) + ", correctionAge=" + String.valueOf(this.correctionAge) + ", correctionStationID=" + String.valueOf(this.correctionStationId) + ", quality=" + String.valueOf(this.quality) + ", northVelocity=" + String.valueOf(this.northVelocity) + ", eastVelocity=" + String.valueOf(this.eastVelocity) + ", downVelocity=" + String.valueOf(this.downVelocity) + ", rawGGA=" + String.valueOf(this.rawGga) + ", rawGST=" + String.valueOf(this.rawGst) + ')';
    }
}
