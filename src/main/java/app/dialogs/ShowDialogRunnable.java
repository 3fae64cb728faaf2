/*
 * Restores the bottom sheet's log layout to full opacity and calls showBusyDialog with false.
 */
package app.dialogs;

public class ShowDialogRunnable implements Runnable {
    public final ProjectBottomSheet owner;
    public ShowDialogRunnable(ProjectBottomSheet owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.logLayout.setAlpha(1.0f);
        owner.showBusyDialog(false);
    }
}
