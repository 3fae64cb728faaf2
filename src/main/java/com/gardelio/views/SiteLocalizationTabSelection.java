package com.gardelio.views;

public final class SiteLocalizationTabSelection implements Runnable {
    public final SiteLocalizationTabListener parent;

    public SiteLocalizationTabSelection(SiteLocalizationTabListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Restores the 0.4 dimming from the click listener, 200 ms after the tap.
        parent.creation.siteLocalizationTab.setAlpha(1.0F);

        OutputCrsTabsForGcpCollectionCreation creation = parent.creation;
        // CoordinateSystemTabSelection sets this false; otherwise both tabs run the same steps.
        creation.siteLocalizationSelected = true;
        creation.applySelectedTab();
        // Redraws the tabs for the new selection.
        creation.activity.runOnUiThread(creation::updateTabs);
    }
}
