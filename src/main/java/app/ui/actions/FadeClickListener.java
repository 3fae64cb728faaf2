/*
 * On click, dims the target view to 40% opacity and disables the clicked view. After 200 ms it
 * hands both views to ResetViewRunnable, which restores them unless the action is UPLOAD and then
 * dispatches the action.
 */
package app.ui.actions;

import uploadscreen.UploadViewModel;

import android.os.Handler;
import android.view.View;

public final class FadeClickListener implements View.OnClickListener {
    public final UploadDialog screen;
    public final View target;
    public final UploadViewModel.UploadAction action;

    public FadeClickListener(UploadDialog screen, View target, UploadViewModel.UploadAction action) {
        this.screen = screen;
        this.target = target;
        this.action = action;
    }

    @Override
    public final void onClick(View trigger) {
        UploadDialog dialog = screen;
        View view = target;
        UploadViewModel.UploadAction type = action;

        view.setAlpha(0.4f);
        // Disabling the trigger blocks repeat clicks during the 200 ms delay.
        trigger.setEnabled(false);

        // Dim the view briefly, then restore it and dispatch the action
        new Handler().postDelayed(
                new ResetViewRunnable(dialog, type, view, trigger),
                200
        );
    }
}
