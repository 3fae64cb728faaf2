// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package app.software;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import app.location.Result;

/**
 * Blocking HTTP exchanges on a prepared connection. A 2xx answer gives its body bytes; any other
 * status, or an I/O error, gives a failure.
 */
public final class HttpRequests {
    private HttpRequests() {
    }

    public static Result<byte[]> readResponse(HttpURLConnection connection) {
        try {
            return answer(connection);
        } catch (IOException e) {
            return new Result.Failure<>(e);
        } finally {
            connection.disconnect();
        }
    }

    public static Result<byte[]> putRequest(HttpURLConnection connection, String body) {
        try (OutputStream output = connection.getOutputStream()) {
            output.write(body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            connection.disconnect();
            return new Result.Failure<>(e);
        }
        return readResponse(connection);
    }

    private static Result<byte[]> answer(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            return new Result.Failure<>(new IOException("HTTP " + status + " " + connection.getResponseMessage()));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream input = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                bytes.write(buffer, 0, read);
            }
        }
        return new Result.Success<>(bytes.toByteArray());
    }
}
