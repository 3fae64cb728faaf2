/*
 * Performs one blocking HTTP exchange inside a Kotlin suspend lambda. invokeSuspend writes
 * requestBody to the given connection, reads the whole response text and turns it into a Result2
 * according to the status code. invoke and create each build a fresh instance that shares the same
 * connection and body, and invoke runs it at once. Nothing inside suspends, so invokeSuspend
 * returns the Result2 directly, and I/O errors propagate unchanged through sneakyThrow.
 */
package app.network;

import kotlin.io.CloseableKt;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import logging.LogBuffer;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import app.gps.Result2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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
@DebugMetadata(c = "com.vigram.sdk.Connection.Connection$Companion$connectPutMethod$2", f = "Connection.kt", l = {}, m = "invokeSuspend")
public final class PutRequestCoroutine extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final HttpURLConnection connection;
    public final String requestBody;

    public PutRequestCoroutine(HttpURLConnection connection, String requestBody, kotlin.coroutines.Continuation<? super PutRequestCoroutine> continuation) {
        // The arity 2 matches the two arguments of Function2.
        super(2, (kotlin.coroutines.Continuation) continuation);
        this.connection = connection;
        this.requestBody = requestBody;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            // A failed resume value is rethrown here, before any I/O takes place.
            ResultKt.throwOnFailure(obj);

            // The body must be written before getResponseCode is called, because HttpURLConnection
            // sends the request at that point and accepts no output afterwards.
            OutputStream outputStream = connection.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            String requestBody = this.requestBody;
            try {
                // The body is sent as UTF-8 bytes, so every char is carried in full.
                dataOutputStream.write(requestBody.getBytes(kotlin.text.Charsets.UTF_8));
            } catch (Throwable e) {
                try {
                    // The stream is closed with the original throwable attached, so a failure
                    // during close is added as suppressed instead of replacing it; the rethrow
                    // skips the normal close below.
                    throw e;
                } finally {
                    CloseableKt.closeFinally(dataOutputStream, e);
                }
            }
            CloseableKt.closeFinally(dataOutputStream, null);

            StringBuilder sb = new StringBuilder("");
            // For status 400 and above, the error stream is read instead, so the body becomes a Failure.
            InputStream inputStream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream returns null when the server sent no error body, so an empty stream
            // stands in and the text becomes "", for example a 404 with no body gives a Failure
            // whose message is empty.
            if (inputStream == null) {
                inputStream = new ByteArrayInputStream(new byte[0]);
            }
            // No charset is given, so the reader decodes with the platform default; the Success
            // bytes are that decoded text re-encoded as UTF-8, not the raw bytes received.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            Reader reader = new BufferedReader(inputStreamReader);
            try {
                StringWriter buffer = new StringWriter();
                char[] cbuf = new char[8192];
                // Reads 8192-char chunks until read returns -1; 20000 chars arrive as 8192, 8192
                // and 3616.
                for (int nRead = reader.read(cbuf); nRead >= 0; nRead = reader.read(cbuf)) {
                    buffer.write(cbuf, 0, nRead);
                }
                String text = buffer.toString();
                Intrinsics.checkNotNullExpressionValue(text, "buffer.toString()");
                sb.append(text);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(reader, e);
                }
            }
            CloseableKt.closeFinally(reader, null);

            int responseCode = connection.getResponseCode();
            List<String> entries = LogBuffer.entries;
            // The outcome depends only on the status: 204 gives a Success with an empty array,
            // while a 301 gives a Failure even though its body came from the normal input stream.
            if (200 <= responseCode && responseCode < 300) {
                String str = sb.toString();
                Intrinsics.checkNotNullExpressionValue(str, "it.toString()");
                byte[] bytes = str.getBytes(kotlin.text.Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                return new Result2.Success<>(bytes);
            }
            String str = sb.toString();
            // The Failure carries the response text as the exception message and null as its
            // second argument.
            return new Result2.Failure(new Exception(str), null);
        } catch (Throwable thrown) {
            // Lets checked exceptions such as IOException leave invokeSuspend unwrapped, even
            // though it declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> continuation) {
        return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new PutRequestCoroutine(this.connection, this.requestBody, (kotlin.coroutines.Continuation) continuation);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // p1 is ignored; only the continuation in p2 is kept.
        return new PutRequestCoroutine(this.connection, this.requestBody, (kotlin.coroutines.Continuation) p2).invokeSuspend(Unit.INSTANCE);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at run time and the original throwable is
        // thrown as it is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
