/*
 * Shows a server-rendered PDF preview of a postcard and lets the user go on to sending options,
 * save it as a draft, or discard it. onCreate reads the letter data from the intent and starts a
 * chain of tasks: AsyncInsertTempTemplateData posts the JSON and gets a temp_id,
 * AsyncUploadTempLetterAttachments uploads each attachment against that id, and AsyncCreatePdf
 * asks for the PDF location. loadTempPDF and DownloadingTask then save the PDF to external storage
 * and open it in the PDFView. Saving a draft posts the data with Volley, reruns the attachment
 * upload against the returned draft id, and then deletes the temporary record. When no user is
 * stored, a dialog offers login, sign-up and password recovery; its views live in fields and
 * pDialog always holds whichever custom dialog is on top.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.crashlytics.android.Crashlytics;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPreviewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, View.OnClickListener {

    /**
     * Log tag for the activity's own messages; the inner tasks define their own TAG fields.
     */
    private static final String TAG = "PostPreviewActivity";
    private Spinner spTZ;
    /**
     * Shared by spTZ and spList. Every setAdapter call below builds a fresh adapter, so this field
     * only holds the most recently created one.
     */
    ArrayAdapter<String> spinnerAdapter;
    private LinearLayout llMainpdfview;
    private PDFView pdfview;
    /**
     * edtTitle is bound in onCreate. The others are bound from the login/sign-up dialog or, for
     * edtEnterEmail, from the forgot-password dialog, and they stay null until that dialog is
     * first shown.
     */
    private EditText edtTitle, edtEnterEmail, edtFirstName, edtLastName, edtPassword, edtConfirmPassword, edtEmail;
    private EditText edtLoginEmail, edtLoginPassword;
    private TextView tvNext, tvPassword, tvLogin, tvSignUp;
    /**
     * Last path segment of the PDF location, set by loadTempPDF. It names the local copy in the
     * external storage folder, and tvNext deletes that copy before moving on.
     */
    private String filename = null;
    /**
     * Set to this in onCreate and used as the Context for dialogs, requests and tasks, including
     * from inner classes and callbacks.
     */
    private Activity activity;
    private ImageView ivSave, ivBack, ivPassVisible, ivCnfPassVisible, ivCnfPassNotVisible, ivPassNotVisible;
    private Spinner spList;
    private Button btnLogin, btnRegister;
    private CheckBox chkRemember;
    /**
     * Static, so the list outlives a single activity instance. getDataOfTimeZone replaces it in
     * each onCreate, and time_zone may insert the "Select Time Format" prompt at index 0.
     */
    private static ArrayList<String> timezonedata = new ArrayList<>();
    /**
     * Zone names from the server for the chosen format. time_zone2 clears it at the start of every
     * request and refills it from the reply.
     */
    private static ArrayList<String> countrydata = new ArrayList<>();
    /**
     * insert_params, create_temp_pdf_params and temp_attachment_params are plain-text summaries of
     * the last request, passed to crashlogwithStringdata when a reply cannot be handled.
     * template_id must hold a decimal integer because onCreate parses it.
     */
    private String flow, temp_attachment_params, create_temp_pdf_params, insert_params, template_id;
    /**
     * The whole extras bundle when via_type is "post"; tvNext merges it into the intent for
     * SendingOptionsActivity.
     */
    private Bundle postcardData;
    private String from_screen, timezone_abbr2, error_msg, draft_id;
    private LinearLayout llLogin, llRegister;
    /**
     * default_timezone is the device zone ID and default_timezone_abbr its display label; both are
     * set each time showDialogForNullUser runs and are compared with spinner entries.
     */
    private String via_type, str_temp_id, str_json_data, attachmentArray, default_timezone, default_timezone_abbr;
    /**
     * Task handles. A new task is started only when the field is null or its task has finished,
     * which keeps a second run of the same step from starting while one is in flight.
     */
    private AsyncUploadTempLetterAttachments asyncUploadTempLetterAttachments;
    private AsyncInsertTempTemplateData asyncInsertTempTemplateData;
    private AsyncCreatePdf asyncCreatePdf;
    /**
     * Server id of the temporary record. It stays 0 until AsyncInsertTempTemplateData succeeds and
     * is what deleteLetter receives on back navigation and after a draft save.
     */
    private int temp_id = 0;
    /**
     * The custom dialog currently on top: the login/sign-up dialog, or the forgot-password dialog
     * while that one is open.
     */
    private Dialog pDialog;
    private ImageButton imgClose;

    private String url;
    /**
     * Last page reported by onPageChanged; starting at 0 makes the first load open the first page.
     */
    private Integer pageNumber = 0;
    /**
     * outputFile is set by downloadPdfContent and reset to null on failure, which is how
     * DownloadingTask tells success from failure.
     */
    private File outputFile, file;
    private ProgressDialog progressDialog;
    /**
     * Mirrors the remember checkbox; login writes the remember preference from it after a
     * successful reply.
     */
    private boolean isRemember = false;
    /**
     * Lets the spList listener select the device zone only once after each time_zone2 reset, so
     * later user choices are not overridden.
     */
    private boolean isZonePreselected = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        activity = this;

        llMainpdfview = (LinearLayout) findViewById(R.id.llMainpdfview);
        pdfview = (PDFView) findViewById(R.id.pdfview);
        edtTitle = (EditText) findViewById(R.id.edtTitle);
        tvNext = (TextView) findViewById(R.id.tvNext);
        ivSave = (ImageView) findViewById(R.id.ivSave);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        // Loads the time format list before any dialog can use it; time_zone later binds it to
        // spTZ.
        getDataOfTimeZone();


        // from_screen is required, since equals is called on it directly; any value other than the
        // two handled below leaves the data fields null.
        from_screen = getIntent().getStringExtra("from_screen");

        // Two entry routes: from PostCardActivity, which may carry a draft and always a via_type,
        // or "Skip", which carries only the data and hides the save button.
        if (from_screen.equals("PostCardActivity")) {
            flow = getIntent().getStringExtra("flow");
            if (flow != null) {
                // A draft flow prefills the title and keeps draft_id, so a later save updates that
                // draft and tvNext passes id_avail "yes".
                if (flow.equals("draft")) {
                    String letter_name = getIntent().getStringExtra("letter_name");
                    draft_id = getIntent().getStringExtra("draft_id");
                    edtTitle.setText(letter_name);
                    Log.e("PostPreviewActivity", "::::>>>>draft_id  " + draft_id);
                }
            }

            via_type = getIntent().getStringExtra("via_type");
            // via_type is required on this route. For "post" the whole extras bundle is kept in
            // postcardData so it can be forwarded; both branches read the same three extras.
            if (via_type.equals("post")) {

                postcardData = getIntent().getExtras();

                str_json_data = postcardData.getString("data_json");
                attachmentArray = postcardData.getString("attachmentArray");
                template_id = postcardData.getString("template_id");

            } else {

                template_id = getIntent().getStringExtra("template_id");
                str_json_data = getIntent().getStringExtra("data_json");
                attachmentArray = getIntent().getStringExtra("attachmentArray");

            }


        } else if (from_screen.equals("Skip")) {
            str_json_data = getIntent().getStringExtra("data_json");
            attachmentArray = getIntent().getStringExtra("attachmentArray");
            template_id = getIntent().getStringExtra("template_id");

            // The Skip route cannot save a draft, so the save button is removed from the layout.
            ivSave.setVisibility(View.GONE);
        }


        // Starts the preview chain as soon as the screen opens. template_id must parse as an
        // integer; an id below 1 makes the task return false without sending anything.
        if (asyncInsertTempTemplateData == null || asyncInsertTempTemplateData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncInsertTempTemplateData = new AsyncInsertTempTemplateData(activity, str_json_data, Integer.parseInt(template_id));
            asyncInsertTempTemplateData.execute();
        }

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank title blocks moving on and shows an alert instead.
                if (!Utils.isEmpty(edtTitle.getText().toString().trim()) && edtTitle.length() > 0) {

                    // Without a stored user id the login/sign-up dialog opens instead of moving
                    // on.
                    if (Preferences.getUserId() == null) {

                        showDialogForNullUser();
                    } else {


                        Log.e("PostPreviewActivity", ":::>>>> tvNext: " + str_json_data + "\n" + attachmentArray);
                        Intent intent = new Intent(activity, SendingOptionsActivity.class);


                        // The downloaded preview file is removed from external storage before
                        // leaving; the server record is kept and its id travels on as temp_id.
                        String strDir = Environment.getExternalStorageDirectory() + "/Lettrix/";
                        if (filename != null) {
                            File file = new File(strDir, filename);
                            file.delete();
                        }


                        // from_screen is "PostCardActivity" here on both entry routes, including
                        // Skip.
                        intent.putExtra("from_screen", "PostCardActivity");
                        intent.putExtra("letter_namee", edtTitle.getText().toString());
                        intent.putExtra("temp_id", str_temp_id);
                        intent.putExtra("str_json_data", str_json_data);
                        intent.putExtra("attachmentArray", attachmentArray);
                        // id_avail is "yes" exactly when draft_id is valid, and draft_id is added
                        // only in that case.
                        intent.putExtra("id_avail", "no");

                        if (ApplicationHelper.isStringValid(draft_id)) {
                            intent.putExtra("id_avail", "yes");
                            intent.putExtra("draft_id", draft_id);
                        }

                        // The email route forwards template_id explicitly. Any other via_type,
                        // including null on the Skip route, is sent as "post" with postcardData
                        // merged in when present.
                        if ("email".equals(via_type)) {

                            intent.putExtra("via_type", "email");
                            intent.putExtra("template_id", template_id);
                            Log.e("PostPreviewActivity", "::>>>via_post: " + via_type);

                        } else {
                            intent.putExtra("via_type", "post");
                            if (postcardData != null) {
                                intent.putExtras(postcardData);
                            }
                        }
                        Log.e("PostPreviewActivity", "::>>>>> tvnext call" + draft_id + "letter_name: " + edtTitle.getText().toString());
                        startActivity(intent);
                    }
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), "Please enter title for this Postcard.");
                }

            }
        });

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving a draft needs a stored user and a non-blank title; otherwise the login
                // dialog or an alert appears and nothing is sent.
                if (Preferences.getUserId() != null) {


                    if (!Utils.isEmpty(edtTitle.getText().toString().trim()) && edtTitle.length() > 0) {


                        showDialogforDraftSave();

                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), "Please Enter Title for the Pdf.");
                    }
                } else {
                    showDialogForNullUser();
                }


            }
        });
        // Capitalizes the first letter of each sentence in the title.
        edtTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }


    private void draftUpload() {

        // With a valid draft_id the existing draft is updated, otherwise a new draft is created;
        // the endpoint and the progress text are chosen together.
        String urlString = "";
        if (ApplicationHelper.isStringValid(draft_id)) {
            urlString = "https://service.example/webservice_new/draft_update.php";
            BaseActivity.ShowProgressDialog(activity, getString(R.string.update_draft));
        } else {
            urlString = "https://service.example/webservice_new/template_data.php";
            BaseActivity.ShowProgressDialog(activity, getString(R.string.saving_as_draft));
        }


        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@ draftUpload Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jobjMain = new JSONObject(response);

                            boolean error = jobjMain.getBoolean(Constants.ERROR);
                            String error_msg = jobjMain.getString(Constants.ERROR_MSG);

                            if (!error) {
                                int draft_id = 0;
                                // This local draft_id, parsed from the reply, shadows the field
                                // and is the id the attachments are uploaded against. A
                                // non-numeric value throws and is only logged.
                                draft_id = Integer.parseInt(jobjMain.getString("draft_id"));
                                Log.e(TAG, ":::>>>>draft_id: " + draft_id);

                                // Attachments are uploaded against the draft with
                                // "from_draft_to_save"; when that finishes without failure, the
                                // task deletes the temporary record and offers the way home.
                                if (asyncUploadTempLetterAttachments == null || asyncUploadTempLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {

                                    asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(activity, draft_id, str_json_data, "from_draft_to_save");
                                    asyncUploadTempLetterAttachments.execute();

                                }
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), error_msg);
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
                        BaseActivity.hideProgressDialog();


                        // The failure alert depends on whether an update or a new save was
                        // attempted.
                        if (ApplicationHelper.isStringValid(draft_id)) {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_draft_update_fail));
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_draft_save_fail));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getParams() {

                // Volley calls getParams when it builds the body, so the title and data are read
                // at send time. draft_id is added only for an update.
                Map<String, String> map = new HashMap<>();
                map.put("user_id", Preferences.getUserId());
                map.put("template_id", String.valueOf(template_id));
                map.put("letter_name", edtTitle.getText().toString());
                map.put("data_json", str_json_data);
                if (ApplicationHelper.isStringValid(draft_id)) {
                    map.put("draft_id", draft_id);
                }
                Log.e("!_@@ Parms :", "" + map);
                return map;
            }

        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        // 60 second timeout with zero retries; the multiplier only applies to retries, so a
        // timed-out request fails once and is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(stringRequest);


    }


    private void forgotPassword() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        // Posts the trimmed email typed in the forgot-password dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/webservice_new/forgot_password.php",
                new com.android.volley.Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@_Forgot Pswrd Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jobjMain = new JSONObject(response);

                            boolean error = jobjMain.getBoolean(Constants.ERROR);
                            String error_msg = jobjMain.getString(Constants.ERROR_MSG);

                            // Success needs a non-empty data array whose first object has a
                            // non-empty message. Only then does the toast show and pDialog, the
                            // forgot-password dialog at this point, get dismissed, which puts the
                            // login dialog back into pDialog.
                            if (!error) {

                                JSONArray jsonArrayData = jobjMain.getJSONArray("data");
                                if (jsonArrayData.length() > 0) {

                                    JSONObject resultJsonObject = jsonArrayData.getJSONObject(0);
                                    if (resultJsonObject != null) {

                                        String message = resultJsonObject.getString("message");
                                        if (!TextUtils.isEmpty(message)) {

                                            ApplicationHelper.showToast(activity, message);
                                            pDialog.dismiss();

                                        } else {
                                            // An empty message keeps the forgot-password dialog
                                            // open.
                                            Log.e(TAG, "onPostExecute() message not found ");
                                            ApplicationHelper.showToast(activity, "message not found");
                                        }

                                    }
                                }
                            } else {

                                Log.e(TAG, "onPostExecute() error_message " + error_msg);
                                ApplicationHelper.showToast(activity, error_msg);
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
                        BaseActivity.hideProgressDialog();
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                    }
                }) {

            @Override
            public Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("email_id", edtEnterEmail.getText().toString().trim());


                Log.e("!_@@ Parms :", "" + map);
                return map;
            }

        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(stringRequest);


    }

    private void getDataOfTimeZone() {
        // gettimeformat is called on a newly created BaseActivity, not on this one, and its list
        // replaces the static timezonedata.
        timezonedata = new BaseActivity().gettimeformat(activity);
        Log.e("PostPreviewActivity", "::>>size:" + timezonedata.size());
    }


    private void loadTempPDF(final String file_path) {
        Log.e(TAG, "loadTempPDF()");
        // An invalid path returns silently and a missing network shows only a toast; in both cases
        // no download starts and the preview stays empty.
        if (!ApplicationHelper.isStringValid(file_path)) {
            Log.e(TAG, "loadTempPDF() pdf path not valid !!!");
            return;
        }

        if (!ApplicationHelper.isNetworkAvailable(activity)) {
            Log.e(TAG, "loadTempPDF() network not available  !!!");
            ApplicationHelper.showToast(activity, "network not available !!");
            return;

        }

        try {
            // The file name is everything after the last slash: "a/b/abc.pdf" gives "abc.pdf". A
            // path with no slash keeps the whole string, because lastIndexOf returns -1 and the
            // substring starts at 0.
            filename = file_path.substring(file_path.lastIndexOf("/") + 1, file_path.length());

            Log.i(TAG, "doInBackground() source file name " + filename + "::>> " + file_path);

            String path = String.valueOf(activity.getBaseContext().getFilesDir());
            // Building the URL checks its form; a malformed string throws, stores the message in
            // error_msg and starts no download.
            URL urlLocal = new URL(file_path);
            url = String.valueOf(urlLocal);

            // DownloadingTask reads the url and filename fields, so both must be set before
            // execute.
            new DownloadingTask().execute();

        } catch (Exception e) {
            error_msg = e.getLocalizedMessage();
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }


    }

    private void login() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/webservice_new/login.php",
                new com.android.volley.Response.Listener<String>() {
                    // This error_msg belongs to the listener, separate from the activity's field
                    // of the same name.
                    String error_msg;

                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@ Login Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jobjMain = new JSONObject(response);

                            boolean error = jobjMain.getBoolean(Constants.ERROR);
                            error_msg = jobjMain.getString(Constants.ERROR_MSG);

                            if (!error) {

                                // Reads the first element of data. A missing or empty array
                                // throws, and the catch below logs it and shows an alert.
                                JSONObject jobjData = jobjMain.getJSONArray("data").getJSONObject(0);
                                String r_id = jobjData.getString("r_id");
                                String email_id = jobjData.getString("email_id");
                                String flag = jobjData.getString("flag");

                                // is_printer_admin is stored only when the reply contains it, so
                                // an earlier value stays otherwise.
                                if (jobjData.has("is_printer_admin")) {
                                    Preferences.setIsPrinterAdmin(jobjData.getString("is_printer_admin"));
                                }

                                // Storing the user id is what later lets tvNext and the save
                                // button proceed without the dialog.
                                Preferences.setUserId(r_id);
                                Preferences.setUseremail(email_id);


                                // The remember preference is written again from isRemember, after
                                // the checkbox listener already wrote it on each toggle.
                                if (isRemember) {
                                    Log.e("PostPreviewActivity", "::>>>Checked");
                                    Preferences.setRememberMe("1");
                                } else {
                                    Log.e("PostPreviewActivity", "::>>>Not Checked");
                                    Preferences.setRememberMe(null);
                                }
                                // pDialog is the login dialog here: closing the forgot-password
                                // dialog restores it.
                                pDialog.dismiss();
                                // flag "1" marks a completed profile: this screen just closes and
                                // the previous one shows. Any other flag opens SetProfileActivity
                                // with CLEAR_TOP and closes this screen too.
                                if (flag.equals("1")) {
                                    Preferences.setProfileSetup("1");
                                    finish();
                                } else {
                                    Intent intent = new Intent(activity, SetProfileActivity.class);
                                    intent.putExtra("from_screen", "way_to_skip_to_finish");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                error_msg = jobjMain.getString(Constants.ERROR_MSG);
                                Utils.showAlert(activity, getString(R.string.app_name), error_msg);
                            }


                        } catch (Exception e) {
                            // Any parse error, including a reply without the expected fields, is
                            // shown as the generic network alert.
                            e.printStackTrace();
                            Log.e("error..", ": " + e);
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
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
                map.put("email_id", edtLoginEmail.getText().toString().trim());
                map.put("password", edtLoginPassword.getText().toString().trim());
                // The same fields are sent for every login from this screen: device configuration,
                // live_user "1" and the device type "Android".
                map.put("device_config", ApplicationHelper.getDevice_Config(activity));
                map.put("live_user", "1");
                map.put("device_type", "Android");

                // only the parameter names are logged, the password stays out of the log
                Log.e("!_@@ Parms :", "" + map.keySet());
                return map;
            }

        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(stringRequest);

    }

    private void register() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/webservice_new/signup.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@ SignUp Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jobjMain = new JSONObject(response);

                            // Android's getString turns a JSON boolean into "true" or "false", so
                            // this string comparison works whether the server sends a boolean or a
                            // string.
                            String error = jobjMain.getString(Constants.ERROR);
                            String error_msg = jobjMain.getString(Constants.ERROR_MSG);

                            if (error.equals("false")) {
                                // On success the message is shown and its OK switches the dialog
                                // back to the login tab; the user still has to log in.
                                showDialog(error_msg);
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), error_msg);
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
                        BaseActivity.hideProgressDialog();
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                    }
                }) {

            @Override
            public Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();

                // spList holds the zone and spTZ the time format. Both selections are read at send
                // time, and timezone_abbr2 is updated from spTZ as a side effect.
                String topic = spList.getSelectedItem().toString();
                timezone_abbr2 = spTZ.getSelectedItem().toString();
                Log.e("PostPreviewActivity", "signup click timezone_abbr2 ::>>  " + timezone_abbr2);
                Log.e("PostPreviewActivity", "signup click timezone ::>>  " + topic);


                map.put("first_name", edtFirstName.getText().toString().trim());
                map.put("last_name", edtLastName.getText().toString().trim());
                map.put("email_id", edtEmail.getText().toString().trim());
                map.put("password", edtPassword.getText().toString().trim());
                map.put("timezone_abbre_name", timezone_abbr2);
                map.put("timezone", topic);

                // only the parameter names are logged, the password stays out of the log
                Log.e("!_@@ Parms :", "" + map.keySet());
                return map;
            }

        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(stringRequest);

    }


    /**
     * Asks the user to log in; OK opens LoginActivity with CLEAR_TOP and closes this screen,
     * Cancel only closes the alert.
     */
    private void showDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(activity.getString(R.string.sure_to_login));
        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Shows the sign-up result. OK switches the auth dialog to the login tab with the same styling
     * as the tvLogin case in onClick.
     */
    private void showDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                llLogin.setVisibility(View.VISIBLE);
                llRegister.setVisibility(View.GONE);
                // The active tab gets the first color and an underline; the other gets the second
                // color, and AND with the inverted flag clears its underline without touching
                // other paint flags.
                tvLogin.setTextColor(Color.parseColor("#ee8f22"));
                tvSignUp.setTextColor(Color.parseColor("#706e6e"));
                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            }
        });

        alertDialog.create().show();
    }

    private void showDialogForNullUser() {

        // The dialog is 90% of the screen width, so a 1080 pixel wide screen gives 972 pixels; the
        // height wraps the content.
        int width = getResources().getDisplayMetrics().widthPixels;
        double dWidth = 0.9 * width;
        pDialog = new Dialog(activity);
        // The keyboard stays hidden when the dialog opens, and the transparent window background
        // leaves only the layout's own drawing visible.
        pDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestWindowFeature has to come before setContentView, since the window rejects feature
        // requests once content is set.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        pDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        pDialog.setContentView(R.layout.dialog_login_signup);
        pDialog.getWindow().setLayout((int) (dWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each call builds a new dialog and rebinds every field below to its views, replacing
        // those of any earlier dialog.
        pDialog.show();

        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
        btnLogin = (Button) pDialog.findViewById(R.id.btnLogin);
        btnRegister = (Button) pDialog.findViewById(R.id.btnRegister);
        tvLogin = (TextView) pDialog.findViewById(R.id.tvLogin);
        tvSignUp = (TextView) pDialog.findViewById(R.id.tvSignUp);
        tvPassword = (TextView) pDialog.findViewById(R.id.tvPassword);
        spTZ = (Spinner) pDialog.findViewById(R.id.spTZ);
        spList = (Spinner) pDialog.findViewById(R.id.spList);
        ivPassVisible = (ImageView) pDialog.findViewById(R.id.ivPassVisible);
        ivPassNotVisible = (ImageView) pDialog.findViewById(R.id.ivPassNotVisible);
        ivCnfPassVisible = (ImageView) pDialog.findViewById(R.id.ivCnfPassVisible);
        ivCnfPassNotVisible = (ImageView) pDialog.findViewById(R.id.ivCnfPassNotVisible);
        edtLoginEmail = (EditText) pDialog.findViewById(R.id.edtLoginEmail);
        edtLoginPassword = (EditText) pDialog.findViewById(R.id.edtLoginPassword);
        edtFirstName = (EditText) pDialog.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) pDialog.findViewById(R.id.edtLastName);
        edtEmail = (EditText) pDialog.findViewById(R.id.edtEmail);
        edtPassword = (EditText) pDialog.findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText) pDialog.findViewById(R.id.edtConfirmPassword);
        llLogin = (LinearLayout) pDialog.findViewById(R.id.llLogin);
        llRegister = (LinearLayout) pDialog.findViewById(R.id.llRegister);
        chkRemember = (CheckBox) pDialog.findViewById(R.id.chkRemember);

        // The dialog always opens on the login tab.
        llLogin.setVisibility(View.VISIBLE);
        llRegister.setVisibility(View.GONE);
        tvLogin.setTextColor(Color.parseColor("#ee8f22"));
        tvSignUp.setTextColor(Color.parseColor("#706e6e"));
        tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // These controls route to the activity's onClick switch. imgClose then gets its own
        // listener further down, which replaces this one.
        tvLogin.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvPassword.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivPassVisible.setOnClickListener(this);
        ivPassNotVisible.setOnClickListener(this);
        ivCnfPassVisible.setOnClickListener(this);
        ivCnfPassNotVisible.setOnClickListener(this);


        chkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The remember preference is written on every toggle, before any login succeeds.
                if (isChecked) {

                    isRemember = true;
                    Preferences.setRememberMe("1");

                } else {

                    isRemember = false;
                    Preferences.setRememberMe(null);
                }
            }
        });

        // Cancelling closes whichever dialog pDialog holds at that moment; the fields keep
        // pointing at this dialog's views.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                pDialog.cancel();
            }

        });


        TimeZone defaulttz = TimeZone.getDefault();
        Log.e("PostPreviewActivity", "defaulttz::>> " + defaulttz);
        Log.e("PostPreviewActivity", "defaulttz TimeZone::>>   " + defaulttz.getDisplayName(false, TimeZone.SHORT) + " defaulttz Timezone id ::>> " +
                defaulttz.getID());
        Log.e("PostPreviewActivity", "::>>>>> defaulttz timezone: " + TimeZone.getDefault().getDisplayName() + "\n" + TimeZone.getDefault().getID() + "\n" + TimeZone.getDefault().getDSTSavings() + "\n" + TimeZone.getDefault().getRawOffset() +
                "\n" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        // Display name followed by the short name in parentheses. time_zone strips its spaces in
        // place before comparing it with the format list.
        default_timezone_abbr = TimeZone.getDefault().getDisplayName() + " (" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")";
        // Device zone ID, such as "America/New_York", matched against the server's zone names by
        // time_zone2 and by the spList listener.
        default_timezone = TimeZone.getDefault().getID().trim();


        Log.e("PostPreviewActivity", "default_timezone_abbr TimeZone::>>   " + default_timezone_abbr);
        Log.e("PostPreviewActivity", "default_timezone TimeZone::>>   " + default_timezone);


        // Each format selection, including the one the spinner delivers after an adapter is set,
        // requests the zone list for that format, which clears and refills spList.
        spTZ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    timezone_abbr2 = spTZ.getSelectedItem().toString();
                    Log.e("PostPreviewActivity", "tz timezone_abbre_name >>>> " + timezone_abbr2);
                    /*   country dropdown*/

                    countrydata.size();

                    if (Utils.isNetworkAvailable(activity, true, false)) {

                        time_zone2(timezone_abbr2);
                        Log.e("PostPreviewActivity", "time_zone call..>>");

                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                    }

                    /*   end country dropdown */

                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_dark_grey)); //change spinner text color

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each zone selection refreshes timezone_abbr2 from spTZ and, until the device zone has
        // been selected once after the latest time_zone2 reset, searches countrydata for
        // default_timezone.
        spList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {

                    timezone_abbr2 = spTZ.getSelectedItem().toString();
                    Log.e("PostPreviewActivity", "tz timezone_abbre_name >>>> " + timezone_abbr2);

                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_dark_grey)); //change spinner text color


                    // The flag in the loop condition ends the scan after the first match.
                    // setSelection fires this listener again, and on that call the flag makes the
                    // loop a no-op.
                    for (int i = 0; !isZonePreselected && i < countrydata.size(); i++) {
                        if (countrydata.get(i).trim().equals(default_timezone.trim())) {
                            Log.e("PostPreviewActivity", " countrydata for loop::>> " + default_timezone);
                            spList.setSelection(i);
                            isZonePreselected = true;
                            Log.e("PostPreviewActivity", "spinner selected ::>> " + spList.isSelected());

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Reached only if imgClose still routes here; showDialogForNullUser and the tvPassword
            // case give it their own listeners.
            case R.id.imgClose:
                pDialog.dismiss();
                break;

            // The back arrow behaves like the system back key and asks before deleting the
            // temporary record.
            case R.id.ivBack:
                Log.e(TAG, "back finish");
                showDialogToDeleteTempPdf();
                break;

            // Each password field has two icons and exactly one is visible. ivPassVisible masks
            // the text again; ivPassNotVisible shows it in plain form, since
            // HideReturnsTransformationMethod only hides line breaks.
            case R.id.ivPassVisible:
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivPassNotVisible.setVisibility(View.VISIBLE);
                ivPassVisible.setVisibility(View.GONE);
                break;

            case R.id.ivPassNotVisible:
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

            // Checks run in order and stop at the first failure: email present, email valid,
            // password present, network available. Only when all pass is login called.
            case R.id.btnLogin:
                if (!Utils.isEmpty(edtLoginEmail.getText().toString().trim()) && edtLoginEmail.length() > 0) {

                    if (Utils.isValidEmail(edtLoginEmail.getText().toString().trim())) {

                        if (!Utils.isEmpty(edtLoginPassword.getText().toString().trim()) && edtLoginPassword.length() > 0) {
                            if (Utils.isNetworkAvailable(activity, true, false)) {
                                login();
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                            }
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password));
                        }

                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
                    }

                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
                }
                break;

            case R.id.btnRegister:
                // Checks run in order and stop at the first failure: first name, last name, email
                // present and valid, password present and at least 6 characters, confirmation
                // present and equal, format chosen, zone chosen, network.
                if (!Utils.isEmpty(edtFirstName.getText().toString().trim()) && edtFirstName.length() > 0) {
                    if (!Utils.isEmpty(edtLastName.getText().toString().trim()) && edtLastName.length() > 0) {
                        if (!Utils.isEmpty(edtEmail.getText().toString().trim()) && edtEmail.length() > 0) {
                            if (Utils.isValidEmail(edtEmail.getText().toString().trim())) {

                                if (!Utils.isEmpty(edtPassword.getText().toString().trim()) && edtPassword.length() > 0) {

                                    // The length counts the trimmed text, the same text that is
                                    // sent. Six characters is the minimum.
                                    if (edtPassword.getText().toString().trim().length() >= 6) {
                                        if (!Utils.isEmpty(edtConfirmPassword.getText().toString().trim()) && edtConfirmPassword.length() > 0) {

                                            // The match compares untrimmed text, so leading or
                                            // trailing spaces must be identical in both fields.
                                            if (edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {

                                                // The prompt entries inserted by time_zone and
                                                // time_zone2 count as no selection.
                                                if (!spTZ.getSelectedItem().toString().equals("Select Time Format")) {

                                                    if (!spList.getSelectedItem().toString().equals("Select Time Zone")) {
                                                        if (Utils.isNetworkAvailable(activity, true, false)) {
                                                            register();
                                                        } else {
                                                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                                                        }
                                                    } else {
                                                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_timeZone));
                                                    }

                                                } else {
                                                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_time_format));
                                                }

                                            } else {
                                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_pass_not_match));
                                            }
                                        } else {
                                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_confirm_pass));
                                        }
                                    } else {
                                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password_length));
                                    }
                                } else {
                                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password));
                                }
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
                            }
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
                        }
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_last_name));
                    }
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_first_name));
                }
                break;

            case R.id.tvLogin:
                llLogin.setVisibility(View.VISIBLE);
                llRegister.setVisibility(View.GONE);
                tvLogin.setTextColor(Color.parseColor("#ee8f22"));
                tvSignUp.setTextColor(Color.parseColor("#706e6e"));
                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;

            // Switching to sign-up fills spTZ through time_zone, which in turn requests the zone
            // list; this repeats on every tap of the tab.
            case R.id.tvSignUp:
                llRegister.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.GONE);
                tvSignUp.setTextColor(Color.parseColor("#ee8f22"));
                tvLogin.setTextColor(Color.parseColor("#706e6e"));
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                if (Utils.isNetworkAvailable(activity, true, false)) {
                    time_zone();
                    Log.e("PostPreviewActivity", "time_zone call..>>");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;

            // Replaces pDialog and imgClose with those of the forgot-password dialog. The login
            // dialog stays open underneath, and pDialog points to it again once the
            // forgot-password dialog closes.
            case R.id.tvPassword:
                // Same sizing as the login dialog: 90% of the screen width, height wrapping the
                // content.
                int width = getResources().getDisplayMetrics().widthPixels;
                double dwidth = 0.9 * width;
                final Dialog loginDialog = pDialog;
                pDialog = new Dialog(activity);
                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        pDialog = loginDialog;
                    }
                });
                pDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                pDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

                pDialog.setContentView(R.layout.dialog_forgot_password);
                pDialog.getWindow().setLayout((int) (dwidth), ViewGroup.LayoutParams.WRAP_CONTENT);
                pDialog.show();

                Button btnSubmit = (Button) pDialog.findViewById(R.id.btnSubmit);
                edtEnterEmail = (EditText) pDialog.findViewById(R.id.edtEnterEmail);
                // imgClose is rebound to the forgot-password dialog's button. The login dialog's
                // close button keeps its earlier listener, which cancels whatever pDialog holds
                // when tapped.
                imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.isEmpty(edtEnterEmail.getText().toString().trim()) && edtEnterEmail.length() > 0) {

                            if (Utils.isValidEmail(edtEnterEmail.getText().toString().trim())) {

                                if (Utils.isNetworkAvailable(activity, true, false)) {
                                    forgotPassword();
                                } else {
                                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                                }

                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
                            }
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
                        }
                    }
                });

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {

                        pDialog.cancel();

                    }

                });
                break;
        }
    }

    /**
     * Yes deletes the temporary record through deleteLetter with "backpress", which closes the
     * screen only after a successful reply; No only closes the alert.
     */
    private void showDialogToDeleteTempPdf() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(activity.getString(R.string.delete_postcard_preview));
        alert.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // temp_id is still 0 if the insert step has not succeeded, and 0 is sent as is.
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    ArrayList<Integer> letter_id = new ArrayList<>();
                    letter_id.add(temp_id);
                    deleteLetter(ApplicationHelper.getLettterIdJsonArray(letter_id), "backpress");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }


            }
        });
        alert.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void showDialogforDraftSave() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.app_name));
        // The message differs for updating an existing draft and saving a new one, matching the
        // choice draftUpload makes.
        alert.setMessage(activity.getString(ApplicationHelper.isStringValid(draft_id) ? R.string.update_postcard_as_draft : R.string.save_postcard_as_draft));
        alert.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                if (Utils.isNetworkAvailable(activity, true, false)) {
                    draftUpload();

                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }


            }
        });
        alert.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Fills spTZ from timezonedata and preselects the entry equal to the device's zone label,
     * ignoring spaces. "Pacific Standard Time (PST)" matches "PacificStandardTime(PST)". With no
     * match, "Select Time Format" is inserted first unless already there. timezonedata is static,
     * so the insertion stays in the shared list.
     */
    private void time_zone() {
        // The adapter wraps timezonedata itself, not a copy, so a later insertion into the list
        // also changes what this adapter holds.
        spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, timezonedata);
        spTZ.setAdapter(spinnerAdapter);

        boolean flag = false;

        for (int i = 0; i < timezonedata.size(); i++) {
            String se = timezonedata.get(i).replace(" ", "");
            // default_timezone_abbr is overwritten without spaces on each pass; after the first
            // pass the replace changes nothing.
            default_timezone_abbr = (default_timezone_abbr).replace(" ", "");
            Log.e("PostPreviewActivity", "::>>>>input: " + se + "<>" + default_timezone_abbr);


            // If several entries match, each setSelection call replaces the previous one, so the
            // last match stays selected.
            if (se.equals(default_timezone_abbr.trim())) {
                Log.e("PostPreviewActivity", ":::>>>if enter");
                spTZ.setSelection(i);
                flag = true;
            }
        }

        // The prompt goes in only when nothing matched, so no selected index shifts, and contains
        // keeps it from being added twice to the shared list.
        if (flag == false && !timezonedata.contains("Select Time Format")) {
            timezonedata.add(0, "Select Time Format");
            spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, timezonedata);
            spTZ.setAdapter(spinnerAdapter);
        }

        /*   country dropdown*/

        countrydata.size();

        if (Utils.isNetworkAvailable(activity, true, false)) {

            // timezone_abbr2 holds the last format read by a spinner listener, which may come from
            // an earlier dialog or still be null on the first call.
            time_zone2(timezone_abbr2);
            Log.e("PostPreviewActivity", "time_zone call..>>");

        } else {
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
        }

        /*   end country dropdown */
    }


    private void time_zone2(final String timezone_abbr2) {

        Log.e("PostPreviewActivity", "time_zone call inn..>>");
        // Clears the shared list and resets the preselection flag before the request, so spList
        // shows no entries until the reply arrives.
        countrydata.clear();
        isZonePreselected = false;
        // The existing adapter wraps countrydata directly and is told the list changed, so the
        // spinner stops showing the cleared entries.
        if (spList.getAdapter() != null) ((ArrayAdapter) spList.getAdapter()).notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://service.example/webservice_new/timezone_list.php",
                new com.android.volley.Response.Listener<String>() {
                    String error_msg;

                    @Override
                    public void onResponse(String response) {
                        Log.e("PostPreviewActivity", "!_@@ TIMEZONE_LIST2 Resp:>" + response);
                        try {
                            JSONObject jobjMain = new JSONObject(response);
                            boolean iserror = jobjMain.getBoolean("error");
                            if (!iserror) {
                                if (!jobjMain.isNull("data")) {

                                    JSONArray jsonArray = jobjMain.getJSONArray("data");


                                    // Cleared again when the reply is applied, so a second reply
                                    // replaces the entries instead of appending to them.
                                    countrydata.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jobject = jsonArray.getJSONObject(i);
                                        String country = jobject.getString("country");
                                        countrydata.add(country);
                                        Log.e("PostPreviewActivity", "timezonedata country::>> " + country);
                                        // A new adapter is set after each added entry; the spinner
                                        // ends up with the one built after the last entry.
                                        spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);
                                        spList.setAdapter(spinnerAdapter);


                                    }

                                    boolean isEntered = false;

                                    // Looks for an entry equal to the device zone ID after
                                    // trimming both; the last match is selected. Without a match,
                                    // "Select Time Zone" goes in at index 0.
                                    for (int j = 0; j < countrydata.size(); j++) {
                                        if (countrydata.get(j).trim().equals(default_timezone.trim())) {
                                            Log.e("PostPreviewActivity", " countrydata for loop::>> " + default_timezone);
                                            spList.setSelection(j);
                                            Log.e("PostPreviewActivity", "spinner selected ::>> " + spList.isSelected());
                                            isEntered = true;
                                        }
                                    }

                                    // For example, a device zone absent from the reply adds the
                                    // prompt first, so the list reads "Select Time Zone" followed
                                    // by the server's names.
                                    if (!isEntered) {
                                        Log.e("PostPreviewActivity", " isEntered for::>> ");
                                        countrydata.add(0, "Select Time Zone");
                                        spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);
                                        spList.setAdapter(spinnerAdapter);
                                    }


                                    // activity is a field set in onCreate, and these callbacks
                                    // stop if it is null.
                                    if (activity == null)
                                        return;

                                    Log.e("PostPreviewActivity", " getActivity if ::>> ");
                                    spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);

                                    spList.setAdapter(spinnerAdapter);

                                } else {

                                    // A reply with a null data field still gives a one-item list
                                    // holding only the prompt.
                                    countrydata.add(0, "Select Time Zone");
                                    if (activity == null)
                                        return;

                                    spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);
                                    spList.setAdapter(spinnerAdapter);
                                }

                            } else {
                                // A server-side error shows the server's message and leaves spList
                                // as cleared.
                                error_msg = jobjMain.getString(Constants.ERROR_MSG);
                                Utils.showAlert(activity, getString(R.string.app_name), error_msg);
                            }

                        } catch (JSONException e) {
                            // JSON errors are sent to Crashlytics; spList keeps whatever was
                            // applied before the failure.
                            e.printStackTrace();
                            Crashlytics.logException(e);

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network failures are only logged, and spList stays empty after the
                        // earlier clear.
                        Log.e("PostPreviewActivity", "Errorlist" + error);

                    }
                }) {

            @Override
            public Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();
                // Sends the format passed as the parameter, which shadows the field, so a later
                // selection does not change a request already queued.
                params.put("timezone_abbre_name", timezone_abbr2);


                Log.e("PostPreviewActivity", "::::>>>>email " + timezone_abbr2);
                return params;
            }
        };
        com.android.volley.RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(stringRequest);

    }

    /**
     * letter_id is a JSON array string built by getLettterIdJsonArray. from decides what follows a
     * successful reply; any failure shows an alert and keeps the screen open.
     */
    public void deleteLetter(final String letter_id, final String from) {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/webservice_new/delete_temp.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@ dltLtr Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jobjMain = new JSONObject(response);
                            boolean error = jobjMain.getBoolean(Constants.ERROR);
                            String error_msg = jobjMain.getString(Constants.ERROR_MSG);
                            if (!error) {
                                // "after_draft_save" shows a notice that cannot be cancelled,
                                // whose OK goes to HomeActivity with CLEAR_TOP. Any other value
                                // dismisses BaseActivity.dialog and closes this screen.
                                if (from.equals("after_draft_save")) {

                                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                    alert.setTitle(getString(R.string.app_name));
                                    alert.setMessage(activity.getString(R.string.alert_draft_saved_on_payment));
                                    alert.setCancelable(false);
                                    alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent(activity, HomeActivity.class);
                                            intent.putExtra("from_screen", "way_to_home");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                                    AlertDialog alertDialog = alert.create();
                                    alertDialog.show();
                                } else {
                                    BaseActivity.dialog.dismiss();
                                    finish();
                                }

                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), error_msg);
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
                        BaseActivity.hideProgressDialog();
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));

                    }
                }) {
            @Override
            public Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                // user_id is sent only when a user is stored.
                if (Preferences.getUserId() != null) {
                    map.put(Constants.TXTUSERID, Preferences.getUserId());
                }
                map.put("temp_id", letter_id);
                Log.e("!_@@ Params :", "" + map);
                return map;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }


    /**
     * Called from DownloadingTask on its worker thread. Copies the response into Lettrix/filename
     * on external storage in 1 KB chunks, overwriting a file of that name, then opens it in the
     * viewer. Exceptions are printed and leave outputFile null.
     */
    public void downloadPdfContent(String strurl) {

        try {
            URL url = new URL(strurl);
            // connect throws for an unreachable host before any local file is created; openStream
            // below opens its own connection for the body.
            url.openConnection().connect();

            String fileerul = Environment.getExternalStorageDirectory() + "/Lettrix/";

            file = new File(fileerul);
            // mkdirs creates the folder when missing. If the folder cannot be created, the
            // FileOutputStream below throws and the outer catch clears outputFile.
            file.mkdirs();
            outputFile = new File(file, filename);

            OutputStream output = new FileOutputStream(outputFile);
            byte data[] = new byte[1024];
            int count;
            InputStream input = null;
            try {
                input = url.openStream();


                // read returns -1 at the end of the stream. Each pass writes only count bytes, so
                // a final read of 300 of the 1024 buffer bytes adds 300 bytes.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } finally {
                // Both streams close even when a read or write throws; the exception then reaches
                // the outer catch.
                output.close();
                if (input != null) {
                    input.close();
                }
            }
            // defaultPage reuses the last page reported by onPageChanged, so a reload opens where
            // the reader left off. The mask is plain white at full alpha. The view is loaded on
            // the main thread.
            final File downloaded = outputFile;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pdfview.fromFile(downloaded)
                            .defaultPage(pageNumber)
                            .swipeVertical(true)
                            .showMinimap(false).enableSwipe(true)
                            .onLoad(PostPreviewActivity.this)
                            .onPageChange(PostPreviewActivity.this)
                            .mask(Color.parseColor("#ffffff"), 0xFF)
                            .load();
                }
            });
            Log.e("--pdf downloaded--ok--", "::>>>>>>>" + strurl);

        } catch (Exception e) {
            e.printStackTrace();
            outputFile = null;
        }
    }


    @Override
    public void loadComplete(int nbPages) {
        Log.i(TAG, "loadComplete() page " + nbPages);
    }

    /**
     * Keeps the viewer's current page so the next load can open at it.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        Log.i(TAG, "onPageChanged() page " + page + " count " + pageCount);
    }

    /**
     * System back does not close the screen directly; it asks to delete the temporary record
     * first, and only a successful delete closes it.
     */
    @Override
    public void onBackPressed() {
        showDialogToDeleteTempPdf();
    }

    /**
     * Asks the user to log in; OK opens LoginActivity with CLEAR_TOP and closes this screen,
     * Cancel only closes the alert.
     */
    public void showDialogforNoUser() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.sure_to_login));
        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Shows a progress dialog, downloads on a worker thread, and closes the dialog when done. A
     * failed download, which leaves outputFile null, also shows an alert.
     */
    private class DownloadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the activity's progressDialog field, separate from the one each AsyncTask below
            // keeps for itself.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // outputFile is reset to null when the download fails, and the failure is
                // reported.
                if (outputFile != null) {

                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {


                        }
                    }, 3000);
                    Log.e(TAG, "Download Failed");

                }
            } catch (Exception e) {
                e.printStackTrace();


                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                    }
                }, 3000);

                Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());

            }


            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Runs on the worker thread with the url field set by loadTempPDF; the result is read
            // from outputFile in onPostExecute.
            downloadPdfContent(url);


            return null;
        }

    }

    /**
     * Async task to insert user json data into temp_template
     */

    private class AsyncInsertTempTemplateData extends AsyncTask<String, Void, Boolean> {

        private String TAG = "AsyncInsertTempTemplateData";
        private Context context;
        private String responseString;
        private String crnt_json_data;
        private int crnt_template_id;
        private ProgressDialog progressDialog;

        public AsyncInsertTempTemplateData(final Context context, final String json_data, final int template_id) {
            crnt_json_data = json_data;
            crnt_template_id = template_id;
            this.context = context;
        }

        /**
         * Form fields are template_id, data_json and user_id, with "0" sent when no user is
         * stored. It also records insert_params for the crash log written on a bad reply.
         */
        private RequestBody generateInsertTempTemplateRequest(final String json, final int id) {

            FormBody.Builder formBuilder = new FormBody.Builder();

            formBuilder.add("template_id", String.valueOf(id));
            formBuilder.add("data_json", json);
            formBuilder.add("user_id", Preferences.getUserId() != null ? Preferences.getUserId() : "0");
            insert_params = "{ template_id:" + id + "json_data: " + json + "}";
            Log.e(TAG, ":::>>template_id: " + id + "json: " + json);

            return formBuilder.build();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog that cannot be cancelled stays up for the whole insert request.
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(getString(R.string.verifying));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... params) {

            try {
                // A template id below 1 returns false without sending anything.
                if (crnt_template_id < 1) {

                    Log.i(TAG, "doInBackground() crnt_template_id not valid  !!!");
                    return false;
                }

                // A new client per run, with no retry on connection failure and timeouts taken
                // from Constants.
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://service.example/webservice_new/insert_temp_template.php")
                        .method("POST", generateInsertTempTemplateRequest(crnt_json_data, crnt_template_id))
                        .build();

                okhttp3.Response response = client.newCall(request).execute();
                // true means only that a body was read, whatever the HTTP status; parsing and
                // error checks happen in onPostExecute.
                responseString = response.body().string();
                return true;

            } catch (Exception e) {
                // On an exception its message takes the body's place, and onPostExecute shows it
                // as a toast.
                responseString = e.getLocalizedMessage();
                e.printStackTrace();
                Log.i(TAG, " doInBackground() response " + responseString);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                try {

                    Log.i(TAG, "onPostExecute() response : " + responseString);

                    JSONObject mainObject = null;
                    if (!TextUtils.isEmpty(responseString)) {
                        mainObject = new JSONObject(responseString);
                    }
                    // optBoolean returns false when "error" is absent, so a reply without that
                    // field counts as success.
                    if (null != mainObject) {

                        // error
                        boolean is_error = mainObject.optBoolean("error");
                        String error_msg = mainObject.optString("error_msg");

                        if (!is_error) {

                            // getString throws when temp_id is missing; the catch below shows an
                            // alert and writes a crash log with insert_params.
                            str_temp_id = mainObject.getString("temp_id");

                            // The chain stops unless temp_id is a positive integer: "57"
                            // continues, while "0", "" and "abc" stop here or below without a
                            // message.
                            if (!ApplicationHelper.isStringValid(str_temp_id)) {
                                Log.e(TAG, "onPostExecute() temp_id not valid !!!");
                                return;

                            }

                            int crnt_temp_id = 0;
                            try {
                                crnt_temp_id = Integer.parseInt(str_temp_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            if (crnt_temp_id <= 0) {
                                return;
                            }

                            // Empty letter data also stops the chain before the upload step.
                            if (TextUtils.isEmpty(crnt_json_data)) {
                                Log.e(TAG, "onPostExecute() dataJson not valid !!!");
                                return;

                            }

                            // The only place temp_id is set; deleteLetter later reads it on back
                            // navigation and after a draft save.
                            temp_id = crnt_temp_id;

                            if (asyncUploadTempLetterAttachments == null || asyncUploadTempLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {

                                // Next step: upload attachments with "from_upload"; when that
                                // finishes without failure it starts AsyncCreatePdf with the same
                                // id.
                                asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(this.context, crnt_temp_id, crnt_json_data, "from_upload");
                                asyncUploadTempLetterAttachments.execute();

                            }
                        } else {
                            ApplicationHelper.showToast(this.context, error_msg);

                        }


                    } else {

                        ApplicationHelper.showToast(this.context, responseString);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The crash log records the insert endpoint and the summary stored in
                    // insert_params.
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));
                    new BaseActivity().crashlogwithStringdata(activity, "https://service.example/webservice_new/insert_temp_template.php", insert_params);
                }
            } else {
                ApplicationHelper.showToast(this.context, responseString);

            }

        }

        /**
         * Runs instead of onPostExecute if the task is cancelled, and shows the insert failure
         * alert.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));

        }
    }

    /**
     * Async task to upload attachment images to server
     */

    private class AsyncUploadTempLetterAttachments extends AsyncTask<Void, Void, Boolean> {

        private String TAG = "AsyncUploadTempLetterAttach";
        private Context crnt_context;
        private int crnt_temp_id;
        private HashMap<String, String> imagesUriMapList;
        private ProgressDialog progressDialog;
        /**
         * Set when any upload is rejected or an exception occurs; it stops both loops and keeps
         * onPostExecute from starting the next step.
         */
        private boolean isBreaked = false;
        private RequestBody requestBody;
        private String responseString;
        /**
         * "from_upload" or "from_draft_to_save"; it picks the upload endpoint, the name of the id
         * field and the step that follows.
         */
        private String from_where;
        private String crnt_json_data;

        public AsyncUploadTempLetterAttachments(final Context context, final int temp_id, final String json_data, final String from) {
            Log.i(TAG, "AsyncUploadTempLetterAttachments()");
            crnt_context = context;
            crnt_temp_id = temp_id;
            crnt_json_data = json_data;
            // Built on the calling thread from the "attachments" array in the letter JSON, mapping
            // each key to a resolved path; it is null when there are none.
            imagesUriMapList = getLetterImagesUriList(crnt_context, crnt_json_data);
            from_where = from;
        }

        /**
         * Accepts only a non-empty JSON object whose error is false, and shows a toast with the
         * reason otherwise. A missing error or error_msg throws, and the catch alerts and writes a
         * crash log with temp_attachment_params.
         */
        private boolean isResponseOk(final String response) {
            Log.i(TAG, "isResponseOk()");
            boolean result = false;
            if (TextUtils.isEmpty(response)) {

                Log.e(TAG, "isResponseOk() response null or empty");
                ApplicationHelper.showToast(this.crnt_context, "Error in Upload letter ");
                return result;
            }

            try {
                JSONObject mainJsonObject = new JSONObject(response);
                // An empty object such as {} counts as a failure.
                if (mainJsonObject.length() < 1) {
                    Log.e(TAG, "isResponseOk() response json null or empty");
                    ApplicationHelper.showToast(this.crnt_context, "Error in Upload letter ");
                    return result;
                }

                // Both fields are read before error is checked, so a reply with error false but no
                // error_msg is treated as a failure.
                boolean is_error = mainJsonObject.getBoolean("error");
                String error_msg = mainJsonObject.getString("error_msg");

                if (!is_error) {

                    result = !is_error;

                } else {
                    Log.e(TAG, "isResponseOk() response json error : " + error_msg);
                    ApplicationHelper.showToast(this.crnt_context, error_msg);
                    result = false;
                }

            } catch (Exception e) {

                String errorStr = e.getLocalizedMessage();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));

                if (from_where.equals("from_upload")) {
                    new BaseActivity().crashlogwithStringdata(activity, "https://service.example/webservice_new/upload_temp_attachment.php", temp_attachment_params);
                } else if (from_where.equals("from_draft_to_save")) {
                    new BaseActivity().crashlogwithStringdata(activity, "https://service.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                }

                Log.e(TAG, "isResponseOk() esception error : " + errorStr);
                e.printStackTrace();
                ApplicationHelper.showToast(this.crnt_context, errorStr);
                result = false;

            }
            return result;

        }


        /**
         * Uploads one draft attachment as multipart with a draft_id part and an uploaded_file part
         * named after the last segment of the source URI. Returns the body, or the exception's
         * message when anything fails.
         */
        private String sendDraftFileToServerHttp3(final Context context, final String source_url, final String attachment_key, final String draft_id) {
            Log.e(TAG, "sendDraftFileToServerHttp3");
            String responseString = null;
            Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + source_url);

            String source_file = source_url.substring(source_url.lastIndexOf("/") + 1, source_url.length());
            Log.e(TAG, "sendDraftFileToServerHttp3 file  : " + source_file);

            try {

                SocketFactory sf = SocketFactory.getDefault();
                Socket socket = sf.createSocket();
                socket.setKeepAlive(true);
                socket.close();

                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(sf)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .build();

                // The URI is resolved to a path, the MIME type is taken from that path, and the
                // path is turned back into a File through getFileFromUri.
                String file_real_path = ApplicationHelper.getRealPathFromURI(context, Uri.parse(source_url));

                String mimeType = ApplicationHelper.getMimeType(context, file_real_path);
                Log.e(TAG, "sendDraftFileToServerHttp3() mimetype " + mimeType);

                File crntFile = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(source_url))));

                Log.e(TAG, "sendDraftFileToServerHttp3() file path " + crntFile.getAbsolutePath());

                // The file part is typed with the MIME type found above; the draft id travels as a
                // text part.
                RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), crntFile);
                RequestBody formbody = RequestBody.create(MediaType.parse("text/*"), draft_id);
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("draft_id", draft_id, formbody)
                        .addFormDataPart("uploaded_file", source_file, fileBody)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://service.example/webservice_new/draft_image_upload.php")
                        .post(requestBody)
                        .build();

                try {

                    okhttp3.Response response = client.newCall(request).execute();
                    responseString = response.body().string();
                    Log.e(TAG, "sendDraftFileToServerHttp3() response " + responseString);

                } catch (Exception e) {
                    responseString = e.getLocalizedMessage();
                    Log.e(TAG, "sendDraftFileToServerHttp3() ws Exception " + responseString);
                    e.printStackTrace();
                }

            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                Log.e(TAG, "sendDraftFileToServerHttp3() Exception " + responseString);
                e.printStackTrace();
            }


            return responseString;
        }

        /**
         * Uploads one attachment for a temporary record and returns the body, or the exception's
         * message when anything fails, so isResponseOk always gets the outcome as text.
         */
        private String sendFileToServerHttp3(final Context context, final String source_url, final String attachment_key, final int temp_id) {

            Log.e(TAG, "sendFileToServerHttp3()");
            String responseString = null;
            Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + source_url);
            Log.e(TAG, "sendFileToServerHttp3() fileNameInServer " + attachment_key);


            try {

                SocketFactory sf = SocketFactory.getDefault();
                Socket socket = sf.createSocket();
                socket.setKeepAlive(true);
                socket.close();

                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(sf)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .build();

                String file_name = source_url.substring(source_url.lastIndexOf("/") + 1, source_url.length());

                Log.e(TAG, "sendFileToServerHttp3() file_name " + file_name);

                // The server file name is the attachment key plus the source extension: key "img1"
                // and source name "photo.jpg" give "img1.jpg". A source name without a dot makes
                // substring throw, and that exception's message is returned.
                String fileName = attachment_key.concat(file_name.substring(file_name.lastIndexOf("."), file_name.length()));

                String file_content_url = ApplicationHelper.getRealPathFromURI(this.crnt_context, Uri.parse(source_url));

                String substr = file_content_url.substring(0, file_content_url.lastIndexOf("/") + 1);

                String filesdir = context.getFilesDir().toString();

                Log.e(TAG, "sendFileToServerHttp3() isContentUrl changed " + file_content_url + " filesdir " + filesdir + " suburl " + substr);

                File crntFile = ApplicationHelper.getFileFromUri(context, Uri.parse(file_content_url));


                // Size in whole kilobytes for the log, rounded down: 2500 bytes gives 2.
                String value = String.valueOf(crntFile.length() / 1024);
                int integerValue = Integer.parseInt(value);
                Log.e(TAG, "::>>file size: " + integerValue);

                Log.e(TAG, "sendFileToServerHttp3() file path " + crntFile.getCanonicalPath());

                // The file part is sent as type "image" and the id as type "text", whatever the
                // actual file format.
                RequestBody fileBody = RequestBody.create(MediaType.parse("image"), crntFile);
                RequestBody formbody = RequestBody.create(MediaType.parse("text"), String.valueOf(temp_id));
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("temp_id", String.valueOf(temp_id), formbody)
                        .addFormDataPart("file", fileName, fileBody)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://service.example/webservice_new/upload_temp_attachment.php")
                        .post(requestBody)
                        .build();

                try {

                    okhttp3.Response response = client.newCall(request).execute();
                    responseString = response.body().string();
                    Log.e(TAG, "sendFileToServerHttp3() response " + responseString);

                } catch (Exception e) {
                    responseString = e.getLocalizedMessage();
                    Log.e(TAG, "sendFileToServerHttp3() ws Exception " + responseString);
                    e.printStackTrace();
                }

            } catch (Exception e) {


                responseString = e.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() Exception " + responseString);
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute()");
            progressDialog = new ProgressDialog(crnt_context);
            progressDialog.setMessage(getString(R.string.uploading_attachments));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Sends one request for each key of every object in attachmentArray, in array order. Each
         * key names the file and each value is its source URI. The same crnt_temp_id goes out as
         * temp_id or as draft_id, depending on from_where. A null or empty attachmentArray sends
         * nothing, and an exception or a reply that isResponseOk rejects stops the remaining uploads.
         */
        @Override
        protected Boolean doInBackground(final Void... params) {
            Log.i(TAG, "doInBackground()");

            try {

                // attachmentArray is the activity field, a JSON array of objects whose keys name
                // files and whose values are source URIs.
                if (attachmentArray != null && attachmentArray.length() > 0) {
                    JSONArray jAry = new JSONArray(attachmentArray);
                    JSONObject jsonObject;
                    Log.e(TAG, ":::>>>jAry " + jAry);
                    for (int i = 0; !isBreaked && i < jAry.length(); i++) {
                        jsonObject = jAry.getJSONObject(i);
                        Iterator<?> keys = jsonObject.keys();
                        Log.e(TAG, ":::>>keys " + keys.toString() + "::>>>i " + i + "Ary:" + jAry.length());
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            Log.e(TAG, "key::>> " + key + "value: " + jsonObject.get(key));


                            // temp_attachment_params is refreshed after each send, so a later
                            // crash log names the id in use.
                            if (from_where.equals("from_upload")) {

                                responseString = sendFileToServerHttp3(this.crnt_context, String.valueOf(jsonObject.get(key)), key, crnt_temp_id);
                                temp_attachment_params = String.valueOf("temp_id: " + crnt_temp_id);
                            } else if (from_where.equals("from_draft_to_save")) {
                                responseString = sendDraftFileToServerHttp3(this.crnt_context, String.valueOf(jsonObject.get(key)), key, String.valueOf(crnt_temp_id));
                                temp_attachment_params = String.valueOf("draft_id: " + crnt_temp_id);
                            }
                            // break only leaves the key loop; isBreaked in the outer loop
                            // condition stops the remaining objects.
                            if (!isResponseOk(responseString)) {
                                isBreaked = true;
                                break;
                            }
                        }
                    }


                }
            } catch (Exception e) {
                // Any exception, such as unparsable attachment JSON, stops the uploads, shows the
                // failure alert and writes a crash log for the endpoint that matches from_where.
                responseString = e.getLocalizedMessage();
                isBreaked = true;
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));

                if (from_where.equals("from_upload")) {
                    new BaseActivity().crashlogwithStringdata(activity, "https://service.example/webservice_new/upload_temp_attachment.php", temp_attachment_params);
                } else if (from_where.equals("from_draft_to_save")) {
                    new BaseActivity().crashlogwithStringdata(activity, "https://service.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                }

                Log.e(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
            }
            // The value returned is false on every path; onPostExecute decides from isBreaked
            // instead.
            return false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
        }

        /**
         * The next step starts only when no upload failed; a failure was already shown by
         * isResponseOk or doInBackground.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute() result " + result);
            Log.e(TAG, "onPostExecute() response " + responseString);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isBreaked) return;

            // Draft saves go on to delete the temporary record with "after_draft_save"; preview
            // uploads go on to AsyncCreatePdf with the same id.
            if (from_where.equals("from_draft_to_save")) {
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    ArrayList<Integer> letter_id = new ArrayList<>();
                    letter_id.add(temp_id);
                    deleteLetter(ApplicationHelper.getLettterIdJsonArray(letter_id), "after_draft_save");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }

            } else {
                asyncCreatePdf = new AsyncCreatePdf(crnt_context, crnt_temp_id);
                asyncCreatePdf.execute();
            }
        }

        /**
         * Returns null for empty JSON or a missing or empty attachments array. A parse error
         * partway keeps the entries added so far, and a key repeated across objects keeps its last
         * path.
         */
        public HashMap<String, String> getLetterImagesUriList(final Context context, final String json_data) {
            Log.e(TAG, "getLetterImagesUriList()");

            if (TextUtils.isEmpty(json_data)) {
                Log.e(TAG, "getLetterImagesUriList() letter image uri null or empty");
                return null;
            }

            HashMap<String, String> imagesUriMapList = null;
            try {

                JSONObject jobjMain = new JSONObject(json_data);
                if (!jobjMain.has("attachments")) {
                    return null;
                }

                JSONArray jobjAttachments = jobjMain.getJSONArray("attachments");
                if (null == jobjAttachments || jobjAttachments.length() < 1) {
                    Log.e(TAG, "getLetterImagesUriList() jobjattach null or empty");
                    return null;
                }

                imagesUriMapList = new HashMap<>();

                for (int i = 0; i < jobjAttachments.length(); i++) {

                    JSONObject jobjAttach = jobjAttachments.getJSONObject(i);
                    if (null != jobjAttach) {

                        Iterator<String> iter = jobjAttach.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();

                            String imageUrl = jobjAttach.getString(key);

                            Log.e(TAG, "getLetterImagesUriList() key " + key + " url " + imageUrl);
                            String url = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(imageUrl));
                            Log.e(TAG, "getLetterImagesUriList() url path " + url);

                            imagesUriMapList.put(key, url);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "getLetterImagesUriList() Exception " + e.getLocalizedMessage());
                e.printStackTrace();
            }
            return imagesUriMapList;
        }
    }

    /**
     * Async task to get pdf created using final layout data uploaded on the server
     */

    private class AsyncCreatePdf extends AsyncTask<String, Void, Boolean> {

        private String TAG = "AsyncCreatePdf";
        private Context context;
        private String responseString;
        private int crnt_temp_id;
        private ProgressDialog progressDialog;

        public AsyncCreatePdf(final Context context, final int temp_id) {
            crnt_temp_id = temp_id;
            this.context = context;
        }

        /**
         * The only form field is temp_id; the id is also kept in create_temp_pdf_params for the
         * crash log.
         */
        private RequestBody generateCreateTempPDFRequest(final int id) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("temp_id", String.valueOf(id));
            Log.e(TAG, "::>>temp_id: " + id);
            create_temp_pdf_params = String.valueOf(id);
            return formBuilder.build();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses BaseActivity's shared progress dialog, which onPostExecute hides before reading
            // the reply.
            BaseActivity.ShowProgressDialog(activity, getString(R.string.processing_data));
        }

        @Override
        protected Boolean doInBackground(final String... params) {

            try {

                // An id below 1 returns false without sending anything, and onPostExecute then
                // shows responseString as a toast.
                if (crnt_temp_id < 1) {

                    Log.e(TAG, "doInBackground() crnt_temp_id not valid  !!!");
                    return false;
                }

                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://service.example/webservice_new/create_temp_pdf.php")
                        .method("POST", generateCreateTempPDFRequest(crnt_temp_id))
                        .build();

                // Blocks the worker thread until the reply arrives or a timeout from Constants
                // expires; the body is parsed later on the main thread.
                okhttp3.Response response = client.newCall(request).execute();
                responseString = response.body().string();
                return true;
            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                e.printStackTrace();
                Log.e(TAG, " doInBackground() response " + responseString);
            }
            return false;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            BaseActivity.hideProgressDialog();
            Log.e(TAG, "onPostExecute() response : " + responseString);

            if (result) {

                try {

                    JSONObject mainObject = null;
                    if (!TextUtils.isEmpty(responseString)) {
                        mainObject = new JSONObject(responseString);
                    }
                    // optBoolean returns false when "error" is absent, so a reply without that
                    // field counts as success.
                    if (null != mainObject) {

                        // error
                        boolean is_error = mainObject.optBoolean("error");
                        String error_msg = mainObject.optString("error_msg");

                        if (!is_error) {

                            // template_file holds the PDF location; loadTempPDF downloads it and
                            // shows it in the viewer.
                            String temp_pdf_path = mainObject.getString("template_file");
                            Log.e(TAG, "temp_pdf_path: " + temp_pdf_path);
                            if (!ApplicationHelper.isStringValid(temp_pdf_path)) {
                                Log.e(TAG, "onPostExecute() temp_pdf_path not valid !!!");
                                ApplicationHelper.showToast(this.context, "Error in Store pdf");
                                return;

                            }


                            loadTempPDF(temp_pdf_path);

                        } else {
                            ApplicationHelper.showToast(this.context, error_msg);

                        }
                    } else {

                        ApplicationHelper.showToast(this.context, responseString);

                    }

                } catch (Exception e) {
                    // Any exception here, including a missing template_file, shows the PDF failure
                    // alert and writes a crash log with the id.
                    e.printStackTrace();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
                    new BaseActivity().crashlogwithStringdata(activity, "https://service.example/webservice_new/create_temp_pdf.php", create_temp_pdf_params);
                }
            } else {

                ApplicationHelper.showToast(this.context, responseString);

            }
        }
    }
}
