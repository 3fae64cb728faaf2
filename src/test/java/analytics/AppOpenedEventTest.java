/*
 * Robolectric tests that start the app against a stub cloud, started before each test and stopped
 * after it, and read the analytics events that stub recorded. Signed out, the single event's
 * route, name and fields are checked; signed in, only its route and logged-in flag. A stored
 * crash-detection value the app does not know must be cleared at launch and nothing may be sent.
 * awaitEvents polls the stub until enough events arrive or ten seconds pass.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.prefs.AppPreferences;

import cloud.stub.CloudStub;

import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting the app sends the app-opened analytics event, and the cloud's replacement records it. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenedEventTest {
    /**
     * Robolectric's application context, used to read and write the same preferences the launched
     * app uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStub cloud;

    @Before
    public void startCloud() throws Exception {
        // Each test gets its own stub; the field is shared by the test body and awaitEvents.
        cloud = CloudHost.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void startFromTheLauncherRecordsTheAppOpenedEvent() throws Exception {
        AppLauncher.launch();

        // awaitEvents returns as soon as one event is there, so this size check only catches an
        // extra event that arrived before that moment.
        List<JSONObject> events = awaitEvents(1);
        assertEquals(1, events.size());
        JSONObject event = events.get(0);
        // Signed out, the event goes anonymously to the public route, identified by the device id.
        assertEquals("mp-public/", event.getString("route"));
        assertEquals("GardeLio - app opened", event.getString("event_name"));
        JSONObject params = event.getJSONObject("params");
        // Both distinct_id and device_id must equal the id the preferences hold for this device.
        String deviceId = AppPreferences.INSTANCE.getDeviceUuid(context);
        assertEquals(deviceId, params.getString("distinct_id"));
        assertEquals(deviceId, params.getString("device_id"));
        assertEquals("GardeLio", params.getString("product"));
        assertEquals("Android", params.getString("operating_system"));
        assertEquals("WIFI", params.getString("network_connection"));
        assertEquals(false, params.getBoolean("logged_in"));
        assertEquals(false, params.getBoolean("offline"));
        assertTrue(params.has("projects_count"));
        // Seconds precision with a T separator and nothing after the seconds: no fraction and no
        // time zone suffix.
        assertTrue(params.getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void signedInTheEventGoesToTheSignedInRoute() throws Exception {
        JSONObject user = cloud.addUser("surveyor@example.org", "Sam");
        // The login is stored before the launch so the app starts signed in.
        CloudHost.storeLogin(cloud.issueToken(user.getString("uuid")));

        AppLauncher.launch();

        List<JSONObject> events = awaitEvents(1);
        assertEquals(1, events.size());
        assertEquals("mp/", events.get(0).getString("route"));
        assertEquals("GardeLio - app opened", events.get(0).getString("event_name"));
        assertEquals(true, events.get(0).getJSONObject("params").getBoolean("logged_in"));
    }

    @Test
    public void aStoredCrashEventNameThatNoLongerExistsIsClearedAndNotSent() throws Exception {
        // Written before the launch so the app finds it as a pending stored event.
        AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, "CAPTURE_UPLOADING", context);

        AppLauncher.launch();

        // An empty string here shows the launch cleared the stored name.
        assertEquals("", AppPreferences.INSTANCE.getStringPref(AppPreferences.crashDetection, context));
        // A pending stored event replaces the app-opened one, so nothing at all goes out.
        Thread.sleep(2_000);
        assertTrue(cloud.events().toString(), cloud.events().isEmpty());
    }

    private List<JSONObject> awaitEvents(int count) throws InterruptedException {
        // Ten-second deadline; the loop ends when count events are recorded or time runs out, and
        // returns whatever is there, so callers must check the size.
        long end = System.currentTimeMillis() + 10_000;
        while (cloud.events().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return cloud.events();
    }
}
