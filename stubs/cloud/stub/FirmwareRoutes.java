// The firmware routes of server.example in the cloud's local replacement (CloudStub hands them
// over), with the shapes app/software (DefaultSoftwareProcess and its download and report) uses.
package cloud.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * <li>GET /super-crm/private/api/software/{version}: the firmware it holds for that version, as
 * bytes; 404 for a version it does not hold.</li>
 * <li>PUT /super-crm/private/api/software/device/{name}, a form of token, platformId, bundle and
 * versionId: the device reports the version it was updated to. It records it and answers with the
 * record; 400 without a whole-number versionId.</li>
 * </ul>
 * The app builds …/software/actual but never opens it, so that route is not served.
 */
public final class FirmwareRoutes {
    static final String BASE = "/super-crm/private/api/software/";

    private final Map<Integer, byte[]> firmware = new ConcurrentHashMap<>();
    private final Map<String, Integer> deviceVersions = new ConcurrentHashMap<>();

    /** Holds the firmware of a version, served by the download route. */
    public void addFirmware(int version, byte[] bytes) {
        firmware.put(version, bytes.clone());
    }

    /** The version a device reported last, or null. */
    public Integer deviceVersion(String name) {
        return deviceVersions.get(name);
    }

    static boolean serves(String path) {
        return path.startsWith(BASE);
    }

    void handle(HttpExchange exchange, String method, String path, Map<String, List<String>> form)
            throws IOException, JSONException {
        String rest = path.substring(BASE.length());
        if (rest.startsWith("device/") && method.equals("PUT")) {
            String name = rest.substring("device/".length());
            List<String> versionId = form.get("versionId");
            if (name.isEmpty() || versionId == null || !versionId.get(0).matches("-?\\d+")) {
                send(exchange, 400, "application/json", new JSONObject().put("detail", "versionId is required.").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            deviceVersions.put(name, Integer.valueOf(versionId.get(0)));
            send(exchange, 200, "application/json", new JSONObject().put("device", name)
                    .put("versionId", deviceVersions.get(name)).toString().getBytes(StandardCharsets.UTF_8));
        } else if (rest.matches("-?\\d+") && method.equals("GET") && firmware.containsKey(Integer.valueOf(rest))) {
            send(exchange, 200, "application/octet-stream", firmware.get(Integer.valueOf(rest)));
        } else {
            send(exchange, 404, "application/json", "{\"detail\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
