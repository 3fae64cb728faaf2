/*
 * Gson-mapped settings recorded with a point: an NtripConfig, antennaHeight, measurementDuration,
 * rtkMinimumSatelliteElevation and the rtkLaserUsed flag, with value equals, hashCode and
 * toString. antennaHeight and rtkMinimumSatelliteElevation are boxed and may be null.
 * measurementDuration and rtkLaserUsed are primitives, so they are always present, as 0 and false
 * by default.
 */
package app.opf2;

import hashing.HashMath;

import app.site.NtripConfig;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsOpfData {
    @SerializedName("ntrip")
    public NtripConfig ntrip;
    @SerializedName("antennaHeight")
    public Double antennaHeight;
    @SerializedName("measurementDuration")
    public int measurementDuration;
    @SerializedName("rtkMinimumSatelliteElevation")
    public Integer rtkMinimumSatelliteElevation;
    @SerializedName("rtkLaserUsed")
    public boolean rtkLaserUsed;

    public SettingsOpfData(NtripConfig ntripData, Double antennaHeight, int measurementDuration, Integer rtkMinimumSatelliteElevation, boolean rtkLaserUsed) {
        ntrip = ntripData;
        this.antennaHeight = antennaHeight;
        this.measurementDuration = measurementDuration;
        this.rtkMinimumSatelliteElevation = rtkMinimumSatelliteElevation;
        this.rtkLaserUsed = rtkLaserUsed;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SettingsOpfData)) {
            return false;
        }
        SettingsOpfData settingsOpfData = (SettingsOpfData)other;
        if (!Intrinsics.areEqual(ntrip, settingsOpfData.ntrip)) {
            return false;
        }
        // Boxed Double.equals compares bit patterns: NaN matches NaN and 0.0 differs from -0.0.
        if (!Intrinsics.areEqual(antennaHeight, settingsOpfData.antennaHeight)) {
            return false;
        }
        // Primitives compare directly with !=.
        if (measurementDuration != settingsOpfData.measurementDuration) {
            return false;
        }
        if (!Intrinsics.areEqual(rtkMinimumSatelliteElevation, settingsOpfData.rtkMinimumSatelliteElevation)) {
            return false;
        }
        if (rtkLaserUsed != settingsOpfData.rtkLaserUsed) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        NtripConfig ntripData = this.ntrip;
        // ntrip and antennaHeight fold first, then HashMath.combine adds measurementDuration.
        // Example: ntrip and antennaHeight null give (0 × 31 + 0) × 31 = 0 into combine. If the
        // result is C, a null rtkMinimumSatelliteElevation and rtkLaserUsed true then give C × 31
        // + 1.
        int hashCode =
                (HashMath.combine(measurementDuration, ((ntripData == null ? 0 : ntripData.hashCode()) * 31
                        + (antennaHeight == null ? 0 : antennaHeight.hashCode())) * 31, 31)
                        + (rtkMinimumSatelliteElevation == null ? 0 : rtkMinimumSatelliteElevation.hashCode())) * 31
                        + (rtkLaserUsed ? 1 : 0);

        return hashCode;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SettingsOpfData(ntrip=");
        stringBuilder.append(ntrip);
        stringBuilder.append(", antennaHeight=");
        stringBuilder.append(antennaHeight);
        stringBuilder.append(", measurementDuration=");
        stringBuilder.append(measurementDuration);
        stringBuilder.append(", rtkMinimumSatelliteElevation=");
        stringBuilder.append(rtkMinimumSatelliteElevation);
        stringBuilder.append(", rtkLaserUsed=");
        // Prints the flag as true or false.
        stringBuilder.append(rtkLaserUsed);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
