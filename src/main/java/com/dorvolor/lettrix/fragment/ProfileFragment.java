/*
 * Loads the profile of the user whose id Preferences holds from the server into ten text fields
 * when the view is built, and sends the edited values back on save. Those fields are the state
 * shared by the load response, the checks in saveMode and the form body of the update request. The
 * fields start disabled; editMode enables the editable set and saveMode disables it again just
 * before sending. Both requests go through the activity's shared Volley queue, with a loading
 * indicator shown until a response or an error arrives.
 */
package com.dorvolor.lettrix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.BaseActivity;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HomeActivity's "My profile": shows the user's profile. HomeActivity's edit icon calls editMode()
 * and its save icon saveMode(), which sends the changed profile.
 */
public class ProfileFragment extends Fragment {

    /**
     * Filled from the retrieve response and read back, trimmed, into the update request; edtEmail
     * is shown but never enabled, and its value is not sent.
     */
    private EditText edtFirstName, edtLastName, edtEmail, edtPhone, edtAddress1, edtAddress2, edtCity, edtState,
            edtPostalCode, edtCountry;
    /**
     * The fields setEditable toggles: every field except edtEmail.
     */
    private EditText[] editable;
    /**
     * Shown when a request starts and hidden again in both the success and the error listener of
     * each request.
     */
    private AVLoadingIndicatorView avi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_profile, container, false);

        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtPhone = (EditText) view.findViewById(R.id.edtPhone);
        edtAddress1 = (EditText) view.findViewById(R.id.edtAddress1);
        edtAddress2 = (EditText) view.findViewById(R.id.edtAddress2);
        edtCity = (EditText) view.findViewById(R.id.edtCity);
        edtState = (EditText) view.findViewById(R.id.edtState);
        edtPostalCode = (EditText) view.findViewById(R.id.edtPostalCode);
        edtCountry = (EditText) view.findViewById(R.id.edtCountry);
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        editable = new EditText[]{edtFirstName, edtLastName, edtPhone, edtAddress1, edtAddress2, edtCity, edtState,
                edtPostalCode, edtCountry};
        // Fields start read-only, so nothing can be edited until editMode is called.
        setEditable(false);

        // Arguments true, false mean the active network must be fully connected and may be of any
        // type. With no network no request is made and the fields stay empty.
        if (Utils.isNetworkAvailable(getActivity(), true, false)) {
            retrive_profile();
        } else {
            Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.network_alert));
        }
        return view;
    }

    /**
     * Walks the editable array built in onCreateView, so it must not run before the view exists,
     * or the loop meets a null array.
     */
    private void setEditable(boolean enabled) {
        for (EditText field : editable) {
            field.setEnabled(enabled);
        }
    }

    /**
     * Enables the editable fields and puts the cursor in the first name field, which is the first
     * field saveMode checks.
     */
    public void editMode() {
        setEditable(true);
        edtFirstName.requestFocus();
    }

    /**
     * Sends the profile when every field but address line 2 is filled. True when it was sent, and
     * the fields are read-only again; false when a field is missing, and they stay editable.
     */
    public boolean saveMode() {
        int alert = 0;
        if (TextUtils.isEmpty(edtFirstName.getText().toString().trim())) alert = R.string.alert_first_name;
        else if (TextUtils.isEmpty(edtLastName.getText().toString().trim())) alert = R.string.alert_last_name;
        else if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) alert = R.string.alert_phone_number;
        else if (TextUtils.isEmpty(edtAddress1.getText().toString().trim())) alert = R.string.alert_address1;
        else if (TextUtils.isEmpty(edtCity.getText().toString().trim())) alert = R.string.alert_city;
        else if (TextUtils.isEmpty(edtState.getText().toString().trim())) alert = R.string.alert_state;
        else if (TextUtils.isEmpty(edtPostalCode.getText().toString().trim())) alert = R.string.alert_postal_code;
        else if (TextUtils.isEmpty(edtCountry.getText().toString().trim())) alert = R.string.alert_country;
        else if (!Utils.isNetworkAvailable(getActivity(), true, false)) alert = R.string.network_alert;
        if (alert != 0) {
            Utils.showAlert(getActivity(), getString(R.string.app_name), getString(alert));
            return false;
        }
        // Disabled before the request is queued. getParams reads the text later, when Volley
        // builds the body, and disabled fields still return their text.
        setEditable(false);
        update_profile();
        return true;
    }

    /**
     * POSTs the stored user id and expects JSON with an error flag, a message and, when the flag
     * is false, a data object whose ten string keys fill the fields.
     */
    private void retrive_profile() {
        avi.setVisibility(View.VISIBLE);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/retrieve_profile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Profile Resp:>", "" + response);
                avi.setVisibility(View.GONE);
                try {
                    // A parse failure or any missing key, including a missing message on success,
                    // throws into the catch below, which only logs. Fields already set keep their
                    // text, so a missing "city" leaves the first six fields filled and the last
                    // four unchanged.
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);
                    String error_message = jobj.getString(Constants.ERROR_MSG);
                    if (!haveError) {
                        JSONObject jobjdata = jobj.getJSONObject(Constants.RESPONSEDATA);
                        edtFirstName.setText(jobjdata.getString("first_name"));
                        edtLastName.setText(jobjdata.getString("last_name"));
                        edtEmail.setText(jobjdata.getString("email"));
                        edtPhone.setText(jobjdata.getString("phone"));
                        edtAddress1.setText(jobjdata.getString("address1"));
                        edtAddress2.setText(jobjdata.getString("address2"));
                        edtCity.setText(jobjdata.getString("city"));
                        edtState.setText(jobjdata.getString("state"));
                        edtPostalCode.setText(jobjdata.getString("postal_code"));
                        edtCountry.setText(jobjdata.getString("country"));
                    } else {
                        // The server's own message is shown as the alert text.
                        Utils.showAlert(getActivity(), getString(R.string.app_name), error_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Errorlist", String.valueOf(error));
                avi.setVisibility(View.GONE);
                // A screen left before the error came has no resources to show it with.
                if (!isAdded()) return;
                Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };
        RequestQueue queue = BaseActivity.getRequestQueue(getActivity());
        // Clears the whole cache of the shared queue before each request, dropping every cached
        // response, not only this URL's.
        queue.getCache().clear();
        // 60000 ms timeout and 0 retries: a request still unanswered after a minute goes straight
        // to the error listener. The 1.0 backoff multiplier only matters when there are retries,
        // so it has no effect here.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);
    }

    private void update_profile() {
        avi.setVisibility(View.VISIBLE);
        // Sends the nine editable values plus the user id as form fields; the reply carries the
        // same error flag and message as the retrieve call.
        StringRequest request = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/update_profile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ update_profile Resp:>", "" + response);
                avi.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean haveError = obj.getBoolean(Constants.ERROR);
                    String errorMsg = obj.getString(Constants.ERROR_MSG);
                    if (!haveError) {
                        // On success the server's message is itself the confirmation shown, and
                        // the fields stay read-only.
                        Toast.makeText(getActivity(), "" + errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Utils.showAlert(getActivity(), getString(R.string.app_name), errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Errorlist", String.valueOf(error));
                avi.setVisibility(View.GONE);
                // A screen left before the error came has no resources to show it with.
                if (!isAdded()) return;
                Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put(Constants.TXTFNAME, edtFirstName.getText().toString().trim());
                params.put(Constants.TXTLNAME, edtLastName.getText().toString().trim());
                params.put("txtphonenumber", edtPhone.getText().toString().trim());
                params.put(Constants.TXTADDRESS1, edtAddress1.getText().toString().trim());
                params.put(Constants.TXTADDRESS2, edtAddress2.getText().toString().trim());
                params.put(Constants.TXTCITY, edtCity.getText().toString().trim());
                params.put(Constants.TXTSTATE, edtState.getText().toString().trim());
                params.put(Constants.TXTPOSTAL_CODE, edtPostalCode.getText().toString().trim());
                params.put(Constants.TXTCOUNTRY, edtCountry.getText().toString().trim());
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        RequestQueue queue = BaseActivity.getRequestQueue(getActivity());
        queue.getCache().clear();
        // The same one-minute, no-retry policy as the retrieve call; the default backoff
        // multiplier likewise has no effect with zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
