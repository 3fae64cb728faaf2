/*
 * Receives push messages and shows each one as a notification. handleIntent rebuilds a
 * RemoteMessage from the raw intent extras and passes it to onMessageReceived. If the body
 * contains the "<url>" marker, the text before the marker becomes the body and the text after it a
 * link that a tap opens; otherwise a tap opens MainActivity. showNotification checks the
 * notification permission on Android 13 and later, builds a big-text notification, creates the
 * "Default" channel and posts with a fixed id.
 */
package com.gardelio.Notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.gardelio.R;
import com.gardelio.activities.MainActivity;

import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.Set;

import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

import app.math.ChainUtils;

public class FirebaseMessaging extends FirebaseMessagingService {
    /**
     * Token refreshes are ignored; nothing here stores or sends the new token.
     */
    @Override
    public void onNewToken(String token) {
    }

    /**
     * Builds a message from the raw intent extras and hands it to {@link #onMessageReceived(RemoteMessage)}.
     */
    @Override
    public void handleIntent(Intent intent) {

        // An intent without extras produces no message and no notification.
        if (intent.getExtras() != null) {
            Bundle bundle = new Bundle();
            Map<String, String> params = new ArrayMap<>();
            String to = "MyFirebaseMessagingService";
            if (TextUtils.isEmpty(to)) {
                throw new IllegalArgumentException(ChainUtils.concat("Invalid to: ", to));
            }
            bundle.putString("google.to", to);

            Set<String> keys = intent.getExtras().keySet();
            // Every extra is turned into a string with toString(), so numbers and booleans reach
            // the message as text.
            for (String key : keys) {
                Object value = intent.getExtras().get(key);
                params.put(key, value.toString());
            }
            Bundle paramsBundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsBundle.putString(entry.getKey(), entry.getValue());
            }
            // google.to is merged in after the extras, so it overrides any extra with the same
            // key.
            paramsBundle.putAll(bundle);
            bundle.remove("from");

            // The message is built from the merged bundle and passed straight to onMessageReceived
            // on the same thread.
            RemoteMessage message = new RemoteMessage(paramsBundle);
            onMessageReceived(message);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // No notification is shown when the notification or its body is null.
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getBody() == null) return;
            if (remoteMessage.getNotification().getBody().contains("<url>")) {
                // The limit -1 keeps trailing empty parts, so "Sale<url>" gives ["Sale", ""] and
                // index 1 exists whenever the marker was found. "a<url>b<url>c" gives ["a", "b",
                // "c"], so only the text between the first two markers becomes the link.
                String[] titleAndUrl = remoteMessage.getNotification().getBody().split("<url>", -1);
                if (titleAndUrl[0] != null && titleAndUrl[1] != null) {
                    String title = remoteMessage.getNotification().getTitle();
                    // The notification shows only the text before the marker; the title is taken
                    // unchanged from the notification.
                    String bodyText = titleAndUrl[0];
                    Uri linkUri = Uri.parse(titleAndUrl[1]);
                    // ACTION_VIEW with the parsed link lets the system choose an app to open it
                    // when the notification is tapped.
                    Intent actionIntent = new Intent(Intent.ACTION_VIEW, linkUri);
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Android 12 and later require an explicit mutability flag to create a
                    // PendingIntent. FLAG_ONE_SHOT lets this intent fire only once.
                    PendingIntent onclickIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    showNotification(title, bodyText, onclickIntent);
                }
            } else {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();

                // Without the marker, a tap opens MainActivity. CLEAR_TOP closes activities above
                // an existing instance so that instance comes forward.
                Intent actionIntent = new Intent(this, MainActivity.class);
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent onclickIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                showNotification(title, body, onclickIntent);
            }
        }
    }

    public final void showNotification(String title, String body, PendingIntent onclickIntent) {
        // On Android 13 and later, posting needs the POST_NOTIFICATIONS runtime permission;
        // without it the method returns and the message is dropped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // The same id names the builder's channel and the channel created below, so the
        // notification is posted to a channel that exists.
        String channelId = "Default";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setSmallIcon(R.drawable.white_circle);
        mBuilder.setColor(getResources().getColor(R.color.blur_red_end, getTheme()));
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        mBuilder.setLargeIcon(icon);
        mBuilder.setContentTitle(title);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        mBuilder.setStyle(style);
        mBuilder.setContentText(body);
        // Cancel the notification when it is tapped (FLAG_AUTO_CANCEL, 16).
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(onclickIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves its user settings as they are, so
        // repeating this call for every message keeps the existing channel.
        NotificationChannel channel = new NotificationChannel(channelId, "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        // The fixed id 0 means each new notification replaces the one still showing.
        notificationManager.notify(0, mBuilder.build());
    }
}
