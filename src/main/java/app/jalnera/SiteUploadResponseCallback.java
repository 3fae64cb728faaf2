/*
 * Turns the upload's HTTP reply into one onUploaded call: parsed site statistics on success, or
 * false with null data on an error status or a network failure.
 */
package app.jalnera;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import checks.Preconditions2;
import app.gcp4.GcpFiles;
import logging.Logger2;
import app.site.PositionStats;

public final class SiteUploadResponseCallback implements Callback {
    public final SiteUploadCallback callback;

    public SiteUploadResponseCallback(SiteUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response)  throws IOException {
        Preconditions2.checkNotNullParameter(call, "call");
        Preconditions2.checkNotNullParameter(response, "response");

        Logger2.logger.info("JalneRa upload response: " + response);

        if (response.isSuccessful()) {
            ResponseBody body = response.body();

            // A missing body passes null to the parser; reading the body with string() consumes
            // it.
            PositionStats stats = GcpFiles.parseGcpMetadata(body != null ? body.string() : null, true);
            callback.onUploaded(true, stats);
        } else {
            // The error branch closes the response itself, since its body is never read.
            response.close();
            callback.onUploaded(false, null);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Preconditions2.checkNotNullParameter(call, "call");
        Preconditions2.checkNotNullParameter(e, "e");

        Logger2.logger.warn("JalneRa upload failed: %s", e.toString());
        // A network failure reports the same way as an error status, so callers cannot tell the
        // two apart here.
        callback.onUploaded(false, null);
    }
}
