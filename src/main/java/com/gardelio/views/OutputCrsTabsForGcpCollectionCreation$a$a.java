package com.gardelio.views;

public final class OutputCrsTabsForGcpCollectionCreation$a$a implements Runnable {
    public final OutputCrsTabsForGcpCollectionCreation$a parent;

    public OutputCrsTabsForGcpCollectionCreation$a$a(OutputCrsTabsForGcpCollectionCreation$a parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Restores the 0.4 dimming from the click listener, 200 ms after the tap.
        parent.creation.r.setAlpha(1.0F);

        OutputCrsTabsForGcpCollectionCreation creation = parent.creation;
        // The $b runnable sets this false; otherwise both tabs run the same steps.
        creation.I = true;
        creation.p();
        // Redraws the tabs for the new selection.
        creation.q.runOnUiThread(creation::updateTabs);
    }
}
