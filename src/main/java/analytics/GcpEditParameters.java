/*
 * Holds five values describing a GCP edit as a mutable object, which EditGcpCallback passes to
 * addGcpDetails: two names, the activity source, and the counts of images added and deleted.
 * equals, hashCode and toString all read the same five fields, so two instances with matching
 * values behave as the same key in sets and maps.
 */
package analytics;

import com.gardelio.activities.GCPCreateActivity.GcpCreateSource;

import checks.Preconditions2;

public final class GcpEditParameters {
    public String gcpName;
    public String gcpCollectionName;
    public GcpCreateSource gcpActivitySource;
    public int gcpImagesAdded;
    public int gcpImagesDeleted;

    public GcpEditParameters(String gcpName, String gcpCollectionName, GcpCreateSource gcpActivitySource, int gcpImagesAdded, int gcpImagesDeleted) {
        this.gcpName = gcpName;
        this.gcpCollectionName = gcpCollectionName;
        this.gcpActivitySource = gcpActivitySource;
        this.gcpImagesAdded = gcpImagesAdded;
        this.gcpImagesDeleted = gcpImagesDeleted;
    }

    /**
     * Starts with null names and source and zero counts; with these values hashCode returns 0,
     * because every term adds 0 and 31 * 0 stays 0.
     */
    public GcpEditParameters() {
        this(null, null, null, 0, 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof GcpEditParameters)) return false;
        final GcpEditParameters otherParams = (GcpEditParameters) other;

        if (!Preconditions2.equal(gcpName, otherParams.gcpName)) return false;
        if (!Preconditions2.equal(gcpCollectionName, otherParams.gcpCollectionName)) return false;
        // Compared with != instead of equals, so a match requires the very same source instance;
        // two nulls match.
        if (gcpActivitySource != otherParams.gcpActivitySource) return false;
        if (gcpImagesAdded != otherParams.gcpImagesAdded) return false;
        if (gcpImagesDeleted != otherParams.gcpImagesDeleted) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = gcpName == null ? 0 : gcpName.hashCode();

        // Each step multiplies by 31 and adds the next field's hash, with null counting as 0.
        // Because the fields are public and mutable, changing one after the object is stored in a
        // hash-based collection changes its hash and can make it unfindable there.
        result = 31 * result + (gcpCollectionName == null ? 0 : gcpCollectionName.hashCode());
        result = 31 * result + (gcpActivitySource == null ? 0 : gcpActivitySource.hashCode());
        result = 31 * result + Integer.hashCode(gcpImagesAdded);
        result = 31 * result + Integer.hashCode(gcpImagesDeleted);

        return result;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Output starts with this label rather than the class name, for example
        // MixpanelEditGcpImagesParameters(gcpName=null, gcpCollectionName=null, ...).
        stringBuilder.append("MixpanelEditGcpImagesParameters(");
        stringBuilder.append("gcpName=").append(gcpName);
        stringBuilder.append(", gcpCollectionName=").append(gcpCollectionName);
        stringBuilder.append(", gcpActivitySource=").append(gcpActivitySource);
        stringBuilder.append(", gcpImagesAdded=").append(gcpImagesAdded);
        stringBuilder.append(", gcpImagesDeleted=").append(gcpImagesDeleted);
        stringBuilder.append(')');

        return stringBuilder.toString();
    }
}
