package cloud.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthManager;
import protobuf.NetworkUtils;
import urls.AccountUrls;

/**
 * The local replacement of the vendor cloud (cloud.vendor.example, api.webgis.vendor.example,
 * account.vendor.example, api.account.vendor.example and server.example), which can't be had here.
 * A small HTTP server on 127.0.0.1 that serves only routes the app calls, with the request and
 * response shapes read off the app's callers, and answers from what it was sent and what it holds.
 * {@link #start()} binds a free port and sets the app's one cloud setting
 * ({@link NetworkUtils#CLOUD_SETTING}) to it, so the app's own HTTP client sends the cloud hosts'
 * requests here.
 *
 * <p>Routes served so far:
 * <ul>
 * <li>Analytics: POST /logging_proxy/api/v3/mp/ (one event, signed-in), mp-public/ (one event,
 * anonymous) and mp-bulk/ (an array of events, signed-in). It records the events;
 * {@link #events()} lists them back.</li>
 * <li>Licences and trials: GET /license/api/v3/licenses/, GET trials/user/{uuid}, GET
 * trials/check-user/{uuid} and POST trials/start. Like every licence server's stand-in it always
 * refuses: it holds no licence, grants no trial and starts none.</li>
 * <li>Sign-in, a plain stand-in of a service that is not rebuilt: GET /oauth2/authorize/ (the app's
 * client and redirect URI only) shows a form that asks for the e-mail of a user it holds, with no
 * password; its POST, or a browser session from an earlier one, redirects to the redirect URI with
 * a one-time code and the state it was given. POST /oauth2/token/ exchanges that code (checking
 * the redirect URI and the PKCE verifier) or a refresh token for a bearer token of that user;
 * /logout ends the browser session.</li>
 * <li>Account: GET /user_account/api/v3/users/current/, the user the bearer token was issued to;
 * 401 without a token it issued.</li>
 * <li>Site localization: POST /bumblebee/v0/calibration ({@link SiteCalibration}) and transform3d ({@link SiteTransform}).</li>
 * <li>Organizations, privacy consent, GDPR deletion requests and the embedded sign-up and privacy
 * pages ({@link AccountRoutes}).</li>
 * <li>Project create, inputs, outputs, start of processing, point and mark registration, sites and site
 * localizations ({@link ProjectRoutes}).</li>
 * <li>Projects: GET /project/api/v3/projects/ (pages of the signed-in user's or the owner_uuid
 * organization's projects, page and page_size as ProjectsApi sends them, optional id filters).
 * GET /project/api/v3/projects/{id}, its s3_credentials/ and its photos/ (pages of s3_bucket and
 * s3_key), for the owner or with the project's public share token (?shareToken=).</li>
 * <li>Firmware on server.example: the download of a version and a device's report of its version
 * ({@link FirmwareRoutes}).</li>
 * <li>Demo projects: GET /project/demos/?project_type=pro, pages of the demo projects it holds,
 * each with its public_share_token.</li>
 * <li>S3, path-style (/bucket/key), as the AWS SDK sends it when the setting points it here: GET and
 * PUT of objects, with credentials that s3_credentials/ issued (the access key, its session token
 * and the project's prefix are checked; the signature is not). Share-token credentials only read.
 * It stores what is put, so a later GET serves it.</li>
 * </ul>
 * {@link #addUser} stands in for sign-up; {@link #issueToken} grants a token without the sign-in;
 * {@link #addDemoProject}, {@link #putFile} and {@link #addPhoto} stand in for the maker's own
 * demo set-up and a processed project's files.
 */
public final class CloudStub {
    private final HttpServer server;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Refresh token, and browser session, to the user's uuid. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** One-time code to {user uuid, redirect URI, PKCE challenge or null, challenge method}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> projects = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    /** Photos of a project by its id: s3_bucket, s3_key, name. */
    private final Map<Integer, List<JSONObject>> photos = new ConcurrentHashMap<>();
    /** S3 objects by "bucket/key". */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Access key it issued to {secret key, session token, bucket, key prefix, "read" or "write"}. */
    private final Map<String, String[]> s3Credentials = new ConcurrentHashMap<>();
    /** The one bucket the projects' files are kept in; their s3_base_path is "projects/{uuid}". */
    private static final String BUCKET = "cloud-stub-projects";
    private static final String REGION = "us-east-1";
    private final AccountRoutes account = new AccountRoutes(this);
    /** The upload and site routes. */
    private final ProjectRoutes projectRoutes = new ProjectRoutes(this);
    private final FirmwareRoutes firmware = new FirmwareRoutes();

