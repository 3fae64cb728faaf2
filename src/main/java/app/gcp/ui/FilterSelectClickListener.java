/*
 * Runs when one source row of PointsFilterPopup is pressed: it applies that row's PointsSource as
 * the point filter on the GCPActivity reached through the popup's listener, then closes the popup.
 */
package app.gcp.ui;

import app.callbacks.GcpCancelHandler;
import app.gcp.ui.PointsFilterPopup.PointsSource;
import com.gardelio.activities.GCPActivity;
import ui.BackPressListener;

/**
 * Handles one item click inside PointsFilterPopup.
 */
public final class FilterSelectClickListener implements BackPressListener {
    public final PointsFilterPopup owner;
    public final PointsSource source;

    public FilterSelectClickListener(PointsFilterPopup owner, PointsSource source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public final void onPress() {
        // The popup's listener must be a GcpCancelHandler, or this cast throws ClassCastException
        // and the popup stays open.
        GcpCancelHandler callbacks = (GcpCancelHandler) owner.listener;
        PointsSource resolvedSource = source;
        GCPActivity activity = callbacks.activity;

        activity.applyPointFilter(resolvedSource);

        owner.popupWindow.dismiss();
    }
}
