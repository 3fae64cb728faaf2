package protobuf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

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

    /**
     * The one setting that points the cloud's hosts at another address on this machine: the Java
     * system property gardelio.cloud, for example "http://127.0.0.1:8080". Unset, every call goes
     * to the host its URL names.
     */
    public static final String CLOUD_SETTING = "gardelio.cloud";

    /** The hosts the setting redirects. The app's URLs keep naming them. */
    public static final List<String> CLOUD_HOSTS = Arrays.asList("cloud.vendor.example",
            "api.webgis.vendor.example", "account.vendor.example", "api.account.vendor.example",
            "server.example");

    private static OkHttpClient client;

    /** The address the setting names, or null when it is unset or is no http(s) URL. */
    public static HttpUrl cloudAddress() {
        String value = System.getProperty(CLOUD_SETTING);
        return value == null || value.isEmpty() ? null : HttpUrl.parse(value);
    }

    /**
     * url with the scheme, host and port of the setting's address when its host is a cloud host
     * and the setting is set; otherwise url itself.
     */
    public static HttpUrl redirect(HttpUrl url) {
        HttpUrl address = cloudAddress();
        if (address == null || !CLOUD_HOSTS.contains(url.host())) {
            return url;
        }
        return url.newBuilder().scheme(address.scheme()).host(address.host()).port(address.port()).build();
    }

    /**
     * The URL a WebView loads, sent where the setting says like the client's calls: url as it is
     * when the setting is unset or url names no cloud host.
     */
    public static String redirect(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null || redirect(parsed) == parsed ? url : redirect(parsed).toString();
    }

    /**
     * AppAuth's connections (its ConnectionBuilder, for the token requests), sent where the setting
     * says like the client's calls; with the timeouts of AppAuth's default builder.
     */
    public static HttpURLConnection openConnection(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) redirect(HttpUrl.get(uri.toString())).url().openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(10_000);
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /**
     * Sends the AWS SDK's S3 client where the setting says like the client's calls: when it is
     * set, to its address, with buckets addressed by path and whole (not aws-chunked) bodies.
     */
    public static void s3(AmazonS3Client s3) {
        HttpUrl address = cloudAddress();
        if (address != null) {
            s3.setEndpoint(address.scheme() + "://" + address.host() + ":" + address.port());
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).disableChunkedEncoding().build());
        }
    }

    /** The HTTP client the app's calls share; it sends the cloud hosts' requests where the setting says. */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .url(redirect(chain.request().url())).build()))
                    .build();
        }
        return client;
    }
}
