package app.actions;

import android.content.Context;

import com.gardelio.views.GcpEditLocalPoint;
import com.gardelio.views.OutputCrsTabsForGcpImport;

import app.account.CreditsBalanceCallback;
import app.account.CreditsContext;
import app.account.InternalPropertiesLoader;
import app.account.InternalPropertiesRequest;
import app.auth.AuthManager;
import app.callbacks2.FileActionCallback;
import app.crs2.CrsPair;
import app.dialogs.AxesOrientationDialog;
import app.gcp4.ImportedPoint;
import app.geo.AxisUnit;
import urls.AccountUrls;
import urls.UserUrls;

/**
 * Two callbacks under one class; first and second are cast to the types of the one that runs.
 * As an internal properties listener, first is the InternalPropertiesLoader and second its
 * PropertiesListener. As the CRS listener of a local point's import dialog, first is the
 * GcpEditLocalPoint and second the ImportedPoint being created.
 */
public final class InternalFeaturesResultListener implements InternalPropertiesRequest.PropertiesRequestListener,
        OutputCrsTabsForGcpImport.CrsStateListener {
    public final Object first;
    public final Object second;

    public InternalFeaturesResultListener(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * usesCloudCredits tells whether the account's internal properties name cloud credits; loaded
     * whether they could be read. An account on cloud credits goes on to its credit balance (then
     * its auto top-up flag, FileActionCallback and TopUpResultListener); an account without them
     * has no credit limit. A failed read reports nothing loaded.
     */
    public void onInternalFeaturesResult(boolean usesCloudCredits, boolean loaded) {
        InternalPropertiesLoader loader = (InternalPropertiesLoader) this.first;
        InternalPropertiesLoader.PropertiesListener listener = (InternalPropertiesLoader.PropertiesListener) this.second;
        if (!loaded) {
            listener.onPropertiesLoaded(null, false, false, false);
            return;
        }
        if (!usesCloudCredits) {
            // The arguments after the balance are: unlimited allowance, auto top-up, loaded.
            listener.onPropertiesLoaded(null, true, false, true);
            return;
        }
        Context context = loader.context;
        InternalPropertiesRequest request = new InternalPropertiesRequest(context);
        // The balance is read from the same account as the properties: the stored organization,
        // else the user's account.
        String url = request.site == null
                ? UserUrls.userAccountUrl(context)
                : AccountUrls.ORGANIZATIONS_URL + request.site.uuid;
        AuthManager.INSTANCE.refreshAccessToken(context, new RequestCallbacks(url,
                new CreditsBalanceCallback(new CreditsContext(context), new FileActionCallback(loader, listener))));
    }

    /**
     * The import dialog's choice for a local point: the point is stored when the chosen system is
     * the arbitrary (local) one, in the chosen length unit.
     */
    @Override
    public void onStateChanged(boolean hasValidFile, boolean isTheResultValid, boolean isArbitraryCrs, CrsPair pair,
                               AxesOrientationDialog.AxesOrientation axesOrientation, AxisUnit lengthUnit) {
        GcpEditLocalPoint view = (GcpEditLocalPoint) this.first;
        ImportedPoint point = (ImportedPoint) this.second;
        view.linkPoint(point, isArbitraryCrs, lengthUnit);
    }
}
