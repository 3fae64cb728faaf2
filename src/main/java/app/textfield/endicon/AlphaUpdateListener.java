/*
 * Copies each frame's animated float onto the clear-text delegate's endIconView alpha, for both
 * the fade-in and the fade-out animators built by createAlphaAnimator.
 */
package app.textfield.endicon;

import android.animation.ValueAnimator;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final ClearTextEndIconDelegate delegate;

    public AlphaUpdateListener(ClearTextEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ClearTextEndIconDelegate clearTextDelegate = this.delegate;

        // Needs a float animator such as ValueAnimator.ofFloat; an int animator would throw
        // ClassCastException here.
        float alphaValue = (Float) animation.getAnimatedValue();

        clearTextDelegate.endIconView.setAlpha(alphaValue);
    }
}
