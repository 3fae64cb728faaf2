package cloud.lorvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** A trial check asks the cloud, which grants no trial, so no trial starts. */
@RunWith(RobolectricTestRunner.class)
public class TrialManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStub cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudHost.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void aConfirmedUserGetsNoTrial() throws Exception {
        JSONObject user = cloud.addUser("surveyor@example.org", "Sam");
        CloudHost.storeLogin(cloud.issueToken(user.getString("uuid")));

        assertEquals(TrialManager.TrialResult.NO_LICENSE_AVAILABLE, check());
        assertTrue(cloud.requests().contains("GET /user_account/api/v3/users/current/"));
        assertTrue(cloud.requests().stream().anyMatch(r -> r.startsWith("GET /trials/check-user/")));
        assertFalse(cloud.requests().contains("POST /trials/start"));
    }

    @Test
    public void aTokenTheCloudDidNotIssueIsNotLoggedIn() throws Exception {
        CloudHost.storeLogin("forged");

        assertEquals(TrialManager.TrialResult.NOT_LOGGED_IN, check());
        assertFalse(cloud.requests().stream().anyMatch(r -> r.contains("/trials/")));
    }

    private TrialManager.TrialResult check() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TrialManager.TrialResult[] result = new TrialManager.TrialResult[1];
        new TrialManager(context).checkTrialAvailability((response, type) -> {
            result[0] = type;
            done.countDown();
        });
        assertTrue("no trial answer", done.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
