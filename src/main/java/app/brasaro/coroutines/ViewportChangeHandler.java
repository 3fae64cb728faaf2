/*
 * Receives download status callbacks, posts the two integers as a Pair to the view model's
 * pointRange and asks it to reload its file list. The status argument is ignored, so every
 * callback does both.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import app.download.PhotoDownloader;
import kotlin.Pair;

public final class ViewportChangeHandler implements PhotoDownloader.ProgressCallback {
    public final BrasaRoViewModel viewModel;

    public ViewportChangeHandler(BrasaRoViewModel brasaRoViewModel) {
        this.viewModel = brasaRoViewModel;
    }

    @Override
    public final void onStatus(PhotoDownloader.Status2 status, int i, int i2) {
        BrasaRoViewModel viewModel = this.viewModel;
        viewModel.pointRange.postValue(new Pair<>(i, i2));
        viewModel.loadFileList();
    }
}
