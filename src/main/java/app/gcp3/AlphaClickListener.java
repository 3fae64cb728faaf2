package app.gcp3;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tap feedback for `JalneRaAdapter` rows. The selection itself happens in
 * `AlphaResetRunnable`, 100 ms after the tap.
 */
public final /* synthetic */ class AlphaClickListener implements View.OnClickListener {
    public final /* synthetic */ View view;
    public final /* synthetic */ JalneRaAdapter.ViewHolder holder;
    public final /* synthetic */ JalneRaAdapter adapter;

    public AlphaClickListener(View view, JalneRaAdapter.ViewHolder viewHolder, JalneRaAdapter adapter) {
        this.view = view;
        this.holder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // Dim the view, then restore it and notify the selection shortly after.
        this.view.setAlpha(0.3F);
        // Posted on the main looper, so the delayed view changes run on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new AlphaResetRunnable(this.view, this.holder, this.adapter), 100L);
    }
}
