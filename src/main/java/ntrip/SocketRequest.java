/*
 * Turns an HttpURLConnection's URL and request properties into the raw bytes of an HTTP/1.1 GET
 * request, and tears down the socket that carries it. The connection only supplies the path and
 * the headers; the socket and streams are fields that close shuts. close marks the request
 * disconnected and closes input, output and socket in that order. It then launches a coroutine on
 * the IO scope that reports DISCONNECTED to the state listener.
 */
package ntrip;


import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function1;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.text.Charsets;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.Dispatchers;


import tracker.ConnectionState;

import app.location.Result;

import kotlin.Unit;

import kotlinx.coroutines.BuildersKt;

import kotlin.text.StringsKt;


import checks.Preconditions2;

import kotlin.collections.CollectionsKt;


public final class SocketRequest {
    public final HttpURLConnection connection;
    public final String lineSeparator;
    public final CoroutineScope scope;
    public boolean responseReceived;
    /**
     * Volatile so that a change made on one thread is seen by others; running starts true and
     * close does not change it.
     */
    public volatile boolean running;
    public volatile boolean connected;
    public Socket socket;
    public InputStream inputStream;
    public OutputStream outputStream;

    public Function1<? super Result<byte[]>, Unit> onResult;
    public Function2<? super byte[], ? super Error, Unit> onError;
    public Function1<? super ConnectionState, Unit> onStateChange;

    public SocketRequest(HttpURLConnection connection) {
        this.connection = connection;
        // CRLF ends each line, as HTTP requires; two in a row end the header block.
        this.lineSeparator = "\r\n";
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        this.scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(dispatcher); // blocking socket work: IO dispatcher
        this.running = true;
    }

    public final byte[] buildRequestBytes() {
        return buildRequestBytes$lambda$11(this);
    }

    public static final byte[] buildRequestBytes$lambda$11(SocketRequest socketRequest) {
        URL url = socketRequest.connection.getURL();
        ArrayList<String> headerLines = null;
        String path;
        // An empty path, as in a URL that names only a host, is sent as "/".
        if (Preconditions2.areEqual(url == null ? null : url.getPath(), "")) {
            path = "/";
        } else {
            URL currentUrl = socketRequest.connection.getURL();
            path = currentUrl == null ? null : currentUrl.getPath();
        }
        List request = CollectionsKt.listOf(new String[]{"GET " + path + " HTTP/1.1"});
        // Maps each header name to a list of values; HttpURLConnection throws
        // IllegalStateException here once it is connected, so this must run before the connection
        // opens.
        Map<String, List<String>> requestProperties = socketRequest.connection.getRequestProperties();
        Iterable entries;
        if (requestProperties == null) {
            entries = null;
        } else {
            entries = requestProperties.entrySet();
        }
        if (entries != null) {
            // Sized to the entry count; each entry becomes one line such as "User-Agent: [x]".
            headerLines = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
                headerLines.add((String) entry.getKey() + ": " + entry.getValue());
            }
        }
        // Header values are lists, so their brackets are stripped from the request text.
        byte[] bytes = StringsKt.replace(StringsKt.replace(CollectionsKt.joinToString(CollectionsKt.plus(request, headerLines == null ? new ArrayList<>() : headerLines), socketRequest.lineSeparator, "",
                "", -1, "...", null) + socketRequest.lineSeparator + socketRequest.lineSeparator, "[", "", false), "]", "", false).getBytes(Charsets.UTF_8);
        Preconditions2.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        return bytes;
    }

    /**
     * Clears connected before closing anything, then closes input, output and socket in turn,
     * skipping any that is still null.
     */
    public final void close() {
        try {
            this.connected = false;
            InputStream inputStream = this.inputStream;
            if (inputStream != null) {
                inputStream.close();
            }
            OutputStream outputStream = this.outputStream;
            if (outputStream != null) {
                outputStream.close();
            }
            Socket socket = this.socket;
            if (socket != null) {
                socket.close();
            }
            // The DISCONNECTED notice runs as a coroutine on the IO scope, so the listener is
            // called on a pool thread and may run after close has returned; if any close throws,
            // no notice is launched.
            BuildersKt.launch(
                    this.scope,
                    kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                    kotlinx.coroutines.CoroutineStart.DEFAULT,
                    new SocketRequestCloseLambda(this, null));
        } catch (Throwable throwable) {
            // An IOException from a stream or socket close escapes unchanged, even though close
            // declares no checked exception.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable passes through as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
