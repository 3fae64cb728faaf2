/*
 * Animator listener that increments the bar's w0 counter when an animation starts. When it ends,
 * it calls BottomAppBar.B on the bar and then sets the bar's p0_3 field to null.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BarClearListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BarClearListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.B(bar);
        bar.p0_3 = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ++bar.w0;
    }
}
