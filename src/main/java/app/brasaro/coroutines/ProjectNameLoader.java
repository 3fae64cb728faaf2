/*
 * Coroutine body that picks the project name to display and posts it to the view model's
 * projectName LiveData. If the project detail's metadata was not loaded from a file, it uses the
 * detail's own name. Otherwise it uses the stored name, unless that name is empty. create and
 * invoke each build a new instance around the same view model and run it.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.project2.ProjectMetadata;
import app.project.ProjectEntry;
import kotlin.ResultKt;
@DebugMetadata(c = "com.gardelio.activities.brasaRoActivity.BrasaRoViewModel$loadProjectName$1", f = "BrasaRoViewModel.kt", l = {}, m = "invokeSuspend")
public final class ProjectNameLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BrasaRoViewModel viewModel;

    public ProjectNameLoader(BrasaRoViewModel brasaRoViewModel, Continuation<? super ProjectNameLoader> continuation2) {
        super(2, (Continuation) continuation2);
        this.viewModel = brasaRoViewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation2) {
        return (Continuation<Unit>) (Continuation) new ProjectNameLoader(this.viewModel, (Continuation) continuation2);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        ProjectNameLoader create = new ProjectNameLoader(this.viewModel, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        create.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        BrasaRoViewModel viewModel = this.viewModel;
        androidx.lifecycle.MutableLiveData<String> projectName = viewModel.projectName;
        project.ProjectDetail projectDetail = viewModel.projectDetail;
        ProjectMetadata metadata = projectDetail.metadata;
        String name;
        if (!metadata.loadedFromFile) {
            name = projectDetail.name;
        } else {
            // A stored name wins unless it is empty.
            String storedName = metadata.getName();
            // Example: a stored name "" with a detail name "Field A" posts "Field A", while a
            // stored name "North" posts "North".
            name = storedName.equals("") ? projectDetail.name : storedName;
        }
        // postValue hands the name to the main thread, so this body may run on a background
        // dispatcher.
        projectName.postValue(name);
        return Unit.INSTANCE;
    }
}
