/*
 * Shows a greeting card as two server-rendered PDFs (inside and outside) and lets the user move on
 * to sending or save the card as a draft. onCreate reads the card JSON, attachments and template
 * id from the launching intent and starts a chain of background tasks: the card data is inserted
 * as a temporary template, each attachment is uploaded against the returned temp id, the server
 * renders the PDFs, and the inside PDF is downloaded and shown in pdfview. The outside PDF is
 * downloaded the first time its tab is tapped. Saving a draft reuses the upload task in a draft
 * mode and then deletes the temporary template, and going back also deletes it. Guests get a
 * login/sign-up dialog whose views, time zone spinners and server calls share the activity's
 * fields and its single click handler.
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
import com.android.volley.Response;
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
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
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

/**
 * Implements the PDF view's page and load callbacks so pdfview reports back to this activity, and
 * View.OnClickListener so the preview buttons and every view in the login/sign-up dialog share the
 * one onClick switch below.
 */
public class GreetingCardPreviewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, View.OnClickListener{

    private static final String TAG = "GreetingCardPreviewAct";
    private LinearLayout llMainpdfview, llInOut;
    private PDFView pdfview;
    private EditText edtTitle;
    private TextView tvNext;
    private ImageView ivSave, ivBack;
    /**
     * filename is the last path segment of the most recent PDF URL and names the local copy; url
     * is the address DownloadingTask reads. str_temp_id and temp_id are set by the insert task.
     * inside_string and outside_string come from the create-PDF reply. The three *_params strings
     * only feed crash logs.
     */
    private String filename = null, url, template_id, via_type, temp_attachment_params, str_json_data, attachmentArray, str_temp_id, outside_string, inside_string, from_screen, template_title, flow, draft_id, error_msg, create_temp_pdf_params, insert_params;
    private Activity activity;
    /**
     * Last page reported by onPageChanged; every later load passes it as defaultPage, so switching
     * between inside and outside keeps the same page index.
     */
    private Integer pageNumber = 0;
    private Button btnOutside, btnInside, btnEnvelope, btnLogin, btnRegister;
    private ProgressDialog progressDialog;
    private Bundle postcardData;
    /**
     * inside and outside act as 0/1 flags telling onClick whether a local file is already cached
     * for that tab. temp_id stays 0 until the insert reply gives a positive id, and the delete
     * calls send whatever it holds.
     */
    private int inside = 0, outside = 0, temp_id;
    /**
     * file is the Lettrix folder, outputFile the last downloaded PDF; downloadPdfContent sets
     * outputFile back to null on any failure, and DownloadingTask reads that to decide whether to
     * show the failure alert.
     */
    private File file, outside_file, inside_file, outputFile;

    /**
     * These dialog fields are only bound inside showDialogForNullUser, so any onClick case that
     * touches them needs that dialog to have been built first.
     */
    private ImageButton imgClose;
    private LinearLayout llLogin, llRegister;
    private TextView tvLogin, tvSignUp, tvPassword;
    private ImageView ivPassVisible, ivPassNotVisible, ivCnfPassVisible, ivCnfPassNotVisible;
    private EditText edtLoginEmail, edtLoginPassword, edtFirstName, edtLastName, edtEmail, edtPassword, edtConfirmPassword, edtEnterEmail;
    private CheckBox chkRemember;
    /**
     * One adapter reference is reused for both spinners; it always holds whichever adapter was
     * created last.
     */
    ArrayAdapter<String> spinnerAdapter;
    private Spinner spTZ, spList;
    /**
     * Static lists outlive this activity instance. timezonedata is replaced by getDataOfTimeZone
     * on each onCreate, while countrydata is cleared and refilled by every time_zone2 call.
     */
    private static ArrayList<String> timezonedata = new ArrayList<>();
    private static ArrayList<String> countrydata = new ArrayList<>();
    /**
     * Normally the login/sign-up dialog; while the forgot-password dialog is open it holds that
     * one instead.
     */
    private Dialog pDialog;
    /**
     * default_timezone_abbr is the device zone's long name plus its short name in brackets,
     * matched against the format spinner; default_timezone is the zone ID matched against the zone
     * list; timezone_abbr2 is the format currently selected and sent to the server.
     */
    private String default_timezone_abbr ,default_timezone, timezone_abbr2;
    private boolean isRemember = false;
    /**
     * Reset by time_zone2 before each zone list load and set once the device zone has been
     * selected, so the spList listener preselects it only one time per load.
     */
    private boolean isZonePreselected = false;
    private View view2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        activity = GreetingCardPreviewActivity.this;
        llMainpdfview = (LinearLayout)findViewById(R.id.llMainpdfview);
        llInOut = (LinearLayout)findViewById(R.id.llInOut);
        pdfview = (PDFView)findViewById(R.id.pdfview);
        edtTitle = (EditText)findViewById(R.id.edtTitle);
        tvNext = (TextView)findViewById(R.id.tvNext);
        ivSave = (ImageView)findViewById(R.id.ivSave);
        ivBack = (ImageView)findViewById(R.id.ivBack);
        view2 = findViewById(R.id.view2);
        btnOutside = (Button)findViewById(R.id.btnOutside);
        btnInside = (Button)findViewById(R.id.btnInside);
        btnEnvelope = (Button)findViewById(R.id.btnEnvelope);
        // The inside tab starts underlined because the first PDF the chain loads is the inside
        // one.
        btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        llInOut.setVisibility(View.VISIBLE);
        btnEnvelope.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        ivBack.setOnClickListener(this);
        btnInside.setOnClickListener(this);
        btnOutside.setOnClickListener(this);


        // The time format list is fetched up front so it is ready when the sign-up pane later
        // builds the spTZ adapter.
        getDataOfTimeZone();

        from_screen = getIntent().getStringExtra("from_screen");
        // from_screen must be present in the intent, since equals is called on it directly; values
        // other than GreetingCard and Skip leave the card fields unset.
        if (from_screen.equals("GreetingCard")){
            flow = getIntent().getStringExtra("flow");
            // For the draft flow the title box is prefilled and draft_id is kept, which turns Save
            // into an update and makes Next report id_avail as yes.
            if (flow != null && flow.equals("draft")){
                String letter_name = getIntent().getStringExtra("letter_name");
                draft_id = getIntent().getStringExtra("draft_id");
                edtTitle.setText(letter_name);
                Log.e(TAG, "::::>>>>draft_id  " + draft_id);
            }

            via_type = getIntent().getStringExtra("via_type");
            // via_type must be present here. For post, the whole extras bundle is kept in
            // postcardData so Next can forward every post-specific key unchanged.
            if (via_type.equals("post")){
                postcardData = getIntent().getExtras();

                str_json_data = postcardData.getString("data_json");
                attachmentArray = postcardData.getString("attachmentArray");

                template_id = postcardData.getString("template_id");
            }else {
                template_id = getIntent().getStringExtra("template_id");
                template_title = getIntent().getStringExtra("template_title");

                str_json_data = getIntent().getStringExtra("data_json");
                attachmentArray = getIntent().getStringExtra("attachmentArray");
            }
        }else if (from_screen.equals("Skip")){
            str_json_data = getIntent().getStringExtra("data_json");
            attachmentArray = getIntent().getStringExtra("attachmentArray");
            template_id = getIntent().getStringExtra("template_id");
            // Cards reached through Skip cannot be saved as drafts, so the save icon is hidden.
            ivSave.setVisibility(View.GONE);
        }

