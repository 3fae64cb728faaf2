/*
 * Acts on the answer to whether the user may try cloud-advanced. True sends an authenticated JSON
 * POST to the trial-start URL. Its success flag reaches a CrsPickerListener through
 * BooleanResponseCallback. False reports NO_LICENSE_AVAILABLE at once, with no response and no
 * request.
 */
package cloud.lorvovel;

import app.actions.CrsPickerListener;
import app.auth.AuthManager;
import app.prefs.AppPreferences;
import urls.UserUrls;

import cloud.lorvovel.TrialManager.TrialResultCallback;

import logging.Logger2;

import app.upload3.AuthJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrialEligibilityCallback implements ContextHolder.BooleanCallback {
    public final TrialManager manager;
    public final ContextHolder contextHolder;
    public final TrialResultCallback callback;

    public TrialEligibilityCallback(
        final TrialManager manager,
        final ContextHolder contextHolder,
        final TrialResultCallback callback
    ) {
        this.manager = manager;
        this.contextHolder = contextHolder;
        this.callback = callback;
    }

    //region ContextHolder.BooleanCallback implementation
    @Override
    public void onResult(final boolean data) {
        if (data) {
            final CrsPickerListener crsPickerListener = new CrsPickerListener(manager, callback);
            // The body holds user_id from the stored user uuid and type fixed to cloud-advanced,
            // the same key TrialCanTryCallback reads.
            final JSONObject postData = new JSONObject();

            try {
                postData.put("user_id", AppPreferences.INSTANCE.getUserUuid(contextHolder.context));
                postData.put("type", "cloud-advanced");
            } catch (final JSONException e) {
                // A put failure is logged and does not stop the request below.
                Logger2.INSTANCE.logException(e);
            }

            final BooleanResponseCallback trialStartCallback = new BooleanResponseCallback(
                contextHolder,
                crsPickerListener
            );
            final AuthJsonObjectRequest trialStartRequest = new AuthJsonObjectRequest(
                postData,
                UserUrls.TRIALS_START_URL,
                trialStartCallback
            );
            AuthManager.INSTANCE.enqueue(contextHolder.context, trialStartRequest);
        } else {
            callback.onTrialResult(null, TrialManager.TrialResult.NO_LICENSE_AVAILABLE);
        }
    }
    //endregion ContextHolder.BooleanCallback implementation
}
