/*
 * Maps photo download status reports to a view state for a suspended coroutine, handing some
 * success reports to a delegate instead. FAILED resumes with DEMO_FAILED. A null status, CANCELED,
 * or a SUCCESS whose done count is -1 or not above total resumes with NONE. Any other status
 * leaves the sink untouched.
 */
package app.project;

import app.download.PhotoDownloader;
import kotlin.coroutines.Continuation;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

public final class ResultForwarder implements PhotoDownloader.ProgressCallback {
    public final Continuation<BrasaRoViewModel.ViewState> sink;
    public final PhotoDownloader.ProgressCallback delegate;

    @SuppressWarnings("unchecked")
    public ResultForwarder(
            Continuation<? super BrasaRoViewModel.ViewState> sink,
            PhotoDownloader.ProgressCallback delegate) {
        this.sink = (Continuation<BrasaRoViewModel.ViewState>) sink;
        this.delegate = delegate;
    }

    @Override
    public void onStatus(PhotoDownloader.Status2 status, int done, int total) {
        if (status != null) {
            switch (status) {
                case SUCCESS:
                    // Example: done 5 of total 3 goes to the delegate and the sink is not resumed;
                    // done 3 of total 3 resumes with NONE.
                    if (done != -1 && done > total) {
                        delegate.onStatus(status, done, total);
                    } else {
                        sink.resumeWith(BrasaRoViewModel.ViewState.NONE);
                    }
                    return;
                case FAILED:
                    sink.resumeWith(BrasaRoViewModel.ViewState.DEMO_FAILED);
                    return;
                case CANCELED:
                    break;
                default:
                    // Any other status is ignored
                    return;
            }
        }
        sink.resumeWith(BrasaRoViewModel.ViewState.NONE);
    }
}
