// The magnifier stand-in for Robolectric, whose windows have no surface to copy pixels from: the
// magnifier keeps the source point it is shown at, and dismissing it hides it.
package com.gardelio.host.magnifier;

import android.graphics.PointF;
import android.widget.Magnifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Magnifier.class)
public class ShadowMagnifier {
    /** The source point shown, in the view's coordinates; null while dismissed. */
    public PointF shownAt;

    @Implementation
    protected void show(float sourceCenterX, float sourceCenterY, float magnifierCenterX, float magnifierCenterY) {
        shownAt = new PointF(sourceCenterX, sourceCenterY);
    }

    @Implementation
    protected void dismiss() {
        shownAt = null;
    }
}
