/*
 * Reports the final upload status through onUploadFinished, forwarding the HTTP success flag, code
 * and message, or -1 with the exception text on a network failure.
 */
package app.jalnera;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import checks.Preconditions2;
import logging.Logger2;

public final class SiteUploadStatusCallback implements Callback {
    public final SiteUploadCallback callback;

    public SiteUploadStatusCallback(SiteUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        Preconditions2.checkNotNullParameter(call, "call");
        Preconditions2.checkNotNullParameter(response, "response");

        // The finally block closes the response even if the callback throws.
        try {
            Logger2.logger.info("JalneRa upload response: " + response);
            // Error statuses arrive here too and are passed on with success false, not routed to
            // onFailure.
            callback.onUploadFinished(response.isSuccessful(), response.code(), response.message());
        } finally {
            response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Preconditions2.checkNotNullParameter(call, "call");
        Preconditions2.checkNotNullParameter(e, "e");

        Logger2.logger.warn("JalneRa upload failed: %s", e.toString());
        callback.onUploadFinished(false, -1, e.toString());
    }
}
