package app.software;

import android.content.SharedPreferences;
import android.util.Log;

import builders.BuildersKt;

import core.Unit;

import coroutines.Continuation2;
import coroutines.CoroutineContext2;

import functions.BiFunction;
import functions.Function1;

import intrinsics.CoroutineSingletons;

import lambdas.DebugMetadata;
import lambdas.SuspendLambda;

import app.location.ResultKt;

import status.ByteHolder;

import tasks.BusyDialog;
import tasks.CrsListDialog;
import tasks.ErrorHandler;

import util.PointMath;

import v1.Preconditions2;

@DebugMetadata(
        c = "com.vigram.sdk.Version.DefaultSoftwareProcess$write$1",
        f = "DefaultSoftwareProcess.kt",
        l = {},
        m = "invokeSuspend")
public final class InstallSoftwareCoroutine extends SuspendLambda implements BiFunction {

    public final SharedPreferences preferences;
    public final DefaultSoftwareProcess process;
    public final BiFunction<ByteHolder, String, Unit> statusCallback;
    public final Function1<Double, Unit> progressCallback;

    @SuppressWarnings("unchecked")
    public InstallSoftwareCoroutine(SharedPreferences preferences,
                                    DefaultSoftwareProcess process,
                                    BiFunction<? super ByteHolder, ? super String, Unit> statusCallback,
                                    Function1<? super Double, Unit> progressCallback,
                                    Continuation2<? super InstallSoftwareCoroutine> completion) {
        // Arity 2 matches invoke(scope, continuation).
        super(2, (Continuation2) completion);
        this.preferences = preferences;
        this.process = process;
        this.statusCallback = (BiFunction<ByteHolder, String, Unit>) statusCallback;
        this.progressCallback = (Function1<Double, Unit>) progressCallback;
    }

    @Override
    public final Continuation2<Unit> create(
            Object value, Continuation2<?> completion) {
        // Each launch gets a fresh instance carrying the same captured preferences, process and
        // callbacks.
        return (Continuation2) new InstallSoftwareCoroutine(
                preferences,
                process,
                statusCallback,
                progressCallback,
                (Continuation2) completion
        );
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        // Creates a fresh instance and runs its body at once on the caller's thread.
        return ((InstallSoftwareCoroutine)
                create(scope, (Continuation2<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        CoroutineSingletons c = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine was resumed with a failure, it is rethrown before any preference is
        // touched.
        ResultKt.throwOnFailure(value);
        boolean pending = preferences.contains(process.nextVersionKey);
        boolean pending2 = preferences.contains(process.nextVersionKey);
        if (pending2) {
            int version = preferences.getInt(process.nextVersionKey, -1);
            Log.e("[SOFTWARE PROCESS]", Preconditions2.stringPlus("Start install version ", new Integer(version)));
            InstallResultCallback successCallback = new InstallResultCallback(
                    process,
                    statusCallback,
                    progressCallback
            );
            // Marked as started and not ended before downloading, so isUpdatePending reports true
            // if the download never finishes.
            process.saveFlags(true, false);

            CrsListDialog downloadLogger = new CrsListDialog("download software");
            int i = ErrorHandler.CODE;
            ErrorHandler.Key key = ErrorHandler.Key.INSTANCE;
            // Download errors are only logged, so a failed download does not cancel the parent
            // scope.
            LoggingExceptionHandler exceptionHandler = new LoggingExceptionHandler(key);
            BusyDialog context = PointMath.getScope(process);

            // This body does not wait for the download. Its result arrives through
            // successCallback.
            BuildersKt.launch(
                    context,
                    CoroutineContext2.Element.DefaultImpls.plus(downloadLogger, exceptionHandler),
                    null,
                    new DownloadVersionContinuation(
                            process,
                            version,
                            successCallback,
                            null
                    ),
                    2,
                    null
            );
        }
        return Unit.INSTANCE;
    }
}
