package com.dorvolor.lettrix.common;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, named in the manifest. Its only job is to hold the application Context
 * for the static helpers, such as Preferences, that are never handed one by their callers.
 */
public class LettrixApplication extends Application {

    private static LettrixApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
