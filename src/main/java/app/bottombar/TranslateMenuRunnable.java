/*
 * Runnable that sets the menu view's horizontal translation to what BottomAppBar.H returns for
 * that view, the stored offset and the alignCenter flag. MenuAnimEndListener either runs it
 * directly or posts it.
 */
package app.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class TranslateMenuRunnable implements Runnable {
    public final BottomAppBar bar;
    public final ActionMenuView menuView;
    /**
     * MenuAnimEndListener fills this from its animMode value.
     */
    public final int offset;
    public final boolean alignCenter;

    public TranslateMenuRunnable(
            BottomAppBar bar,
            ActionMenuView menuView,
            int offset,
            boolean alignCenter
    ) {
        this.bar = bar;
        this.menuView = menuView;
        this.offset = offset;
        this.alignCenter = alignCenter;
    }

    @Override
    public void run() {
        menuView.setTranslationX(bar.H(menuView,offset,alignCenter));
    }
}
