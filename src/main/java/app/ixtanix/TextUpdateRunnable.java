/*
 * Sets the unit title of an OutputCrsTabsForGcpImport to the text GcpFiles.unitLabel gives for an
 * axis unit, with the context passed through to build the label.
 */
package app.ixtanix;

import android.content.Context;

import app.geo.AxisUnit;
import app.gcp4.GcpFiles;

import com.gardelio.views.OutputCrsTabsForGcpImport;

public final class TextUpdateRunnable implements Runnable {
    public final OutputCrsTabsForGcpImport listener;
    public final AxisUnit axisUnit;
    public final Context context;

    public TextUpdateRunnable(OutputCrsTabsForGcpImport listener, AxisUnit axisUnit, Context context) {
        this.listener = listener;
        this.axisUnit = axisUnit;
        this.context = context;
    }

    @Override
    public final void run() {
        // The label is computed when run executes, not when this object is constructed.
        this.listener.unitTitle.setText(GcpFiles.unitLabel(this.axisUnit, this.context));
    }
}
