/*
 * Reads the trial-check response and reports checks.cloud-advanced.can_try as a boolean to a
 * BooleanCallback.
 */
package cloud.lorvovel;

import java.io.IOException;

import cloud.lorvovel.ContextHolder.BooleanCallback;
import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialCanTryCallback implements Callback {

	public final BooleanCallback callback;

	public TrialCanTryCallback(
		final ContextHolder contextHolder,
		final BooleanCallback callback
	) {
		this.callback = callback;
	}

	@Override
	public void onResponse(
		final Call call,
		final Response response
	) throws IOException {
		// Only a successful status reads the body; an unsuccessful one logs the message and
		// reports false.
		if (response.isSuccessful()) {
			final String rawTrialInformation = response.body().string();
			try {
				final JSONObject trialInformation = new JSONObject(rawTrialInformation);
				// Any missing level or a non-boolean value throws JSONException, which reports
				// false just as an unsuccessful status does.
				final boolean canTryTrial = trialInformation.getJSONObject("checks").getJSONObject("cloud-advanced").getBoolean("can_try");

				callback.onResult(canTryTrial);
			} catch (final JSONException exception) {
				Logger2.INSTANCE.logException(exception);
				callback.onResult(false);
			}
		} else {
			Logger2.INSTANCE.debug(response.message());
			callback.onResult(false);
		}
	}

	@Override
	public void onFailure(final Call call, final IOException exception) {
		// A network failure is only logged, and the callback gets no result.
		Logger2.INSTANCE.logException(exception);
	}
}
