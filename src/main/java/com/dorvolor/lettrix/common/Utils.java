package com.dorvolor.lettrix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

/**
 * Alerts and the checks made before a request is sent.
 */
public class Utils {

    /**
     * Shows a dialog with the title, the message and an OK button that closes it. Callers on a
     * worker thread get it posted to the main thread.
     */
    public static void showAlert(final Activity activity, final String title, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Whether the device has a network to send over. With connectedOnly a network that is still
     * connecting doesn't count; with wifiOnly only Wi-Fi counts. The callers pass true, false.
     */
    public static boolean isNetworkAvailable(Activity activity, boolean connectedOnly, boolean wifiOnly) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && (connectedOnly ? info.isConnected() : info.isConnectedOrConnecting())
                && (!wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Runs the task now on the main thread, or posts it there from any other thread.
     */
    static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
