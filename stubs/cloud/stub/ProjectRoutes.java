package cloud.stub;

import android.media.ExifInterface;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud replacement's (CloudStub's) upload and site routes, read off the app's callers: POST
 * /project/api/v3/projects/ (create), a project's inputs/bulk_register/, outputs/ and
 * start_processing/, and GET and POST /project/api/v3/project-groups/ (the sites, each placed at the
 * mean GPS position in its projects' photos), a project's gcp/register/ and mark/register/ (held
 * under the project's "gcps" and "marks"), and GET and POST /squirrel/config/{target}/site_localization/
 * for a site (project_group__{uuid}) or project (project__{uuid}), held under its "site_localization".
 * It holds no organizations: everything is the user's own.
 */
final class ProjectRoutes {
    private static final String PROJECTS = "/project/api/v3/projects/";
    private static final String GROUPS = "/project/api/v3/project-groups/";
    private static final String LOCALIZATIONS = "/squirrel/config/";
    private final CloudStub cloud;
    private final List<JSONObject> sites = new ArrayList<>();

    ProjectRoutes(CloudStub cloud) {
        this.cloud = cloud;
    }

    /** Whether the request is one of these routes. */
    static boolean serves(String method, String path) {
        return path.equals(GROUPS) || path.startsWith(LOCALIZATIONS) || (method.equals("POST") && path.startsWith(PROJECTS));
    }

    void handle(HttpExchange exchange, String method, String path, String body, JSONObject user)
            throws IOException, JSONException {
        if (user == null) {
            send(exchange, 401, detail("Authentication credentials were not provided."));
        } else if (path.startsWith(LOCALIZATIONS)) {
            localization(exchange, method, path.substring(LOCALIZATIONS.length()).split("/"), body, user.getString("uuid"));
        } else if (path.equals(GROUPS)) {
            sites(exchange, method, body, user);
        } else if (path.equals(PROJECTS)) {
            create(exchange, new JSONObject(body), user);
        } else {
            String[] parts = path.substring(PROJECTS.length()).split("/");
            JSONObject project = cloud.heldProject(parts[0]);
            String route = parts.length > 1 ? path.substring(PROJECTS.length() + parts[0].length() + 1) : "";
            if (project == null || !project.getString("owner_uuid").equals(user.getString("uuid"))) {
                send(exchange, 404, detail("Not found."));
            } else if (route.equals("inputs/bulk_register/")) {
                register(exchange, project, new JSONObject(body));
            } else if (route.equals("outputs/")) {
                output(exchange, project, new JSONObject(body));
            } else if (route.equals("gcp/register/")) {
                registerGcps(exchange, project, new JSONObject(body).getJSONArray("gcps"));
            } else if (route.equals("mark/register/")) {
                registerMarks(exchange, project, new JSONObject(body).getJSONArray("marks"));
            } else if (route.equals("start_processing/")) {
                start(exchange, project, new JSONObject(body));
            } else {
                send(exchange, 404, detail("Not found."));
            }
        }
    }

    /**
     * A new project of the signed-in user (owner_uuid, when sent, must be that user: the replacement
     * holds no organizations), in the site project_group_id when sent, which must be the owner's.
     */
    private void create(HttpExchange exchange, JSONObject request, JSONObject user) throws IOException, JSONException {
        String owner = request.optString("owner_uuid", user.getString("uuid"));
        JSONObject site = request.has("project_group_id") ? site(request.getInt("project_group_id"), owner) : null;
        if (!owner.equals(user.getString("uuid"))) {
            send(exchange, 403, detail("You do not have permission to perform this action."));
        } else if (request.optString("name").trim().isEmpty() || !request.has("acquisition_date")
                || (request.has("project_group_id") && site == null)) {
            // Field errors, each a list of messages under the field's name.
            JSONObject errors = new JSONObject();
            if (request.optString("name").trim().isEmpty()) {
                errors.put("name", new JSONArray().put("This field may not be blank."));
            }
            if (!request.has("acquisition_date")) {
                errors.put("acquisition_date", new JSONArray().put("This field is required."));
            }
            if (request.has("project_group_id") && site == null) {
                errors.put("project_group_id", new JSONArray().put("No such site."));
            }
            send(exchange, 400, errors.toString());
        } else {
            JSONObject project = cloud.addProject(owner, request.getString("name"));
            project.put("acquisition_date", request.getString("acquisition_date"));
            project.putOpt("coordinate_system", request.opt("coordinate_system"));
            if (site != null) {
                project.put("project_group_id", site.getInt("id"));
            }
            send(exchange, 201, project.toString());
        }
    }

    /** Registers keys that are stored under the project's base path as its photos. */
    private void register(HttpExchange exchange, JSONObject project, JSONObject request) throws IOException, JSONException {
        JSONArray keys = request.getJSONArray("input_file_keys");
        String base = project.getString("s3_base_path") + "/";
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.getString(i);
            if (!key.startsWith(base) || cloud.object(project.getString("bucket_name") + "/" + key) == null) {
                send(exchange, 400, detail("Not an uploaded input of this project: " + key));
                return;
            }
        }
        for (int i = 0; i < keys.length(); i++) {
            String name = keys.getString(i).substring(base.length());
            cloud.addPhoto(project.getInt("id"), name, cloud.object(project.getString("bucket_name") + "/" + base + name));
        }
        send(exchange, 201, new JSONObject().put("registered", keys.length()).toString());
    }

    /** Records an uploaded file of the project (e.g. its log bundle) as an output of the given type. */
    private void output(HttpExchange exchange, JSONObject project, JSONObject request) throws IOException, JSONException {
        String key = request.getString("output");
        if (cloud.object(project.getString("bucket_name") + "/" + key) == null || !request.has("output_type")) {
            send(exchange, 400, detail("output must be an uploaded file of the project, with its output_type."));
            return;
        }
        synchronized (this) {
            project.append("outputs", request);
        }
        send(exchange, 201, request.toString());
    }

    /** Starts processing a project that has registered inputs, with the outputs asked for. */
    private void start(HttpExchange exchange, JSONObject project, JSONObject outputs) throws IOException, JSONException {
        synchronized (this) {
            if (project.getInt("image_count") == 0 || !project.getString("public_status").equals("CREATED")) {
                send(exchange, 400, detail("Processing needs a created project with inputs."));
                return;
            }
            project.put("public_status", "PROCESSING");
            project.put("processing_options", outputs);
        }
        send(exchange, 200, project.toString());
    }

    /**
     * Registers the project's points (name, point_type, x, y, z, xy_accuracy, z_accuracy); a name it
     * already holds refuses all of them with the message the upload reads as "already registered".
     */
    private void registerGcps(HttpExchange exchange, JSONObject project, JSONArray gcps) throws IOException, JSONException {
        synchronized (this) {
            JSONArray held = project.optJSONArray("gcps");
            for (int i = 0; i < gcps.length(); i++) {
                for (int j = 0; held != null && j < held.length(); j++) {
                    if (held.getJSONObject(j).getString("name").equals(gcps.getJSONObject(i).getString("name"))) {
                        send(exchange, 400, new JSONObject().put("non_field_errors",
                                new JSONArray().put("The fields name, project must make a unique set.")).toString());
                        return;
                    }
                }
            }
            for (int i = 0; i < gcps.length(); i++) {
                project.append("gcps", gcps.getJSONObject(i));
            }
        }
        send(exchange, 201, new JSONObject().put("gcps", gcps).toString());
    }

    /**
     * Registers marks (gcp, photo, x, y) of the project's registered points on its photos (by S3
     * key); a mark of a point on a photo already marked refuses all of them.
     */
    private void registerMarks(HttpExchange exchange, JSONObject project, JSONArray marks) throws IOException, JSONException {
        List<String> keys = new ArrayList<>();
        for (JSONObject photo : cloud.photosOf(project.getInt("id"))) {
            keys.add(photo.getString("s3_key"));
        }
        synchronized (this) {
            JSONArray gcps = project.optJSONArray("gcps");
            JSONArray held = project.optJSONArray("marks");
            for (int i = 0; i < marks.length(); i++) {
                JSONObject mark = marks.getJSONObject(i);
                boolean known = false;
                for (int j = 0; gcps != null && j < gcps.length(); j++) {
                    known |= gcps.getJSONObject(j).getString("name").equals(mark.getString("gcp"));
                }
                if (!known || !keys.contains(mark.getString("photo"))) {
                    send(exchange, 400, detail("Not a registered point and photo of the project: " + mark));
                    return;
                }
                for (int j = 0; held != null && j < held.length(); j++) {
                    if (held.getJSONObject(j).getString("gcp").equals(mark.getString("gcp"))
                            && held.getJSONObject(j).getString("photo").equals(mark.getString("photo"))) {
                        send(exchange, 400, detail("Attempt to create existing mark(s): " + mark));
                        return;
                    }
                }
            }
            for (int i = 0; i < marks.length(); i++) {
                project.append("marks", marks.getJSONObject(i));
            }
        }
        send(exchange, 201, new JSONObject().put("marks", marks).toString());
    }

    /**
     * The site localization of the owner's site (project_group__{uuid}) or project (project__{uuid}):
     * GET answers the one held as {"value": ...}, 404 when none is; POST holds the one sent as
     * {"value": ...}.
     */
    private void localization(HttpExchange exchange, String method, String[] parts, String body, String owner)
            throws IOException, JSONException {
        JSONObject target = null;
        String uuid = parts[0].substring(parts[0].indexOf("__") + 2);
        if (parts.length == 2 && parts[1].equals("site_localization") && parts[0].startsWith("project_group__")) {
            synchronized (this) {
                for (JSONObject site : sites) {
                    target = site.getString("uuid").equals(uuid) && site.getString("owner_uuid").equals(owner) ? site : target;
                }
            }
        } else if (parts.length == 2 && parts[1].equals("site_localization") && parts[0].startsWith("project__")) {
            for (JSONObject project : cloud.heldProjects()) {
                target = project.getString("uuid").equals(uuid) && project.getString("owner_uuid").equals(owner) ? project : target;
            }
        }
        if (target == null) {
            send(exchange, 404, detail("Not found."));
        } else if (method.equals("GET")) {
            synchronized (this) {
                JSONObject held = target.optJSONObject("site_localization");
                send(exchange, held == null ? 404 : 200, held == null ? detail("No site localization.")
                        : new JSONObject().put("value", held).toString());
            }
        } else if (method.equals("POST")) {
            JSONObject value = new JSONObject(body).optJSONObject("value");
            if (value == null) {
                send(exchange, 400, detail("value is required."));
                return;
            }
            synchronized (this) {
                target.put("site_localization", value);
            }
            send(exchange, 201, new JSONObject().put("value", value).toString());
        } else {
            send(exchange, 405, detail("Method not allowed."));
        }
    }

    /** GET lists the owner's sites (one page); POST creates one from its name and type. */
    private void sites(HttpExchange exchange, String method, String body, JSONObject user) throws IOException, JSONException {
        String owner = user.getString("uuid");
        if (method.equals("POST")) {
            JSONObject request = new JSONObject(body);
            if (request.optString("name").isEmpty()) {
                send(exchange, 400, detail("name is required."));
                return;
            }
            JSONObject site = addSite(owner, request.getString("name"));
            site.put("project_group_type", request.optString("project_group_type", "bim"));
            send(exchange, 201, located(site).toString());
        } else if (method.equals("GET")) {
            JSONArray results = new JSONArray();
            synchronized (this) {
                for (JSONObject site : sites) {
                    if (site.getString("owner_uuid").equals(owner)) {
                        results.put(located(site));
                    }
                }
            }
            send(exchange, 200, new JSONObject().put("count", results.length()).put("next", JSONObject.NULL)
                    .put("previous", JSONObject.NULL).put("results", results).toString());
        } else {
            send(exchange, 405, detail("Method not allowed."));
        }
    }

    /** Holds a new site of the owner, with no projects yet. */
    synchronized JSONObject addSite(String owner, String name) {
        try {
            JSONObject site = new JSONObject();
            site.put("id", sites.size() + 1);
            site.put("uuid", UUID.randomUUID().toString());
            site.put("name", name);
            site.put("owner_uuid", owner);
            site.put("is_demo", false);
            sites.add(site);
            return site;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The site with its project_count and its position: the mean of the GPS positions in the EXIF of
     * its projects' photos, 0/0 (unknown) when none has one.
     */
    private JSONObject located(JSONObject site) throws JSONException {
        int count = 0;
        int located = 0;
        double latitude = 0;
        double longitude = 0;
        for (JSONObject project : cloud.heldProjects()) {
            if (project.optInt("project_group_id", -1) == site.getInt("id")) {
                count++;
                for (JSONObject photo : cloud.photosOf(project.getInt("id"))) {
                    float[] position = new float[2];
                    byte[] data = cloud.object(photo.getString("s3_bucket") + "/" + photo.getString("s3_key"));
                    try {
                        if (data != null && new ExifInterface(new ByteArrayInputStream(data)).getLatLong(position)) {
                            latitude += position[0];
                            longitude += position[1];
                            located++;
                        }
                    } catch (IOException e) {
                        // Not an image with EXIF: no position.
                    }
                }
            }
        }
        JSONObject answer = new JSONObject(site.toString());
        answer.put("project_count", count);
        answer.put("latitude", located == 0 ? 0 : latitude / located);
        answer.put("longitude", located == 0 ? 0 : longitude / located);
        return answer;
    }

    private synchronized JSONObject site(int id, String owner) throws JSONException {
        for (JSONObject site : sites) {
            if (site.getInt("id") == id && site.getString("owner_uuid").equals(owner)) {
                return site;
            }
        }
        return null;
    }

    /** An error as the app's failure dialog (app.dialog.FailedUploadDialog) reads it. */
    private static String detail(String message) throws JSONException {
        return new JSONObject().put("details", message).toString();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
