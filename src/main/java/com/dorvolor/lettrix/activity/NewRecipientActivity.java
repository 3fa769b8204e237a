/*
 * Collects a mailing address, either the sender's (from_screen "From") or a recipient's
 * (from_screen "To"), checks it and posts it to a web service through a Volley queue that is built
 * on first use. onCreate reads the intent extras to pick the mode. It prefills the fields from a
 * contact or an edited row, then stores the letter-in-progress bundle in Preferences through
 * getDataFromDataBundleToPreference; getdataFromPreference later rebuilds that bundle. onClick
 * checks the fields and calls add_details or add_to_details. Both success handlers open
 * AddressesActivity and forward dataBundle. A postal-code watcher fills state and city through
 * getStateCity.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.ContactDetails;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewRecipientActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "NewRecipientActivity";
    private ImageView imgBack;
    private TextView tvAddContact, tvFname, tvLname, tvAddress, tvRecipient;
    private EditText edtFname, edtLname, edtAddress1, edtAddress2, edtPostalCode, edtState, edtCity;
    /**
     * A plain TextView rather than a spinner, but its text is what the checks and both requests
     * read as the country, so it must hold a non-blank value before Add can succeed.
     */
    private TextView spnCountry;
    private Button btnAdd;
    /**
     * Points at this activity. The watcher, the Volley callbacks and the alert helpers use it as
     * their Context, so it is null until onCreate assigns it.
     */
    private Activity activity;
    private AVLoadingIndicatorView avi;

    /**
     * The only country offered. It feeds the adapter built in findViews.
     */
    private String[] spnr_country = {"USA"};
    /**
     * Contact values passed in when Is_From_Contact is "Yes". getDetails copies some of them into
     * the form; country and poBox are only read and logged here.
     */
    private String name, street, city, country, poBox, state, postalcode;
    /**
     * Routing values from the intent. from_screen picks the sender or recipient path in both
     * onCreate and onClick, and Is_From_Contact decides whether the letter bundle is rebuilt from
     * Preferences before an add.
     */
    private String from_screen, return_flag, Is_From_Contact;
    /**
     * id holds the server row id of the address being edited. add_to_details sends it, or an empty
     * string when no valid id was set.
     */
    private String from_edit, id;
    /**
     * These and the following string fields are scratch copies of the letter-in-progress data.
     * They are filled while the bundle is copied into Preferences and again while it is rebuilt
     * from them, so their values reflect whichever of the two ran last.
     */
    private String letter_name, path_to_upload_file, pagecount, template_id, template_title, from, SenderName, SenderDesign;
    private String subject, message, date, sincerely, phone, email, sender, greeting, name_designation, namee, designation, signUri, textsize, textstyle, textcolor, closing;
    private String flow, draft_id, showStamp, countryy, cityy;
    private String attachmentArray, front_page, receiver;
    private String data_json;
    private String frfName, frlName, frAdd1, frAdd2, frCity, frState, frCountry, frCode, jsonStr;
    private String greeting_message;

    /**
     * A fresh object at construction. In this class it is only consulted in findViews, where its
     * postcode decides whether the zip watcher gets attached.
     */
    private ContactDetails objContact = new ContactDetails();
    /**
     * The letter-in-progress extras. It is set from the intent in onCreate, may be replaced by
     * getdataFromPreference before an add, and is merged into every Intent this screen starts
     * after a save.
     */
    private Bundle dataBundle;
    /**
     * Created on demand by getRequestQueue and discarded in onDestroy. Every request in this class
     * goes through it.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue the first time a request needs it and reuses it afterwards. Because
     * onDestroy nulls the field, a call after destruction would build a new queue instead of
     * reusing the stopped one.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(NewRecipientActivity.this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers of the queue this activity created and drops the reference, so the
        // queue does not outlive the screen.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Binds every view from activity_new_recipient and registers this activity as the click
     * handler. It must run after setContentView and before any prefill, because onCreate writes
     * into these fields right after.
     */
    @SuppressLint("WrongViewCast")
    private void findViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvAddContact = (TextView) findViewById(R.id.tvAddContact);
        tvFname = (TextView) findViewById(R.id.tvFname);
        tvLname = (TextView) findViewById(R.id.tvLname);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvRecipient = (TextView) findViewById(R.id.tvRecipient);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        edtFname = (EditText) findViewById(R.id.edtFname);
        edtLname = (EditText) findViewById(R.id.edtLname);
        edtAddress1 = (EditText) findViewById(R.id.edtAddress1);
        edtAddress2 = (EditText) findViewById(R.id.edtAddress2);
        spnCountry = (TextView) findViewById(R.id.spnCountry);
        edtPostalCode = (EditText) findViewById(R.id.edtPostalCode);
        edtState = (EditText) findViewById(R.id.edtState);
        edtCity = (EditText) findViewById(R.id.edtCity);

        // The watcher is attached only when this object's postcode is non-null. Without it,
        // editing the postal code never triggers a state and city lookup.
        if (objContact.getPostCode() != null) {
            edtPostalCode.addTextChangedListener(mTextEditorWatcher);
        }
        tvAddContact.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        spnCountry.setOnClickListener(this);
        //Creating the ArrayAdapter instance having the country list
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spnr_country);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Copies the contact extras into the form. The whole contact name goes into the first-name
     * field and the last-name field is left as it is. If the watcher is attached, the state and
     * city written here can be overwritten by a lookup result.
     */
    private void getDetails() {
        edtFname.setText(name);
        edtAddress1.setText(street);
        edtState.setText(state);
        edtPostalCode.setText(postalcode);
        edtCity.setText(city);

    }

    /**
     * Looks up state and city for the current postal code and writes them into the form. The
     * progress dialog shown here is hidden in both the success and the error callback.
     */
    private void getStateCity() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest request = new StringRequest(Request.Method.POST, "https://postapp.example/webservice_new/get_city_state.php",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        Log.e("!_@@ getMemberList Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            // The response must be a JSON object with string-readable "state" and
                            // "city" keys. If either is missing or the body is not JSON, the
                            // exception is logged and both fields keep their current text.
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            String city = jsonObject.getString("city");
                            // Setting these two fields does not re-trigger the lookup, because the
                            // watcher is attached to the postal code field only.
                            edtState.setText(state);
                            edtCity.setText(city);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("error..", ": " + ex);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Errorlist", String.valueOf(error));

                        BaseActivity.hideProgressDialog();
                        // Any Volley failure, including the timeout set below, ends in a generic
                        // network alert. The state and city fields are left as they were.
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                    }
                }
        ) {

            // Volley reads these parameters when it builds the request body, so the postal code is
            // taken at send time, trimmed, as the single "zipcode" form field.
            @Override
            public Map<String, String> getParams() {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();
                params.put("zipcode", edtPostalCode.getText().toString().trim());
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        // The timeout is 60000 ms with zero retries, so a slow or failed lookup is tried once and
        // never resent. With no retries the backoff multiplier has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Reacts only in onTextChanged. The other two callbacks are required by the interface and do
     * nothing.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Fires on every edit that leaves exactly five characters, including a delete from six
        // back to five. Typing "9021" then "0" starts one lookup, while pasting six characters at
        // once starts none.
        @Override
        public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
            // a complete zip code triggers the state/city lookup
            if (cs.length() == 5) {
                Log.e("ProfileActivity", "edtPostalCode == 5");
                // When no network is available, an alert is shown instead of a request, so the
                // user sees a message on every five-character edit made offline.
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getStateCity();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

                }

            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Handles the add-contact link, the Add/Update button and the back arrow. The state, city and
     * country locals shadow the fields of the same names, so the contact values are untouched
     * here.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        String fname, lname, add1, add2, country, code, state, city;
        switch (view.getId()) {
            case R.id.tvAddContact:
                // Opens the contact picker and passes along the current routing values and the
                // letter bundle, so the picker can come back to this flow with the same context.
                intent = new Intent(activity, AddNewRecipientActivity.class);
                intent.putExtra("from_screen", from_screen);
                intent.putExtra("return_flag", return_flag);
                // putExtras runs after the two putExtra calls, so if dataBundle carries its own
                // from_screen or return_flag, the bundle's values replace the ones set just above.
                intent.putExtras(dataBundle);
                Log.e("NewRecipientActivity", "::::>>>>From_Screen:  " + from_screen);
                startActivity(intent);
                break;

            case R.id.btnAdd:
                // The mode follows the button label, which onCreate changes to "Update" when
                // editing. Any label other than "Add" takes the update path once the field checks
                // below pass.
                    fname = edtFname.getText().toString().trim();
                    lname = edtLname.getText().toString().trim();
                    add1 = edtAddress1.getText().toString().trim();
                    add2 = edtAddress2.getText().toString().trim();
                    country = spnCountry.getText().toString().trim();
                    code = edtPostalCode.getText().toString().trim();
                    state = edtState.getText().toString().trim();
                    city = edtCity.getText().toString().trim();
                    if (TextUtils.isEmpty(fname)) {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_first_name));
                    } else if (TextUtils.isEmpty(lname)) {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_last_name));
                    } else if (TextUtils.isEmpty(add1)) {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_address1));
                    } else if (TextUtils.isEmpty(country)) {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_country));
                    } else if (TextUtils.isEmpty(code)) {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_postal_code));
                    } else if (TextUtils.isEmpty(state)) {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_state));
                    } else if (TextUtils.isEmpty(city)) {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_city));
                    } else if (!btnAdd.getText().toString().equals("Add")) {
                        Log.e(TAG, "::>>else");
                        // The network check comes after validation, so an offline user is told
                        // about missing fields before being told about the network.
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            Log.e("Add of To", ":>>>>>" + return_flag + "\n" + "bundle " + dataBundle.getString("template_id"));
                            add_to_details("update");
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                        }
                    } else {
                        // For an add that began from the contact picker, the letter bundle is
                        // rebuilt from Preferences, because the extras that reached this screen
                        // may no longer hold it. Any exception here is printed and the add still
                        // goes ahead with the existing dataBundle.
                        try {
                            if (Is_From_Contact.equals("Yes")) {
                                if (Preferences.getContactdatabundle() != null) {
                                    dataBundle = getdataFromPreference();

                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The intent's from_screen, not the one written into a rebuilt bundle,
                        // picks the request. A sender address goes to add_details and a recipient
                        // address goes to add_to_details with "add". Any other value, including
                        // null, makes the button do nothing.
                        if (from_screen.equals("From")) {
                            if (Utils.isNetworkAvailable(activity, true, false)) {
                                Log.e("Add of From", ":>>>>>" + return_flag + "\n" + "bundle " + dataBundle.getString("template_id"));
                                add_details();
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                            }
                        } else if (from_screen.equals("To")) {

                            if (Utils.isNetworkAvailable(activity, true, false)) {
                                Log.e("Add of To", ":>>>>>" + return_flag + "\n" + "bundle " + dataBundle.getString("template_id"));
                                add_to_details("add");
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                            }
                        }

                    }


                break;

            case R.id.imgBack:
                // Just closes this screen. Nothing is saved and no result is set.
                finish();
                break;

        }

    }

    /**
     * Posts the sender address. On success the returned id is stored in Preferences the first
     * time, and every later call sends that stored id back, so there is one other-sender record
     * per user id kept in Preferences.
     */
    private void add_details() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest request = new StringRequest(Request.Method.POST, "https://postapp.example/webservice_new/other_sender_address.php",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        Log.e("!_@@ contact_details Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Here the error flag is read with getBoolean, unlike add_to_details,
                            // which reads it as a string. A reply without the flag or the message
                            // key throws, is caught below and leaves the user on this screen with
                            // the dialog already hidden.
                            boolean error = jsonObject.getBoolean(Constants.ERROR);
                            final String msgg = jsonObject.getString(Constants.ERROR_MSG);
                            if (!error) {
                                Intent intent;
                                // No stored other-sender id means this is the first save. Its id
                                // is read from the response data, stored, announced in a toast,
                                // and this screen is closed after AddressesActivity starts.
                                if (Preferences.getOtherid() == null) {
                                    JSONObject respData = jsonObject.getJSONObject(Constants.RESPONSEDATA);
                                    String id = respData.getString("id");
                                    Log.e("id  ", "::>>>>>>" + id + "\n return_flag: " + return_flag);
                                    Preferences.setOtherid(id);

                                    Toast.makeText(activity, "" + msgg, Toast.LENGTH_LONG).show();
                                    intent = new Intent(activity, AddressesActivity.class);
                                    intent.putExtra("from_screen", "NewRecipient");
                                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an
                                    // existing AddressesActivity in the task, so the user returns
                                    // to that instance instead of stacking a new one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("flow", flow);

                                    // The letter bundle is merged after the explicit extras, so
                                    // any from_screen or flow key inside it overrides the
                                    // "NewRecipient" and flow values set above.
                                    intent.putExtras(dataBundle);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // When an id was already stored, the response data is not
                                    // read. AddressesActivity is started without a toast and
                                    // without finishing this screen, so this activity stays in the
                                    // back stack.
                                    Log.e("id  ", "::>>>>>>" + "\n return_flag: " + return_flag);
                                    intent = new Intent(activity, AddressesActivity.class);
                                    intent.putExtra("from_screen", "NewRecipient");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("flow", flow);

                                    intent.putExtras(dataBundle);
                                    startActivity(intent);
                                }

                            } else {
                                // A server-side failure shows the server's message and keeps the
                                // form filled, so the user can edit and press Add again.
                                Utils.showAlert(activity, getString(R.string.app_name), msgg);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("error..", ": " + ex);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Errorlist", String.valueOf(error));

                        BaseActivity.hideProgressDialog();
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                    }
                }
        ) {

            @Override
            public Map<String, String> getParams() {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();
                // The stored id is sent only when present. Its absence on the first call is what
                // marks the request as a new record.
                if (Preferences.getOtherid() != null) {
                    params.put(Constants.TXTOTHERID, Preferences.getOtherid());
                }
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put(Constants.TXTFNAME, edtFname.getText().toString().trim());
                params.put(Constants.TXTLNAME, edtLname.getText().toString().trim());
                // The two address lines are sent untrimmed, unlike the other fields, so leading or
                // trailing spaces in them reach the server as typed.
                params.put(Constants.TXTADDRESS1, edtAddress1.getText().toString());
                params.put(Constants.TXTADDRESS2, edtAddress2.getText().toString());
                params.put(Constants.TXTCOUNTRY, spnCountry.getText().toString().trim());
                params.put(Constants.TXTPOSTALCODE, edtPostalCode.getText().toString().trim());
                params.put(Constants.TXTSTATE, edtState.getText().toString().trim());
                params.put(Constants.TXTCITY, edtCity.getText().toString().trim());
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        // The Volley cache is emptied before this POST is queued. This step is done only for the
        // two save requests, not for the zip lookup.
        requestQueue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Posts a recipient address as a single JSON string in the "address_json" form field. The
     * request tells an add from an update apart only by the "id" parameter, which is filled only
     * after onCreate stored a row id while editing.
     */
    private void add_to_details(final String update) {
        JSONObject JSonObj = new JSONObject();
        String replaceStr = "";
        try {
            // Double quotes in the four free-text fields are backslash-escaped before JSON
            // encoding. The replace after toString then turns each backslash-quote pair in the
            // encoded text back into a plain quote, so the encoding and that replace both act on
            // quotes.
            String address1 = edtAddress1.getText().toString().replace("\"", "\\\"");
            String address2 = edtAddress2.getText().toString().replace("\"", "\\\"");
            String first_nm = edtFname.getText().toString().replace("\"", "\\\"");
            String last_nm = edtLname.getText().toString().replace("\"", "\\\"");
            JSonObj.put("address1", address1);
            JSonObj.put("address2", address2);
            // City, country, postal code and state are trimmed but not quote-escaped. The input
            // filters below do not cover them, so they can hold apostrophes.
            JSonObj.put("city", edtCity.getText().toString().trim());
            JSonObj.put("country", spnCountry.getText().toString().trim());
            JSonObj.put("first_name", first_nm);
            JSonObj.put("last_name", last_nm);
            JSonObj.put("postal_code", edtPostalCode.getText().toString().trim());
            JSonObj.put("state", edtState.getText().toString().trim());

            String json_final = JSonObj.toString();
            // Each apostrophe is preceded by a backslash in the final string. For example, a city
            // "Coeur d'Alene" is sent as Coeur d\'Alene inside address_json, because JSONObject
            // itself leaves apostrophes unescaped.
            replaceStr = json_final.replace("\\\"", "\"").replace("'", "\\'");
            Log.e("To Address Json", "::>>>>" + JSonObj + "<<>>\nnew: " + replaceStr + "\njson: " + json_final);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        // A final local copy so the anonymous request class can capture the string built above.
        String finalReplaceStr = replaceStr;
        StringRequest request = new StringRequest(Request.Method.POST, "https://postapp.example/webservice_new/new_address_json.php",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        Log.e("!_@@ contact_details Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Reading the flag with getString accepts both a JSON boolean false
                            // and the string "false", since getString turns a boolean into its
                            // text. Any other value is treated as an error.
                            String error = jsonObject.getString(Constants.ERROR);
                            String erroMSg = jsonObject.getString(Constants.ERROR_MSG);
                            if (error.equals("false")) {
                                Intent intent;

                                Log.e("id  ", "::>>>>>>" + "\n return_flag: " + return_flag);
                                Toast.makeText(activity, "" + erroMSg, Toast.LENGTH_LONG).show();
                                // Success always shows the server message, opens the address list
                                // with the letter bundle merged over the explicit extras, and
                                // finishes this screen for both add and update.
                                intent = new Intent(activity, AddressesActivity.class);
                                intent.putExtra("from_screen", "NewRecipient");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("flow", flow);

                                intent.putExtras(dataBundle);
                                startActivity(intent);
                                finish();

                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), erroMSg);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("error..", ": " + ex);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Errorlist", String.valueOf(error));

                        BaseActivity.hideProgressDialog();
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                    }
                }
        ) {

            @Override
            public Map<String, String> getParams() {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from Preferences when Volley builds the body, not when the
                // button is pressed.
                params.put("user_id", Preferences.getUserId());
                params.put("address_json", finalReplaceStr);
                // An empty "id" is sent whenever the field is not valid for ApplicationHelper, so
                // the key is present in every request. The "update" argument itself is not placed
                // in these parameters.
                if (ApplicationHelper.isStringValid(NewRecipientActivity.this.id)) {
                    params.put("id", NewRecipientActivity.this.id);
                } else {
                    params.put("id", "");
                }
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        // As in add_details, the cache is cleared and the POST gets one attempt with a 60-second
        // timeout and no retries.
        requestQueue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


    /**
     * Reads the routing extras, prefills the form for the chosen mode, and stores the letter
     * bundle in Preferences. It then sets the keyboard types and installs the character filters.
     */
    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_recipient);
        // This must be set before findViews and before the prefill below. The zip watcher and the
        // request callbacks use this field, and setText on the postal code field can
        // already start a lookup.
        activity = this;
        findViews();

        // These extras drive the whole screen. from_screen null skips both prefill and the
        // Preferences save, and leaves dataBundle null.
        from_screen = getIntent().getStringExtra("from_screen");
        return_flag = getIntent().getStringExtra("return_flag");
        Log.e(TAG, ":::>>>from_screen " + from_screen + "\n" + "return_flag: " + return_flag);
        Is_From_Contact = getIntent().getStringExtra("Is_From_Contact");

        if (from_screen != null) {

            if (from_screen.equals("From")) {
                // Is_From_Contact is compared without a null check, so any "From" or "To" launch
                // must carry it.
                if (!Is_From_Contact.equals("Yes")) {
                    // A plain sender add keeps the whole intent extras as the letter bundle and
                    // shows an empty form.
                    dataBundle = getIntent().getExtras();
                    Log.e(TAG, "::>>databundle:   " + dataBundle.getString("from"));
                } else {


                    // Contact values arrive as separate extras, and getDetails copies them into
                    // the form once they are read.
                    name = getIntent().getStringExtra("name");
                    street = getIntent().getStringExtra("street");
                    city = getIntent().getStringExtra("city");
                    country = getIntent().getStringExtra("country");
                    poBox = getIntent().getStringExtra("poBox");
                    state = getIntent().getStringExtra("state");
                    postalcode = getIntent().getStringExtra("postalcode");

                    Log.e(TAG, "::>>> " + name + "\n" + street + "\n " + city + "\n" + country + "\n" + postalcode + "\n" + poBox + "\n" + state);

                    dataBundle = getIntent().getExtras();
                    Log.e(TAG, "::>>>>>Is_From_contact:  " + Is_From_Contact + "::>>databundle:    " + dataBundle.getString("from"));
                    getDetails();
                }
            } else if (from_screen.equals("To")) {
                // A recipient launch that did not come from the contact picker is either a new
                // address or, when from_edit is "Yes", an edit of an existing row. from_edit is
                // compared without a null check.
                if (!Is_From_Contact.equals("Yes")) {

                    dataBundle = getIntent().getExtras();
                    from_edit = getIntent().getStringExtra("from_edit");

                    Log.e(TAG, " new recepien add11 ::>>" + getIntent().getStringExtra("add1"));
                    Log.e(TAG, " new recepien edit ::>>");

                    if (from_edit.equals("Yes")) {
                        // The row details come from the same intent extras as dataBundle. The
                        // label change to "Update" is what later sends onClick down the update
                        // path.
                        Bundle detailsBundle = getIntent().getExtras();
                        btnAdd.setText("Update");
                        edtFname.setText(detailsBundle.getString("fname"));
                        edtLname.setText(detailsBundle.getString("lname"));
                        edtAddress1.setText(detailsBundle.getString("add1"));
                        edtAddress2.setText(detailsBundle.getString("add2"));
                        edtPostalCode.setText(detailsBundle.getString("code"));
                        edtState.setText(detailsBundle.getString("state"));
                        // The city of the edited row is read from the "row_city" key, not from
                        // "city".
                        edtCity.setText(detailsBundle.getString("row_city"));
                        // Kept so add_to_details can send it. A new address leaves it null, and an
                        // empty "id" is sent instead.
                        id = detailsBundle.getString("id");
                        Log.e(TAG, "from: " + dataBundle.getString("from"));
                        Log.e(TAG, "edtaddress1:>> " + detailsBundle.getString("add1"));
                    }


                    Log.e(TAG, "::>>databundle:   " + dataBundle.getString("from"));

                } else {
                    name = getIntent().getStringExtra("name");
                    street = getIntent().getStringExtra("street");
                    city = getIntent().getStringExtra("city");
                    country = getIntent().getStringExtra("country");
                    poBox = getIntent().getStringExtra("poBox");
                    state = getIntent().getStringExtra("state");
                    postalcode = getIntent().getStringExtra("postalcode");

                    Log.e(TAG, "::>>> " + name + "\n" + street + "\n " + city + "\n" + country + "\n" + postalcode + "\n" + poBox + "\n" + state);

                    dataBundle = getIntent().getExtras();
                    Log.e(TAG, "::>>>>>Is_From_contact:  " + Is_From_Contact + "::>>databundle:    " + dataBundle.getString("from"));
                    getDetails();
                }

            }
            // Runs for every non-null from_screen, after dataBundle has been taken from the
            // extras, so Preferences always holds the letter data of the latest launch into this
            // screen.
            getDataFromDataBundleToPreference(dataBundle);
            Log.e(TAG, ":::>>>from_screen: " + from_screen + "Is_From_Contact: " + Is_From_Contact);
        }

        // Asks the keyboard to capitalize the start of each sentence in these text fields. The
        // postal code field keeps the input type set in the layout.
        edtFname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtLname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtAddress1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtAddress2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtState.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // The filter is installed after the prefill above, so it checks only text entered or set
        // from here on. Values copied in from a contact or an edited row are not filtered.
        edtFname.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions pass an empty source. If the source is not a String and this test is
                // false, the empty source still fails the regex below, which needs at least one
                // character, and "" is returned, which is the same result.
                if (source.equals("")) { // for backspace
                    return source;
                }
                // The whole inserted chunk must be letters, digits or spaces. Typing "A" is kept,
                // while pasting "12-B" is rejected in full because of the hyphen, and nothing is
                // inserted.
                if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                    return source;
                }
                return "";
            }
        }});

        // The same letter, digit and space rule as the first-name filter, applied to the last
        // name.
        edtLname.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                    return source;
                }
                return "";
            }
        }});

        edtAddress1.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                    return source;
                }
                return "";
            }
        }});

        edtAddress2.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                    return source;
                }
                return "";
            }
        }});
    }

    /**
     * Copies the letter-in-progress values for the bundle's "from" kind into one ContactDetails.
     * It stores that object as the only element of a list through
     * Preferences.setContactdatabundle. If the bundle or its "from" value is null, the exception
     * is caught and nothing is stored. An unknown kind stores an object with no values set.
     */
    public void getDataFromDataBundleToPreference(Bundle bundle) {
        try {
            ArrayList<ContactDetails> detailsArrayList = new ArrayList<>();
            ContactDetails details = new ContactDetails();

            // Each branch reads "from" again at its end, with the same result, so the stored kind
            // always matches this value.
            from = bundle.getString("from");
            Log.e(TAG, "from: " + from);
            // The uploaded-letter kind keeps only the file path, page count, letter name and
            // template. It carries no flow or draft fields.
            if (from.equals("UploadPreview")) {
                Log.e(TAG, ":::>>>" + "UploadPreview: ");
                letter_name = bundle.getString("letter_name");
                path_to_upload_file = bundle.getString("path_to_upload_file");
                pagecount = bundle.getString("pagecount");
                template_id = bundle.getString("template_id");
                template_title = bundle.getString("template_title");
                from = bundle.getString("from");

                details.setLetter_name(letter_name);
                details.setPath_to_upload_file(path_to_upload_file);
                details.setPagecount(pagecount);
                details.setTemplate_id(template_id);
                details.setTemplate_title(template_title);
                details.setFrom(from);

            } else if (from.equals("TypeLetter")) {
                // In the typed-letter kind, the closing is read from the "closing" key into
                // name_designation, and getdataFromPreference writes it back under "closing".
                Log.e(TAG, ":::>>>" + "TypeLetter: ");
                message = bundle.getString("message");
                subject = bundle.getString("subject");
                greeting = bundle.getString("greeting");
                name_designation = bundle.getString("closing");
                signUri = bundle.getString("signUri");
                textsize = bundle.getString("textsize");
                textstyle = bundle.getString("textstyle");
                textcolor = bundle.getString("textcolor");
                template_id = bundle.getString("template_id");
                template_title = bundle.getString("template_title");
                from = bundle.getString("from");

                details.setMessage(message);
                details.setSubject(subject);
                details.setGreeting(greeting);
                details.setName_designation(name_designation);
                details.setSignUri(signUri);
                details.setTextsize(textsize);
                details.setTextstyle(textstyle);
                details.setTextcolor(textcolor);
                details.setTemplate_id(template_id);
                details.setTemplate_title(template_title);
                details.setFrom(from);

                // The same draft rule is used by each kind that has it. A "draft" flow stores the
                // draft id, stamp, countryy, cityy and letter name. Any other non-null flow is
                // stored as an empty string, so only "draft" survives the round trip. An absent
                // flow leaves the stored flow unset.
                if (bundle.getString("flow") != null) {
                    if (bundle.getString("flow").equals("draft")) {
                        flow = bundle.getString("flow");
                        draft_id = bundle.getString("draft_id");
                        showStamp = bundle.getString("stamp");
                        countryy = bundle.getString("countryy");
                        cityy = bundle.getString("cityy");
                        letter_name = bundle.getString("letter_name");
                        details.setFlow(flow);
                        details.setDraft_id(draft_id);
                        details.setShowStamp(showStamp);
                        details.setCountryy(countryy);
                        details.setCityy(cityy);
                        details.setLetter_name(letter_name);
                    } else {
                        // The field flow keeps the real value, for example "edit", and is
                        // forwarded to AddressesActivity, while the stored copy becomes "".
                        flow = bundle.getString("flow");
                        details.setFlow("");
                    }
                }
            } else if (from.equals("BusinessLetter")) {
                // The business-letter kind reads the sender's name from the "name" key and their
                // designation from "designation", and stores them as SenderName and SenderDesign.
                Log.e(TAG, ":::>>>" + "BusinessLetter: ");

                message = bundle.getString("message");
                date = bundle.getString("date");
                sincerely = bundle.getString("sincerely");
                phone = bundle.getString("phone");
                email = bundle.getString("email");
                sender = bundle.getString("sender");
                greeting = bundle.getString("greeting");
                namee = bundle.getString("name");
                designation = bundle.getString("designation");
                signUri = bundle.getString("signUri");
                textsize = bundle.getString("textsize");
                textstyle = bundle.getString("textstyle");
                textcolor = bundle.getString("textcolor");
                template_id = bundle.getString("template_id");
                template_title = bundle.getString("template_title");
                from = bundle.getString("from");

                details.setMessage(message);
                details.setDate(date);
                details.setSincerely(sincerely);
                details.setPhone(phone);
                details.setEmail(email);
                details.setSender(sender);
                details.setGreeting(greeting);
                details.setSenderName(namee);
                details.setSenderDesign(designation);
                details.setSignUri(signUri);
                details.setTextsize(textsize);
                details.setTextstyle(textstyle);
                details.setTextcolor(textcolor);
                details.setTemplate_id(template_id);
                details.setTemplate_title(template_title);
                details.setFrom(from);

                if (bundle.getString("flow") != null) {
                    if (bundle.getString("flow").equals("draft")) {
                        flow = bundle.getString("flow");
                        draft_id = bundle.getString("draft_id");
                        showStamp = bundle.getString("stamp");
                        countryy = bundle.getString("countryy");
                        cityy = bundle.getString("cityy");
                        letter_name = bundle.getString("letter_name");
                        details.setFlow(flow);
                        details.setDraft_id(draft_id);
                        details.setShowStamp(showStamp);
                        details.setCountryy(countryy);
                        details.setCityy(cityy);
                        details.setLetter_name(letter_name);
                    } else {
                        flow = bundle.getString("flow");
                        details.setFlow("");
                    }
                }
            } else if (from.equals("PostCardActivity")) {
                Log.e(TAG, ":::>>>" + "PostCardActivity: ");

                message = bundle.getString("message");
                // The card kinds read the signature from "signature", while the letter kinds use
                // "signUri". Both end up in the same signUri property.
                signUri = bundle.getString("signature");
                textsize = bundle.getString("textsize");
                textstyle = bundle.getString("textstyle");
                textcolor = bundle.getString("textcolor");
                template_id = bundle.getString("template_id");
                template_title = bundle.getString("template_title");
                // jsonStr, attachmentArray and front_page are kept as opaque strings and copied as
                // they are.
                jsonStr = bundle.getString("jsonStr");
                attachmentArray = bundle.getString("attachmentArray");
                front_page = bundle.getString("front_page");
                from = bundle.getString("from");

                details.setMessage(message);
                details.setSignUri(signUri);
                details.setTextsize(textsize);
                details.setTextstyle(textstyle);
                details.setTextcolor(textcolor);
                details.setTemplate_id(template_id);
                details.setTemplate_title(template_title);
                details.setJsonStr(jsonStr);
                details.setAttachmentArray(attachmentArray);
                details.setFront_page(front_page);
                details.setFrom(from);

                if (bundle.getString("flow") != null) {
                    if (bundle.getString("flow").equals("draft")) {
                        flow = bundle.getString("flow");
                        draft_id = bundle.getString("draft_id");
                        showStamp = bundle.getString("stamp");
                        countryy = bundle.getString("countryy");
                        cityy = bundle.getString("cityy");
                        letter_name = bundle.getString("letter_name");
                        details.setFlow(flow);
                        details.setDraft_id(draft_id);
                        details.setShowStamp(showStamp);
                        details.setCountryy(countryy);
                        details.setCityy(cityy);
                        details.setLetter_name(letter_name);
                    } else {
                        flow = bundle.getString("flow");
                        details.setFlow("");
                    }
                }
                Log.e(TAG, ":::>>>>signUri:  " + signUri + "\n" + "front_page: " + front_page);
            } else if (from.equals("GreetingCard")) {
                Log.e(TAG, ":::>>>" + "GreetingCard: ");

                message = bundle.getString("message");
                jsonStr = bundle.getString("jsonStr");
                receiver = bundle.getString("receiver");
                greeting = bundle.getString("greeting");
                sincerely = bundle.getString("sincerely");

                // Only the greeting-card kind carries receiver, greeting_message and the
                // SenderName and SenderDesign keys spelled this way.
                SenderName = bundle.getString("SenderName");
                SenderDesign = bundle.getString("SenderDesign");
                greeting_message = bundle.getString("greeting_message");

                signUri = bundle.getString("signature");
                front_page = bundle.getString("front_page");
                textsize = bundle.getString("textsize");
                textstyle = bundle.getString("textstyle");
                textcolor = bundle.getString("textcolor");
                template_id = bundle.getString("template_id");
                template_title = bundle.getString("template_title");
                attachmentArray = bundle.getString("attachmentArray");
                from = bundle.getString("from");

                details.setMessage(message);
                details.setJsonStr(jsonStr);
                details.setReceiver(receiver);
                details.setGreeting(greeting);
                details.setSincerely(sincerely);
                details.setSenderName(SenderName);
                details.setSenderDesign(SenderDesign);
                details.setGreeting_message(greeting_message);
                details.setSignUri(signUri);
                details.setFront_page(front_page);
                details.setTextsize(textsize);
                details.setTextstyle(textstyle);
                details.setTextcolor(textcolor);
                details.setTemplate_id(template_id);
                details.setTemplate_title(template_title);
                details.setAttachmentArray(attachmentArray);
                details.setFrom(from);

                if (bundle.getString("flow") != null) {
                    if (bundle.getString("flow").equals("draft")) {
                        flow = bundle.getString("flow");
                        draft_id = bundle.getString("draft_id");
                        showStamp = bundle.getString("stamp");
                        countryy = bundle.getString("countryy");
                        cityy = bundle.getString("cityy");
                        letter_name = bundle.getString("letter_name");
                        details.setFlow(flow);
                        details.setDraft_id(draft_id);
                        details.setShowStamp(showStamp);
                        details.setCountryy(countryy);
                        details.setCityy(cityy);
                        details.setLetter_name(letter_name);
                    } else {
                        flow = bundle.getString("flow");
                        details.setFlow("");
                    }
                }
                Log.e(TAG, ":::>>>>signUri:  " + signUri + "\n" + "front_page: " + front_page);
            }
            // Exactly one element is stored, and getdataFromPreference reads only index 0.
            detailsArrayList.add(details);
            Preferences.setContactdatabundle(detailsArrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds dataBundle from the first stored ContactDetails, using the keys the matching save
     * branch read. It also adds "from", from_screen "From" and return_flag "NewRecipient". It
     * assigns the field and returns it. If nothing is stored, the current dataBundle is returned
     * unchanged. If the list is empty or the kind is null, the exception is caught and the freshly
     * created, still-empty Bundle is returned.
     */
    public Bundle getdataFromPreference() {
        try {
            if (Preferences.getContactdatabundle() != null) {
                // The new Bundle replaces dataBundle before any stored value is read, so an
                // exception thrown after this point leaves dataBundle empty, not holding the
                // launch extras.
                dataBundle = new Bundle();

                // The branches match the kinds written by getDataFromDataBundleToPreference. A
                // stored kind outside these five leaves the new bundle empty.
                if ((Preferences.getContactdatabundle().get(0).getFrom()).equals("UploadPreview")) {
                    letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                    path_to_upload_file = Preferences.getContactdatabundle().get(0).getPath_to_upload_file();
                    pagecount = Preferences.getContactdatabundle().get(0).getPagecount();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();

                    dataBundle.putString("letter_name", letter_name);
                    dataBundle.putString("path_to_upload_file", path_to_upload_file);
                    dataBundle.putString("pagecount", pagecount);
                    dataBundle.putString("template_id", template_id);
                    dataBundle.putString("template_title", template_title);
                    // Every rebuilt bundle says from_screen "From", even for a recipient flow.
                    // onClick still branches on the from_screen field from the intent, but this
                    // value can override extras wherever the bundle is merged into an Intent.
                    dataBundle.putString("from", "UploadPreview");
                    dataBundle.putString("from_screen", "From");
                    dataBundle.putString("return_flag", "NewRecipient");
                } else if ((Preferences.getContactdatabundle().get(0).getFrom()).equals("TypeLetter")) {
                    message = Preferences.getContactdatabundle().get(0).getMessage();
                    subject = Preferences.getContactdatabundle().get(0).getSubject();
                    greeting = Preferences.getContactdatabundle().get(0).getGreeting();
                    name_designation = Preferences.getContactdatabundle().get(0).getName_designation();
                    signUri = Preferences.getContactdatabundle().get(0).getSignUri();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();
                    textsize = Preferences.getContactdatabundle().get(0).getTextsize();
                    textstyle = Preferences.getContactdatabundle().get(0).getTextstyle();
                    textcolor = Preferences.getContactdatabundle().get(0).getTextcolor();

                    // The stored flow is either "draft", "" or unset, so the two tests below both
                    // let only a draft through. A non-draft flow such as "edit" comes back with no
                    // "flow" key at all.
                    flow = Preferences.getContactdatabundle().get(0).getFlow();
                    if (flow != null) {
                        if (!flow.equals("")) {
                            draft_id = Preferences.getContactdatabundle().get(0).getDraft_id();
                            showStamp = Preferences.getContactdatabundle().get(0).getShowStamp();
                            countryy = Preferences.getContactdatabundle().get(0).getCountryy();
                            cityy = Preferences.getContactdatabundle().get(0).getCityy();
                            letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                        }
                    }

                    Log.e(TAG, ":::>>>> databubdle prefe message: " + message);

                    dataBundle.putString("message", message);
                    dataBundle.putString("subject", subject);
                    dataBundle.putString("greeting", greeting);
                    // Written back under "closing", the key the typed-letter branch of the save
                    // side reads.
                    dataBundle.putString("closing", name_designation);
                    dataBundle.putString("signUri", signUri);
                    dataBundle.putString("template_id", template_id);
                    dataBundle.putString("template_title", template_title);
                    dataBundle.putString("textsize", textsize);
                    dataBundle.putString("textstyle", textstyle);
                    dataBundle.putString("textcolor", textcolor);

                    if (flow != null) {
                        if (flow.equals("draft")) {

                            dataBundle.putString("flow", "draft");
                            dataBundle.putString("draft_id", draft_id);
                            dataBundle.putString("stamp", showStamp);
                            // Draft values are restored under "country" and "city". The save side
                            // reads "countryy" and "cityy", so a second save would not find these
                            // two values.
                            dataBundle.putString("country", countryy);
                            dataBundle.putString("city", cityy);
                            dataBundle.putString("letter_name", letter_name);
                        }
                    }

                    dataBundle.putString("from", "TypeLetter");
                    dataBundle.putString("from_screen", "From");
                    dataBundle.putString("return_flag", "NewRecipient");
                } else if ((Preferences.getContactdatabundle().get(0).getFrom()).equals("BusinessLetter")) {
                    message = Preferences.getContactdatabundle().get(0).getMessage();
                    date = Preferences.getContactdatabundle().get(0).getDate();
                    sincerely = Preferences.getContactdatabundle().get(0).getSincerely();
                    phone = Preferences.getContactdatabundle().get(0).getPhone();
                    email = Preferences.getContactdatabundle().get(0).getEmail();
                    sender = Preferences.getContactdatabundle().get(0).getSender();
                    greeting = Preferences.getContactdatabundle().get(0).getGreeting();
                    namee = Preferences.getContactdatabundle().get(0).getSenderName();
                    designation = Preferences.getContactdatabundle().get(0).getSenderDesign();
                    signUri = Preferences.getContactdatabundle().get(0).getSignUri();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();
                    textsize = Preferences.getContactdatabundle().get(0).getTextsize();
                    textstyle = Preferences.getContactdatabundle().get(0).getTextstyle();
                    textcolor = Preferences.getContactdatabundle().get(0).getTextcolor();
                    // Same rule as the typed-letter branch: draft fields are read when flow is
                    // non-empty and written only when it is "draft".
                    flow = Preferences.getContactdatabundle().get(0).getFlow();
                    if (flow != null) {
                        if (!flow.equals("")) {
                            draft_id = Preferences.getContactdatabundle().get(0).getDraft_id();
                            showStamp = Preferences.getContactdatabundle().get(0).getShowStamp();
                            countryy = Preferences.getContactdatabundle().get(0).getCountryy();
                            cityy = Preferences.getContactdatabundle().get(0).getCityy();
                            letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                        }
                    }

                    Log.e(TAG, ":::>>>> databubdle prefe message: " + message);

                    dataBundle.putString("message", message);
                    dataBundle.putString("date", date);
                    dataBundle.putString("sincerely", sincerely);
                    dataBundle.putString("phone", phone);
                    dataBundle.putString("email", email);
                    dataBundle.putString("sender", sender);
                    dataBundle.putString("greeting", greeting);
                    // The sender's name and designation go back under "name" and "designation",
                    // matching the keys of the business-letter save branch.
                    dataBundle.putString("name", namee);
                    dataBundle.putString("designation", designation);
                    dataBundle.putString("signUri", signUri);
                    dataBundle.putString("template_id", template_id);
                    dataBundle.putString("template_title", template_title);
                    dataBundle.putString("textsize", textsize);
                    dataBundle.putString("textstyle", textstyle);
                    dataBundle.putString("textcolor", textcolor);

                    if (flow != null) {
                        if (flow.equals("draft")) {

                            dataBundle.putString("flow", "draft");
                            dataBundle.putString("draft_id", draft_id);
                            dataBundle.putString("stamp", showStamp);
                            dataBundle.putString("country", countryy);
                            dataBundle.putString("city", cityy);
                            dataBundle.putString("letter_name", letter_name);
                        }
                    }

                    dataBundle.putString("from", "BusinessLetter");
                    dataBundle.putString("from_screen", "From");
                    dataBundle.putString("return_flag", "NewRecipient");
                } else if ((Preferences.getContactdatabundle().get(0).getFrom()).equals("PostCardActivity")) {

                    // Card kinds restore the signature under "signature", the key their save
                    // branch read.
                    message = Preferences.getContactdatabundle().get(0).getMessage();
                    jsonStr = Preferences.getContactdatabundle().get(0).getJsonStr();
                    attachmentArray = Preferences.getContactdatabundle().get(0).getAttachmentArray();
                    signUri = Preferences.getContactdatabundle().get(0).getSignUri();
                    front_page = Preferences.getContactdatabundle().get(0).getFront_page();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();
                    textsize = Preferences.getContactdatabundle().get(0).getTextsize();
                    textstyle = Preferences.getContactdatabundle().get(0).getTextstyle();
                    textcolor = Preferences.getContactdatabundle().get(0).getTextcolor();
                    Log.e(TAG, "::>>>>template_id:   " + template_id);

                    flow = Preferences.getContactdatabundle().get(0).getFlow();
                    if (flow != null) {
                        if (!flow.equals("")) {
                            draft_id = Preferences.getContactdatabundle().get(0).getDraft_id();
                            showStamp = Preferences.getContactdatabundle().get(0).getShowStamp();
                            countryy = Preferences.getContactdatabundle().get(0).getCountryy();
                            cityy = Preferences.getContactdatabundle().get(0).getCityy();
                            letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                        }
                    }

                    dataBundle.putString("message", message);
                    dataBundle.putString("jsonStr", jsonStr);
                    dataBundle.putString("attachmentArray", attachmentArray);
                    dataBundle.putString("signature", signUri);
                    dataBundle.putString("front_page", front_page);
                    dataBundle.putString("template_id", template_id);
                    dataBundle.putString("template_title", template_title);
                    dataBundle.putString("textsize", textsize);
                    dataBundle.putString("textstyle", textstyle);
                    dataBundle.putString("textcolor", textcolor);
                    if (flow != null) {
                        if (flow.equals("draft")) {

                            dataBundle.putString("flow", "draft");
                            dataBundle.putString("draft_id", draft_id);
                            dataBundle.putString("stamp", showStamp);
                            dataBundle.putString("country", countryy);
                            dataBundle.putString("city", cityy);
                            dataBundle.putString("letter_name", letter_name);
                        }
                    }
                    dataBundle.putString("from", "PostCardActivity");
                    dataBundle.putString("from_screen", "From");
                    dataBundle.putString("return_flag", "NewRecipient");
                    Log.e(TAG, ":::>>>>signuri: " + signUri + "\n" + "front_page: " + front_page);

                } else if ((Preferences.getContactdatabundle().get(0).getFrom()).equals("GreetingCard")) {

                    // The greeting card restores the most keys, including receiver,
                    // greeting_message and the SenderName and SenderDesign keys spelled as the
                    // save side reads them.
                    message = Preferences.getContactdatabundle().get(0).getMessage();
                    jsonStr = Preferences.getContactdatabundle().get(0).getJsonStr();
                    receiver = Preferences.getContactdatabundle().get(0).getReceiver();

                    greeting = Preferences.getContactdatabundle().get(0).getGreeting();
                    sincerely = Preferences.getContactdatabundle().get(0).getSincerely();

                    SenderName = Preferences.getContactdatabundle().get(0).getSenderName();
                    SenderDesign = Preferences.getContactdatabundle().get(0).getSenderDesign();
                    greeting_message = Preferences.getContactdatabundle().get(0).getGreeting_message();

                    signUri = Preferences.getContactdatabundle().get(0).getSignUri();
                    front_page = Preferences.getContactdatabundle().get(0).getFront_page();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();
                    textsize = Preferences.getContactdatabundle().get(0).getTextsize();
                    textcolor = Preferences.getContactdatabundle().get(0).getTextcolor();
                    textstyle = Preferences.getContactdatabundle().get(0).getTextstyle();
                    attachmentArray = Preferences.getContactdatabundle().get(0).getAttachmentArray();
                    Log.e(TAG, "::>>>>template_id:   " + template_id);

                    flow = Preferences.getContactdatabundle().get(0).getFlow();
                    if (flow != null) {
                        if (!flow.equals("")) {
                            draft_id = Preferences.getContactdatabundle().get(0).getDraft_id();
                            showStamp = Preferences.getContactdatabundle().get(0).getShowStamp();
                            countryy = Preferences.getContactdatabundle().get(0).getCountryy();
                            cityy = Preferences.getContactdatabundle().get(0).getCityy();
                            letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                        }
                    }

                    dataBundle.putString("message", message);
                    dataBundle.putString("jsonStr", jsonStr);
                    dataBundle.putString("receiver", receiver);
                    dataBundle.putString("greeting", greeting);
                    dataBundle.putString("sincerely", sincerely);

                    dataBundle.putString("SenderName", SenderName);
                    dataBundle.putString("SenderDesign", SenderDesign);
                    dataBundle.putString("greeting_message", greeting_message);

                    // As with the postcard, the signature goes back under "signature", and
                    // attachmentArray is restored as the same opaque string.
                    dataBundle.putString("signature", signUri);
                    dataBundle.putString("front_page", front_page);
                    dataBundle.putString("template_id", template_id);
                    dataBundle.putString("template_title", template_title);
                    dataBundle.putString("textsize", textsize);
                    dataBundle.putString("textstyle", textstyle);
                    dataBundle.putString("textcolor", textcolor);
                    dataBundle.putString("attachmentArray", attachmentArray);


                    if (flow != null) {
                        if (flow.equals("draft")) {

                            dataBundle.putString("flow", "draft");
                            dataBundle.putString("draft_id", draft_id);
                            dataBundle.putString("stamp", showStamp);
                            dataBundle.putString("country", countryy);
                            dataBundle.putString("city", cityy);
                            dataBundle.putString("letter_name", letter_name);
                        }
                    }
                    dataBundle.putString("from", "GreetingCard");
                    dataBundle.putString("from_screen", "From");
                    dataBundle.putString("return_flag", "NewRecipient");
                    Log.e(TAG, ":::>>>>signuri: " + signUri + "\n" + "front_page: " + front_page);

                }

            }
            // This log runs on every path that does not throw. If nothing was stored and
            // dataBundle was still null, the call here throws and the catch below handles it.
            Log.e(TAG, ":::>>>> databubdle prefe" + dataBundle.getString("template_title"));
            Log.e(TAG, "::>>> attachment array: " + attachmentArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the field itself, so the caller's assignment and this method's own write leave
        // the same object in dataBundle.
        return dataBundle;
    }
}
