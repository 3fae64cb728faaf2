package callbacks;

import app.dialogs.OutputDialog;
import app.site.PositionStats;
import app.ui.actions.UploadDialog;

import uploadscreen.UploadViewModel;

/**
 * Told of the site localization picked in the upload dialog's list. The pick (null when "No site
 * localization" or cancel was chosen) becomes the upload's selected localization, and the dialog
 * is redrawn from the new state. The list dialog dismisses itself before this runs.
 */
public final class SiteAddCallback implements OutputDialog.Listener {
    public final UploadDialog dialog;

    public SiteAddCallback(UploadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSiteLocalizationPicked(PositionStats positionStats) {
        UploadViewModel viewModel = dialog.viewModel;
        viewModel.uploadState.jalneRaTabData.jalneRaSelected = positionStats;
        viewModel.notifyStateChanged();
    }
}
