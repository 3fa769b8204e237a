/*
 * Lets the user pick a PDF from device storage, preview it, give it a title and then choose to
 * send it by email or by post, handing the title, file path and page count to the next screen. If
 * no user id is stored when Next is tapped, a login/signup dialog opens first. Login, signup,
 * password reset and the timezone list each go to a remote service as Volley POST requests, and
 * the signup form fills two spinners: a time-format list built locally and a zone list fetched for
 * the chosen format. The single field pDialog tracks whichever dialog is open, getRealPathFromURI
 * holds the chosen file and gates Next, and pagecount is filled by the PDF viewer's load callback.
 * The time-format list must be loaded by onCreate before any dialog binds it to a spinner.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.AddressChildBean;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and for the views of every dialog it opens, and
 * receives the PDF viewer's load-complete and page-change callbacks.
 */
public class UploadPreviewActivity extends BaseActivity implements View.OnClickListener, OnLoadCompleteListener, OnPageChangeListener {

    /**
     * Set in onCreate and used as the context for dialogs, toasts, alerts and request queues.
     * Being static, it refers to the most recently created instance.
     */
    private static Activity activity;
    private static final String TAG = "UploadPreviewActivity";
    private LinearLayout llMainpdfview, llUploadPdf,
            llLogin, llRegister;
    private TextView tvNext, tvLogin, tvSignUp, tvClear;

    private EditText edtLoginEmail, edtEnterEmail,
            edtLoginPassword, edtTitle, edtFirstName, edtLastName,
            edtEmail, edtPassword, edtConfirmPassword;

    private PDFView pdfview;
    private Button btnLogin, btnRegister, btnViaEmail, btnViaPost, btnCancel;
    private ImageButton imgClose;
    private CheckBox chkRemember;
    private Spinner spList, spTZ;
    /**
     * getRealPathFromURI is the chosen file's path and must be non-empty for Next to proceed;
     * pagecount is the viewer's page total as a string; timezone_abbr2 is the time-format entry
     * sent as timezone_abbre_name.
     */
    private String getRealPathFromURI, pagecount, from_screen, timezone_abbr2;
    /**
     * Mirrors the Remember checkbox; login reads it after a successful response to decide the
     * stored remember flag.
     */
    private boolean isRemember = false;

