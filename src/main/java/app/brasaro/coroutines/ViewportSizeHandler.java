/*
 * Takes a Pair of integers. If the activity has a downloading dialog, it subtracts 2 from each
 * value and runs a DownloadPercentTask with them on the UI thread. Nothing is posted once the
 * dialog is cancelled or its activity is finishing or destroyed.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import app.dialog3.DownloadPercentTask;
import app.dialog3.DownloadingDialog;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ViewportSizeHandler extends Lambda<Unit> implements Function1<Pair<? extends Integer, ? extends Integer>, Unit> {
    public final BrasaRoActivity activity;

    public ViewportSizeHandler(BrasaRoActivity brasaRoActivity) {
        super(1);
        this.activity = brasaRoActivity;
    }

    @Override
    public Unit invoke(Pair<? extends Integer, ? extends Integer> pair) {
        Pair<? extends Integer, ? extends Integer> viewport = pair;
        DownloadingDialog downloadingDialog = this.activity.downloadingDialog;
        if (downloadingDialog != null) {
            int intValue = viewport.getFirst().intValue() - 2;
            int intValue2 = viewport.getSecond().intValue() - 2;
            if (!downloadingDialog.cancelled && !downloadingDialog.activity.isDestroyed() && !downloadingDialog.activity.isFinishing()) {
                // The adjusted second value is passed before the first: the pair (10, 40) becomes
                // DownloadPercentTask(dialog, 38, 8).
                downloadingDialog.activity.runOnUiThread(new DownloadPercentTask(downloadingDialog, intValue2, intValue));
            }
        }
        return Unit.INSTANCE;
    }
}
