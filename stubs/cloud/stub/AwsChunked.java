package cloud.stub;

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * For the cloud replacement's S3 (CloudStub): the object bytes of a PUT body that the AWS SDK sent
 * in aws-chunked encoding (signed chunks "size-in-hex;chunk-signature=...\r\n data \r\n", ending with
 * a chunk of size 0), as S3 stores them. The chunk signatures are not checked.
 */
final class AwsChunked {
    private AwsChunked() {
    }

    /** The decoded object when the request says it is aws-chunked, else the body as it came. */
    static byte[] decode(Headers headers, byte[] body) {
        String sha = headers.getFirst("x-amz-content-sha256");
        String encoding = headers.getFirst("Content-Encoding");
        if (!(sha != null && sha.startsWith("STREAMING-")) && !(encoding != null && encoding.contains("aws-chunked"))) {
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int end = indexOfCrLf(body, at);
            String header = new String(body, at, end - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, end + 2, size);
            at = end + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOfCrLf(byte[] data, int from) {
        for (int i = from; i + 1 < data.length; i++) {
            if (data[i] == '\r' && data[i + 1] == '\n') {
                return i;
            }
        }
        throw new IllegalArgumentException("malformed aws-chunked body");
    }
}
