/*
 * Forwards a click on whichever view it is attached to straight to the dialog's view model, using
 * the fixed upload action given at construction.
 */
package app.ui.actions;

import uploadscreen.UploadViewModel;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final UploadDialog screen;
    public final UploadViewModel.UploadAction action;

    public ActionClickListener(UploadDialog screen, UploadViewModel.UploadAction action) {
        this.screen = screen;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        screen.viewModel.onUploadAction(action);
    }
}
