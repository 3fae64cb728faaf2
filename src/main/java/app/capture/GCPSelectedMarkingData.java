/*
 * Carries the GCP marking state for one collection. The collection metadata and marked count are
 * fixed at construction and alone define equality and hashing. The marked points, last-edited
 * point and layout flag can change and are read through plain getters.
 */
package app.capture;

import app.gcp2.GcpCollectionMetadata;

import gcp.GcpPoint;

import java.util.ArrayList;
import java.util.List;

import checks.Preconditions2;

public final class GCPSelectedMarkingData {

    public final int gcpMarkedCount;

    public final GcpCollectionMetadata gcpCollectionMetadata;

    /** The collection's GCPs that count as marked, in the collection's order (set by the view model). */
    public final List<GcpPoint> markedPoints = new ArrayList<>();

    /** The GCP marked last before this data was loaded, or null. */
    public GcpPoint lastEdited;

    /** Whether the marking panel is expanded. */
    public boolean expandedLayout;

    /**
     * Returns the live list, not a copy, so a caller that modifies it changes this object's marks.
     */
    public List<GcpPoint> currentMarks() {
        return markedPoints;
    }

    public GcpPoint lastEditedMark() {
        return lastEdited;
    }

    public boolean isExpandedLayout() {
        return expandedLayout;
    }

    /**
     * The mutable fields start as an empty list, null and false.
     */
    public GCPSelectedMarkingData(GcpCollectionMetadata gcpCollectionMetadata, int gcpMarkedCount) {
        this.gcpCollectionMetadata = gcpCollectionMetadata;
        this.gcpMarkedCount = gcpMarkedCount;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;

        if (!(obj instanceof GCPSelectedMarkingData)) return false;

        GCPSelectedMarkingData other = (GCPSelectedMarkingData) obj;

        // markedPoints, lastEdited and expandedLayout are left out, so two instances with the same
        // metadata and count are equal even when their marks differ.
        if (!Preconditions2.equal(gcpCollectionMetadata, other.gcpCollectionMetadata)) return false;

        return gcpMarkedCount == other.gcpMarkedCount;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // gcpCollectionMetadata is dereferenced here, so it must be non-null whenever the object
        // is hashed.
        hash = 31 * hash + gcpCollectionMetadata.hashCode();
        hash = 31 * hash + Integer.hashCode(gcpMarkedCount);
        return hash;
    }

    @Override
    public String toString() {
        return "GCPSelectedMarkingData" + "(gcpCollectionMetadata="

                + gcpCollectionMetadata + ", " + "gcpMarkedCount=" + gcpMarkedCount +

                ')';
    }

}
