/*
 * Coroutine body that refreshes the view model's file list once, completing in a single run with
 * no suspension.
 */
package app.brasaro.coroutines;

import kotlin.ResultKt;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/*
 * Loads the images in a coroutine
 */
@DebugMetadata(c = "com.gardelio.activities.brasaRoActivity.BrasaRoViewModel$loadImages$1", f = "BrasaRoViewModel.kt", l = {}, m = "invokeSuspend")
public final class LoadImagesCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    // Target view model; create passes the same reference to each new instance.
    public final BrasaRoViewModel viewModel;

    public LoadImagesCoroutine(BrasaRoViewModel viewModel, Continuation<? super LoadImagesCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    // Each invocation gets a new instance bound to the given continuation, then runs the body
    // directly with Unit as the prior result.
    @Override
    public Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((LoadImagesCoroutine) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // The scope argument is not kept.
    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new LoadImagesCoroutine(this.viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure result passed in; otherwise the value is not used.
        ResultKt.throwOnFailure(obj);
        this.viewModel.loadFileList();
        return Unit.INSTANCE;
    }
}
