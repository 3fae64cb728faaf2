package com.gardelio.views;

import android.os.Handler;
import android.view.View;

public final class OutputCrsTabsForGcpCollectionCreation$a implements View.OnClickListener {
    public final OutputCrsTabsForGcpCollectionCreation creation;

    public OutputCrsTabsForGcpCollectionCreation$a(OutputCrsTabsForGcpCollectionCreation creation) {
        this.creation = creation;
    }

    @Override
    public final void onClick(View view) {
        // Dims the tab at once for tap feedback; the delayed runnable restores it.
        creation.r.setAlpha(0.4F);
        // Handler() binds to this thread's looper, so the runnable also runs on the UI thread.
        new Handler().postDelayed(new OutputCrsTabsForGcpCollectionCreation$a$a(this), 200L);
    }
}
