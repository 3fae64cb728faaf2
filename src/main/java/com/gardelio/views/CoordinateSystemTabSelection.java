package com.gardelio.views;

public final class CoordinateSystemTabSelection implements Runnable {
    public final CoordinateSystemTabListener parent;

    public CoordinateSystemTabSelection(CoordinateSystemTabListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Undoes the 0.4 dimming set in the click listener once the 200 ms delay ends.
        parent.creation.coordinateSystemTab.setAlpha(1.0F);

        OutputCrsTabsForGcpCollectionCreation creation = parent.creation;
        // The only difference from the site localization tab, which sets true before the same calls.
        creation.siteLocalizationSelected = false;
        creation.applySelectedTab();
        // Redraws the tabs for the new selection.
        creation.activity.runOnUiThread(creation::updateTabs);
    }
}
