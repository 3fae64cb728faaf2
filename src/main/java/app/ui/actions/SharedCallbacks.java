/*
 * One stateless class backs three shared singletons. As a Function it maps an ExtendedNmeaMessage
 * to ConnectionManager.instance.toTimestamp of its time, throwing NullPointerException for null
 * input. As a PreReadCallback its prepare does nothing, and as a ProgressListener it ignores
 * progress. The three constants are separate instances but behave identically.
 */
package app.ui.actions;

import java.util.function.Function;
import app.cloud.projects.ProjectUploader;
import app.gnss2.ConnectionManager;
import app.gnss2.ExtendedNmeaMessage;
import app.project2.ProjectMetadata;

import java.util.Objects;

public final class SharedCallbacks implements ProjectUploader.ProgressListener, ProjectMetadata.PreReadCallback, Function {

    public static final SharedCallbacks RESULT_MAPPER = new SharedCallbacks();
    public static final SharedCallbacks UNLOCK_CALLBACK = new SharedCallbacks();
    public static final SharedCallbacks NO_OP_LISTENER = new SharedCallbacks();

    @Override
    public Object apply(Object input) {
        ExtendedNmeaMessage msg = (ExtendedNmeaMessage) input;
        Objects.requireNonNull(msg);

        ConnectionManager manager = ConnectionManager.instance;
        return manager.toTimestamp(msg.time);
    }

    @Override
    public void prepare() {
    }

    @Override
    public void onProgress(boolean done, int current, int total) {

    }
}
