/*
 * Runs the view model's start-up sequence as a coroutine body. It launches several loaders into
 * the view model's scope, refreshes file and project state inline, sets the enabled flag from the
 * project's demo status or its session log, and sends an open-project analytics event. Launch
 * returns without waiting, so the launched loaders run alongside the inline steps and each other.
 * inited becomes true when the inline steps end, not when those loaders finish.
 */
package app.brasaro.coroutines;

import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import android.content.Context;

import analytics.AnalyticsStatusMapper;
import analytics.MixpanelEvents;
import analytics.OpenProjectCallback;
import analytics.ResultStatus;

import androidx.lifecycle.ViewModelKt;
import kotlin.ResultKt;
import app.project2.ProjectMetadata;
import app.storage2.ProjectFiles;

import cloud.lorvovel.LicenseManager;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import com.gardelio.activities.brasaRoActivity.LoadDemoCoroutine;

import midedex.log.SessionLog;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

/*
 * Runs the view model's initialization steps inside a coroutine and reports the opened project to analytics
 */
@DebugMetadata(c = "com.gardelio.activities.brasaRoActivity.BrasaRoViewModel$initialize$4", f = "BrasaRoViewModel.kt", l = {}, m = "invokeSuspend")
public final class InitializeCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    // View model whose state every step reads and writes; create passes the same reference to each
    // new instance.
    public final BrasaRoViewModel viewModel;

    public InitializeCoroutine(BrasaRoViewModel viewModel, Continuation<? super InitializeCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    // Builds a fresh instance through create and runs its body at once with Unit as the prior
    // result, so each call starts from new state.
    @Override
    public Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((InitializeCoroutine) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // The scope argument is ignored; only the view model and the continuation carry over.
    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new InitializeCoroutine(this.viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value passed in is a failure result; on a normal start it is Unit.
        ResultKt.throwOnFailure(obj);
        BrasaRoViewModel viewModel = this.viewModel;
        // Loads marks on the Default dispatcher while the file list and project details below
        // refresh on the thread running this body.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getDefault(), CoroutineStart.DEFAULT, new RenteLixCoroutine(viewModel, null));
        BrasaRoViewModel.loadFileList(viewModel);
        viewModel.updateProjectDetails();
        // An empty context keeps the scope's own dispatcher instead of switching to Default.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadThumbnailCoroutine(viewModel, null));
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getDefault(), CoroutineStart.DEFAULT, new LoadAuthCoroutine(viewModel, null));
        Context applicationContext = viewModel.getActivity().getApplicationContext();
        File projectFile = ProjectFiles.getProjectFile(applicationContext, viewModel.getProjectDirectory().getName(), "catchLog.ndjson");
        SessionLog sessionLog = new SessionLog(applicationContext, projectFile);
        // Editing is enabled for demo projects, or once the project's catchLog.ndjson session log
        // is finalised; otherwise it is disabled.
        if (new ProjectMetadata(applicationContext, viewModel.getProjectDirectory().getName()).isDemo() || sessionLog.isFinalised()) {
            viewModel.isEnabled.setValue(Boolean.TRUE);
        } else {
            viewModel.isEnabled.setValue(Boolean.FALSE);
        }
        viewModel.load3DObjects();
        MixpanelEvents events = new MixpanelEvents();
        // The event reports the project status held at this moment, and its result status is fixed
        // to SUCCESS.
        AnalyticsStatusMapper.Status status = AnalyticsStatusMapper.map(viewModel.projectStatus.getValue());
        String projectName = viewModel.getProjectDirectory().getName();
        ResultStatus resultStatus = ResultStatus.SUCCESS;
        Context analyticsContext = viewModel.getActivity().getApplicationContext();
        JSONObject properties = new JSONObject();
        LicenseManager.instance.execute(new OpenProjectCallback(events, properties, analyticsContext, projectName, resultStatus, status), analyticsContext);
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getDefault(), CoroutineStart.DEFAULT, new LoadDemoCoroutine(viewModel, null));
        viewModel.inited = true;
        return Unit.INSTANCE;
    }
}
