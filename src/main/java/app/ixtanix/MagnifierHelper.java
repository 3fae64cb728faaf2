/*
 * Drives the platform Magnifier over a view so the user can see detail under a finger. The
 * constructor records the view's size, its top in the window and the screen height. On Android 10
 * (API Q) and later it also prepares a round builder with 2x zoom, 150 dp across. showMagnifier
 * clamps a touch point into the view, builds the magnifier when asked to and none exists, and
 * places it above the finger, or below when near the top. dismissMagnifier hides it and clears it,
 * so the next call with create builds a fresh one; on older releases showMagnifier only shows the
 * toast.
 */
package app.ixtanix;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Magnifier;
import android.widget.Toast;

public final class MagnifierHelper {
    public final Toast toast;
    public Magnifier magnifier;
    public Magnifier.Builder magnifierBuilder;
    public final int magnifierSize;
    public final int screenHeight;
    public final int viewHeight;
    /**
     * Width and height are recorded once; a view not yet laid out gives 0, which pins every
     * clamped point to 0.
     */
    public final int viewWidth;
    public final int windowTop;

    public MagnifierHelper(Context context, View view) {
        Toast warningToast = Toast.makeText(context, "Magnifier Too Low SDK Warning Stub", Toast.LENGTH_SHORT);
        this.toast = warningToast;
        // Converts 150 dp to pixels: at 480 dpi, 480/160 × 150 = 450 px.
        this.magnifierSize = (int) ((((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f) * 150.0f);
        this.viewWidth = view.getWidth();
        this.viewHeight = view.getHeight();
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        this.windowTop = location[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Magnifier.Builder builder = new Magnifier.Builder(view);
            int size = this.magnifierSize;
            builder.setSize(size, size);
            // Half the side as the corner radius makes the magnifier a circle.
            builder.setCornerRadius(((float) this.magnifierSize) / ((float) 2));
            builder.setInitialZoom(2.0f);
            this.magnifierBuilder = builder;
        }
    }

    public final void dismissMagnifier() {
        if (this.magnifier != null) {
            Magnifier magnifier = this.magnifier;
            if (magnifier != null) {
                magnifier.dismiss();
            }
            this.magnifier = null;
        }
    }

    /**
     * Returns the clamped touch point; with create false it only moves a magnifier that already
     * exists.
     */
    public final float[] showMagnifier(float x, float y, boolean create) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.toast.show();
            return new float[]{x, y};
        }
        float clampedX = x;
        if (clampedX < 0.0f) {
            clampedX = 0.0f;
        } else if (clampedX > this.viewWidth) {
            clampedX = this.viewWidth;
        }
        float clampedY = y;
        if (clampedY < 0.0f) {
            clampedY = 0.0f;
        } else if (clampedY > this.viewHeight) {
            clampedY = this.viewHeight;
        }
        if (this.magnifier == null && create) {
            Magnifier.Builder builder = this.magnifierBuilder;
            this.magnifier = builder != null ? builder.build() : null;
        }
        // The magnifier centre sits two thirds of its size above the touch: size 450 and y 400
        // give 400 − 300 = 100.
        float magnifierY = clampedY - (((float) this.magnifierSize) * 0.6666667f);
        if (magnifierY < 0.0f) {
            magnifierY = 0.0f;
        }
        int size = this.magnifierSize;
        // Place the magnifier below the touch point when it would cross the top edge and still fits below
        float belowY = clampedY + (((float) size) * 0.6666667f);
        // Example: size 450, y 100 gives max(100 − 300, 0) = 0, and 0 − 225 < 0, so if 225 + 400 +
        // windowTop is below the screen height the centre moves to 100 + 300 = 400.
        if (magnifierY - ((float) (size / 2)) < 0.0f && (((float) (size / 2)) + belowY) + ((float) this.windowTop) < ((float) this.screenHeight)) {
            magnifierY = belowY;
        }
        Magnifier magnifier = this.magnifier;
        if (magnifier != null) {
            // The source centre is the touch point; the magnifier is drawn horizontally centred on
            // it.
            magnifier.show(clampedX, clampedY, clampedX, magnifierY);
        }
        return new float[]{clampedX, clampedY};
    }
}
