package app.software;

import base.LambdaBase;

import core.Unit;

import functions.BiFunction;
import functions.Function1;

import java.util.Objects;

import status.ByteHolder;

import v1.Preconditions2;

/**
 * Receives the download outcome as (Boolean success, String path). The path must be non-null but
 * is not otherwise used.
 */
public final class InstallResultCallback extends LambdaBase implements BiFunction {

    public final DefaultSoftwareProcess process;
    public final BiFunction<ByteHolder, String, Unit> statusCallback;
    public final Function1<Double, Unit> progressCallback;

    @SuppressWarnings("unchecked")
    public InstallResultCallback(
            DefaultSoftwareProcess process,
            BiFunction<? super ByteHolder, ? super String, Unit> statusCallback,
            Function1<? super Double, Unit> progressCallback) {
        super(2);
        this.process = process;
        this.statusCallback = (BiFunction<ByteHolder, String, Unit>) statusCallback;
        this.progressCallback = (Function1<Double, Unit>) progressCallback;
    }

    @Override
    public Object invoke(Object first, Object second) {
        // Unboxing fails if the success value is null.
        boolean success = (Boolean) first;
        String path = (String) second;
        Preconditions2.checkParameterNotNull(path, "$noName_1");
        if (success) {
            DefaultSoftwareProcess software = process;
            BiFunction<ByteHolder, String, Unit> statusCallback = this.statusCallback;
            Function1<Double, Unit> progressCallback = this.progressCallback;
            Objects.requireNonNull(software);
            androidx.fragment.app.l_2 runnable =
                    new androidx.fragment.app.l_2(
                            software,
                            statusCallback,
                            progressCallback,
                            2
                    );
            // On success, the next step runs on a new thread rather than the thread that delivered
            // the result.
            new Thread(runnable).start();
        } else {
            BiFunction<ByteHolder, String, Unit> statusCallback = this.statusCallback;
            // On failure the error is reported only when a status callback was given, and the
            // preference flags are left unchanged.
            if (statusCallback != null) statusCallback.invoke(
                    ByteHolder.ERROR_UPDATE,
                    "Update error. Restart your device to try again"
            );
        }
        return Unit.INSTANCE;
    }
}
