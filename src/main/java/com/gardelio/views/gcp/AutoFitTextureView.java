/*
 * Texture view that shrinks its measured size to fit a stored width-to-height ratio inside the
 * space the parent offers; setAspectRatio stores the ratio and asks for a new layout pass.
 */
package com.gardelio.views.gcp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import checks.Preconditions2;

/** A [TextureView] that can be adjusted to a specified aspect ratio. */
public final class AutoFitTextureView extends TextureView {

    public int ratioWidth;
    public int ratioHeight;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        Preconditions2.checkNotNull(context, "context");
    }

    /**
     * Zero is accepted, and a zero in either field turns the ratio off in onMeasure; negatives
     * throw.
     */
    public final void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        } else {
            ratioWidth = width;
            ratioHeight = height;
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (this.ratioWidth != 0 && this.ratioHeight != 0) {
            // Keeps the full width when width is the tighter side, otherwise the full height.
            // Example: 1080x1920 offered with ratio 3:4 gives 1920*3/4 = 1440 > 1080, so it
            // measures 1080x1440; integer division truncates.
            if (width < height * this.ratioWidth / this.ratioHeight) {
                this.setMeasuredDimension(width, width * this.ratioHeight / this.ratioWidth);
            } else {
                this.setMeasuredDimension(height * this.ratioWidth / this.ratioHeight, height);
            }
        } else {
            this.setMeasuredDimension(width, height);
        }

    }
}
