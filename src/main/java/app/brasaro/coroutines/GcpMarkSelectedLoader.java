/*
 * Coroutine body that runs when a GCP mark name is selected. It deletes the outputCrs key from the
 * project metadata and saves the file. If the marks loader holds a ProjectStore, it then copies
 * the named collection through GcpFiles and reloads that store's index. Last, it asks the view
 * model to load marks. create and invoke both build a new instance with the same view model and
 * name.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import app.storage2.ProjectFiles;
import app.gcp4.GcpFiles;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.project2.ProjectMetadata;
import app.project.ProjectStore;
import kotlin.ResultKt;

@DebugMetadata(c = "com.gardelio.activities.brasaRoActivity.BrasaRoViewModel$setGcpMarkSelected$1", f = "BrasaRoViewModel.kt", l = {}, m = "invokeSuspend")
public final class GcpMarkSelectedLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String gcpMarkName;
    public final BrasaRoViewModel viewModel;

    public GcpMarkSelectedLoader(BrasaRoViewModel brasaRoViewModel, String str, Continuation<? super GcpMarkSelectedLoader> continuation2) {
        super(2, (Continuation) continuation2);
        this.viewModel = brasaRoViewModel;
        this.gcpMarkName = str;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation2) {
        return (Continuation<Unit>) (Continuation) new GcpMarkSelectedLoader(this.viewModel, this.gcpMarkName, (Continuation) continuation2);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        GcpMarkSelectedLoader create = new GcpMarkSelectedLoader(this.viewModel, this.gcpMarkName, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        // invoke calls invokeSuspend directly and returns Unit, which works because the body has
        // no suspension points; invokeSuspend's return value is dropped.
        create.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows if the coroutine was resumed with a failure; otherwise $result is not used.
        ResultKt.throwOnFailure($result);
        // Selecting a GCP mark clears the stored output CRS.
        ProjectMetadata metadata = new ProjectMetadata(this.viewModel.getApplication().getApplicationContext(), this.viewModel.getProjectDirectory().getName());
        metadata.metadata.remove("outputCrs");
        metadata.saveToFile();
        // The value can be null before the loader has produced a store; in that case only the
        // metadata change and the final reload take place.
        ProjectStore gcpState = this.viewModel.marksLoader.getValue();
        if (gcpState != null) {
            String gcpMarkName = this.gcpMarkName;
            // If the collection is copied into the project, the store reads its index. Otherwise
            // its index is cleared and read again from the project.
            if (GcpFiles.saveCollection(gcpState.context, gcpMarkName, gcpState.file.getName())) {
                gcpState.loadIndexIfPresent();
            } else {
                gcpState.index = null;
                gcpState.loadIndexIfPresent();
            }
        }
        // Runs whether or not a store was present, after the metadata file has been saved.
        this.viewModel.loadMarksIfExists();
        return Unit.INSTANCE;
    }
}
