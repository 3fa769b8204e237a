/*
 * Displays a sent letter, postcard or greeting card as a PDF, together with a recipients panel and
 * status bands for the document and its envelopes. onCreate calls findViews, which branches on the
 * template_name and via_type extras, loads the main PDF into pdfview, and fills letterBeanlist in
 * one of three ways: from a JSON object (doParsing), from JSON arrays (getDataFromAddresses), or
 * from comma-separated email strings (doParsingforEmail). Two AsyncTasks save remote PDFs to
 * external storage. DownloadPostcard feeds greeting-card sides into pdfview and caches their local
 * URIs. DownloadPostcard1 feeds envelope PDFs into pdfviewer and stores the local URI in the bean
 * at current_position. onClick switches between the document, outside-side and recipients tabs,
 * while the public setPdf and viewImageToDialog act on a given list position.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.EnvelopeAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.LetterDetailsBean;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the tabs and for the back and share icons. It is also the
 * page-change and load-complete listener that loadFileInPDFview registers on pdfview.
 */
public class ViewPdfFileActivity extends BaseActivity implements
        OnPageChangeListener, OnLoadCompleteListener, View.OnClickListener {
    private static final String TAG = "ViewPdfFileActivity";
    /**
     * Set in onCreate. The download tasks, PDF loading and the dialog all use this field
     * rather than the outer instance.
     */
    private Activity activity;
    /**
     * doParsing or getDataFromAddresses fill the sender fields, and the recipients tab reads them
     * to build the sender text. The three string_of_* fields hold the raw comma-separated email
     * lists from the intent and stay null unless via_type is "email".
     */
    public String  state_from, country_from, first_name_from, last_name_from, postal_code_from, address1_from, address2_from, title_from, city_from,string_of_bcclist,string_of_cclist,string_of_tolist;
    private RecyclerView rvAddressList, rvEmail;
    /**
     * Scratch holder that gets a fresh bean for each parsed row before that row is added to
     * letterBeanlist, so after parsing it points at the last row added.
     */
    private LetterDetailsBean bean = new LetterDetailsBean();
    /**
     * Holds one entry per recipient, in parse order. Every EnvelopeAdapter gets this same list
     * instance, and the positions used by setPdf, viewImageToDialog and DownloadPostcard1 index
     * into it.
     */
    private ArrayList<LetterDetailsBean> letterBeanlist = new ArrayList<>();
    private EnvelopeAdapter envelopeAdapter;
    /**
     * uri holds the main document link from the downloadlink extra and is reused whenever the
     * document tab is reselected. strJson is only read on the postal path for letters and greeting
     * cards.
     */
    private String strJson, template_name, uri,envelopeList;
    public String postcard_envelope;
    private ImageButton imgClose;
    /**
     * Local file URI of the most recently downloaded envelope, written on the DownloadPostcard1
     * background thread.
     */
    private Uri uri1;
    /**
     * The two *_file fields cache the local URIs of the downloaded greeting-card sides. A null
     * value means that side has not been saved yet, so tapping its tab starts a download.
     */
    private String from_add_list,to_add_list,greeting_Inside,greeting_inside_file, greeting_Outside, greeting_outside_file;
    public String via_type,status_letter,Capture_image;
    /**
     * greeting_flag selects which cache DownloadPostcard writes: 0 for the outside side, 1 for the
     * inside side. current_position is the list row whose envelope DownloadPostcard1 records; it
     * starts at 0, matching the first envelope that doParsing downloads.
     */
    private int greeting_flag = 0, current_position = 0;
    /**
     * Target directory and file of the latest DownloadPostcard1 run.
     */
    private File file, outputFile;
    private TextView tvFrom, tvStatus, tvNoenveloe;
    private LinearLayout llEmail;
    private Button btnEnvelope, btnOutside, btnInside, btnContinue, btnStatusLetter, btnStatusEnvelope;
    private ImageView ivBack, ivShare, ivSelected;
    /**
     * pdfview shows the main document or a greeting-card side; pdfviewer shows the selected
     * recipient's envelope.
     */
    private PDFView pdfview, pdfviewer;
    private AVLoadingIndicatorView avi;
    private Dialog pDialog;
    private View view1, view2;
    private LinearLayout llInOut, llLetter, llEnvelope;
    /**
     * doParsingforEmail rebuilds these from the comma-separated strings; each element becomes one
     * email row.
     */
    private ArrayList<String> bccList = new ArrayList<>(), ccList = new ArrayList<>(), toList = new ArrayList<>();

    /**
     * Reads strJson, an object with "to_address", "envelope" and "from_address" arrays, into one
     * bean per recipient, and starts the download of the first envelope. A JSONException stops
     * parsing at that point and keeps the rows already added.
     */
    private void doParsing() {
        JSONObject json_data = null, json_data_envelope = null;

        try {
            json_data = new JSONObject(strJson);

            JSONArray toArray = json_data.getJSONArray("to_address");
            JSONArray envelopeArray = json_data.getJSONArray("envelope");
            // i and j always hold the same value, so recipient n is paired with envelope n. The
            // loop keeps going while either array still has an element at that index.
            for (int i = 0,j=0; i < envelopeArray.length() || j < toArray.length() ; i++,j++) {
                bean = new LetterDetailsBean();
                JSONObject json_to = toArray.getJSONObject(j);
                json_data_envelope = envelopeArray.getJSONObject(i);

                String address1_to = json_to.getString("address1_T");
                String address2_to = json_to.getString("address2_T");
                String city_to = json_to.getString("city_T");
                String country_to = json_to.getString("country_T");
                String first_name_to = json_to.getString("first_name_T");
                String last_name_to = json_to.getString("last_name_T");
                String postal_code_to = json_to.getString("postal_code_T");
                String state_to = json_to.getString("state_T");
                String pdf = json_data_envelope.getString("envelope_pdf");
                String envelope_image = json_data_envelope.getString("envelope_image");
                String status = json_data_envelope.getString("status");

                // This try wraps only the view updates and the task start, so a failure there
                // still lets the row be filled and added below.
                try {
                    // only the first envelope is downloaded up front
                    if( i == 0 ) {
                        // "no data found" marks a recipient without an envelope PDF. It is also
                        // stored as url_pdf, so setPdf can tell this row apart from one not yet
                        // downloaded, whose url_pdf is null.
                        if (pdf.equals("no data found")){
                            Log.e(TAG, ":::>>PDF no data found::>>>>  ");
                            tvNoenveloe.setVisibility(View.VISIBLE);
                            pdfviewer.setVisibility(View.GONE);
                            btnStatusEnvelope.setVisibility(View.GONE);
                            bean.setUrl_pdf("no data found");
                        }else {
                            tvNoenveloe.setVisibility(View.GONE);
                            pdfviewer.setVisibility(View.VISIBLE);
                            btnStatusEnvelope.setVisibility(View.VISIBLE);
                            // Order matters here: DownloadPostcard1 reads the PDF URL, the image
                            // URL and the status at indexes 0, 1 and 2.
                            String[] url = {pdf, envelope_image, status};
                            Log.e(TAG, ":::>>envelope::>>>>  " + url[0]);
                            // The task writes its local URI into letterBeanlist at
                            // current_position, which is still 0 at this point, so the result
                            // lands on this first row.
                            new DownloadPostcard1().execute(url);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                Log.e(TAG, "::>>>uri99: "+uri1 );
                bean.setPdf(pdf);
                bean.setEnvelope_image(envelope_image);
                bean.setStatus(status);
                bean.setAddress1_to(address1_to);
                bean.setAddress2_to(address2_to);
                bean.setCity_to(city_to);
                bean.setCountry_to(country_to);
                bean.setFirst_name_to(first_name_to);
                bean.setLast_name_to(last_name_to);
                bean.setPostal_code_to(postal_code_to);
                bean.setState_to(state_to);
                bean.setVia_type(via_type);
                bean.setTemplate(template_name);
                // Only the first row starts selected, matching the envelope being downloaded for
                // index 0 above.
                if (j == 0) {
                    bean.setSelected(true);
                } else {
                    bean.setSelected(false);
                }
                bean.setFrom_printer_module("No");
                Log.e(TAG, "::>>>doParsing()"+ "i: " + j +"j: "+ i+ "\npdf: " + pdf + "\nfirst_name: "
                        + first_name_to);
                letterBeanlist.add(bean);
            }

            JSONArray fromArray = json_data.getJSONArray("from_address");
            // Every entry overwrites the same sender fields, so when there are several entries the
            // last one is what the recipients tab shows.
            for (int i = 0; i < fromArray.length(); i++) {
                JSONObject json_from = fromArray.getJSONObject(i);
                address1_from = json_from.getString("address1_F");
                address2_from = json_from.getString("address2_F");
                city_from = json_from.getString("city_F");
                country_from = json_from.getString("country_F");
                first_name_from = json_from.getString("first_name_F");
                last_name_from = json_from.getString("last_name_F");
                postal_code_from = json_from.getString("postal_code_F");
                state_from = json_from.getString("state_F");
                title_from = json_from.getString("title_F");
            }
            Log.e(TAG, "::>>>>letterBeanlist.get(0).getStatus(): "+letterBeanlist.get(0).getStatus() );
            // Sets the envelope band from the first recipient's status, matching the preselected
            // row.
            setdiagonllabel(letterBeanlist.get(0).getStatus());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void doParsingforEmail() {



        try {
            if (string_of_bcclist != null){
                String[] arrayListBcc = string_of_bcclist.split(",");
                bccList = new ArrayList<>(Arrays.asList(arrayListBcc));
                for (int i=0;i < bccList.size();i++){
                    bean = new LetterDetailsBean();
                    bean.setVia_type(via_type);
                    bean.setEmail(String.valueOf(bccList.get(i)));
                    bean.setFrom_printer_module("No");
                    // Status is set to empty rather than left null. setdiagonllabel calls equals
                    // on it and leaves the band unchanged for a value that matches none of its
                    // cases.
                    bean.setStatus("");

                    letterBeanlist.add(bean);

                    Log.e(TAG, "::>>>>bcclist: " + bccList.get(i));
                }
            }
            if (string_of_cclist != null){
                String[] arrayListcc = string_of_cclist.split(",");
                ccList = new ArrayList<>(Arrays.asList(arrayListcc));

                for (int i=0;i < ccList.size();i++) {
                    bean = new LetterDetailsBean();
                    bean.setVia_type(via_type);
                    bean.setEmail(String.valueOf(ccList.get(i)));
                    bean.setFrom_printer_module("No");
                    bean.setStatus("");

                    letterBeanlist.add(bean);
                    Log.e(TAG, "::>>>>cclist: " + ccList.get(i));
                }
            }
            if (string_of_tolist != null){
                String[] arrayListto = string_of_tolist.split(",");
                toList = new ArrayList<>(Arrays.asList(arrayListto));
                for (int i=0;i < toList.size();i++) {
                    bean = new LetterDetailsBean();
                    bean.setVia_type(via_type);
                    bean.setEmail(String.valueOf(toList.get(i)));
                    bean.setFrom_printer_module("No");
                    bean.setStatus("");

                    letterBeanlist.add(bean);
                    Log.e(TAG, "::>>>>tolist: " + toList.get(i));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Looks up all views, resets the panels so the document tab shows, then reads the intent for
     * the template's branch. The template_name and via_type extras must be present, since equals
     * is called on them directly. A template name other than the three handled values loads no PDF
     * but still wires the click listeners at the end.
     */
    private void findViews() {
        pdfview = (PDFView) findViewById(R.id.pdfview);
        pdfviewer = (PDFView) findViewById(R.id.pdfviewer);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        // The share icon stays hidden, so the ivShare case in onClick runs only if this visibility
        // is changed.
        ivShare.setVisibility(View.GONE);
        llInOut = (LinearLayout) findViewById(R.id.llInOut);
        llLetter = (LinearLayout) findViewById(R.id.llLetter);
        llEnvelope = (LinearLayout) findViewById(R.id.llEnvelope);
        llEmail= (LinearLayout) findViewById(R.id.llEmail);
        btnEnvelope = (Button) findViewById(R.id.btnEnvelope);
        btnOutside = (Button) findViewById(R.id.btnOutside);
        btnInside = (Button) findViewById(R.id.btnInside);
        tvFrom = (TextView) findViewById(R.id.tvFrom);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvNoenveloe = (TextView) findViewById(R.id.tvNoenveloe);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        btnStatusLetter = (Button) findViewById(R.id.btnStatusLetter);
        btnStatusEnvelope = (Button) findViewById(R.id.btnStatusEnvelope);
        btnStatusLetter.setVisibility(View.VISIBLE);
        btnStatusEnvelope.setVisibility(View.VISIBLE);
        rvAddressList = (RecyclerView) findViewById(R.id.rvAddressList);
        rvAddressList.setHasFixedSize(true);
        rvAddressList.setLayoutManager(new LinearLayoutManager(this));

        rvEmail = (RecyclerView) findViewById(R.id.rvEmail);
        rvEmail.setHasFixedSize(true);
        rvEmail.setLayoutManager(new LinearLayoutManager(this));

        // Initial state: the document panel is visible and the envelope panel hidden. The envelope
        // viewer and band start visible, and doParsing and setPdf hide them again for a row
        // without an envelope PDF.
        llLetter.setVisibility(View.VISIBLE);
        llEnvelope.setVisibility(View.GONE);
        tvNoenveloe.setVisibility(View.GONE);
        pdfviewer.setVisibility(View.VISIBLE);
        btnStatusEnvelope.setVisibility(View.VISIBLE);


        Intent intent = getIntent();
        template_name = intent.getStringExtra("template_name");
        // Letters and business letters share one branch: the outside tab is hidden and the inside
        // tab shows the main PDF under the label "Letter".
        if (template_name.equals("Letter") || template_name.equals("BussinessLetter")) {
            btnOutside.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            btnInside.setText("Letter");
            uri = intent.getStringExtra("downloadlink");
            via_type = intent.getStringExtra("via_type");
            Capture_image=intent.getStringExtra("Capture_image");

            status_letter=intent.getStringExtra("status_letter");

            // Email sends read the three address lists. Postal sends read the strJson document
            // instead, so strJson stays null for email.
            if (via_type.equals("email")){
                btnEnvelope.setText("Email(s)");
                string_of_bcclist = getIntent().getStringExtra("string_of_bcclist");
                string_of_cclist = getIntent().getStringExtra("string_of_cclist");
                string_of_tolist = getIntent().getStringExtra("string_of_tolist");}
            else {
                strJson = intent.getStringExtra("strJson");
            }
            Log.e(TAG, ":::>>>strJson: "+strJson );
            setcolorbandtoLetter(status_letter);
            // The main PDF is loaded straight from the downloadlink value with no download step,
            // unlike greeting-card sides.
            loadFileInPDFview(uri);
            // Tab styling used throughout: orange text plus underline on the selected tab, grey
            // text on the others.
            btnInside.setTextColor(Color.parseColor("#ee8f22"));
            btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
            btnOutside.setTextColor(Color.parseColor("#706e6e"));
            btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            Log.e(TAG, "uri:>>> "+uri+"\nenvelopeList: "+envelopeList);
            // Parsing runs after the main PDF load is set up; on postal sends doParsing also
            // starts the first envelope download.
            if (via_type.equals("email")){
                doParsingforEmail();
            }
            else {
                doParsing();
            }

        } else if (template_name.equals("Postcard")) {
            // Postcards also hide the outside tab. Their recipients come from three separate JSON
            // array extras rather than one strJson object, and no envelope is downloaded at
            // startup.
            btnOutside.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            btnInside.setText("Postcard");
            btnEnvelope.setText("Addresses");
            uri = intent.getStringExtra("downloadlink");
            via_type = intent.getStringExtra("via_type");
            status_letter = intent.getStringExtra("status_letter");

            if (via_type.equals("email")){
                btnEnvelope.setText("Email(s)");
                string_of_bcclist = getIntent().getStringExtra("string_of_bcclist");
                string_of_cclist = getIntent().getStringExtra("string_of_cclist");
                string_of_tolist = getIntent().getStringExtra("string_of_tolist");
                doParsingforEmail();
            }
            else {
                from_add_list = intent.getStringExtra("from_add_list");
                to_add_list = intent.getStringExtra("to_add_list");
                postcard_envelope = intent.getStringExtra("postcard_envelope");
                Log.e(TAG, "::>>>from_add_list: "+from_add_list+"\nto_add_list: "+to_add_list+"\npostcard_envelope: "+postcard_envelope );
                getDataFromAddresses();
            }
            setcolorbandtoLetter(status_letter);
            loadFileInPDFview(uri);
            Log.e(TAG, ":::>>>>postcard: \nfrom_add_list: "+from_add_list+"\nto_list: "+to_add_list );
            btnInside.setTextColor(Color.parseColor("#ee8f22"));
            btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
            btnOutside.setTextColor(Color.parseColor("#706e6e"));
            btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            btnOutside.setPaintFlags(btnOutside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Postcards hide the envelope status band for both email and postal sends.
            btnStatusEnvelope.setVisibility(View.GONE);

        }
        else if (template_name.equals("Greetingcard")) {
            // greeting_Inside and greeting_Outside are handed to DownloadPostcard, which opens
            // them as URLs.
            greeting_Inside = intent.getStringExtra("greeting_Inside");
            greeting_Outside = intent.getStringExtra("greeting_Outside");
            via_type = intent.getStringExtra("via_type");
            status_letter = intent.getStringExtra("status_letter");
            setcolorbandtoLetter(status_letter);
            // greeting_flag still holds its initial 0 here, so this download caches its result in
            // greeting_outside_file and shows the outside side in pdfview.
            DownloadPostcard dp = new DownloadPostcard();
            dp.execute(greeting_Outside);
            if (via_type.equals("email")){
                // Email greeting cards label the recipients tab "Address" rather than "Email(s)".
                btnEnvelope.setText("Address");
                string_of_bcclist = getIntent().getStringExtra("string_of_bcclist");
                string_of_cclist = getIntent().getStringExtra("string_of_cclist");
                string_of_tolist = getIntent().getStringExtra("string_of_tolist");
                doParsingforEmail();}
            else {
                strJson = intent.getStringExtra("strJson");
                doParsing();
            }
            Log.e(TAG, ":::>>>greeting_Inside: "+greeting_Inside+"\ngreeting_Outside: "+greeting_Outside +"\nstrJson: "+strJson);
            btnOutside.setTextColor(Color.parseColor("#ee8f22"));
            btnInside.setTextColor(Color.parseColor("#706e6e"));
            btnEnvelope.setTextColor(Color.parseColor("#706e6e"));

            btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        }
        // Listeners are attached after every branch, including for an unrecognised template name.
        ivShare.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnEnvelope.setOnClickListener(this);
        btnOutside.setOnClickListener(this);
        btnInside.setOnClickListener(this);
    }

    /**
     * Parses the postcard extras. from_add_list, to_add_list and postcard_envelope are JSON arrays
     * whose keys carry no _F/_T suffix, and the envelope link sits under "envelope_path". Unlike
     * doParsing, this marks no row as selected and starts no download. Any exception stops parsing
     * and keeps the rows already added.
     */
    private void getDataFromAddresses() {
        try {
            JSONArray fromArray = new JSONArray(from_add_list);
            // Each sender entry overwrites the same fields, so the last entry wins.
            for (int i = 0; i < fromArray.length(); i++) {
                JSONObject json_data = fromArray.getJSONObject(i);
                address1_from = json_data.getString("address1");
                address2_from = json_data.getString("address2");
                city_from = json_data.getString("city");
                country_from = json_data.getString("country");
                first_name_from = json_data.getString("first_name");
                last_name_from = json_data.getString("last_name");
                postal_code_from = json_data.getString("postal_code");
                state_from = json_data.getString("state");
                title_from = json_data.getString("title");
            }

            JSONArray toArray = new JSONArray(to_add_list);
            JSONArray envelopeArray = new JSONArray(postcard_envelope);
            // As in doParsing, recipient n is paired with envelope n, and the loop runs while
            // either array has an element at n.
            for (int i = 0, j = 0; i < toArray.length() || j < envelopeArray.length(); i++, j++) {
                JSONObject jsonObject = toArray.getJSONObject(i);
                JSONObject jsonObjectenvelope = envelopeArray.getJSONObject(j);

                bean = new LetterDetailsBean();

                String address1_to = jsonObject.getString("address1");
                String address2_to = jsonObject.getString("address2");
                String city_to = jsonObject.getString("city");
                String country_to = jsonObject.getString("country");
                String first_name_to = jsonObject.getString("first_name");
                String last_name_to = jsonObject.getString("last_name");
                String postal_code_to = jsonObject.getString("postal_code");
                String state_to = jsonObject.getString("state");

                String pdf = jsonObjectenvelope.getString("envelope_path");
                String envelope_image = jsonObjectenvelope.getString("envelope_image");
                String status = jsonObjectenvelope.getString("status");

                bean.setPdf(pdf);
                bean.setEnvelope_image(envelope_image);
                bean.setStatus(status);
                bean.setAddress1_to(address1_to);
                bean.setAddress2_to(address2_to);
                bean.setCity_to(city_to);
                bean.setCountry_to(country_to);
                bean.setFirst_name_to(first_name_to);
                bean.setLast_name_to(last_name_to);
                bean.setPostal_code_to(postal_code_to);
                bean.setState_to(state_to);
                bean.setVia_type(via_type);
                bean.setTemplate(template_name);
                bean.setFrom_printer_module("No");

                letterBeanlist.add(bean);

                Log.e(TAG, ":::>>>i: " + letterBeanlist.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves path through ApplicationHelper to a real path and then to a File, and loads it into
     * pdfview with vertical swiping. Callers pass both the downloadlink value and local URIs
     * produced by DownloadPostcard. Only this method registers the activity's page-change and
     * load-complete callbacks, so those fire for pdfview alone.
     */
    private void loadFileInPDFview(String path) {
        String realPathFromURI = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(path));
        Log.i(TAG, "loadFileInPDFview() realPathFromURI " + realPathFromURI);

        PDFView.Configurator configurator = pdfview.fromFile(ApplicationHelper.getFileFromUri(activity, Uri.parse(realPathFromURI)));

        Log.e(TAG, "::::>>>>PDFVIEW Called.... ");
        configurator.swipeVertical(true);
        configurator.onPageChange(this);
        configurator.onLoad(this);
        // Uses a white mask at alpha 255, the same setting DownloadPostcard1 and setPdf use for
        // pdfviewer.
        configurator.mask(Color.parseColor("#ffffff"),255);
        configurator.load();
    }

    /**
     * Downloads one greeting-card side to <external storage>/<app_name>/FILE_<timestamp>.pdf and
     * loads it into pdfview. params[0] is the remote URL, and the return value is the local file
     * URI, or null when the download fails.
     */
    public class DownloadPostcard extends AsyncTask<String, String, String> {
        /**
         * Shows the progress dialog before the download starts
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BaseActivity.ShowProgressDialog(activity, "Downloading File....");
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... params) {
            int count;
            try {
                // The URLConnection is opened only to read the content length, which is -1 when
                // the server does not report it. The bytes themselves come through a second stream
                // from url.openStream().
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // The file name carries the current time to the second, as
                // FILE_yyyyMMdd_HHmmss.pdf, in a folder named after the app_name string.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = null;
                Uri uri;
                try {
                // mkdirs creates the folder on first use; if the folder already exists it returns
                // false and writing continues.
                new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)).mkdirs();
                // Output stream to write file
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name)+"/FILE_" +timeStamp+ ".pdf");
                uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)+
                        "/FILE_" +timeStamp+ ".pdf"));

                Log.e(TAG, "download file.... "+uri);
                byte data[] = new byte[1024];

                // Copies the data in 1 KB chunks and publishes progress as a whole percentage of
                // the reported length. For example, 512000 of 1024000 bytes gives
                // (512000*100)/1024000 = 50, computed in long so large files do not overflow. A
                // reported length of 0 makes the division throw, and the outer catch turns that
                // into a null result; a length of -1 gives negative values.
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                } finally {
                    // closing streams
                    try {
                        // The output is closed first; the nested finally still closes the input if
                        // closing the output throws.
                        if (output != null) output.close();
                    } finally {
                        input.close();
                    }
                }
                Log.e(TAG, ":::>>>uri: "+uri);
                // greeting_flag is read when the copy finishes. A value of 0 stores the URI as the
                // outside cache and 1 as the inside cache; any other value falls through to a null
                // result even though the file was saved.
                if (greeting_flag == 0) {

                    greeting_outside_file = String.valueOf(uri);
                    return greeting_outside_file;
                } else if (greeting_flag == 1) {

                    greeting_inside_file = String.valueOf(uri);
                    return greeting_inside_file;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            BaseActivity.hideProgressDialog();
            // A null result leaves pdfview showing whatever it had before.
            if (file_url != null) {
                loadFileInPDFview(file_url);
            }
            Log.e(TAG, ":::>>> unused");
        }
    }

    /**
     * Downloads one envelope PDF for the recipient at current_position into a fixed folder on
     * external storage. It records the local URI in that row's url_pdf so setPdf can reuse it,
     * then shows the file in pdfviewer. The parameters are the envelope PDF URL, the image URL and
     * the status; only the first is used for the fetch.
     */
    public class DownloadPostcard1 extends AsyncTask<String, String, String> {
        /**
         * Shows the progress dialog before the download starts
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BaseActivity.ShowProgressDialog(activity, getString(R.string.downloading));
        }
        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... params) {
            try {


                String url_pdf = params[0];
                String envelope_image = params[1];
                String status = params[2];
                URL url = new URL(params[0]);
                Log.e(TAG,"::>>>download oncreate....envelope_image: "+url_pdf);

                String file_name = url_pdf.replaceFirst(".*/(\\w+).*", "$1");
                Log.e(TAG,":::>>file name....::::::>>>>  "+file_name);


                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();

                // download the file
                // Output stream to write file

                String path = Environment.getExternalStorageDirectory()+"/Lettrix/";

                // This task writes to a fixed folder name, whereas DownloadPostcard uses the
                // app_name string.
                file = new File(path);
                file.mkdirs();

                outputFile = new File(file, file_name);

                // FileOutputStream truncates an existing file of the same name, so a repeat
                // download replaces the earlier copy. The stream is opened before the try, and the
                // finally closes it even if url.openStream fails.
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = null;
                try {
                is = url.openStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;

                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                } finally {
                    try {
                        fos.close();
                    } finally {
                        if (is != null) is.close();
                    }
                }


                // The row updated is whichever one current_position names when the copy ends.
                // setPdf sets that field before starting the task, and doParsing relies on its
                // initial 0.
                uri1 = Uri.fromFile(outputFile);

                letterBeanlist.get(current_position).setUrl_pdf(String.valueOf(uri1));

                Log.e(TAG, "download file.... "+uri1);
                return String.valueOf(uri1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            BaseActivity.hideProgressDialog();

            // Shows the file this task just saved. A failed download hides the viewer, so no
            // earlier envelope stays on screen.
            if (file_url == null) {
                pdfviewer.setVisibility(View.GONE);
                return;
            }
            // Follows the same loading steps as loadFileInPDFview, but loads into pdfviewer and
            // registers no page callbacks.
            String realPathFromURI = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(file_url));
            Log.i(TAG, "loadFileInPDFview() realPathFromURI " + realPathFromURI);

            PDFView.Configurator configurator = pdfviewer.fromFile(ApplicationHelper.getFileFromUri(activity, Uri.parse(realPathFromURI)));

            Log.e(TAG, "::::>>>>PDFVIEW Called.... ");
            configurator.swipeVertical(true);
            configurator.mask(Color.parseColor("#ffffff"),255);
            configurator.load();

            Log.e(TAG, ":::>>> unused");
        }
    }

    /**
     * activity must be set before findViews, because findViews loads PDFs and starts download
     * tasks that all read this field.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before findViews, which looks up every view in this layout.
        setContentView(R.layout.activity_pdf_viewer);
        activity = this;

        findViews();
    }

    /**
     * Page changes and load completion are only logged; nothing else in this activity reads them.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        Log.e(TAG, "onPageChanged" + page + "/" + pageCount);
    }

    @Override
    public void loadComplete(int nbPages) {
        Log.e(TAG, "loadcomplete::>> "+nbPages);

    }

    /**
     * Handles the three tabs plus back and share. Each tab sets the visibility of its panels and
     * applies the orange-and-underline style to itself.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnvelope:

                // Email sends show the email list panel. Postal sends show the envelope panel with
                // a three-line sender block such as "First Last", "Street 1, Unit 2," and "State,
                // Country 12345"; city_from is not part of it.
                if (via_type.equals("email")) {
                    llEnvelope.setVisibility(View.GONE);
                    llLetter.setVisibility(View.GONE);
                    llEmail.setVisibility(View.VISIBLE);
                } else {
                    llLetter.setVisibility(View.GONE);
                    llEnvelope.setVisibility(View.VISIBLE);

                    tvFrom.setText(first_name_from + " " + last_name_from + "\n" + address1_from + ", " + address2_from + ",\n" + state_from + ", " + country_from + " " + postal_code_from);
                }

                // For postcards, the postal path hides the envelope viewer and leaves the envelope
                // band as it is. The email path is the same as for the other templates.
                if (template_name.equals("Postcard")) {
                    if (via_type.equals("email")) {
                        Log.e(TAG, ":::>>>>" + letterBeanlist.get(0).getVia_type());
                        if (letterBeanlist.size() > 0) {
                            for (int i = 0; i < letterBeanlist.size(); i++) {
                                Log.e(TAG, ":::>>>data " + letterBeanlist.get(i).getEmail());
                            }
                        }

                        btnEnvelope.setTextColor(Color.parseColor("#ee8f22"));
                        btnInside.setTextColor(Color.parseColor("#706e6e"));
                        btnOutside.setTextColor(Color.parseColor("#706e6e"));

                        btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        btnOutside.setPaintFlags(btnOutside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        // A new adapter over the shared letterBeanlist is built on every tab tap,
                        // so row state such as selection lives in the beans, not in the adapter.
                        envelopeAdapter = new EnvelopeAdapter(activity, letterBeanlist);
                        rvEmail.setAdapter(envelopeAdapter);
                        envelopeAdapter.notifyDataSetChanged();

                    } else {
                        // No envelope is downloaded for postcards at startup, so the envelope
                        // viewer is hidden and only the address list shows.
                        pdfviewer.setVisibility(View.GONE);
                        envelopeAdapter = new EnvelopeAdapter(activity, letterBeanlist);
                        rvAddressList.setAdapter(envelopeAdapter);
                        envelopeAdapter.notifyDataSetChanged();

                        btnEnvelope.setTextColor(Color.parseColor("#ee8f22"));
                        btnInside.setTextColor(Color.parseColor("#706e6e"));
                        btnOutside.setTextColor(Color.parseColor("#706e6e"));

                        btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }

                }
                else {
                    if (via_type.equals("email")) {

                        Log.e(TAG, ":::>>>>" + letterBeanlist.get(0).getVia_type());
                        if (letterBeanlist.size() > 0) {
                            for (int i = 0; i < letterBeanlist.size(); i++) {
                                Log.e(TAG, ":::>>>data " + letterBeanlist.get(i).getEmail());
                            }
                        }

                        btnEnvelope.setTextColor(Color.parseColor("#ee8f22"));
                        btnInside.setTextColor(Color.parseColor("#706e6e"));
                        btnOutside.setTextColor(Color.parseColor("#706e6e"));

                        btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        btnOutside.setPaintFlags(btnOutside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        envelopeAdapter = new EnvelopeAdapter(activity, letterBeanlist);
                        rvEmail.setAdapter(envelopeAdapter);
                        envelopeAdapter.notifyDataSetChanged();

                    } else {
                        btnEnvelope.setTextColor(Color.parseColor("#ee8f22"));
                        btnInside.setTextColor(Color.parseColor("#706e6e"));
                        btnOutside.setTextColor(Color.parseColor("#706e6e"));

                        btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        btnOutside.setPaintFlags(btnOutside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        // Every visit to this tab resets the envelope band to the first
                        // recipient's status, while pdfviewer keeps the last envelope it loaded.
                        setdiagonllabel(letterBeanlist.get(0).getStatus());

                        envelopeAdapter = new EnvelopeAdapter(activity, letterBeanlist);
                        rvAddressList.setAdapter(envelopeAdapter);
                        envelopeAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.btnOutside:
                llLetter.setVisibility(View.VISIBLE);
                llEnvelope.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
                // Greeting cards reuse the cached outside file when there is one. Otherwise
                // greeting_flag is set to 0 before the download, so the result is cached as the
                // outside side. findViews hides this button for the other templates.
                if (template_name.equals("Greetingcard")) {
                    if (greeting_outside_file == null) {
                        greeting_flag = 0;
                        DownloadPostcard dp = new DownloadPostcard();
                        dp.execute(greeting_Outside);
                    } else {
                        loadFileInPDFview(greeting_outside_file);
                    }
                } else {
                    loadFileInPDFview(greeting_Outside);
                }
                btnOutside.setTextColor(Color.parseColor("#ee8f22"));
                btnInside.setTextColor(Color.parseColor("#706e6e"));
                btnEnvelope.setTextColor(Color.parseColor("#706e6e"));

                btnInside.setPaintFlags(btnInside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            case R.id.btnInside:
                // The document status band is refreshed from status_letter each time; on email
                // sends the email panel is hidden as well.
                setcolorbandtoLetter(status_letter);
                if (via_type.equals("email")) {
                    llLetter.setVisibility(View.VISIBLE);
                    llEnvelope.setVisibility(View.GONE);
                    llEmail.setVisibility(View.GONE);
                }
                else {
                    llLetter.setVisibility(View.VISIBLE);
                    llEnvelope.setVisibility(View.GONE);
                }

                if (template_name.equals("Letter") || template_name.equals("BussinessLetter")) {
                    loadFileInPDFview(uri);
                    btnInside.setTextColor(Color.parseColor("#ee8f22"));
                    btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                    btnOutside.setTextColor(Color.parseColor("#706e6e"));

                    btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    btnOutside.setPaintFlags(btnOutside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else if (template_name.equals("Greetingcard")) {
                    // Uses the same caching as the outside tab, but with greeting_flag 1 so the
                    // download fills greeting_inside_file.
                    if (greeting_inside_file == null) {
                        greeting_flag = 1;
                        DownloadPostcard dp = new DownloadPostcard();
                        dp.execute(greeting_Inside);
                    } else {
                        loadFileInPDFview(greeting_inside_file);
                    }

                    btnInside.setTextColor(Color.parseColor("#ee8f22"));
                    btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                    btnOutside.setTextColor(Color.parseColor("#706e6e"));

                    btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    btnOutside.setPaintFlags(btnOutside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else if (template_name.equals("Postcard")) {
                    loadFileInPDFview(uri);
                    btnInside.setTextColor(Color.parseColor("#ee8f22"));
                    btnEnvelope.setTextColor(Color.parseColor("#706e6e"));
                    btnOutside.setTextColor(Color.parseColor("#706e6e"));

                    btnEnvelope.setPaintFlags(btnEnvelope.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    btnOutside.setPaintFlags(btnOutside.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    btnInside.setPaintFlags(btnInside.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                break;
            case R.id.ivBack:
                Log.e(TAG, "back finish");
                finish();
                break;

            case R.id.ivShare:
                Log.e(TAG, "::>>>ivShare clicked....");
                // Shares the downloadlink value as a file URI with PDF type. Here the value is
                // treated as a plain file path, whereas loadFileInPDFview resolves it through
                // ApplicationHelper.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String filePath = uri;
                File imageFile = new File(filePath);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                startActivity(Intent.createChooser(shareIntent, "Share Image!"));
                break;
        }
    }
    /**
     * Shows the envelope for the given list position. It updates the envelope band and stores
     * position as current_position before any download, so DownloadPostcard1 writes to this row.
     * It then downloads the PDF on the first visit, or loads the saved copy once that download has
     * finished. For example, two calls to setPdf(2) fetch row 2's PDF once and load the local file
     * the second time. A position outside the list only resets the viewer visibility.
     */
    public void setPdf(int position) {
        tvNoenveloe.setVisibility(View.GONE);
        pdfviewer.setVisibility(View.VISIBLE);
        btnStatusEnvelope.setVisibility(View.VISIBLE);

        // The loop matches a single index, so for an in-range position it acts as a direct lookup.
        for (int i = 0; i < letterBeanlist.size(); i++) {
            Log.e(TAG, "::::>>>i: " + i);
            if (position == i) {
                setdiagonllabel(letterBeanlist.get(i).getStatus());
                current_position = position;

                // A row whose envelope link is the "no data found" marker shows the no-envelope
                // text instead of a PDF.
                if (letterBeanlist.get(position).getPdf().equals("no data found")){
                    Log.e(TAG, ":::>>PDF no data found::>>>>  ");
                    tvNoenveloe.setVisibility(View.VISIBLE);
                    pdfviewer.setVisibility(View.GONE);
                    btnStatusEnvelope.setVisibility(View.GONE);
                }else {

                    tvNoenveloe.setVisibility(View.GONE);
                    pdfviewer.setVisibility(View.VISIBLE);
                    btnStatusEnvelope.setVisibility(View.VISIBLE);
                    String[] url = {letterBeanlist.get(position).getPdf(), letterBeanlist.get(position).getEnvelope_image(),letterBeanlist.get(position).getStatus()};
                    Log.e(TAG, ":::>>envelope::>>>>  "+url[0]);
                    // download only when no local copy is cached yet
                    if (letterBeanlist.get(position).getUrl_pdf() == null) {
                        new DownloadPostcard1().execute(url);
                    } else if (letterBeanlist.get(position).getUrl_pdf().equals("no data found")) {
                        tvNoenveloe.setVisibility(View.VISIBLE);
                        pdfviewer.setVisibility(View.GONE);
                        btnStatusEnvelope.setVisibility(View.GONE);
                        Log.e(TAG,"::::>>>>no data else if....::>> ");
                    } else {

                        tvNoenveloe.setVisibility(View.GONE);
                        pdfviewer.setVisibility(View.VISIBLE);
                        btnStatusEnvelope.setVisibility(View.VISIBLE);
                        String realPathFromURI = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(letterBeanlist.get(position).getUrl_pdf()));
                        Log.i(TAG, "loadFileInPDFview() realPathFromURI " + realPathFromURI);

                        PDFView.Configurator configurator = pdfviewer.fromFile(ApplicationHelper.getFileFromUri(activity, Uri.parse(realPathFromURI)));

                        Log.e(TAG, "::::>>>>PDFVIEW Called.... ");
                        configurator.swipeVertical(true);
                        configurator.mask(Color.parseColor("#ffffff"), 255);
                        configurator.load();
                    }
                }
            }
        }
    }

    /**
     * Maps a document status to the band's label and colour: "pending" is dark yellow, "shipped"
     * is green, and the six other known values use the primary colour. Any other value leaves the
     * band as it was. A null status throws, so status_letter must be present in the intent.
     */
    private void setcolorbandtoLetter(String statusLetter) {
        if (statusLetter.equals("pending")) {
            btnStatusLetter.setText("Pending");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colordarkyellow));
        } else if (statusLetter.equals("inprint")) {
            btnStatusLetter.setText("In-Print");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusLetter.equals("printed")) {
            btnStatusLetter.setText("Printed");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusLetter.equals("inshipment")) {
            btnStatusLetter.setText("In shipment");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusLetter.equals("shipped")) {
            btnStatusLetter.setText("Shipped");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorgreen));
        } else if (statusLetter.equals("onhold")) {
            btnStatusLetter.setText("On hold");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusLetter.equals("returned")) {
            btnStatusLetter.setText("Returned");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusLetter.equals("cancelled")) {
            btnStatusLetter.setText("Cancelled");
            btnStatusLetter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Applies the same mapping as setcolorbandtoLetter to the envelope band, using one recipient's
     * status.
     */
    private void setdiagonllabel(String statusEnvelope) {
        if (statusEnvelope.equals("pending")) {
            btnStatusEnvelope.setText("Pending");
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colordarkyellow));
        } else if (statusEnvelope.equals("inprint")) {
            btnStatusEnvelope.setText("In-Print");
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusEnvelope.equals("printed")) {
            btnStatusEnvelope.setText("Printed");
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusEnvelope.equals("inshipment")) {
            btnStatusEnvelope.setText("In shipment");
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusEnvelope.equals("shipped")) {
            btnStatusEnvelope.setText("Shipped");
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorgreen));
        } else if (statusEnvelope.equals("onhold")) {
            btnStatusEnvelope.setText("On hold");
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusEnvelope.equals("returned")) {
            btnStatusEnvelope.setText("Returned");
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (statusEnvelope.equals("cancelled")) {
            btnStatusEnvelope.setText("Cancelled");
            btnStatusEnvelope.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Opens a dialog showing the envelope image for the given list position, sized to 90% of the
     * screen width; for example, 1080 px gives (int)(1080*0.90) = 972 px. The pDialog field is
     * replaced on every call.
     */
    public void viewImageToDialog(final int position) {
        double width = getResources().getDisplayMetrics().widthPixels;

        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added to the window.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_selected_image);
        pDialog.getWindow().setLayout((int) (width * .90), ViewGroup.LayoutParams.WRAP_CONTENT);
        pDialog.show();

        // These views are looked up on the dialog rather than the activity, since they belong to
        // the dialog_selected_image layout.
        btnContinue = (Button) pDialog.findViewById(R.id.btnContinue);
        ivSelected = (ImageView) pDialog.findViewById(R.id.ivSelected);
        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
        avi = (AVLoadingIndicatorView) pDialog.findViewById(R.id.avi);
        avi.setVisibility(View.VISIBLE);

        for (int i = 0; i < letterBeanlist.size(); i++) {
            if (position == i) {

                Log.e(TAG, "::::>>>if enter i: " + i + letterBeanlist.get(i).getPdf() + "\nimage: "
                        + letterBeanlist.get(i).getEnvelope_image() + "\nstatus: " + letterBeanlist.get(i).getStatus());
                // Glide loads asynchronously, so the indicator below is hidden as soon as the
                // request is made, not when the image appears.
                Glide.with(activity).load(letterBeanlist.get(i).getEnvelope_image()).skipMemoryCache(false).into(ivSelected);
            }
        }

        avi.setVisibility(View.GONE);

        // The close button only cancels the dialog; letterBeanlist and the envelope viewer are
        // left untouched.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                pDialog.cancel();
            }
        });
    }
}
