/*
 * Carries the state of one point-transform step from GCPActivity through an asynchronous
 * coordinate conversion and back. Every field is captured at construction and handed unchanged to
 * processPointTransform, together with the coordinates the transformer delivers. When the
 * transformer reports no system localization, the coordinates are not used. MultiActionTask kind 2
 * then runs with the activity and items on the UI thread instead.
 */
package app.callbacks;

import com.gardelio.activities.GCPActivity;

import java.util.ArrayList;

import app.background.MultiActionTask;
import app.crs2.CrsPair;
import app.dialogs.AxesOrientationDialog;
import gcp.GcpMetadata;
import app.geo.AxisUnit;
import coordinates.CoordinateTransformer;

/**
 * Receives the converted coordinates of a ground control point and continues the point transform
 * on {@link GCPActivity}, or hands the failure to the UI thread.
 */
public final class GcpResultCallback implements CoordinateTransformer.ResultListener {

    public final GCPActivity activity;
    public final ArrayList items;
    public final int index;
    public final CrsPair settings;
    public final AxesOrientationDialog.AxesOrientation mode;
    public final AxisUnit overlay;
    public final boolean enabled;
    public final GcpMetadata metadata;
    public final ArrayList entries;

    public GcpResultCallback(
            GCPActivity activity,
            ArrayList items,
            int index,
            CrsPair settings,
            AxesOrientationDialog.AxesOrientation mode,
            AxisUnit overlay,
            boolean enabled,
            GcpMetadata metadata,
            ArrayList entries) {
        this.activity = activity;
        this.items = items;
        this.index = index;
        this.settings = settings;
        this.mode = mode;
        this.overlay = overlay;
        this.enabled = enabled;
        this.metadata = metadata;
        this.entries = entries;
    }

    @Override
    public final void onResult(boolean isSystemLocalization, double[] gcpPointCoordinates) {
        // Only this branch continues the transform. The call runs directly on whatever thread the
        // transformer calls back on.
        if (isSystemLocalization) {
            this.activity.processPointTransform(this.items, this.index, this.settings, this.mode, this.overlay, this.enabled, this.metadata, gcpPointCoordinates, this.entries);
            return;
        }

        this.activity.runOnUiThread(new MultiActionTask(this.activity, this.items, 2));
    }
}
