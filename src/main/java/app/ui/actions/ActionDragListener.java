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
        // Runs the upload action only when the drag is dropped on this view.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            screen.viewModel.onUploadAction(action);
        }
        // Returning true at drag start keeps this view receiving that drag's events, the drop included.
        return true;
    }
}
