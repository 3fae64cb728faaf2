/*
 * Reads a user's trial records and reports true only when the first record of type cloud-advanced
 * has an end date still in the future.
 */
package cloud.lorvovel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import cloud.lorvovel.ContextHolder.BooleanCallback;
import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrialStatusCallback implements Callback {
	public final BooleanCallback callback;

	public TrialStatusCallback(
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
		if (response.isSuccessful()) {
			final String rawTrialInformation = response.body().string();
			try {
				final JSONArray trialInformationArray = new JSONArray(rawTrialInformation);
				boolean hasTrials = false;

				for (int i = 0; i < trialInformationArray.length(); i++) {
					final JSONObject trialInformation = trialInformationArray.getJSONObject(i);
					// Stops at the first cloud-advanced record, so later records of that type
					// never change the answer; with no such record the answer stays false.
					if (trialInformation.getString("type").equals("cloud-advanced")) {
						// The date is parsed as midnight at the start of that day in the default
						// time zone, so on the end day itself the trial already counts as over.
						final Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(trialInformation.getString("end_date"));
						hasTrials = new Date().before(endDate);
						break;
					}
				}

				callback.onResult(hasTrials);
			} catch (final JSONException | ParseException exception) {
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
		Logger2.INSTANCE.logException(exception);
	}
}
