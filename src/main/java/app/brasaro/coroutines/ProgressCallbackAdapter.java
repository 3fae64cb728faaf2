/*
 * Forwards download progress from PhotoDownloader to the view model as a pair of counts.
 */
package app.brasaro.coroutines;

import app.download.PhotoDownloader;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import kotlin.Pair;

public final class ProgressCallbackAdapter implements PhotoDownloader.ProgressCallback {
    public final BrasaRoViewModel viewModel;

    public ProgressCallbackAdapter(BrasaRoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * The status is ignored; i and i2 are posted as the pair's first and second values.
     */
    @Override
    public final void onStatus(PhotoDownloader.Status2 status, int i, int i2) {
        this.viewModel.pointRange.postValue(new Pair<>(Integer.valueOf(i), Integer.valueOf(i2)));
    }
}
