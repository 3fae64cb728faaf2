/*
 * Animator listener that increments the bar's w0 counter when an animation starts. When it ends,
 * it calls BottomAppBar.B on the bar and then sets the bar's o0 field to null.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BarEndListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BarEndListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator toEnd) {
        BottomAppBar.B(bar);
        bar.o0 = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ++bar.w0;
    }
}
