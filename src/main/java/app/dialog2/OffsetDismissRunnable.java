/*
 * Reads dialog through the listener rather than holding its own reference, then resets the tapped
 * button index to full opacity before dismissing.
 */
package app.dialog2;

public class OffsetDismissRunnable implements Runnable {
    public final OffsetDismissListener listener;
    public final int index;

    public OffsetDismissRunnable(OffsetDismissListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }


    @Override
    public void run() {
        listener.dialog.getButton(index).setAlpha(1.0f);
        listener.dialog.dismiss();
    }

}
