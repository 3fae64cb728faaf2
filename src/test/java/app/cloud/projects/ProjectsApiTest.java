/*
 * Runs ProjectsApi.fetchProject against a local CloudStub, which holds one user whose issued token
 * is stored as the login, and records what the callback reports. Each test starts its own stub and
 * stops it afterwards. fetch blocks on a latch until the asynchronous callback fires, so each test
 * then asserts on the state, id, uuid and mesh URL the callback delivered.
 */
package app.cloud.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cloud.stub.CloudStub;

import com.gardelio.host.CloudHost;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Looking up an uploaded project walks the cloud's paged project list until it finds it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStub cloud;
    private String owner;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudHost.start();
        JSONObject user = cloud.addUser("surveyor@example.org", "Sam");
        owner = user.getString("uuid");
        // The stored token belongs to the user that owns the projects added below.
        CloudHost.storeLogin(cloud.issueToken(owner));
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void findsAProjectTheCloudHoldsOnItsSecondPage() throws Exception {
        // The 100 earlier projects fill the first page of 100, so the target, added 101st, can
        // only be found through the page=2 request asserted below.
        for (int i = 0; i < 100; i++) {
            cloud.addProject(owner, "site " + i);
        }
        JSONObject held = cloud.addProject(owner, "bridge deck");

        Found found = fetch(String.valueOf(held.getInt("id")));

        assertEquals(ProjectsApi.ProjectState.CREATED, found.state);
        assertEquals(String.valueOf(held.getInt("id")), found.projectId);
        assertEquals(held.getString("uuid"), found.uuid);
        assertTrue(found.meshUrl.endsWith("/embed/pro/mesh/" + held.getInt("id")));
        assertTrue(cloud.requests().contains("GET /project/api/v3/projects/?page=2&page_size=100"));
    }

    @Test
    public void aProjectTheCloudDoesNotHoldIsUnknown() throws Exception {
        cloud.addProject(owner, "bridge deck");

        Found found = fetch("99");

        assertEquals(ProjectsApi.ProjectState.UNKNOWN, found.state);
        assertNull(found.projectId);
    }

    private Found fetch(String projectId) throws InterruptedException {
        Found found = new Found();
        // The callback's backEndUrl argument is not recorded; only state, id, uuid and mesh URL
        // are checked.
        new ProjectsApi(projectId, context, null).fetchProject((state, id, uuid, backEndUrl, meshUrl) -> {
            found.state = state;
            found.projectId = id;
            found.uuid = uuid;
            found.meshUrl = meshUrl;
            found.done.countDown();
        });
        // await returns false when ten seconds pass without a countDown, so a callback that never
        // runs fails the test instead of hanging it.
        assertTrue("no answer", found.done.await(10, TimeUnit.SECONDS));
        return found;
    }

    /**
     * Written by the callback, which may run off the test thread, and read by the test only after
     * the latch has opened.
     */
    private static final class Found {
        final CountDownLatch done = new CountDownLatch(1);
        volatile ProjectsApi.ProjectState state;
        volatile String projectId;
        volatile String uuid;
        volatile String meshUrl;
    }
}
