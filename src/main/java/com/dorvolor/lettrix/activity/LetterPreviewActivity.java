/*
 * Shows a server-rendered PDF preview of a letter built from template JSON, and lets the user go
 * on to sending, save it as a draft, or discard it. onCreate reads the intent, then
 * AsyncInsertTempTemplateData stores the letter as a temporary record. Its onPostExecute starts
 * AsyncUploadTempLetterAttachments, which calls createPdf, whose response feeds loadTempPDF and
 * DownloadingTask into the PDFView. Saving runs draftUpload, then the same upload task in draft
 * mode, then deleteLetter; back and discard also end in deleteLetter. temp_id, filename and url
 * carry results from one step to the next. Without a user id, a login and sign-up dialog with two
 * time-zone spinners appears first.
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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
 * The activity is its own PDFView page-change and load-complete listener and its own click
 * listener. One onClick serves the back icon and every view of the login and sign-up dialog that
 * showDialogForNullUser wires to it. Anonymous listeners handle Next and Save, the spinners and
 * the dialog buttons.
 */
public class LetterPreviewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, View.OnClickListener {
    private static final String TAG = "LetterPreviewActivity";
    /**
     * getLetterImagesUriList overwrites this for each attachment entry it reads, so after a pass
     * it holds the raw URI string of the last entry processed.
     */
    private String file_path;
    private PDFView pdfview;
    /**
     * Local copy of the downloaded preview PDF. downloadPdfContent sets it to null on any failure,
     * and DownloadingTask.onPostExecute reads it to decide whether to show the failure alert.
     */
    private File outputFile;
    /**
     * The Lettrix directory under external storage, assigned and created by downloadPdfContent
     * before the PDF is written into it.
     */
    private File file;
    private EditText edtTitle;
    private TextView tvNext, tvLogin, tvPassword, tvSignUp;
    private ProgressDialog progressDialog;
    /**
     * str_temp_id is the temp id text the server returned, forwarded to SendingOptionsActivity;
     * url is the PDF address downloadPdfContent fetches. timezone_abbr2 holds the selected
     * time-format text, default_timezone_abbr the device zone's long and short display names, and
     * default_timezone the device zone ID.
     */
    private String str_temp_id, url, str_json_data, flow, from_screen, template_id, template_title, via_type, timezone_abbr2,
            draft_id, error_msg, default_timezone_abbr,default_timezone;
    /**
     * The inner tasks and callbacks reach this instance through it. onCreate sets it.
     */
    private Activity activity;
    /**
     * Every intent extra, kept only when via_type is not email, and forwarded whole to
     * SendingOptionsActivity with putExtras.
     */
    private Bundle addressData;
    /**
     * Last path segment of the server PDF path. It stays null until loadTempPDF runs; it then
     * names both the download target and the file that Next deletes.
     */
    private String filename = null;
    /**
     * Starts at 0, so the first load opens on the first page; onPageChanged keeps it current for
     * later reloads.
     */
    private Integer pageNumber = 0;
    private ImageView ivSave, ivBack;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Both lists are static, so every instance shares them. timezonedata is replaced by
     * getDataOfTimeZone and may get a placeholder at index 0 from time_zone; countrydata is
     * cleared and refilled by each time_zone2 call.
     */
    private static ArrayList<String> timezonedata = new ArrayList<>();
    private static ArrayList<String> countrydata = new ArrayList<>();
    /**
     * Kept so that a second run of either task is started only when the field is null or its last
     * run has finished.
     */
    private AsyncInsertTempTemplateData asyncInsertTempTemplateData;
    private AsyncUploadTempLetterAttachments asyncUploadTempLetterAttachments;
    /**
     * Short text summaries of the last request parameters, sent along with the crash logs when an
     * insert or attachment upload fails.
     */
    private String insert_params, temp_attachment_params;
    /**
     * Server id of the temporary record. It stays 0 until the insert response passes every check,
     * and is then sent by createPdf and by both deleteLetter paths.
     */
    private int temp_id;
    /**
     * Holds the login and sign-up dialog built by showDialogForNullUser; while the forgot-password
     * dialog is open it points to that dialog instead.
     */
    private Dialog pDialog;
    private ImageButton imgClose;
    private Button btnLogin, btnRegister;
    private EditText edtLoginEmail, edtLoginPassword, edtEnterEmail;
    private EditText edtFirstName, edtLastName, edtEmail, edtPassword, edtConfirmPassword;
    private LinearLayout llLogin, llRegister, llMainpdfview;
    private CheckBox chkRemember;
    /**
     * Mirrors the remember-me checkbox. login stores "1" or null as the remember-me preference
     * from it after a successful sign-in.
     */
    private boolean isRemember = false;
    /**
     * Cleared by time_zone2 whenever a new zone list is requested, and set by spList's listener
     * once the device zone has been selected, so later user picks are not overridden.
     */
    private boolean isZonePreselected = false;
    private Spinner spTZ, spList;
    private ImageView ivPassVisible, ivPassNotVisible, ivCnfPassVisible, ivCnfPassNotVisible;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Must be set first: getDataOfTimeZone, the tasks and every alert below use activity as
        // their context.
        activity = this;
        llMainpdfview = (LinearLayout) findViewById(R.id.llMainpdfview);
        edtTitle = (EditText) findViewById(R.id.edtTitle);
        tvNext = (TextView) findViewById(R.id.tvNext);
        pdfview = (PDFView) findViewById(R.id.pdfview);
        ivSave = (ImageView) findViewById(R.id.ivSave);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        ivBack.setOnClickListener(this);
        // Only the values TypeLetter and Skip read the template extras below; any other value
        // leaves str_json_data and template_id unset.
        from_screen = getIntent().getStringExtra("from_screen");

        // Fills the shared time-format list now, so it is ready when the sign-up tab later builds
        // the time-format spinner from it.
        getDataOfTimeZone();

        if (from_screen.equals("TypeLetter")) {
            flow = getIntent().getStringExtra("flow");
            if (flow != null) {
                // In the draft flow the saved letter name prefills the title, and draft_id is kept
                // so that Save updates the draft instead of creating one and Next sends id_avail
                // yes.
                if (flow.equals("draft")) {
                    String letter_name = getIntent().getStringExtra("letter_name");
                    draft_id = getIntent().getStringExtra("draft_id");
                    edtTitle.setText(letter_name);
                    Log.e(TAG, "::::>>>>draft_id  " + draft_id);
                }
            }
            via_type = getIntent().getStringExtra("via_type");
            str_json_data = getIntent().getStringExtra("data_json");
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            // For email no address data exists. For post the entire extras bundle, which includes
            // recipient and address_size, becomes addressData.
            if (via_type.equals("email")) {
                Log.e(TAG, "::>>>via_post: " + via_type);
            } else {
                addressData = getIntent().getExtras();
                Log.e(TAG, "\n" + addressData.getString("recipient") + "\n" + "address_size " + addressData.getInt("address_size"));
            }
            Log.e(TAG, ":::>>str_json_data " + str_json_data);
        } else if (from_screen.equals("Skip")) {
            // The Skip path reads the same template data but hides the save icon, so no draft can
            // be made. via_type stays null, so Next sends via_type post with no address extras.
            str_json_data = getIntent().getStringExtra("data_json");
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            ivSave.setVisibility(View.GONE);
            Log.e(TAG, ":::>>str_json_data " + str_json_data);
        }

        // for insert temp template data
        if ((asyncInsertTempTemplateData == null) || (asyncInsertTempTemplateData.getStatus() == AsyncTask.Status.FINISHED)) {
            asyncInsertTempTemplateData = new AsyncInsertTempTemplateData(activity, str_json_data, Integer.parseInt(template_id));
            asyncInsertTempTemplateData.execute();
        }


