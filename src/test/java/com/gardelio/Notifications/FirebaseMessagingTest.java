/*
 * Robolectric tests of push notifications: each test builds a notification RemoteMessage from a
 * bundle and passes it through deliver. deliver finds the service that the manifest declares for
 * Firebase's messaging event, creates it and calls onMessageReceived. It then reads back whatever
 * was posted under id 0, which is null when nothing was posted. receive wraps deliver and also
 * requires that a notification was shown. The POST_NOTIFICATIONS grant in the @Before method must
 * come first; the last test revokes it.
 */
package com.gardelio.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.gardelio.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: the system hands the service a RemoteMessage built from the message's bundle. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void allowNotifications() {
        // Granted before each test so that the service's post is not blocked; a test can still
        // deny it afterwards.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The bundle of a notification message as Firebase delivers it. */
    private static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "0:1");
        bundle.putString("gcm.n.e", "1");
        // Title and body go under the gcm.notification keys, which is where RemoteMessage reads a
        // notification message's title and body.
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        return new RemoteMessage(bundle);
    }

    /** Hands the message to the service the manifest names for Firebase's messaging event. */
    private Notification deliver(RemoteMessage message) throws Exception {
        // Limiting the intent to the app's own package makes the lookup follow the merged manifest
        // rather than a class name written into the test.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo declared = context.getPackageManager().resolveService(event, 0);
        // Fails here when the manifest declares no service for the event.
        assertNotNull(declared);
        Class<? extends FirebaseMessagingService> type =
                Class.forName(declared.serviceInfo.name).asSubclass(FirebaseMessagingService.class);
        // create() runs onCreate before the message arrives, as the system would.
        FirebaseMessagingService service = Robolectric.buildService(type, event).create().get();
        service.onMessageReceived(message);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing was posted under id 0; deliver passes that on, and receive turns it
        // into a failure.
        return shadowOf(manager).getNotification(0);
    }

    private Notification receive(RemoteMessage message) throws Exception {
        Notification shown = deliver(message);
        assertNotNull(shown);
        return shown;
    }

    @Test
    public void aMessageWithALinkShowsANotificationThatOpensTheLink() throws Exception {
        // The body holds text, then a <url> marker, then a link; only the text before the marker
        // should show as the body.
        Notification shown = receive(message("Update", "See notes<url>https://cloud.vendor.example/notes"));

        assertEquals("Update", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See notes", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent wrapped in the notification's PendingIntent.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://cloud.vendor.example/notes", opens.getDataString());
    }

    @Test
    public void aMessageWithoutALinkOpensTheCaptureScreen() throws Exception {
        Notification shown = receive(message("Hello", "New version"));

        assertEquals("New version", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        // With no marker, the tap is sent to MainActivity by component.
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void withoutTheNotificationPermissionNothingIsShown() throws Exception {
        shadowOf(context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);

        // deliver rather than receive, because receive would fail on the expected null.
        assertNull(deliver(message("Hello", "New version")));
    }
}
