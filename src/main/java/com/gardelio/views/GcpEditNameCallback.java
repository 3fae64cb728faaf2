/*
 * Updates one ground-control-point edit panel when its name check finishes. When a name is
 * accepted, it hides the error text and posts an AddNamedPointTask with the old and new names to
 * the global map on the UI thread. It then stores the name, unlocks the point and re-enables its
 * controls. When a name is rejected, it locks the point, shows the message and greys out both
 * controls. The host must be a MinimapTouchHandler owned by a GCPCreateActivity, or the cast
 * throws.
 */
package com.gardelio.views;

import android.app.Activity;
import android.view.View;

import app.dialog4.GcpNameWatcher;
import app.map.tasks.AddNamedPointTask;

import com.gardelio.R;
import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.views.globalMaps.GlobalMap;

import app.minimap.MinimapTouchHandler;

public class GcpEditNameCallback implements GcpNameWatcher.NameCheckListener {
    
    public final GcpEditGlobalPoint point;
    public final GcpEditGlobalPoint.Callback host;
    
    public GcpEditNameCallback(
            GcpEditGlobalPoint point,
            GcpEditGlobalPoint.Callback host
    ) {
        this.point = point;
        this.host = host;
    }
    
    @Override
    public void onNameAccepted(String name) {
        point.nameErrorText.setVisibility(View.GONE);
        // Read before gcpName is overwritten below, so the task receives the previous name.
        String oldName = point.gcpName;
        GlobalMap globalMap = ((GCPCreateActivity) ((MinimapTouchHandler) host).owner).globalMap;
        Activity activity = globalMap.getActivity();
        // With no activity the map task is skipped, but the panel's local state is still updated.
        if (activity != null) {
            activity.runOnUiThread(new AddNamedPointTask(globalMap, oldName, name, null, null));
        }
        point.gcpName = name;
        point.locked = false;
        // The measure control is re-enabled only in create mode; other modes leave it as rejection
        // left it.
        if (point.gcpCreateMode.getGcpMode() == GCPCreateActivity.GcpCreateMode.CREATE_GCP) {
            point.measureLayout.setBackgroundTintList(point.context.getColorStateList(R.color.colorAccent));
            point.measureLayout.setEnabled(true);
        }
        point.captureLayout.setEnabled(true);
        point.captureLayout.setAlpha(1.0f);
    }
    
    @Override
    public void onNameRejected(String message) {
        point.locked = true;
        point.nameErrorText.setVisibility(View.VISIBLE);
        point.nameErrorText.setText(message);
        point.measureLayout.setBackgroundTintList(point.context.getColorStateList(R.color.darkThemeDisabled));
        point.measureLayout.setEnabled(false);
        point.captureLayout.setEnabled(false);
        point.captureLayout.setAlpha(0.4f);
    }
}
