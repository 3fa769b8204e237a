/*
 * Shows a sign-up form, checks its fields when the register button is pressed, and posts them to a
 * sign-up web service through Volley. onCreate inflates the layout and calls findViews. findViews
 * wires the views, builds a GMT offset label for the device, and, when the network is up, calls
 * time_zone, which fills the timezone spinner from the server and preselects the entry containing
 * that label. The register handler validates in a fixed order and then calls register, whose
 * success path goes through showDialog to LoginActivity. timezonedata and countrydata are static,
 * so every instance of this activity shares them, and each fetch clears its list before refilling
 * it.
 */
package com.dorvolor.lettrix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************
 * The class is used for showing Registration screen of the app.
 * The Dialogue box opens and if OK is pressed then it takes you to LoginActivity.
 *********************/

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    private TextView tvFirstName, tvLastName, tvEmail, tvPassword, tvConfirmPassword,tvcurrenttimezone;
    private EditText edtFirstName, edtLastName, edtEmail, edtPassword, edtConfirmPassword;
    private Button btnRegister;
    private ImageView imgBack;
    private Spinner spList, spTZ;
    private Activity activity;
    /**
     * default_timezone_abbr is the label matched against server timezone entries in time_zone, and
     * default_timezone is the device zone ID compared with country names in time_zone2.
     * timezone_abbr2 holds the spinner text read at selection and at send time.
     */
    private String  timezone, timezone_abbr,timezone_abbr2,timezone_label, country,
            default_timezone,default_timezone_abbr;
    /**
     * Each Visible/NotVisible pair acts as one toggle: onClick hides the tapped icon and shows its
     * partner.
     */
    private ImageView ivPassVisible, ivPassNotVisible,
            ivCnfPassVisible, ivCnfPassNotVisible;
    /**
     * Being static, these lists outlive a single activity instance, and the adapters built over
     * them read the same objects. Each fetch method clears its list before adding entries.
     */
    private static ArrayList<String> timezonedata = new ArrayList<>();
    private static ArrayList<String> countrydata = new ArrayList<>();
    /**
     * One adapter field is reused for both spinners, so it holds whichever adapter was assigned
     * last.
     */
    ArrayAdapter<String> spinnerAdapter;

    private AVLoadingIndicatorView avi;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // This is assigned before findViews because the validation, alerts and Volley callbacks
        // all take this reference as their context.
        activity = this;
        findViews();
    }

    /***********
     * FUNCTION FOR INITIALIZING THE VIEWS / FIELDS used in this class
     */
    private void findViews() {
        tvFirstName = findViewById(R.id.tvFirstName);
        tvLastName = findViewById(R.id.tvLastName);
        tvEmail = findViewById(R.id.tvEmail);
        tvPassword = findViewById(R.id.tvPassword);
        tvConfirmPassword = findViewById(R.id.tvConfirmPassword);
        tvcurrenttimezone = findViewById(R.id.tvcurrenttimezone);
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword);
        btnRegister = findViewById(R.id.btnRegister);

        avi = findViewById(R.id.avi);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        spTZ = (Spinner) findViewById(R.id.spTZ);
        spList = (Spinner) findViewById(R.id.spList);
        ivPassVisible = (ImageView) findViewById(R.id.ivPassVisible);
        ivPassNotVisible = (ImageView) findViewById(R.id.ivPassNotVisible);
        ivCnfPassVisible = (ImageView) findViewById(R.id.ivCnfPassVisible);
        ivCnfPassNotVisible = (ImageView) findViewById(R.id.ivCnfPassNotVisible);

        // All four eye icons route to this activity's onClick, which tells them apart by view id.
        ivPassVisible.setOnClickListener(this);
        ivPassNotVisible.setOnClickListener(this);
        ivCnfPassVisible.setOnClickListener(this);
        ivCnfPassNotVisible.setOnClickListener(this);

        TimeZone defaulttz = TimeZone.getDefault();



        TimeZone tz = TimeZone.getDefault();
        // getOffset at the current instant includes any daylight saving shift, unlike
        // getRawOffset, which is only logged. A zone at UTC+5:30 gives 19800000 ms.
        int mMillis = tz.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis());
        // Hours come from truncating division and minutes from the remainder, both made positive.
        // 19800000 gives 5 and 330 % 60 = 30, so "05:30". For -12600000, -3 becomes 3 and -210 %
        // 60 = -30 becomes 30, so "03:30".
        String mHours = String.format("%02d:%02d", Math.abs(mMillis / 3600000), Math.abs((mMillis / 60000) % 60));

        // The sign is added back here because abs removed it, giving "GMT +05:30" or "GMT -03:30".
        // A zero offset counts as non-negative and gives "GMT +00:00".
        String curTimeZone = "GMT "+String.format("%s%s", mMillis >= 0 ? "+" : "-", mHours);

        Log.e(TAG, "defaulttz::>> " + defaulttz);
        Log.e(TAG, "defaulttz TimeZone::>>   " + defaulttz.getDisplayName(false, TimeZone.SHORT) + " defaulttz Timezone id ::>> " + defaulttz.getID());

        Log.e(TAG, "::>>>>> defaulttz timezone: "+TimeZone.getDefault().getDisplayName()+"\n"+ TimeZone.getDefault().getID()+"\n"+ TimeZone.getDefault().getDSTSavings()+"\n"+ TimeZone.getDefault().getRawOffset()+"\n"+ TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        // time_zone matches server entries with contains on this whole text, so a server entry
        // matches only if it includes "Your Timezone (GMT +05:30)" exactly as built here.
        default_timezone_abbr ="Your Timezone"+" ("+ curTimeZone+")";
        // The zone ID, trimmed, is what time_zone2 compares with each returned country string.
        default_timezone = defaulttz.getID().trim();

        tvcurrenttimezone.setText("Your current Timezone "+curTimeZone);


        Log.e(TAG, "default_timezone_abbr TimeZone::>>   " + default_timezone_abbr);
        Log.e(TAG, "default_timezone TimeZone::>>   " + default_timezone);

        // Without a network the list is never fetched and the spinner has no adapter. Its selected
        // item then stays null, and the timezone check in the register handler reports it.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            time_zone();
            Log.e(TAG, "time_zone call..>>");
        } else
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

        spTZ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
                // getParams reads the spinner again when the request is built, so the request does
                // not depend on this assignment.
                timezone_abbr2 = spTZ.getSelectedItem().toString();
                Log.e(TAG, "tz timezone_abbre_name >>>> " + timezone_abbr2);
                countrydata.size();
                ((TextView) v).setTextColor(getResources().getColor(R.color.color_dark_grey));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The back icon closes the screen without keeping anything the user typed.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // msg and activity1 record the first failed check, and a single alert after the
                // chain shows it. The success branch returns before that alert.
                String msg = "";
                Activity activity1 = null;

                // Checks run in this order and only the first failure is reported. The password
                // length check counts the trimmed text, which is the value getParams sends.
                if (Utils.isEmpty(edtFirstName.getText().toString().trim()) || edtFirstName.length() <= 0) {
                    msg = getString(R.string.alert_first_name);
                    activity1 = activity;
                } else if (Utils.isEmpty(edtLastName.getText().toString().trim()) || edtLastName.length() <= 0) {
                    msg = getString(R.string.alert_last_name);
                    activity1 = activity;
                } else if (Utils.isEmpty(edtEmail.getText().toString().trim()) || edtEmail.length() <= 0) {
                    msg = getString(R.string.alert_email);
                    activity1 = activity;
                } else if (!Utils.isValidEmail(edtEmail.getText().toString().trim())) {
                    msg = getString(R.string.alert_valid_email);
                    activity1 = activity;
                } else if (Utils.isEmpty(edtPassword.getText().toString().trim()) || edtPassword.length() <= 0) {
                    msg = getString(R.string.alert_password);
                    activity1 = activity;
                } else if (edtPassword.getText().toString().trim().length() < 6) {
                    msg = getString(R.string.alert_password_length);
                    activity1 = activity;
                } else if (Utils.isEmpty(edtConfirmPassword.getText().toString().trim()) || edtConfirmPassword.length() <= 0) {
                    msg = getString(R.string.alert_confirm_pass);
                    activity1 = activity;
                } else if (!edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                    msg = getString(R.string.alert_pass_not_match);
                    activity1 = activity;
                } else if (spTZ.getSelectedItem() == null || spTZ.getSelectedItem().toString().equals("Select Timezone")) {
                    msg = getString(R.string.alert_time_format);
                    activity1 = activity;
                } else {
                    // Connectivity is checked again at submit time, because it may have changed
                    // since the list was fetched.
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        register();
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                    }
                    return;
                }
                Utils.showAlert(activity1, getString(R.string.app_name), msg);
            }
        });

        edtPassword.setFilters(new InputFilter[]{ignoreFirstWhiteSpace()});
        edtConfirmPassword.setFilters(new InputFilter[]{ignoreFirstWhiteSpace()});
    }

    /***********
     * FUNCTION FOR REGISTERATION OF THE USER. We are using the volley library
     */
    private void register() {
        // Both listeners below hide this dialog, so it is cleared on success, on a parse failure
        // and on a network error.
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        Request<String> request = new StringRequest(Request.Method.POST, "https://service.example/webservice_new/signup.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("!_@@ SignUp Resp:>", "" + response);
                        // The progress dialog is hidden before parsing, so a malformed response or
                        // a missing key still clears it. The parse error is logged and an alert is shown.
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Android's JSONObject.getString turns a boolean into its text, so a
                            // JSON false and the string "false" both take the success path. A
                            // missing key throws and ends in the catch below.
                            String error = object.getString(Constants.ERROR);
                            String errorMessage = object.getString(Constants.ERROR_MSG);
                            // On success the server message goes to showDialog, which leads on to
                            // login. Any other flag value shows the server message as a plain
                            // alert.
                            if (error.equals("false")) {
                                showDialog(errorMessage);
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), errorMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error..",": "+e);
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Errorlist", String.valueOf(error));
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // getSelectedItem is non-null here because the click handler calls register only
                // after the null and placeholder check passed.
                timezone_abbr2 = spTZ.getSelectedItem().toString();
                Log.e(TAG, "signup click timezone_abbr2 ::>>  " + timezone_abbr2);
                Log.e(TAG, "signup click timezone ::>>  " + timezone);
                map.put("first_name", edtFirstName.getText().toString().trim());
                map.put("last_name", edtLastName.getText().toString().trim());
                map.put("email_id", edtEmail.getText().toString().trim());
                map.put("password", edtPassword.getText().toString().trim());

                // The server-provided timezone text chosen in the spinner is sent as is.
                map.put("timezone_abbre_name", spTZ.getSelectedItem().toString());
                // only the parameter names are logged so the password stays out of the log
                Log.e("!_@@ Parms :", ""+map.keySet());

                return map;
            }
        };
        // All requests share one request queue built on the application context.
        RequestQueue mRequestQueue = BaseActivity.getRequestQueue(activity);
        // The queue's whole response cache is cleared before each request is added.
        mRequestQueue.getCache().clear();
        int socketTimeout = 60000;//60 seconds
        // With 0 retries and a backoff multiplier of 1.0, each request makes one attempt with a
        // 60000 ms timeout before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        request.setRetryPolicy(policy);
        // add returns at once, and Volley delivers the response or error to the listeners on the
        // main thread.
        mRequestQueue.add(request);
    }

    /***********
     * FUNCTION FOR SHOWING DIALOGUE BOX OF “REGISTERED SUCCESSFULLY” MESSAGE TO THE USER AFTER SUCCESSFUL REGISTRATION
     * @param msg
     */
    private void showDialog(String msg) {
        // The dialog is built on the activity so it shows over this screen.
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(activity);
        alertdialog.setTitle(getString(R.string.app_name));
        alertdialog.setMessage(msg);
        alertdialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramInt) {
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is brought
                // forward and the activities above it are closed.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                // Finishing keeps the completed form off the back stack. No other button is set,
                // so closing the dialog any other way leaves the user on this screen.
                finish();
            }
        });
        alertdialog.create().show();
    }

    /***********
     * FUNCTION FOR TIMEZONE LIST FETCHED FROM THE SERVER . We are using the volley library
     */
    private void time_zone() {
        // The progress dialog is hidden in both listeners, but no alert is shown on a network
        // error.
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        Log.e(TAG, "time_zone call inn..>>");
        // The shared static list is cleared before the request, so repeated calls do not append
        // duplicate entries.
        timezonedata.clear();
        Request<String> request = new StringRequest(Request.Method.POST, "https://service.example/webservice_new/timezone_list.php",
                new Response.Listener<String>() {
                    String errorMessage;
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "!_@@ TIMEZONE_LIST Resp:>" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // The flag is read with getBoolean, which also accepts the strings
                            // "true" and "false". A missing key throws and is caught below.
                            Boolean err = jobj.getBoolean("error");
                            if (!err) {
                                JSONArray jarray = jobj.getJSONArray("data");
                                // The placeholder sits at index 0, so server entries start at
                                // index 1. If nothing matches, the placeholder stays selected and
                                // validation rejects it.
                                timezonedata.add(0,"Select Timezone");
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject json = jarray.getJSONObject(i);
                                    // Each data element must have timezone_abbre_name. A missing
                                    // key throws before the adapter is set, so the spinner keeps
                                    // no new adapter.
                                    timezone_abbr = json.getString("timezone_abbre_name");
                                    timezonedata.add(timezone_abbr.trim());
                                    Log.e(TAG, "timezonedata ::>> " + timezone_abbr);
                                }

                                Log.e(TAG, "default_timezone_abbr timezonedata ::>> " + default_timezone_abbr);
                                Log.e(TAG, "::>>size:" + timezonedata.size());
                                    // The adapter wraps the static list itself rather than a
                                    // snapshot of it.
                                    spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, timezonedata);

                                spTZ.setAdapter(spinnerAdapter);
                                // preselect the entry that matches the device's own timezone
                                for (int i = 0; i < timezonedata.size(); i++) {
                                    String   timeZone = timezonedata.get(i);
                                    Log.e(TAG, "::>>>>input: "+timeZone+"<>"+default_timezone_abbr);
                                    // contains is used, not equals, and the loop does not break,
                                    // so when several entries match, the last one stays selected.
                                    // The placeholder never contains the label.
                                    if (timeZone.contains(default_timezone_abbr)) {
                                        Log.e(TAG, ":::>>>if enter");
                                        spTZ.setSelection(i);
                                        Log.e(TAG, ":::>>>contains"+spTZ.getSelectedItem()+"<><><>"+ timeZone);
                                    }
                                }

                                countrydata.size();
                            } else {
                                // When error is true the server's message is shown and the spinner
                                // is left without a new adapter.
                                errorMessage = jobj.getString(Constants.ERROR_MSG);
                                Utils.showAlert(activity, getString(R.string.app_name), errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Errorlist" + error);
                BaseActivity.hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("timezone_offset", "1");
                return map;
            }
        };
        RequestQueue mRequestQueue = BaseActivity.getRequestQueue(activity);
        mRequestQueue.getCache().clear();
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        request.setRetryPolicy(policy);
        mRequestQueue.add(request);
    }

    /***********
     * FUNCTION FOR COUNTRYLIST FETCHED FROM THE SERVER . We are using the volley library
     */
    private void time_zone2(final String email) {
        Log.e(TAG, "time_zone call inn..>>" );
        // The list is cleared before the request, and cleared again before filling, so the spinner
        // shows only this response's entries.
        countrydata.clear();
        Request<String> request = new StringRequest(Request.Method.POST, "https://service.example/webservice_new/timezone_list.php",
                new Response.Listener<String>() {
                    String errorMessage;
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "!_@@ TIMEZONE_LIST2 Resp:>" + response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            Boolean err = jobj.getBoolean("error");
                            if (!err) {
                                // isNull is true both for a missing key and for a JSON null, and
                                // either case leaves the list holding only the placeholder.
                                if(jobj.isNull("data")) {
                                    Log.e(TAG, "isnull if ::>> " +country);
                                    countrydata.add(0,"Select Time Zone");
                                    // No adapter is built without an activity context, so the
                                    // request ends here.
                                    if (activity==null){
                                        return;
                                    }
                                    spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, countrydata);
                                    spList.setAdapter(spinnerAdapter);

                                }else {
                                    JSONArray jarray = jobj.getJSONArray("data");
                                    countrydata.clear();
                                    for (int i = 0; i < jarray.length(); i++) {
                                        JSONObject json = jarray.getJSONObject(i);
                                        country = json.getString("country");
                                        countrydata.add(country);
                                        Log.e(TAG, "timezonedata country::>> " + country);

                                        // The adapter is rebuilt on each pass of the loop, and
                                        // only the one made after the last entry covers the full
                                        // list.
                                        spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, countrydata);
                                        spList.setAdapter(spinnerAdapter);
                                    }
                                    int f = 0;
                                    for (int j = 0; j < countrydata.size(); j++) {
                                        // Each country string is compared, trimmed, with the
                                        // device zone ID. A match selects that row and sets f to
                                        // 1.
                                        if (countrydata.get(j).trim().equals(default_timezone.trim())) {
                                            spList.setSelection(j);
                                            f = 1;
                                        }
                                    }
                                    // When no entry matched, the placeholder is put at index 0 and
                                    // the adapter is rebuilt over the shifted list.
                                    if (f == 0) {
                                        countrydata.add(0,"Select Time Zone");
                                        spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, countrydata);
                                        spList.setAdapter(spinnerAdapter);
                                    }
                                    if (activity==null){
                                        return;
                                    }
                                    Log.e(TAG, " getActivity if ::>> " );
                                    // The final adapter is built over the same list, which holds
                                    // the placeholder only when no entry matched.
                                    spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, countrydata);
                                    spList.setAdapter(spinnerAdapter);
                                }
                            } else {
                                errorMessage = jobj.getString(Constants.ERROR_MSG);
                                Utils.showAlert(activity, getString(R.string.app_name), errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors here are only logged, with no dialog to hide and no alert.
                Log.e(TAG, "Errorlist" + error);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("timezone_abbre_name",email);
                Log.e(TAG, "::::>>>email "+email);
                return map;
            }
        };
        RequestQueue mRequestQueue = BaseActivity.getRequestQueue(activity);
        mRequestQueue.getCache().clear();
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        request.setRetryPolicy(policy);
        mRequestQueue.add(request);
    }

    /**
     * The filter returns "" to drop the whole insertion when it holds any whitespace and lands at
     * position 0. It returns null to keep the input as typed. A space typed into an empty field is
     * dropped. Pasting "ab c" at the start is dropped whole. A space typed after "ab" is kept
     * because dstart is 2.
     */
    public InputFilter ignoreFirstWhiteSpace() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i)) && dstart == 0) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    //Show Hide Password
    @Override
    public void onClick(View view) {
        // The tapped icon's id picks the field and the direction. "Visible" icons mask the text
        // with PasswordTransformationMethod, and "NotVisible" icons show it in plain text through
        // HideReturnsTransformationMethod. Each case then swaps which icon of the pair is visible.
        int id = view.getId();
        switch (id) {
            case R.id.ivPassVisible:
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivPassVisible.setVisibility(View.GONE);
                ivPassNotVisible.setVisibility(View.VISIBLE);
                break;

            case R.id.ivPassNotVisible:
                edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivPassVisible.setVisibility(View.VISIBLE);
                ivPassNotVisible.setVisibility(View.GONE);
                break;

            case R.id.ivCnfPassVisible:
                edtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivCnfPassVisible.setVisibility(View.GONE);
                ivCnfPassNotVisible.setVisibility(View.VISIBLE);
                break;

            case R.id.ivCnfPassNotVisible:
                edtConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivCnfPassVisible.setVisibility(View.VISIBLE);
                ivCnfPassNotVisible.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
