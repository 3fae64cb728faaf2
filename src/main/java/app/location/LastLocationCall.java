/*
 * Single-field adapter whose owner holds a last-location request for accept, a measurement service
 * for onEvent, or a pre-sized LinkedHashMap from the int constructor. accept forwards the request
 * and the caller's TaskCompletionSource to LocationClient.getLastLocation. onEvent drops events
 * whose first string is null or empty, warning when a log provider exists, and posts the rest as
 * LogEventTask work on the service's scheduler.
 */
package app.location;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashMap;

import measurement.EventListener;
import measurement.LogEventTask;
import measurement.LogProvider;
import measurement.MeasurementService;

public final class LastLocationCall implements RemoteCall, EventListener {
    public final Object owner;

    public LastLocationCall(Object object) {
        this.owner = object;
    }

    @Override
    public final void accept(Object client, Object result) {
			LastLocationRequest request = (LastLocationRequest) LastLocationCall.this.owner;
			LocationClient locationClient = (LocationClient) client;
			TaskCompletionSource source = (TaskCompletionSource) result;
			Api api = LocationApi.API;
			locationClient.getLastLocation(request, source);
    }

	@Override
	public final void onEvent(String str, String str2, Bundle bundle) {
		if (TextUtils.isEmpty(str)) {
			LogProvider logProvider = ((MeasurementService) LastLocationCall.this.owner).logProvider;
			if (logProvider != null) {
				logProvider.logger().warn.log("AppId not known when logging event", "_err");
				return;
			}
			return;
		}
		((MeasurementService) LastLocationCall.this.owner).scheduler().post(new LogEventTask(this, str, bundle));
	}

	public LastLocationCall(int size) {
		// sizes the map so that the expected entries fit without rehashing
		this.owner = new LinkedHashMap<>(size < 3 ? size + 1 : (size < 0x40000000 ? (int) ((float) size / 0.75f + 1.0f) : Integer.MAX_VALUE));
	}
}
