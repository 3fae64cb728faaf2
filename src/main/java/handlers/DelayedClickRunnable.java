package handlers;

import android.view.View;

import basedialogs.RtkDialogHolder;

/**
 * Runs a click that ClickDispatcher deferred: the holder's action button gets its full alpha back,
 * then the holder's action runs with the clicked view.
 */
public final class DelayedClickRunnable implements Runnable {
    public final RtkDialogHolder holder;
    public final View view;
    public final int kind;

    public DelayedClickRunnable(RtkDialogHolder holder, View view, int kind) {
        this.holder = holder;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        holder.actionButton.setAlpha(1.0F);
        if (holder.action != null) {
            holder.action.onClick(view);
        }
    }
}
