package app.ui;

import app.ixtanix.IxtaNixFragment;

/**
 * Work the RTK status panel runs on the UI thread. Kind 6: a receiver is connected, so the panel
 * shows its latest state.
 */
public final class FragmentAction implements Runnable {
    public final Object target;
    public final int kind;

    public FragmentAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((IxtaNixFragment) target).showReceiverState();
    }
}
