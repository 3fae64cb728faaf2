/*
 * Gson-mapped details of how a point's position was obtained: source and projected geolocations,
 * each with a source string, plus device info and settings. The only constructor leaves every
 * field null, so values must be assigned to the public fields. equals, hashCode and toString all
 * cover the same six fields in the same order, each null-safe.
 */
package app.opf2;

import app.opf.GeolocationOpfData;
import app.site.DeviceInfo;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class PointDetails {
    @SerializedName("sourceGeolocation")
    public GeolocationOpfData sourceGeolocation;
    @SerializedName("source")
    public String source;
    @SerializedName("projectedGeolocation")
    public GeolocationOpfData projectedGeolocation;
    @SerializedName("projectedSource")
    public String projectedSource;
    @SerializedName("device")
    public DeviceInfo device;
    @SerializedName("settings")
    public SettingsOpfData settings;

    /**
     * Assigns the same nulls the fields would hold by default.
     */
    public PointDetails() {
        super();
        this.sourceGeolocation = null;
        this.source = null;
        this.projectedGeolocation = null;
        this.projectedSource = null;
        this.device = null;
        this.settings = null;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PointDetails)) {
            return false;
        }
        PointDetails pointDetailsOpfData = (PointDetails)other;
        // Intrinsics.areEqual matches two nulls; otherwise each nested type decides equality
        // through its own equals.
        if (!Intrinsics.areEqual(sourceGeolocation, pointDetailsOpfData.sourceGeolocation)) {
            return false;
        }
        if (!Intrinsics.areEqual(source, pointDetailsOpfData.source)) {
            return false;
        }
        if (!Intrinsics.areEqual(projectedGeolocation, pointDetailsOpfData.projectedGeolocation)) {
            return false;
        }
        if (!Intrinsics.areEqual(projectedSource, pointDetailsOpfData.projectedSource)) {
            return false;
        }
        if (!Intrinsics.areEqual(device, pointDetailsOpfData.device)) {
            return false;
        }
        if (!Intrinsics.areEqual(settings, pointDetailsOpfData.settings)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field adds 0 when null, so an empty instance hashes to 0. Example: with only
        // sourceGeolocation set, its hash is multiplied by 31 five times, h × 28629151, wrapping
        // on int overflow. With only settings set, the result is just settings.hashCode().
        int hashCode =
                ((((((sourceGeolocation == null ? 0 : sourceGeolocation.hashCode()) * 31
                        + (source == null ? 0 : source.hashCode())) * 31
                        + (projectedGeolocation == null ? 0 : projectedGeolocation.hashCode())) * 31
                        + (projectedSource == null ? 0 : projectedSource.hashCode())) * 31
                        + (device == null ? 0 : device.hashCode())) * 31
                        + (settings == null ? 0 : settings.hashCode()));

        return hashCode;
    }

    /**
     * Nested objects print through their own toString.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PointDetailsOpfData(sourceGeolocation=");
        stringBuilder.append(sourceGeolocation);
        stringBuilder.append(", source=");
        stringBuilder.append(source);
        stringBuilder.append(", projectedGeolocation=");
        stringBuilder.append(projectedGeolocation);
        stringBuilder.append(", projectedSource=");
        stringBuilder.append(projectedSource);
        stringBuilder.append(", device=");
        stringBuilder.append(device);
        stringBuilder.append(", settings=");
        stringBuilder.append(settings);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