        // Next needs a non-blank title first and a logged-in user second; without a user it opens
        // the login dialog instead of moving on.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(edtTitle.getText().toString().trim()) || edtTitle.length() < 1) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.enter_title_for_pdf));
                } else {
                    if (Preferences.getUserId() == null) {
                        showDialogForNullUser();
                    } else {
                        Intent intent = new Intent(activity, SendingOptionsActivity.class);
                        // Same folder downloadPdfContent writes to, so filename resolves to the
                        // preview file that was shown.
                        String pdf_path = Environment.getExternalStorageDirectory()
                                + "/Lettrix/";
                        // The local preview is removed before leaving, when loadTempPDF has
                        // set filename.
                        if (filename != null) {
                            File file = new File(pdf_path, filename);
                            file.delete();
                        }

                        // from_screen is always TypeLetter here, whichever screen opened this one;
                        // the temp id, template id and title, the letter name and the JSON go
                        // along.
                        intent.putExtra("from_screen", "TypeLetter");
                        intent.putExtra("temp_id", str_temp_id);
                        intent.putExtra("template_id", template_id);
                        intent.putExtra("template_title", template_title);
                        intent.putExtra("letter_namee", edtTitle.getText().toString());
                        intent.putExtra("str_json_data", str_json_data);

                        // id_avail tells the next screen whether a draft id comes with the intent.
                        if (ApplicationHelper.isStringValid(draft_id)) {
                            intent.putExtra("id_avail", "yes");
                            intent.putExtra("draft_id", draft_id);
                        } else {
                            intent.putExtra("id_avail", "no");
                        }

                        if ("email".equals(via_type)) {
                            intent.putExtra("via_type", "email");
                            Log.e(TAG, "::>>>via_post: " + via_type);
                        } else {
                            intent.putExtra("via_type", "post");
                            if (addressData != null) {
                                intent.putExtras(addressData);
                            }
                        }

                        Log.e(TAG, "::>>>>> tvnext call" + draft_id + "letter_name: " + edtTitle.getText().toString());
                        startActivity(intent);
                    }
                }
            }
        });

        // Save checks the opposite order from Next: the user must be logged in before the title is
        // checked.
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Preferences.getUserId() != null) {
                    if (Utils.isEmpty(edtTitle.getText().toString().trim()) || edtTitle.length() < 1) {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.enter_title_for_pdf));
                    } else {
                        showDialogforDraftSave();
                    }
                } else {
                    showDialogForNullUser();
                }

            }
        });

        // Plain single-line text with the first letter of each sentence capitalised.
        edtTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    /**
     * A throwaway BaseActivity is built only to call gettimeformat with this activity as context;
     * its result replaces the shared static list.
     */
    private void getDataOfTimeZone() {
        BaseActivity bcc = new BaseActivity();
        timezonedata = bcc.gettimeformat(activity);
        Log.e(TAG, "::>>size:" + timezonedata.size());
    }

    /**
     * Loads countrydata through gettimezone for the given abbreviation, then asks the server for
     * the zone list, which time_zone2 clears and refills when it starts.
     */
    private void getDataOfTimeZone2(String timezone_abbre_name) {
        BaseActivity bcc = new BaseActivity();
        countrydata = bcc.gettimezone(activity, timezone_abbre_name);
        Log.e(TAG, "::>>size:" + countrydata.size());
        Log.e(TAG, "::>>size:" + countrydata);
        if (Utils.isNetworkAvailable(activity, true, false)) {
            time_zone2(timezone_abbre_name);
            Log.e(TAG, "time_zone call..>>");
        } else {
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
        }
    }

    /**
     * PDFView callback; the page it reports becomes the default page of the next load.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        this.pageNumber = page;
        Log.e(TAG, "onPageChanged() page " + page + " pageCount " + pageCount);
    }

    /**
     * Wraps downloadPdfContent: a progress dialog opens on the main thread, the download runs on
     * the worker thread, and the dialog is closed when it ends.
     */
    private class DownloadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void unused) {
            // outputFile is null only when downloadPdfContent hit an exception, so the null branch
            // is the failure path.
            try {
                if (outputFile != null) {
                    // The progress dialog is dismissed on both branches; a failed download also
                    // shows an alert.
                    progressDialog.dismiss();

                } else {
                    progressDialog.dismiss();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 3000);

                    Log.e(TAG, "Download Failed");

                }
            } catch (Exception e) {
                e.printStackTrace();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 3000);
                Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());

            }


            super.onPostExecute(unused);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Makes sure the app-private Lettrix directory exists; the PDF itself is written to
            // the external-storage folder built in downloadPdfContent.
            File dir = activity.getDir("Lettrix", MODE_PRIVATE);
            if (!dir.exists())
                dir.mkdirs();
            Log.e(TAG, ":::>>>>DownloadingTask... url to go:>>>> " + url + "<<>>" + unused.toString());
            // The url field set by loadTempPDF is read here on the worker thread; loadTempPDF
            // assigns it before calling execute.
            downloadPdfContent(url);
            return null;
        }
    }

    /**
     * Any failure, network or file, is printed and outputFile reset to null, so the screen keeps
     * whatever it showed before.
     */
    public void downloadPdfContent(String urlToDownload) {
        Log.e(TAG, ":::>>>urlToDownload:>>>> " + urlToDownload);
        try {
            // A malformed URL throws here and reaches the catch, which leaves outputFile null.
            URL url = new URL(urlToDownload);
            Log.e(TAG, "::>>>downloadPdfContent.....url: " + url);
            //create the new connection
            URLConnection ucon = url.openConnection();
            ucon.connect();
            String path = Environment.getExternalStorageDirectory() + "/Lettrix/";

            // mkdirs creates the Lettrix folder and any missing parents; an existing folder is
            // left as it is.
            file = new File(path);
            file.mkdirs();
            // outputFile is assigned before any byte is written and reset to null when the
            // download fails; onPostExecute reads it to tell success from failure.
            outputFile = new File(file, filename);

            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = null;
            try {
                is = url.openStream();
                // The body is copied in 1024-byte chunks until read returns -1 at end of stream;
                // only the bytes actually read are written each time.
                byte[] buffer = new byte[1024];
                int byteRead;
                while ((byteRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteRead);
                }
            } finally {
                // The finally block closes both streams whether or not the copy succeeded.
                fos.close();
                if (is != null) {
                    is.close();
                }
            }
            // defaultPage(pageNumber) reopens on the page last reported to onPageChanged, so a
            // reload keeps the reader's place. The view is loaded on the main thread.
            final File downloaded = outputFile;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pdfview
                            .fromFile(downloaded).defaultPage(pageNumber)
                            .swipeVertical(true)
                            .showMinimap(false)
                            .enableSwipe(true)
                            .onLoad(LetterPreviewActivity.this)
                            .onPageChange(LetterPreviewActivity.this).mask(Color.parseColor("#ffffff"), 255)
                            .load();
                }
            });

            Log.e("--pdf downloaded--ok--", "::>>>>>>>" + urlToDownload);

        } catch (Exception e) {
            e.printStackTrace();
            // Reset so DownloadingTask.onPostExecute reports the failure; a partly written file
            // may stay on disk under filename.
            outputFile = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it asks whether to delete the temporary preview, and only a
        // successful delete request finishes the activity.
        showDialogToDeleteTempPdf();
    }

    /**
     * Reads the attachments array of the letter JSON and maps each file's base name to its real
     * path. The result is null for empty JSON, a missing attachments key or an empty array.
     */
    public HashMap<String, String> getLetterImagesUriList(Context context, String dataJson) {
        Log.e(TAG, "getLetterImagesUriList()");
        HashMap<String, String> attachUriMapList = null;
        if (TextUtils.isEmpty(dataJson)) {
            Log.e(TAG, "getLetterImagesUriList() letter image uri null or empty");
            return attachUriMapList;
        }

        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            if (!jsonObject.has("attachments")) {
                return attachUriMapList;
            }
            JSONArray jobjattach = jsonObject.getJSONArray("attachments");
            if ((jobjattach == null) || (jobjattach.length() < 1)) {
                Log.e(TAG, "getLetterImagesUriList() jobjattach null or empty");
                return attachUriMapList;
            }

            attachUriMapList = new HashMap<>();
            JSONObject cellJsonObj;
            // Each array element is an object whose values are URI strings; its keys serve only to
            // reach those values.
            for (int iR = 0; iR < jobjattach.length(); iR++) {
                cellJsonObj = jobjattach.getJSONObject(iR);
                if (cellJsonObj == null) {
                    continue;
                }
                Iterator<String> keys = cellJsonObj.keys();
                if (keys == null) {
                    continue;
                }
                while (keys.hasNext()) {
                    String key = keys.next();
                    String cellUrl = cellJsonObj.getString(key);
                    Log.e(TAG, "getLetterImagesUriList() key " + key + " url " + cellUrl);

                    file_path = cellUrl;

                    // The URI is resolved to a real file path before naming. Example: a path
                    // ending in photo.jpg gives the last segment photo.jpg and the map key photo.
                    String realUrlPath = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(cellUrl));
                    Log.e(TAG, "getLetterImagesUriList() url path " + realUrlPath);

                    Uri uri = Uri.parse(realUrlPath);
                    String uriPath = uri.getLastPathSegment();

                    // A segment with no dot makes lastIndexOf return -1 and substring throw; the
                    // catch then returns the map as built so far.
                    String fileNameToSave = uriPath.substring(0, uriPath.lastIndexOf('.'));

                    // Keys are base names, so two files named photo.jpg in different folders share
                    // one entry and the later one wins.
                    attachUriMapList.put(fileNameToSave, realUrlPath);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getLetterImagesUriList() Exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        // An exception partway returns the partly filled map, since it was created before the loop
        // began.
        return attachUriMapList;
    }

    /**
     * Uploads every attachment of the letter one at a time. from_upload sends them against the
     * temporary record; from_draft_to_save sends them against a draft id. When it finishes it
     * either builds the preview PDF or deletes the temporary record.
     */
    private class AsyncUploadTempLetterAttachments extends AsyncTask<Void, Void, Boolean> {
        private String responseString;
        private final String TAG = "AsyncUploadTempLetterAttach";
        /**
         * Set when a server answer fails isResponseOk; onPostExecute then stops without taking the
         * next step.
         */
        private boolean isBreaked = false;
        private Context crnt_context;
        private int crnt_temp_id;
        private HashMap<String, String> imagesUriMapList;
        private ProgressDialog progressDialog;
        private String from_where;
        private RequestBody requestBody;

        public AsyncUploadTempLetterAttachments(Context context, int temp_id, String json_data, String from_which_method) {
            Log.e(TAG, "AsyncUploadTempLetterAttachments()");
            crnt_context = context;
            crnt_temp_id = temp_id;
            // The attachment map is built in the constructor, on the thread that creates the task,
            // before execute is called.
            this.imagesUriMapList = getLetterImagesUriList(crnt_context, json_data);
            Log.e(TAG, "::>>>>imageUriMapList: " + imagesUriMapList);
            this.from_where = from_which_method;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");
            progressDialog = new ProgressDialog(crnt_context);
            progressDialog.setMessage(getString(R.string.uploading_attachments));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.e(TAG, "doInBackground()");

            try {
                // No attachments returns false without marking a failure, so onPostExecute still
                // goes on to createPdf or the delete.
                if ((imagesUriMapList == null) || (imagesUriMapList.size() < 1)) {
                    return false;
                }

                try {
                    // HashMap order is unspecified, so files go up in no fixed order; the first
                    // rejected answer stops the loop and leaves the rest unsent.
                    for (Map.Entry<String, String> entry : imagesUriMapList.entrySet()) {
                        String crntKey = entry.getKey().toString();
                        String crntUri = entry.getValue().toString(); // realPath

                        if (from_where.equals("from_upload")) {
                            responseString = sendFileToServerHttp3(crnt_context, crntUri, crntKey, crnt_temp_id);
                            // The summary is rebuilt each round and is the text a later crash log
                            // sends.
                            temp_attachment_params = String.valueOf("temp_id: " + crnt_temp_id);
                        } else if (from_where.equals("from_draft_to_save")) {
                            responseString = sendDraftFileToServerHttp3(crnt_context, crntUri, crntKey, String.valueOf(crnt_temp_id));
                            temp_attachment_params = String.valueOf("draft_id: " + crnt_temp_id);
                        }

                        // Any from_where other than the two known modes leaves responseString
                        // unchanged from the round before.
                        if (!isResponseOk(responseString)) {
                            isBreaked = true;
                            break;
                        }
                    }

                    if (!isBreaked) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    responseString = e.getLocalizedMessage();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
                    BaseActivity bcc = new BaseActivity();
                    if (from_where.equals("from_upload")) {
                        bcc.crashlogwithStringdata(activity, "https://api.example/webservice_new/upload_temp_attachment.php",
                                temp_attachment_params);

                    } else if (from_where.equals("from_draft_to_save")) {
                        bcc.crashlogwithStringdata(activity, "https://api.example/webservice_new/draft_image_upload.php",
                                temp_attachment_params);
                    }

                    Log.e(TAG, "doInBackground() while exception : " + responseString);
                    e.printStackTrace();
                    return false;
                }


            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                Log.e(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.e(TAG, "onPostExecute() result " + aBoolean);
            Log.e(TAG, "onPostExecute() response " + responseString);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // A rejected upload stops here: no preview is built and no temporary record is
            // deleted.
            if (isBreaked) return;
            // On the draft path the task's id is the new draft id, but the delete below sends the
            // temp_id field, so the temporary record is removed once the draft exists.
            if (from_where.equals("from_draft_to_save")) {
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    ArrayList<Integer> temp_ids = new ArrayList<>();
                    temp_ids.add(temp_id);
                    deleteLetter(ApplicationHelper.getLettterIdJsonArray(temp_ids), "after_draft_save");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
            } else {
                // On the temp path createPdf follows whether there were no attachments or all
                // uploaded. The two branches differ only in the log line.
                if ((imagesUriMapList == null) || (imagesUriMapList.isEmpty())) {
                    Log.e(TAG, "onPostExecute() result " + aBoolean + " attachments not found");
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        createPdf();
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                    }
                    return;
                }

                if (Utils.isNetworkAvailable(activity, true, false)) {
                    createPdf();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
        }

        /**
         * Posts one file as multipart form data with a draft_id field and an uploaded_file part.
         * It never throws: it returns the response body or, on any exception, the exception
         * message.
         */
        private String sendDraftFileToServerHttp3(Context context, String sourceFileUri, String targetFilename, String crnt_temp_id) {
            Log.e(TAG, "sendDraftFileToServerHttp3");
            String responseString = "";
            Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + sourceFileUri);
            // The part's file name is the text after the last slash of the source URI, e.g. a URI
            // ending in IMG_1.jpg sends IMG_1.jpg.
            String targetUri = sourceFileUri.substring(sourceFileUri.lastIndexOf("/") + 1, sourceFileUri.length());
            Log.e(TAG, "sendDraftFileToServerHttp3 file  : " + targetUri);
            try {
                // A socket from the default factory is created and closed; the client is then
                // built on that same factory with retries off and the POST timeouts from
                // Constants.
                SocketFactory socketFactory = SocketFactory.getDefault();
                Socket socket = socketFactory.createSocket();
                socket.setKeepAlive(true);
                socket.close();
                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(socketFactory)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .build();
                String realSourceUri = ApplicationHelper.getRealPathFromURI(context, Uri.parse(sourceFileUri));
                String mime_type = ApplicationHelper.getMimeType(context, realSourceUri);
                Log.e(TAG, "sendDraftFileToServerHttp3() mimetype " + mime_type);
                File file = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(sourceFileUri))));
                Log.e(TAG, "sendDraftFileToServerHttp3() file path " + file.getAbsolutePath());
                RequestBody file_part = RequestBody.create(MediaType.parse(mime_type), file);
                RequestBody id = RequestBody.create(MediaType.parse("text/*"), crnt_temp_id);
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("draft_id", crnt_temp_id, id)
                        .addFormDataPart("uploaded_file", targetUri, file_part)
                        .build();
                okhttp3.Request request2 = new okhttp3.Request.Builder().url("https://api.example/webservice_new/draft_image_upload.php")
                        .post(requestBody)
                        .build();
                try {
                    okhttp3.Response response = client.newCall(request2).execute();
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

        private String sendFileToServerHttp3(Context context, String sourceFileUri, String targetFilename, int crnt_temp_id) {
            Log.e(TAG, "sendFileToServerHttp3()");
            String responseString = "";

            Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourceFileUri);
            Log.e(TAG, "sendFileToServerHttp3() fileNameInServer " + targetFilename);

            try {
                SocketFactory socketFactory = SocketFactory.getDefault();
                Socket socket = socketFactory.createSocket();
                socket.setKeepAlive(true);
                socket.close();
                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(socketFactory)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                        .build();
                // Name sent to the server: the text after the last slash of the source URI, e.g. a
                // URI ending in scan.png gives scan.png.
                String file_name = sourceFileUri.substring(sourceFileUri.lastIndexOf("/") + 1, sourceFileUri.length());
                Log.e(TAG, "sendFileToServerHttp3() file_name " + file_name);
                String isContentUrl = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(sourceFileUri));
                String subString = isContentUrl.substring(0, isContentUrl.lastIndexOf("/") + 1);

                String filesDir = context.getFilesDir().toString() + "";
                Log.e(TAG, "sendFileToServerHttp3() isContentUrl changed " + isContentUrl + " filesdir " + filesDir + " suburl " + subString);
                File file = ApplicationHelper.getFileFromUri(context, Uri.parse(isContentUrl));
                Log.e(TAG, ":::>> " + file);
                Log.e(TAG, "sendFileToServerHttp3() file path " + file.getAbsolutePath());
                RequestBody file_part = RequestBody.create(MediaType.parse("image/*"), file);
                long fileSizeInMB = file.length();
                // Integer division by 1024, e.g. 250000 bytes gives 244 KB; the value is only
                // logged.
                int fileSizeInKB = (int) (fileSizeInMB / 1024);
                Log.e(TAG, "::>>file size: " +fileSizeInKB);
                RequestBody id = RequestBody.create(MediaType.parse("text/*"), String.valueOf(crnt_temp_id));
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("temp_id", String.valueOf(crnt_temp_id), id)
                        .addFormDataPart("file", file_name, file_part)
                        .build();
                okhttp3.Request request2 = new okhttp3.Request
                        .Builder().url("https://api.example/webservice_new/upload_temp_attachment.php")
                        .post(requestBody)
                        .build();
                try {
                    okhttp3.Response response = client.newCall(request2).execute();
                    // Appending "" turns a null body string into the text null, so isResponseOk
                    // receives a non-empty string and tries to parse it.
                    responseString = response.body().string() + "";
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
         * True only for a JSON object whose error field is false. Empty text and {} show a toast
         * and return false; text that is not JSON lands in the catch.
         */
        private boolean isResponseOk(String jsonResp) {
            Log.e(TAG, "isResponseOk()");

            if (TextUtils.isEmpty(jsonResp)) {
                Log.e(TAG, "isResponseOk() response null or empty");
                ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                return false;
            }

            try {
                JSONObject jsonObject = new JSONObject(jsonResp);
                if (jsonObject.length() < 1) {
                    Log.e(TAG, "isResponseOk() response json null or empty");
                    ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                    return false;
                }
                // Both fields are required: a missing error or error_msg key throws into the
                // catch, so even a successful answer without error_msg counts as a failure.
                boolean error = jsonObject.getBoolean("error");
                String error_msg = jsonObject.getString("error_msg");

                if (error) {
                    Log.e(TAG, "isResponseOk() response json error : " + error_msg);
                    return false;
                }
                return !error;
            } catch (Exception e) {
                // Non-JSON answers, such as exception messages from the send methods, end here: an
                // alert, a crash log with the mode's endpoint and params, then false.
                String esp = e.getLocalizedMessage();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
                BaseActivity bcc = new BaseActivity();
                if (from_where.equals("from_upload")) {
                    bcc.crashlogwithStringdata(activity, "https://api.example/webservice_new/upload_temp_attachment.php",
                            temp_attachment_params);

                } else if (from_where.equals("from_draft_to_save")) {
                    bcc.crashlogwithStringdata(activity, "https://api.example/webservice_new/draft_image_upload.php",
                            temp_attachment_params);
                }

                Log.e(TAG, "isResponseOk() esception error : " + esp);
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Saves the letter JSON as a temporary server record. doInBackground returns true whenever the
     * server answered, whatever the content; onPostExecute parses the answer, stores temp_id and
     * starts the attachment upload.
     */
    private class AsyncInsertTempTemplateData extends AsyncTask<String, Void, Boolean> {
        private String TAG = "AsyncInsertTempTemplateData";

        private Context context;
        private String responseString;
        private String crnt_json_data;
        private int crnt_template_id;
        private ProgressDialog progressDialog;

        public AsyncInsertTempTemplateData(Context context, String json_data, int template_id) {
            this.crnt_json_data = json_data;
            this.crnt_template_id = template_id;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.verifying));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            try {

                // Ids below 1 skip the request entirely, so onPostExecute receives false with no
                // response text.
                if (crnt_template_id < 1) {
                    Log.i(TAG, "doInBackground() crnt_template_id not valid  !!!");
                    return false;
                }
                // The read timeout here is a fixed 60000 ms, while connect and write timeouts come
                // from Constants.
                OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure
                        (false).connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS).
                        writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS).readTimeout
                        (60000, TimeUnit.MILLISECONDS).build();
                RequestBody formBody = generateInsertTempTemplateRequest(crnt_json_data, crnt_template_id);
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://api.example/webservice_new/insert_temp_template.php")
                        .method("POST", formBody)
                        .build();
                okhttp3.Response response = client.newCall(request).execute();
                responseString = response.body().string();
                Log.e(TAG, ":::>>responsestring: " + responseString);
                return true;
            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                Log.e(TAG, ":::>>responsestring: " + responseString);

                e.printStackTrace();
            }


            Log.i(TAG, " doInBackground() response " + responseString);
            return false;
        }

        /**
         * The form carries template_id, data_json and user_id; a logged-out user is sent as "0".
         * The parameter summary is stored for the crash log.
         */
        private RequestBody generateInsertTempTemplateRequest(String data_json, int template_id) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("template_id", String.valueOf(template_id));
            builder.add("data_json", data_json);
            String user_id = (Preferences.getUserId() != null) ? (Preferences.getUserId()) : ("0");
            builder.add("user_id", user_id);
            insert_params = String.valueOf("{ template_id:" + template_id + "json_data: " + data_json + "}");
            Log.e(TAG, "::>>>>>insert_temp_template params: " + builder.build());
            return builder.build();
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            Log.e(TAG, ":::>>>onCancelled");
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.e(TAG, "::>>>Result:  " + aBoolean);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            JSONObject jsonObject = null;
            if (aBoolean) {
                try {
                    Log.i(TAG, "onPostExecute() response : " + responseString);
                    if (!TextUtils.isEmpty(responseString)) {
                        // Empty response text leaves jsonObject null, and the toast below then
                        // shows that empty text.
                        jsonObject = new JSONObject(responseString);
                    }

                    if (jsonObject == null) {
                        ApplicationHelper.showToast(context, responseString);
                        return;
                    }

                    // optBoolean gives false when error is absent, so a reply without that key is
                    // treated as success.
                    boolean error = jsonObject.optBoolean("error");
                    String error_msg = jsonObject.optString("error_msg");

                    if (error) {
                        ApplicationHelper.showToast(context, error_msg);
                        return;
                    }

                    // str_temp_id is stored before its checks, so it keeps the server text even
                    // when a later check returns early.
                    str_temp_id = jsonObject.getString("temp_id");

                    if (!ApplicationHelper.isStringValid(str_temp_id)) {
                        Log.e(TAG, "onPostExecute() temp_id not valid !!!");
                        return;
                    }

                    int temp_id_int;

                    try {
                        temp_id_int = Integer.parseInt(str_temp_id);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        return;
                    }

                    if (temp_id_int <= 0) {
                        return;
                    }

                    // The upload task needs the letter JSON to find attachments; empty JSON stops
                    // the chain before temp_id is stored.
                    if (TextUtils.isEmpty(crnt_json_data)) {
                        Log.e(TAG, "onPostExecute() dataJson not valid !!!");
                        return;
                    }

                    // temp_id becomes non-zero only here, after every check passed; createPdf and
                    // the deletes read it later.
                    temp_id = temp_id_int;

                    if ((asyncUploadTempLetterAttachments == null)
                            || (asyncUploadTempLetterAttachments.getStatus() == AsyncTask.Status.FINISHED)) {
                        asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(context, temp_id_int, crnt_json_data, "from_upload");
                        asyncUploadTempLetterAttachments.execute();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));
                    BaseActivity bcc = new BaseActivity();
                    bcc.crashlogwithStringdata(activity, "https://api.example/webservice_new/insert_temp_template.php", insert_params);

                }
            } else {
                // false means the request threw or the id was invalid; the toast shows the
                // exception message, or nothing for an invalid id.
                Log.e(TAG, ":::>>responsestring: " + responseString);
                ApplicationHelper.showToast(context, responseString);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_temp_data_fail));
        }
    }

    /**
     * Asks the server to render the temporary record as a PDF, sending only temp_id. On success
     * the returned template_file path is passed to loadTempPDF; when error is true only the
     * progress dialog is hidden.
     */
    private void createPdf() {

        BaseActivity.ShowProgressDialog(activity, getString(R.string.processing_data));
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/create_temp_pdf.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String responce) {
                Log.e("!_@@ createPdf Resp:>", "" + responce);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responce);

                    // The JSON keys come from Constants.ERROR and Constants.ERROR_MSG; a missing
                    // key throws into the catch below, which shows an alert and sends a crash log.
                    boolean error_status = jsonObject.getBoolean(Constants.ERROR);
                    String message = jsonObject.getString(Constants.ERROR_MSG);
                    if (!error_status) {
                        String temp_pdf_path = jsonObject.getString("template_file");
                        if (!ApplicationHelper.isStringValid(temp_pdf_path)) {
                            Log.i(TAG, "onPostExecute() temp_pdf_path not valid !!!");
                            return;
                        }
                        loadTempPDF(temp_pdf_path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
                    BaseActivity bcc = new BaseActivity();
                    String error_params = String.valueOf("{temp_id: "+temp_id+"}");
                    bcc.crashlogwithStringdata(activity, "https://api.example/webservice_new/create_temp_pdf.php",error_params);
                    Log.e("error..", ": " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Errorlist", String.valueOf(error));
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_create_tmp_pdf_fail));
                BaseActivity bcc = new BaseActivity();
                String error_params = String.valueOf("{temp_id: "+temp_id+"}");
                bcc.crashlogwithStringdata(activity, "https://api.example/webservice_new/create_temp_pdf.php",error_params);
            }

        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params_send = new HashMap<>();
                params_send.put("temp_id", String.valueOf(temp_id));
                Log.e("!_@@ Parms :", "" + params_send);
                return params_send;
            }
        };

        // Every request uses the one shared queue; the same pattern repeats in every Volley call
        // below.
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        // DefaultRetryPolicy with 60000 ms, 0 retries and multiplier 1.0 means a single attempt
        // that waits up to one minute.
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * Derives filename and url from the server path and starts DownloadingTask. An invalid path or
     * no network returns silently, with nothing shown.
     */
    private void loadTempPDF(String pdf_path) {
        Log.e(TAG, "loadTempPDF()");

        if (!ApplicationHelper.isStringValid(pdf_path)) {
            Log.e(TAG, "loadTempPDF() pdf path not valid !!!");
            return;
        }

        if (!ApplicationHelper.isNetworkAvailable(activity)) {
            Log.e(TAG, "loadTempPDF() network not available  !!!");
            return;
        }

        try {

            // Text after the last slash, e.g. a path ending in temp_57.pdf gives filename
            // temp_57.pdf.
            filename = pdf_path.substring(pdf_path.lastIndexOf("/") + 1, pdf_path.length());

            Log.i(TAG, "doInBackground() source file name " + filename + "::>> " + pdf_path);

            activity.getBaseContext().getFilesDir();

            // Building a URL checks the text: a malformed path throws, error_msg keeps the
            // message, and no download starts.
            url = String.valueOf(new URL(pdf_path));

            Log.e(TAG, "::>>>>url to show: " + url + "<<>>" + "pdf_path: " + pdf_path);

            DownloadingTask dlt = new DownloadingTask();
            dlt.execute();

        } catch (Exception e) {
            error_msg = e.getLocalizedMessage();
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    /**
     * Saves the letter as a draft. An existing draft_id picks the update endpoint, otherwise the
     * create endpoint is used. A successful answer returns a draft id, and the attachments are
     * then uploaded against it in from_draft_to_save mode.
     */
    private void draftUpload() {
        final String URL;
        if (ApplicationHelper.isStringValid(draft_id)) {
            URL = "https://api.example/webservice_new/draft_update.php";
            BaseActivity.ShowProgressDialog(activity, getString(R.string.update_draft));
        } else {
            BaseActivity.ShowProgressDialog(activity, getString(R.string.saving_as_draft));
            URL = "https://api.example/webservice_new/template_data.php";
        }
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String responce) {
                Log.e("!_@@ draftUpload Resp:>", "" + responce);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responce);

                    boolean error_status = jsonObject.getBoolean(Constants.ERROR);
                    String message = jsonObject.getString(Constants.ERROR_MSG);
                    if (!error_status) {

                        // This draft_id is a local variable; the field of the same name keeps its
                        // earlier value.
                        String draft_id = jsonObject.getString("draft_id");
                        // A non-numeric id throws into the catch, which only logs, so no upload
                        // and no delete follow.
                        int draft_id_int = Integer.parseInt(draft_id);
                        Log.e(TAG, ":::>>>>draft_id: " + draft_id_int);

                        if ((asyncUploadTempLetterAttachments == null)
                                || (asyncUploadTempLetterAttachments.getStatus() == AsyncTask.Status.FINISHED)) {
                            asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(activity, draft_id_int, str_json_data, "from_draft_to_save");
                            asyncUploadTempLetterAttachments.execute();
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
                BaseActivity.hideProgressDialog();
                // The failure text depends on whether this was an update or a first save.
                if (ApplicationHelper.isStringValid(draft_id)) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_draft_update_fail));
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_draft_save_fail));
                }
            }

        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params_send = new HashMap<>();
                {
                    // draft_id is added only when present, so the server can tell an update from a
                    // new draft by that field alone.
                    params_send.put("user_id", Preferences.getUserId());
                    params_send.put("template_id", template_id);
                    params_send.put("letter_name", edtTitle.getText().toString());
                    params_send.put("data_json", str_json_data);
                    if (ApplicationHelper.isStringValid(draft_id))
                        params_send.put("draft_id", draft_id);
                }
                Log.e("!_@@ Parms :", "" + params_send);
                return params_send;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        request.setRetryPolicy(policy);
        requestQueue.add(request);


    }

    /**
     * Confirms a draft save; the wording says update when draft_id is set. Yes checks the network
     * before draftUpload; No only closes the dialog.
     */
    private void showDialogforDraftSave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        String message;
        if (ApplicationHelper.isStringValid(draft_id)) {
            message = "Are you sure, you want to update this Letter as a draft?";
        } else {
            message = "Are you sure, you want to save this Letter as a draft?";
        }
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    draftUpload();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }

            }
        });

        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Confirms discarding the preview. Yes sends a one-element id list built from temp_id, which
     * is still 0 if the insert never succeeded; only a successful delete finishes the activity.
     */
    private void showDialogToDeleteTempPdf() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.delete_preview));
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (Utils.isNetworkAvailable(activity, true, false)) {
                    ArrayList<Integer> temp_ids = new ArrayList<>();
                    temp_ids.add(temp_id);
                    deleteLetter(ApplicationHelper.getLettterIdJsonArray(temp_ids), "backpress");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }

            }
        });

        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Deletes temporary records by id. temp_ids is the JSON array text from getLettterIdJsonArray;
     * from_where chooses what follows a successful delete.
     */
    public void deleteLetter(String temp_ids, String from_where) {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/delete_temp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String responce) {
                Log.e("!_@@ dltLtr Resp:>", "" + responce);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObj = new JSONObject(responce);

                    boolean error_status = jsonObj.getBoolean(Constants.ERROR);
                    String error_message = jsonObj.getString(Constants.ERROR_MSG);
                    if (!error_status) {
                        // After a draft save, a dialog that cannot be cancelled sends the user to
                        // HomeActivity with CLEAR_TOP, which clears the activities above it.
                        if (from_where.equals("after_draft_save")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(getString(R.string.alert_draft_saved_on_payment));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(activity, HomeActivity.class);
                                    intent.putExtra("from_screen", "way_to_home");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            builder.create().show();
                        } else {
                            // For any other caller the shared BaseActivity dialog is closed and
                            // this screen finishes.
                            BaseActivity.dialog.dismiss();
                            finish();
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
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
            }

        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params_send = new HashMap<>();
                // The user id goes along only when one is stored; logged-out users send only
                // temp_id.
                if (Preferences.getUserId() != null)
                    params_send.put(Constants.TXTUSERID, Preferences.getUserId());
                params_send.put("temp_id", temp_ids);
                Log.e("!_@@ Params :", "" + params_send);
                return params_send;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * One handler for the back icon and every dialog view that showDialogForNullUser binds to this
     * activity.
     */
    @Override
    public void onClick(View v) {
        String message;
        switch (v.getId()) {
            case R.id.ivBack:
                Log.e(TAG, "back finish");
                showDialogToDeleteTempPdf();
                break;
            case R.id.tvPassword:
                int width = getResources().getDisplayMetrics().widthPixels;
                // The dialog is sized to 90 percent of the screen width, e.g. 1080 px gives 972
                // px.
                double popWidth = 0.9 * width;
                // This replaces the pDialog reference while the forgot-password dialog is open;
                // dismissing it restores the login dialog under it.
                final Dialog loginDialog = pDialog;
                pDialog = new Dialog(activity);
                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        pDialog = loginDialog;
                    }
                });
                pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pDialog.setContentView(R.layout.dialog_forgot_password);
                pDialog.getWindow().setLayout((int) popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                pDialog.show();
                Button btnSubmit = (Button) pDialog.findViewById(R.id.btnSubmit);
                edtEnterEmail = (EditText) pDialog.findViewById(R.id.edtEnterEmail);
                imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String message;
                        // The forgot-password request goes out only after a non-blank, well-formed
                        // email and an available network.
                        if (Utils.isEmpty(edtEnterEmail.getText().toString().trim()) || edtEnterEmail.length() < 1) {
                            message = getString(R.string.alert_email);
                            Utils.showAlert(activity, getString(R.string.app_name), message);
                        } else {
                            boolean isValid = Utils.isValidEmail(edtEnterEmail.getText().toString().trim());
                            if (!isValid) {
                                message = getString(R.string.alert_valid_email);
                                Utils.showAlert(activity, getString(R.string.app_name), message);
                            } else {
                                if (Utils.isNetworkAvailable(activity, true, false)) {
                                    forgotPassword();
                                } else {
                                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                                }
                            }
                        }
                    }
                });

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        // cancel also fires the dismiss listener, so pDialog points back to the
                        // login dialog after closing.
                        pDialog.cancel();
                    }
                });
                break;
            case R.id.tvSignUp:
                // Switches to the sign-up tab: the active tab gets the highlight colour and an
                // underline, the other the grey colour without underline.
                llRegister.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.GONE);
                tvSignUp.setTextColor(Color.parseColor("#ee8f22"));
                tvLogin.setTextColor(Color.parseColor("#706e6e"));
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                for(int i=0;i<timezonedata.size();i++){
                    Log.e(TAG, "::>>i: "+ i+"<>"+timezonedata.get(i));
                }

                if (Utils.isNetworkAvailable(activity, true, false)) {
                    // The sign-up tab needs the time-format spinner, so time_zone fills it,
                    // preselects the device match and requests the zone list.
                    time_zone();
                    Log.e(TAG, "time_zone call..>>");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            case R.id.tvLogin:
                llLogin.setVisibility(View.VISIBLE);
                llRegister.setVisibility(View.GONE);
                tvLogin.setTextColor(Color.parseColor("#ee8f22"));
                tvSignUp.setTextColor(Color.parseColor("#706e6e"));
                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                break;
            case R.id.imgClose:
                pDialog.dismiss();
                break;
            case R.id.ivPassVisible:
                // The two icons swap visibility, so exactly one shows; tapping the visible icon
                // masks the password and shows the other icon.
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivPassNotVisible.setVisibility(View.VISIBLE);
                ivPassVisible.setVisibility(View.GONE);
                break;
            case R.id.ivPassNotVisible:
                // HideReturnsTransformationMethod shows the characters in clear text.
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
            case R.id.btnLogin:
                // The checks run in order: email present, email well-formed, password present,
                // then network. The first failure shows its alert and stops.
                if (Utils.isEmpty(edtLoginEmail.getText().toString().trim()) || edtLoginEmail.length() < 1) {
                    message = getString(R.string.alert_email);
                    Utils.showAlert(activity, getString(R.string.app_name), message);
                } else {
                    boolean isValid = Utils.isValidEmail(edtLoginEmail.getText().toString().trim());
                    if (!isValid) {
                        message = getString(R.string.alert_valid_email);
                        Utils.showAlert(activity, getString(R.string.app_name), message);
                    } else {
                        if (Utils.isEmpty(edtLoginPassword.getText().toString().trim()) || edtLoginPassword.length() < 1) {
                            message = getString(R.string.alert_password);
                            Utils.showAlert(activity, getString(R.string.app_name), message);
                        } else {
                            if (Utils.isNetworkAvailable(activity, true, false)) {
                                login();
                            } else {
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                            }
                        }
                    }
                }
                break;
            case R.id.btnRegister:
                // Sign-up checks run top to bottom, and the first failure alerts and stops: names,
                // email, password, length, confirmation, match, time format, time zone, then
                // network.
                if (Utils.isEmpty(edtFirstName.getText().toString().trim()) || edtFirstName.length() < 1) {
                    message = getString(R.string.alert_first_name);
                    Utils.showAlert(activity, getString(R.string.app_name), message);
                } else {
                    if (Utils.isEmpty(edtLastName.getText().toString().trim()) || edtLastName.length() < 1) {
                        message = getString(R.string.alert_last_name);
                        Utils.showAlert(activity, getString(R.string.app_name), message);
                    } else {
                        if (Utils.isEmpty(edtEmail.getText().toString().trim()) || edtEmail.length() < 1) {
                            message = getString(R.string.alert_email);
                            Utils.showAlert(activity, getString(R.string.app_name), message);
                        } else {
                            boolean isValid = Utils.isValidEmail(edtEmail.getText().toString().trim());
                            if (!isValid) {
                                message = getString(R.string.alert_valid_email);
                                Utils.showAlert(activity, getString(R.string.app_name), message);
                            } else {
                                if (Utils.isEmpty(edtPassword.getText().toString().trim()) || edtPassword.length() < 1) {
                                    message = getString(R.string.alert_password);
                                    Utils.showAlert(activity, getString(R.string.app_name), message);
                                } else {
                                    // The length is counted on the trimmed text, the same text
                                    // that is sent. At least 6 are needed.
                                    if (edtPassword.getText().toString().trim().length() < 6) {
                                        message = getString(R.string.alert_password_length);
                                        Utils.showAlert(activity, getString(R.string.app_name), message);
                                    } else {
                                        if (Utils.isEmpty(edtConfirmPassword.getText().toString().trim()) || edtConfirmPassword.length() < 1) {
                                            message = getString(R.string.alert_confirm_pass);
                                            Utils.showAlert(activity, getString(R.string.app_name), message);
                                        } else {
                                            // The match compares the untrimmed texts, so a
                                            // trailing space in only one field fails here.
                                            if (!edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                                                message = getString(R.string.alert_pass_not_match);
                                                Utils.showAlert(activity, getString(R.string.app_name), message);
                                            } else {
                                                // These placeholder texts must equal the ones
                                                // time_zone and time_zone2 insert, or an unselected
                                                // spinner would pass.
                                                if (spTZ.getSelectedItem().toString().equals("Select Time Format")) {
                                                    message = getString(R.string.alert_time_format);
                                                    Utils.showAlert(activity, getString(R.string.app_name), message);
                                                } else {
                                                    if (spList.getSelectedItem().toString().equals("Select Time Zone")) {
                                                        message = getString(R.string.alert_timeZone);
                                                        Utils.showAlert(activity, getString(R.string.app_name), message);
                                                    } else {
                                                        if (Utils.isNetworkAvailable(activity, true, false)) {
                                                            register();
                                                        } else {
                                                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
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

        }
    }

    @Override
    public void loadComplete(int i) {
        Log.e(TAG, "loadComplete() page " + i);
    }

    /**
     * Logs in with the trimmed email and password, the device config, live_user "1" and
     * device_type Android. Success stores the user id, email and remember-me, then closes the
     * dialog.
     */
    private void login() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String responce) {
                Log.e("!_@@ Login Resp:>", "" + responce);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObj = new JSONObject(responce);

                    boolean error = jsonObj.getBoolean(Constants.ERROR);
                    String error_message = jsonObj.getString(Constants.ERROR_MSG);

                    if (!error) {
                        // Only the first element of "data" is used. A missing or empty array
                        // throws into the catch, which shows the network alert.
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        JSONObject jobTdata = jsonArray.getJSONObject(0);
                        // r_id, email_id and flag are required, so a missing key throws into the
                        // catch; is_printer_admin is stored only when present.
                        String user_id = jobTdata.getString("r_id");
                        String email = jobTdata.getString("email_id");
                        String flag = jobTdata.getString("flag");
                        if (jobTdata.has("is_printer_admin")) {
                            String is_printer_admin = jobTdata.getString("is_printer_admin");
                            Preferences.setIsPrinterAdmin(is_printer_admin);
                        }


                        Preferences.setUserId(user_id);
                        Preferences.setUseremail(email);

                        if (isRemember) {
                            Log.e(TAG, "::>>>Checked");
                            Preferences.setRememberMe("1");
                        } else {
                            Log.e(TAG, "::>>>Not Checked");
                            Preferences.setRememberMe(null);
                        }
                        pDialog.dismiss();

                        // flag "1" marks a finished profile, so the activity finishes; any other
                        // value opens SetProfileActivity first.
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
                        error_message = jsonObj.getString(Constants.ERROR_MSG);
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
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }

        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params_send = new HashMap<>();
                params_send.put("email_id", edtLoginEmail.getText().toString().trim());
                params_send.put("password", edtLoginPassword.getText().toString().trim());
                params_send.put("device_config", ApplicationHelper.getDevice_Config(activity));
                params_send.put("live_user", "1");
                params_send.put("device_type", "Android");
                // the password is left out of the log
                Map<String, String> loggedParams = new HashMap<>(params_send);
                loggedParams.remove("password");
                Log.e("!_@@ Parms :", "" + loggedParams);
                return params_send;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * Creates an account from the sign-up fields and both spinners. Success shows the server
     * message, and its OK switches the dialog to the login tab.
     */
    private void register() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/signup.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String responce) {
                Log.e("!_@@ SignUp Resp:>", "" + responce);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObj = new JSONObject(responce);

                    // error is read as text, so a JSON boolean false also arrives as "false" and
                    // counts as success.
                    String error_status = jsonObj.getString(Constants.ERROR);
                    String message = jsonObj.getString(Constants.ERROR_MSG);

                    if (error_status.equals("false")) {
                        showDialog(message);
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
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }

        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params_send = new HashMap<>();

                String timezone = spList.getSelectedItem().toString();
                // The time-format text is re-read from the spinner at send time, so the field
                // always matches what is sent.
                timezone_abbr2 = spTZ.getSelectedItem().toString();

                Log.e(TAG, "signup click timezone_abbr2 ::>>  " + timezone_abbr2);
                Log.e(TAG, "signup click timezone ::>>  " + timezone);

                params_send.put("first_name", edtFirstName.getText().toString().trim());
                params_send.put("last_name", edtLastName.getText().toString().trim());
                params_send.put("email_id", edtEmail.getText().toString().trim());
                params_send.put("password", edtPassword.getText().toString().trim());
                params_send.put("timezone_abbre_name", timezone_abbr2);
                params_send.put("timezone", timezone);
                // the password is left out of the log
                Map<String, String> loggedParams = new HashMap<>(params_send);
                loggedParams.remove("password");
                Log.e("!_@@ Parms :", "" + loggedParams);
                return params_send;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * Requests a reset for the entered email. On success the message of the first data element is
     * toasted and the forgot dialog closed, which brings pDialog back to the login dialog.
     */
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
                        // An empty data array shows nothing, and the forgot dialog stays open.
                        if (jsonArray.length() > 0) {
                            JSONObject jobTdata = jsonArray.getJSONObject(0);
                            if (jobTdata == null) return;
                            String message = jobTdata.getString("message");
                            if (!TextUtils.isEmpty(message)) {
                                ApplicationHelper.showToast(activity, message);
                                pDialog.dismiss();
                            } else {
                                Log.e(TAG, "onPostExecute() message not found ");
                                ApplicationHelper.showToast(activity, "message not found");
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

                params_send.put("email_id", edtEnterEmail.getText().toString().trim());
                Log.e("!_@@ Parms :", "" + params_send);
                return params_send;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * Fills the time-format spinner from the shared list and selects the entry equal to the device
     * zone text with spaces removed. Then it requests the zone list for timezone_abbr2.
     */
    private void time_zone() {
        spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, timezonedata);
        spTZ.setAdapter(spinnerAdapter);


        Log.e(TAG, ":::>>>>default_timezone_abbr: " + default_timezone_abbr + "<>" + "default_timezone: " + default_timezone);


        int isEnter = 0;
        for (int i = 0; i < timezonedata.size(); i++) {
            String input = timezonedata.get(i).replace(" ", "");
            // The spaces are stripped from the field itself, so it stays without spaces
            // afterwards. Example: "Central European Standard Time (CET)" becomes
            // "CentralEuropeanStandardTime(CET)" and matches the entry with the same letters.
            default_timezone_abbr = default_timezone_abbr.replace(" ", "");
            Log.e(TAG, "::>>>>input: "+input+"<>"+default_timezone_abbr);
            if (input.equals(default_timezone_abbr.trim())) {
                Log.e(TAG, ":::>>>if enter");
                // When several entries match, each setSelection replaces the last, so the final
                // match stays selected.
                spTZ.setSelection(i);
                isEnter = 1;
            }
        }

        // With no match a placeholder is put first. timezonedata is static, so the inserted
        // placeholder stays in the list for later calls too and is not added again.
        if (isEnter == 0 && !timezonedata.contains("Select Time Format")) {
            Log.e(TAG, ":::>>>isEntered ::>>");
            timezonedata.add(0, "Select Time Format");
            spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, timezonedata);
            spTZ.setAdapter(spinnerAdapter);
        }


        int size2 = countrydata.size();


        if (Utils.isNetworkAvailable(activity, true, false)) {
            // Sends the current timezone_abbr2; spTZ's listener sends another request whenever a
            // selection is delivered.
            time_zone2(timezone_abbr2);
            Log.e(TAG, "time_zone call..>>");
        } else {
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
        }


    }

    /**
     * Loads the zones for one time-format abbreviation into countrydata and the spList spinner. A
     * null data field yields only the placeholder, an error flag shows the server message, and a
     * network error is only logged.
     */
    private void time_zone2(final String timezone_abbr) {
        Log.e(TAG, "time_zone call inn..>>");
        // The list is cleared before the request, so it stays empty while waiting and after an
        // error response. The zone spinner is told, so that it shows the empty list.
        countrydata.clear();
        isZonePreselected = false;
        if (spList.getAdapter() != null) ((ArrayAdapter) spList.getAdapter()).notifyDataSetChanged();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/timezone_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "!_@@ TIMEZONE_LIST2 Resp:>" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    boolean error_status = jsonObj.getBoolean("error");
                    if (!error_status) {
                        if (jsonObj.isNull("data")) {
                            countrydata.add(0, "Select Time Zone");
                            if (activity == null) return;
                            spinnerAdapter = new ArrayAdapter<String>(activity,
                                    R.layout.spinner_item, countrydata);
                            spList.setAdapter(spinnerAdapter);
                        } else {
                            JSONArray jsoncountrydata = jsonObj.getJSONArray("data");
                            countrydata.clear();

                            // Each element's country value is compared with the device zone ID, so
                            // these values are zone IDs. Example: with items Asia/Kolkata and
                            // Asia/Dubai and device ID Asia/Kolkata, index 0 is selected.
                            for (int i = 0; i < jsoncountrydata.length(); i++) {
                                JSONObject crntObj = jsoncountrydata.getJSONObject(i);

                                String country = crntObj.getString("country");
                                countrydata.add(country);
                                Log.e(TAG, "timezonedata country::>> " + country);
                                spinnerAdapter = new ArrayAdapter<String>(activity,
                                        R.layout.spinner_item, countrydata);
                                spList.setAdapter(spinnerAdapter);

                            }

                            boolean isEnter = false;
                            for (int i = 0; i < countrydata.size(); i++) {
                                if (countrydata.get(i).trim().equals(default_timezone.trim())) {
                                    Log.e(TAG, " countrydata for loop::>> " + default_timezone);
                                    spList.setSelection(i);
                                    Log.e(TAG, "spinner selected ::>> " + spList.isSelected());
                                    isEnter = true;
                                }
                            }

                            // The placeholder is prepended only when the device zone is absent, so
                            // the spinner starts on it and registration needs an explicit choice.
                            if (!isEnter) {
                                Log.e(TAG, " isEntered for::>> ");
                                countrydata.add(0, "Select Time Zone");
                                spinnerAdapter = new ArrayAdapter<String>(activity,
                                        R.layout.spinner_item, countrydata);
                                spList.setAdapter(spinnerAdapter);
                            }

                            if (activity == null) return;
                            Log.e(TAG, " getActivity if ::>> ");
                            // The adapter is replaced once more after the selection loop; spList's
                            // listener re-applies the device zone match on its next pick.
                            spinnerAdapter = new ArrayAdapter<String>(activity,
                                    R.layout.spinner_item, countrydata);
                            spList.setAdapter(spinnerAdapter);
                        }

                    } else {
                        String errorMessage = jsonObj.getString(Constants.ERROR_MSG);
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
                // error
                Log.e(TAG, "Errorlist" + error);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("timezone_abbre_name", timezone_abbr);
                Log.e(TAG, "::::>>>email " + timezone_abbr);
                return params;
            }

        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        requestQueue.getCache().clear();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);

    }


    /**
     * Asks the user to log in; OK opens the login and sign-up dialog, Cancel only closes this
     * prompt.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.sure_to_login));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showDialogForNullUser();
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }

    /**
     * Builds the login and sign-up dialog at 90 percent of the screen width, opening on the login
     * tab. Every lookup replaces the view fields with this dialog's views, which onClick then
     * reads.
     */
    private void showDialogForNullUser() {
        int width = getResources().getDisplayMetrics().widthPixels;
        double popWidth = 0.9 * width;
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_login_signup);
        pDialog.getWindow().setLayout((int) popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        pDialog.show();
        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
        btnLogin = (Button) pDialog.findViewById(R.id.btnLogin);
        btnRegister = (Button) pDialog.findViewById(R.id.btnRegister);
        tvLogin = (TextView) pDialog.findViewById(R.id.tvLogin);
        tvSignUp = (TextView) pDialog.findViewById(R.id.tvSignUp);
        tvPassword = (TextView) pDialog.findViewById(R.id.tvPassword);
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
        spTZ = (Spinner) pDialog.findViewById(R.id.spTZ);
        spList = (Spinner) pDialog.findViewById(R.id.spList);
        ivPassVisible = (ImageView) pDialog.findViewById(R.id.ivPassVisible);
        ivPassNotVisible = (ImageView) pDialog.findViewById(R.id.ivPassNotVisible);
        ivCnfPassVisible = (ImageView) pDialog.findViewById(R.id.ivCnfPassVisible);
        ivCnfPassNotVisible = (ImageView) pDialog.findViewById(R.id.ivCnfPassNotVisible);

        llLogin.setVisibility(View.VISIBLE);
        llRegister.setVisibility(View.GONE);
        tvLogin.setTextColor(Color.parseColor("#ee8f22"));
        tvSignUp.setTextColor(Color.parseColor("#706e6e"));
        tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // These views all go to this activity's onClick, which tells them apart by id.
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
                // The preference changes on each toggle, before any login happens; login writes it
                // once more from isRemember.
                if (isChecked) {
                    isRemember = true;
                    Preferences.setRememberMe("1");
                } else {
                    isRemember = false;
                    Preferences.setRememberMe(null);
                }

            }
        });

        // This listener replaces the onClick binding made above, so the close button cancels the
        // dialog directly.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                pDialog.cancel();
            }
        });

        TimeZone defaulttz = TimeZone.getDefault();
        Log.e(TAG, "defaulttz::>> " + defaulttz);
        Log.e(TAG, "defaulttz TimeZone::>>   " + defaulttz.getDisplayName(false, TimeZone.SHORT) + " " + "defaulttz Timezone id ::>> " + defaulttz.getID());

        Log.e(TAG, "::>>>>> defaulttz timezone: " + TimeZone.getDefault().getDisplayName() + "\n"
                + TimeZone.getDefault().getID() + "\n"
                + TimeZone.getDefault().getDSTSavings() + "\n"
                + TimeZone.getDefault().getRawOffset() + "\n"
                + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));


        // Long display name plus the short name in brackets, e.g. "Central European Standard Time
        // (CET)"; time_zone compares it with the list after removing spaces.
        default_timezone_abbr = TimeZone.getDefault().getDisplayName() + " " + "(" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")";
        // The device zone ID, e.g. Europe/Berlin; time_zone2 and spList's listener compare it with
        // each zone entry.
        default_timezone = TimeZone.getDefault().getID().trim();
        Log.e(TAG, "default_timezone_abbr TimeZone::>>   " + default_timezone_abbr);
        Log.e(TAG, "default_timezone TimeZone::>>   " + default_timezone);


        spTZ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each time-format pick re-requests the zone list for it, and time_zone2
                    // clears the current list first.
                    timezone_abbr2 = spTZ.getSelectedItem().toString();
                    Log.e(TAG, "tz timezone_abbre_name >>>> " + timezone_abbr2);
                    int size2 = countrydata.size();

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
                    // The first pick after a zone list loads applies the entry equal to the
                    // device zone ID when it is listed.
                    timezone_abbr2 = spTZ.getSelectedItem().toString();
                    Log.e(TAG, "tz timezone_abbre_name >>>> " + timezone_abbr2);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_dark_grey));

                    for (int i = 0; !isZonePreselected && i < countrydata.size(); i++) {
                        if (countrydata.get(i).trim().equals(default_timezone.trim())) {
                            Log.e(TAG, " countrydata for loop::>> " + default_timezone);
                            spList.setSelection(i);
                            isZonePreselected = true;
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
     * Shows the sign-up result message. OK switches the still-open dialog to the login tab, so the
     * new account can sign in at once.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                llLogin.setVisibility(View.VISIBLE);
                llRegister.setVisibility(View.GONE);
                tvLogin.setTextColor(Color.parseColor("#ee8f22"));
                tvSignUp.setTextColor(Color.parseColor("#706e6e"));
                tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                tvLogin.setPaintFlags(tvLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            }
        });


        builder.create().show();
    }

    /**
     * Public form of the same login prompt: OK opens the login and sign-up dialog, Cancel closes
     * the prompt.
     */
    public void showDialogforNoUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.sure_to_login));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showDialogForNullUser();
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }

}
