/*
 * Reacts to the floating action button finishing its hide by moving it sideways to the offset
 * BottomAppBar.I returns for the stored slot. It then calls m on the button with true and a
 * listener whose onShown calls BottomAppBar.B on the bar.
 */
package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabTranslationListener extends FloatingActionButton.OnVisibilityChangedListener {

    public final BottomAppBar bar;
    public final int slot;

    public FabTranslationListener(BottomAppBar bar,int slot) {
        this.bar = bar
        ;
        this.slot = slot;
    }

    @Override
    public void onHidden(FloatingActionButton button) {
        // The translation is set while the button is hidden, before m is called.
        button.setTranslationX(bar.I(slot));
        button.m(
                new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onShown(FloatingActionButton shownButton) {
                        BottomAppBar.B(bar);
                    }
                },
                true
        );
    }
}
