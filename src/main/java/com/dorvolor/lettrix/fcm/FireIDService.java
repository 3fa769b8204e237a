/*
 * Each time the Firebase instance ID token is refreshed, this fetches the device's current token
 * into a field and writes it to the error log.
 */
package com.dorvolor.lettrix.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FireIDService extends FirebaseInstanceIdService {

    public static final String PREFS_NAME = "MyApp_Settings";
    String token;
    @Override
    public void onTokenRefresh() {
        //token for particular device
        token= FirebaseInstanceId.getInstance().getToken();
        Log.e("Not", "Token [" +token + "]");}}
