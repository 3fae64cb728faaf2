/*
 * The suspend lambda that DefaultSoftwareProcess.update launches. If the preferences hold a next
 * version for this device, it logs that version and sets the flags to started=true and
 * ended=false. It then launches downloadVersion in the ViewModel's scope and passes an
 * InstallResultCallback to handle the result. If no version is stored, it returns Unit without
 * firing any callback. create and invoke follow the coroutine library's pattern: create copies the
 * captured state onto a new completion, and invoke runs that copy's invokeSuspend directly, which
 * finishes in one step without suspending.
 */
package app.software;

import android.content.SharedPreferences;
import android.util.Log;

import kotlinx.coroutines.BuildersKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

import status.ByteHolder;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineExceptionHandler;

import androidx.lifecycle.ViewModelKt;

import checks.Preconditions2;

@DebugMetadata(
        c = "com.vigram.sdk.Version.DefaultSoftwareProcess$write$1",
        f = "DefaultSoftwareProcess.kt",
        l = {},
        m = "invokeSuspend")
public final class InstallSoftwareCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SharedPreferences preferences;
    public final DefaultSoftwareProcess process;
    public final Function2<ByteHolder, String, Unit> statusCallback;
    public final Function1<Double, Unit> progressCallback;

    @SuppressWarnings("unchecked")
    public InstallSoftwareCoroutine(SharedPreferences preferences,
                                    DefaultSoftwareProcess process,
                                    Function2<? super ByteHolder, ? super String, Unit> statusCallback,
                                    Function1<? super Double, Unit> progressCallback,
                                    Continuation<? super InstallSoftwareCoroutine> completion) {
        // The arity passed to SuspendLambda is 2, matching invoke's scope and continuation
        // parameters.
        super(2, (Continuation) completion);
        this.preferences = preferences;
        this.process = process;
        this.statusCallback = (Function2<ByteHolder, String, Unit>) statusCallback;
        this.progressCallback = (Function1<Double, Unit>) progressCallback;
    }

    @Override
    public final Continuation<Unit> create(
            Object value, Continuation<?> completion) {
        // Each call returns a fresh instance with the same captured preferences, process and
        // callbacks, bound to the given completion.
        return (Continuation) new InstallSoftwareCoroutine(
                preferences,
                process,
                statusCallback,
                progressCallback,
                (Continuation) completion
        );
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return ((InstallSoftwareCoroutine) (Continuation)
                create(scope, (Continuation<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        CoroutineSingletons c = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine was resumed with a failed result, that failure is rethrown before any
        // work is done.
        ResultKt.throwOnFailure(value);
        boolean pending = preferences.contains(process.nextVersionKey);
        boolean pending2 = preferences.contains(process.nextVersionKey);
        // Installation proceeds only when a version is stored, so the -1 default below is used
        // only if the stored value equals it.
        if (pending2) {
            int version = preferences.getInt(process.nextVersionKey, -1);
            Log.e("[SOFTWARE PROCESS]", Preconditions2.stringPlus("Start install version ", new Integer(version)));
            InstallResultCallback successCallback = new InstallResultCallback(
                    process,
                    statusCallback,
                    progressCallback
            );
            // The flags are set before the download launches. isUpdatePending therefore reports
            // true from this point on, even if the download later fails.
            process.saveFlags(true, false);

            CoroutineName downloadLogger = new CoroutineName("download software");
            CoroutineExceptionHandler.Key key = CoroutineExceptionHandler.Key;
            // Download failures go to this handler, which logs them instead of reporting them
            // through the status callback.
            LoggingExceptionHandler exceptionHandler = new LoggingExceptionHandler(key);
            CoroutineScope context = ViewModelKt.getViewModelScope(process);

            // No Job is added to the context, so the download is a child of the ViewModel's scope
            // and is cancelled along with it.
            BuildersKt.launch(
                    context,
                    CoroutineContext.Element.DefaultImpls.plus(downloadLogger, exceptionHandler),
                    kotlinx.coroutines.CoroutineStart.DEFAULT,
                    (Function2<CoroutineScope, Continuation<? super Unit>, Object>) (busy, continuation) -> DownloadVersionContinuationKt.downloadVersion(
                            process,
                            version,
                            successCallback,
                            continuation
                    )
            );
        }
        return Unit.INSTANCE;
    }
}
