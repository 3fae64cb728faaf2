/*
 * On any focus change, recomputes the clear icon's visibility from shouldShowClearIcon and passes
 * it to setChecked, ignoring which view changed and its new focus flag.
 */
package app.textfield.endicon;

import android.view.View;

public final class ClearTextFocusListener implements View.OnFocusChangeListener {

    public final ClearTextEndIconDelegate delegate;

    public ClearTextFocusListener(ClearTextEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        ClearTextEndIconDelegate clearTextEndIconDelegate = this.delegate;
        clearTextEndIconDelegate.setChecked(clearTextEndIconDelegate.shouldShowClearIcon());
    }
}
