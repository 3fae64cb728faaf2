/*
 * Writes each frame's animated float to the dropdown delegate's endIconView as its alpha.
 */
package app.textfield.endicon;

import android.animation.ValueAnimator;

public final class DropdownAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final DropdownMenuEndIconDelegate delegate;

    public DropdownAlphaUpdateListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        DropdownMenuEndIconDelegate dropdownDelegate = this.delegate;

        // The animator must produce floats; any other value type fails this cast.
        float alphaValue = (Float) animation.getAnimatedValue();
        dropdownDelegate.endIconView.setAlpha(alphaValue);
    }
}
