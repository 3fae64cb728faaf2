package com.gardelio.views;

public final class OutputCrsTabsForGcpCollectionCreation$b$a implements Runnable {
    public final OutputCrsTabsForGcpCollectionCreation$b parent;

    public OutputCrsTabsForGcpCollectionCreation$b$a(OutputCrsTabsForGcpCollectionCreation$b parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Undoes the 0.4 dimming set in the click listener once the 200 ms delay ends.
        parent.creation.s.setAlpha(1.0F);

        OutputCrsTabsForGcpCollectionCreation creation = parent.creation;
        // The only difference from the $a tab, which sets true before the same calls.
        creation.I = false;
        creation.p();
        // Redraws the tabs for the new selection.
        creation.q.runOnUiThread(creation::updateTabs);
    }
}
