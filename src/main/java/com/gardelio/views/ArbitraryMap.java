package com.gardelio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.gardelio.R;

import java.util.ArrayList;
import java.util.List;

import app.common.MarkerType;
import gcp.GcpPoint;

/**
 * Plain map of points in an arbitrary (local, non-geographic) coordinate system. A local point
 * keeps its X (east) under latitude and its Y (north) under longitude, and so does a marker; the
 * view fits the points given to setPoints, north up, and can be panned and pinch-zoomed.
 * resetView drops the pan and zoom.
 */
public class ArbitraryMap extends View {

    public static class Marker {
        public final double x;
        public final double y;
        public final String name;
        public final MarkerType type;

        public Marker(double x, double y, String name, MarkerType type) {
            this.x = x;
            this.y = y;
            this.name = name;
            this.type = type;
        }
    }

    public final ArrayList<Marker> markers = new ArrayList<>();
    /** The points the view is fitted to; kept so the fit is redone when the size changes. */
    public List<GcpPoint> fitPoints = new ArrayList<>();

    // Bounds of the fitted points, in map units.
    public double minX = -1.0;
    public double maxX = 1.0;
    public double minY = -1.0;
    public double maxY = 1.0;
    public int fitWidth;
    public int fitHeight;

    // User pan (pixels) and zoom on top of the fit.
    public float panX = 0.0f;
    public float panY = 0.0f;
    public float zoom = 1.0f;

    public final float margin;
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector panDetector;

    public ArbitraryMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.getResources().getDisplayMetrics());
        this.labelPaint.setColor(context.getColor(R.color.almostblack));
        this.labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, context.getResources().getDisplayMetrics()));
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Zooms about the focus point, so the spot under the fingers stays put.
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                panX = focusX - (focusX - panX) * factor;
                panY = focusY - (focusY - panY) * factor;
                zoom *= factor;
                invalidate();
                return true;
            }
        });
        this.panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panX -= distanceX;
                panY -= distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetView();
                return true;
            }
        });
    }

    /**
     * Fits the view to the points' coordinates for a view of the given size (the current size is
     * used again when the view is laid out or resized).
     */
    public void setPoints(List<GcpPoint> points, int width, int height) {
        this.fitPoints = points == null ? new ArrayList<>() : new ArrayList<>(points);
        this.fitWidth = width;
        this.fitHeight = height;
        boolean first = true;
        for (GcpPoint point : this.fitPoints) {
            if (point == null || point.measurement == null || point.measurement.coordinate == null) {
                continue;
            }
            double x = point.measurement.coordinate.latitude;
            double y = point.measurement.coordinate.longitude;
            if (first) {
                minX = maxX = x;
                minY = maxY = y;
                first = false;
            } else {
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        if (first) {
            minX = minY = -1.0;
            maxX = maxY = 1.0;
        }
        invalidate();
    }

    /** setPoints under the name the site calculation screen calls. */
    public void fitToPoints(List<GcpPoint> points, int width, int height) {
        setPoints(points, width, height);
    }

    /** Adds a marker at X = location's latitude, Y = its longitude. */
    public void addMarker(Location location, String name, MarkerType type) {
        this.markers.add(new Marker(location.getLatitude(), location.getLongitude(), name, type));
        invalidate();
    }

    /** addMarker under the name the link screen calls. */
    public void addLocalMarker(Location location, String name, MarkerType type) {
        addMarker(location, name, type);
    }

    public void clearMarkers() {
        this.markers.clear();
        invalidate();
    }

    /** clearMarkers under the name the link screen calls. */
    public void clear() {
        clearMarkers();
    }

    /** Drops the user's pan and zoom, back to the fit of the points. */
    public void resetView() {
        this.panX = 0.0f;
        this.panY = 0.0f;
        this.zoom = 1.0f;
        invalidate();
    }

    /** resetView under the name the link screen calls. */
    public void refresh() {
        resetView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setPoints is often called before layout, with a 0 size; the fit follows the real one.
        this.fitWidth = w;
        this.fitHeight = h;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a parent scroll view from taking the pan.
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean handled = this.scaleDetector.onTouchEvent(event);
        handled = this.panDetector.onTouchEvent(event) || handled;
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.fitWidth > 0 ? this.fitWidth : getWidth();
        int height = this.fitHeight > 0 ? this.fitHeight : getHeight();
        float usableWidth = width - 2 * this.margin;
        float usableHeight = height - 2 * this.margin;
        if (usableWidth <= 0 || usableHeight <= 0) {
            return;
        }
        double spanX = maxX - minX;
        double spanY = maxY - minY;
        // A single point (or points on one line) gets a span of 1 unit, so it lands in the centre.
        if (spanX <= 0) spanX = 1.0;
        if (spanY <= 0) spanY = 1.0;
        // One scale for both axes, so distances keep their proportions.
        double scale = Math.min(usableWidth / spanX, usableHeight / spanY);
        double centerX = (minX + maxX) / 2.0;
        double centerY = (minY + maxY) / 2.0;

        for (Marker marker : this.markers) {
            float px = (float) (width / 2.0 + (marker.x - centerX) * scale) * this.zoom + this.panX;
            // Screen Y grows downwards, north up.
            float py = (float) (height / 2.0 - (marker.y - centerY) * scale) * this.zoom + this.panY;
            Drawable drawable = marker.type == null ? null : marker.type.getMarkerDrawable(getContext());
            if (drawable != null) {
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                // The marker's tip (bottom centre) sits on the point.
                drawable.setBounds((int) (px - w / 2f), (int) (py - h), (int) (px + w / 2f), (int) py);
                drawable.draw(canvas);
            }
            if (marker.name != null) {
                canvas.drawText(marker.name, px + this.margin / 3f, py, this.labelPaint);
            }
        }
    }
}
