/*
 * Collects the user's phone number, address, postal code and gender, and posts them to the server
 * as the profile. State and city are filled in from the server once the postal code reaches five
 * characters. findviews wires the click listeners and the postal-code watcher, and the watcher
 * calls getStateCity, whose reply writes the state and city fields. A submit click checks the
 * required fields in order and then calls set_profile. On an accepted reply, set_profile stores
 * the formatted phone number and then either closes or opens HomeActivity, depending on the
 * from_screen extra read in onCreate. Both requests share one lazily built Volley queue, which
 * onDestroy stops.
 */
package com.dorvolor.lettrix.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.SetProfileModel;
import com.dorvolor.lettrix.view.button.CustomRegularButtonView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetProfileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "SetProfileActivity";
    private Activity activity;
    private EditText edtPhoneNumber;
    private EditText edtAddress1;
    private EditText edtAddress2;
    private EditText edtPostalCode;
    private EditText edtState;
    private EditText edtCity;
    private EditText edtDateofBirth;
    private CustomRegularButtonView btnSubmit;
    /**
     * Epoch milliseconds of the moment fifteen years before the date picker was last opened.
     */
    private long datelimit;
    /**
     * Today's date, used as the picker's first selection.
     */
    private int mYear, mMonth, mDay;
    private RadioButton rbMale, rbFemale;
    private RadioGroup rgGender;
    private AVLoadingIndicatorView avi;
    private SetProfileModel model;
    private ImageView ivBack;
    private CountryCodePicker ccp;
    private String from_screen;
    private TextView spCounty;
    private int mHour;
    private int mMinute;
    /**
     * Shared by both requests. getRequestQueue builds it, and onDestroy releases it.
     */
    private RequestQueue requestQueue;

    private void findviews() {
        edtPhoneNumber = findViewById(R.id.edtPhone);
        edtDateofBirth = findViewById(R.id.edtDateofBirth);
        edtAddress1 = findViewById(R.id.edtAddress1);
        edtAddress2 = findViewById(R.id.edtAddress2);
        edtPostalCode = findViewById(R.id.edtPostalCode);
        edtState = findViewById(R.id.edtState);
        edtCity = findViewById(R.id.edtCity);

        rgGender = findViewById(R.id.rgGender);
        rbMale = findViewById(R.id.rbMale);
        // Male starts checked, and set_profile also sends the male label whenever female is not
        // checked.
        rbMale.setChecked(true);
        rbFemale = findViewById(R.id.rbFemale);
        spCounty = findViewById(R.id.spCountry);
        btnSubmit = findViewById(R.id.btnSubmit);
        ivBack = findViewById(R.id.ivBack);
        avi = findViewById(R.id.avi);
        ccp = findViewById(R.id.ccp);
        edtDateofBirth.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // The watcher starts the state and city lookup while the postal code is being edited.
        edtPostalCode.addTextChangedListener(mTextEditorWatcher);


        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }

        });
        spCounty.setOnClickListener(this);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private void getStateCity() {
        // Sends the trimmed postal code and copies the reply's state and city strings into their
        // fields. Both keys are read before either field is set, so a reply missing either key
        // leaves both fields unchanged.
        avi.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app.example/webservice_new/get_city_state.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ getMmbrLst Resp:>", "" + response);
                avi.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");
                    String city = obj.getString("city");
                    edtState.setText(state);
                    edtCity.setText(city);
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
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley sends the request, so the postal code is read at that
                // moment rather than when the request was built.
                params.put("zipcode", edtPostalCode.getText().toString().trim());

                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        // This path does not clear the cache, unlike set_profile. It makes a single attempt with a
        // 60-second timeout.
        RequestQueue queue = getRequestQueue();
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    //    Set profile
    private void set_profile() {
        // Shows the indicator, and each callback hides it again.
        avi.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app.example/webservice_new/set_profile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ set_profile Resp:>", "" + response);
                avi.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The error flag is read as a string and compared with "false". getString
                    // renders a JSON boolean false as "false", so that counts as success. Any
                    // other value shows the server's message in an alert.
                    String error = obj.getString(Constants.ERROR);
                    String errorMsg = obj.getString(Constants.ERROR_MSG);

                    if (error.equals("false")) {
                        Toast.makeText(activity, "" + errorMsg, Toast.LENGTH_LONG).show();
                        // Stored only once the server has accepted the profile.
                        Preferences.setPhoneNumber(ccp.getSelectedCountryCodeWithPlus() + " " + edtPhoneNumber.getText().toString().trim());
                        // "way_to_skip_to_finish" just returns to the caller. Every other value
                        // marks the profile as set up and opens HomeActivity with CLEAR_TOP, which
                        // removes the activities above an existing HomeActivity in the task.
                        if (from_screen.equals("way_to_skip_to_finish")) {

                            finish();
                        } else {
                            Intent intent = new Intent(activity, HomeActivity.class);
                            intent.putExtra("from_screen", "way_to_home");
                            Preferences.setProfileSetup("1");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), errorMsg);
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
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                // The phone value is the picker's code, a space, then the trimmed number. For
                // example, "+1" and "5551234567" give "+1 5551234567", which is the same text
                // stored in Preferences on success.
                params.put("txtphonenumber", ccp.getSelectedCountryCodeWithPlus() + " " + edtPhoneNumber.getText().toString().trim());
                params.put(Constants.TXTADDRESS1, edtAddress1.getText().toString().trim());
                params.put(Constants.TXTADDRESS2, edtAddress2.getText().toString().trim());
                params.put(Constants.TXTCOUNTRY, spCounty.getText().toString().trim());
                params.put(Constants.TXTSTATE, edtState.getText().toString().trim());
                params.put(Constants.TXTCITY, edtCity.getText().toString().trim());
                params.put(Constants.TXTPOSTAL_CODE, edtPostalCode.getText().toString().trim());
                // Sends the label text of the checked button, with female tested first and male as
                // the default.
                if (rbFemale.isChecked()) {
                    params.put(Constants.TXTGENDER, rbFemale.getText().toString().trim());
                } else {
                    params.put(Constants.TXTGENDER, rbMale.getText().toString().trim());
                }
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        // Empties the response cache, then allows a single attempt that fails after 60000 ms
        // without a reply.
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rgGender:

                try {
                    // Records the checked gender label in a new SetProfileModel. Female is tested
                    // first and unchecks male when set.
                    model = new SetProfileModel();
                    if (rbFemale.isChecked()) {
                        model.setGender(rbFemale.getText().toString());
                        rbMale.setChecked(false);
                    }
                    if (rbMale.isChecked()) {
                        model.setGender(rbMale.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // falls through to the date picker
            case R.id.edtDateofBirth:
                // datelimit becomes the current moment minus fifteen years, in milliseconds.
                Calendar c1 = Calendar.getInstance();
                Date today = c1.getTime();
                c1.add(Calendar.YEAR, -15);
                Date fifteenYearAgo = c1.getTime();

                datelimit = fifteenYearAgo.getTime();

                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today and setMaxDate stops it from going past today.
                // onDateSet gets a zero-based month, so day 5, month index 2 and year Y produce
                // "5-3-Y" without zero padding.
                DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        edtDateofBirth.setText(i2 + "-" + (i1 + 1) + "-" + i);
                    }
                }, mYear, mMonth, mDay);

                mDatePicker.getDatePicker().setMaxDate(today.getTime());
                mDatePicker.show();
                break;
            case R.id.btnSubmit:
                // Values are trimmed before the emptiness checks, so a field holding only spaces
                // counts as empty.
                String DateofBirth = edtDateofBirth.getText().toString().trim();
                String Address1 = edtAddress1.getText().toString().trim();
                String Address2 = edtAddress2.getText().toString().trim();
                String country = spCounty.getText().toString().trim();
                String postalcode = edtPostalCode.getText().toString().trim();
                String state = edtState.getText().toString().trim();
                String city = edtCity.getText().toString().trim();
                // The dd-MM-yyyy parse only prints its result. A parse failure, including one from
                // an empty field, is caught and does not stop the checks below.
                SimpleDateFormat sourceFormat = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    Date date = sourceFormat.parse(edtDateofBirth.getText().toString());
                    System.out.println(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Fields are checked in this order and the first empty one stops the submit with
                // its alert. Address2 is optional. The phone check uses trimmed text, so spaces
                // alone fail.
                if (TextUtils.isEmpty(edtPhoneNumber.getText().toString().trim())) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_phone_number));
                } else if (TextUtils.isEmpty(Address1)) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_address1));
                } else if (TextUtils.isEmpty(country)) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_country));
                } else if (TextUtils.isEmpty(postalcode)) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_postal_code));
                } else if (TextUtils.isEmpty(state)) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_state));
                } else if (TextUtils.isEmpty(city)) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_city));
                } else if (Utils.isNetworkAvailable(activity, true, false)) {
                    set_profile();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Only onTextChanged does any work, and it looks at the field's whole text s rather than at
     * the changed range.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // Runs each time the text becomes exactly five characters long, whether by typing the
            // fifth character or by deleting down from six. Shorter or longer codes never trigger
            // the lookup.
            if (s.length() == 5) {
                Log.e("ProfileActivity", "edtPostalCode == 5");
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getStateCity();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                // The keyboard is hidden using the focused view's window token, and this happens
                // whether or not the network check passed.
                View view = getCurrentFocus();
                InputMethodManager inputManager = (InputMethodManager) SetProfileActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The only entry for the ArrayAdapter built in findviews.
     */
    String[] countries = {"USA",};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_profile);
        activity = this;
        findviews();
        // from_screen is read after findviews and is compared with equals only when set_profile
        // succeeds, so the extra must be present by then.
        from_screen = getIntent().getStringExtra("from_screen");
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built once on the application context rather than the activity, and used by both
            // requests.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the shared queue and clears the field, so getRequestQueue would build a new
            // queue if called again.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
