/*
 * Gives the end icon no behavior: initialize clears endIconLayout.G and removes the long-click
 * handling from icon button y. Nothing else is overridden, so the rest comes from EndIconDelegate.
 */
package app.textfield.endicon;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.EndCompoundLayout;
import com.google.android.material.textfield.EndIconDelegate;

public class NoEndIconDelegate extends EndIconDelegate {

    @Override
    public void initialize() {
        this.endIconLayout.G = null;
        final CheckableImageButton iconButton = this.endIconLayout.y;
        iconButton.setOnLongClickListener(null);
        IconViewHelper.setIconOnLongClickListener(iconButton, null);
    }

    public NoEndIconDelegate(EndCompoundLayout endIconLayout) {
        super(endIconLayout);
    }
}
