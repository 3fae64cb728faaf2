package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.auth.UserInfoClient;
import app.loader.ProjectLoadState;
import app.organization.OrganizationList;
import app.prefs.AppPreferences;
import cloud.stub.CloudStub;

import com.gardelio.host.CloudHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account state the account dialog's view model derives from the cloud: no user when signed
 * out; the user without organizations unless the cloud enables them (eum_enabled) for the user; and
 * which organization it selects: the one saved on the device if the user still has it, else the
 * user's default, else the first.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountViewModelTest {
    private static final String ORGANIZATIONS = "GET /user_account/api/v3/organizations/";

    private final Application context = RuntimeEnvironment.getApplication();
    private CloudStub cloud;

    @Before
    public void goOnline() throws Exception {
        cloud = CloudHost.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Runs the view model's user request as the account dialog starts it; returns the user info it posts. */
    private AccountViewModel request(boolean organizations) throws InterruptedException {
        AccountViewModel model = new AccountViewModel(context);
        model.cloudModel = new ProjectLoadState(context);
        List<UserInfoClient.UserInfoData> posted = new ArrayList<>();
        model.userInfo.observeForever(posted::add);
        model.requestUserInfo();
        waitFor(() -> !posted.isEmpty() && (!organizations || model.organizations.getValue() != null), 10_000);
        assertEquals(1, posted.size());
        return model;
    }

    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn(JSONObject user) throws Exception {
        CloudHost.storeLogin(cloud.issueToken(user.getString("uuid")));
    }

    @Test
    public void signedOutThereIsNoUser() throws Exception {
        cloud.addUser("ada@example.org", "Ada");
        AccountViewModel model = request(false);

        assertNull(model.userInfo.getValue());
        assertNull(model.selectedOrganization.getValue());
        assertTrue(cloud.requests().isEmpty());
    }

    @Test
    public void aUserTheCloudGivesNoOrganizationsGetsNone() throws Exception {
        JSONObject user = cloud.addUser("ada@example.org", "Ada");
        cloud.account().addOrganization(user.getString("uuid"), "Survey Team", "OWNER");
        signIn(user);
        AccountViewModel model = request(false);

        assertEquals("ada@example.org", model.userInfo.getValue().email);
        assertFalse(model.userInfo.getValue().isEumEnabled);
        assertEquals(user.getString("uuid"), AppPreferences.INSTANCE.getUserUuid(context));
        assertFalse(cloud.requests().contains(ORGANIZATIONS));
        assertNull(model.organizations.getValue());
        assertNull(model.selectedOrganization.getValue());
    }

    @Test
    public void theSavedOrganizationComesFirstThenTheDefaultThenTheFirst() throws Exception {
        JSONObject user = cloud.addUser("ada@example.org", "Ada");
        String uuid = user.getString("uuid");
        String survey = cloud.account().addOrganization(uuid, "Survey Team", "OWNER");
        String mapping = cloud.account().addOrganization(uuid, "Mapping Group", "EDITOR");
        cloud.account().addOrganization(uuid, "Field Crew", "READER");
        user.put("eum_enabled", true).put("default_organization", mapping);
        signIn(user);

        // Nothing saved yet: the user's default, which is then saved.
        AccountViewModel model = request(true);
        assertTrue(cloud.requests().contains(ORGANIZATIONS));
        assertEquals(3, model.organizations.getValue().size());
        assertEquals(mapping, model.selectedOrganization.getValue().uuid);
        assertEquals(OrganizationList.Role.EDITOR, model.selectedOrganization.getValue().role);
        assertEquals(mapping, AppPreferences.INSTANCE.getOrganization(context).uuid);

        // The saved one outranks a new default.
        user.put("default_organization", survey);
        assertEquals(mapping, request(true).selectedOrganization.getValue().uuid);

        // Saved and default both unknown to the user's list: the first.
        AppPreferences.INSTANCE.saveOrganization(new OrganizationList.OrganizationData(
                "0d5f2c1e-0000-4000-8000-000000000000", "Elsewhere", OrganizationList.Role.OWNER, null), context);
        user.put("default_organization", "");
        assertEquals(survey, request(true).selectedOrganization.getValue().uuid);
    }
}
