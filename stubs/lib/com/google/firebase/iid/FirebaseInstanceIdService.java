// Stand-in for Firebase's FirebaseInstanceIdService (not the real library). Token rotation is a
// cloud service this app cannot reach, so this is a plain Service: each start
// (action com.google.firebase.INSTANCE_ID_EVENT in the manifest) calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
