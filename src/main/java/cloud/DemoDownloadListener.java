package cloud;

import android.os.Handler;
import android.os.Looper;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import app.download.PhotoDownloader;
import app.prefs.AppPreferences;
import app.project.CloudModel;
import kotlin.jvm.functions.Function1;

/**
 * Follows the download of the demo project's model files (capture log and point cloud). Progress
 * goes to progressCallback; once both files are stored the demo is ready, and a failure ends the
 * download with DEMO_FAILED. A cancellation is reported by the one who cancelled. The state
 * handler sets the screen's uiState, so it runs on the main thread: completions come from the
 * transfer utility there, failures come from OkHttp's threads and are handed over.
 */
public final class DemoDownloadListener implements PhotoDownloader.ProgressCallback {
    public final Function1<BrasaRoViewModel.ViewState, ?> stateHandler;
    public final PhotoDownloader.ProgressCallback progressCallback;
    public final CloudModel model;

    public DemoDownloadListener(Function1<BrasaRoViewModel.ViewState, ?> stateHandler,
                                PhotoDownloader.ProgressCallback progressCallback, CloudModel model) {
        this.stateHandler = stateHandler;
        this.progressCallback = progressCallback;
        this.model = model;
    }

    @Override
    public void onStatus(PhotoDownloader.Status2 status, int total, int downloaded) {
        switch (status) {
            case SUCCESS:
                progressCallback.onStatus(status, total, downloaded);
                // The download listener sets both flags as the files arrive.
                if (!model.demoReady
                        && AppPreferences.INSTANCE.getBooleanPref(AppPreferences.demoProjectCatchlogDownloaded, model.context)
                        && AppPreferences.INSTANCE.getBooleanPref(AppPreferences.demoProjectPCDownloaded, model.context)) {
                    model.demoReady = true;
                    stateHandler.invoke(BrasaRoViewModel.ViewState.DEMO_READY);
                }
                break;
            case FAILED:
                new Handler(Looper.getMainLooper()).post(() -> stateHandler.invoke(BrasaRoViewModel.ViewState.DEMO_FAILED));
                break;
            default:
                break;
        }
    }
}
