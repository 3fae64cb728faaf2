/*
 * A two-argument Kotlin lambda that receives a download result: a Boolean success flag and a
 * non-null path string, which is checked but not otherwise used. On success it starts a new thread
 * that runs DefaultSoftwareProcess.sendChunks with the same status and progress callbacks. On
 * failure it reports ERROR_UPDATE with a restart message, if a status callback was given.
 */
package app.software;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import java.util.Objects;

import status.ByteHolder;

import checks.Preconditions2;

public final class InstallResultCallback extends Lambda implements Function2 {

    public final DefaultSoftwareProcess process;
    public final Function2<ByteHolder, String, Unit> statusCallback;
    public final Function1<Double, Unit> progressCallback;

    @SuppressWarnings("unchecked")
    public InstallResultCallback(
            DefaultSoftwareProcess process,
            Function2<? super ByteHolder, ? super String, Unit> statusCallback,
            Function1<? super Double, Unit> progressCallback) {
        // The arity passed to Lambda is 2, matching the two arguments of invoke.
        super(2);
        this.process = process;
        this.statusCallback = (Function2<ByteHolder, String, Unit>) statusCallback;
        this.progressCallback = (Function1<Double, Unit>) progressCallback;
    }

    @Override
    public Object invoke(Object first, Object second) {
        // first must be a non-null Boolean, because unboxing a null here throws.
        boolean success = (Boolean) first;
        String path = (String) second;
        Preconditions2.checkParameterNotNull(path, "$noName_1");
        if (success) {
            DefaultSoftwareProcess software = process;
            Function2<ByteHolder, String, Unit> statusCallback = this.statusCallback;
            Function1<Double, Unit> progressCallback = this.progressCallback;
            Objects.requireNonNull(software);
            // The runnable sends the downloaded chunks to the device (DefaultSoftwareProcess.sendChunks).
            Runnable runnable =
                    () -> software.sendChunks(
                            statusCallback,
                            progressCallback
                    );
            // A separate thread keeps sendChunks' blocking writes and sleeps off the thread that
            // delivered the result.
            new Thread(runnable).start();
        } else {
            Function2<ByteHolder, String, Unit> statusCallback = this.statusCallback;
            if (statusCallback != null) statusCallback.invoke(
                    ByteHolder.ERROR_UPDATE,
                    "Update error. Restart your device to try again"
            );
        }
        return Unit.INSTANCE;
    }
}
