/*
 * Handles the HTTP response to the privacy metadata request. On success it parses the body as a
 * JSON array, caches it as privacy.json in the user-information directory, and reports through the
 * consent callback whether tracking is activated. A non-success status, a parse error or a network
 * failure reports false instead.
 */
package app.privacy;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import app.storage2.ProjectFiles;

public class MetadataCallback implements Callback {

    public final PrivacyManager privacyManager;
    public final PrivacyManager.PrivacyCallback consentCallback;

    public MetadataCallback(PrivacyManager privacyManager, PrivacyManager.PrivacyCallback consentCallback) {
        this.privacyManager = privacyManager;
        this.consentCallback = consentCallback;
    }

    @Override
    public void onResponse(Call call, Response response)  throws IOException {
        if (response.isSuccessful()) {
            try {
                JSONArray metadata = new JSONArray(response.body().string());
                File privacyFile = new File(ProjectFiles.getUserInformationDir(privacyManager.context), "privacy.json");
                // A failed write is swallowed so that a cache problem does not block the consent
                // answer; the offline branch in PrivacyOrLoginAction reads this file later.
                try {
                    try (FileOutputStream out = new FileOutputStream(privacyFile.toString())) {
                        out.write(metadata.toString().getBytes());
                    }
                    Object[] argArray = {};
                    Logger.log.debug("Metadata written: " + metadata.toString(), argArray);
                } catch (IOException ignored) { }
                // The decision uses the in-memory array, so it holds even when the file write
                // failed.
                boolean trackingAllowed = privacyManager.isTrackingActivated(metadata);
                consentCallback.onPrivacyChecked(trackingAllowed);
            } catch (JSONException | IOException e) {
                Logger.log.exception(e);
                consentCallback.onPrivacyChecked(false);
            }
        } else {
            Object[] argArray = {};
            Logger.log.error(response.toString(), argArray);
            // Only this branch closes the response; the success branch consumes the body through
            // string().
            response.close();
            consentCallback.onPrivacyChecked(false);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.log.exception(e);
        consentCallback.onPrivacyChecked(false);
    }
}
