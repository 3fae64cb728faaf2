package app.sites;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import logging.Logger2;

import app.actions.RequestCallbacks;
import app.auth.AuthManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback used in fetching the remote sites list.
 * We go through all pages to fetch all the existing sites
 */
public class RemoteSitesListCallback implements Callback {
    /**
     * A page asks for the next page after handling its own results. All pages and detail requests
     * share the owner's counters and list.
     */
    public final RemoteSitesLoader owner;
    public final RemoteSitesLoader.SitesListCallback callback;

    public RemoteSitesListCallback(RemoteSitesLoader owner, RemoteSitesLoader.SitesListCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response)  throws IOException {
        if (response.isSuccessful()) {
            String responseBody = response.body().string();
            try {
                JSONObject json = new JSONObject(responseBody);
                JSONArray results = json.getJSONArray("results");
                // if there is a next page, add it to the URL to be called
                boolean lastPage = true;
                // A JSON null in "next" reads as the text "null", which marks the last page. A
                // missing "next" key throws and reports failure.
                if (!json.getString("next").equals("null")){
                    lastPage = false;
                    // The next page reuses the same owner, so counts add up across pages.
                    owner.url = json.getString("next");
                }

                // an empty last page has no element that marks the end
                if (lastPage && results.length() == 0) {
                    owner.lastPageReached.set(true);
                }

                int countedBefore = owner.totalCount.get();
                for (int i = 0 ; i < results.length(); i++) {
                    JSONObject site = (JSONObject) results.get(i);
                    // Demo sites are never counted, so no detail response is awaited for them.
                    if (site.getBoolean("is_demo")) {
                        // Set at the last index, so it is set even when the last site is a demo.
                        if (lastPage && i == results.length() - 1) {
                            owner.lastPageReached.set(true);
                        }
                        continue;
                    }
                    // Raised before the detail request starts, so completedCount cannot reach
                    // totalCount without this site.
                    owner.totalCount.incrementAndGet();
                    // Set at the last index only after this site is counted.
                    if (lastPage && i == results.length() - 1) {
                        owner.lastPageReached.set(true);
                    }
                    String site_name = site.getString("name");
                    int site_id = site.getInt("id");
                    String site_uuid = site.getString("uuid");
                    // -1 coordinates mark a site with no projects, and Site then shows the
                    // empty-site label. Coordinates are read only when project_count is nonzero.
                    double site_long = -1;
                    double site_lat = -1;
                    int project_count = site.getInt("project_count");
                    if (project_count != 0) {
                        site_long = site.getDouble("longitude");
                        site_lat = site.getDouble("latitude");
                    }
                    Site s = new Site(site_name, site_id, site_uuid, site_long, site_lat, owner.location.getLongitude(), owner.location.getLatitude(), owner.context);
                    RemoteSitesLoader.fetchSiteDetails(owner, callback, s);
                }
                // The next page is asked for once this page's sites are counted.
                if (!lastPage) {
                    RequestCallbacks rCall = new RequestCallbacks(owner.url, new RemoteSitesListCallback(owner, callback));
                    AuthManager.INSTANCE.refreshAccessToken(owner.context, rCall);
                }
                // When this page counted no site and every earlier detail has answered, no detail
                // callback will deliver the list, so it is delivered here, e.g. for a last page
                // holding only demo sites.
                if (owner.lastPageReached.get() && owner.totalCount.get() == countedBefore
                        && owner.completedCount.get() == countedBefore) {
                    callback.onListLoaded(owner.sites, null);
                }
            } catch (JSONException err) {
                // A malformed page reports a null list.
                Logger2.INSTANCE.debug("RemoteSitesList is not successful, error e=%s", err.toString());
                callback.onListLoaded(null, null);
            }
        } else {
            // A non-successful response also reports a null list.
            Logger2.INSTANCE.debug("RemoteSitesList is not successful code = %d, message = %s", response.code(), response.message());
            response.close();
            // ERROR
            callback.onListLoaded(null, null);
        }
    }

    /**
     * A network failure reports a null list, like an error response.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        callback.onListLoaded(null, null);
    }
}
