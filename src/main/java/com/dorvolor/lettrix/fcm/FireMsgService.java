/*
 * Turns each incoming Firebase message into a system notification, taking its title and body from
 * the message's data map. On Android O and later a "messages" channel is created and set on the
 * builder before posting, because notifications there must belong to a channel. Notification ids
 * come from a static counter that all messages in the process share.
 */
package com.dorvolor.lettrix.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvolor.lettrix.R;

public class FireMsgService extends FirebaseMessagingService{
    /**
     * Pre-incremented before each notify, so the first notification gets id 1 and each later one a
     * new id, which keeps earlier notifications from being replaced; it starts again from 0 in a
     * new process.
     */
    private static int notificationId;

    /**
     * Each incoming message is logged in full through toString, then posted as a notification of
     * its data's title and body (through a channel on Android O and later).
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("Msg", "Message received [" + remoteMessage.toString() + "]");

        NotificationCompat.Builder mBuilder =
                null;
        mBuilder = new NotificationCompat.Builder(this);
        int sdkVersion = Build.VERSION.SDK_INT;
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        // A message with no "title" or "body" data key yields null here, so the notification shows
        // without that text.
        mBuilder.setContentTitle(remoteMessage.getData().get("title"));
        mBuilder.setContentText(remoteMessage.getData().get("body"));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (sdkVersion >= Build.VERSION_CODES.O) {
            // Runs on every message; creating a channel whose id already exists does not add a
            // second channel.
            manager.createNotificationChannel(new NotificationChannel("messages", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            mBuilder.setChannelId("messages");
        }
        manager.notify(++notificationId, mBuilder.build());

    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }



}
