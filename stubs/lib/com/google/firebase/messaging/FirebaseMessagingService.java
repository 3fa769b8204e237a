// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not the real library). Push
// delivery is a cloud service this app cannot reach, so this is a plain Service: each intent it is
// started with (action com.google.firebase.MESSAGING_EVENT in the manifest) is one message, its
// extras the message data, handed to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        return START_NOT_STICKY;
    }

    public void handleIntent(Intent intent) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
