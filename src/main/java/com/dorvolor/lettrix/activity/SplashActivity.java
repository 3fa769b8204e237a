/*
 * Shows the splash layout, waits 3.5 seconds, makes sure runtime permissions are granted, then
 * compares the installed version with the one on the app's Play Store page before sending the user
 * to onboarding, login, profile setup or home. Control runs from onCreate to the delayed runnable,
 * then through requestPermission and onRequestPermissionsResult when needed, to checkUpdate,
 * GetLatestVersion and its onPostExecute. From there it goes either to showUpdateDialog or to
 * IntentActivity. The version strings and updateClicked are fields shared by the background task,
 * the dialog and onResume, so a user who taps Update and comes back gets a fresh check. The
 * activity finishes once a destination is started or permissions are refused.
 */
package com.dorvolor.lettrix.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SplashActivity extends BaseActivity
{

    private static final String TAG = "SplashActivity";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores any callback
     * carrying a different code.
     */
    private static final int REQ_PERMISSION_CODE = 111;
    // Splash screen timer
    private static int SPLASH_TIME_OUT = 3500;


    /**
     * currentVersion is filled by checkUpdate from ApplicationHelper. latestVersion is written by
     * GetLatestVersion on its background thread and read in onPostExecute, and stays null if the
     * page fetch or parse fails.
     */
    String currentVersion, latestVersion;

    private Activity activity;

    String authKey, authToken;
    /**
     * Set true when the update dialog's Update button opens the store page and false on Next Time;
     * onResume reads it to decide whether to rerun the version check.
     */
    boolean updateClicked=false;

    /**
     * Created on the thread that builds the activity, so the delayed runnable runs on that thread;
     * onDestroy removes its pending callbacks.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activity = SplashActivity.this;

        Log.e("Splash", ":::>>>ts: " + Long.valueOf(System.currentTimeMillis()/1000).toString());
        Log.e(TAG, "::>>>>>device_config: " + ApplicationHelper.getDevice_Config(activity));
        Log.e(TAG, "::>>>>>timezone: " + TimeZone.getDefault().getDisplayName() + "\n" + TimeZone.getDefault().getID()+"\n"+ TimeZone.getDefault().getDSTSavings()+"\n"+
                TimeZone.getDefault().getRawOffset()+"\n"+ApplicationHelper.getTimeZoneShortName()+"\n"+
                TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        // From KitKat on, FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen decorations
        // such as the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // After the 3500 ms delay, runtime permissions are checked only on Marshmallow and later;
        // older releases grant them at install time and go straight to the version check.
        splashHandler.postDelayed(new Runnable()
        {


            @Override
            public void run()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // A single missing permission triggers the request. checkUpdate() runs here
                    // only when all four checks pass.
                    if (!checkCameraPermission() ||!checkReadExternalStorage()
                            ||!checkWriteExternalStorage() ||!readContactPermission())
                    {
                        requestPermission();
                    }
                    else
                    {
                        checkUpdate();
                    }
                }
                else
                {
                    checkUpdate();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Records the installed version and starts the Play Store check; the next step, dialog or
     * routing, happens in GetLatestVersion.onPostExecute on the main thread. Called once
     * permissions are in place, and again from onResume after Update was tapped.
     */
    private void checkUpdate() {
            currentVersion= ApplicationHelper.getCurrentVersion(activity);
            new GetLatestVersion().execute();
    }

    /**
     * Only the first entry of grantResults decides the branch; in the request order that entry is
     * CAMERA, and the results for the other permissions do not change what happens. An empty
     * array, as when the request is interrupted, or a denial finishes the activity without routing
     * anywhere.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == REQ_PERMISSION_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                checkUpdate();
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Asks for five permissions at once, including POST_NOTIFICATIONS, which none of the four
     * checks in the runnable tests; the answer arrives in onRequestPermissionsResult under
     * REQ_PERMISSION_CODE.
     */
    private void requestPermission()
    {
        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.POST_NOTIFICATIONS},
                REQ_PERMISSION_CODE);


    }

    /**
     * Each check helper returns true only when ContextCompat reports PERMISSION_GRANTED for its
     * one permission.
     */
    private boolean checkCameraPermission()
    {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkReadExternalStorage()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    private boolean checkWriteExternalStorage()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    private boolean checkSystemAlertWindowPermission()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
    }
    private boolean readContactPermission()
    {
        return ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Picks the next screen from stored preferences. With no onboarding value the tour is shown;
     * with onboarding done but no remember-me value, login. With remember-me but no user id, the
     * stored per-user values are cleared and login is shown. With a user id, home opens if profile
     * setup is recorded, otherwise profile setup. Every branch assigns intent before it is used.
     */
    private void IntentActivity()
    {
        Intent intent;
        if (Preferences.getOnboardingtour() == null)
        {
            intent = new Intent(activity, OnBoardingTourActivity.class);
        }
        else
        {
            if (Preferences.getRememberMe() != null)
            {
                Log.e("Splash", "if:::>>Preferences.getRememberMe() != null");

                if (Preferences.getUserId() != null)
                {
                    Log.e("Splash", "if (Preferences.getUserId() != null) {");

                    if (Preferences.getProfileSetup() != null)
                    {
                        Log.e("Splash", "if:::>>Preferences.getProfileSetup() != null");


                        intent = new Intent(activity, HomeActivity.class);
                        // The from_screen extra marks this route as "way_to_home", distinct from
                        // "way_to_fresh_setup" on the profile-setup route.
                        intent.putExtra("from_screen", "way_to_home");
                    }
                    else
                    {

                        Log.e("Splash", "else:::>>Preferences.getProfileSetup() != null");
                        intent = new Intent(activity, SetProfileActivity.class);
                        intent.putExtra("from_screen", "way_to_fresh_setup");
                    }

                }
                else
                {
                    // Reached when remember-me is set but no user id is stored; the delivery and
                    // admin values are reset to null so none of them remain when login starts.
                    Preferences.setUserId(null);
                    Preferences.setInstantbyemail(null);
                    Preferences.setInstantbypost(null);
                    Preferences.setSchedulebyemail(null);
                    Preferences.setSchedulebypost(null);
                    Preferences.setOtherid(null);
                    Preferences.setIsPrinterAdmin(null);
                    Log.e("Splash", "else:::>>Preferences.getRememberMe() != null");
                    intent = new Intent(activity, LoginActivity.class);

                }

            }
            else
            {
                intent = new Intent(activity, LoginActivity.class);
            }
        }

        // finish() removes the splash screen, so Back from the destination does not return to it;
        // CLEAR_TOP brings an existing instance of the destination forward and closes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Fetches the app's Play Store page with Jsoup off the main thread and stores the listed
     * version in latestVersion. The returned JSONObject carries no data; onPostExecute reads the
     * outcome from the field instead.
     */
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                Log.e("SplashActivity", "::>>>>getCurrentVersion: @Inbackground");

                // Any failure, from no network to a page with fewer than seven elements of class
                // htlgb, is caught and printed, leaving latestVersion as it was.
                Document doc = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=com.dorvolor.lettrix")
                        .get();

                latestVersion = doc.getElementsByClass("htlgb")
                        .get(6)
                        .text();


            } catch (Exception e) {
                e.printStackTrace();
            }

            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            Log.e("SplashActivity", "::>>>onPostExecute....jst enter");
            // There are three outcomes. If no version was read, the user is routed on. A version
            // that differs from the installed one, ignoring case, shows the update dialog unless
            // the activity is already finishing; an equal version routes on. For example,
            // installed "2.1" against listed "2.2" shows the dialog, while "2.1" against "2.1"
            // goes to IntentActivity.
            if (latestVersion != null) {
                Log.e("SplashActivity", "::>>>onPostExecute....main if enter");
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    // isFinishing prevents showing a dialog on an activity that is closing; in
                    // that case the user is routed instead.
                    if(!isFinishing()) {
                        Log.e("SplashActivity", "if ::>>>>onpostexecute: " + latestVersion + "<<>>>cur: " + currentVersion);
                        //Update Action
                        Log.e("SplashActivity", "::>>>>getCurrentVersion: @OnPostExecute if sub");
                        showUpdateDialog();
                    }
                    else
                    {
                        IntentActivity();
                        Log.e("SplashActivity", "else ::>>>>onpostexecute: " + latestVersion + "<<>>>cur: " + currentVersion);
                        Log.e("SplashActivity", "::>>>>getCurrentVersion: @Inbackground else sub");
                    }
                }
                else
                {
                    Log.e("Splashactivity", "::>>>> else to go on");
                    IntentActivity();
                }
            }
            else
            {
                super.onPostExecute(jsonObject);
                IntentActivity();
                Log.e("SplashActivity", "else main::>>>>onpostexecute: " + latestVersion + "<<>>>cur: " + currentVersion);
                Log.e("SplashActivity", "::>>>>getCurrentVersion: @OnPost else main");
            }



        }
    }

    /**
     * Builds a non-cancelable dialog, so Back or an outside tap cannot dismiss it without a
     * choice. Update opens the Play Store page and leaves this activity running; onResume then
     * sees updateClicked and repeats the check, showing the dialog again if the versions still
     * differ. Next Time routes on as if the app were up to date.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
        alertDialogBuilder.setTitle(Html.fromHtml("A New Update is Available for Lettrix App !"));
        alertDialogBuilder.setPositiveButton("Update",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        updateClicked=true;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorvolor.lettrix")));
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton("Next Time",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        updateClicked=false;
                        IntentActivity();
                        Log.e("SplashActivity", "::>>>>getCurrentVersion: @showUpdateDialog");
                    }
                });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }


    private void keytoken() {

        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/get_token.php",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        // The response carries the auth token and key, so only its size is logged
                        Log.e("!_@@ Forgot Password Resp:>", "" + (response == null ? 0 : response.length()));
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.getBoolean(Constants.ERROR);

                            authToken = jsonObject.getString("Auth-Token");
                            authKey = jsonObject.getString("Auth-Key");
                            Preferences.setAuthKey(authKey);
                            Preferences.setAuthToken(authToken);
                            Log.e(TAG, "AuthKey==>>:: " + (Preferences.getAuthKey() != null));
                            Log.e(TAG, "Authtoken==>>:: " + (Preferences.getAuthToken() != null));

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error..", ": " + e);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Errorlist", String.valueOf(error));
                BaseActivity.hideProgressDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Key", "YOUR_API_KEY");
                Log.e("SplashscreenActivity", "!_@@ Hesders :" + headers.keySet());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<>();
                Log.e("!_@@ Parms :>> ", "" + params);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending splash runnable, so closing the screen during the 3.5 second wait does
        // not start permission requests or the version check on a destroyed activity.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start updateClicked is false, so only the delayed runnable starts the check.
        // After Update was tapped, returning from the store reruns checkUpdate, which compares the
        // versions again.
        if (updateClicked)
            checkUpdate();
    }
}
