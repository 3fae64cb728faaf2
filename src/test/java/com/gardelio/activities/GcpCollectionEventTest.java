/*
 * Starts a stub cloud before each test and stops it after. The test binds the location service,
 * opens the collections screen, names a collection in its dialog and creates it. It then polls the
 * stub's received events until one carries the expected event name or ten seconds pass. Finally it
 * checks that event's route and that its params hold the typed name.
 */
package com.gardelio.activities;

import static com.gardelio.activities.GcpCollectionsActivityTest.idle;
import static com.gardelio.activities.GcpCollectionsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import cloud.stub.CloudStub;

import com.gardelio.host.CloudHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A later screen's event: creating a point collection sends its analytics event to the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GcpCollectionEventTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStub cloud;

    @Before
    public void startCloud() throws Exception {
        // The stub is assigned before each test, so stopCloud always has an instance to stop.
        cloud = CloudHost.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void creatingACollectionSendsTheCollectionEvent() throws Exception {
        // Registers the location service's binder before setup, so the screen's bind to that
        // service is answered during setup.
        GcpCollectionsActivityTest.bindLocationService(context);
        GCPCollectionsActivity list = Robolectric.buildActivity(GCPCollectionsActivity.class,
                new Intent(context, GCPCollectionsActivity.class)).setup().get();
        // idle runs the main looper's posted work for 300 ms of simulated time, letting the screen
        // finish loading before the tap.
        idle(300);
        tap(list.listButton);
        list.dialog.nameInput.setText("Quarry north");
        idle(300);
        tap(list.dialog.createButton);

        JSONObject event = null;
        // The event need not be in the stub when the tap returns. The loop advances the looper in
        // 100 ms steps and rechecks, bounded by 10 seconds of wall-clock time rather than
        // simulated time.
        long end = System.currentTimeMillis() + 10_000;
        while (event == null && System.currentTimeMillis() < end) {
            idle(100);
            List<JSONObject> events = cloud.events();
            for (JSONObject each : events) {
                // When several events match, the last one in the list is kept.
                if (each.getString("event_name").equals("GardeLio - create GCP collection")) {
                    event = each;
                }
            }
        }
        // The failure message is the full list of received events, so a miss shows what did
        // arrive.
        assertNotNull(String.valueOf(cloud.events()), event);
        assertEquals("mp-public/", event.getString("route"));
        assertEquals("Quarry north", event.getJSONObject("params").getString("gcp_collection_name"));
    }
}
