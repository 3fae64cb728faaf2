/*
 * Shows an ongoing, indeterminate system notification while projects upload and starts a service
 * alongside it. All setup happens in the constructor: it picks singular or plural text from the
 * project count, stops early without notification permission on Android 13 and later, builds the
 * notification, attaches a tap intent that launches the app, registers the channel and posts it.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.gardelio.Notifications.KillNotificationsService;
import com.gardelio.R;

import app.uploaddialog.UploadProgress;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import logging.Logger2;
import android.Manifest;

public class UploadNotification {
    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;
    public Context context;
    public String notificationText;
    public int projectId;
    public int uploadCount = 1;

    public UploadNotification(UploadProgress progress, Context context) {
        projectId = progress.totalLocalImagesCount;
        uploadCount = progress.totalProjectsCount;
        this.context = context;

        // With 3 projects, for example, the plural resource is formatted with 3 both as the
        // quantity selector and as the format argument; with 1 the fixed singular string is used,
        // and the title below always uses it.
        if (uploadCount == 1) {
            notificationText = context.getResources().getString(R.string.project_upload_uploading);
        } else {

            Resources res = context.getResources();
            notificationText = res.getQuantityString(R.plurals.project_upload_multi_uploading, uploadCount, uploadCount);
        }
        String notificationTitle = context.getString(R.string.project_upload_uploading);

        // On API 33+, if the notification permission isn't granted the constructor returns here.
        // builder and notificationManager then stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        builder = new NotificationCompat.Builder(context, "Default");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(notificationTitle);
        builder.setContentText(notificationText);
        // ongoing, alert only once
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        // progress max, current progress, indeterminate
        builder.setProgress(100, 0, true);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must run after builder and notificationManager are assigned, since setContentIntent
        // returns at once while either is null.
        setContentIntent();
        // The channel id matches the "Default" id given to the builder; creating a channel whose
        // id already exists does not add a second one.
        NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        // The id is fixed at 0, so a later post with the same id replaces this notification
        // instead of adding another.
        notificationManager.notify(0, builder.build());

        // startService can throw IllegalStateException when the app may not start a background
        // service; that case is only logged and the notification stays posted.
        try {
            Intent intent = new Intent(context, KillNotificationsService.class);
            context.startService(intent);
        } catch (IllegalStateException ex) {
            Logger2.INSTANCE.error(ex);
        }
    }

    public void setContentIntent() {
        if (notificationManager == null || builder == null) {
            return;
        }
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage("com.gardelio");
        notificationIntent.setPackage(null);

        // FLAG_ONE_SHOT lets the pending intent fire once; FLAG_IMMUTABLE stops its contents being
        // changed by the receiver.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
    }
}
