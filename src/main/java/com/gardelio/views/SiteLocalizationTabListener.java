/*
 * Dims the site localization tab of the shared creation screen when it is clicked, then hands the
 * selection to a delayed task.
 */
package com.gardelio.views;

import android.os.Handler;
import android.view.View;

public final class SiteLocalizationTabListener implements View.OnClickListener {
    public final OutputCrsTabsForGcpCollectionCreation creation;

    public SiteLocalizationTabListener(OutputCrsTabsForGcpCollectionCreation creation) {
        this.creation = creation;
    }

    @Override
    public final void onClick(View view) {
        creation.siteLocalizationTab.setAlpha(0.4F);
        // The 200 ms delay on the UI thread's looper lets the dimmed tab show before the task,
        // given this listener, runs.
        new Handler().postDelayed(new SiteLocalizationTabSelection(this), 200L);
    }
}
