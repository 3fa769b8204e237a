/*
 * Shows the files of one print job as PDFs (letter, postcard, greeting-card outside and inside,
 * and envelope) and lets the user print the shown file, change the job's status and upload a
 * captured or picked photo. onCreate takes one of two paths: when the "from" extra is "scanFrag"
 * it fetches the job by e_id through getLetterDetails, otherwise it reads links, addresses and
 * status from intent extras. Background tasks (DownloadingTask, DownloadPostcard,
 * DownloadEnvelope) copy remote PDFs into external storage and show them in pdfview (letter side)
 * or pdfviewer (envelope side), while printletterpdf tracks what the print icon sends to
 * PrintManager. The fields url, flag, outputFile, greeting_flag and which_btn are shared between
 * the click handler and those tasks, so the order of tab taps decides which file a download writes
 * and where it appears.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.EnvelopeAdapter;
import com.dorvolor.lettrix.adapter.PdfDocumentAdapter;
import com.dorvolor.lettrix.adapter.TextSizeAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.LetterDetailsBean;
import com.dorvolor.lettrix.model.TextSizeBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterViewPdfFileActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, View.OnClickListener {

    private static final String TAG = "PrinterViewPdfFileActy";
    private ImageView ivBack, ivCard;
    private LinearLayout llEmail, llEnvelope, llInOut, llLetter;
    /**
     * Set in onCreate. Every helper and task in this class uses it as its context.
     */
    private Activity activity;
    /**
     * pdfview sits in llLetter and shows letter, postcard and greeting-card pages; pdfviewer sits
     * in llEnvelope and shows the envelope PDF.
     */
    private PDFView pdfview, pdfviewer;
    private File file;
    private File outputFile;
    /**
     * Start page for every load; nothing in this class assigns it again, so each load opens on the
     * first page.
     */
    private Integer pageNumber = 0;
    /**
     * Null until loadTempLetterPDF sets it to "letter_file.pdf"; downloadPdfContent uses it as the
     * target name while flag is 0, and the Inside tab reloads that file only once it is set.
     */
    private String letterFilename = null;
    /**
     * Null until loadTempEnvelopePDF sets it to "envelope_file.pdf"; downloadPdfContent writes to
     * it whenever flag is not 0, and later envelope-tab visits reload it from disk.
     */
    private String envelopeFilename = null;
    private RecyclerView rvEmail;
    /**
     * Intent extra that picks the load path; "scanFrag" means a scanned job, and
     * createJsonforDeleteDraft and showChangeStatusDialog also switch on "pending", "inprint",
     * "shipped" and "other".
     */
    public String from;
    private String e_id_selected;
    /**
     * Sender address parts filled by doParsingforAddress and joined into tvFrom on the envelope
     * tab.
     */
    public String title_from, first_name_from, last_name_from, address1_from, address2_from, city_from, state_from, country_from, postal_code_from;
    /**
     * Remote link for the next DownloadingTask; both loadTemp methods write it and doInBackground
     * reads it when it runs, so the most recent write is what gets downloaded.
     */
    private String url;
    private String error_msg;
    private TextView tvFrom;
    /**
     * Status code from the intent extras; only the non-scan path paints the badges from it.
     */
    public String status;
    private RelativeLayout rlpdfView;
    /**
     * Job's letter id, from the extras or the detail response; sent with status changes and photo
     * uploads.
     */
    public String letter_id;
    private String letter_id_selected;
    /**
     * Each holds the text of one JSON address object; doParsingforAddress turns it back into
     * fields.
     */
    private String to_address, from_address;
    /**
     * Decides which tabs exist and which files load, compared against "Greetingcard", "Postcard",
     * "Letter", "Upload Letter" and "BussinessLetter".
     */
    private String template_name, postcard;
    private RecyclerView rvAddressList, rvStatus;
    private EnvelopeAdapter envelopeAdapter;
    /**
     * Recipient rows for EnvelopeAdapter; each successful doParsingforAddress call appends one
     * bean, and setPdf reads a row by position.
     */
    private ArrayList<LetterDetailsBean> letterBeanlist = new ArrayList<>();
    private View view1;
    /**
     * Job id sent to the server; on the scan path it is the scanned "path" extra.
     */
    public String e_id;
    /**
     * Remote links of the letter and envelope PDFs; DownloadEnvelope later replaces envelope with
     * the URI string of its local copy.
     */
    private String letter, envelope;
    /**
     * Greeting-card side links, downloaded on demand by the Outside and Inside tabs.
     */
    public String outside, inside;
    /**
     * greeting_flag 0 or 1 tells DownloadPostcard to cache its result as the outside or inside
     * file; which_btn is 1 while the envelope tab is active, which makes downloadPdfContent move
     * the print target to the file it just wrote.
     */
    private int greeting_flag = 0, which_btn = 0;
    /**
     * Status dialog currently shown; changeStatusCall dismisses it after a successful update.
     */
    private Dialog pDialog;
    private ImageButton imgClose;
    private PdfDocumentAdapter pdfDocumentAdapter;
    /**
     * Source of the print icon; each load or download that shows a file may replace it, so it
     * follows the last file that touched it rather than the visible tab.
     */
    private Uri printletterpdf;

    /**
     * flag 0 makes downloadPdfContent write the letter file into pdfview, and the first
     * envelope-tab tap sets it to 1 for the rest of the screen's life; envFlag 0 means the
     * envelope has not been downloaded yet.
     */
    private Integer flag, envFlag;
    private ImageView ivPrint;
    private LinearLayout llImage;
    private LinearLayout llImagePostcard;
    private LinearLayout llCamera;
    private LinearLayout llGallery;
    private Button btnClear;
    private Button btnChange;
    private Button btnStatus;
    private Button btnInside;
    private Button btnDispatched;
    private Button btnInPrint;
    private Button btnOutside;
    private Button btnEnvelope;
    private Button btnStatusLetter;
    private Button btnStatusEnvelope;
    /**
     * Local URI strings of the greeting-card sides, cached after their first download so later tab
     * taps load from disk instead of the network.
     */
    private String greeting_inside_file, greeting_outside_file;

    /**
     * Rows of the status dialog, rebuilt by createStatusList each time it opens; TextSizeAdapter
     * marks the chosen row through isRadioSelected.
     */
    private ArrayList<TextSizeBean> statuslist = new ArrayList<>();
    /**
     * Request codes matched in onActivityResult to tell a camera result from a gallery result.
     */
    private final int PICK_IMAGE_CAMERA = 1;
    private final int PICK_IMAGE_GALLERY = 2;

    /**
     * Path of the photo to upload; set in onActivityResult and read by
     * AsyncUploadLetterAttachments when it runs.
     */
    private String imgPath = null;
    private File destination = null;

    private InputStream inputStreamImg;
    /**
     * Holds the moment of the last upload in milliseconds; sendFileToServerHttp3 converts it to
     * seconds.
     */
    private long schedule_date;
    private Bitmap bitmap;
    private Uri selectedImage;
    /**
     * Kept so onActivityResult can tell whether an upload is still running.
     */
    private AsyncUploadLetterAttachments asyncUploadLetterAttachments;
    /**
     * DownloadingTask's dialog; shown in onPreExecute and dismissed in onPostExecute only when
     * outputFile is set.
     */
    private ProgressDialog progressDialog;
    private JSONArray idArray;
    /**
     * Built by createJsonforDeleteDraft and sent by changeStatusCall as the e_id parameter.
     */
    private JSONObject idObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_pdf_viewer);
        activity = PrinterViewPdfFileActivity.this;
        // Views have to be bound first, because both branches below change their text, colour and
        // visibility.
        findViews();
        // Starting at 0 makes the first DownloadingTask write the letter file into pdfview.
        flag = envFlag = 0;

        from = getIntent().getStringExtra("from");
        // The scan path carries only the scanned value; everything else arrives later from the
        // server.
        if (from.equals("scanFrag")) {
            e_id = getIntent().getStringExtra("path");
            Log.e(TAG, "::>>>>e_id:  " + e_id);
            // getLetterDetails fills the fields and selects a tab when its response arrives;
            // without a network only an alert shows and the screen stays empty.
            if (Utils.isNetworkAvailable(activity, true, false)) {
                getLetterDetails();
            } else {
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
            }
        } else {
            // Non-scan path: links, addresses, ids and status all come from intent extras.
            template_name = getIntent().getStringExtra("template_name");
            // A postcard has one file; the other templates carry a letter link and an envelope
            // link.
            if (template_name.equals("Postcard")) {
                postcard = getIntent().getStringExtra("postcard");
                Log.e(TAG, "::>>>postcard: " + postcard);
            } else {
                letter = getIntent().getStringExtra("letter");
                envelope = getIntent().getStringExtra("envelope");
                Log.e(TAG, ":::>>letter: " + letter + "\nenveleope:  " + envelope);
            }
            to_address = getIntent().getStringExtra("to_address");
            from_address = getIntent().getStringExtra("from_address");
            e_id = getIntent().getStringExtra("e_id");
            status = getIntent().getStringExtra("status");
            letter_id = getIntent().getStringExtra("letter_id");
            // A greeting card opens on the Outside tab; greeting_flag is still 0, so
            // DownloadPostcard caches its result as greeting_outside_file and the Outside tab
            // reuses it later.
            if (template_name.equals("Greetingcard")) {
                btnOutside.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
                inside = getIntent().getStringExtra("inside");
                outside = getIntent().getStringExtra("outside");
                btnOutside.setTextColor(Color.parseColor("#ee8f22"));
                btnInside.setTextColor(Color.parseColor("#706e6e"));
                btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                new PrinterViewPdfFileActivity.DownloadPostcard().execute(outside);
            } else if (template_name.equals("Postcard")) {
                btnInside.setText("Postcard");
                btnInside.setTextColor(Color.parseColor("#ee8f22"));
                btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                btnOutside.setTextColor(Color.parseColor("#706e6e"));
                btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                btnStatusLetter.setVisibility(View.GONE);
                btnStatusEnvelope.setVisibility(View.GONE);
                new PrinterViewPdfFileActivity.DownloadPostcard().execute(postcard);
            } else {
                btnInside.setText("Letter");
                btnInside.setTextColor(Color.parseColor("#ee8f22"));
                btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                btnOutside.setTextColor(Color.parseColor("#706e6e"));
                btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // DownloadPostcard stores this letter as greeting_outside_file, since
                // greeting_flag is 0, and loadTempLetterPDF below fetches the same link again into
                // letter_file.pdf; both finish by loading pdfview, so whichever finishes last
                // stays on screen.
                new PrinterViewPdfFileActivity.DownloadPostcard().execute(letter);
            }
            // Runs before any tab tap so the envelope tab has the sender fields and a recipient
            // row.
            doParsingforAddress();
            try {
                // For a greeting card neither postcard nor letter comes from the extras, so letter
                // is null here.
                String url = template_name.equals("Postcard") ? postcard : letter;
                loadTempLetterPDF(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Paints both status badges from the status extra; on the scan path getLetterDetails
            // does this with the server's status.
            setdiagonllabel(status);
            Log.e(TAG, ":::>>letter: " + letter + "\nenvelope: " + envelope);
        }
    }

    /**
     * Binds the main views, routes their clicks to onClick and sets the opening layout: letter
     * panel visible, envelope and email panels and the Outside tab hidden.
     */
    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivPrint = (ImageView) findViewById(R.id.ivPrint);
        view1 = findViewById(R.id.view1);
        llLetter = (LinearLayout) findViewById(R.id.llLetter);
        llEmail = (LinearLayout) findViewById(R.id.llEmail);
        llEnvelope = (LinearLayout) findViewById(R.id.llEnvelope);
        llInOut = (LinearLayout) findViewById(R.id.llInOut);
        pdfview = (PDFView) findViewById(R.id.pdfview);
        pdfviewer = (PDFView) findViewById(R.id.pdfviewer);
        rvEmail = (RecyclerView) findViewById(R.id.rvEmail);
        tvFrom = (TextView) findViewById(R.id.tvFrom);
        btnOutside = (Button) findViewById(R.id.btnOutside);
        btnInside = (Button) findViewById(R.id.btnInside);
        btnEnvelope = (Button) findViewById(R.id.btnEnvelope);
        btnStatus = (Button) findViewById(R.id.btnStatus);
        btnStatusLetter = (Button) findViewById(R.id.btnStatusLetter);
        btnStatusEnvelope = (Button) findViewById(R.id.btnStatusEnvelope);
        rlpdfView = (RelativeLayout) findViewById(R.id.rlpdfView);

        rvAddressList = (RecyclerView) findViewById(R.id.rvAddressList);
        // The list's size does not depend on its content, which lets RecyclerView skip relayout
        // when rows change.
        rvAddressList.setHasFixedSize(true);
        rvAddressList.setLayoutManager(new LinearLayoutManager(this));

        // The letter panel is the default; the envelope tab swaps these two panels.
        llEmail.setVisibility(View.GONE);
        llEnvelope.setVisibility(View.GONE);
        llLetter.setVisibility(View.VISIBLE);

        // One onClick serves all these; the status dialog's views are added to it later in
        // showChangeStatusWithAllStatus.
        btnEnvelope.setOnClickListener(this);
        btnInside.setOnClickListener(this);
        btnOutside.setOnClickListener(this);
        btnStatus.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivPrint.setOnClickListener(this);

        // The Outside tab and its divider appear only for greeting cards, switched on in onCreate
        // or getLetterDetails.
        btnOutside.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
    }

    /**
     * POSTs e_id to the envelope detail service and, on a response whose error flag is false,
     * fills template_name, file links, envelope and addresses, then selects the first tab and
     * loads its file as onCreate's non-scan path does. A response with error true shows
     * showDialogforNoResult; a transport failure shows a network alert.
     */
    private void getLetterDetails() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        StringRequest req = new StringRequest(Request.Method.POST, "https://printshop.example/webservice_new/retrieve_envelope_detail.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("!_@@ gtLtrDtls Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            // Local copy that shadows the field; null when the response has no
                            // "error_msg" key, and the no-result dialog then has no message.
                            String error_msg = null;
                            JSONObject mainObject = new JSONObject(response);
                            boolean error = mainObject.getBoolean(Constants.ERROR);
                            if (mainObject.has("error_msg")) {
                                error_msg = mainObject.getString("error_msg");
                            }
                            if (!error) {
                                JSONObject getObject = mainObject.getJSONObject("data");
                                letter_id = getObject.getString("letter_id");
                                // These values are read and dropped, but getString still throws
                                // when a key is missing, which sends the whole parse to the catch
                                // below and leaves the screen unfilled.
                                getObject.getString("letter_name");
                                getObject.getString("order_date");
                                getObject.getString("schedule_date");
                                String get_status = getObject.getString("status");
                                // Has to be set before the branches below and before any tab tap,
                                // because onClick compares it too.
                                PrinterViewPdfFileActivity.this.template_name = getObject.getString("template_name");
                                getObject.getString("amount");
                                getObject.getString("coupan_code");
                                getObject.getString("used_credit");

                                JSONObject filepathObj = getObject.getJSONObject("filepath");
                                // Keys must match the server's spelling exactly, "BussinessLetter"
                                // included.
                                if (template_name.equals("BussinessLetter")) {
                                    letter = filepathObj.getString("BussinessLetter");
                                } else if (template_name.equals("Letter") || template_name.equals("Upload Letter")) {
                                    letter = filepathObj.getString("Letter");
                                } else if (template_name.equals("Greetingcard")) {
                                    // Index 0 is the inside and index 1 the outside; an array
                                    // shorter than two throws and ends the parse.
                                    JSONArray arry = filepathObj.getJSONArray("Greetingcard");
                                    inside = arry.getString(0);
                                    outside = arry.getString(1);
                                } else if (template_name.equals("Postcard")) {
                                    JSONArray arry = filepathObj.getJSONArray("Postcard");
                                    String postcard = arry.getString(0);
                                    letter = postcard;
                                }
                                // Cleared so that a job without an "Envelope" key leaves the
                                // envelope tab empty, since that tab needs a valid envelope
                                // string.
                                envelope = null;
                                if (filepathObj.has("Envelope")) {
                                    JSONArray envelope = filepathObj.getJSONArray("Envelope");
                                    // Every entry overwrites the envelope field and starts its own
                                    // DownloadEnvelope; each finished download then replaces the
                                    // field with its local URI. With two entries A and B the field
                                    // holds B's link at the loop's end, and later holds whichever
                                    // local copy finished last.
                                    for (int i = 0; i < envelope.length(); i++) {
                                        JSONObject envObj = envelope.getJSONObject(i);
                                        PrinterViewPdfFileActivity.this.envelope = envObj.getString("envelope_path");
                                        Log.e(TAG, "::>>>for-loop: getdate: " + PrinterViewPdfFileActivity.this.envelope);
                                        new PrinterViewPdfFileActivity.DownloadEnvelope().execute(PrinterViewPdfFileActivity.this.envelope);
                                    }
                                }
                                Log.e(TAG, "::>>>envelope: getdate: " + envelope);


                                // Only the first recipient and first sender of each array are
                                // used; an empty array throws and ends the parse.
                                JSONArray to_address = getObject.getJSONArray("to_address");
                                JSONObject to_Obj = to_address.getJSONObject(0);
                                // String.valueOf on a JSONObject gives its JSON text, which
                                // doParsingforAddress parses back.
                                PrinterViewPdfFileActivity.this.to_address = String.valueOf(to_Obj);

                                JSONArray from_address = getObject.getJSONArray("from_address");
                                JSONObject from_Obj = from_address.getJSONObject(0);
                                PrinterViewPdfFileActivity.this.from_address = String.valueOf(from_Obj);

                                // Appends one more bean to letterBeanlist, so each successful
                                // detail response adds a recipient row.
                                PrinterViewPdfFileActivity.this.doParsingforAddress();
                                // Same tab setup as onCreate: a greeting card opens on Outside,
                                // every other template on the Letter tab.
                                if (template_name.equals("Greetingcard")) {
                                    btnOutside.setVisibility(View.VISIBLE);
                                    view1.setVisibility(View.VISIBLE);
                                    btnOutside.setTextColor(Color.parseColor("#ee8f22"));
                                    btnInside.setTextColor(Color.parseColor("#706e6e"));
                                    btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                                    btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                                    btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                                    btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    new PrinterViewPdfFileActivity.DownloadPostcard().execute(outside);
                                } else {
                                    btnInside.setText("Letter");
                                    btnInside.setTextColor(Color.parseColor("#ee8f22"));
                                    btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                                    btnOutside.setTextColor(Color.parseColor("#706e6e"));
                                    btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                                    btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    try {
                                        loadTempLetterPDF(letter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Uses the server's status, not the status field, which stays null
                                // on the scan path.
                                setdiagonllabel(get_status);
                            } else {
                                showDialogforNoResult(error_msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog must go before the alert, or it would stay on top of it.
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("e_id", e_id);
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };
        RequestQueue requestQueue1 = BaseActivity.getRequestQueue(activity);
        // The shared queue's cache is emptied before each request.
        requestQueue1.getCache().clear();
        // 60-second timeout with zero retries, so a single slow attempt ends in onErrorResponse.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue1.add(req);
    }

    /**
     * Parses from_address into the *_from fields and to_address into one new LetterDetailsBean
     * appended to letterBeanlist. A missing key throws and stops at that point: if the sender
     * parses but the recipient does not, the sender fields are set and no row is added.
     */
    private void doParsingforAddress() {
        Log.e(TAG, "::>>>to_address:: " + to_address + "\nfrom_address: " + from_address);
        try {
            JSONObject fromJson = new JSONObject(from_address);
            address1_from = fromJson.getString("address1");
            address2_from = fromJson.getString("address2");
            city_from = fromJson.getString("city");
            country_from = fromJson.getString("country");
            first_name_from = fromJson.getString("first_name");
            last_name_from = fromJson.getString("last_name");
            postal_code_from = fromJson.getString("postal_code");
            state_from = fromJson.getString("state");

            JSONObject object = new JSONObject(to_address);
            LetterDetailsBean bean = new LetterDetailsBean();
            String address1_to = object.getString("address1");
            String address2_to = object.getString("address2");
            String city_to = object.getString("city");
            String country_to = object.getString("country");
            String first_name_to = object.getString("first_name");
            String last_name_to = object.getString("last_name");
            String postal_code_to = object.getString("postal_code");
            String state_to = object.getString("state");

            bean.setAddress1_to(address1_to);
            bean.setAddress2_to(address2_to);
            bean.setCity_to(city_to);
            bean.setCountry_to(country_to);
            bean.setFirst_name_to(first_name_to);
            bean.setLast_name_to(last_name_to);
            bean.setPostal_code_to(postal_code_to);
            bean.setState_to(state_to);
            // Fixed values for every row built here, whatever the job holds.
            bean.setVia_type("post");
            bean.setStatus("");
            bean.setTemplate("");
            bean.setFrom_printer_module("Yes");

            letterBeanlist.add(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the title of the selected status row, or "" when none is selected; if several were
     * selected, the last one in list order wins.
     */
    private String getSelectedStatus() {
        String selected_status = "";
        for (int i = 0; i < statuslist.size(); i++) {
            if (statuslist.get(i).isRadioSelected()) {
                Log.e(TAG, "::>>>i: " + i + "<<>>" + statuslist.get(i).getTitle());
                selected_status = statuslist.get(i).getTitle();
                Log.e(TAG, "::>>>String selected_status: " + selected_status);
            }
        }
        return selected_status;
    }

    /**
     * Resolves a URI string to a local file through ApplicationHelper and loads it into pdfview.
     * The print target is set to the URI as given, not to the resolved path.
     */
    private void loadFileInPDFview(String fromPath) {
        String result;
        result = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(fromPath));
        Log.i(TAG, "loadFileInPDFview() realPathFromURI " + result);
        printletterpdf = Uri.parse(fromPath);
        PDFView.Configurator configurator = pdfview.fromFile(ApplicationHelper.getFileFromUri(activity, Uri.parse(result)));
        configurator.defaultPage(0);
        configurator.swipeVertical(true);
        configurator.showMinimap(false);
        configurator.enableSwipe(true);
        configurator.onLoad(this);
        configurator.onPageChange(this);
        // A white mask at alpha 255 is fully opaque.
        configurator.mask(Color.parseColor("#ffffff"), 255);
        configurator.load();
    }

    /**
     * Checks the link and the network, sets the envelope target name, stores the link in url and
     * starts DownloadingTask. Where the bytes land depends on flag, not on this method: the
     * envelope tab sets flag to 1 before calling it, which makes downloadPdfContent write
     * envelope_file.pdf into pdfviewer.
     */
    private void loadTempEnvelopePDF(String pdfSourceFilePath) {

        Log.e(TAG, "loadTempPDF()");

        // An invalid link or no network returns quietly; nothing downloads and nothing is shown.
        if (ApplicationHelper.isStringValid(pdfSourceFilePath) == false) {
            Log.e(TAG, "loadTempPDF() pdf path not valid !!!");
            return;
        }

        if (ApplicationHelper.isNetworkAvailable(activity) == false) {
            Log.e(TAG, "loadTempPDF() network not available  !!!");
            return;
        }

        try {

            String dst_file_name = "envelope_file.pdf";
            envelopeFilename = dst_file_name;

            String src_file_name = pdfSourceFilePath;
            Log.i(TAG, "doInBackground() source file name " + dst_file_name + "::>> " + src_file_name);

            activity.getBaseContext().getFilesDir();

            // new URL checks the link's syntax; a malformed link throws MalformedURLException into
            // the catch below and no task starts.
            url = String.valueOf(new URL(src_file_name));


            new PrinterViewPdfFileActivity.DownloadingTask().execute();
        } catch (Exception ex) {
            error_msg = ex.getLocalizedMessage();
            Log.e(TAG, "Exception " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }


    /**
     * Same steps as loadTempEnvelopePDF but names the target "letter_file.pdf"; the file is
     * written only while flag is still 0, because after the first envelope-tab tap every
     * DownloadingTask writes the envelope file instead.
     */
    private void loadTempLetterPDF(String pdfSourceFilePath) {

        Log.e(TAG, "loadTempPDF()");

        if (ApplicationHelper.isStringValid(pdfSourceFilePath) == false) {
            Log.e(TAG, "loadTempPDF() pdf path not valid !!!");
            return;
        }

        if (ApplicationHelper.isNetworkAvailable(activity) == false) {
            Log.e(TAG, "loadTempPDF() network not available  !!!");
            return;
        }

        try {

            String dst_file_name = "letter_file.pdf";
            letterFilename = dst_file_name;

            String src_file_name = pdfSourceFilePath;
            Log.i(TAG, "doInBackground() source file name " + dst_file_name + "::>> " + src_file_name);

            activity.getBaseContext().getFilesDir();

            // A malformed link lands in the catch below before any task starts.
            url = String.valueOf(new URL(src_file_name));


            new PrinterViewPdfFileActivity.DownloadingTask().execute();
        } catch (Exception ex) {
            error_msg = ex.getLocalizedMessage();
            Log.e(TAG, "Exception " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public void loadComplete(int nbPages) {
        Log.e(TAG, "loadcomplete::>> " + nbPages);
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onPageChanged(int page, int pageCount) {
        Log.e(TAG, "onPageChanged" + page + "/" + pageCount);
    }

    @Override
    @RequiresApi(api = 21)
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnEnvelope:
                // Marks the envelope tab active so a download finishing now moves the print target
                // to the envelope file.
                which_btn = 1;
                // The scan path hides the PDF area on this tab.
                if (from.equals("scanFrag")) {
                    rlpdfView.setVisibility(View.GONE);
                } else {
                    rlpdfView.setVisibility(View.VISIBLE);
                }
                // A postcard has no envelope PDF: the tab shows only the sender text and the
                // recipient list, with pdfviewer hidden.
                if (template_name.equals("Postcard")) {
                    llLetter.setVisibility(View.GONE);
                    llEnvelope.setVisibility(View.VISIBLE);
                    // Produces "first last\naddress1, address2,\nstate, country postal", three
                    // lines for the envelope preview.
                    tvFrom.setText(first_name_from + " " + last_name_from + "\n" + address1_from + ", " + address2_from + ",\n" + state_from + ", " + country_from + " " + postal_code_from);
                    pdfviewer.setVisibility(View.GONE);
                    envelopeAdapter = new EnvelopeAdapter(activity, letterBeanlist);
                    rvAddressList.setAdapter(envelopeAdapter);
                    envelopeAdapter.notifyDataSetChanged();
                    btnEnvelope.setTextColor(Color.parseColor("#ee8f22"));
                    btnInside.setTextColor(Color.parseColor("#706e6e"));
                    btnOutside.setTextColor(Color.parseColor("#706e6e"));
                    btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    // From now on flag stays 1, so every later DownloadingTask, letter ones
                    // included, writes envelope_file.pdf and shows it in pdfviewer.
                    flag = 1;
                    btnEnvelope.setTextColor(getResources().getColor(R.color.colorPrimary));
                    btnInside.setTextColor(getResources().getColor(R.color.color_dark_grey));
                    llLetter.setVisibility(View.GONE);
                    llEnvelope.setVisibility(View.VISIBLE);
                    // With no envelope link nothing on this tab changes except the panels swapped
                    // above.
                    if (ApplicationHelper.isStringValid(envelope)) {
                        Log.e(TAG, "::>>>envelope: " + envelope);
                        try {
                            File outputFile;
                            // The first visit downloads; envFlag is set as soon as the task
                            // starts, so every later visit reloads the saved file from disk.
                            if (envFlag == 0) {
                                Log.e(TAG, ":::::>>>>envelope to load...." + envelope);
                                loadTempEnvelopePDF(envelope);
                                envFlag = 1;
                            } else {
                                // Same folder and name downloadPdfContent wrote, so the reload
                                // opens that copy.
                                String path = Environment.getExternalStorageDirectory() + "/Lettrix/";
                                outputFile = new File(path, envelopeFilename);
                                // The print icon now prints the envelope.
                                printletterpdf = Uri.fromFile(outputFile);
                                pdfviewer.fromFile(outputFile)
                                        .defaultPage(pageNumber)
                                        .swipeVertical(true)
                                        .showMinimap(false)
                                        .enableSwipe(true)
                                        .onLoad(PrinterViewPdfFileActivity.this)
                                        .onPageChange(PrinterViewPdfFileActivity.this)
                                        .mask(Color.parseColor("#ffffff"), 0xff).
                                        load();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tvFrom.setText(first_name_from + " " + last_name_from + "\n" + address1_from + ", " + address2_from + ",\n" + state_from + ", " + country_from + " " + postal_code_from);
                        btnEnvelope.setTextColor(Color.parseColor("#ee8f22"));
                        btnInside.setTextColor(Color.parseColor("#706e6e"));
                        btnOutside.setTextColor(Color.parseColor("#706e6e"));
                        btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        btnOutside.setPaintFlags(btnOutside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        envelopeAdapter = new EnvelopeAdapter(activity, letterBeanlist);
                        rvAddressList.setAdapter(envelopeAdapter);
                        envelopeAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Outside tab: only visible for greeting cards; the cached outside file loads from
            // disk, otherwise it downloads with greeting_flag 0 so the result is cached as the
            // outside file.
            case R.id.btnOutside:
                which_btn = 0;
                rlpdfView.setVisibility(View.VISIBLE);
                llLetter.setVisibility(View.VISIBLE);
                llEnvelope.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
                if (template_name.equals("Greetingcard")) {
                    if (greeting_outside_file == null) {
                        greeting_flag = 0;
                        new PrinterViewPdfFileActivity.DownloadPostcard().execute(outside);
                    } else {
                        loadFileInPDFview(greeting_outside_file);
                    }
                } else {
                    loadFileInPDFview(outside);
                }
                btnOutside.setTextColor(Color.parseColor("#ee8f22"));
                btnInside.setTextColor(Color.parseColor("#706e6e"));
                btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            // Inside tab: for a greeting card it loads or downloads the inside side; for other
            // templates it reloads the letter file written by downloadPdfContent.
            case R.id.btnInside:
                which_btn = 0;
                rlpdfView.setVisibility(View.VISIBLE);
                llLetter.setVisibility(View.VISIBLE);
                llEnvelope.setVisibility(View.GONE);
                if (template_name.equals("Greetingcard")) {
                    if (greeting_inside_file == null) {
                        // greeting_flag 1 makes DownloadPostcard cache its result as
                        // greeting_inside_file and return it for display.
                        greeting_flag = 1;
                        new PrinterViewPdfFileActivity.DownloadPostcard().execute(inside);
                    } else {
                        loadFileInPDFview(greeting_inside_file);
                    }
                    btnInside.setTextColor(Color.parseColor("#ee8f22"));
                    btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                    btnOutside.setTextColor(Color.parseColor("#706e6e"));
                    btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    btnOutside.setPaintFlags(btnOutside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                } else {
                    btnEnvelope.setTextColor(getResources().getColor(R.color.color_dark_grey));
                    btnInside.setTextColor(getResources().getColor(R.color.colorPrimary));
                    llLetter.setVisibility(View.VISIBLE);
                    llEnvelope.setVisibility(View.GONE);
                    // letterFilename is null until loadTempLetterPDF has run, which it doesn't
                    // without a network; then the tab shows no letter.
                    if (ApplicationHelper.isStringValid(letterFilename)) {
                        Log.e(TAG, "::>>>letter: " + letter);
                        File outputFile;
                        // Same folder and name downloadPdfContent wrote while flag was 0.
                        String path = Environment.getExternalStorageDirectory() + "/Lettrix/";
                        outputFile = new File(path, letterFilename);
                        // The print target returns to the letter file.
                        printletterpdf = Uri.fromFile(outputFile);
                        pdfview.fromFile(outputFile)
                                .defaultPage(pageNumber)
                                .swipeVertical(true)
                                .showMinimap(false)
                                .enableSwipe(true)
                                .onLoad(PrinterViewPdfFileActivity.this)
                                .onPageChange(PrinterViewPdfFileActivity.this)
                                .mask(Color.parseColor("#ffffff"), 0xff).
                                load();
                    }
                    btnInside.setTextColor(Color.parseColor("#ee8f22"));
                    btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                    btnOutside.setTextColor(Color.parseColor("#706e6e"));
                    btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                break;

            case R.id.btnStatus:
                // Opens the dialog listing all statuses; its Change button comes back here as
                // btnChange.
                showChangeStatusWithAllStatus();
                break;

            case R.id.ivBack:
                // Closes only this screen; no status is sent.
                finish();
                break;

            case R.id.ivPrint:
                Log.e(TAG, "::>>>>ivPrint clicked...");
                try {
                    // A null printletterpdf throws here and lands in the outer catch, so nothing
                    // prints.
                    if (!ApplicationHelper.isEmpty(printletterpdf.toString())) {
                        try {
                            // Prints the current target through PdfDocumentAdapter with default
                            // attributes, under the job name "Document".
                            PrintManager printManager = (PrintManager) activity
                                    .getSystemService(Context.PRINT_SERVICE);
                            String jobName = "Document";
                            PdfDocumentAdapter docAdapter = new PdfDocumentAdapter(activity, ApplicationHelper.getPath(activity, printletterpdf));
                            printManager.print(jobName, docAdapter,
                                    new PrintAttributes.Builder().build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnClear:
                // Shows the picker again; imgPath keeps the previous photo's path.
                selectedImage = null;
                llImagePostcard.setVisibility(View.VISIBLE);
                ivCard.setVisibility(View.GONE);
                btnClear.setVisibility(View.GONE);
                break;

            case R.id.btnChange:
                // Must run before changeStatusCall, because it builds idObject, which getParams
                // sends. For a "from" value not listed there, the object stays {}.
                createJsonforDeleteDraft();
                final String selected_status = getSelectedStatus();
                Log.e(TAG, "::>>>selected_status: " + selected_status);
                if (!Utils.isEmpty(selected_status)) {
                    // Asks for confirmation before anything is sent; "No" only closes the
                    // question.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage("Are you sure you want to change the status as " + selected_status + "?");
                    builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The selection is read again when "Yes" is tapped, and each title
                            // from createStatusList maps to a server code, for example "In print"
                            // to "inprint"; a title not listed here sends nothing, so both lists
                            // must stay in step.
                            String selected = getSelectedStatus();
                            if (selected.equals("Pending")) {
                                changeStatusCall("pending");
                            } else if (selected.equals("In print")) {
                                changeStatusCall("inprint");
                            } else if (selected.equals("Printed")) {
                                changeStatusCall("printed");
                            } else if (selected.equals("In shipment")) {
                                changeStatusCall("inshipment");
                            } else if (selected.equals("Shipped")) {
                                changeStatusCall("shipped");
                            } else if (selected.equals("On hold")) {
                                changeStatusCall("onhold");
                            } else if (selected.equals("Returned")) {
                                changeStatusCall("returned");
                            } else if (selected.equals("Cancelled")) {
                                changeStatusCall("cancelled");
                            }
                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), "Please select the status you want to update.");
                }
                break;

            case R.id.llCamera:
                // The camera's result comes back in onActivityResult under PICK_IMAGE_CAMERA.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, PICK_IMAGE_CAMERA);
                break;

            case R.id.llGallery:
                // Picks from the shared image store; the result returns under PICK_IMAGE_GALLERY.
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, PICK_IMAGE_GALLERY);
                break;
        }
    }

    /**
     * Opens the status dialog with a fresh list, so no status starts selected. The dialog is 90%
     * of the screen width, for example 972 px on a 1080 px screen.
     */
    private void showChangeStatusWithAllStatus() {
        createStatusList();
        int width = getResources().getDisplayMetrics().widthPixels;
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_change_status);
        pDialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        pDialog.show();
        // Looked up on every opening, so these fields always point at the latest dialog's views.
        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
        llImage = (LinearLayout) pDialog.findViewById(R.id.llImage);
        llImagePostcard = (LinearLayout) pDialog.findViewById(R.id.llImagePostcard);
        llCamera = (LinearLayout) pDialog.findViewById(R.id.llCamera);
        llGallery = (LinearLayout) pDialog.findViewById(R.id.llGallery);
        ivCard = (ImageView) pDialog.findViewById(R.id.ivCard);
        btnChange = (Button) pDialog.findViewById(R.id.btnChange);
        btnClear = (Button) pDialog.findViewById(R.id.btnClear);
        rvStatus = (RecyclerView) pDialog.findViewById(R.id.rvStatus);
        rvStatus.setHasFixedSize(true);
        rvStatus.setLayoutManager(new LinearLayoutManager(this));
        TextSizeAdapter textSizeAdapter = new TextSizeAdapter(activity, statuslist);
        rvStatus.setAdapter(textSizeAdapter);
        textSizeAdapter.notifyDataSetChanged();

        // These four route into this activity's onClick cases for the camera, gallery, clear and
        // change buttons.
        llCamera.setOnClickListener(this);
        llGallery.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnChange.setOnClickListener(this);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog without sending a status.
                pDialog.cancel();
            }
        });
    }

    /**
     * Rebuilds the eight rows in display order; the titles must match the strings btnChange maps
     * to server codes.
     */
    private void createStatusList() {
        statuslist.clear();
        TextSizeBean sizeBean = new TextSizeBean();
        sizeBean.setTitle("Pending");
        statuslist.add(sizeBean);

        TextSizeBean sizeBean1 = new TextSizeBean();
        sizeBean1.setTitle("In print");
        statuslist.add(sizeBean1);

        TextSizeBean sizeBean2 = new TextSizeBean();
        sizeBean2.setTitle("Printed");
        statuslist.add(sizeBean2);

        TextSizeBean sizeBean3 = new TextSizeBean();
        sizeBean3.setTitle("In shipment");
        statuslist.add(sizeBean3);

        TextSizeBean sizeBean4 = new TextSizeBean();
        sizeBean4.setTitle("Shipped");
        statuslist.add(sizeBean4);

        TextSizeBean sizeBean5 = new TextSizeBean();
        sizeBean5.setTitle("On hold");
        statuslist.add(sizeBean5);

        TextSizeBean sizeBean6 = new TextSizeBean();
        sizeBean6.setTitle("Returned");
        statuslist.add(sizeBean6);

        TextSizeBean sizeBean7 = new TextSizeBean();
        sizeBean7.setTitle("Cancelled");
        statuslist.add(sizeBean7);
    }

    /**
     * Shows the server's message when a job cannot be loaded. "Try Again" only closes this screen;
     * cancel goes to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and the "from_screen" extra, then
     * closes this screen as well.
     */
    private void showDialogforNoResult(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PrinterViewPdfFileActivity.this.finish();
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent it = new Intent(activity, HomeActivity.class);
                it.putExtra("from_screen", "way_to_home");
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Runs on DownloadingTask's worker thread and copies pdfUrl into the fixed folder in 1 KB
     * chunks. flag chooses the target: 0 writes letterFilename and shows it in pdfview, anything
     * else writes envelopeFilename and shows it in pdfviewer. Any failure is only logged and
     * nothing is shown.
     */
    public void downloadPdfContent(String pdfUrl) {
        try {
            URL url = new URL(pdfUrl);
            URLConnection ucon = url.openConnection();
            ucon.connect();

            String path = Environment.getExternalStorageDirectory() + "/Lettrix/";
            file = new File(path);
            // Creates the folder when missing; the result is ignored, since an existing folder is
            // fine.
            file.mkdirs();
            if (flag == 0) {
                // While letterFilename is still null, new File throws NullPointerException, which
                // the catch below logs.
                outputFile = new File(file, letterFilename);
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = url.openStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                // The Runnable runs later on the main thread, where views must be touched, and by
                // then another task may have replaced outputFile; this final copy pins the file
                // just written.
                final File downloaded = outputFile;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pdfview.fromFile(downloaded)
                                .defaultPage(pageNumber)
                                .swipeVertical(true)
                                .showMinimap(false)
                                .enableSwipe(true)
                                .onLoad(PrinterViewPdfFileActivity.this)
                                .onPageChange(PrinterViewPdfFileActivity.this)
                                .mask(Color.parseColor("#ffffff"), 0xff).
                                load();
                    }
                });
                // Only while the envelope tab is active does this download become the print
                // target.
                if (which_btn == 1) {
                    printletterpdf = Uri.fromFile(outputFile);
                    Log.e(TAG, "::>>>>printletterpdf : " + printletterpdf);
                }
                Log.e("--pdf downloaded--ok--", "::>>>>>>>" + pdfUrl); //print in LOGCAT end of download

            } else {
                // While envelopeFilename is still null, new File throws NullPointerException,
                // which the catch below logs.
                outputFile = new File(file, envelopeFilename);
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = url.openStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                // Pins the file just written for the main-thread load, as in the letter branch.
                final File downloaded = outputFile;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pdfviewer.fromFile(downloaded)
                                .defaultPage(pageNumber)
                                .swipeVertical(true)
                                .showMinimap(false)
                                .enableSwipe(true)
                                .onLoad(PrinterViewPdfFileActivity.this)
                                .onPageChange(PrinterViewPdfFileActivity.this)
                                .mask(Color.parseColor("#ffffff"), 0xff).
                                load();
                    }
                });
                if (which_btn == 1) {
                    printletterpdf = Uri.fromFile(outputFile);
                    Log.e(TAG, "::>>>>printletterpdf : " + printletterpdf);
                }
                Log.e("--pdf downloaded--ok--", "::>>>>>>>" + pdfUrl); //print in LOGCAT end of download

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps downloadPdfContent in a progress dialog. It reads the shared url field when
     * doInBackground runs, not when the task is created.
     */
    private class DownloadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // outputFile is shared, so a file set by any earlier download, DownloadEnvelope's
                // included, also counts here; when it is still null the dialog stays up and only a
                // log line is written.
                if (outputFile != null) {
                    progressDialog.dismiss();
                    Log.e(TAG, " :::>>>result: " + result);
                } else {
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
        protected Void doInBackground(Void... arg0) {
            // Which file and view this writes depends on flag at the moment the download runs.
            downloadPdfContent(url);
            return null;
        }
    }

    /**
     * Downloads urls[0] into a folder named after the app_name string as FILE_yyyyMMdd_HHmmss.pdf,
     * caches the file's URI as the outside or inside side according to greeting_flag, sets it as
     * the print target, and shows it in pdfview from onPostExecute. It returns null on any
     * failure, and then nothing is shown.
     */
    public class DownloadPostcard extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BaseActivity.ShowProgressDialog(activity, "Downloading File....");
        }

        @Override
        protected String doInBackground(String... urls) {
            int count;

            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();
                // Second-resolution timestamp that names the saved file.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = null;
                Uri uri;
                try {
                // The folder is created before the stream opens, because FileOutputStream does not
                // create missing directories.
                new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)).mkdirs();
                // Output stream to write file
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/FILE_" + timeStamp + ".pdf"); // set file name of download content
                uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/FILE_" + timeStamp + ".pdf"));// set file name of download content

                Log.e(TAG, "download file.... " + uri);
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                } finally {
                    // closing streams
                    try {
                        // Closes output first, then input in the inner finally, so input closes
                        // even when closing output throws.
                        if (output != null) output.close();
                    } finally {
                        input.close();
                    }
                }

                Log.e(TAG, ":::>>>uri: " + uri);
                // Both branches cache by greeting_flag, which is only ever 0 or 1 here; the
                // non-scan branch also sets the print target before the check.
                if (from.equals("scanFrag")) {
                    if (greeting_flag == 0) {
                        greeting_outside_file = String.valueOf(uri);
                        printletterpdf = uri;
                        return greeting_outside_file;
                    } else if (greeting_flag == 1) {
                        greeting_inside_file = String.valueOf(uri);
                        printletterpdf = uri;
                        return greeting_inside_file;
                    }
                } else {
                    printletterpdf = uri;
                    Log.e(TAG, ":::>>>uri> printletterpdf: " + printletterpdf);
                    if (greeting_flag == 0) {
                        greeting_outside_file = String.valueOf(uri);
                        printletterpdf = uri;
                        return greeting_outside_file;
                    } else if (greeting_flag == 1) {
                        greeting_inside_file = String.valueOf(uri);
                        printletterpdf = uri;
                        return greeting_inside_file;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The dialog goes in every case; a null result means the download failed and nothing
            // is loaded.
            hideProgressDialog();
            if (file_url != null) {
                loadFileInPDFview(file_url);
            }
            Log.e(TAG, ":::>>> unused");
        }

    }

    /**
     * Copies an envelope link into the fixed folder and replaces the envelope field with the
     * copy's URI string. It returns null in every case and shows nothing; the envelope tab later
     * reads the field.
     */
    public class DownloadEnvelope extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BaseActivity.ShowProgressDialog(activity, getString(R.string.downloading));

        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                String envelope_image = urls[0];
                URL url = new URL(urls[0]);
                Log.e(TAG, "::>>>download oncreate....envelope_image: " + envelope_image);
                String getimg_name = envelope_image.replaceFirst(".*/(\\w+).*", "$1");
                Log.e(TAG, ":::>>file name....::::::>>>>  " + getimg_name);

                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();

                String path = Environment.getExternalStorageDirectory() + "/Lettrix/";
                file = new File(path);
                file.mkdirs();
                // Sets the shared outputFile that DownloadingTask's onPostExecute checks.
                outputFile = new File(file, getimg_name);
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream input = null;
                try {
                input = url.openStream();


                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = input.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }

                } finally {
                    // closing streams
                    try {
                        // Closes fos first, then input in the inner finally; input is null when
                        // openStream itself threw.
                        fos.close();
                    } finally {
                        if (input != null) input.close();
                    }
                }

                Uri uri = Uri.fromFile(outputFile);
                Log.e(TAG, "download file.... " + uri);

                Log.e(TAG, ":::>>>uri: " + uri);
                // From here envelope is a "file:" URI string, which the envelope tab passes to
                // loadTempEnvelopePDF; URL reads file: links, so the later download copies this
                // local file.
                envelope = String.valueOf(uri);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            hideProgressDialog();
            Log.e(TAG, ":::>>> unused");
        }

    }

    /**
     * Maps a content URI to a file path through the MediaStore DATA column. The activity manages
     * the cursor from managedQuery; a URI with no row makes getString throw, which
     * onActivityResult catches.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = managedQuery(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(idx);
    }

    /**
     * Loads the PDF of row pos of letterBeanlist into pdfviewer; a position outside the list loads
     * nothing.
     */
    public void setPdf(int pos) {

        for (int i = 0; i < letterBeanlist.size(); i++) {
            Log.e(TAG, "::::>>>i: " + i);
            if (pos == i) {
                Log.e(TAG, "::::>>>if enter i: " + i + letterBeanlist.get(i).getPdf());
                String result;
                result = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(letterBeanlist.get(i).getPdf()));
                Log.i(TAG, "loadFileInPDFview() realPathFromURI " + result);
                PDFView.Configurator configurator = pdfviewer.fromFile(ApplicationHelper.getFileFromUri(activity, Uri.parse(result)));
                Log.e(TAG, "::::>>>>PDFVIEW Called.... ");
                configurator.swipeVertical(true);
                configurator.onPageChange(PrinterViewPdfFileActivity.this);
                configurator.onLoad(PrinterViewPdfFileActivity.this);
                configurator.mask(Color.parseColor("#ffffff"), 0xff);
                configurator.load();
            }
        }

    }

    /**
     * Two-button status dialog: the first button sends "inprint", or "pending" when from is
     * "inprint", and the second sends "shipped". createJsonforDeleteDraft runs before any button
     * can be tapped, because changeStatusCall sends idObject.
     */
    private void showChangeStatusDialog() {
        int width = getResources().getDisplayMetrics().widthPixels;
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_printer_status);
        pDialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        pDialog.show();
        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
        btnInPrint = (Button) pDialog.findViewById(R.id.btnInPrint);
        btnDispatched = (Button) pDialog.findViewById(R.id.btnDispatched);
        createJsonforDeleteDraft();

        switch (from) {
            case "pending":
                Log.e(TAG, "::>>>from: " + from);
                break;
            case "inprint":
                Log.e(TAG, "::>>>from: " + from);
                // From "inprint" the first button sends the job back, so it is relabelled.
                btnInPrint.setText("Pending");
                break;
        }

        btnInPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String status = "inprint";
                if (from.equals("inprint")) {
                    status = "pending";
                }
                changeStatusCall(status);
            }
        });

        btnDispatched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatusCall("shipped");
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
     * POSTs the user id, the idObject JSON and the status code. idObject has to be built first,
     * and both callers shown do that. A response without error goes back to PrinterActivity unless
     * the job came from a scan.
     */
    private void changeStatusCall(final String status) {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        StringRequest req = new StringRequest(Request.Method.POST, "https://printshop.example/webservice_new/update_envelope_status.php",
                new Response.Listener<String>() {

                    @Override
                    @SuppressLint("LongLogTag")
                    public void onResponse(String response) {
                        try {
                            // The screen stays, with the server's message, unless the status changed.
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "error" key throws and falls into the catch below, which
                            // shows the internal-error alert.
                            if (jsonObject.getBoolean("error")) {
                                BaseActivity.hideProgressDialog();
                                Utils.showAlert(activity, getString(R.string.app_name), jsonObject.getString("error_msg"));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error..", ": " + e);
                            BaseActivity.hideProgressDialog();
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
                            return;
                        }
                        Log.e("!_@@ changeStatusCall Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        // Returns to PrinterActivity with the same "from" value, dropping
                        // activities above it; after a scan, back to the scanner.
                        if (!from.equals("scanFrag")) {
                            Intent intent = new Intent(activity, PrinterActivity.class);
                            intent.putExtra("from", from);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        // pDialog belongs to the status dialog that started this call; it is
                        // dismissed after finish is requested.
                        finish();
                        pDialog.dismiss();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure only the progress dialog goes; the status dialog stays
                // open for another try.
                BaseActivity.hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                // idObject.toString() gives text such as
                // {"e_id":[{"letter_id":"12","e_id":"34"}]}.
                params.put("e_id", idObject.toString());
                params.put("status", status);
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };
        RequestQueue requestQueue1 = BaseActivity.getRequestQueue(activity);
        requestQueue1.getCache().clear();
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue1.add(req);
    }


    /**
     * Builds idObject as {"e_id":[{"letter_id":…,"e_id":…}]} from the current letter_id and e_id;
     * the five listed "from" values build the same shape. put with a null value removes the key,
     * so a null letter_id leaves only "e_id" in the inner object.
     */
    private void createJsonforDeleteDraft() {

        try {
            idObject = new JSONObject();
            idArray = new JSONArray();

            Log.e(TAG, "printer From ::>> " + from);
            switch (from) {
                case "pending":
                    Log.e(TAG, "letter_id ::>> " + letter_id);
                    Log.e(TAG, "e_id ::>> " + e_id);
                    JSONObject object = new JSONObject();
                    object.put("letter_id", letter_id);
                    object.put("e_id", e_id);
                    idArray.put(object);
                    idObject.put("e_id", idArray);
                    Log.e(TAG, ":::>>idObject: " + idObject.toString());
                    break;
                case "inprint":
                    Log.e(TAG, "letter_id ::>> " + letter_id);
                    Log.e(TAG, "e_id ::>> " + e_id);
                    JSONObject object1 = new JSONObject();
                    object1.put("letter_id", letter_id);
                    object1.put("e_id", e_id);
                    idArray.put(object1);
                    idObject.put("e_id", idArray);
                    Log.e(TAG, ":::>>idObject: " + idObject.toString());
                    break;
                case "shipped":
                    Log.e(TAG, "letter_id ::>> " + letter_id);
                    Log.e(TAG, "e_id ::>> " + e_id);
                    JSONObject object2 = new JSONObject();
                    object2.put("letter_id", letter_id);
                    object2.put("e_id", e_id);
                    idArray.put(object2);
                    idObject.put("e_id", idArray);
                    Log.e(TAG, ":::>>idObject: " + idObject.toString());
                    break;
                case "other":
                    Log.e(TAG, "letter_id ::>> " + letter_id);
                    Log.e(TAG, "e_id ::>> " + e_id);
                    JSONObject object3 = new JSONObject();
                    object3.put("letter_id", letter_id);
                    object3.put("e_id", e_id);
                    idArray.put(object3);
                    idObject.put("e_id", idArray);
                    Log.e(TAG, ":::>>idObject: " + idObject.toString());
                    break;
                case "scanFrag":
                    Log.e(TAG, "letter_id" + letter_id);
                    Log.e(TAG, "e_id" + e_id);
                    JSONObject object4 = new JSONObject();
                    object4.put("letter_id", letter_id);
                    object4.put("e_id", e_id);
                    idArray.put(object4);
                    idObject.put("e_id", idArray);
                    Log.e(TAG, ":::>>idObject: " + idObject.toString());
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a WebView through its own print adapter with default attributes. print returns at
     * once, so the state checks below see the job only as it stands just after queueing, and the
     * toast appears only if it has already failed.
     */
    @RequiresApi(api = 19)
    public void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = getString(R.string.app_name) + " Document";
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
        PrintJob printJob = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

        if (printJob.isCompleted()) {
        } else if (printJob.isFailed()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Print Failed", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Camera: saves the thumbnail from the "data" extra as JPEG at quality 50 into
     * IMG_yyyyMMdd_HHmmss.jpg in the app_name folder. Gallery: uses the picked image's own path.
     * Both show the image in the dialog, then start an upload of imgPath. A cancelled pick returns
     * before any state changes.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        inputStreamImg = null;
        if (requestCode == PICK_IMAGE_CAMERA) {
            try {
                selectedImage = data.getData();
                // With no output URI in the capture intent, the camera returns only a small bitmap
                // in this extra.
                bitmap = (Bitmap) data.getExtras().get("data");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                destination = new File(Environment.getExternalStorageDirectory() + "/"+ getString(R.string.app_name), "IMG_"+ timeStamp + ".jpg");
                FileOutputStream fo;
                try {
                    // createNewFile does not create the directory, so it is made first. A file that
                    // can't be written is not uploaded.
                    destination.getParentFile().mkdirs();
                    destination.createNewFile();
                    fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Set only after the file is written, so the upload reads a complete file.
                imgPath = destination.getAbsolutePath();

                ivCard.setImageBitmap(bitmap);
                llImagePostcard.setVisibility(View.GONE);
                ivCard.setVisibility(View.VISIBLE);
                btnClear.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (requestCode == PICK_IMAGE_GALLERY) {
            try {
                selectedImage = data.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                // The upload sends the original file at this path, not a copy.
                imgPath = getRealPathFromURI(selectedImage);
                destination = new File(imgPath.toString());
                llImagePostcard.setVisibility(View.GONE);
                ivCard.setImageBitmap(bitmap);
                ivCard.setVisibility(View.VISIBLE);
                btnClear.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        }

        // Runs for every result the user confirmed whose picture was kept, whatever the request
        // code. A new upload starts only when none exists or the previous one has finished, so a
        // result arriving mid-upload starts nothing.
        if (asyncUploadLetterAttachments == null || asyncUploadLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {
            asyncUploadLetterAttachments = new AsyncUploadLetterAttachments();
            if (asyncUploadLetterAttachments != null) {
                asyncUploadLetterAttachments.execute();
            }
        }
    }

    /**
     * Switches mobile data through ConnectivityManager's hidden method; any exception, including a
     * missing method, is swallowed, so a failure leaves no trace.
     */
    public void setMobileDataState(boolean enabled) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // hidden API, reached through reflection
            Method setMobileDataEnabled = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setMobileDataEnabled.setAccessible(true);
            setMobileDataEnabled.invoke(connectivityManager, enabled);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the upload task's worker thread and posts a multipart form with letter_id, e_id, the
     * file as "uploaded_file" and a timestamp in seconds. It never throws: it returns the response
     * body, or the exception's message when anything fails.
     */
    private String sendFileToServerHttp3(final Context ctxt, String fileloacalPath, String user_id) {

        Log.e(TAG, "sendFileToServerHttp3()");

        String response = "";

        String remoteFileServiceUrl = "https://printshop.example/webservice_new/capture_image_upload.php";


        Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + fileloacalPath);
        // Text after the last '/': "/a/b/IMG_1.jpg" gives "IMG_1.jpg"; with no slash lastIndexOf
        // is -1, so the whole string is kept.
        String fileName = fileloacalPath.substring(fileloacalPath.lastIndexOf("/") + 1, fileloacalPath.length());
        Log.e(TAG, "sendFileToServerHttp3() file txtCard : " + fileName);

        try {
            SocketFactory socketFactory = SocketFactory.getDefault();
            Socket socket = socketFactory.createSocket();
            socket.setKeepAlive(true);
            socket.close();

            // No retry after a connection failure; the three timeouts come from Constants.
            OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(socketFactory)
                    .retryOnConnectionFailure(false).connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS).readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .build();

            Calendar calendar = Calendar.getInstance();
            // Setting only year, month and day keeps the current time of day, so this is the
            // current moment in milliseconds.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            schedule_date = calendar.getTimeInMillis();
            Log.e(TAG, "loadinitdata()......." + schedule_date);

            // server expects seconds, not milliseconds
            long timestamp = schedule_date;
            // A 13-digit millisecond value becomes 10 digits: 1234567890123 / 1000 = 1234567890.
            if (String.valueOf(schedule_date).length() > 10) {
                timestamp = schedule_date / 1000;
            }
            Log.e(TAG, ":::>>>if   " + timestamp);

            // The MIME type comes from the resolved file path, so the file part carries the
            // photo's real type.
            String mime_type = ApplicationHelper.getMimeType(ctxt, ApplicationHelper.getRealPathFromURI(ctxt, Uri.parse(fileloacalPath)));
            Log.e(TAG, "sendFileToServerHttp3() mimetype " + mime_type);


            File textcardfile = ApplicationHelper.getFileFromUri(ctxt, Uri.parse(ApplicationHelper.getRealPathFromURI(ctxt, Uri.parse(fileloacalPath))));
            Log.e(TAG, "sendFileToServerHttp3() file path " + textcardfile.getAbsolutePath());
            // The body streams the file from disk when the request is written.
            RequestBody filebody = RequestBody.create(MediaType.parse(mime_type), textcardfile);
            RequestBody letter_id_body = RequestBody.create(MediaType.parse("text/*"), letter_id);
            RequestBody user_id_body = RequestBody.create(MediaType.parse("text/*"), e_id);
            RequestBody timestampbody = RequestBody.create(MediaType.parse("text/*"), String.valueOf(timestamp));
            // letter_id and e_id are sent as parts that carry a filename equal to their own value.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("letter_id", letter_id, letter_id_body)
                    .addFormDataPart("e_id", e_id, user_id_body)
                    .addFormDataPart("uploaded_file", fileName, filebody)
                    .addFormDataPart("timestamp", String.valueOf(timestamp), timestampbody)
                    .build();

            Log.e(TAG, ":::::>>>>letter_id: " + letter_id + "\nfilename: " + fileName + "\nfilebody: " + filebody + "\nuser_id_body: " + letter_id_body + "\ntimestamp: " + timestamp);
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(remoteFileServiceUrl)
                    .post(requestBody)
                    .build();

            try {
                // execute is synchronous and blocks the calling thread, which must not be the main
                // thread; body().string() reads the whole body and closes it.
                okhttp3.Response response1 = client.newCall(request).execute();
                response = response1.body().string();
                Log.e(TAG, "sendFileToServerHttp3() response " + response);
            } catch (Exception ex) {
                response = ex.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() ws Exception " + response);
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            response = ex.getLocalizedMessage();
            Log.e(TAG, "sendFileToServerHttp3() Exception " + response);
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Maps a server status code to badge text and colour on both badges: "pending" is dark yellow,
     * "shipped" is green and also hides the status button and print icon, and the other known
     * codes use the primary colour. An unknown code leaves both badges unchanged.
     */
    private void setdiagonllabel(String status) {
        if (status.equals("pending")) {
            btnStatusEnvelope.setText("Pending");
            btnStatusLetter.setText("Pending");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colordarkyellow));
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colordarkyellow));
        } else if (status.equals("inprint")) {
            btnStatusEnvelope.setText("In-Print");
            btnStatusLetter.setText("In-Print");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (status.equals("printed")) {
            btnStatusEnvelope.setText("Printed");
            btnStatusLetter.setText("Printed");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (status.equals("inshipment")) {
            btnStatusEnvelope.setText("In shipment");
            btnStatusLetter.setText("In shipment");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (status.equals("shipped")) {
            btnStatusEnvelope.setText("Shipped");
            btnStatusLetter.setText("Shipped");
            btnStatus.setVisibility(View.GONE);
            ivPrint.setVisibility(View.GONE);
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorgreen));
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorgreen));
        } else if (status.equals("onhold")) {
            btnStatusEnvelope.setText("On hold");
            btnStatusLetter.setText("On hold");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (status.equals("returned")) {
            btnStatusEnvelope.setText("Returned");
            btnStatusLetter.setText("Returned");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (status.equals("cancelled")) {
            btnStatusEnvelope.setText("Cancelled");
            btnStatusLetter.setText("Cancelled");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Uploads the photo at imgPath with a progress dialog that cannot be cancelled. The server
     * response is only logged, and the result is false in every case.
     */
    private class AsyncUploadLetterAttachments extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private String crnt_charge_id;
        private List<String> crnt_list_uri;
        private RequestBody requestBody;
        private boolean crnt_have_error = false;
        private String crnt_error_msg = "Upload Letter Attachments Failed!!!";
        private String responseString;
        private String TAG = "AsyncUploadLetterAttach";
        private int crnt_user_id;
        private String crnt_letter_id;
        private HashMap<String, String> imagesUriMapList;
        private Context crnt_context;
        private boolean isBreaked = false;


        public AsyncUploadLetterAttachments() {
            Log.e(TAG, "AsyncUploadLetterDetails()");
            // The context is captured at construction and used later on the worker thread.
            crnt_context = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Uploading Letter...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.e(TAG, "doInBackground()");
            try {
                // imgPath is read here, when the task runs, so a newer pick made before this point
                // is the one uploaded.
                responseString = sendFileToServerHttp3(crnt_context, imgPath, Preferences.getUserId());
                Log.e(TAG, ":::>>>responseString:   " + responseString);
            } catch (Exception ex) {
                responseString = ex.getLocalizedMessage();
                Log.i(TAG, "doInBackground() exception : " + ex.getLocalizedMessage());
                ex.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            Log.e(TAG, "onPostExecute() result " + success);
            Log.e(TAG, "onPostExecute() response " + responseString);

            // The guard skips dismissing a dialog that is already gone.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
