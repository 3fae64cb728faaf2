package cloud;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import app.download.PhotoDownloader;
import kotlin.coroutines.Continuation;

/**
 * Follows the download of the demo project's images: progress goes to progressCallback, and the
 * waiting coroutine is resumed once, with NONE when every image is stored, DEMO_FAILED on a failure
 * or DEMO_CANCELED when the download was cancelled.
 */
public final class MapViewHolder implements PhotoDownloader.ProgressCallback {
    public final Continuation<BrasaRoViewModel.ViewState> continuation;
    public final PhotoDownloader.ProgressCallback progressCallback;
    private boolean resumed;

    @SuppressWarnings("unchecked")
    public MapViewHolder(Continuation<? super BrasaRoViewModel.ViewState> continuation,
                         PhotoDownloader.ProgressCallback progressCallback) {
        this.continuation = (Continuation<BrasaRoViewModel.ViewState>) continuation;
        this.progressCallback = progressCallback;
    }

    @Override
    public void onStatus(PhotoDownloader.Status2 status, int total, int downloaded) {
        switch (status) {
            case SUCCESS:
                progressCallback.onStatus(status, total, downloaded);
                if (total != -1 && downloaded >= total) {
                    resume(BrasaRoViewModel.ViewState.NONE);
                }
                break;
            case FAILED:
                resume(BrasaRoViewModel.ViewState.DEMO_FAILED);
                break;
            default:
                resume(BrasaRoViewModel.ViewState.DEMO_CANCELED);
                break;
        }
    }

    private synchronized void resume(BrasaRoViewModel.ViewState state) {
        if (!resumed) {
            resumed = true;
            continuation.resumeWith(state);
        }
    }
}
