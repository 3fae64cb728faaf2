package cloud.lorvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cloud.stub.CloudStub;

import com.gardelio.cloud.license.License;
import com.gardelio.host.CloudHost;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The licence request of a signed-in user comes back refused from the licence server's stand-in,
 * and the upload and export gate stays closed.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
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
    public void signedInLicenceRequestIsRefusedAndTheGateStaysClosed() throws Exception {
        JSONObject user = cloud.addUser("surveyor@example.org", "Sam");
        CloudHost.storeLogin(cloud.issueToken(user.getString("uuid")));

        Result result = loadLicences();

        assertTrue(cloud.requests().contains(
                "GET /license/api/v3/licenses/?exclude_expired=true&software_codes=all"));
        assertFalse(result.canUpload);
        assertFalse(result.canExport);
        assertNotNull(result.licenses);
        assertTrue(result.licenses.isEmpty());
        // The paging starts again from the first page for the next load.
        assertEquals(LicenseManager.INSTANCE.licensesUrl, LicenseManager.INSTANCE.nextUrl);
    }

    @Test
    public void aTokenTheCloudDidNotIssueGetsNoLicenceList() throws Exception {
        CloudHost.storeLogin("forged");

        Result result = loadLicences();

        assertFalse(result.canUpload);
        assertFalse(result.canExport);
        assertNull(result.licenses);
    }

    private Result loadLicences() throws InterruptedException {
        Result result = new Result();
        LicenseManager.INSTANCE.loadLicensesWithStatus((canUpload, canExport, licenses) -> {
            result.canUpload = canUpload;
            result.canExport = canExport;
            result.licenses = licenses;
            result.done.countDown();
        }, context);
        assertTrue("no licence answer", result.done.await(10, TimeUnit.SECONDS));
        return result;
    }

    private static final class Result {
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean canUpload = true;
        volatile boolean canExport = true;
        volatile List<License> licenses;
    }
}
