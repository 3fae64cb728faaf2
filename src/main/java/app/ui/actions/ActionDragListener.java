package app.ui.actions;

import uploadscreen.UploadViewModel;

import android.view.DragEvent;
import android.view.View;

public final class ActionDragListener implements View.OnDragListener {
    public final UploadDialog screen;
    public final UploadViewModel.UploadAction action;

    public ActionDragListener(UploadDialog screen, UploadViewModel.UploadAction action) {
        this.screen = screen;
        this.action = action;
    }

    @Override
    public final boolean onDrag(View v, DragEvent event) {
        // Runs for every drag event type, with no filter on the event.
        screen.viewModel.onUploadAction(action);
        // Returning false at drag start means this view gets no further events for that drag.
        return false;
    }
}
