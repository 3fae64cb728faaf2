package app.textfield.endicon;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.a_2;

public class NoEndIconDelegate extends EndIconDelegate {

    @Override
    public void initialize() {
        // Clears G and removes both long-click handlers from the icon button.
        this.endIconLayout.G = null;
        final CheckableImageButton iconButton = this.endIconLayout.y;
        iconButton.setOnLongClickListener(null);
        IconViewHelper.setIconOnLongClickListener(iconButton, null);
    }

    public NoEndIconDelegate(a_2 endIconLayout) {
        super(endIconLayout);
    }
}
