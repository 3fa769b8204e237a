// Stand-in for Crashlytics (not the real library). Crash reports go to a cloud service this app
// cannot reach, so an exception reported here is written to the Android log instead.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
