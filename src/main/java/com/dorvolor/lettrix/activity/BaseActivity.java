/*
 * Shared base for screens that need a blocking progress dialog and calls to the app's web service.
 * All activities share one static dialog and one lazily built static Volley queue. Each request
 * method builds a form-encoded POST with a one-minute timeout and no retries, clears the queue's
 * cache and enqueues it. Replies arrive later through listeners, so the two time-zone methods
 * return a list that the response listener fills after the method has returned. Failure listeners
 * log the error and dismiss the shared dialog.
 */
package com.dorvolor.lettrix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so only one progress dialog is tracked app-wide; showing a new one dismisses the
     * previous one first.
     */
    public static ProgressDialog dialog;

    private static RequestQueue sharedQueue;

    /**
     * synchronized so two threads asking at once get the same queue; the application context keeps
     * the queue from holding on to the calling activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * The dialog is not cancelable, so it stays up until hideProgressDialog runs; an exception
     * while building or showing it is caught and only printed.
     */
    public static void ShowProgressDialog(Activity activityContext, String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            dialog = new ProgressDialog(activityContext);
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void ShowProgressDialogWithoutText(Activity activityContext) {
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            dialog = new ProgressDialog(activityContext);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog exists or it is not showing; the static reference is kept, so a
     * later show dismisses it again first.
     */
    public static void hideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Reports a call to the server with the user id, the sub-url and the parameter array;
     * Arrays.toString flattens the array, so {"a", "b"} is posted as "[a, b]" and a null array as
     * "null".
     */
    public void crashlog(final Context context, final String sub_url, final String[] param) {
        Log.e("BaseActivity", "::>>>>crashlog called " + Arrays.toString(param));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/webservice_new/crashlog.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("!_@@ crashlog Resp:>", "" + response);

            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                Log.e("Errorlist", String.valueOf(error));

                // The dialog reference is global, so this dismisses whichever screen's progress
                // dialog is currently shown.
                hideProgressDialog();
            }

        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Preferences.getUserId is read when Volley builds the request body, not at the
                // moment crashlog was called.
                params.put("user_id", Preferences.getUserId());
                params.put("sub_url", sub_url);
                params.put("post_params", Arrays.toString(param));

                Log.e("!_@@ Parms :", "" + params);

                return params;
            }

        };
        // Each call uses the shared request queue and clears its cache before adding the request.
        RequestQueue requestqueue = getRequestQueue(context);
        requestqueue.getCache().clear();
        // A 60000 ms timeout with 0 retries means a request that gets no answer within a minute
        // fails once and goes to the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        requestqueue.add(strReq);

    }

    /**
     * Same report as crashlog, but post_params is sent exactly as given instead of being built
     * from an array.
     */
    public void crashlogwithStringdata(final Context context, final String sub_url, final String post_params) {
        Log.e("BaseActivity", "::>>>>crashlog called " + post_params);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/webservice_new/crashlog.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("!_@@ crashlog Resp:>", "" + response);

            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                Log.e("Errorlist", String.valueOf(error));

                hideProgressDialog();
            }

        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                params.put("sub_url", sub_url);
                params.put("post_params", post_params);

                Log.e("!_@@ Parms :", "" + params);

                return params;
            }

        };
        RequestQueue requestqueue = getRequestQueue(context);
        requestqueue.getCache().clear();
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        requestqueue.add(strReq);

    }

    /**
     * Asks the server for its time-zone list and collects each entry's timezone_abbre_name,
     * trimmed.
     */
    public ArrayList<String> gettimeformat(final Context context) {
        // The list is filled asynchronously once the response arrives
        final ArrayList<String> timezonedata = new ArrayList<>();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/webservice_new/timezone_list.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("!_@@ gettimeformat Resp:>", "" + response);
                String TAG_MESSAGE, msg;
                JSONArray data;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply whose error flag is false counts as success; a missing error key
                    // throws JSONException and lands in the catch below.
                    boolean isSuccess = !jsonObject.getBoolean("error");
                    if (isSuccess) {
                        data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject object = data.getJSONObject(i);
                            // Entries are appended in the server's order; a missing
                            // timezone_abbre_name ends the loop, and the entries read so far are
                            // kept.
                            timezonedata.add(object.getString("timezone_abbre_name").trim());
                        }
                    } else {
                        TAG_MESSAGE = Constants.ERROR_MSG;
                        msg = jsonObject.getString(TAG_MESSAGE);
                        // The cast requires context to be an Activity, since the alert is shown in
                        // that activity's window.
                        Utils.showAlert((Activity) context, context.getString(R.string.app_name), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are printed and reported to Crashlytics; the list keeps any
                    // entries added before the failure.
                    Crashlytics.logException(e);
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                Log.e("Errorlist", String.valueOf(error));

                hideProgressDialog();
            }

        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Log.e("!_@@ Parms :", "" + params);

                return params;
            }

        };
        RequestQueue requestqueue = getRequestQueue(context);
        requestqueue.getCache().clear();
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        requestqueue.add(strReq);
        // The request has only been queued here, so the size logged and the list returned hold
        // only what the response listener added before this line; the caller sees later entries
        // through the same list object.
        Log.e("BaseActivity", "::>>>>timezonedata size: " + timezonedata.size());
        return timezonedata;

    }

    /**
     * Sends time_abbre_name to the same endpoint and collects the country of each returned entry.
     */
    public ArrayList<String> gettimezone(final Context context, final String time_abbre_name) {

        final ArrayList<String> timezonedata = new ArrayList<>();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/webservice_new/timezone_list.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("!_@@ crashlog Resp:>", "" + response);
                String TAG_MESSAGE, msg;
                JSONArray data;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = !jsonObject.getBoolean("error");
                    if (isSuccess) {

                        // A null or absent data field yields the single entry "Select Time Zone"
                        // instead of an empty list.
                        if (jsonObject.isNull("data")) {
                            Log.e("Base Activity", "isnull if ::>> ");
                            timezonedata.add(0, "Select Time Zone");
                        } else {
                            data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {

                                JSONObject object = data.getJSONObject(i);
                                timezonedata.add(object.getString("country"));
                            }

                        }
                    } else {
                        TAG_MESSAGE = Constants.ERROR_MSG;
                        msg = jsonObject.getString(TAG_MESSAGE);
                        Utils.showAlert((Activity) context, context.getString(R.string.app_name), msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                Log.e("Errorlist", String.valueOf(error));

                hideProgressDialog();
            }

        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("timezone_abbre_name", time_abbre_name);

                Log.e("!_@@ Parms :", "" + params);

                return params;
            }

        };
        RequestQueue requestqueue = getRequestQueue(context);
        requestqueue.getCache().clear();
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        requestqueue.add(strReq);
        return timezonedata;

    }
}
