/*
 * Runs one of seven back-press actions chosen by the action code, each casting target to the type
 * its code needs. Code 0 opens the points filter popup under the filter button, with flags saying
 * which kinds of points exist. Code 1 starts an upload, 2 enters GCP marking in the 3D view, 3
 * clears the chosen collection, 4 opens the output CRS dialog and 5 opens the localization edit
 * dialog. Any other code starts sign-up, or reports no internet.
 */
package app.callbacks;

import android.content.Context;
import android.widget.ImageView;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import java.util.Iterator;

import app.account2.AccountDialogFragment;
import app.account2.AccountViewModel;
import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.UserAction;
import app.dialogs.GcpActionSheet;
import app.dialogs.GcpCollectionSheet;
import ui.BackPressListener;
import app.controlpoints.LoadingDialog;
import gcp.GcpPoint;
import app.gcp.ui.EditLocalizationDialog;
import app.gcp.ui.GcpSelectionDialog;
import app.gcp.ui.PointsFilterPopup;
import app.project3d.BrasaRo3dFragment;
import kotlin.reflect.KProperty;
import app.handlers.CollectionActionHandler;
import protobuf.NetworkUtils;

public final class PopupActionTask implements BackPressListener {
    public final int action;
    public final Object target;

    public PopupActionTask(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onPress() {
        // i is the popup's horizontal offset, kept at 0 so the popup lines up with the button's
        // left edge.
        int i = 0;
        switch (this.action) {
            case 0:
                GCPActivity gCPActivity = (GCPActivity) this.target;
                PointsFilterPopup.PointsSource pointsSource = gCPActivity.pointFilter;
                GcpCancelHandler gcpCancelHandler = new GcpCancelHandler(gCPActivity);
                // Three scans over all points, each stopping at the first match. z2: any unlinked
                // local point. z3: any unlinked global point. z4: any linked global point. An empty
                // list leaves all three false.
                Iterator<GcpPoint> it = gCPActivity.unfilteredGcpPoints.iterator();
                boolean z2 = false;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    GcpPoint next = it.next();
                    // The flag is recomputed for each point and the loop breaks the first time it
                    // is true, so it ends true only on a hit; the next two loops work the same
                    // way.
                    if (!next.isLocal() || next.linkId != null) {
                        z2 = false;
                    } else {
                        z2 = true;
                    }
                    if (z2) {
                        z2 = true;
                        break;
                    }
                }
                Iterator<GcpPoint> it2 = gCPActivity.unfilteredGcpPoints.iterator();
                boolean z3 = false;
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    GcpPoint next2 = it2.next();
                    if (!next2.isGlobal() || next2.linkId != null) {
                        z3 = false;
                    } else {
                        z3 = true;
                    }
                    if (z3) {
                        z3 = true;
                        break;
                    }
                }
                Iterator<GcpPoint> it3 = gCPActivity.unfilteredGcpPoints.iterator();
                boolean z4 = false;
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    GcpPoint next3 = it3.next();
                    if (!next3.isGlobal() || next3.linkId == null) {
                        z4 = false;
                    } else {
                        z4 = true;
                    }
                    if (z4) {
                        z4 = true;
                        break;
                    }
                }
                // The popup gets the current filter, a cancel handler for the activity and the
                // three flags in scan order.
                PointsFilterPopup pointsFilterPopup = new PointsFilterPopup(gCPActivity, pointsSource, gcpCancelHandler, z2, z3, z4);
                ImageView imageView = gCPActivity.filterButton;
                Context context = pointsFilterPopup.context;
                // Without a context the popup is not shown. The y offset is 2 dp in pixels: at
                // density 3.0 the popup sits 6 px below the button.
                if (context != null) {
                    float f = 1.0f;
                    if (context != null) {
                        f = context.getResources().getDisplayMetrics().density;
                    }
                    pointsFilterPopup.popupWindow.showAsDropDown(imageView, i, (int) (f * 2.0f));
                    return;
                }
                return;
            case 1:
                BrasaRoActivity brasaRoActivity = (BrasaRoActivity) this.target;
                brasaRoActivity.getViewModel().upload();
                return;
            case 2:
                BrasaRo3dFragment brasaRo3dFragment = (BrasaRo3dFragment) this.target;
                // Marking is enabled before the view state moves to GCP_MARKING_MARK.
                brasaRo3dFragment.getViewModel().markingModeEnabled.setValue(Boolean.TRUE);
                brasaRo3dFragment.getViewModel().uiState.setValue(BrasaRoViewModel.ViewState.GCP_MARKING_MARK);
                return;
            case 3:
                GcpSelectionDialog gcpSelectionDialog = (GcpSelectionDialog) this.target;
                // Logs the removal as an analytics event, passes null as the chosen name, then
                // closes the dialog.
                new MixpanelEvents().sendUiEvent(UserAction.REMOVE_MARK_COLLECTION, AppScreen.PROJECT_3D_VIEW, gcpSelectionDialog.getContext());
                gcpSelectionDialog.callback.onNameChosen(null);
                gcpSelectionDialog.dismiss();
                return;
            case 4:
                GcpCollectionSheet gcpCollectionSheet = (GcpCollectionSheet) this.target;
                // The sheet callback must be a CollectionActionHandler owned by a GCPActivity.
                GCPActivity gCPActivity2 = ((CollectionActionHandler) gcpCollectionSheet.callback).owner;
                gCPActivity2.showOutputCrsDialog();
                return;
            case 5:
                GcpActionSheet gcpActionSheet = (GcpActionSheet) this.target;
                // LoadingDialog kind 6 wraps the sheet and goes to the edit dialog; the sheet is
                // dismissed right after the edit dialog opens.
                LoadingDialog loadingDialog = new LoadingDialog(gcpActionSheet, 6);
                new EditLocalizationDialog(gcpActionSheet.context, loadingDialog).showEditDialog();
                gcpActionSheet.dismiss();
                return;
            default:
                AccountDialogFragment accountDialogFragment = (AccountDialogFragment) this.target;
                KProperty<Object>[] properties = AccountDialogFragment.delegatedProperties;
                AccountViewModel viewModel = accountDialogFragment.getViewModel();
                // The screen for the analytics action is resolved from the hosting activity.
                AppScreen uiContext = AppScreen.Companion.resolve(accountDialogFragment.getActivity());
                // Without a network the state becomes NO_INTERNET and no sign-up action is sent.
                // Otherwise the sign-up action is recorded first and the state then moves to
                // SIGN_UP.
                if (!NetworkUtils.isNetworkAvailable(viewModel.getApplication().getApplicationContext())) {
                    viewModel.authState.setValue(AccountViewModel.AccountState.NO_INTERNET);
                    return;
                }
                viewModel.performAction(UserAction.SIGNUP, uiContext);
                viewModel.authState.setValue(AccountViewModel.AccountState.SIGN_UP);
                return;
        }
    }
}
