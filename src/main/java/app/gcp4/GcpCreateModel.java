/*
 * Holds the state of a ground control point create-or-edit session. That state is the coordinate
 * scope, the collection metadata opened under the given set name, and the creation source. Each
 * query method derives a screen mode, a source tag or a flag from the creation source, or from the
 * passed mode in containsWktMetadata.
 */
package app.gcp4;

import android.content.Context;

import com.gardelio.R;
import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.location.LocationSources;

import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollectionMetadata;
import gcp.GcpPoint;

public class GcpCreateModel {

    public static enum CoordinateScope { NONE, LOCAL, GLOBAL }

    /**
     * Starts at NONE, so isGlobal stays false until a caller sets scope to GLOBAL.
     */
    public CoordinateScope scope = CoordinateScope.NONE;
    public GcpCollectionMetadata metadata;
    public GCPCreateActivity.GcpCreateSource creationMode;

    public GcpCreateModel(GCPCreateActivity.GcpCreateSource mode, String gcpSetName, Context context) {
        metadata = new GcpCollectionMetadata(context, null, gcpSetName, ThreadJsonAdapter.alwaysRetry);
        creationMode = mode;
    }

    /**
     * The five editing sources map to EDIT_GCP, and every other source, including the three
     * creating ones, maps to CREATE_GCP. creationMode must be non-null, because a switch on a null
     * enum throws NullPointerException.
     */
    public GCPCreateActivity.GcpCreateMode getGcpMode() {
        switch (creationMode) {
            case EDITING_MEASURED_GLOBAL_LINKED_POINT:
            case EDITING_IMPORTED_GLOBAL_LINKED_POINT:
            case EDITING_IMPORTED_GLOBAL_NOT_LINKED_POINT:
            case EDITING_MEASURED_GLOBAL_NOT_LINKED_POINT:
            case EDITING_LOCAL_POINT:
                return GCPCreateActivity.GcpCreateMode.EDIT_GCP;
            case CREATING_FROM_POINT_CRS:
            case CREATING_FROM_SITE_LOCALIZATION:
            case CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON:
            default:
                return GCPCreateActivity.GcpCreateMode.CREATE_GCP;
        }
    }

    /**
     * A tag is returned only while editing a measured global point: RTK_VIDOC gives tag_rtk and
     * GPS gives tag_gps. Other sources and all other modes give null, and globalPoint is only read
     * in those two modes.
     */
    public String getLocationTag(Context context, GcpPoint globalPoint) {
        switch (creationMode) {
            case EDITING_MEASURED_GLOBAL_LINKED_POINT:
            case EDITING_MEASURED_GLOBAL_NOT_LINKED_POINT:
                if (globalPoint.source == LocationSources.PositionSource.RTK_VIDOC) {
                    return context.getString(R.string.tag_rtk);
                }
                if (globalPoint.source == LocationSources.PositionSource.GPS) {
                    return context.getString(R.string.tag_gps);
                }
                return null;
            default: return null;
        }
    }

    /**
     * Linked means the metadata has a non-null assigned value from getAssignedJalneRa.
     */
    public boolean hasLinkedValue() {
        return this.metadata.getAssignedJalneRa() != null;
    }
    public boolean isGlobal() { return scope == CoordinateScope.GLOBAL; }
    /**
     * True for the modes of a global point (created from a site localization or a point CRS, or an
     * imported or measured global point being edited), whose collection carries CRS metadata; false
     * for the local point modes.
     */
    public boolean containsWktMetadata(GCPCreateActivity.GcpCreateSource mode) {
        switch (mode) {
            case CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON:
            case EDITING_LOCAL_POINT:
                return false;
            default:
                return true;
        }
    }

    /**
     * Covers exactly the two modes in which getLocationTag can return a tag.
     */
    public boolean isEditingMeasuredGlobal() {
        switch (creationMode) {
            case EDITING_MEASURED_GLOBAL_LINKED_POINT:
            case EDITING_MEASURED_GLOBAL_NOT_LINKED_POINT:
                return true;
            default:
                return false;
        }
    }

}