        // Starts the insert, upload, render and download chain only when no insert task is
        // running. template_id must hold a decimal integer string, otherwise parseInt throws here.
        if (asyncInsertTempTemplateData == null || asyncInsertTempTemplateData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncInsertTempTemplateData = new AsyncInsertTempTemplateData(activity, str_json_data, Integer.parseInt(template_id));
            asyncInsertTempTemplateData.execute();
        }

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks must pass: the trimmed text must not be empty and the field must
                // have some length.
                if (!Utils.isEmpty(edtTitle.getText().toString().trim()) && edtTitle.length() > 0) {
                    // A guest is shown the login/sign-up dialog instead of moving on; nothing is
                    // sent.
                    if (Preferences.getUserId() == null ){
                        showDialogForNullUser();
                    }else {
                        Log.e(TAG, ":::>>>> tvNext: " + str_json_data + "\n" + attachmentArray);
                        Intent intent = new Intent(activity, SendingOptionsActivity.class);
                        // Removes the local PDF copy before leaving; since filename is overwritten
                        // on every download, only the file named by the latest loadTempPDF call is
                        // deleted.
                        String mPath1 = Environment.getExternalStorageDirectory() + "/Lettrix/";
                        if (filename != null) {
                            File file1 = new File(mPath1, filename);
                            file1.delete();
                        }
                        intent.putExtra("from_screen", "GreetingCard");
                        intent.putExtra("letter_namee", edtTitle.getText().toString());
                        intent.putExtra("temp_id", str_temp_id);
                        intent.putExtra("str_json_data", str_json_data);
                        intent.putExtra("attachmentArray", attachmentArray);
                        // Defaults to no and is overwritten with yes, together with the draft id,
                        // when this card came from a draft.
                        intent.putExtra("id_avail", "no");
                        if (ApplicationHelper.isStringValid(draft_id)) {
                            intent.putExtra("id_avail", "yes");
                            intent.putExtra("draft_id", draft_id);
                        }

                        // Only the exact value email takes this branch; null or any other value is
                        // treated as post. putExtras copies every key of the original bundle and
                        // replaces any extra already set here under the same name.
                        if ("email".equals(via_type)) {
                            intent.putExtra("via_type", "email");
                            intent.putExtra("template_id", template_id);
                            Log.e(TAG, "::>>>via_post: " + via_type);
                        } else {
                            intent.putExtra("via_type", "post");
                            if (postcardData != null) {
                                intent.putExtras(postcardData);
                            }
                        }
                        Log.e(TAG, "::>>>>> tvnext call" + draft_id + "letter_name: " + edtTitle.getText().toString());
                        startActivity(intent);
                    }
                }else {
                    Utils.showAlert(activity, getString(R.string.app_name), "Please enter title for this Greeting Card.");
                    return;
                }

            }
        });

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check comes first here, so a guest gets the login dialog before the
                // title is checked, which is the reverse of the Next button's order.
                if (Preferences.getUserId() != null ){
                    if (!Utils.isEmpty(edtTitle.getText().toString().trim()) && edtTitle.length() > 0) {
                        showDialogforDraftSave();
                    }else {
                        Utils.showAlert(activity, getString(R.string.app_name), "Please Enter Title for the Pdf.");
                        return;
                    }
                }else {
                    showDialogForNullUser();
                }
            }
        });

        // Plain single-line text with the first letter of each sentence capitalised by the
        // keyboard.
        edtTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

    }

    //<editor-fold desc="afterOnCreate functions">

    private void loadTempPDF(String s) {
        // Starts the download of one rendered PDF; the result arrives asynchronously through
        // DownloadingTask and downloadPdfContent.
        Log.e(TAG, "loadTempPDF()");
        // A null or invalid path, for example inside_string before the create-PDF reply has
        // arrived, returns quietly without any download.
        if (!ApplicationHelper.isStringValid(s)) {
            Log.e(TAG, "loadTempPDF() pdf path not valid !!!");
            return;
        }
        // Without a network connection only a toast is shown and the cached flags stay unchanged,
        // so tapping the tab again retries.
        if (!ApplicationHelper.isNetworkAvailable(activity)) {
            Log.e(TAG, "loadTempPDF() network not available  !!!");
            ApplicationHelper.showToast(activity, "network not available !!");
            return;
        }
        try {
            // Takes everything after the last slash as the local name, for example a path ending
            // in cards/front.pdf gives front.pdf; a path with no slash is used whole.
            filename = s.substring(s.lastIndexOf("/") + 1, (s.length()));
            Log.i(TAG, "doInBackground() source file name " + filename + "::>> " + s);
            activity.getBaseContext().getFilesDir();
            // Building a URL checks the string's form; a malformed address throws, is logged into
            // error_msg and no task starts.
            url = String.valueOf(new URL(s));
            // The task takes its address from the url field set just above, so that field must be
            // assigned before execute.
            new DownloadingTask().execute();
        } catch (Exception e) {
            error_msg = e.getLocalizedMessage();
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * This runs downloadPdfContent off the main thread. The progress dialog from onPreExecute is
     * dismissed when it ends, with an alert when outputFile is not set.
     */
    private class DownloadingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Log.e(TAG, ":::>>>doInBackground: " + url);
            downloadPdfContent(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Both branches close the progress dialog; only a null outputFile, meaning the
            // download failed, adds the failure alert.
            try {
                if(outputFile != null){
                    progressDialog.dismiss();
                }else{
                    progressDialog.dismiss();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 3000);

                    Log.e(TAG, "Download Failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 3000);

                Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This task has no dialog of its own, so it reuses the activity's progressDialog
            // field, replacing whatever instance it held.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.show();
        }
    }

    /**
     * The file is written into a "Lettrix" folder on external storage under the name held in
     * filename. mkdirs does nothing when the folder already exists. Any exception is caught here
     * and resets outputFile to null, so the caller only sees outputFile.
     */
    public void downloadPdfContent(String fileUrl) {
        try {

            // The connection is opened once with connect and the body is then read through a
            // second stream from openStream.
            URL url = new URL(fileUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            String PATH = Environment.getExternalStorageDirectory() + "/Lettrix/";
            file = new File(PATH);
            file.mkdirs();
            outputFile = new File(file, filename);
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = null;

            // Copies in 1024-byte chunks until read returns -1; a 2500-byte PDF is written as
            // 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int len1 = 0;

            try {
                is = url.openStream();
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                // The finally block closes both streams even when reading fails; the exception
                // then reaches the outer catch, which clears outputFile.
                fos.close();
                if (is != null) {
                    is.close();
                }
            }
            // The first finished download is kept as inside_file and the next as outside_file.
            // This matches the tabs because the chain downloads inside_string first and
            // outside_string only when the outside tab is tapped with nothing cached.
            if (inside == 0) {
                inside_file = outputFile;
                inside = 1;
            }else if (outside == 0){
                outside_file = outputFile;
                outside = 1;
            }

            // A final local copy is captured for the runnable because outputFile is a shared field
            // that a later download may change before the UI thread runs it.
            final File downloaded = outputFile;
            // This method runs inside doInBackground, and views may only be touched on the main
            // thread, so loading the PDF is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the file at the remembered page, with vertical swiping, no minimap and
                    // a fully opaque white mask; the activity receives the load and page-change
                    // callbacks.
                    pdfview.fromFile(downloaded)
                            .defaultPage(pageNumber)
                            .swipeVertical(true)
                            .showMinimap(false)
                            .enableSwipe(true)
                            .onLoad(GreetingCardPreviewActivity.this)
                            .onPageChange(GreetingCardPreviewActivity.this)
                            .mask(Color.parseColor("#ffffff"), 255)
                            .load();
                }
            });

            Log.e("--pdf downloaded--ok--", "::>>>>>>>" + fileUrl);

        } catch (Exception e) {
            e.printStackTrace();
            outputFile = null;
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        Log.i(TAG, "loadComplete() page " + nbPages);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Remembering the page here lets the next tab switch open on the same page.
        pageNumber=page;
        Log.i(TAG, "onPageChanged() page " + page  + " count " + pageCount);
    }

    @Override
    public void onBackPressed() {
        showDialogToDeleteTempPdf();
    }

    @Override
    @SuppressLint("ResourceType")
    public void onClick(View view) {
        // The ivBack, btnInside and btnOutside cases are registered in onCreate; every other case
        // belongs to a view of the login/sign-up dialog.
        switch (view.getId()){
            case R.id.ivBack:
                Log.e(TAG, "back finish");
                showDialogToDeleteTempPdf();
                break;

            // Shows the cached inside file when it exists, otherwise downloads it from the path
            // given by the create-PDF reply.
            case R.id.btnInside:
                btnInside.setTextColor(Color.parseColor("#ee8f22"));
                if (inside == 1) {
                    Log.e(TAG, "::>>>inside_file " + inside_file);
                    pdfview.fromFile(inside_file)
                            .defaultPage(pageNumber)
                            .swipeVertical(true)
                            .showMinimap(false)
                            .enableSwipe(true)
                            .onLoad(this)
                            .onPageChange(this)
                            .mask(Color.parseColor("#ffffff"), 255)
                            .load();
                } else {
                    Log.e(TAG, "::>>>inside_string " + inside_string);
                    loadTempPDF(inside_string);
                }

                // The highlight colour and underline move to the tapped tab; clearing uses AND
                // with the inverted flag and setting uses OR, so other paint flags stay as they
                // were.
                btnOutside.setTextColor(Color.parseColor("#706e6e"));
                btnOutside.setPaintFlags(btnOutside.getPaintFlags()  & (~ Paint.UNDERLINE_TEXT_FLAG));
                btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                break;

            case R.id.btnOutside:
                btnOutside.setTextColor(Color.parseColor("#ee8f22"));
                // Same pattern for the outside tab; its first tap triggers the outside download,
                // since only inside_string is loaded automatically.
                if (outside == 1) {
                    Log.e(TAG, "::>>>outside_file " + outside_file);
                    pdfview.fromFile(outside_file)
                            .defaultPage(pageNumber)
                            .swipeVertical(true)
                            .showMinimap(false)
                            .enableSwipe(true)
                            .onLoad(this)
                            .onPageChange(this)
                            .mask(Color.parseColor("#ffffff"), 255)
                            .load();
                } else {
                    Log.e(TAG, "::>>>outside_string " + outside_string);
                    loadTempPDF(outside_string);
                }

                btnInside.setTextColor(Color.parseColor("#706e6e"));
                btnInside.setPaintFlags(btnInside.getPaintFlags()  & (~ Paint.UNDERLINE_TEXT_FLAG));
                btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                break;

            case R.id.imgClose:

                pDialog.dismiss();

                break;

            case R.id.tvLogin:

                // Switches the dialog to the login pane and moves the highlight colour and
                // underline onto the login tab.
                llLogin.setVisibility(View.VISIBLE);
                llRegister.setVisibility(View.GONE);
                tvLogin.setTextColor(Color.parseColor("#ee8f22"));
                tvSignUp.setTextColor(Color.parseColor("#706e6e"));
                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                break;

            case R.id.tvSignUp:

                llRegister.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.GONE);
                tvSignUp.setTextColor(Color.parseColor("#ee8f22"));
                tvLogin.setTextColor(Color.parseColor("#706e6e"));
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                // Opening the sign-up pane fills the time format spinner and then requests the
                // matching time zone list, which needs the network.
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    time_zone();
                    Log.e(TAG, "time_zone call..>>");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }

                break;

            // The forgot-password dialog is 90% of the screen width, for example 972 px on a 1080
            // px wide screen. It replaces the dialog held in pDialog until it is closed, and then
            // pDialog holds the login dialog again.
            case R.id.tvPassword:

                double width = getResources().getDisplayMetrics().widthPixels * 0.90;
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
                pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pDialog.setContentView(R.layout.dialog_forgot_password);
                pDialog.getWindow().setLayout((int) width, LinearLayout.LayoutParams.WRAP_CONTENT);
                pDialog.show();

                // These views belong to the forgot-password dialog; from here on the imgClose
                // field points at its close button rather than the login dialog's.
                Button btnSubmit = (Button) pDialog.findViewById(R.id.btnSubmit);
                edtEnterEmail = (EditText) pDialog.findViewById(R.id.edtEnterEmail);
                imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The email must be non-empty and pass the format check before the request
                        // is sent.
                        if (Utils.isEmpty(edtEnterEmail.getText().toString().trim()) || edtEnterEmail.length() <= 0) {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
                            return;
                        } else if (!Utils.isValidEmail(edtEnterEmail.getText().toString().trim())) {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
                            return;
                        } else {
                            if (Utils.isNetworkAvailable(activity, true, false)) {
                                forgotPassword();
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                                return;
                            }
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

            case R.id.btnLogin:

                // Login checks run in order and stop at the first failure: email present, email
                // well formed, password present.
                if (Utils.isEmpty(edtLoginEmail.getText().toString().trim()) || edtLoginEmail.length() <= 0) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
                    return;
                } else if (!Utils.isValidEmail(edtLoginEmail.getText().toString().trim())) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
                    return;
                } else if (Utils.isEmpty(edtLoginPassword.getText().toString().trim()) || edtLoginPassword.length() <= 0) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password));
                    return;
                } else {
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        login();
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                        return;
                    }
                }

                break;

            case R.id.btnRegister:

                // Sign-up checks run in order and stop at the first failure, each with its own
                // alert; the request is only sent once all of them pass.
                if (Utils.isEmpty(edtFirstName.getText().toString().trim()) || edtFirstName.length() <= 0) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_first_name));
                    return;
                } else if (Utils.isEmpty(edtLastName.getText().toString().trim()) || edtLastName.length() <= 0) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_last_name));
                    return;
                } else if (Utils.isEmpty(edtEmail.getText().toString().trim()) || edtEmail.length() <= 0) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_email));
                    return;
                } else if (!Utils.isValidEmail(edtEmail.getText().toString().trim())) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
                    return;
                } else if (Utils.isEmpty(edtPassword.getText().toString().trim()) || edtPassword.length() <= 0) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password));
                    return;
                } else if (edtPassword.getText().toString().trim().length() < 6) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_password_length));
                    return;
                } else if (Utils.isEmpty(edtConfirmPassword.getText().toString().trim()) || edtConfirmPassword.length() <= 0) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_confirm_pass));
                    return;
                } else if (!edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_pass_not_match));
                    return;
                } else if(spTZ.getSelectedItem().toString().equals("Select Time Format")){
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_time_format));
                    return;
                }else if(spList.getSelectedItem().toString().equals("Select Time Zone")){
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_timeZone));
                    return;
                }else {
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        register();
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                        return;
                    }
                }

                break;

            // The two eye icons swap visibility so only one shows; this one masks the password
            // again.
            case R.id.ivPassVisible:
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivPassNotVisible.setVisibility(View.VISIBLE);
                ivPassVisible.setVisibility(View.GONE);
                break;

            case R.id.ivPassNotVisible:
                // HideReturnsTransformationMethod shows the password as plain text.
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

            default:
                break;

        }
    }

    //</editor-fold>

    public void deleteLetter(final String temp_id, final String source) {
        // Asks the server to delete a temporary card; temp_id here is the JSON array text built
        // from the temp_id field and hides that field inside this method.
        ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest getStringData = new StringRequest(Request.Method.POST, "https://cardservice.example/webservice_new/delete_temp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ dltLtr Resp:>", response + "");
                hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean and getString throw if the key is missing or the body is not
                    // JSON; the catch only logs, and the progress dialog was already hidden above.
                    boolean error = jsonObject.getBoolean(Constants.ERROR);
                    String message = jsonObject.getString(Constants.ERROR_MSG);
                    if (error == false) {
                        // source decides what follows a successful delete: after_draft_save shows
                        // a non-cancelable alert that leads to the home screen, while backpress
                        // closes this screen.
                        if (source.equals("after_draft_save")) {
                            //show alert dialog for draft saved
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(getString(R.string.alert_draft_saved_on_payment));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(activity, HomeActivity.class);
                                            intent.putExtra("from_screen", "way_to_home");
                                            // CLEAR_TOP removes the activities above an existing
                                            // home screen in the task, and finish also closes this
                                            // one.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                            );
                            builder.create().show();

                        } else {
                            dialog.dismiss();
                            finish();
                        }

                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), message);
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
                hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // user_id is only sent for logged-in users; guests send the temp id alone.
                if (Preferences.getUserId() != null){
                    params.put(Constants.TXTUSERID, Preferences.getUserId());
                }
                params.put("temp_id", temp_id);

                Log.e("!_@@ Params :", "" + params);

                return params;
            }
        };
        // Each call uses the shared request queue and clears its cache before adding the request.
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        // A 60000 ms timeout with zero retries and a backoff multiplier of 1 means the request is
        // tried once and may wait up to 60 seconds.
        getStringData.setRetryPolicy(new DefaultRetryPolicy(60000, 0, (float) 1));
        requestQueue.add(getStringData);
    }

    //<editor-fold desc="webservice functions">

    private class AsyncInsertTempTemplateData extends AsyncTask<String, Void, Boolean> {

        /**
         * The task declares its own TAG and progress dialog, hiding the activity's fields, so its
         * dialog is separate from the download dialog.
         */
        private String TAG = "AsyncInsertTempTemplateData";
        private ProgressDialog progressDialog;
        private String responseString, crnt_json_data;
        private int crnt_template_id;
        private Context context;

        /**
         * Only stores the inputs; nothing is sent until execute calls doInBackground.
         */
        public AsyncInsertTempTemplateData(Context context, String crnt_json_data, int crnt_template_id) {
            this.crnt_json_data = crnt_json_data;
            this.crnt_template_id = crnt_template_id;
            this.context = context;
        }

        /**
         * Builds a form body with template_id, data_json and user_id; guests are sent as user 0.
         */
        private RequestBody generateInsertTempTemplateRequest(String json, int template_id) {

            FormBody.Builder builder = new FormBody.Builder();

            builder.add("template_id", String.valueOf(template_id));
            builder.add("data_json", json);
            String user_id = "0";
            if (Preferences.getUserId() != null){
                user_id = Preferences.getUserId();
            }
            builder.add("user_id", user_id);

            // Kept only as text for the crash log written when the reply cannot be parsed.
            insert_params = "{ template_id:" + template_id + "json_data: " + json + "}";

            Log.e(TAG, ":::>>template_id: " + template_id + "json: " + json);
            return builder.build();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // An id of zero or below returns false with no request, and onPostExecute then
                // shows a toast built from the still-null reply.
                if (crnt_template_id < 1) {
                    Log.i(TAG, "doInBackground() crnt_template_id not valid  !!!");
                    return false;
                }
                // A fresh client per run, with connection retries off and a 60 second limit for
                // connecting, writing and reading.
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder().url("https://cardservice.example/webservice_new/insert_temp_template.php")
                        .method("POST", generateInsertTempTemplateRequest(crnt_json_data, crnt_template_id))
                        .build();

                okhttp3.Response response = client.newCall(request).execute();

                // The body is read whatever the HTTP status is; whether the call worked is decided
                // later by parsing the JSON.
                responseString = response.body().string();

            } catch (Exception e) {
                // The exception message stands in for the reply so onPostExecute can show it in a
                // toast.
                responseString = e.getLocalizedMessage();
                e.printStackTrace();
                Log.i(TAG, " doInBackground() response " + responseString);
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.verifying));
            // Neither back nor a touch outside can close the dialog, so the user waits for the
            // reply.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
            if (result) {
                try {
                    Log.i(TAG, "onPostExecute() response : " + responseString);
                    JSONObject jsonObject = null;

                    // An empty reply is not parsed; it only produces a toast and ends the chain.
                    if (!TextUtils.isEmpty(responseString)) {
                        jsonObject = new JSONObject(responseString);
                    }
                    if (jsonObject == null) {
                        ApplicationHelper.showToast(context, responseString);
                        return;
                    }

                    // optBoolean returns false when the key is missing, so a reply without error
                    // is treated as success.
                    boolean error = jsonObject.optBoolean("error");
                    String error_msg = jsonObject.optString("error_msg");
                    if (error) {
                        ApplicationHelper.showToast(context, error_msg);
                        return;
                    }
                    // A missing temp_id throws JSONException and lands in the catch; the raw text
                    // is stored before any check, so Next forwards exactly what the server sent.
                    String temp_id_str = jsonObject.getString("temp_id");
                    str_temp_id = temp_id_str;
                    if (!ApplicationHelper.isStringValid(temp_id_str)){
                        Log.e(TAG, "onPostExecute() temp_id not valid !!!");
                        return;
                    }
                    int temp_id_int = -1;
                    try {
                        // Text that is not a number, or a value of 0 or less, ends the chain
                        // quietly after being logged.
                        temp_id_int = Integer.parseInt(temp_id_str);
                    }catch (Exception e){
                        e.printStackTrace();
                        return;
                    }

                    if (temp_id_int <= 0) {
                        return;
                    }
                    if(TextUtils.isEmpty(crnt_json_data)){
                        Log.e(TAG, "onPostExecute() dataJson not valid !!!");
                        return;
                    }
                    // The activity-wide temp_id is written only after every check passes; the
                    // delete dialog and draft cleanup read it later.
                    GreetingCardPreviewActivity.this.temp_id = temp_id_int;
                    // Starts the upload step in from_upload mode only if no upload task is still
                    // running.
                    if (asyncUploadTempLetterAttachments == null || asyncUploadTempLetterAttachments.getStatus() == Status.FINISHED) {
                        asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(context, temp_id_int, crnt_json_data, "from_upload");
                        asyncUploadTempLetterAttachments.execute();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));
                    // Reports the endpoint and the insert parameters to the crash log for replies
                    // that could not be parsed.
                    new BaseActivity().crashlogwithStringdata(activity, "https://cardservice.example/webservice_new/insert_temp_template.php", insert_params);
                }
            } else {
                ApplicationHelper.showToast(context, responseString);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));
        }
    }

    private AsyncInsertTempTemplateData asyncInsertTempTemplateData;

    private class AsyncUploadTempLetterAttachments extends AsyncTask<Void, Void, Boolean> {

        /**
         * from_where selects the mode: from_upload sends files against a temp id and then renders
         * the PDFs, while from_draft_to_save sends them against a draft id and then deletes the
         * temporary card.
         */
        private String TAG = "AsyncUploadTempLetterAttach";
        private ProgressDialog progressDialog;
        private String responseString;
        private Context crnt_context;
        private int crnt_temp_id;
        private String crnt_json_data;
        private HashMap<String, String> imagesUriMapList;
        /**
         * Set by the first rejected reply; it stops both upload loops and makes onPostExecute stop
         * the chain.
         */
        private boolean isBreaked = false;
        private RequestBody requestBody;
        private String from_where;


        /**
         * The attachment map is built right away on the calling thread from the card JSON's
         * attachments array.
         */
        public AsyncUploadTempLetterAttachments(Context context, int temp_id, String json_data, String tag) {
            Log.i(TAG, "AsyncUploadTempLetterAttachments()");
            crnt_context = context;
            crnt_temp_id = temp_id;
            crnt_json_data = json_data;
            imagesUriMapList = getLetterImagesUriList(crnt_context, crnt_json_data);
            from_where = tag;
        }

        /**
         * Accepts a reply only when it is non-empty, parses to a non-empty JSON object and has
         * error set to false. Bad JSON, a missing error or error_msg key, or an exception message
         * passed as the reply all fall into the catch, which shows alerts and writes a crash log
         * for the current mode's endpoint.
         */
        private boolean isResponseOk(String response) {
            Log.i(TAG, "isResponseOk()");
            if (TextUtils.isEmpty(response)) {
                Log.e(TAG, "isResponseOk() response null or empty");
                ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                return false;
            }
            // response parsing
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.length() < 1) {
                    Log.e(TAG, "isResponseOk() response json null or empty");
                    ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                    return false;
                }
                boolean error = jsonObject.getBoolean("error");
                String error_msg = jsonObject.getString("error_msg");
                if (error) {
                    Log.e(TAG, "isResponseOk() response json error : " + error_msg);
                    ApplicationHelper.showToast(crnt_context, error_msg);
                    return false;
                }
            } catch (Exception e) {
                String error_msg = e.getLocalizedMessage();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
                BaseActivity baseActivity = new BaseActivity();
                // The crash log names the endpoint of the current mode together with the temp or
                // draft id text saved in temp_attachment_params.
                if(from_where.equals("from_upload")){
                    baseActivity.crashlogwithStringdata(activity, "https://cardservice.example/webservice_new/upload_temp_attachment.php", temp_attachment_params);
                }else if (from_where.equals("from_draft_to_save")){
                    baseActivity.crashlogwithStringdata(activity, "https://cardservice.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                }
                Log.e(TAG, "isResponseOk() esception error : " + error_msg);
                e.printStackTrace();
                ApplicationHelper.showToast(crnt_context, error_msg);
                return false;
            }
            return true;
        }

        /**
         * Uploads one file as multipart form data against a temp id and returns the server reply;
         * if anything fails, the exception message is returned in its place, so the caller always
         * gets a string or null to pass to isResponseOk.
         */
        private String sendFileToServerHttp3(Context context, String sourceFileUri, String field_name, int temp_id) {
            Log.e(TAG, "sendFileToServerHttp3()");
            Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourceFileUri);
            Log.e(TAG, "sendFileToServerHttp3() fileNameInServer " + field_name);
            String responseString = null;
            try {
                SocketFactory socketFactory = SocketFactory.getDefault();
                Socket socket = socketFactory.createSocket();
                socket.setKeepAlive(true);
                socket.close();
                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(socketFactory)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                // The file name is the text after the last slash of the source URI.
                String file_name = sourceFileUri.substring(sourceFileUri.lastIndexOf("/") + 1, (sourceFileUri.length()));
                Log.e(TAG, "sendFileToServerHttp3() file_name " + file_name);
                // The extension is taken from the last dot, dot included, and appended to the key:
                // a source ending in IMG_1.jpg with key image1 uploads as image1.jpg. A name with
                // no dot makes substring throw, and the outer catch returns the message.
                String extn = file_name.substring(file_name.lastIndexOf("."), (file_name.length()));
                field_name += extn;
                // The content URI is resolved to a real file path before the file is opened for
                // upload.
                String isContent = ApplicationHelper.getRealPathFromURI(crnt_context, Uri.parse(sourceFileUri));
                String subUri = isContent.substring(0, isContent.lastIndexOf("/") + 1);
                String filePath = context.getFilesDir().toString();
                Log.e(TAG, "sendFileToServerHttp3() isContentUrl changed " + isContent + " filesdir " + filePath + " suburl " + subUri);
                File file = ApplicationHelper.getFileFromUri(context, Uri.parse(isContent));
                // Size in whole kilobytes by integer division, for example 2560 bytes gives 2; it
                // is only logged.
                long file_size = file.length() / 1024;
                String size = String.valueOf(file_size);
                int  l = Integer.parseInt(size);
                Log.e(TAG, "::>>file size: "+l);

                Log.e(TAG, "sendFileToServerHttp3() file path " + file.getCanonicalPath());
                MediaType mediaType = MediaType.parse("image");
                RequestBody requestBody;
                requestBody = RequestBody.create(mediaType, file);
                MediaType TEXT = MediaType.parse("text");
                RequestBody id = RequestBody.create(TEXT, String.valueOf(temp_id));

                // The form has a temp_id part and a part named file whose file name is the key
                // plus extension.
                MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("temp_id", String.valueOf(temp_id), id)
                        .addFormDataPart("file", field_name, requestBody)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://cardservice.example/webservice_new/upload_temp_attachment.php")
                        .post(multipartBody)
                        .build();

                // The inner catch handles failures of the call itself and the outer one failures
                // while preparing the file; both return the exception message instead of a reply.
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

        /**
         * Draft variant of the upload: the media type comes from the resolved file, the id part is
         * draft_id, the file part is uploaded_file and the file name is the source URI's last
         * segment.
         */
        private String sendDraftFileToServerHttp3(Context context, String sourceFileUri, String field_name, String draft_id) {
            Log.e(TAG, "sendDraftFileToServerHttp3");
            Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + sourceFileUri);
            String file_name = sourceFileUri.substring(sourceFileUri.lastIndexOf("/") + 1, (sourceFileUri.length()));
            Log.e(TAG, "sendDraftFileToServerHttp3 file  : " + file_name);
            String responseString = null;
            try {
                SocketFactory socketFactory = SocketFactory.getDefault();
                Socket socket = socketFactory.createSocket();
                socket.setKeepAlive(true);
                socket.close();
                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(socketFactory)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                String type = ApplicationHelper.getMimeType(context, ApplicationHelper.getRealPathFromURI(context, Uri.parse(sourceFileUri)));
                Log.e(TAG, "sendDraftFileToServerHttp3() mimetype " + type);

                File file = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(sourceFileUri))));
                Log.e(TAG, "sendDraftFileToServerHttp3() file path " + file.getAbsolutePath());
                RequestBody requestBody = RequestBody.create(MediaType.parse(type), file);
                RequestBody id = RequestBody.create(MediaType.parse("text/*"), draft_id);
                MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("draft_id", draft_id, id)
                        .addFormDataPart("uploaded_file", file_name, requestBody)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://cardservice.example/webservice_new/draft_image_upload.php")
                        .post(multipartBody)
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

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.i(TAG, "doInBackground()");
            try {
                // A null or empty attachment string skips all uploads. onPostExecute continues
                // the chain unless an upload failed.
                if ((attachmentArray != null) && (attachmentArray.length() > 0 )) {
                    JSONArray jsonArray = new JSONArray(attachmentArray);

                    // attachmentArray is a JSON array of objects. Every key/value pair becomes one
                    // upload, where the key is the form field name and the value is the source
                    // URI. For example, two objects with one key each produce two uploads. The
                    // first reply that isResponseOk rejects stops the rest.
                    for(int i=0; !isBreaked && i<jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Iterator<String> keys = jsonObject.keys();
                        Log.e(TAG, ":::>>keys " + keys.toString() + "::>>>i " + i + "Ary:" + jsonArray.length());
                        while (keys.hasNext() )
                        {
                            String key = keys.next();
                            Log.e(TAG, "key::>> " + key + "value: " + jsonObject.get(key));

                            // Each pair is sent to the endpoint of the current mode, and the id
                            // text for a possible crash log is recorded after the call.
                            if(from_where.equals("from_upload")){
                                responseString = sendFileToServerHttp3(crnt_context, String.valueOf(jsonObject.get(key)), key, crnt_temp_id);
                                temp_attachment_params = String.valueOf("temp_id: " + crnt_temp_id);
                            }else if (from_where.equals("from_draft_to_save")){
                                responseString = sendDraftFileToServerHttp3(crnt_context, String.valueOf(jsonObject.get(key)), key, String.valueOf(crnt_temp_id));
                                temp_attachment_params = String.valueOf("draft_id: " + crnt_temp_id);
                            }
                            // Breaking leaves only the key loop; the outer loop's condition reads
                            // isBreaked and stops there too.
                            if (!isResponseOk(responseString)) {
                                isBreaked = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // If attachmentArray is not valid JSON the method ends here without setting
                // isBreaked, so onPostExecute still moves on to the next step.
                responseString = e.getLocalizedMessage();
                Log.e(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
                return false;
            }
            // The result is only logged by onPostExecute; the next step depends on isBreaked
            // alone.
            return false;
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

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute() result " + result);
            Log.e(TAG, "onPostExecute() response " + responseString);


            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
            // After a rejected upload the chain stops here; isResponseOk has already told the
            // user.
            if (isBreaked) return;

            // In draft mode the temporary card is deleted using the activity's temp_id field, not
            // crnt_temp_id, which holds the new draft id in this mode.
            if (from_where.equals("from_draft_to_save")){
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    ArrayList<Integer> letter_id = new ArrayList<>();
                    letter_id.add(temp_id);
                    String jsonString = ApplicationHelper.getLettterIdJsonArray(letter_id);
                    deleteLetter(jsonString, "after_draft_save");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
            }else {
                // In upload mode the server is asked to render the PDFs for the same temp id.
                asyncCreatePdf = new AsyncCreatePdf(crnt_context, crnt_temp_id);
                asyncCreatePdf.execute();
            }
        }

        /**
         * Returns null for empty JSON, a missing attachments key or an empty array; otherwise maps
         * each key to its resolved file path. A key repeated in later objects replaces the earlier
         * path, and an exception returns whatever was mapped so far.
         */
        public HashMap<String, String> getLetterImagesUriList(Context context, String json) {
            Log.e(TAG, "getLetterImagesUriList()");
            if (TextUtils.isEmpty(json)) {
                Log.e(TAG, "getLetterImagesUriList() letter image uri null or empty");
                return null;
            }
            HashMap<String, String> imagesUriMapList = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.has("attachments")) {
                    return imagesUriMapList;
                }
                JSONArray jobjattach = jsonObject.getJSONArray("attachments");
                if ((jobjattach == null) || (jobjattach.length() < 1)) {
                    Log.e(TAG, "getLetterImagesUriList() jobjattach null or empty");
                    return imagesUriMapList;
                }
                imagesUriMapList = new HashMap<>();
                for (int i = 0; i < jobjattach.length(); i++) {
                    JSONObject eachObject = jobjattach.getJSONObject(i);
                    if (eachObject == null) {
                        continue;
                    }
                    Iterator keyIterator = eachObject.keys();
                    if (keyIterator == null) {
                        continue;
                    }
                    while (keyIterator.hasNext()) {
                        String key = (String) keyIterator.next();
                        String url = eachObject.getString(key);
                        Log.e(TAG, "getLetterImagesUriList() key " + key + " url " + url);
                        String url_path = ApplicationHelper.getRealPathFromURI(activity, Uri
                                .parse(url));
                        Log.e(TAG, "getLetterImagesUriList() url path " + url_path);
                        imagesUriMapList.put(key, url_path);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getLetterImagesUriList() Exception " + e.getLocalizedMessage());
                e.printStackTrace();
            }
            return imagesUriMapList;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
        }
    }

    private AsyncUploadTempLetterAttachments asyncUploadTempLetterAttachments;

    private class AsyncCreatePdf extends AsyncTask<String, Void, Boolean> {

        private String TAG = "AsyncCreatePdf";
        private ProgressDialog progressDialog;
        private String responseString;
        private Context context;
        private int crnt_temp_id;

        /**
         * Holds the temp id to render; the request is only sent from doInBackground.
         */
        public AsyncCreatePdf(Context context, int temp_id) {
            this.crnt_temp_id = temp_id;
            this.context = context;
        }

        /**
         * A form body with the temp id only; the same value is kept as text for the crash log.
         */
        private RequestBody generateCreateTempPDFRequest(int temp_id) {

            FormBody.Builder builder = new FormBody.Builder();

            builder.add("temp_id", String.valueOf(temp_id));
            Log.e(TAG, "::>>temp_id: " + temp_id);
            create_temp_pdf_params = String.valueOf(temp_id);
            return builder.build();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // A temp id of zero or below returns false without any request, leading to a toast
                // of the null reply.
                if (crnt_temp_id < 1) {
                    Log.e(TAG, "doInBackground() crnt_temp_id not valid  !!!");
                    return false;
                }
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder().url("https://cardservice.example/webservice_new/create_temp_pdf.php")
                        .method("POST", generateCreateTempPDFRequest(crnt_temp_id))
                        .build();
                okhttp3.Response response = client.newCall(request).execute();
                responseString = response.body().string();
            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                e.printStackTrace();
                Log.e(TAG, " doInBackground() response " + responseString);
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the base activity's progress helper, which onPostExecute closes with
            // hideProgressDialog.
            ShowProgressDialog(activity, getString(R.string.processing_data));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();
            Log.e(TAG, "onPostExecute() response : " + responseString);
            if (result) {

                try {

                    JSONObject jobjresp = null;
                    if (!TextUtils.isEmpty(responseString)) {
                        jobjresp = new JSONObject(responseString);
                    }
                    if (jobjresp == null) {
                        ApplicationHelper.showToast(context, responseString);
                        return;
                    }
                    // As in the insert task, a missing error key counts as success.
                    boolean error = jobjresp.optBoolean("error");
                    String error_msg = jobjresp.optString("error_msg");
                    if (error) {
                        ApplicationHelper.showToast(context, error_msg);
                        return;
                    }
                    // template_file lists the rendered PDF paths: entry 0 is the inside and entry
                    // 1 the outside. For two entries the loop ends with inside at 0, outside at 1
                    // and temp_pdf_path equal to entry 1. A single entry makes getString(1) throw,
                    // which leads to the alert and crash log below; an empty array leaves
                    // temp_pdf_path null.
                    JSONArray jsonArray = jobjresp.getJSONArray("template_file");
                    String temp_pdf_path = null;
                    for(int i=0; i<jsonArray.length(); i++){
                        temp_pdf_path = jsonArray.getString(i);
                        outside_string = jsonArray.getString(1);
                        inside_string = jsonArray.getString(0);
                        Log.e(TAG, "i: " + i + "temp_pdf_path: " + temp_pdf_path);
                    }
                    // Only the last entry of the array is checked; an empty or invalid one gives
                    // the store-error toast and no download.
                    if (!ApplicationHelper.isStringValid(temp_pdf_path)) {
                        Log.e(TAG, "onPostExecute() temp_pdf_path not valid !!!");
                        ApplicationHelper.showToast(context, "Error in Store pdf");
                        return;
                    }
                    Log.e(TAG, "::>>>outside_string " + outside_string);
                    // Only the inside PDF is loaded here, matching the inside tab underlined in
                    // onCreate; the outside PDF is fetched on its first tap.
                    loadTempPDF(inside_string);

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
                    new BaseActivity().crashlogwithStringdata(activity, "https://cardservice.example/webservice_new/create_temp_pdf.php", create_temp_pdf_params);
                }
            } else {
                ApplicationHelper.showToast(context, responseString);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
        }
    }

    private AsyncCreatePdf asyncCreatePdf;

    //</editor-fold>

    //<editor-fold desc="functions">

    private void showDialogToDeleteTempPdf(){
        // Yes sends the temp id as a one-element JSON array to deleteLetter, which closes the
        // screen on success; with no network only an alert shows and the screen stays. No just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.delete_greeting_preview));
        builder.setPositiveButton(getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            ArrayList<Integer> letter_id = new ArrayList<>();
                            letter_id.add(temp_id);
                            String jsonString = ApplicationHelper.getLettterIdJsonArray(letter_id);
                            deleteLetter(jsonString, "backpress");
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                        }
                    }
                }
        );
        builder.setNegativeButton(getString(android.R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.create().show();
    }

    private void showDialogforDraftSave(){
        // The wording depends on whether a draft id exists, that is, whether the draft is updated
        // or created; yes calls draftUpload when the network is up.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        if (ApplicationHelper.isStringValid(draft_id)) {
            builder.setMessage(getString(R.string.sure_to_update_draft));
        } else {
            builder.setMessage(getString(R.string.sure_to_save_draft));
        }
        builder.setPositiveButton(getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            draftUpload();
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                        }
                    }
                }
        );
        builder.setNegativeButton(getString(android.R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.create().show();
    }

    private void getDataOfTimeZone(){

        // The format list comes from the base class helper through a new instance and replaces the
        // shared static list.
        BaseActivity baseActivity = new BaseActivity();
        timezonedata = baseActivity.gettimeformat(activity);
        Log.e(TAG, "::>>size:" + timezonedata.size());
    }

    private void time_zone() {
        // Selects the format entry that equals the device zone once all spaces are removed on both
        // sides, for example Greenwich Mean Time (GMT) becomes GreenwichMeanTime(GMT); if several
        // entries match, the last one wins.
        spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, timezonedata);
        spTZ.setAdapter(spinnerAdapter);

        boolean match = false;
        String spinnerzone =null;
        for (int i = 0; i < timezonedata.size(); i++) {
            spinnerzone = timezonedata.get(i).replace(" ", "");
            default_timezone_abbr = default_timezone_abbr.replace(" ", "");
            Log.e(TAG, "::>>>>input: " + spinnerzone+ "<>" + default_timezone_abbr);
            if (spinnerzone.equals(default_timezone_abbr.trim())) {
                Log.e(TAG, ":::>>>if enter");
                spTZ.setSelection(i);
                match = true;
            }
        }
        // With no match, a placeholder is put in front once; the contains check keeps the static
        // list from gaining a second copy on later calls. The rebuilt adapter starts on that
        // placeholder.
        if (!match && !timezonedata.contains("Select Time Format")) {
            timezonedata.add(0, "Select Time Format");
            spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, timezonedata);
            spTZ.setAdapter(spinnerAdapter);

        }

        // Then loads the zone list for the current format; timezone_abbr2 holds whatever the spTZ
        // listener last stored.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            Log.e(TAG, "time_zone call..>>" +timezone_abbr2);
            time_zone2(timezone_abbr2);
        } else {
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
        }
    }

    private void time_zone2(final String timezone_abbr2) {
        Log.e(TAG, "time_zone call inn..>>");

        // The shared list is emptied and the one-time preselect flag reset before the request, so
        // stale zones are not shown while waiting.
        countrydata.clear();
        isZonePreselected = false;
        if (spList.getAdapter() != null) ((ArrayAdapter) spList.getAdapter()).notifyDataSetChanged();

        StringRequest getStringData = new StringRequest(Request.Method.POST, "https://cardservice.example/webservice_new/timezone_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "!_@@ TIMEZONE_LIST2 Resp:>" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");

                    if (error == false) {
                        // A null data field leaves the list with only the placeholder, which the
                        // sign-up check rejects.
                        if (jsonObject.isNull("data")) {
                            countrydata.add(0, "Select Time Zone");

                            if (activity == null) return;
                            spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);
                            spList.setAdapter(spinnerAdapter);

                        } else {
                            JSONArray ary = jsonObject.getJSONArray("data");

                            // The list is rebuilt from the country field of each entry; that text
                            // is what is sent later as the timezone.
                            countrydata.clear();
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject job = ary.getJSONObject(i);
                                String country = job.getString("country");
                                countrydata.add(country);
                                Log.e(TAG, "timezonedata country::>> " + country);

                                spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);
                                spList.setAdapter(spinnerAdapter);
                            }

                            boolean match = false;
                            for (int i = 0; i < countrydata.size(); i++) {
                                // Looks for the device zone ID, for example Europe/London, after
                                // trimming; without a match the placeholder is put first.
                                if (countrydata.get(i).trim().equals(default_timezone.trim())) {
                                    spList.setSelection(i);
                                    match = true;
                                }
                            }
                            if (!match) {
                                countrydata.add(0, "Select Time Zone");
                                spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);
                                spList.setAdapter(spinnerAdapter);
                            }

                            if (activity == null) return;

                            Log.e(TAG, " getActivity if ::>> ");
                            // Setting a new adapter moves a Spinner back to its first item, so the
                            // device zone is finally selected by the one-time loop in the spList
                            // listener.
                            spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, countrydata);
                            spList.setAdapter(spinnerAdapter);
                        }
                    } else {
                        // A server error shows its message; JSON problems are sent to Crashlytics,
                        // and a failed request is only logged, leaving the list empty.
                        String error_message = jsonObject.getString(Constants.ERROR_MSG);
                        Utils.showAlert(activity, getString(R.string.app_name), error_message);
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
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The zone list is filtered by the selected time format text.
                params.put("timezone_abbre_name", timezone_abbr2);
                Log.e(TAG, "::::>>>email " + timezone_abbr2);
                return params;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        getStringData.setRetryPolicy(new DefaultRetryPolicy(60000, 0, (float) 1));
        requestQueue.add(getStringData);
    }

    private void login(){

        ShowProgressDialog(activity, getString(R.string.please_wait));
        StringRequest getStringData = new StringRequest(Request.Method.POST, "https://cardservice.example/webservice_new/login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Login Resp:>", response + "");
                hideProgressDialog();
                String error_message;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(Constants.ERROR);
                    error_message = jsonObject.getString(Constants.ERROR_MSG);
                    if (error == false) {
                        // The user fields come from the first element of data; a missing key
                        // throws and shows the network alert.
                        JSONArray jarray = jsonObject.getJSONArray("data");
                        JSONObject obj = jarray.getJSONObject(0);

                        String r_id = obj.getString("r_id");
                        String email_id = obj.getString("email_id");
                        String setup = obj.getString("flag");
                        if (obj.has("is_printer_admin")) {
                            Preferences.setIsPrinterAdmin(obj.getString("is_printer_admin"));
                        }

                        Preferences.setUserId(r_id);
                        Preferences.setUseremail(email_id);
                        // The remember-me preference is written again from isRemember, which the
                        // checkbox listener keeps in step.
                        if(isRemember){
                            Log.e(TAG, "::>>>Checked");
                            Preferences.setRememberMe("1");
                        }else{
                            Log.e(TAG, "::>>>Not Checked");
                            Preferences.setRememberMe(null);
                        }

                        // Closes the login dialog before leaving, since finish follows in both
                        // branches.
                        pDialog.dismiss();

                        // A flag of 1 means the profile is complete, so this screen just closes;
                        // any other value opens profile setup with CLEAR_TOP first.
                        if (setup.equals("1")){
                            Preferences.setProfileSetup("1");
                            finish();

                        }else {
                            Intent intent = new Intent(activity, SetProfileActivity.class);
                            intent.putExtra("from_screen", "way_to_skip_to_finish");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                        }

                    } else {
                        error_message = jsonObject.getString(Constants.ERROR_MSG);
                        Utils.showAlert(activity, getString(R.string.app_name), error_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Errorlist", String.valueOf(error));
                hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Email and password are sent trimmed, together with the device configuration and
                // fixed live_user and device_type values.
                params.put("email_id", edtLoginEmail.getText().toString().trim());
                params.put("password", edtLoginPassword.getText().toString().trim());
                params.put("device_config", ApplicationHelper.getDevice_Config(activity));
                params.put("live_user", "1");
                params.put("device_type", "Android");

                // the password is masked in the log output
                Map<String, String> logParams = new HashMap<>(params);
                logParams.put("password", "***");
                Log.e("!_@@ Parms :", "" + logParams);

                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        getStringData.setRetryPolicy(new DefaultRetryPolicy(60000, 0, (float) 1));
        requestQueue.add(getStringData);
    }

    private void register(){

        ShowProgressDialog(activity, getString(R.string.please_wait));
        StringRequest getStringData = new StringRequest(Request.Method.POST, "https://cardservice.example/webservice_new/signup.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ SignUp Resp:>", response + "");
                hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // error is read as text; getString turns a boolean into its text form, so both
                    // false and the string false take the success branch.
                    String error = jsonObject.getString(Constants.ERROR);
                    String error_message = jsonObject.getString(Constants.ERROR_MSG);
                    if (error.equals("false")) {
                        // On success the server message is shown, and its OK button switches the
                        // dialog back to the login pane.
                        showDialog(error_message);

                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), error_message);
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
                hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both spinner selections are read when the request body is built, and
                // timezone_abbr2 is overwritten with the selected format.
                String timezone = spList.getSelectedItem().toString();
                timezone_abbr2 = spTZ.getSelectedItem().toString();

                Log.e(TAG, "signup click timezone_abbr2 ::>>  "+ timezone_abbr2);
                Log.e(TAG, "signup click timezone ::>>  "+ timezone);

                params.put("first_name", edtFirstName.getText().toString().trim());
                params.put("last_name", edtLastName.getText().toString().trim());
                params.put("email_id", edtEmail.getText().toString().trim());
                params.put("password", edtPassword.getText().toString().trim());
                params.put("timezone_abbre_name", timezone_abbr2);
                params.put("timezone", timezone);

                // the password is masked in the log output
                Map<String, String> logParams = new HashMap<>(params);
                logParams.put("password", "***");
                Log.e("!_@@ Parms :", "" + logParams);

                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        getStringData.setRetryPolicy(new DefaultRetryPolicy(60000, 0, (float) 1));
        requestQueue.add(getStringData);
    }

    private void forgotPassword(){

        ShowProgressDialog(activity, getString(R.string.please_wait));
        StringRequest getStringData = new StringRequest(Request.Method.POST, "https://cardservice.example/webservice_new/forgot_password.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Frgt Pswrd Resp:>", response + "");
                hideProgressDialog();

                try {
                    JSONObject json = new JSONObject(response);
                    boolean error = json.getBoolean(Constants.ERROR);
                    String errorMessage = json.getString(Constants.ERROR_MSG);
                    if (error == false) {
                        // Success needs a non-empty data array whose first object carries a
                        // non-empty message; that message is shown and the forgot-password dialog
                        // is closed, which puts the login dialog back into pDialog.
                        JSONArray data = json.getJSONArray("data");
                        if (data.length() > 0) {
                            JSONObject job = data.getJSONObject(0);
                            if (job != null) {
                                String message = job.getString("message");
                                if (!TextUtils.isEmpty(message)) {
                                    ApplicationHelper.showToast(activity, message);
                                    pDialog.dismiss();
                                } else {
                                    Log.e(TAG, "onPostExecute() message not found ");
                                    ApplicationHelper.showToast(activity, "message not found");
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "onPostExecute() error_message " + errorMessage);
                        ApplicationHelper.showToast(activity, errorMessage);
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
                hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email_id", edtEnterEmail.getText().toString().trim());

                Log.e("!_@@ Parms :", "" + params);

                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        getStringData.setRetryPolicy(new DefaultRetryPolicy(60000, 0, (float) 1));
        requestQueue.add(getStringData);
    }

    private void draftUpload() {

        String url;
        // An existing draft id picks the update endpoint and message; otherwise the card is saved
        // as a new draft.
        if (ApplicationHelper.isStringValid(draft_id)) {
            ShowProgressDialog(activity, getString(R.string.update_draft));
            url = "https://cardservice.example/webservice_new/draft_update.php";
        } else {
            ShowProgressDialog(activity, getString(R.string.saving_as_draft));
            url = "https://cardservice.example/webservice_new/template_data.php";
        }
        StringRequest getStringData = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ draftUpload Resp:>", response + "");
                hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(Constants.ERROR);
                    String error_message = jsonObject.getString(Constants.ERROR_MSG);
                    if (error == false) {
                        // The new draft id must be a decimal integer string; otherwise parseInt
                        // throws and the catch only logs it, so no attachments are uploaded.
                        int draft_id = Integer.parseInt(jsonObject.getString("draft_id"));
                        Log.e(TAG, ":::>>>>draft_id: " + draft_id);
                        // Reuses the upload task in draft mode with the new draft id and the same
                        // card JSON; the files still come from the attachmentArray field.
                        if (asyncUploadTempLetterAttachments == null || asyncUploadTempLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {
                            asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(activity, draft_id, str_json_data, "from_draft_to_save");
                            asyncUploadTempLetterAttachments.execute();
                        }

                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), error_message);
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
                hideProgressDialog();
                // The failure message depends on whether an update or a new save was attempted.
                if (ApplicationHelper.isStringValid(draft_id)) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_draft_update_fail));
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_draft_save_fail));
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // user_id is read from the preferences; the save icon only reaches here for
                // logged-in users. The title is sent untrimmed and draft_id is added only for
                // updates.
                params.put("user_id", Preferences.getUserId());
                params.put("template_id", String.valueOf(template_id));
                params.put("letter_name", edtTitle.getText().toString());
                params.put("data_json", str_json_data);
                if (ApplicationHelper.isStringValid(draft_id)) {
                    params.put("draft_id", draft_id);
                }
                Log.e("!_@@ Parms :", "" + params);

                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        getStringData.setRetryPolicy(new DefaultRetryPolicy(60000, 0, (float) 1));
        requestQueue.add(getStringData);
    }

    //</editor-fold>

    private void showDialog(){
        // OK opens the login screen with CLEAR_TOP and closes this one; Cancel only closes the
        // alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.sure_to_login));
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
        );
        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.create().show();
    }

    public void showDialogforNoUser(){
        // Same prompt and actions as the no-argument showDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.sure_to_login));
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
        );
        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.create().show();
    }

    private void showDialogForNullUser(){

        // The dialog is 90% of the screen width, for example 648 px on a 720 px wide screen.
        double width = getResources().getDisplayMetrics().widthPixels * 0.90;
        // A new dialog is built on every call and all dialog view fields are rebound to it,
        // replacing any earlier instance.
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestWindowFeature has to come before setContentView, because a window feature cannot
        // be requested after content is added.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_login_signup);
        pDialog.getWindow().setLayout((int) width, LinearLayout.LayoutParams.WRAP_CONTENT);
        pDialog.show();

        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
        btnLogin = (Button) pDialog.findViewById(R.id.btnLogin);
        btnRegister = (Button) pDialog.findViewById(R.id.btnRegister);
        tvLogin = (TextView)pDialog.findViewById(R.id.tvLogin);
        tvSignUp = (TextView)pDialog.findViewById(R.id.tvSignUp);
        tvPassword = (TextView)pDialog.findViewById(R.id.tvPassword);
        spTZ = (Spinner)pDialog.findViewById(R.id.spTZ);
        spList = (Spinner)pDialog.findViewById(R.id.spList);
        edtLoginEmail = (EditText)pDialog.findViewById(R.id.edtLoginEmail);
        edtLoginPassword = (EditText)pDialog.findViewById(R.id.edtLoginPassword);
        edtFirstName = (EditText)pDialog.findViewById(R.id.edtFirstName);
        edtLastName = (EditText)pDialog.findViewById(R.id.edtLastName);
        edtEmail = (EditText)pDialog.findViewById(R.id.edtEmail);
        edtPassword = (EditText)pDialog.findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText)pDialog.findViewById(R.id.edtConfirmPassword);
        llLogin = (LinearLayout)pDialog.findViewById(R.id.llLogin);
        llRegister = (LinearLayout)pDialog.findViewById(R.id.llRegister);
        chkRemember = (CheckBox)pDialog.findViewById(R.id.chkRemember);
        ivPassVisible = (ImageView)pDialog.findViewById(R.id.ivPassVisible);
        ivPassNotVisible = (ImageView)pDialog.findViewById(R.id.ivPassNotVisible);
        ivCnfPassVisible = (ImageView)pDialog.findViewById(R.id.ivCnfPassVisible);
        ivCnfPassNotVisible = (ImageView)pDialog.findViewById(R.id.ivCnfPassNotVisible);


        // The dialog opens on the login pane with the login tab highlighted and underlined.
        llLogin.setVisibility(View.VISIBLE);
        llRegister.setVisibility(View.GONE);
        tvLogin.setTextColor(Color.parseColor("#ee8f22"));
        tvSignUp.setTextColor(Color.parseColor("#706e6e"));
        tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
        tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // These views route to the shared onClick switch, which is why its dialog cases depend on
        // this method having run.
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


        // Ticking the box writes remember-me at once and sets isRemember, which login reads again
        // after a successful sign-in.
        chkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String login = null;
                if (isChecked) {
                    isRemember = true;
                    login = "1";
                } else {
                    isRemember = false;
                    login = null;
                }
                Preferences.setRememberMe(login);
            }
        });

        // This listener replaces the one set a few lines above, so the close button cancels the
        // dialog directly instead of going through onClick.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                pDialog.cancel();
            }
        });

        TimeZone defaulttz = TimeZone.getDefault();
        Log.e(TAG, "defaulttz::>> " + defaulttz);
        Log.e(TAG, "defaulttz TimeZone::>>   "+defaulttz.getDisplayName(false, TimeZone.SHORT) + " defaulttz Timezone id ::>> " +defaulttz.getID());

        Log.e(TAG, "::>>>>> defaulttz timezone: " + TimeZone.getDefault().getDisplayName() + "\n" + TimeZone.getDefault().getID() + "\n" + TimeZone.getDefault().getDSTSavings() + "\n" + TimeZone.getDefault().getRawOffset() + "\n" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        // Built as the long display name followed by the short name in brackets, for example
        // Greenwich Mean Time (GMT), so it can match the format spinner's entries.
        default_timezone_abbr = TimeZone.getDefault().getDisplayName() + " (" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")";
        default_timezone = TimeZone.getDefault().getID().trim();

        Log.e(TAG, "default_timezone_abbr TimeZone::>>   "+default_timezone_abbr);
        Log.e(TAG, "default_timezone TimeZone::>>   "+default_timezone);


        spTZ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each format selection, including the one made when an adapter is set, stores
                    // the choice and reloads the zone list for it; any exception, such as a null
                    // view, is caught and ignored.
                    timezone_abbr2 = spTZ.getSelectedItem().toString();
                    Log.e(TAG, "tz timezone_abbre_name >>>> " + timezone_abbr2);
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        time_zone2(timezone_abbr2);
                        Log.e(TAG, "time_zone call..>>");
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                    }

                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_dark_grey));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Also refreshes timezone_abbr2 from the format spinner, then selects the
                    // device zone once per loaded list; isZonePreselected stops the selection this
                    // triggers from repeating it.
                    timezone_abbr2 = spTZ.getSelectedItem().toString();
                    Log.e(TAG, "tz timezone_abbre_name >>>> " + timezone_abbr2);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_dark_grey));

                    for (int i = 0; !isZonePreselected && i < countrydata.size(); i++) {
                        if (countrydata.get(i).trim().equals(default_timezone.trim())) {
                            Log.e(TAG, " countrydata for loop::>> " + default_timezone);
                            spList.setSelection(i);
                            isZonePreselected = true;

                            boolean isSelect = false;
                            isSelect = spList.isSelected();
                            Log.e(TAG, "spinner selected ::>> " + isSelect);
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

    private void showDialog(String error_message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        // Shows the server's sign-up message; OK switches the open login/sign-up dialog to its
        // login pane so the new account can sign in.
        builder.setMessage(error_message);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        llLogin.setVisibility(View.VISIBLE);
                        llRegister.setVisibility(View.GONE);
                        tvLogin.setTextColor(Color.parseColor("#ee8f22"));
                        tvSignUp.setTextColor(Color.parseColor("#706e6e"));
                        tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
                        tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                }
        );
        builder.create().show();
    }
}
