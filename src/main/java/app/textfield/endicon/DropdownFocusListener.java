/*
 * Records the edit text's focus on the dropdown delegate, refreshes its state, and closes the
 * dropdown when focus is lost.
 */
package app.textfield.endicon;

import android.view.View;

public final class DropdownFocusListener implements View.OnFocusChangeListener {
    public final DropdownMenuEndIconDelegate delegate;

    public DropdownFocusListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        DropdownMenuEndIconDelegate delegate2 = this.delegate;
        // The flag is stored before updateState so the refresh sees the new focus value.
        delegate2.editTextFocused = hasFocus;
        delegate2.updateState();
        if (!hasFocus) {
            delegate2.setDropdownShowing(false);
            delegate2.dropdownShown = false;
        }
    }
}
