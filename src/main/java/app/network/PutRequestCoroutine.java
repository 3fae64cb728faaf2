package app.network;

import protobuf.l1_2;

import di.e_2;
import di.i_2;

import diagnostics.LogBuffer;

import app.location.x;

import ii.p_2;

import tracker.Result2;

import v1.w_2;

import yh.s_2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Writes the request body to the connection and reads the response:
 * a 2xx status yields the response bytes, any other status a failure.
 */
@e_2(c = "com.vigram.sdk.Connection.Connection$Companion$connectPutMethod$2", f = "Connection.kt", l = {}, m = "invokeSuspend")
public final class PutRequestCoroutine extends i_2 implements p_2
{
    public final HttpURLConnection connection;
    public final String requestBody;

    public PutRequestCoroutine(HttpURLConnection connection, String requestBody, bi.d_2<? super PutRequestCoroutine> continuation) {
        super(2, (bi.d_2) continuation);
        this.connection = connection;
        this.requestBody = requestBody;
    }

    @Override
    public final Object q(Object obj) {
        try {
            ci.a_2 suspended = ci.a_2.COROUTINE_SUSPENDED;
            x.j(obj);

            OutputStream outputStream = connection.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            String requestBody = this.requestBody;
            try {
                // writeBytes sends only the low 8 bits of each char. 'é' (U+00E9) goes out as
                // 0xE9, but '€' (U+20AC) goes out as 0xAC.
                dataOutputStream.writeBytes(requestBody);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    l1_2.e(dataOutputStream, e);
                }
            }
            l1_2.e(dataOutputStream, null);

            StringBuilder sb = new StringBuilder("");
            // For status 400 and above, HttpURLConnection.getInputStream throws IOException, which
            // propagates out of q rather than becoming a Failure.
            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            Reader reader = new BufferedReader(inputStreamReader);
            try {
                StringWriter buffer = new StringWriter();
                // Reads in 8192-char chunks until read returns -1. A 20000-char body arrives as
                // 8192 + 8192 + 3616.
                char[] cbuf = new char[8192];
                for (int nRead = reader.read(cbuf); nRead >= 0; nRead = reader.read(cbuf)) {
                    buffer.write(cbuf, 0, nRead);
                }
                String text = buffer.toString();
                w_2.d(text, "buffer.toString()");
                sb.append(text);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    l1_2.e(reader, e);
                }
            }
            l1_2.e(reader, null);

            // Called after the body is consumed, when the status is already known.
            int responseCode = connection.getResponseCode();
            List<String> entries = LogBuffer.entries;
            // Success covers 200 through 299 inclusive. Any other status reaching here yields a
            // Failure whose message is the response text.
            if (200 <= responseCode && responseCode < 300) {
                String str = sb.toString();
                w_2.d(str, "it.toString()");
                byte[] bytes = str.getBytes(qi.a_2.b);
                w_2.d(bytes, "this as java.lang.String).getBytes(charset)");
                return new Result2.Success<>(bytes);
            }
            String str = sb.toString();
            return new Result2.Failure(new Exception(str));
        } catch (Throwable thrown) {
            // The original throwable is rethrown as is, so an IOException reaches the caller
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final bi.d_2<s_2> b(Object value, bi.d_2<?> continuation) {
        return (bi.d_2<s_2>) (bi.d_2) new PutRequestCoroutine(this.connection, this.requestBody, (bi.d_2) continuation);
    }

    @Override
    public Object m(Object p1, Object p2) {
        return new PutRequestCoroutine(this.connection, this.requestBody, (bi.d_2) p2).q(s_2.a);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
