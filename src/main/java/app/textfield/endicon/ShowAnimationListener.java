/*
 * Calls n(true) on the delegate's endIconLayout as soon as the clear icon's show set starts,
 * before any scale or fade frame runs.
 */
package app.textfield.endicon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ShowAnimationListener extends AnimatorListenerAdapter {
    public final ClearTextEndIconDelegate delegate;

    public ShowAnimationListener(ClearTextEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.delegate.endIconLayout.n(true);
    }
}