    /**
     * onActivityResult returns at once for any other request code.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 101;
    /**
     * Set by the file chooser; displayFromUri loads the viewer only when this is non-null.
     */
    private File file;
    /**
     * One field shared by every dialog this screen opens. Each open replaces the reference, and
     * closing the forgot-password dialog restores the login/signup one.
     */
    private Dialog pDialog;
    private ImageView ivBack, ivPassVisible, ivPassNotVisible, ivCnfPassVisible, ivCnfPassNotVisible;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * default_timezone_abbr is the device zone's long name with its short name in parentheses,
     * compared against time-format entries; default_timezone is the device zone id, compared
     * against zone-list entries.
     */
    private String default_timezone_abbr, default_timezone;
    /**
     * Static lists, so every instance of this screen shares them. timezonedata backs the
     * time-format spinner and countrydata backs the zone spinner.
     */
    private static ArrayList<String> timezonedata = new ArrayList<>();
    private static ArrayList<String> countrydata = new ArrayList<>();
    private TextView tvPassword;
    /**
     * Set when a non-empty zone list arrives; the zone spinner's listener reads and clears it so
     * the device zone is reselected once per list load.
     */
    private boolean preselectZone;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks views up, and activity must be assigned
        // first because getDataOfTimeZone passes it on.
        setContentView(R.layout.activity_upload_preview);
        activity = this;
        findViews();

    }

    /**
     * The uri is only logged; the viewer always loads from the file field. It opens at page 0 with
     * vertical swiping, no minimap, a white mask at full alpha, and this activity registered for
     * load and page events.
     */
    private void displayFromUri(Uri uri) {
        Log.e(TAG, "::>> uri: " + uri);
        if (file != null)
            pdfview.fromFile(file)
                    .defaultPage(0)
                    .swipeVertical(true)
                    .showMinimap(false)
                    .enableSwipe(true)
                    .onLoad(UploadPreviewActivity.this)
                    .onPageChange(UploadPreviewActivity.this)
                    .mask(Color.parseColor("#ffffff"), 255)
                    .load();

        // Swaps the upload prompt for the preview; the tvClear case swaps them back.
        llUploadPdf.setVisibility(View.GONE);
        pdfview.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the main layout's views, starts with the upload prompt visible, loads the time-format
     * list and derives the device timezone strings. Only these four views get listeners here;
     * dialog views are wired when their dialog opens.
     */
    private void findViews() {
        llMainpdfview = findViewById(R.id.llMainpdfview);
        llUploadPdf = findViewById(R.id.llUploadPdf);
        pdfview = findViewById(R.id.pdfview);
        edtTitle = findViewById(R.id.edtTitle);
        tvNext = findViewById(R.id.tvNext);
        tvClear = findViewById(R.id.tvClear);
        ivBack = findViewById(R.id.ivBack);

        llUploadPdf.setVisibility(View.VISIBLE);
        pdfview.setVisibility(View.GONE);

        // Must run before time_zone binds timezonedata to the format spinner.
        getDataOfTimeZone();

        TimeZone tz = TimeZone.getDefault();
        Log.e(TAG, "defaulttz::>> " + tz);
        Log.e(TAG, "defaulttz TimeZone::>>   " + tz.getDisplayName(false, TimeZone.SHORT) + " defaulttz Timezone id ::>> " + tz.getID());
        Log.e(TAG, "::>>>>> defaulttz timezone: " + TimeZone.getDefault().getDisplayName() + "\n" +
                TimeZone.getDefault().getID() + "\n" +
                TimeZone.getDefault().getDSTSavings() + "\n" +
                TimeZone.getDefault().getRawOffset() + "\n" +
                TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        // A long name "Eastern Standard Time" with short name "EST" gives "Eastern Standard Time
        // (EST)"; time_zone later strips its spaces to "EasternStandardTime(EST)" for matching.
        default_timezone_abbr = TimeZone.getDefault().getDisplayName() + " (" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")";
        // The zone id, for example "America/New_York", matched against trimmed zone-list entries
        // in time_zone2 and in the zone spinner's listener.
        default_timezone = TimeZone.getDefault().getID().trim();


        Log.e(TAG, "default_timezone_abbr TimeZone::>>   " + default_timezone_abbr);
        Log.e(TAG, "default_timezone TimeZone::>>   " + default_timezone);


        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        llUploadPdf.setOnClickListener(this);
        tvClear.setOnClickListener(this);

    }

    /**
     * Sends the email typed in the forgot-password dialog. On success with a non-empty
     * data[0].message it toasts the message and dismisses that dialog; when the error flag is set
     * it toasts error_message.
     */
    private void forgotPassword() {
        ShowProgressDialog(activity, getString(R.string.please_wait));
        Request<String> request = new StringRequest(Request.Method.POST,
                "https://service.example/webservice_new/forgot_password.php",
                new com.android.volley.Response.Listener<String>() {

                    public void onResponse(String response) {
                        Log.e("!_@@ FrgtPswrd Rsp:>", "" + response);
                        // Hidden before parsing, so a malformed body still clears the progress
                        // dialog.
                        hideProgressDialog();
                        boolean error;
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing or non-boolean error key throws and lands in the catch
                            // below, which only logs, so the user sees no message.
                            error = obj.getBoolean(Constants.ERROR);
                            String error_message = obj.getString(Constants.ERROR_MSG);
                            if (!error) {
                                JSONArray jsonArray = obj.getJSONArray("data");

                                // An empty data array leaves everything as it is, with no toast
                                // and the dialog still open.
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    if (jsonObject != null) {
                                        String message = jsonObject.getString("message");
                                        if (!TextUtils.isEmpty(message)) {
                                            ApplicationHelper.showToast(activity, message);
                                            // Here pDialog is the forgot-password dialog;
                                            // dismissing it fires its dismiss listener, which
                                            // restores the login/signup dialog reference.
                                            pDialog.dismiss();
                                        } else {
                                            Log.e(TAG, "onPostExecute() message not found ");
                                            ApplicationHelper.showToast(activity, "message not found");
                                        }
                                    }
                                }

                            } else {
                                Log.e(TAG, "onPostExecute() error_message " + error_message);
                                ApplicationHelper.showToast(activity, error_message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error..", ": " + e);
                        }
                    }

                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("Errorlist", String.valueOf(error));
                        hideProgressDialog();
                        // The forgot-password dialog stays open, so the user can resubmit.
                        Utils.showAlert(activity, getString(R.string.app_name),
                                getString(R.string.alert_network));
                    }
                }) {


            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email_id", edtEnterEmail.getText().toString().trim());
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        // One queue is shared by every request. Clearing its cache keeps an older stored
        // response from being served.
        RequestQueue rQueue = BaseActivity.getRequestQueue(activity);
        rQueue.getCache().clear();

        // A 60-second timeout with zero retries, so a slow server yields one error callback
        // instead of a repeated POST; the backoff multiplier has no effect with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(request);

    }

    /**
     * Replaces the static list with the result of gettimeformat, called on a directly constructed
     * BaseActivity object.
     */
    private void getDataOfTimeZone() {
        timezonedata = new BaseActivity().gettimeformat(activity);
        Log.e(TAG, "::>>size:" + timezonedata.size());
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Ids from dialogs only reach here after that dialog has opened and
        // registered this listener.
        switch (view.getId()) {

            // Dismisses whichever dialog pDialog holds at that moment.
            case R.id.imgClose:
                pDialog.dismiss();
                break;
            // Shows the login panel and marks its tab: the active tab gets the highlight color and
            // the underline bit set with OR, the other gets the grey color and the bit cleared
            // with AND of its complement, keeping all other paint flags.
            case R.id.tvLogin:
                llLogin.setVisibility(View.VISIBLE);
                llRegister.setVisibility(View.GONE);

                tvLogin.setTextColor(Color.parseColor("#ee8f22"));
                tvSignUp.setTextColor(Color.parseColor("#706e6e"));

                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                break;
            // Mirror of the login case, then reloads the time-format spinner and the zone list, so
            // each switch to signup issues a new zone request.
            case R.id.tvSignUp:
                llRegister.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.GONE);
                tvSignUp.setTextColor(Color.parseColor("#ee8f22"));
                tvLogin.setTextColor(Color.parseColor("#706e6e"));

                tvLogin.setPaintFlags(tvLogin.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                for (int i = 0; i < timezonedata.size(); i++) {
                    Log.e(TAG, "::>>i: " + i + "<>" + timezonedata.get(i));
                }
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    time_zone();
                    Log.e(TAG, "time_zone call..>>");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name),
                            getString(R.string.network_alert));
                }

                break;
            // Checks run in order: email present, email well formed, password present, network.
            // The first failure shows its alert and stops; login runs only when all pass.
            case R.id.btnLogin:

                if (Utils.isEmpty(edtLoginEmail.getText().toString().trim()) || edtLoginEmail.length() <= 0) {

                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));

                } else {
                    if (!Utils.isValidEmail(edtLoginEmail.getText().toString().trim())) {
                        Utils.showAlert(activity, getString(R.string.app_name),
                                getString(R.string.alert_valid_email));

                    } else {
                        if (Utils.isEmpty(edtLoginPassword.getText().toString().trim())
                                || edtLoginPassword.length() <= 0) {

                            Utils.showAlert(activity, getString(R.string.app_name),
                                    getString(R.string.alert_password));
                        } else {
                            if (Utils.isNetworkAvailable(activity, true, false)) {
                                login();
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name),
                                        getString(R.string.network_alert));
                            }
                        }
                    }
                }

                break;
            // Checks run in order: first name, last name, email, email format, password, password
            // length, confirmation, match, time format chosen, zone chosen, network. The first
            // failure shows its alert and register is never reached.
            case R.id.btnRegister:
                if (Utils.isEmpty(edtFirstName.getText().toString().trim()) || edtFirstName.length() <= 0) {
                    Utils.showAlert(activity, getString(R.string.app_name),
                            getString(R.string.alert_first_name));
                } else {
                    if (Utils.isEmpty(edtLastName.getText().toString().trim()) || edtLastName.length() <= 0) {
                        Utils.showAlert(activity, getString(R.string.app_name),
                                getString(R.string.alert_last_name));
                    } else {
                        if (Utils.isEmpty(edtEmail.getText().toString().trim()) || edtEmail.length() <= 0) {
                            Utils.showAlert(activity, getString(R.string.app_name),
                                    getString(R.string.alert_email));
                        } else {
                            if (!Utils.isValidEmail(edtEmail.getText().toString().trim())) {
                                Utils.showAlert(activity, getString(R.string.app_name),
                                        getString(R.string.alert_valid_email));
                            } else {
                                if (Utils.isEmpty(edtPassword.getText().toString().trim()) || edtPassword.length() <= 0) {
                                    Utils.showAlert(activity, getString(R.string.app_name),
                                            getString(R.string.alert_password));
                                } else {
                                    // The length is counted on the trimmed text, the same text
                                    // that is sent.
                                    if (edtPassword.getText().toString().trim().length() < 6) {
                                        Utils.showAlert(activity, getString(R.string.app_name),
                                                getString(R.string.alert_password_length));
                                    } else {
                                        if (Utils.isEmpty(edtConfirmPassword.getText().toString().trim()) || edtConfirmPassword.length() <= 0) {
                                            Utils.showAlert(activity, getString(R.string.app_name),
                                                    getString(R.string.alert_confirm_pass));
                                        } else {
                                            // An exact, case-sensitive comparison of the raw
                                            // texts, so "abc123" and "abc123 " count as different.
                                            if (!edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                                                Utils.showAlert(activity, getString(R.string.app_name),
                                                        getString(R.string.alert_pass_not_match));
                                            } else {
                                                // These exact strings are the placeholders time_zone
                                                // and time_zone2 insert at position 0 when the
                                                // device zone is not found; seeing one selected
                                                // means the user has made no choice.
                                                if (spTZ.getSelectedItem().toString().equals("Select Time Format")) {
                                                    Utils.showAlert(activity, getString(R.string.app_name),
                                                            getString(R.string.alert_time_format));
                                                } else {
                                                    if (spList.getSelectedItem().toString().equals("Select Time Zone")) {
                                                        Utils.showAlert(activity, getString(R.string.app_name),
                                                                getString(R.string.alert_timeZone));
                                                    } else {
                                                        if (Utils.isNetworkAvailable(activity, true, false)) {
                                                            register();
                                                        } else {
                                                            Utils.showAlert(activity, getString(R.string.app_name),
                                                                    getString(R.string.network_alert));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                break;
            // Opens the forgot-password dialog over the login/signup dialog. The old reference is
            // kept in loginDialog and put back on dismiss, so later code such as the login success
            // path dismisses the login/signup dialog, not this one.
            case R.id.tvPassword:
                // The dialog is 90% of the screen width; a 1080-pixel screen gives 972, and the
                // int cast drops any fraction.
                double screenpix = getResources().getDisplayMetrics().widthPixels;  // We have pixel
                double screenPercentage = screenpix * 0.9;
                final Dialog loginDialog = pDialog;
                pDialog = new Dialog(activity);
                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        pDialog = loginDialog;
                    }
                });
                // requestWindowFeature must come before setContentView, as Android rejects window
                // features once content has been added.
                pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                pDialog.setContentView(R.layout.dialog_forgot_password);
                pDialog.getWindow().setLayout((int) screenPercentage,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                pDialog.show();
                // Looked up on the dialog after setContentView, since these views live in the
                // dialog's layout, not the activity's.
                Button btnSubmit = (Button) pDialog.findViewById(R.id.btnSubmit);
                edtEnterEmail = (EditText) pDialog.findViewById(R.id.edtEnterEmail);
                imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same two email checks as the login form; forgotPassword runs only when
                        // both pass and the network is available.
                        if (Utils.isEmpty(edtEnterEmail.getText().toString().trim())
                                || edtEnterEmail.length() <= 0) {
                            Utils.showAlert(activity, getString(R.string.app_name)
                                    , getString(R.string.alert_email));
                        } else {
                            if (!Utils.isValidEmail(edtEnterEmail.getText().toString()
                                    .trim())) {
                                Utils.showAlert(activity, getString(R.string.app_name),
                                        getString(R.string.alert_valid_email));
                            } else {
                                if (Utils.isNetworkAvailable(activity, true, false)) {
                                    forgotPassword();
                                } else {
                                    Utils.showAlert(activity, getString(R.string.app_name),
                                            getString(R.string.network_alert));
                                }
                            }
                        }
                    }
                });

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        // cancel also triggers the dismiss listener, so closing with this button
                        // restores the login/signup dialog reference as well.
                        pDialog.cancel();
                    }
                });

                break;

            // The two eye icons alternate, one visible at a time. This masks the password and
            // shows the other icon.
            case R.id.ivPassVisible:
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivPassNotVisible.setVisibility(View.VISIBLE);
                ivPassVisible.setVisibility(View.GONE);
                break;

            case R.id.ivPassNotVisible:
                // HideReturnsTransformationMethod only alters carriage returns, so the password
                // appears as plain text.
                edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivPassVisible.setVisibility(View.VISIBLE);
                ivPassNotVisible.setVisibility(View.GONE);
                break;

            case R.id.ivCnfPassVisible:
                edtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivCnfPassNotVisible.setVisibility(View.VISIBLE);
                ivCnfPassVisible.setVisibility(View.GONE);
                break;

            case R.id.ivCnfPassNotVisible:
                edtConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivCnfPassVisible.setVisibility(View.VISIBLE);
                ivCnfPassNotVisible.setVisibility(View.GONE);
                break;

            case R.id.llUploadPdf:

                // The chooser lists only files with a pdf extension. On a choice, both the File
                // and its path are stored before the preview is drawn, since displayFromUri reads
                // the File field.
                new ChooserDialog().with(this)
                        .withFilter(false, false, "pdf")
                        .withResources(R.string.app_name, R.string.title_choose, R.string.dialog_cancel)
                        .withChosenListener(new ChooserDialog.Result() {
                            @Override
                            public void onChoosePath(String path, File pathFile) {
                                Log.e(TAG, "::>>file: " + path + "<<>>pathfile: " + pathFile);
                                file = pathFile;
                                getRealPathFromURI = path;
                                displayFromUri(Uri.parse(path));
                            }
                        })
                        .build()
                        .show();


                break;

            // Closes this screen without keeping any chosen file or title.
            case R.id.ivBack:
                finish();
                break;

            // Proceeds only with a title, a chosen file and a stored user id, in that order; then
            // resets the stored recipient list and offers the email or post choice.
            case R.id.tvNext:
                if (Utils.isEmpty(edtTitle.getText().toString().trim()) || edtTitle.length() <= 0) {
                    Utils.showAlert(activity, getString(R.string.app_name),
                            "Please Enter Title for the Pdf.");
                } else {
                    if (Utils.isEmpty(getRealPathFromURI) || getRealPathFromURI.length() <= 0) {
                        Utils.showAlert(activity, getString(R.string.app_name),
                                "Please select Pdf file to Upload");
                    } else {
                        // With no user id the login/signup dialog opens and Next ends here; after
                        // logging in the user has to tap Next again.
                        if (Preferences.getUserId() == null) {
                            showDialogForNullUser();
                            return;
                        }
                        try {
                            // Any stored recipient list is replaced with a new empty one, so
                            // recipients from an earlier letter do not carry over to this one.
                            if (Preferences.getToList() != null) {

                                ArrayList<AddressChildBean> arrayList = new ArrayList<>();
                                arrayList.clear();
                                Preferences.setTolist(arrayList);
                            }
                            Log.e(TAG, "Submit:::>>>getToList size " + Preferences.getToList().size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showDialogOfViaType();
                    }
                }
                break;

            // Only the path is reset. Next checks the path alone, so this is enough to make it
            // refuse until another file is chosen.
            case R.id.tvClear:
                getRealPathFromURI = "";
                llUploadPdf.setVisibility(View.VISIBLE);
                pdfview.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the login fields with the device config, live_user "1" and device_type "Android". On
     * success it stores the printer-admin flag if present, the user id, the email and the remember
     * flag, then either closes the dialog or opens profile setup depending on flag.
     */
    private void login() {
        ShowProgressDialog(activity, getString(R.string.please_wait));
        Request<String> request = new StringRequest(Request.Method.POST,
                "https://service.example/webservice_new/login.php",
                new com.android.volley.Response.Listener<String>() {

                    public void onResponse(String response) {
                        Log.e("!_@@ Login Resp:>", "" + response);

                        hideProgressDialog();
                        boolean error;
                        try {
                            JSONObject obj = new JSONObject(response);
                            error = obj.getBoolean(Constants.ERROR);
                            String error_message = obj.getString(Constants.ERROR_MSG);
                            if (!error) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                // An empty data array throws here. It is caught below, which
                                // shows the network alert, and the dialog stays up.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);

                                String r_id = jsonObject.getString("r_id");
                                String email_id = jsonObject.getString("email_id");
                                String flag = jsonObject.getString("flag");

                                // The key is optional; when it is absent the stored value is left
                                // untouched.
                                if (jsonObject.has("is_printer_admin"))
                                    Preferences.setIsPrinterAdmin(jsonObject.getString("is_printer_admin"));

                                Preferences.setUserId(r_id);
                                Preferences.setUseremail(email_id);
                                // The checkbox listener already wrote this preference on each
                                // toggle; it is written again here so it matches the box at the
                                // moment of a successful login.
                                if (isRemember) {
                                    Log.e(TAG, "::>>>Checked");
                                    Preferences.setRememberMe("1");
                                } else {
                                    Log.e(TAG, "::>>>Not Checked");
                                    Preferences.setRememberMe(null);
                                }
                                // flag "1" marks the profile as set up and closes the dialog; any
                                // other value opens SetProfileActivity and leaves the dialog in
                                // place.
                                if (flag.equals("1")) {
                                    Preferences.setProfileSetup("1");
                                    pDialog.dismiss();
                                } else {
                                    Intent intent = new Intent(activity, SetProfileActivity.class);
                                    intent.putExtra("from_screen", "way_to_skip_to_finish");
                                    startActivity(intent);
                                }

                            } else {
                                // error_message was already read above; it is read again here with
                                // the same key.
                                error_message = obj.getString(Constants.ERROR_MSG);
                                Utils.showAlert(activity, getString(R.string.app_name),
                                        error_message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error..", ": " + e);
                            Utils.showAlert(activity, getString(R.string.app_name),
                                    getString(R.string.alert_network));
                        }
                    }

                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("Errorlist", String.valueOf(error));
                        hideProgressDialog();
                        Utils.showAlert(activity, getString(R.string.app_name),
                                getString(R.string.alert_network));
                    }
                }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email_id", edtLoginEmail.getText().toString().trim());
                params.put("password", edtLoginPassword.getText().toString().trim());
                // Device config comes from ApplicationHelper; the remaining two values are fixed
                // strings sent with every login.
                params.put("device_config", ApplicationHelper.getDevice_Config(activity));
                params.put("live_user", "1");
                params.put("device_type", "Android");
                // mask the password before logging
                Map<String, String> logParams = new HashMap<>(params);
                logParams.put("password", "***");
                Log.e("!_@@ Parms :", "" + logParams);
                return params;
            }
        };

        RequestQueue rQueue = BaseActivity.getRequestQueue(activity);
        rQueue.getCache().clear();

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(request);

    }

    /**
     * Builds the login/signup dialog, binds all its views into fields and opens it on the signup
     * panel. It wires the listeners and starts the format and zone loading. Because the fields are
     * reassigned each time, the onClick cases act on the views of the most recently opened dialog.
     */
    private void showDialogForNullUser() {
        double screenpix = getResources().getDisplayMetrics().widthPixels;  // We have pixel
        double screenPercentage = screenpix * 0.9;
        pDialog = new Dialog(activity);
        // Same window setup as the other dialogs: feature request before content, transparent
        // background so the layout's own shape shows, width 90% of the screen.
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_login_signup);
        pDialog.getWindow().setLayout((int) screenPercentage,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pDialog.show();


        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);

        btnLogin = pDialog.findViewById(R.id.btnLogin);
        btnRegister = pDialog.findViewById(R.id.btnRegister);
        tvLogin = pDialog.findViewById(R.id.tvLogin);
        tvSignUp = pDialog.findViewById(R.id.tvSignUp);
        tvPassword = pDialog.findViewById(R.id.tvPassword);

        spTZ = pDialog.findViewById(R.id.spTZ);
        spList = pDialog.findViewById(R.id.spList);


        edtLoginEmail = pDialog.findViewById(R.id.edtLoginEmail);
        edtLoginPassword = pDialog.findViewById(R.id.edtLoginPassword);
        edtFirstName = pDialog.findViewById(R.id.edtFirstName);
        edtLastName = pDialog.findViewById(R.id.edtLastName);
        edtEmail = pDialog.findViewById(R.id.edtEmail);
        edtPassword = pDialog.findViewById(R.id.edtPassword);
        edtConfirmPassword = pDialog.findViewById(R.id.edtConfirmPassword);

        llLogin = pDialog.findViewById(R.id.llLogin);
        llRegister = pDialog.findViewById(R.id.llRegister);

        chkRemember = pDialog.findViewById(R.id.chkRemember);

        ivPassVisible = pDialog.findViewById(R.id.ivPassVisible);
        ivPassNotVisible = pDialog.findViewById(R.id.ivPassNotVisible);
        ivCnfPassVisible = pDialog.findViewById(R.id.ivCnfPassVisible);
        ivCnfPassNotVisible = pDialog.findViewById(R.id.ivCnfPassNotVisible);

        // Starts on the signup panel with the same colors and underline as the tvSignUp case; the
        // format and zone loading follows further down.
        llRegister.setVisibility(View.VISIBLE);
        llLogin.setVisibility(View.GONE);


        tvSignUp.setTextColor(Color.parseColor("#ee8f22"));
        tvLogin.setTextColor(Color.parseColor("#706e6e"));

        tvLogin.setPaintFlags(tvLogin.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvLogin.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvPassword.setOnClickListener(this);

        // This listener is replaced further down by one that cancels the dialog, so the later one
        // is what the close button runs.
        imgClose.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        ivPassVisible.setOnClickListener(this);
        ivPassNotVisible.setOnClickListener(this);
        ivCnfPassVisible.setOnClickListener(this);
        ivCnfPassNotVisible.setOnClickListener(this);

        // Loads the time-format spinner and then requests the zone list; without a network both
        // spinners stay unbound and the signup checks on them cannot run.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            time_zone();
            Log.e(TAG, "time_zone call..>>");
        } else {
            Utils.showAlert(activity, getString(R.string.app_name),
                    getString(R.string.network_alert));
        }

        // Each toggle writes the remember preference at once, "1" when checked and null when not,
        // and updates isRemember for login.
        chkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String remember = null;
                if (isChecked) {
                    isRemember = true;
                    remember = "1";
                } else {
                    isRemember = false;
                    remember = null;
                }
                Preferences.setRememberMe(remember);
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {


            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                pDialog.cancel();
            }
        });

        // Each format selection, including ones made in code through setSelection, stores the
        // entry and requests its zone list, which clears and refills countrydata.
        spTZ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    timezone_abbr2 = spTZ.getSelectedItem().toString();


                    Log.e(TAG, "tz timezone_abbre_name >>>> " + timezone_abbr2);
                    int size = countrydata.size();
                    if (Utils.isNetworkAvailable((activity), true, false)) {
                        time_zone2(timezone_abbr2);
                        Log.e(TAG, "time_zone call..>>");
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name),
                                getString(R.string.network_alert));
                    }

                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_dark_grey));  //Change selected text color

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The first selection after a zone list loads re-runs the match against the device
        // timezone id and selects that entry when present.
        spList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // This reads the format spinner, not the zone spinner, so timezone_abbr2
                    // always holds a time-format entry.
                    timezone_abbr2 = spTZ.getSelectedItem().toString();


                    Log.e(TAG, "tz timezone_abbre_name >>>> " + timezone_abbr2);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_dark_grey));  //Change selected text color
                    // The flag is read and cleared before the loop, so the setSelection inside
                    // fires another callback that finds the flag false and selects nothing
                    // further.
                    boolean preselect = preselectZone;
                    preselectZone = false;
                    // Reselects the device zone because time_zone2 ends by setting a fresh
                    // adapter, which drops the selection it made earlier. If several entries
                    // match, the last one wins.
                    for (int i = 0; preselect && i < countrydata.size(); i++) {
                        if (countrydata.get(i).trim().equals(default_timezone.trim())) {
                            Log.e(TAG, " countrydata for loop::>> " + default_timezone);
                            spList.setSelection(i);
                            Log.e(TAG, "spinner selected ::>> " + spList.isSelected());

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Offers delivery by email or by post. Both buttons pass the title, file path, page count,
     * template_id "999" and a fixed template_title. Email goes to SendingOptionsActivity with
     * via_type "email" and empty address fields, post goes to AddressesActivity. Neither button
     * closes this dialog.
     */
    private void showDialogOfViaType() {

        double screenpix = getResources().getDisplayMetrics().widthPixels;  // We have pixel
        double screenPercentage = screenpix * 0.9;
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_via_email_post);
        pDialog.getWindow().setLayout((int) screenPercentage,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Set after the content and before show, so the animation applies to this dialog's window
        // when it appears.
        pDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        pDialog.show();

        btnViaEmail = pDialog.findViewById(R.id.btnViaEmail);
        btnViaPost = pDialog.findViewById(R.id.btnViaPost);
        btnCancel = pDialog.findViewById(R.id.btnCancel);
        // This layout's close button has a different id, ibtnClose, but the same field holds it.
        imgClose = pDialog.findViewById(R.id.ibtnClose);
        btnViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SendingOptionsActivity.class);
                intent.putExtra("from_screen", "AddressActivity");
                intent.putExtra("letter_name", edtTitle.getText().toString());
                intent.putExtra("path_to_upload_file", getRealPathFromURI);
                // pagecount is the string from the viewer's last loadComplete, for example "3"; it
                // is null if no PDF has finished loading.
                intent.putExtra("pagecount", pagecount);
                intent.putExtra("template_id", "999");
                intent.putExtra("template_title", "template_title");
                intent.putExtra("recipient", "");
                intent.putExtra("stamp", "");
                intent.putExtra("country", "");
                intent.putExtra("city", "");
                intent.putExtra("address_size", "");
                intent.putExtra("via_type", "email");
                startActivity(intent);
            }
        });

        btnViaPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddressesActivity.class);
                intent.putExtra("from_screen", "UploadPreview");
                intent.putExtra("letter_name", edtTitle.getText().toString());
                intent.putExtra("path_to_upload_file", getRealPathFromURI);
                intent.putExtra("pagecount", pagecount);
                intent.putExtra("template_id", "999");
                intent.putExtra("template_title", "template_title");
                Log.e(TAG, ":::>>> pageCount " + pagecount);
                startActivity(intent);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                pDialog.cancel();
            }
        });


    }

    /**
     * Binds timezonedata to the format spinner and selects the entry matching the device default
     * after removing spaces. If none matches it inserts a placeholder at the top and rebinds. It
     * then requests the zone list for timezone_abbr2.
     */
    private void time_zone() {
        spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, timezonedata);
        spTZ.setAdapter(spinnerAdapter);
        boolean isEntered = false;
        for (int i = 0; i < timezonedata.size(); i++) {

            // Spaces are removed from both sides, so "Eastern Standard Time (EST)" and
            // "EasternStandardTime(EST)" match. Stripping default_timezone_abbr again on each pass
            // changes nothing after the first.
            String input = timezonedata.get(i).replace(" ", "");
            default_timezone_abbr = default_timezone_abbr.replace(" ", "");

            Log.e(TAG, "::>>>>input: " + input + "<>" + default_timezone_abbr);

            if (input.equals(default_timezone_abbr.trim())) {
                isEntered = true;
                Log.e(TAG, ":::>>>if enter");
                // With several matching entries, the last one is the one left selected.
                spTZ.setSelection(i);
            }
        }
        // The contains check stops a second placeholder from being added, since the static list
        // outlives each call and tvSignUp calls this again. The insert shifts every entry down by
        // one, so the adapter is rebuilt.
        if (!isEntered && !timezonedata.contains("Select Time Format")) {
            timezonedata.add(0, "Select Time Format");
            spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, timezonedata);
            spTZ.setAdapter(spinnerAdapter);
        }

        int size = countrydata.size();
        if (Utils.isNetworkAvailable(activity, true, false)) {
            Log.e(TAG, "time_zone call..>>" + timezone_abbr2);
            // timezone_abbr2 holds the value stored by the latest format-spinner callback or by
            // register; it is null until one of those has run.
            time_zone2(timezone_abbr2);
        } else {
            Utils.showAlert(activity, getString(R.string.app_name),
                    getString(R.string.network_alert));
        }
    }


    /**
     * The email parameter carries the time-format entry sent as timezone_abbre_name. On a null
     * data field the list becomes just the placeholder. Otherwise it is filled from each element's
     * country value, the device zone is selected, or a placeholder is added when no entry matches.
     * No progress dialog is shown.
     */
    private void time_zone2(final String email) {
        Log.e(TAG, "time_zone call inn..>>");
        // The static zone list is emptied before the request goes out. Until the response arrives,
        // the list and any adapter built on it are empty; the zone spinner is told.
        countrydata.clear();
        if (spList.getAdapter() != null) ((ArrayAdapter) spList.getAdapter()).notifyDataSetChanged();
        Request<String> request = new StringRequest(Request.Method.POST,
                "https://service.example/webservice_new/timezone_list.php",
                new com.android.volley.Response.Listener<String>() {
                    public void onResponse(String response) {

                        Log.e(TAG, "!_@@ TIMEZONE_LIST2 Resp:>" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            boolean error = obj.getBoolean("error");
                            if (!error) {

                                // isNull is true both when data is absent and when it is JSON
                                // null; either way the spinner offers only the placeholder.
                                if (obj.isNull("data")) {
                                    countrydata.add(0, "Select Time Zone");

                                    if (activity == null) {

                                    } else {
                                        spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, countrydata);
                                        spList.setAdapter(spinnerAdapter);

                                    }

                                } else {
                                    // Set before the adapter is rebuilt at the end, so the zone
                                    // spinner's next callback redoes the device-zone selection
                                    // that the rebuild drops.
                                    preselectZone = true;
                                    JSONArray dataarray = obj.getJSONArray("data");
                                    // Cleared again right before filling, so entries added by any
                                    // response handled since this request went out are dropped.
                                    countrydata.clear();
                                    for (int i = 0; i < dataarray.length(); i++) {
                                        JSONObject jsonObject5 = dataarray.getJSONObject(i);
                                        String country = jsonObject5.getString("country");
                                        countrydata.add(country);
                                        Log.e(TAG, "timezonedata country::>> " + country);
                                        // The adapter is rebuilt on every pass; only the last one,
                                        // with the full list, matters until the final rebuild
                                        // below.
                                        spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);
                                        spList.setAdapter(spinnerAdapter);
                                    }

                                    boolean isEntered = false;
                                    for (int i = 0; i < countrydata.size(); i++) {
                                        // Compared after trimming, so an entry " Europe/Berlin "
                                        // matches the device id "Europe/Berlin".
                                        if (countrydata.get(i).trim().equals(default_timezone.trim())) {
                                            Log.e(TAG, " countrydata for loop::>> " + default_timezone);
                                            spList.setSelection(i);
                                            Log.e(TAG, "spinner selected ::>> " + spList.isSelected());
                                            isEntered = true;

                                        }

                                    }

                                    if (!isEntered) {
                                        Log.e(TAG, " isEntered for::>> ");

                                        // Added only when nothing matched, so a matched index is
                                        // never shifted by the placeholder.
                                        countrydata.add(0, "Select Time Zone");
                                        spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);
                                        spList.setAdapter(spinnerAdapter);
                                    }
                                    if (activity == null) {

                                    } else {
                                        Log.e(TAG, " getActivity if ::>> ");
                                        spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, countrydata);
                                        spList.setAdapter(spinnerAdapter);
                                    }

                                }

                            } else {
                                // The list stays empty because it was cleared before the request
                                // was sent.
                                String error_message = obj.getString(Constants.ERROR_MSG);
                                Utils.showAlert(activity, getString(R.string.app_name),
                                        error_message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed element stops the fill partway; the spinner keeps
                            // whichever adapter was set last, and the exception is reported to
                            // Crashlytics.
                            Crashlytics.logException(e);
                        }


                    }

                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the zone list stays empty from the clear done
                        // before sending.
                        Log.e(TAG, "Errorlist" + error);
                    }
                }) {


            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("timezone_abbre_name", email);
                Log.e(TAG, "::::>>>email " + email);
                return params;
            }
        };
        RequestQueue rQueue = BaseActivity.getRequestQueue(activity);
        rQueue.getCache().clear();

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(request);

    }

    /**
     * Sends the signup form with the selected format and zone. The error field is read as a
     * string, so a JSON false arrives as "false". On success the server's message is shown and its
     * OK button switches the dialog to the login panel.
     */
    private void register() {
        ShowProgressDialog(activity, getString(R.string.please_wait));
        Request<String> request = new StringRequest(Request.Method.POST,
                "https://service.example/webservice_new/signup.php",
                new com.android.volley.Response.Listener<String>() {

                    public void onResponse(String response) {
                        Log.e("!_@@ SignUp Resp:>", "" + response);

                        hideProgressDialog();
                        String error;
                        try {
                            JSONObject obj = new JSONObject(response);
                            error = obj.getString(Constants.ERROR);
                            String error_message = obj.getString(Constants.ERROR_MSG);
                            if (error.equals("false")) {
                                showDialog(error_message);
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name),
                                        error_message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error..", ": " + e);
                        }
                    }

                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("Errorlist", String.valueOf(error));
                        hideProgressDialog();
                        Utils.showAlert(activity, getString(R.string.app_name),
                                getString(R.string.alert_network));
                    }
                }) {


            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the body: the zone spinner's item goes out as timezone
                // and the format spinner's item as timezone_abbre_name.
                String timezone_abbr = spList.getSelectedItem().toString();
                timezone_abbr2 = spTZ.getSelectedItem().toString();
                Log.e(TAG, "signup click timezone_abbr2 ::>>  " + timezone_abbr2);
                Log.e(TAG, "signup click timezone ::>>  " + timezone_abbr);

                params.put("first_name", edtFirstName.getText().toString().trim());
                params.put("last_name", edtLastName.getText().toString().trim());
                params.put("email_id", edtEmail.getText().toString().trim());
                // Sent trimmed, while the match check before sending used the raw text.
                params.put("password", edtPassword.getText().toString().trim());
                params.put("timezone_abbre_name", timezone_abbr2);
                params.put("timezone", timezone_abbr);
                // mask the password before logging
                Map<String, String> logParams = new HashMap<>(params);
                logParams.put("password", "***");
                Log.e("!_@@ Parms :", "" + logParams);
                return params;
            }
        };
        RequestQueue rQueue = BaseActivity.getRequestQueue(activity);
        rQueue.getCache().clear();

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(request);

    }

    /**
     * Shows the server's signup message. OK flips the current login/signup dialog to its login
     * panel so the new account can log in straight away.
     */
    private void showDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);
        // set title
        alertDialogBuilder.setTitle(getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder.setMessage(message).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                llLogin.setVisibility(View.VISIBLE);
                llRegister.setVisibility(View.GONE);

                tvLogin.setTextColor(Color.parseColor("#ee8f22"));
                tvSignUp.setTextColor(Color.parseColor("#706e6e"));

                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks for confirmation; OK opens LoginActivity and closes this screen, Cancel only closes the
     * alert.
     */
    private void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);
        // set title
        alertDialogBuilder.setTitle(getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder.setMessage("You must log in to continue."
                + "Are you sure you want to login?").setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(activity,
                        LoginActivity.class);
                // If LoginActivity is already in the task, the activities above it are closed and
                // it comes to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        }).setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Stores the page total for the next screen, for example 3 pages gives "3"; it is replaced
     * each time a PDF finishes loading.
     */
    @Override
    public void loadComplete(int nbPages) {
        Log.e((TAG), "loadcomplete: " + nbPages);

        pagecount = String.valueOf(nbPages);

    }

    /**
     * Only logs; the page count used elsewhere comes from loadComplete.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        Log.e((TAG), "onPageChanged: page>> " + page + "pageCount>> " + pageCount);
    }

    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results for its own request code and only with RESULT_OK; any exception
        // inside is printed and the screen is left as it was.
        if (requestCode != REQUEST_CODE_SELECT_IMAGE)
            return;
        String extension = null;

        if (resultCode == RESULT_OK) {
            try {
                String filepath;
                // On Lollipop and below the file must end in ".pdf" or have MIME type
                // "application/pdf". On success it previews the file and resolves a path through
                // ApplicationHelper.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    final Uri uri = data.getData();
                    String mimeType = getContentResolver().getType(uri);


                    Log.e(TAG, "onActivityResult() REQUEST_CODE_SELECT_IMAGE RESULT_OK uri : " + uri
                            + " mimetype " + mimeType);

                    Uri selectedFileUri = data.getData();
                    Log.e(TAG, ":::>>selectedFileUri::: " + selectedFileUri);

                    String mStoragePath = selectedFileUri.toString();
                    // The extension is everything from the last dot, so ".../letter.pdf" gives
                    // ".pdf".
                    int lastIndex = mStoragePath.lastIndexOf('.');
                    if (lastIndex == -1) {
                        ApplicationHelper.showToast(activity, "Please select only pdf file !!!");
                    } else {
                        extension = mStoragePath.substring(lastIndex);
                        Log.e(TAG, "extension: " + extension);
                    }
                    if (!extension.equals(".pdf") && !mimeType.equals("application/pdf")) {
                        Log.e(TAG, "else ext: " + extension);
                        ApplicationHelper.showToast(activity, "Please select only pdf file !!!");
                    } else {
                        Uri imgUri = selectedFileUri;
                        displayFromUri(imgUri);

                        // Set after displayFromUri, so the path that gates Next is known only once
                        // the preview has been requested.
                        getRealPathFromURI = ApplicationHelper.getRealPathFromURI(activity, selectedFileUri);
                    }


                    Log.e(TAG, "::::>>>getRealPathFromURI::: " + getRealPathFromURI);
                } else {
                    final Uri uri = data.getData();

                    // On newer versions only a local filepath is derived and logged; no field is
                    // updated and no preview is drawn.
                    File file = new File(uri.getPath());
                    // A path "/document/primary:Download/letter.pdf" splits into
                    // "/document/primary" and "Download/letter.pdf", and the second part is kept.
                    // A path with no colon throws on index 1 and is caught below.
                    String[] filePath = file.getPath().split(":");
                    filepath = filePath[1];
                    Log.e(TAG, "::>>>filepath: " + filepath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


}
