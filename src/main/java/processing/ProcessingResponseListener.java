/*
 * Turns the outcome of an OkHttp call into one onTriggerResult call: a transport failure reports
 * false, the exception message and -1; a reply reports isSuccessful, its body text (or status
 * message without a body) and its code.
 */
package processing;

import java.io.IOException;

import app.cloud.projects.ProjectUploader;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reports the reply to a start-processing request: success with a 2xx code, otherwise the
 * failure message and code (-1 when no reply arrived).
 */
public final class ProcessingResponseListener implements Callback {
    public final ProcessingPipeline pipeline;
    public final ProjectUploader.TriggerCallback callback;

    public ProcessingResponseListener(ProcessingPipeline pipeline, ProjectUploader.TriggerCallback callback) {
        this.pipeline = pipeline;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onTriggerResult(false, e.getMessage(), -1);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            ResponseBody body = response.body();
            String message = body != null ? body.string() : response.message();
            callback.onTriggerResult(response.isSuccessful(), message, response.code());
        } finally {
            // Closing in finally frees the connection even when reading the body or the callback
            // throws.
            response.close();
        }
    }
}
