package com.gardelio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be zoomed with two fingers and panned with one while zoomed. The image is
 * fitted to the view at zoom 1. A horizontal fling at zoom 1 is reported as a swipe, a tap is a
 * click and a long press a long click.
 *
 * The view draws through its image matrix, so getImageMatrix() always maps drawable coordinates
 * to view coordinates, and every change of it is reported to the matrix listener.
 *
 * A touch listener set with setOnTouchListener sees every event first; when it returns true the
 * event is not used for zooming, panning or taps.
 */
public class TouchImageView extends AppCompatImageView {

    /** Told about every change of the image matrix. */
    public interface MatrixChangeListener {
        void onMatrixChanged(Matrix newMatrix);
    }

    /** Told about a horizontal fling at zoom 1: direction 1 asks for the next image, -1 the previous. */
    public interface SwipeListener {
        void onSwipe(int direction);
    }

    /** Owner of the image taps; the click listener of the view acts only when one is set. */
    public interface OnImageClickListener {
    }

    public static final float MIN_ZOOM = 1f;
    public static final float MAX_ZOOM = 8f;

    public MatrixChangeListener matrixListener;
    public SwipeListener swipeListener;
    public OnImageClickListener imageClickListener;
    public View.OnTouchListener userTouchListener;

    /** Zoom relative to the fitted image, from MIN_ZOOM to MAX_ZOOM. */
    public float zoom = MIN_ZOOM;
    /** Offset of the zoomed image in view pixels, added after the fit and the zoom. */
    public float translateX = 0f;
    public float translateY = 0f;
    public ScaleType requestedScaleType = ScaleType.FIT_CENTER;

    public final Matrix drawMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > MIN_ZOOM && !scaleDetector.isInProgress()) {
                    translateX -= distanceX;
                    translateY -= distanceY;
                    updateMatrix();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling of the unzoomed image changes the image.
                if (zoom == MIN_ZOOM && swipeListener != null && Math.abs(velocityX) > Math.abs(velocityY)) {
                    swipeListener.onSwipe(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        super.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (userTouchListener != null && userTouchListener.onTouch(view, event)) {
                    return true;
                }
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        super.setOnClickListener(new OverlayToggleListener(this));
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        userTouchListener = listener;
    }

    public void setOnMatrixUpdatedListener(MatrixChangeListener listener) {
        matrixListener = listener;
    }

    public void setOnImageChangeGesture(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setOnImageTap(OnImageClickListener listener) {
        imageClickListener = listener;
    }

    /** The view always draws through its matrix; the type asked for is kept and returned. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        requestedScaleType = scaleType;
    }

    @Override
    public ScaleType getScaleType() {
        return requestedScaleType;
    }

    /** A new bitmap starts unzoomed and fitted to the view. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    public void resetZoom() {
        zoom = MIN_ZOOM;
        translateX = 0f;
        translateY = 0f;
        updateMatrix();
    }

    /**
     * Zooms to scale (relative to the fitted image) and centres the view on the drawable point at
     * focusX and focusY, given as fractions of the drawable's width and height.
     */
    public void setZoom(float scale, float focusX, float focusY, ScaleType scaleType) {
        requestedScaleType = scaleType;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        translateX = 0f;
        translateY = 0f;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Matrix base = fitMatrix(drawable);
            base.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
            float[] focus = {focusX * drawable.getIntrinsicWidth(), focusY * drawable.getIntrinsicHeight()};
            base.mapPoints(focus);
            translateX = getWidth() / 2f - focus[0];
            translateY = getHeight() / 2f - focus[1];
        }
        updateMatrix();
    }

    public void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
        float applied = newZoom / zoom;
        // The point under the fingers stays in place while zooming.
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        translateX = (translateX + centerX - focusX) * applied + focusX - centerX;
        translateY = (translateY + centerY - focusY) * applied + focusY - centerY;
        zoom = newZoom;
        updateMatrix();
    }

    /** Matrix that fits the whole drawable in the view, centred, keeping its aspect ratio. */
    public Matrix fitMatrix(Drawable drawable) {
        Matrix matrix = new Matrix();
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    /** Rebuilds the image matrix from fit, zoom and offset, keeping the image over the view. */
    public void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        drawMatrix.set(fitMatrix(drawable));
        drawMatrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(bounds);
        translateX = clampOffset(translateX, bounds.left, bounds.right, getWidth());
        translateY = clampOffset(translateY, bounds.top, bounds.bottom, getHeight());
        drawMatrix.postTranslate(translateX, translateY);
        setImageMatrix(drawMatrix);
        if (matrixListener != null) {
            matrixListener.onMatrixChanged(getImageMatrix());
        }
    }

    /** An image smaller than the view stays centred; a larger one may not uncover the view edge. */
    public static float clampOffset(float offset, float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return 0f;
        }
        return Math.max(viewSize - end, Math.min(-start, offset));
    }
}
