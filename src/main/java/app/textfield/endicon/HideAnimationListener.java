/*
 * When the clear icon's fade-out ends, calls n(false) on the delegate's endIconLayout; a cancelled
 * fade-out also reaches onAnimationEnd, because Animator sends end after cancel.
 */
package app.textfield.endicon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class HideAnimationListener extends AnimatorListenerAdapter {
    public final ClearTextEndIconDelegate delegate;

    public HideAnimationListener(ClearTextEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.delegate.endIconLayout.n(false);
    }
}
