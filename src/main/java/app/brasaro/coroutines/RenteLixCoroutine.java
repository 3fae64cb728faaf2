/*
 * Coroutine body that reloads the filtered GCP collections into the view model's marks store,
 * notifies that store's observers, and then asks the view model to load marks. It has no
 * suspension points, so the three steps finish in order within one call.
 */
package app.brasaro.coroutines;

import checks.Preconditions2;
import app.gcp4.GcpFiles;
import kotlin.ResultKt;
import app.project.ProjectStore;
import util.LiveDataUtils;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/*
 * Loads the gcp points for GCP Marking in a coroutine
 */
@DebugMetadata(c = "com.gardelio.activities.brasaRoActivity.BrasaRoViewModel$loadGcpForMarking$1", f = "BrasaRoViewModel.kt", l = {}, m = "invokeSuspend")
public final class RenteLixCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final BrasaRoViewModel viewModel;

    public RenteLixCoroutine(BrasaRoViewModel viewModel, Continuation<? super RenteLixCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((RenteLixCoroutine) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new RenteLixCoroutine(this.viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // When no store is set, the reload is skipped, but observers are still notified and marks
        // are still loaded.
        ProjectStore value = this.viewModel.marksLoader.getValue();
        if (value != null) {
            ArrayList filteredCollections = (ArrayList) GcpFiles.getFilteredCollections(value.context);
            value.entries = filteredCollections;
            // The check runs after the assignment, so a null result is already in entries when the
            // check throws and stops the remaining steps.
            Preconditions2.checkNotNull(filteredCollections, "filteredCollection");
        }
        // The store object itself is unchanged, so observers learn of the new entries only through
        // this explicit notification.
        LiveDataUtils.notifyObservers(this.viewModel.marksLoader);
        this.viewModel.loadMarksIfExists();
        return Unit.INSTANCE;
    }
}