    private CloudStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread thread = new Thread(r, "cloud-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    /** Starts a replacement on a free port of 127.0.0.1 and points the app's cloud setting at it. */
    public static CloudStub start() throws IOException {
        CloudStub stub = new CloudStub();
        stub.server.start();
        System.setProperty(NetworkUtils.CLOUD_SETTING, stub.address());
        return stub;
    }

    /** Stops the server and clears the setting. */
    public void stop() {
        if (address().equals(System.getProperty(NetworkUtils.CLOUD_SETTING))) {
            System.clearProperty(NetworkUtils.CLOUD_SETTING);
        }
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Holds a new user and returns its record (uuid, email, first_name, email_confirmed). */
    public JSONObject addUser(String email, String firstName) {
        try {
            JSONObject user = new JSONObject();
            user.put("uuid", UUID.randomUUID().toString());
            user.put("email", email);
            user.put("first_name", firstName);
            user.put("email_confirmed", true);
            users.put(user.getString("uuid"), user);
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues an access token for a user it holds. */
    public String issueToken(String userUuid) {
        if (!users.containsKey(userUuid)) {
            throw new IllegalArgumentException("no such user: " + userUuid);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, userUuid);
        return token;
    }

    /**
     * Holds a new project of the owner (a user's or an organization's uuid): the next id, a new
     * uuid, status CREATED and no images yet. It stands for the create route, not rebuilt yet.
     */
    public synchronized JSONObject addProject(String ownerUuid, String name) {
        try {
            JSONObject project = new JSONObject();
            project.put("id", projects.size() + 1);
            project.put("uuid", UUID.randomUUID().toString());
            project.put("name", name);
            project.put("public_status", "CREATED");
            project.put("image_count", 0);
            project.put("owner_uuid", ownerUuid);
            project.put("front_end_public_url", "");
            project.put("bucket_name", BUCKET);
            project.put("s3_base_path", "projects/" + project.getString("uuid"));
            projects.add(project);
            return project;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Holds a demo project with the given id and public share token: owned by no user, processed,
     * listed by /project/demos/ and readable by anyone who sends its share token.
     */
    public synchronized JSONObject addDemoProject(int id, String shareToken, String name) {
        try {
            JSONObject project = addProject("", name);
            project.put("id", id);
            project.put("display_name", name);
            project.put("public_status", "DONE");
            project.put("public_share_token", shareToken);
            project.put("project_type", "pro");
            project.put("embed_urls", new JSONObject().put("mesh", ""));
            return project;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a file of the project (e.g. its projectMetadata.json) in S3 under its base path. */
    public synchronized void putFile(int projectId, String name, byte[] data) {
        JSONObject project = project(projectId);
        objects.put(BUCKET + "/" + project.optString("s3_base_path") + "/" + name, data.clone());
    }

    /** Stores a photo of the project under its base path and lists it among the project's photos. */
    public synchronized void addPhoto(int projectId, String name, byte[] data) {
        try {
            putFile(projectId, name, data);
            JSONObject project = project(projectId);
            JSONObject photo = new JSONObject();
            photo.put("s3_bucket", BUCKET);
            photo.put("s3_key", project.getString("s3_base_path") + "/" + name);
            photo.put("name", name);
            photos.computeIfAbsent(projectId, k -> new ArrayList<>()).add(photo);
            project.put("image_count", photos.get(projectId).size());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JSONObject project(int id) {
        for (JSONObject project : projects) {
            if (project.optInt("id") == id) {
                return project;
            }
        }
        throw new IllegalArgumentException("no such project: " + id);
    }

    /** The project it holds with this id (the text of a number), or null. */
    public synchronized JSONObject heldProject(String id) {
        for (JSONObject project : projects) {
            if (String.valueOf(project.optInt("id")).equals(id)) {
                return project;
            }
        }
        return null;
    }

    /** The projects it holds. */
    synchronized List<JSONObject> heldProjects() {
        return new ArrayList<>(projects);
    }

    /** The photos (s3_bucket, s3_key, name) registered for a project. */
    List<JSONObject> photosOf(int projectId) {
        return new ArrayList<>(photos.getOrDefault(projectId, new ArrayList<>()));
    }

    /** Holds a new site (project group) of the owner; its position comes from its projects' photos. */
    public JSONObject addSite(String ownerUuid, String name) {
        return projectRoutes.addSite(ownerUuid, name);
    }

    /** The S3 object stored under "bucket/key", or null. */
    public byte[] object(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }

    /** The analytics events recorded so far, in arrival order, each with the route it came by. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** "METHOD path?query" of every request received, in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The firmware routes: the versions it holds and the versions devices reported. */
    public FirmwareRoutes firmware() {
        return firmware;
    }

    /** The account routes: organizations, privacy, deletion requests and the embedded pages. */
    public AccountRoutes account() {
        return account;
    }

    /** The user the access token was issued to, or null. */
    JSONObject userForToken(String token) {
        String uuid = tokens.get(token);
        return uuid == null ? null : users.get(uuid);
    }

    /** The record of the user it holds with this e-mail, or null. */
    public JSONObject userByEmail(String email) {
        return users.values().stream().filter(user -> user.optString("email").equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] bytes = read(exchange.getRequestBody());
            String body = new String(bytes, StandardCharsets.UTF_8);
            synchronized (this) {
                requests.add(method + " " + path + (query == null ? "" : "?" + query));
            }
            JSONObject user = user(exchange);
            if (path.startsWith("/logging_proxy/api/v3/")) {
                analytics(exchange, method, path.substring("/logging_proxy/api/v3/".length()), body, user);
            } else if (path.equals("/license/api/v3/licenses/") && method.equals("GET")) {
                if (user == null) {
                    send(exchange, 401, detail("Authentication credentials were not provided."));
                } else {
                    // Holds no licence for anyone: an empty last page.
                    send(exchange, 200, page(new ArrayList<>(), 1, 100, path));
                }
            } else if (path.startsWith("/trials/")) {
                trials(exchange, method, path, user);
            } else if (path.equals("/bumblebee/v0/calibration") && method.equals("POST")) {
                JSONObject fit = SiteCalibration.calibrate(new JSONObject(body));
                send(exchange, fit == null ? 400 : 200, (fit == null ? SiteCalibration.error() : fit).toString());
            } else if (path.equals("/bumblebee/v0/transform3d") && method.equals("POST")) {
                JSONObject answer = SiteTransform.transform(new JSONObject(body));
                send(exchange, answer.has("title") ? 400 : 200, answer.toString());
            } else if (path.equals("/oauth2/authorize/")) {
                authorize(exchange, method, params(query), params(body));
            } else if (path.equals("/oauth2/token/") && method.equals("POST")) {
                token(exchange, params(body));
            } else if (path.equals("/logout")) {
                String session = session(exchange);
                if (session != null) {
                    sessions.remove(session);
                }
                exchange.getResponseHeaders().add("Set-Cookie", "session=; Path=/; Max-Age=0");
                send(exchange, 200, "text/html", "<p>Signed out.</p>");
            } else if (path.equals("/user_account/api/v3/users/current/") && method.equals("GET")) {
                if (user == null) {
                    send(exchange, 401, detail("Authentication credentials were not provided."));
                } else {
                    send(exchange, 200, user.toString());
                }
            } else if (AccountRoutes.serves(path)) {
                account.handle(exchange, method, path, body, user);
            } else if (ProjectRoutes.serves(method, path)) {
                projectRoutes.handle(exchange, method, path, body, user);
            } else if (path.equals("/project/api/v3/projects/")) {
                projects(exchange, method, query, user, path);
            } else if (path.startsWith("/project/api/v3/projects/")) {
                project(exchange, method, path, query, user);
            } else if (path.equals("/project/demos/") && method.equals("GET")) {
                demos(exchange, query, path);
            } else if (FirmwareRoutes.serves(path)) {
                firmware.handle(exchange, method, path, params(body));
            } else if (path.startsWith("/" + BUCKET + "/")) {
                s3(exchange, method, path.substring(BUCKET.length() + 2), bytes);
            } else {
                send(exchange, 404, detail("Not found."));
            }
        } catch (JSONException e) {
            send(exchange, 400, detail("Malformed JSON: " + e.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 500, detail(String.valueOf(e)));
        }
    }

    /** The sign-in page: signs the browser in by e-mail, then sends it back to the app with a code. */
    private void authorize(HttpExchange exchange, String method, Map<String, List<String>> params,
                           Map<String, List<String>> form) throws IOException {
        String redirectUri = first(params, "redirect_uri", "");
        if (!first(params, "client_id", "").equals(AuthManager.CLIENT_ID)
                || !redirectUri.equals(AccountUrls.OAUTH_CALLBACK_URL)
                || !first(params, "response_type", "").equals("code")) {
            send(exchange, 400, detail("Unknown client, redirect URI or response type."));
            return;
        }
        String session = session(exchange);
        String uuid = session == null ? null : sessions.get(session);
        if (uuid == null && method.equals("POST")) {
            String email = first(form, "email", "");
            for (JSONObject user : users.values()) {
                if (user.optString("email").equalsIgnoreCase(email)) {
                    uuid = user.optString("uuid");
                    session = UUID.randomUUID().toString();
                    sessions.put(session, uuid);
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
                }
            }
        }
        if (uuid == null) {
            send(exchange, method.equals("POST") ? 401 : 200, "text/html", (method.equals("POST")
                    ? "<p>No account has this e-mail.</p>" : "") + "<form method=\"post\"><label>E-mail "
                    + "<input name=\"email\" type=\"email\"></label><button>Sign in</button></form>");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[] {uuid, redirectUri, first(params, "code_challenge", null),
                first(params, "code_challenge_method", "plain")});
        String state = first(params, "state", null);
        exchange.getResponseHeaders().set("Location", redirectUri + "?code=" + code
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** The token endpoint: a bearer token and a refresh token for a code or a refresh token it issued. */
    private void token(HttpExchange exchange, Map<String, List<String>> form) throws IOException, JSONException {
        if (!first(form, "client_id", "").equals(AuthManager.CLIENT_ID)) {
            send(exchange, 401, oauthError("invalid_client"));
            return;
        }
        String grant = first(form, "grant_type", "");
        String uuid = null;
        if (grant.equals("authorization_code")) {
            String[] issued = codes.remove(first(form, "code", ""));
            if (issued != null && issued[1].equals(first(form, "redirect_uri", ""))
                    && verifies(issued[2], issued[3], first(form, "code_verifier", null))) {
                uuid = issued[0];
            }
        } else if (grant.equals("refresh_token")) {
            uuid = refreshTokens.get(first(form, "refresh_token", ""));
        } else {
            send(exchange, 400, oauthError("unsupported_grant_type"));
            return;
        }
        if (uuid == null || !users.containsKey(uuid)) {
            send(exchange, 400, oauthError("invalid_grant"));
            return;
        }
        String refresh = grant.equals("refresh_token") ? first(form, "refresh_token", "") : UUID.randomUUID().toString();
        refreshTokens.put(refresh, uuid);
        JSONObject answer = new JSONObject();
        answer.put("access_token", issueToken(uuid));
        answer.put("token_type", "Bearer");
        answer.put("expires_in", 3600);
        answer.put("refresh_token", refresh);
        send(exchange, 200, answer.toString());
    }

    /** Whether verifier matches the PKCE challenge of the code (RFC 7636); true when none was sent. */
    private static boolean verifies(String challenge, String method, String verifier) {
        if (challenge == null) {
            return true;
        } else if (verifier == null) {
            return false;
        } else if (method.equals("plain")) {
            return challenge.equals(verifier);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return method.equals("S256") && challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The browser session cookie the sign-in page set, or null. */
    private static String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
            if (cookie.startsWith("session=") && cookie.length() > "session=".length()) {
                return cookie.substring("session=".length());
            }
        }
        return null;
    }

    private void analytics(HttpExchange exchange, String method, String route, String body, JSONObject user)
            throws IOException, JSONException {
        if (!method.equals("POST")) {
            send(exchange, 405, detail("Method not allowed."));
            return;
        }
        List<JSONObject> received = new ArrayList<>();
        if (route.equals("mp-bulk/")) {
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                received.add(array.getJSONObject(i));
            }
        } else if (route.equals("mp/") || route.equals("mp-public/")) {
            received.add(new JSONObject(body));
        } else {
            send(exchange, 404, detail("Not found."));
            return;
        }
        if (!route.equals("mp-public/") && user == null) {
            send(exchange, 401, detail("Authentication credentials were not provided."));
            return;
        }
        synchronized (this) {
            for (JSONObject event : received) {
                event.put("route", route);
                events.add(event);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("recorded", received.size());
        send(exchange, 200, answer.toString());
    }

    private void trials(HttpExchange exchange, String method, String path, JSONObject user)
            throws IOException, JSONException {
        if (user == null) {
            send(exchange, 401, detail("Authentication credentials were not provided."));
        } else if (method.equals("GET") && path.startsWith("/trials/user/")) {
            // The trials it holds for the user: none.
            send(exchange, 200, new JSONArray().toString());
        } else if (method.equals("GET") && path.startsWith("/trials/check-user/")) {
            JSONObject check = new JSONObject();
            check.put("can_try", false);
            JSONObject checks = new JSONObject();
            checks.put("cloud-advanced", check);
            JSONObject answer = new JSONObject();
            answer.put("checks", checks);
            send(exchange, 200, answer.toString());
        } else if (method.equals("POST") && path.equals("/trials/start")) {
            send(exchange, 403, detail("No trial is available."));
        } else {
            send(exchange, 404, detail("Not found."));
        }
    }

    private void projects(HttpExchange exchange, String method, String query, JSONObject user,
                          String path) throws IOException, JSONException {
        if (user == null) {
            send(exchange, 401, detail("Authentication credentials were not provided."));
            return;
        }
        Map<String, List<String>> params = params(query);
        if (method.equals("GET")) {
            List<String> ids = params.get("id");
            String owner = first(params, "owner_uuid", user.getString("uuid"));
            List<JSONObject> matching = new ArrayList<>();
            synchronized (this) {
                for (JSONObject project : projects) {
                    if (project.getString("owner_uuid").equals(owner)
                            && (ids == null || ids.contains(String.valueOf(project.getInt("id"))))) {
                        matching.add(project);
                    }
                }
            }
            int page = Integer.parseInt(first(params, "page", "1"));
            int pageSize = Integer.parseInt(first(params, "page_size", "100"));
            send(exchange, 200, page(matching, page, pageSize, path + "?" + query));
        } else {
            send(exchange, 405, detail("Method not allowed."));
        }
    }

    /** One project, its storage credentials or its photos, for its owner or with its share token. */
    private void project(HttpExchange exchange, String method, String path, String query, JSONObject user)
            throws IOException, JSONException {
        String[] parts = path.substring("/project/api/v3/projects/".length()).split("/");
        Map<String, List<String>> params = params(query);
        String shareToken = first(params, "shareToken", null);
        JSONObject project = null;
        boolean owner = false;
        synchronized (this) {
            for (JSONObject held : projects) {
                if (String.valueOf(held.getInt("id")).equals(parts[0])) {
                    owner = user != null && held.getString("owner_uuid").equals(user.getString("uuid"));
                    if (owner || (shareToken != null && shareToken.equals(held.optString("public_share_token", null)))) {
                        project = held;
                    }
                }
            }
        }
        String route = parts.length > 1 ? parts[1] : "";
        if (project == null) {
            send(exchange, 404, detail("Not found."));
        } else if (!method.equals("GET")) {
            send(exchange, 405, detail("Method not allowed."));
        } else if (route.isEmpty()) {
            send(exchange, 200, project.toString());
        } else if (route.equals("s3_credentials")) {
            String accessKey = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            String[] grant = {UUID.randomUUID().toString(), UUID.randomUUID().toString(), project.getString("bucket_name"),
                    project.getString("s3_base_path"), owner ? "write" : "read"};
            s3Credentials.put(accessKey, grant);
            JSONObject answer = new JSONObject();
            answer.put("access_key", accessKey);
            answer.put("secret_key", grant[0]);
            answer.put("session_token", grant[1]);
            answer.put("region", REGION);
            answer.put("bucket", grant[2]);
            answer.put("key", grant[3]);
            send(exchange, 200, answer.toString());
        } else if (route.equals("photos")) {
            List<JSONObject> list = new ArrayList<>(photos.getOrDefault(project.getInt("id"), new ArrayList<>()));
            send(exchange, 200, page(list, Integer.parseInt(first(params, "page", "1")),
                    Integer.parseInt(first(params, "page_size", "100")), path + "?" + (query == null ? "" : query)));
        } else {
            send(exchange, 404, detail("Not found."));
        }
    }

    /** The demo projects it holds of the asked project type, paged; no sign-in needed. */
    private void demos(HttpExchange exchange, String query, String path) throws IOException, JSONException {
        Map<String, List<String>> params = params(query);
        List<JSONObject> demos = new ArrayList<>();
        synchronized (this) {
            for (JSONObject project : projects) {
                if (project.has("public_share_token") && project.getString("project_type").equals(first(params, "project_type", ""))) {
                    demos.add(project);
                }
            }
        }
        send(exchange, 200, page(demos, Integer.parseInt(first(params, "page", "1")),
                Integer.parseInt(first(params, "page_size", "100")), path + "?" + (query == null ? "" : query)));
    }

    /**
     * S3 by path (key within the bucket): the request's access key must be one s3_credentials/
     * issued, with its session token, and the key under that grant's prefix; PUT needs a write grant.
     */
    private void s3(HttpExchange exchange, String method, String key, byte[] body) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int credential = authorization == null ? -1 : authorization.indexOf("Credential=");
        String[] grant = credential < 0 ? null
                : s3Credentials.get(authorization.substring(credential + 11).split("/")[0]);
        if (grant == null || !grant[1].equals(exchange.getRequestHeaders().getFirst("x-amz-security-token"))
                || !key.startsWith(grant[3] + "/") || (method.equals("PUT") && !grant[4].equals("write"))) {
            sendS3Error(exchange, 403, "AccessDenied", "Access Denied");
        } else if (method.equals("PUT")) {
            body = AwsChunked.decode(exchange.getRequestHeaders(), body);
            objects.put(BUCKET + "/" + key, body);
            exchange.getResponseHeaders().set("ETag", etag(body));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else if (method.equals("GET")) {
            byte[] object = objects.get(BUCKET + "/" + key);
            if (object == null) {
                sendS3Error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Math.min(object.length, Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")));
            exchange.getResponseHeaders().set("ETag", etag(object));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (object.length - 1) + "/" + object.length);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, object.length - from == 0 ? -1 : object.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(object, from, object.length - from);
            }
        } else {
            sendS3Error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** S3's ETag of a whole object: the hex MD5 of its bytes, quoted. */
    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendS3Error(HttpExchange exchange, int code, String error, String message) throws IOException {
        send(exchange, code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + error
                + "</Code><Message>" + message + "</Message></Error>");
    }

    /** One page as the app's list readers take it: count, next (null on the last page), previous, results. */
    private String page(List<JSONObject> all, int page, int pageSize, String url) throws JSONException {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * pageSize));
        int to = Math.min(all.size(), from + pageSize);
        if (!url.contains("page=")) {
            url = url + (url.endsWith("?") ? "" : "&") + "page=" + page;
        }
        JSONObject answer = new JSONObject();
        answer.put("count", all.size());
        answer.put("next", to < all.size() ? address() + url.replace("page=" + page, "page=" + (page + 1)) : JSONObject.NULL);
        answer.put("previous", page > 1 ? address() + url.replace("page=" + page, "page=" + (page - 1)) : JSONObject.NULL);
        answer.put("results", new JSONArray(all.subList(from, to)));
        return answer.toString();
    }

    private JSONObject user(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String uuid = tokens.get(authorization.substring("Bearer ".length()));
        return uuid == null ? null : users.get(uuid);
    }

    private static Map<String, List<String>> params(String query) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String key, String fallback) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    private static String oauthError(String error) throws JSONException {
        return new JSONObject().put("error", error).toString();
    }

    private static String detail(String message) {
        try {
            return new JSONObject().put("detail", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json", body);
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
