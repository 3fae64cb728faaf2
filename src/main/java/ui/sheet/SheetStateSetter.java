package ui.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import commands.ViewCommand;

/**
 * Command bound to one behavior and one state value, both fixed at construction.
 */
public class SheetStateSetter implements ViewCommand {
    public final BottomSheetBehavior behavior;
    public final int state;

    public SheetStateSetter(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean perform(View view, ViewCommand.Arguments arguments) {
        behavior.E(state);
        // Always reports the command as handled.
        return true;
    }
}
