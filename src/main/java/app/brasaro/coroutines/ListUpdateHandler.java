/*
 * Receives a ProjectStore and passes its entries list to the GCP selection dialog that the
 * activity currently holds. If the list is null or the activity has no dialog, it does nothing and
 * only returns Unit.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import app.gcp2.GcpCollection;
import app.gcp.ui.GcpSelectionDialog;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.project.ProjectStore;

public final class ListUpdateHandler extends Lambda implements Function1 {
    public final BrasaRoActivity activity;

    public ListUpdateHandler(BrasaRoActivity brasaRoActivity) {
        super(1);
        this.activity = brasaRoActivity;
    }

    @Override
    public Object invoke(Object obj) {
        GcpSelectionDialog gcpSelectionDialog;
        List<GcpCollection> list = ((ProjectStore) obj).entries;
        if (list != null && (gcpSelectionDialog = this.activity.gcpSelectionDialog) != null) {
            gcpSelectionDialog.showCollections(list);
        }
        return Unit.INSTANCE;
    }
}
