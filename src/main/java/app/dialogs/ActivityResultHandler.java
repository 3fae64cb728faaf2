/*
 * Handles the result of an activity launch for a ProjectBottomSheet. The result is cast to
 * Boolean, but whatever its value, the handler clears the sheet's dismissRequested flag and
 * reopens its options dialog.
 */
package app.dialogs;

import androidx.activity.result.ActivityResultCallback;

public final class ActivityResultHandler implements ActivityResultCallback {

    public final ProjectBottomSheet owner;

    public ActivityResultHandler(ProjectBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object o) {
        ProjectBottomSheet owner = this.owner;
        Boolean isLogged = (Boolean) o;
        owner.dismissRequested = false;
        owner.showOptionsDialog();
    }
}
