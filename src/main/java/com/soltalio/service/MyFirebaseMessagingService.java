/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications, using the data
 * payload's title and content entries, the launcher icon and the default notification sound.
 */
package com.soltalio.service;

import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soltalio.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Used as the notification id and incremented after each post, so within one process run no
     * notification replaces an earlier one.
     */
    public static int notificationId = 0;
    public MyFirebaseMessagingService() {
    }

    private void showNotification(RemoteMessage message) {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setContentText(message.getData().get("content"))
                        .setContentTitle(message.getData().get("title"))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));



        NotificationManager manager;
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(notificationId++, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages that lack either a title or a content entry in their data payload are ignored.
        if (remoteMessage.getData().get("title") != null && remoteMessage.getData().get("content") != null) {
            showNotification(remoteMessage);
        }

    }
}
