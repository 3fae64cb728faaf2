/*
 * Applies the animated float to the clear icon's X and Y scale together, keeping its proportions,
 * and drives the 0.8 to 1.0 scale of the show set.
 */
package app.textfield.endicon;

import android.animation.ValueAnimator;

public final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final ClearTextEndIconDelegate delegate;

    public ScaleUpdateListener(ClearTextEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ClearTextEndIconDelegate clearTextDelegate = this.delegate;

        // At 0.9, both axes become 0.9 of full size.
        float scaleValue = (Float) animation.getAnimatedValue();
        clearTextDelegate.endIconView.setScaleX(scaleValue);
        clearTextDelegate.endIconView.setScaleY(scaleValue);
    }
}
