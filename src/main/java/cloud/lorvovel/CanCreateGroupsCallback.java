/*
 * Decides from a permissions response whether the trial request should be treated as eligible,
 * then hands that flag to the listener's requestTrial.
 */
package cloud.lorvovel;

import java.io.IOException;

import cloud.lorvovel.TrialStateHolder.TrialStateListener;
import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CanCreateGroupsCallback implements Callback {
	/**
	 * Typed as the empty listener interface but must be a TrialStartRequest, since every response
	 * path casts it to call requestTrial.
	 */
	public final TrialStateListener callback;

	public CanCreateGroupsCallback(
		final TrialStateHolder contextHolder,
		final TrialStateListener callback
	) {
		this.callback = callback;
	}

	@Override
	public void onResponse(
		final Call call,
		final Response response
	) throws IOException {
		if (response.isSuccessful()) {
			final String rawPermissions = response.body().string();
			// A plain substring search over the raw body, so the marker counts wherever it appears
			// in the text; an unsuccessful status also gives false.
			if (rawPermissions.contains("CLOUD_CAN_CREATE_GROUPS")) {
				((TrialStartRequest) callback).requestTrial(true);
			} else {
				((TrialStartRequest) callback).requestTrial(false);
			}
		} else {
			((TrialStartRequest) callback).requestTrial(false);
		}
	}

	@Override
	public void onFailure(final Call call, final IOException exception) {
		Logger2.INSTANCE.logException(exception);
	}
}
