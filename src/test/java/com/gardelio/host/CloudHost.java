package com.gardelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import cloud.stub.CloudStub;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Starts the cloud's local replacement (stubs/cloud/stub/CloudStub) for the start command and the
 * tests, and gives the host the Wi-Fi network with validated internet access that a device online
 * would have, so the app's online checks pass and its calls go to the replacement.
 */
public final class CloudHost {
    private CloudHost() {
    }

    public static CloudStub start() throws IOException {
        CloudStub cloud = CloudStub.start();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        return cloud;
    }
}
