package app.gcp3;

import android.view.View;

import app.dialogs.OutputDialog;

/**
 * A simple [Runnable] used to restore the alpha value after a short delay.
 */
public final /* synthetic */ class AlphaResetRunnable implements Runnable {
    public final /* synthetic */ View view;
    public final /* synthetic */ JalneRaAdapter.ViewHolder holder;
    public final /* synthetic */ JalneRaAdapter adapter;

    public AlphaResetRunnable(View view, JalneRaAdapter.ViewHolder viewHolder, JalneRaAdapter adapter) {
        this.view = view;
        this.holder = viewHolder;
        this.adapter = adapter;
    }

    /**
     * Restores full alpha and marks the holder selected.
     */
    @Override
    public final void run() {
        this.view.setAlpha(1.0F);
        this.holder.selected = true;
        this.holder.borderView.setVisibility(View.VISIBLE);
        // With no listener, the row is still marked selected but no one is told.
        OutputDialog.OnItemSelectedListener listener = this.adapter.listener;
        if (listener != null) {
            // `holder.position` must be a valid index into `adapter.localizations`.
            listener.onItemSelected(this.adapter.localizations.get(this.holder.position));
        }
    }
}
