package com.dorvolor.lettrix.fcm;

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
     * Each incoming message is logged in full through toString. The notification builder and
     * manager below are set up but never used to post anything.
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

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public void handleIntent(Intent intent) {
        // This override only delegates, so intent handling stays the same as in
        // FirebaseMessagingService.
        super.handleIntent(intent);
    }



}
