package app.location;

import android.widget.LinearLayout;

/**
 * Views of generic_popout_layout: the root, and the container the popout entries are added to.
 * In that layout both are the same LinearLayout.
 */
public final class GenericPopoutBinding {
    public final LinearLayout root;
    public final LinearLayout container;

    public GenericPopoutBinding(LinearLayout root, LinearLayout container) {
        this.root = root;
        this.container = container;
    }
}
