/*
 * Turns an HTTP response into a boolean for a BooleanCallback: any successful status gives true,
 * any other status gives false.
 */
package cloud.lorvovel;

import java.io.IOException;

import cloud.lorvovel.ContextHolder.BooleanCallback;
import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BooleanResponseCallback implements Callback {
	public final BooleanCallback callback;

	public BooleanResponseCallback(
		final ContextHolder contextHolder,
		final BooleanCallback callback
	) {
		this.callback = callback;
	}

	@Override
	public void onResponse(
		final Call call,
		final Response response
	) {
		callback.onResult(response.isSuccessful());
	}

	@Override
	public void onFailure(final Call call, final IOException exception) {
		// A network failure is only logged; the callback is not called, so the waiting flow gets
		// no result.
		Logger2.INSTANCE.logException(exception);
	}
}
