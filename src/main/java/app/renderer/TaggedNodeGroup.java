/*
 * A scene node that groups child nodes and wraps the inherited update and draw passes with
 * optional timing. Both passes share one timer field: each sets the start time, delegates to the
 * base class, then calls recordDrawing once. Closing runs the base close before closing and
 * dropping the children.
 */
package app.renderer;

import android.content.Context;

import app.camera.OrbitCamera;
import app.overlay.RenderState;
import app.tracking.TrackingFrame;
import checks.Preconditions2;
import logging.Logger2;
import matrix4.Matrix4;
import app.scene.SceneNode;
import calrorex.DetectionStats;
import calrorex.TagObservationWriter;

import java.util.Date;

/*
 * Parent container: closing it also closes and removes all of its child nodes.
 * An optional timer records the time around updating and drawing.
 */

public final class TaggedNodeGroup extends SceneNode {

    public final Context context;

    /**
     * Required at construction and kept for the node's lifetime.
     */
    public final TagObservationWriter tagMarkHelper;

    /**
     * Null by default; while it is null, update and draw do no timing.
     */
    public DetectionStats timer;
    public TaggedNodeGroup(Context context, TagObservationWriter tagMarkHelper) {
        super();
        Preconditions2.checkParameterNotNull(context, "context");
        Preconditions2.checkParameterNotNull(tagMarkHelper, "tagMarkHelper");
        this.context = context;
        this.tagMarkHelper = tagMarkHelper;
    }

    @Override
    public void update(Matrix4 matrix4, TrackingFrame currentFrame, RenderState renderState) {
        if(timer != null){
            // Start time in epoch milliseconds, taken just before the base pass so that the
            // measured span covers it.
            timer.drawStartMillis = new Date().getTime();
        }
        super.update(matrix4, currentFrame, renderState);
        if(timer != null){
            timer.recordDrawing();
        }
    }

    @Override
    public void close() {
        Logger2.instance.log("Close parent");
        // The base close runs before the children are closed.
        super.close();
        Iterable childNodes = this.childNodes;
        // Throws if the inherited child list is null.
        Preconditions2.checkValueNotNull(childNodes, "childNodes");
        for (SceneNode element : (Iterable<SceneNode>) childNodes) {
            element.close();
        }
        // Clearing after closing keeps this group from drawing or closing the same nodes again.
        this.childNodes.clear();
    }

    @Override
    public void draw(Matrix4 cameraMatrix, OrbitCamera orbitCamera, RenderState renderState) {
        if(timer != null){
            timer.drawStartMillis = new Date().getTime();
        }
        super.draw(cameraMatrix, orbitCamera, renderState);
        if(timer != null){
            timer.recordDrawing();
        }
    }
}
