/*
 * Holds one ground control point's settings as an immutable value, with constructor null checks
 * and field-by-field equals, hashCode and toString. Name, collectionName, source and gcpType are
 * required, and every other field may be null. equals and hashCode read the same ten fields, so
 * equal instances hash alike and the class can serve as a map key or set element.
 */
package analytics;

import checks.Preconditions2;
import com.gardelio.location.LocationSources;
import app.crs2.CrsPair;
import gcp.GcpMetadata;
import gcp.GcpPoint;
import app.tasks.PathUtils;

public final class GcpParameters {

    public final String name;
    public final String collectionName;
    public final Double antennaOffset;
    public final String description;
    public final Integer duration;
    public final LocationSources.PositionSource source;
    public final GcpPoint gcpRecord;
    public final boolean isJalneRa;
    public final GcpMetadata.PointType gcpType;
    public final CrsPair outputCrs;

    /**
     * Throws through Preconditions2.checkNotNull when name, collectionName, source or gcpType is
     * null. Those four checks let hashCode call hashCode on them without a null test.
     */
    public GcpParameters(String name, String collectionName, Double antennaOffset, String description, Integer duration, LocationSources.PositionSource source, GcpPoint gcpRecord, boolean isJalneRa, GcpMetadata.PointType gcpType, CrsPair outputCrs) {
        Preconditions2.checkNotNull(name, "name");
        Preconditions2.checkNotNull(collectionName, "collectionName");
        Preconditions2.checkNotNull(source, "source");
        Preconditions2.checkNotNull(gcpType, "gcpType");
        this.name = name;
        this.collectionName = collectionName;
        this.antennaOffset = antennaOffset;
        this.description = description;
        this.duration = duration;
        this.source = source;
        this.gcpRecord = gcpRecord;
        this.isJalneRa = isJalneRa;
        this.gcpType = gcpType;
        this.outputCrs = outputCrs;
    }


    /**
     * Fields are checked in declaration order, and the first mismatch returns false. source and
     * gcpType are compared by reference with !=, and the other fields through
     * Preconditions2.equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof GcpParameters)) {
            return false;
        } else {
            GcpParameters other = (GcpParameters) o;
            if (!Preconditions2.equal(this.name, other.name)) {
                return false;
            } else if (!Preconditions2.equal(this.collectionName, other.collectionName)) {
                return false;
            } else if (!Preconditions2.equal(this.antennaOffset, other.antennaOffset)) {
                return false;
            } else if (!Preconditions2.equal(this.description, other.description)) {
                return false;
            } else if (!Preconditions2.equal(this.duration, other.duration)) {
                return false;
            } else if (this.source != other.source) {
                return false;
            } else if (!Preconditions2.equal(this.gcpRecord, other.gcpRecord)) {
                return false;
            } else if (this.isJalneRa != other.isJalneRa) {
                return false;
            } else if (this.gcpType != other.gcpType) {
                return false;
            } else if (!Preconditions2.equal(this.outputCrs, other.outputCrs)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Uses the usual 31-multiplier scheme. Each field's hash is added to the running value, with 0
     * for a null field, and the sum is multiplied by 31, except after outputCrs, which is added
     * last. The collectionName step goes through PathUtils.combineHash, which receives the name
     * part as its second argument and 31 as its third.
     */
    public int hashCode() {
        int nameHash = this.name.hashCode() * 31;
        int collectionHash = PathUtils.combineHash(this.collectionName, nameHash, 31);
        Double antennaOffset = this.antennaOffset;
        int offsetHash = (collectionHash + (antennaOffset == null ? 0 : antennaOffset.hashCode())) * 31;
        String description = this.description;
        int descriptionHash = (offsetHash + (description == null ? 0 : description.hashCode())) * 31;
        Integer duration = this.duration;
        int durationHash = (descriptionHash + (duration == null ? 0 : duration.hashCode())) * 31;
        int sourceHash = (this.source.hashCode() + durationHash) * 31;
        GcpPoint gcpRecord = this.gcpRecord;
        int recordHash = (sourceHash + (gcpRecord != null ? gcpRecord.hashCode() : 0)) * 31;
        int jalneRa = this.isJalneRa ? 1 : 0;
        // Adds 1 when isJalneRa is true and 0 when it is false.
        int jalneRaHash = (recordHash + (jalneRa != 0 ? 1 : jalneRa)) * 31;
        int typeHash = (this.gcpType.hashCode() + jalneRaHash) * 31;
        return (this.outputCrs == null ? 0 : this.outputCrs.hashCode()) + typeHash;
    }

    /**
     * The text begins with the label MixpanelGCPParameters rather than the class name, followed by
     * every field in declaration order.
     */
    public String toString() {
        return "MixpanelGCPParameters(name=" + this.name + ", collectionName=" + this.collectionName + ", antennaOffset=" + this.antennaOffset + ", description=" + this.description + ", duration=" + this.duration + ", source=" + this.source + ", gcpRecord=" + this.gcpRecord + ", isJalneRa=" + this.isJalneRa + ", gcpType=" + this.gcpType + ", outputCrs=" + this.outputCrs + ')';
    }
}
