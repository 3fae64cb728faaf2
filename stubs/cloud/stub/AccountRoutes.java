package cloud.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account routes of the cloud's local replacement (CloudStub hands them over): organizations,
 * privacy consent, GDPR deletion requests and the embedded sign-up and privacy pages.
 * Shapes as the app's callers read them (app/organization, app/privacy, DeleteAccountViewModel.kt):
 * <ul>
 * <li>GET /user_account/api/v3/organizations/ lists the signed-in user's organizations in one page
 * (count, next null, previous null, results of uuid, company_name, the user's role and
 * auto_topup_store_product); GET …/organizations/{uuid} is one of them, 404 for any other.</li>
 * <li>GET /user_account/api/v3/privacy: the user's consents, [{code: PRIVACY_TRACKING, activated}].</li>
 * <li>POST /rest/user_account/v4/users/{uuid}/gdpr_deletion_request (the user's own uuid only) records
 * the request; {@link #deletionRequests()} lists the uuids asked for.</li>
 * <li>/embed/signup: a form of e-mail and first name; sent, it holds a new user whose e-mail is not
 * confirmed yet and redirects to /embed/signup/done. /embed/privacy: for the user of the access-token
 * cookie the app sets, a form with the tracking consent; sent, it stores it and redirects to
 * /embed/privacy/done.</li>
 * </ul>
 */
public final class AccountRoutes {
    private static final String API = "/user_account/api/v3/";
    private static final String TRACKING = "PRIVACY_TRACKING";

    private final CloudStub cloud;
    /** Organization uuid to {uuid, company_name, auto_topup_store_product}. */
    private final Map<String, JSONObject> organizations = new ConcurrentHashMap<>();
    /** User uuid to its organizations' uuids and its role in each, in the order they were added. */
    private final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    /** User uuid to whether tracking is consented to. */
    private final Map<String, Boolean> tracking = new ConcurrentHashMap<>();
    private final List<String> deletionRequests = new ArrayList<>();

    AccountRoutes(CloudStub cloud) {
        this.cloud = cloud;
    }

    /** Holds a new organization with the user in role (OWNER, MANAGER, EDITOR or READER); returns its uuid. */
    public String addOrganization(String userUuid, String companyName, String role) {
        try {
            JSONObject organization = new JSONObject().put("uuid", UUID.randomUUID().toString())
                    .put("company_name", companyName).put("auto_topup_store_product", JSONObject.NULL);
            organizations.put(organization.getString("uuid"), organization);
            roles.computeIfAbsent(userUuid, k -> new LinkedHashMap<>()).put(organization.getString("uuid"), role);
            return organization.getString("uuid");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user uuids whose deletion was requested, in arrival order. */
    public synchronized List<String> deletionRequests() {
        return new ArrayList<>(deletionRequests);
    }

    /** Whether the user consented to tracking. */
    public boolean tracking(String userUuid) {
        return tracking.getOrDefault(userUuid, false);
    }

    static boolean serves(String path) {
        return path.startsWith(API + "organizations/") || path.equals(API + "privacy")
                || path.matches("/rest/user_account/v4/users/[^/]+/gdpr_deletion_request")
                || path.startsWith("/embed/signup") || path.startsWith("/embed/privacy");
    }

    void handle(HttpExchange exchange, String method, String path, String body, JSONObject user)
            throws IOException, JSONException {
        if (path.startsWith("/embed/signup")) {
            signup(exchange, method, path, body);
        } else if (path.startsWith("/embed/privacy")) {
            privacyPage(exchange, method, path, body);
        } else if (user == null) {
            send(exchange, 401, "application/json", detail("Authentication credentials were not provided."));
        } else if (path.startsWith(API + "organizations/") && method.equals("GET")) {
            organizations(exchange, path.substring((API + "organizations/").length()), user.getString("uuid"));
        } else if (path.equals(API + "privacy") && method.equals("GET")) {
            JSONObject consent = new JSONObject().put("code", TRACKING).put("activated", tracking(user.getString("uuid")));
            send(exchange, 200, "application/json", new JSONArray().put(consent).toString());
        } else if (path.endsWith("/gdpr_deletion_request") && method.equals("POST")) {
            String uuid = path.split("/")[5];
            if (!uuid.equals(user.getString("uuid"))) {
                send(exchange, 403, "application/json", detail("You may only delete your own account."));
                return;
            }
            synchronized (this) {
                deletionRequests.add(uuid);
            }
            send(exchange, 201, "application/json", new JSONObject().put("user_uuid", uuid).toString());
        } else {
            send(exchange, 405, "application/json", detail("Method not allowed."));
        }
    }

    private void organizations(HttpExchange exchange, String rest, String userUuid) throws IOException, JSONException {
        Map<String, String> held = roles.getOrDefault(userUuid, Map.of());
        JSONArray results = new JSONArray();
        for (Map.Entry<String, String> entry : held.entrySet()) {
            JSONObject organization = new JSONObject(organizations.get(entry.getKey()).toString()).put("role", entry.getValue());
            if (rest.equals(entry.getKey())) {
                send(exchange, 200, "application/json", organization.toString());
                return;
            }
            results.put(organization);
        }
        if (!rest.isEmpty()) {
            send(exchange, 404, "application/json", detail("Not found."));
            return;
        }
        JSONObject page = new JSONObject().put("count", results.length()).put("next", JSONObject.NULL)
                .put("previous", JSONObject.NULL).put("results", results);
        send(exchange, 200, "application/json", page.toString());
    }

    private void signup(HttpExchange exchange, String method, String path, String body) throws IOException {
        if (path.equals("/embed/signup/done")) {
            send(exchange, 200, "text/html", "<p>Your account is made. Confirm your e-mail from the message we sent.</p>");
            return;
        }
        String form = "<form method=\"post\"><label>E-mail <input name=\"email\" type=\"email\"></label>"
                + "<label>First name <input name=\"first_name\"></label><button>Sign up</button></form>";
        if (!method.equals("POST")) {
            send(exchange, 200, "text/html", form);
            return;
        }
        Map<String, String> fields = fields(body);
        String email = fields.getOrDefault("email", "");
        if (!email.contains("@") || cloud.userByEmail(email) != null) {
            send(exchange, 400, "text/html", "<p>This e-mail can't be used.</p>" + form);
            return;
        }
        try {
            cloud.addUser(email, fields.getOrDefault("first_name", "")).put("email_confirmed", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        redirect(exchange, "/embed/signup/done");
    }

    private void privacyPage(HttpExchange exchange, String method, String path, String body) throws IOException, JSONException {
        if (path.equals("/embed/privacy/done")) {
            send(exchange, 200, "text/html", "<p>Your privacy settings are saved.</p>");
            return;
        }
        JSONObject user = null;
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
            int eq = cookie.indexOf('=');
            if (eq > 0 && cookie.substring(0, eq).endsWith("-access-token") && user == null) {
                user = cloud.userForToken(cookie.substring(eq + 1));
            }
        }
        if (user == null) {
            send(exchange, 401, "text/html", "<p>Sign in to see your privacy settings.</p>");
        } else if (method.equals("POST")) {
            tracking.put(user.getString("uuid"), "on".equals(fields(body).get("tracking")));
            redirect(exchange, "/embed/privacy/done");
        } else {
            send(exchange, 200, "text/html", "<form method=\"post\"><label><input name=\"tracking\" type=\"checkbox\""
                    + (tracking(user.getString("uuid")) ? " checked" : "") + "> Usage tracking</label><button>Save</button></form>");
        }
    }

    private void redirect(HttpExchange exchange, String path) throws IOException {
        exchange.getResponseHeaders().set("Location", cloud.address() + path);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String detail(String message) throws JSONException {
        return new JSONObject().put("detail", message).toString();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
