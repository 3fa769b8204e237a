/*
 * Checks the typed email and password, then posts them with device details to the login service
 * through the shared Volley request queue. A good JSON reply stores the user's id, email,
 * remember-me choice and any printer-admin value in Preferences before routing; a bad one shows
 * the server's message. The forgot-password dialog works the same way: it checks its own email
 * field, posts it and shows the reply's message as a toast. A progress dialog goes up before each
 * request, and both callbacks hide it before doing anything else.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Log-in screen. Logs in as the previews' log-in dialog does, then routes as SplashActivity does:
 * profile setup while the profile flag isn't "1", else home. Also offers forgot password, sign-up
 * and going on to home without logging in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; the alerts, dialogs, intents and request callbacks below all use it as
     * their context.
     */
    private static Activity activity;
    /**
     * edtEnterEmail belongs to the forgot-password dialog and is set again each time that dialog
     * is built.
     */
    private EditText edtLoginEmail, edtLoginPassword, edtEnterEmail;
    private CheckBox chkRemember;
    /**
     * Kept as a field so the forgot-password reply can dismiss the dialog and its close button can
     * cancel it.
     */
    private Dialog pDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;

        edtLoginEmail = (EditText) findViewById(R.id.edtLoginEmail);
        edtLoginPassword = (EditText) findViewById(R.id.edtLoginPassword);
        // Read only after a login succeeds.
        chkRemember = (CheckBox) findViewById(R.id.chkRemember);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvPassword).setOnClickListener(this);
        findViewById(R.id.tvSignUp).setOnClickListener(this);
        findViewById(R.id.tvSkip).setOnClickListener(this);

        // Log-out keeps the email of a remembered user.
        if (Preferences.getUseremail() != null) {
            edtLoginEmail.setText(Preferences.getUseremail());
        }
    }

    @Override
    public void onClick(View v) {
        String message;
        Intent intent;
        switch (v.getId()) {
            case R.id.btnLogin:
                // The checks run in order: empty email, badly formed email, empty password, then
                // network. Only the first one that fails is shown, so a blank email with a blank
                // password alerts about the email only. Input is trimmed, so text of only spaces
                // counts as empty.
                if (Utils.isEmpty(edtLoginEmail.getText().toString().trim())) {
                    message = getString(R.string.alert_email);
                    Utils.showAlert(activity, getString(R.string.app_name), message);
                } else if (!Utils.isValidEmail(edtLoginEmail.getText().toString().trim())) {
                    message = getString(R.string.alert_valid_email);
                    Utils.showAlert(activity, getString(R.string.app_name), message);
                } else if (Utils.isEmpty(edtLoginPassword.getText().toString().trim())) {
                    message = getString(R.string.alert_password);
                    Utils.showAlert(activity, getString(R.string.app_name), message);
                } else if (Utils.isNetworkAvailable(activity, true, false)) {
                    login();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            case R.id.tvPassword:
                showForgotPasswordDialog();
                break;
            case R.id.tvSignUp:
                intent = new Intent(activity, RegisterActivity.class);
                // This screen is not finished, so Back from a newly started sign-up screen returns
                // here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.tvSkip:
                // A guest goes on to home; home and the editors ask for a log-in where one is needed.
                intent = new Intent(activity, HomeActivity.class);
                // The same from_screen value that a login with a complete profile sends.
                intent.putExtra("from_screen", "way_to_home");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing keeps Back on the home screen from returning to log-in.
                finish();
                break;
        }
    }

    private void showForgotPasswordDialog() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // The dialog is nine tenths of the screen width; a 1080 px screen gives 972 px.
        double popWidth = 0.9 * width;
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means the default dialog frame is not drawn behind the
        // layout.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_forgot_password);
        // Only the width is fixed; the height follows the layout's content.
        pDialog.getWindow().setLayout((int) popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        pDialog.show();
        Button btnSubmit = (Button) pDialog.findViewById(R.id.btnSubmit);
        edtEnterEmail = (EditText) pDialog.findViewById(R.id.edtEnterEmail);
        ImageButton imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same email checks as login, in the same order, with no password step.
                if (Utils.isEmpty(edtEnterEmail.getText().toString().trim())) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
                } else if (!Utils.isValidEmail(edtEnterEmail.getText().toString().trim())) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
                } else if (Utils.isNetworkAvailable(activity, true, false)) {
                    forgotPassword();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without sending anything.
                pDialog.cancel();
            }
        });
    }

    private void login() {
        // Both callbacks hide this first, so it closes whatever the outcome.
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        // A form POST; Volley builds its body from getParams below when the request is sent.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String responce) {
                Log.e("!_@@ Login Resp:>", "" + responce);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObj = new JSONObject(responce);

                    // A missing error or message key throws here and lands in the catch, which
                    // shows the generic network alert.
                    boolean error = jsonObj.getBoolean(Constants.ERROR);
                    String error_message = jsonObj.getString(Constants.ERROR_MSG);

                    if (!error) {
                        // The user is the first object in "data"; an empty array throws and also
                        // ends in the catch.
                        JSONObject jobTdata = jsonObj.getJSONArray("data").getJSONObject(0);
                        String flag = jobTdata.getString("flag");
                        // This key is optional; when it is absent, the stored printer-admin value
                        // is left as it was.
                        if (jobTdata.has("is_printer_admin")) {
                            Preferences.setIsPrinterAdmin(jobTdata.getString("is_printer_admin"));
                        }
                        Preferences.setUserId(jobTdata.getString("r_id"));
                        Preferences.setUseremail(jobTdata.getString("email_id"));
                        // Stores "1" when the box is ticked and null when it isn't.
                        Preferences.setRememberMe(chkRemember.isChecked() ? "1" : null);

                        // flag "1" means the profile is complete.
                        Intent intent;
                        // Any other flag value, such as "0" or an empty string, goes to profile
                        // setup, and the profile-setup preference is only written in this branch.
                        if (flag.equals("1")) {
                            Preferences.setProfileSetup("1");
                            intent = new Intent(activity, HomeActivity.class);
                            intent.putExtra("from_screen", "way_to_home");
                        } else {
                            intent = new Intent(activity, SetProfileActivity.class);
                            intent.putExtra("from_screen", "way_to_fresh_setup");
                        }
                        // CLEAR_TOP together with finish() keeps Back from returning to log-in.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), error_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                    // A reply that can't be read gets the same alert as a failed connection.
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this on a timeout, a lost connection or an HTTP error status.
                Log.e("Errorlist", String.valueOf(error));
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }

        }) {
            @Override
            public Map<String, String> getParams() {
                // These values are read when Volley builds the body. They are the same trimmed
                // values the checks in onClick passed.
                Map<String, String> params_send = new HashMap<>();
                params_send.put("email_id", edtLoginEmail.getText().toString().trim());
                params_send.put("password", edtLoginPassword.getText().toString().trim());
                params_send.put("device_config", ApplicationHelper.getDevice_Config(activity));
                params_send.put("live_user", "1");
                params_send.put("device_type", "Android");
                // The logged copy leaves out the password; params_send still carries it.
                Map<String, String> loggedParams = new HashMap<>(params_send);
                loggedParams.remove("password");
                Log.e("!_@@ Parms :", "" + loggedParams);
                return params_send;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        // Empties the whole cache of the shared queue, not just the entry for this request.
        requestQueue.getCache().clear();
        // A 60 000 ms timeout with 0 retries: one attempt, so Volley never sends a login twice.
        RetryPolicy policy = new DefaultRetryPolicy(60000, 0, 1.0F);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    private void forgotPassword() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/forgot_password.php", new Response.Listener<String>() {
            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(String responce) {
                Log.e("!_@@ Forgot Password Resp:>", "" + responce);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObj = new JSONObject(responce);

                    boolean error_status = jsonObj.getBoolean(Constants.ERROR);
                    String error_message = jsonObj.getString(Constants.ERROR_MSG);
                    if (!error_status) {
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        // An empty data array shows nothing at all; the progress dialog is already
                        // hidden by then.
                        if (jsonArray.length() > 0) {
                            String message = jsonArray.getJSONObject(0).getString("message");
                            // The dialog closes only when the server sent a message; otherwise it
                            // stays open with the "message not found" toast.
                            if (!TextUtils.isEmpty(message)) {
                                ApplicationHelper.showToast(activity, message);
                                pDialog.dismiss();
                            } else {
                                ApplicationHelper.showToast(activity, "message not found");
                            }
                        }
                    } else {
                        // The dialog stays open on a server error, so the user can correct the
                        // email and try again.
                        ApplicationHelper.showToast(activity, error_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike login, a reply that can't be read is only logged and nothing is shown
                    // to the user.
                    Log.e("error..", ": " + e);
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
                Map<String, String> params_send = new HashMap<>();
                // Read from the dialog's field when the body is built, after the checks in the
                // submit handler.
                params_send.put("email_id", edtEnterEmail.getText().toString().trim());
                Log.e("!_@@ Parms :", "" + params_send);
                return params_send;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        // A single attempt with a 60 s timeout, the same policy as login.
        RetryPolicy policy = new DefaultRetryPolicy(60000, 0, 1.0F);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }
}
