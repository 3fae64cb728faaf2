package protobuf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.Closeable;
import java.io.IOException;

/**
 * Network state checks used before cloud calls, and a quiet close for readers.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Capabilities of the active network, or null when there is no active network or no
     * connectivity service.
     */
    public static NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return null;
        }
        return manager.getNetworkCapabilities(network);
    }

    /**
     * True when the active network offers internet access. It is not checked that the access works.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities capabilities = getActiveNetworkCapabilities(context);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Stricter than isNetworkAvailable: the system must also have validated that the internet
     * can be reached through the active network.
     */
    public static boolean isOnline(Context context) {
        NetworkCapabilities capabilities = getActiveNetworkCapabilities(context);
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Closes closeable, if any. An error while closing is added to cause when there is one, so the
     * first failure is the one that is reported; otherwise it is dropped.
     */
    public static void closeQuietly(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            if (cause != null && cause != e) {
                cause.addSuppressed(e);
            }
        }
    }
}
