/*
 * Paints a Material shape whose stroke skips a rectangle, the cutout, which is kept in the
 * drawable's constant state. setCutout updates that rectangle and redraws only when it changes.
 * The state's newDrawable yields a ClippedCutoutDrawable, whose drawStrokeShape clips the
 * rectangle out of the canvas before painting the stroke. An empty rectangle draws the full
 * stroke.
 */
package app.textfield.endicon;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Shape drawable that leaves a rectangular cutout of its stroke unpainted.
 */
public class CutoutDrawable extends MaterialShapeDrawable {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @NonNull
    public CutoutDrawableState CutoutState;

    @Override
    public Drawable mutate() {
        // Gives the drawable its own state object, but the copy constructor keeps the same cutout
        // RectF, so the cutout stays shared with drawables of the former state.
        this.CutoutState = new CutoutDrawableState(this.CutoutState);
        return this;
    }

    public void setCutout(float left, float top, float right, float bottom) {
        // Skipping unchanged bounds avoids an invalidate and redraw when the same values are set
        // again.
        if (left != this.CutoutState.cutout.left || top != this.CutoutState.cutout.top || right != this.CutoutState.cutout.right || bottom != this.CutoutState.cutout.bottom) {
            this.CutoutState.cutout.set(left, top, right, bottom);
            this.invalidateSelf();
        }

    }

    public CutoutDrawable(CutoutDrawableState cutoutState) {
        super(cutoutState);
        this.CutoutState = cutoutState;
    }

    public static final class CutoutDrawableState extends MaterialShapeDrawable.MaterialShapeDrawableState {

        @NonNull
        public final RectF cutout;

        @NonNull
        @Override
        public Drawable newDrawable() {
            // Every drawable created from this state is the clipping subclass.
            MaterialShapeDrawable clippedCutoutDrawable = new ClippedCutoutDrawable(this);
            clippedCutoutDrawable.invalidateSelf();
            return clippedCutoutDrawable;
        }

        public CutoutDrawableState(ShapeAppearanceModel shapeAppearanceModel, RectF cutout) {
            super(shapeAppearanceModel, null);
            this.cutout = cutout;
        }

        public CutoutDrawableState(@NonNull CutoutDrawableState orig) {
            super(orig);
            this.cutout = orig.cutout;
        }
    }

    // Leaves the cutout area unpainted when drawing the shape's stroke
    public static class ClippedCutoutDrawable extends CutoutDrawable {
        @Override
        public void drawStrokeShape(Canvas canvas) {
            if (this.CutoutState.cutout.isEmpty()) {
                super.drawStrokeShape(canvas);
            } else {
                // The save and restore pair keeps the clip from applying to later drawing on the
                // same canvas; clipOutRect needs API level 26.
                canvas.save();
                canvas.clipOutRect(this.CutoutState.cutout);
                super.drawStrokeShape(canvas);
                canvas.restore();
            }
        }

        public ClippedCutoutDrawable(CutoutDrawableState cutoutState) {
            super(cutoutState);
        }
    }
}
