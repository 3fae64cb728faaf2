package app.project;

import app.download.PhotoDownloader;
import bi.d_2;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

public final class ResultForwarder implements PhotoDownloader.ProgressCallback {
    public final d_2<BrasaRoViewModel.ViewState> sink;
    public final PhotoDownloader.ProgressCallback delegate;

    @SuppressWarnings("unchecked")
    public ResultForwarder(
            d_2<? super BrasaRoViewModel.ViewState> sink,
            PhotoDownloader.ProgressCallback delegate) {
        this.sink = (d_2<BrasaRoViewModel.ViewState>) sink;
        this.delegate = delegate;
    }

    @Override
    public void onStatus(PhotoDownloader.Status2 status, int done, int total) {
        if (status != null) {
            switch (status) {
                case SUCCESS:
                    // SUCCESS goes to the delegate only when done is not -1 and exceeds total. For
                    // example, done 5 and total 3 delegate, while done 3 and total 3 pass NONE.
                    if (done != -1 && done > total) {
                        delegate.onStatus(status, done, total);
                    } else {
                        sink.g(BrasaRoViewModel.ViewState.NONE);
                    }
                    return;
                case FAILED:
                    sink.g(BrasaRoViewModel.ViewState.DEMO_FAILED);
                    return;
                // CANCELED breaks out of the switch, so it ends in NONE below, the same as a null
                // status.
                case CANCELED:
                    break;
                default:
                    // Any other status is ignored
                    return;
            }
        }
        // Reached only for a null status or CANCELED.
        sink.g(BrasaRoViewModel.ViewState.NONE);
    }
}
