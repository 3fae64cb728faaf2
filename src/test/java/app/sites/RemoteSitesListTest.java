/*
 * Checks that RemoteSitesListCallback delivers the loader's site list when the last page arrives
 * empty and every detail request counted so far has already completed.
 */
package app.sites;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote sites list, read page by page while each site's details are fetched. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSitesListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anEmptyLastPageAfterEveryEarlierDetailAnsweredDeliversTheList() throws Exception {
        RemoteSitesLoader loader = new RemoteSitesLoader(context, new Location("gps"));
        // The first page's two sites have both answered while the last page was on its way.
        loader.totalCount.set(2);
        loader.completedCount.set(2);
        List<ArrayList<Site>> delivered = new ArrayList<>();
        // OkHttp's Response.Builder needs a request, protocol, code and message to build, so the
        // page response is assembled by hand with a JSON body that has no results and a null next
        // link.
        Response lastPage = new Response.Builder()
                .request(new Request.Builder().url("https://cloud.example/project-groups/?page=2").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("{\"results\":[],\"next\":null}", MediaType.get("application/json")))
                .build();

        // The callback is called directly with a null call, so no network is involved.
        new RemoteSitesListCallback(loader, (sites, error) -> delivered.add(sites)).onResponse(null, lastPage);
        // A single-element list means the sites are delivered exactly once, equal to loader.sites.
        assertEquals(Collections.singletonList(loader.sites), delivered);
    }
}
