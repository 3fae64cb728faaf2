/*
 * Runs when a menu animation on the bottom bar finishes. Unless the animation was cancelled, it
 * applies any pending menu held in the bar and then positions the menu view through
 * TranslateMenuRunnable.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class MenuAnimEndListener
        extends AnimatorListenerAdapter {
    public final BottomAppBar bar;
    public final ActionMenuView menuView;
    public final int animMode;
    public final boolean alignCenter;
    /**
     * Android calls onAnimationEnd after onAnimationCancel, so this flag makes a cancelled
     * animation skip all of the end work.
     */
    public boolean cancelled;

    public MenuAnimEndListener(BottomAppBar bar,ActionMenuView menuView,int animMode,boolean alignCenter) {
        this.bar = bar;
        this.menuView = menuView;
        this.animMode = animMode;
        this.alignCenter = alignCenter;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            // A nonzero x0 is consumed: it is reset to 0, the menu is cleared and p is called with
            // the old value, so a later end event does not apply it again.
            int pendingMenu = bar.x0;
            boolean changeMenu = pendingMenu != 0;
            if (pendingMenu != 0) {
                bar.x0 = 0;
                bar.getMenu().clear();
                bar.p(pendingMenu);
            }
            Runnable runnable = new TranslateMenuRunnable(bar,menuView
                    ,animMode,alignCenter);
            // Posting defers the translation to a later turn of the menu view's message queue,
            // after the menu rebuild above. With no change, the translation is applied at once.
            if (changeMenu) {
                menuView.post(runnable);
            } else {
                runnable.run();
            }
        }
    }
}
