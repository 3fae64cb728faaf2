/*
 * Applies the collection name chosen for tag detection to the main activity's AR capture state.
 * Detection is on for a non-null name and off for null. The per-frame tag counts and tag poses are
 * replaced with empty maps, so a change of collection starts from nothing, and the detection
 * listener is taken from the tag marker. A null name also closes and drops the bitmap renderer;
 * last, the tools bar is tinted to show whether detection is on.
 */
package app.callbacks;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;

import java.io.IOException;
import java.util.HashMap;

import app.ar.ArFrameController;
import logging.Logger;
import app.renderer.TaggedNodeGroup;
import app.gcp.ui.GcpSelectionDialog;
import me.RendererActiveData;
import calrorex.CalroRexHelper;

public final class ProjectNameListener implements GcpSelectionDialog.GcpNameCallback {
    public final MainActivity activity;

    public ProjectNameListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onNameChosen(String str) {
        MainActivity mainActivity = this.activity;
        // detectionCollectionName is set first because the null check below reads it back.
        mainActivity.detectionCollectionName = str;
        CalroRexHelper calroRexHelper = mainActivity.arController.captureState.tagDetection;
        calroRexHelper.hasDetections = str != null;
        calroRexHelper.previousFrameTagCounts = new HashMap<>();
        CalroRexHelper calroRexHelper2 = mainActivity.arController.captureState.tagDetection;
        calroRexHelper2.tagPoses = new HashMap<>();
        ArFrameController arFrameController = mainActivity.arController;
        RendererActiveData rendererActiveData = arFrameController.captureState;
        rendererActiveData.tagDetection.listener = rendererActiveData.tagMarker.listener;
        if (mainActivity.detectionCollectionName == null) {
            ArFrameController arFrameController2 = arFrameController;
            TaggedNodeGroup taggedNodeGroup = arFrameController2.bitmapRenderer;
            if (taggedNodeGroup != null) {
                // A RuntimeException from close is only logged, so the renderer field is still
                // cleared below.
                try {
                    taggedNodeGroup.close();
                } catch (RuntimeException e) {
                    Logger.INSTANCE.error(e);
                }
            }
            arFrameController2.bitmapRenderer = null;
        }
        mainActivity.toolsLayout.setBackgroundTintList(mainActivity.getColorStateList(mainActivity.arController.captureState.tagDetection.hasDetections ? R.color.selection : R.color.colorDarkGray));
    }
}
