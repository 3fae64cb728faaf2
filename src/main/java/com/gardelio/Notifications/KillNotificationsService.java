package com.gardelio.Notifications;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by UploadNotification after it posts the upload progress under id 0. It only waits for
 * the app's task to be removed (swiped away from recents), and then cancels that notification so
 * no stale upload progress stays behind.
 */
public class KillNotificationsService extends Service {

    /** The id UploadNotification posts under. */
    public static final int NOTIFICATION_ID = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system once killed: there is nothing to clear without the app.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        stopSelf();
    }
}
