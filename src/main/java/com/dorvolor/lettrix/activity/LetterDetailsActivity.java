/*
 * Shows the details of one order, fetched by its letter_id, and lets the user open its document.
 * onCreate binds the views and posts the user id and letter_id to the details endpoint. The
 * response callback fills the labels and stores the template, delivery type, recipients and file
 * links in fields. A tap on the PDF icon runs downloadDatafromUrl, which builds strJson from the
 * stored addresses and envelopes for non-email orders. It then either starts a background task
 * that saves the file under external storage and opens ViewPdfFileActivity, or, for greeting
 * cards, opens the viewer with the remote links directly. The download tasks store local file URIs
 * in shared fields, which the back handling reads to delete those copies before finishing.
 */
package com.dorvolor.lettrix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself; findViews registers this Activity for the back icon, the PDF
 * icon and the share button, and onClick dispatches on the view id.
 */
public class LetterDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LetterDetailsActivity";
    /**
     * Holds this instance. It is set in onCreate and used by the dialogs,
     * alerts, intents and tasks.
     */
    private Activity activity;
    /**
     * Target folder and file of the most recent DownloadPostcard run; only that task writes them.
     */
    private File file,outputFile;

    private Uri gc_inside_uri,gc_outside_uri,uri;
    private String gc_outside_url,gc_inside_url;
    private ImageView ivBack,ivPdf;
    private TextView tvTitle, tvOrderDate,tvScheduleDate,tvStatus,tvAmount,tvCouponCode,tvRefundStatus;
    private Button btnShare;
    private LinearLayout llScheduleDate,llRefund;
    private View viewSD,viewRefund;
    /**
     * Recreated by every DownloadFileAsync.onPreExecute and dismissed in its onPostExecute, so
     * only the newest dialog is reachable through this field.
     */
    private ProgressDialog progressDialog;
    private AVLoadingIndicatorView avi;
    /**
     * Scratch holder reused by the response parser and DownloadPostcard; each use assigns a new
     * bean before adding it to envelopeDwnldList, so earlier entries keep their values.
     */
    private LetterDetailsBean bean;

    /**
     * Set from the details response and read later by the click handlers and download tasks. All
     * stay null until the response is parsed, so a tap before then hits a null template_name and
     * ends in a catch block with no effect.
     */
    private String via_type, status_letter, letter_id,amount,from_screen,downloadlink,envelopelink;
    private String greeting_Inside,greeting_Outside;
    /**
     * from_add_list and to_add_list keep the response's address arrays as JSON text so
     * createJsonforLetter can parse them again; strJson is that method's output. envelopeList and
     * postcard_envelope keep raw Envelope arrays as text.
     */
    private String envelopeList,template_name,from_add_list,to_add_list,strJson,postcard_envelope,Capture_image;
    /**
     * One bean per Envelope entry, in response order; createJsonforLetter hands these out in order
     * to recipients whose fields pass its character check.
     */
    private ArrayList<LetterDetailsBean> envelopeDwnldList = new ArrayList<LetterDetailsBean>();
    /**
     * Length of the last Envelope array the parser walked.
     */
    private long arraysize;
    /**
     * 1 while an inside page is fetched and 2 for an outside page, set by startDownload from
     * from_type; otherwise it keeps its last value, starting at 0.
     */
    private int gc_flag = 0;
    /**
     * The first element of the via_email bcc, cc and to arrays, passed unchanged to
     * ViewPdfFileActivity for email orders.
     */
    private String string_of_bcclist, string_of_cclist, string_of_tolist;
    private ArrayList<String> bccList = new ArrayList<String>();
    private ArrayList<String> ccList = new ArrayList<String>();
    private ArrayList<String> toList = new ArrayList<String>();

    /**
     * isShare chooses share versus view when DownloadFileAsync finishes; isGC_flag makes the share
     * code use the greeting-card URL fields instead of uri.
     */
    private boolean isShare = false,isGC_flag = false;

    /**
     * Builds strJson, an object with from_address, to_address and envelope arrays, from the stored
     * address lists and envelopeDwnldList, with each address key given an _F or _T suffix. It is
     * called only for non-email orders, where the parser set both lists, and it must run before a
     * download or viewer intent reads strJson. Any exception, such as a missing address key, skips
     * the final assignment and leaves strJson at its earlier value.
     */
    private void createJsonforLetter() {
        try {
            JSONObject obj = new JSONObject();
            JSONObject addressObj = new JSONObject();

            JSONArray data = new JSONArray();

            String address1,address2,city,country,firstName,lastName,postalCode,state;

            // The list text is parsed again on every call, so repeated taps rebuild the same
            // result from the same response.
            JSONArray jAryFrom = new JSONArray(from_add_list);
            for (int i = 0; i < jAryFrom.length(); i++) {
                JSONObject objF = new JSONObject();
                JSONObject jObjF = jAryFrom.getJSONObject(i);
                // getString throws on a missing key but returns the text "null" for a JSON null,
                // so each listed key must exist on every sender. Only title is read with
                // optString, which yields an empty string when the key is absent.
                address1 = jObjF.getString("address1");
                address2 = jObjF.getString("address2");
                city = jObjF.getString("city");
                country = jObjF.getString("country");
                firstName = jObjF.getString("first_name");
                lastName = jObjF.getString("last_name");
                postalCode = jObjF.getString("postal_code");
                state = jObjF.getString("state");

                objF.put("address1_F",address1);
                objF.put("address2_F",address2);
                objF.put("city_F",city);
                objF.put("country_F",country);
                objF.put("first_name_F",firstName);
                objF.put("last_name_F",lastName);
                objF.put("postal_code_F",postalCode);
                objF.put("state_F",state);
                objF.put("title_F",jObjF.optString("title"));

                data.put(objF);
            }

            for (int i = 0; i < envelopeDwnldList.size(); i++) {
                Log.e(TAG, "for log:::>>>"+"i: " + i + "envelope_pdf: "+ envelopeDwnldList.get(i).getUrl_pdf());
            }

            // data1 collects the recipients and jArr the envelope entry paired with each recipient
            // at the same index.
            JSONArray data1 = new JSONArray();
            JSONArray jArr = new JSONArray();

            JSONArray jAry = new JSONArray(to_add_list);
            // i walks the recipients, while j advances only when a recipient takes an entry from
            // envelopeDwnldList, so the two indices can drift apart.
            for (int i = 0,j=0; i < jAry.length(); i++) {
                JSONObject objT = new JSONObject();
                JSONObject jObj = jAry.getJSONObject(i);
                address1 = jObj.getString("address1");
                address2 = jObj.getString("address2");
                city = jObj.getString("city");
                country = jObj.getString("country");
                firstName = jObj.getString("first_name");
                lastName = jObj.getString("last_name");
                postalCode = jObj.getString("postal_code");
                state = jObj.getString("state");

                objT.put("address1_T",address1);
                objT.put("address2_T",address2);
                objT.put("city_T",city);
                objT.put("country_T",country);
                objT.put("first_name_T",firstName);
                objT.put("last_name_T",lastName);
                objT.put("postal_code_T",postalCode);
                objT.put("state_T",state);

                data1.put(objT);

                // Matches any character other than an ASCII letter, digit or space. "12 Main St"
                // passes, but "12 Main St." or "Apt #4" does not. Postal code and state are never
                // tested.
                Pattern p = Pattern.compile ("[^a-zA-Z0-9 ]");
                Matcher m1 = p.matcher(address1);
                Matcher m2 = p.matcher(address2);
                Matcher m3 = p.matcher(city);
                Matcher m4 = p.matcher(country);
                Matcher m5 = p.matcher(firstName);
                Matcher m6 = p.matcher(lastName);

                // find() is true as soon as one disallowed character occurs anywhere in the field.
                boolean b1 = m1.find();
                boolean b2 = m2.find();
                boolean b3 = m3.find();
                boolean b4 = m4.find();
                boolean b5 = m5.find();
                boolean b6 = m6.find();

                // Every branch from here through the last else-if builds the same placeholder
                // entry; the chain only decides whether any of the six fields failed. Example:
                // recipients "Ann", "Bo-Li" and "Cy" with clean addresses get list[0], a
                // placeholder and list[1], because the hyphen gives the second one a placeholder
                // without advancing j.
                if (b1) {
                    JSONObject objE = new JSONObject();
                    Log.e(TAG,"::>>if enter..");
                    objE.put("envelope_pdf", "no data found");
                    objE.put("envelope_image", "");
                    objE.put("status", "pending");

                    Log.e(TAG, ":::>>>if enter i: " + i + "j:" + j + "envelope_pdf: " + "no data found");

                    jArr.put(objE);
                } else if (b2) {
                    JSONObject objE = new JSONObject();
                    Log.e(TAG,"::>>if enter..");
                    objE.put("envelope_pdf", "no data found");
                    objE.put("envelope_image", "");
                    objE.put("status", "pending");

                    Log.e(TAG, ":::>>>if enter i: " + i + "j:" + j + "envelope_pdf: " + "no data found");

                    jArr.put(objE);
                } else if (b3) {
                    JSONObject objE = new JSONObject();
                    Log.e(TAG,"::>>if enter..");
                    objE.put("envelope_pdf", "no data found");
                    objE.put("envelope_image", "");
                    objE.put("status", "pending");

                    Log.e(TAG, ":::>>>if enter i: " + i + "j:" + j + "envelope_pdf: " + "no data found");

                    jArr.put(objE);
                } else if (b4) {
                    JSONObject objE = new JSONObject();
                    Log.e(TAG,"::>>if enter..");
                    objE.put("envelope_pdf", "no data found");
                    objE.put("envelope_image", "");
                    objE.put("status", "pending");

                    Log.e(TAG, ":::>>>if enter i: " + i + "j:" + j + "envelope_pdf: " + "no data found");

                    jArr.put(objE);
                } else if (b5) {
                    JSONObject objE = new JSONObject();
                    Log.e(TAG,"::>>if enter..");
                    objE.put("envelope_pdf", "no data found");
                    objE.put("envelope_image", "");
                    objE.put("status", "pending");

                    Log.e(TAG, ":::>>>if enter i: " + i + "j:" + j + "envelope_pdf: " + "no data found");

                    jArr.put(objE);
                } else if (b6) {
                    JSONObject objE = new JSONObject();
                    Log.e(TAG,"::>>if enter..");
                    objE.put("envelope_pdf", "no data found");
                    objE.put("envelope_image", "");
                    objE.put("status", "pending");

                    Log.e(TAG, ":::>>>if enter i: " + i + "j:" + j + "envelope_pdf: " + "no data found");

                    jArr.put(objE);
                } else {
                    JSONObject objE = new JSONObject();
                    Log.e(TAG,"::>>else enter..j:"+j);

                    String envelope_pdf = envelopeDwnldList.get(j).getUrl_pdf();
                    String envelope_image = envelopeDwnldList.get(j).getEnvelope_image();
                    String status = envelopeDwnldList.get(j).getStatus();
                    // Advanced only here, so placeholder recipients never use up an envelope.
                    j++;

                    objE.put("envelope_pdf", envelope_pdf);
                    objE.put("envelope_image", envelope_image);
                    objE.put("status", status);

                    Log.e(TAG, ":::>>>else enter i: " + i + "j:" + j + "envelope_pdf: "+ envelope_pdf);

                    jArr.put(objE);
                }

            }

            // The recipient and envelope arrays line up by index: to_address[k] pairs with
            // envelope[k].
            addressObj.put("to_address", data1);
            addressObj.put("from_address", data);
            addressObj.put("envelope", jArr);

            // Assigned only after the whole object is built, so a failure partway through leaves
            // the previous value for the intent extras.
            strJson = String.valueOf(addressObj);
            Log.e(TAG, ":::>>>>addressObj: " + addressObj+"\nstrJson::>> "+strJson);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the default back behaviour; finish() is called from deleteFilesAndMoveBack once the
     * local copies have been removed.
     */
    @Override
    public void onBackPressed() {
        deleteFilesAndMoveBack();
    }


    //On backpress button clear all the downloaded pdf files
    private void deleteFilesAndMoveBack() {
        // There are up to three groups of files to remove: the single PDF in uri or else the two
        // greeting-card pages, and then every envelope path.
        try {
            Log.e(TAG,"::>>>uri: "+uri);

            // A non-null uri means DownloadFileAsync saved a file. The greeting-card pages are
            // considered only when no single PDF was saved.
            if (uri!=null) {
                File fileDelete = new File(uri.getPath());
                if(fileDelete.exists()) {
                    if(fileDelete.delete())
                        System.out.println("file Deleted :" + uri.getPath());
                    else
                        System.out.println("file not Deleted :" + uri.getPath());
                }
            } else {
                if (gc_inside_url!=null) {
                    Uri uri_inside = Uri.parse(gc_inside_url);
                    File fileDelete = new File(uri_inside.getPath());
                    if (fileDelete.exists()) {
                        if (fileDelete.delete())
                            System.out.println("file Deleted :" + uri_inside.getPath());
                        else
                            System.out.println("file not Deleted :" + uri_inside.getPath());
                    }
                }
                if (gc_outside_url!=null) {
                    Uri uri_outside = Uri.parse(gc_outside_url);
                    File fileDelete = new File(uri_outside.getPath());
                    if (fileDelete.exists()) {
                        if (fileDelete.delete())
                            System.out.println("file Deleted :" + uri_outside.getPath());
                        else
                            System.out.println("file not Deleted :" + uri_outside.getPath());
                    }
                }
            }

            // Envelope entries hold either envelope_path values from the response or local file
            // URIs added by DownloadPostcard; only paths that name an existing file are deleted.
            if (envelopeDwnldList.size()>0) {

                for (int i = 0; i < envelopeDwnldList.size(); i++) {

                    Uri uri_env = Uri.parse(envelopeDwnldList.get(i).getUrl_pdf());
                    if (uri_env!=null) {

                        File fileDelete = new File(uri_env.getPath());

                        Log.e(TAG, ":::>>>envelope: "+envelopeDwnldList.get(i).getUrl_pdf()+"<<>>"+"envelopedelete: "+fileDelete);

                        if (fileDelete.exists()) {
                            Log.e(TAG,"::>>envelopedelete exists... yes");
                            if (fileDelete.delete())
                                System.out.println("file Deleted :" + fileDelete.getPath());
                            else
                                System.out.println("file not Deleted :" + fileDelete.getPath());
                        }
                    }

                }

            }

            // Reached only when every step above completes without throwing; the Activity then
            // closes.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_details);
        // Set before the request starts, because the request callbacks, alerts and download tasks
        // all use this field as their Context.
        activity = this;

        findViews();

        // letter_id is sent with the details request and forwarded to the viewer as lettrt_id;
        // from_screen is only stored.
        letter_id = getIntent().getStringExtra("letter_id");
        from_screen = getIntent().getStringExtra("from_screen");
        // Without a network the details are never fetched, so template_name stays null and the PDF
        // icon does nothing.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            getLetterDetails();

        }else{
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Posts the user id and letter_id and, on success, fills the labels and stores everything the
     * download and viewer paths need. The progress dialog shown first is hidden by both the
     * response callback and the error callback.
     */
    private void getLetterDetails() {

        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.letters.example/webservice_new/new_multipledata.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ Sent Resp:>", "" + response);

                BaseActivity.hideProgressDialog();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Nothing is displayed unless error is false; with error true the dialog
                    // closes and the screen keeps its layout. getBoolean and getString throw when
                    // a key is missing, which also ends in the catch.
                    boolean error = jsonObject.getBoolean(Constants.ERROR);
                    String error_message = jsonObject.getString("error_message");

                    if (!error) {

                        JSONObject jObj = jsonObject.getJSONObject("data");

                        String title,refund;
                        // 0 stands for an absent date. It has one digit, so the seconds rule below
                        // never scales it.
                        long order_date=0,schedule_date=0;
                        title = jObj.getString("title");
                        refund = jObj.getString("refund");

                        if(jObj.has("order_date")){
                            order_date = jObj.getLong("order_date");
                        }

                        if(jObj.has("schedule_date")){
                            schedule_date = jObj.getLong("schedule_date");
                        }
                        status_letter = jObj.getString("status");
                        template_name = jObj.getString("template_name");

                        amount = jObj.getString("amount");
                        // Read under the coupan_code key. It is compared with the text "null"
                        // below because getString turns a JSON null into that text.
                        String coupon_code = jObj.getString("coupan_code");
                        via_type = jObj.getString("via_type");


                        // Email orders carry recipient lists under via_email, and every other
                        // via_type carries from_address and to_address arrays; for a given order
                        // only one of the two groups of fields is filled.
                        if (via_type.equals("email")) {

                            JSONObject jEmail = jObj.getJSONObject("via_email");

                            JSONArray jAry;

                            // Only element 0 of each array is kept, as the whole list string. An
                            // empty array makes getString(0) throw, and the rest of the parsing
                            // and display is skipped.
                            if(jEmail.has("bcc")){
                                jAry = jEmail.getJSONArray("bcc");
                                Log.e(TAG,":::>>>jAry for BCC: "+jAry.getString(0));
                                string_of_bcclist = jAry.getString(0);
                                Log.e(TAG, "::::>"+Arrays.toString(string_of_bcclist.split(",")));
                            }
                            if(jEmail.has("cc")){
                                jAry = jEmail.getJSONArray("cc");
                                Log.e(TAG,":::>>>jAry for CC: "+jAry.getString(0));
                                string_of_cclist = jAry.getString(0);
                            }
                            if(jEmail.has("to")){

                                jAry = jEmail.getJSONArray("to");
                                Log.e(TAG,":::>>>jAry for TO: "+jAry.getString(0));
                                string_of_tolist = jAry.getString(0);

                            }

                        }else{
                            // Both arrays are required for non-email orders and are kept as JSON
                            // text for createJsonforLetter and the postcard viewer intent.
                            JSONArray arrayFrom = jObj.getJSONArray("from_address");
                            from_add_list = String.valueOf(arrayFrom);
                            Log.e(TAG,":::>>>from_add_list: "+from_add_list);

                            JSONArray arrayTo = jObj.getJSONArray("to_address");
                            to_add_list = String.valueOf(arrayTo);
                            Log.e(TAG,":::>>>to_add_list: "+to_add_list);
                        }

                        // filepath may be absent or null; either case leaves every link field
                        // unset, so a later download has no URL to fetch.
                        if(jObj.has("filepath")) {
                            if (jObj.isNull("filepath")) {
                                Log.e(TAG,"::>>>>filepath == null");
                            } else {
                                JSONObject jFilePath = jObj.getJSONObject("filepath");
                                // Postcards take the first Postcard entry whatever the via_type;
                                // only post postcards also keep their Envelope array as text.
                                if (template_name.equals("Postcard")) {
                                    if (via_type.equals("post")) {
                                        if (jFilePath.has("Envelope")) {
                                            JSONArray envelope = jFilePath.getJSONArray("Envelope");

                                            postcard_envelope = String.valueOf(envelope);

                                        }
                                    }
                                    JSONArray pdf = jFilePath.getJSONArray("Postcard");
                                    downloadlink = pdf.getString(0);

                                    Log.e(TAG, "::>>>postcard: " + downloadlink);
                                } else if (via_type.equals("email")) {
                                    if (template_name.equals("Letter")) {
                                        downloadlink = jFilePath.getString("Letter");
                                    } else if (template_name.equals("BussinessLetter")) {
                                        downloadlink = jFilePath.getString("BussinessLetter");
                                    } else if (template_name.equals("Greetingcard")) {
                                        JSONArray gc = jFilePath.getJSONArray("Greetingcard");
                                        greeting_Inside = gc.getString(0);
                                        greeting_Outside = gc.getString(1);
                                    } else {
                                        downloadlink = jFilePath.getString("Letter");
                                        Log.e(TAG, ":::>>upload letter retrieve " + downloadlink);
                                    }
                                } else {
                                    // Post orders that are not postcards: Capture_image is
                                    // optional and is later forwarded to the viewer.
                                    if (jFilePath.has("Capture_image")) {
                                        Capture_image = jFilePath.getString("Capture_image");
                                    }
                                    if (!template_name.equals("Postcard")) {
                                        // isNull is true both for a missing Envelope key and for a
                                        // JSON null, so either case skips the envelope list.
                                        if (!jFilePath.isNull("Envelope")) {
                                            JSONArray envelope = jFilePath.getJSONArray("Envelope");

                                            envelopeList = String.valueOf(envelope);
                                            Log.e(TAG,"::>>>envelopelist: "+envelopeList);

                                            // Each entry needs envelope_path, envelope_image and
                                            // status; a missing key throws and ends the parsing in
                                            // the catch.
                                            for (int j = 0; j < envelope.length(); j++) {

                                                Log.e(TAG, "envelopeList:::>>>" + "i: " + envelope.getString(j));

                                                JSONObject jObj2 = envelope.getJSONObject(j);

                                                String envelope_pdf = jObj2.getString("envelope_path");
                                                String envelope_image = jObj2.getString("envelope_image");
                                                String status = jObj2.getString("status");

                                                arraysize = envelope.length();
                                                Log.e(TAG, "Arraysize ::>> " + arraysize);

                                                Log.e(TAG, "::>>>params: " + envelope_pdf + "\n" + "<<>>image: " + envelope_image + "\n" + "<<>>status: " + status);

                                                String params[] = {envelope_pdf, envelope_image, status};

                                                // A new bean for each entry, so envelopeDwnldList
                                                // holds distinct objects in response order.
                                                bean = new LetterDetailsBean();
                                                bean.setUrl_pdf(envelope_pdf);
                                                bean.setEnvelope_image(envelope_image);
                                                bean.setStatus(status);
                                                envelopeDwnldList.add(bean);

                                                // The template's link is read again on every pass
                                                // with the same result, so it is set only when
                                                // Envelope holds at least one entry.
                                                if (template_name.equals("Letter")) {
                                                    downloadlink = jFilePath.getString("Letter");
                                                } else if (template_name.equals("BussinessLetter")) {
                                                    downloadlink = jFilePath.getString("BussinessLetter");
                                                } else if (template_name.equals("Greetingcard")) {
                                                    JSONArray gc = jFilePath.getJSONArray("Greetingcard");
                                                    greeting_Inside = gc.getString(0);
                                                    greeting_Outside = gc.getString(1);
                                                } else {
                                                    downloadlink = jFilePath.getString("Letter");
                                                    Log.e(TAG, ":::>>upload letter retrieve " + downloadlink);
                                                }

                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "::>>>template name: "+template_name);
                                    }
                                }
                            }
                        }

                        // 10-digit timestamps are in seconds and get converted to milliseconds
                        String order_dt = ApplicationHelper.getDateTimeString(String.valueOf(order_date).length() == 10 ? order_date * 1000L : order_date,"dd-MM-yyyy hh:mm:ss a");
                        // Schedule dates follow the same seconds-to-milliseconds rule as the order
                        // date; for example, 1234567890 becomes 1234567890000.
                        if (String.valueOf(schedule_date).length() == 10) {
                            schedule_date *= 1000L;
                        }
                        String sched_dt = ApplicationHelper.getDateTimeString(schedule_date,"dd-MM-yyyy hh:mm:ss a");

                        Log.e(TAG, "::>>>getdata: "+order_dt+"<>"+sched_dt);

                        tvTitle.setText(title);
                        tvOrderDate.setText(order_dt);

                        tvStatus.setText(status_letter);

                        // Refund is in cents: "250" becomes 250 / 100.0 = 2.5 and is shown as "$
                        // 2.5", because String.valueOf does not pad to two decimals. A non-numeric
                        // value makes parseInt throw and skips every label set after this point.
                        if(ApplicationHelper.isStringValid(refund)){
                            int refundint = Integer.parseInt(refund);
                            double b = (double) refundint / 100;
                            String refundStatus = String.valueOf(b);
                            tvRefundStatus.setText("$ "+refundStatus);
                        } else {
                            // A refund that fails the check hides both the refund row and its
                            // divider.
                            llRefund.setVisibility(View.GONE);
                            viewRefund.setVisibility(View.GONE);
                        }

                        // The schedule row and its divider are shown only for a non-empty
                        // formatted schedule date that differs from the order date; otherwise
                        // their visibility stays as the layout sets it.
                        if(!order_dt.equals(sched_dt) && !ApplicationHelper.isEmpty(sched_dt)){
                            Log.e(TAG,"Scheduled Date"+schedule_date);
                            llScheduleDate.setVisibility(View.VISIBLE);
                            viewSD.setVisibility(View.VISIBLE);
                            tvScheduleDate.setText(sched_dt);
                        }

                        // Covers both a JSON null, which getString returned as "null", and an
                        // empty value.
                        if(coupon_code.equals("null") || coupon_code.equals("")){
                            tvCouponCode.setText("Not Applied");
                        } else {
                            tvCouponCode.setText(coupon_code);
                        }


                        // Only post and email set the amount; any other via_type leaves tvAmount
                        // as laid out.
                        if (via_type.equals("post")) {

                            // Post amounts are in cents like the refund: "1999" gives 19.99 and "$
                            // 19.99", while "100" gives "$ 1.0".
                            if (amount.equals("null")) {
                                tvAmount.setText("0.00");
                                Log.e(TAG, "via_post if.........");
                            }else{
                                int pay = Integer.parseInt(amount);
                                double paid = (double) pay / 100;
                                String paid_amount = String.valueOf(paid);

                                tvAmount.setText("$ "+paid_amount);

                                Log.e(TAG,"via_email else....."+"pay: "+pay+" paid_amount: "+paid+" amount: "+paid_amount);
                            }
                        } else if(via_type.equals("email")) {
                            tvAmount.setText("Subscribed");
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures close the dialog and show an alert; no retry follows,
                // because the retry policy below allows 0 retries.
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put("letter_id", letter_id);

                Log.e("!_@@ Params :", params + "");
                return params;
            }
        };

        // The shared queue's cache is cleared, so every open fetches fresh details.
        RequestQueue queue = BaseActivity.getRequestQueue(activity);

        queue.getCache().clear();
        // 60000 ms timeout, 0 retries and a backoff multiplier of 1.0, so a slow server fails
        // after one minute with no second attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The PDF icon opens rather than shares: isShare is cleared before the download
            // starts, so the task's onPostExecute opens ViewPdfFileActivity.
            case R.id.ivPdf:
                //isShare 'false' opens the pdf file instead of sharing it
                isShare = false;
                downloadDatafromUrl();
                break;
            case R.id.btnShare:
                //isShare 'true' on share button click, read by the download tasks
                isShare = true;
                ApplicationHelper.shareTextUrl(activity);
                break;
            case R.id.ivBack:
                // Same path as the system back key, so the local copies are removed before the
                // Activity closes.
                deleteFilesAndMoveBack();
                break;
        }

    }


    /**
     * Uses template_name to choose between downloading a file and opening the viewer directly.
     * Non-email orders build strJson before the download starts, so it is ready when
     * DownloadFileAsync.onPostExecute copies it into the intent. A null template_name, as before
     * the details arrive, throws at the first equals and ends in the catch with no effect.
     */
    private void downloadDatafromUrl(){
        try{
        if (template_name.equals("Letter") || template_name.equals("BussinessLetter")) {
            if (Utils.isNetworkAvailable(activity, true, false)) {

                isGC_flag = false;

                if (via_type.equals("email")) {
                    Log.e(TAG,":::>>> email");
                }else{
                    createJsonforLetter();
                }
                startDownload(downloadlink, "Letter");
            } else {
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
            }
        } else {
            // Postcards need no strJson here; their viewer intent carries the raw address lists
            // instead.
            if (template_name.equals("Postcard")) {
                if (Utils.isNetworkAvailable(activity, true, false)) {

                    isGC_flag = false;
                    Log.e(TAG, "::>>>postcard: " + downloadlink);
                    startDownload(downloadlink, "Postcard");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
            } else if(template_name.equals("Greetingcard")){
                if (isShare) {
                    isGC_flag = true;
                    new DownloadGreetingcard().execute(greeting_Outside,"1");
                    new DownloadGreetingcard().execute(greeting_Inside,"2");
                    Log.e(TAG, "::>>>>isShare to go for gc....");

                } else {
                    // Greeting cards are not downloaded for viewing: the viewer gets the two
                    // remote page links and, for non-email orders, a freshly built strJson.
                    Intent intent = new Intent(activity, ViewPdfFileActivity.class);
                    if (via_type.equals("email")) {
                        intent.putExtra("string_of_bcclist", string_of_bcclist);
                        intent.putExtra("string_of_cclist", string_of_cclist);
                        intent.putExtra("string_of_tolist", string_of_tolist);
                        intent.putExtra("lettrt_id", letter_id);
                    } else {
                        createJsonforLetter();
                        intent.putExtra("strJson", strJson);
                        intent.putExtra("lettrt_id", letter_id);
                        Log.e(TAG, "downloadurl Jsnstr for from address ::>> " + strJson);
                    }
                    intent.putExtra("greeting_Inside", greeting_Inside);
                    intent.putExtra("greeting_Outside", greeting_Outside);
                    intent.putExtra("template_name", template_name);
                    intent.putExtra("via_type", via_type);
                    intent.putExtra("status_letter",status_letter);
                    intent.putExtra("lettrt_id", letter_id);

                    startActivity(intent);
                }

            } else {
                // Any other template follows the letter path and is later passed to the viewer as
                // Letter.
                if (Utils.isNetworkAvailable(activity, true, false)) {

                    isGC_flag = false;

                    if (via_type.equals("email")) {
                        Log.e(TAG,":::>>> email");
                    }else{
                        createJsonforLetter();
                    }
                    Log.e(TAG,":::>>upload letter "+downloadlink);
                    startDownload(downloadlink, "Letter");
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records in gc_flag which greeting-card page is being fetched, then starts a fresh
     * DownloadFileAsync. from_type values other than the two page names leave gc_flag unchanged. A
     * new task is created on each call because an AsyncTask instance can run only once.
     */
    private void startDownload(String downloadlink, String from_type) {
        Log.e(TAG,"::>>>startDownload: "+downloadlink);
        if (from_type.equals("greeting_Inside"))
            gc_flag = 1;
        else if (from_type.equals("greeting_Outside"))
            gc_flag = 2;
        new DownloadFileAsync().execute(downloadlink);
    }

    /**
     * Downloads one PDF to <external storage>/<app_name>/<name>.pdf and stores its file URI in
     * uri. It then shares or opens the file, depending on isShare when it finishes.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {


        /**
         * Returns the saved file's URI as text, or null when any step throws; onPostExecute treats
         * null as failure.
         */
        @Override
        protected String doInBackground(String... strings) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(strings[0]);
                // This connection only supplies the content length; the bytes are read through
                // url.openStream(), which opens a separate connection.
                URLConnection connection = url.openConnection();
                connection.connect();

                String uri_download = strings[0];

                Log.e(TAG, "::>>>download oncreate....envelope_image: " + uri_download);

                // Keeps the word characters after the last slash: ".../files/abc123.pdf?x=1" gives
                // "abc123". Two links that end in the same name write to the same file, so the
                // later one replaces the earlier.
                String fileName = uri_download.replaceFirst(".*/(\\w+).*", "$1");
                Log.e(TAG, ":::>>letter..bl....file name....::::::>>>>  " + fileName);


                // download the file
                int fileLength = connection.getContentLength();

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                input = new BufferedInputStream(url.openStream());
                // mkdirs creates the app folder on first use and does nothing when it already
                // exists.
                new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)).mkdirs();
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + fileName + ".pdf");
                // uri is assigned only after the output stream opens. A failed open leaves uri at
                // its previous value, or null.
                uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + fileName + ".pdf"));

                Log.e(TAG, "download file.... " + uri);

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                // Reads in chunks of up to 1024 bytes until the end of the stream. Progress is a
                // percentage of the reported length: with 2048 bytes, the first full chunk
                // publishes 50 and the second 100.
                while ((count = input.read(data)) != -1) {
                    // publishing the progress....

                    total += count;
                    // writing data to file
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);

                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // Returned only after both streams close normally; the finally block still runs
                // afterwards.
                return String.valueOf(uri);

            } catch (Exception e) {
                // Any failure is logged, and onPostExecute then reports it to the user.
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so a stream left open by an exception is
                // closed here.
                ApplicationHelper.closeQuietly(output);
                ApplicationHelper.closeQuietly(input);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Creating progress dialog
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(LetterDetailsActivity.this.getString(R.string.downloading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before any outcome, so an alert or a new screen does not
            // open behind it.
            progressDialog.dismiss();
            // A null result means doInBackground failed. uri may still point to a file from an
            // earlier run, so this check has to come before the check on uri.
            if (s == null) {
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
                return;
            }
            try {
                if (uri!=null) {
                    // Share path: offers the file through the system chooser as application/pdf.
                    if (isShare){

                        Log.e(TAG, "::>>>isShare enter...");

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/pdf");

                        if (isGC_flag) {
                            Log.e(TAG, "::>>>isShare enter...isGC_flag:: "+gc_outside_url+"<<>>"+gc_inside_url);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, gc_outside_url);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, gc_inside_url);
                        } else {
                            Log.e(TAG, "::>>>isShare enter...else:: "+String.valueOf(uri));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        }

                        startActivity(Intent.createChooser(shareIntent, "Share Pdf...!"));

                    } else {
                        // View path: builds the ViewPdfFileActivity intent. Every branch that
                        // passes downloadlink passes the local file URI, not the remote link,
                        // together with the order's template, delivery and status data.
                        Intent intent = new Intent(activity, ViewPdfFileActivity.class);

                        if (template_name.equals("Letter") || template_name.equals("BussinessLetter")) {
                            intent.putExtra("downloadlink", uri.toString());
                            intent.putExtra("template_name", template_name);
                            intent.putExtra("via_type", via_type);
                            intent.putExtra("Capture_image", Capture_image);
                            intent.putExtra("status_letter", status_letter);
                            intent.putExtra("lettrt_id", letter_id);
                            
                            // Email orders pass the three recipient strings; post orders pass
                            // strJson, built by createJsonforLetter just before the download
                            // started.
                            if (via_type.equals("email")) {
                                intent.putExtra("string_of_bcclist", string_of_bcclist);
                                intent.putExtra("string_of_cclist", string_of_cclist);
                                intent.putExtra("string_of_tolist", string_of_tolist);
                                intent.putExtra("lettrt_id", letter_id);

                            } else {
                                intent.putExtra("strJson", strJson);
                                intent.putExtra("lettrt_id", letter_id);
                                Log.e(TAG,"downloadsync Jsonstr for from address ::>> "+strJson);
                            }
                            Log.e(TAG, ":::>>>> bcclist: " + string_of_bcclist
                                    + "\n" + "cclist: " + string_of_cclist
                                    + "\n" + "tolist: " + string_of_tolist);

                            startActivity(intent);
                        } else {
                            // Postcards pass the raw address lists and postcard_envelope instead
                            // of strJson.
                            if (template_name.equals("Postcard")) {
                                intent.putExtra("downloadlink", uri.toString());
                                intent.putExtra("template_name", template_name);
                                intent.putExtra("via_type", via_type);
                                intent.putExtra("status_letter", status_letter);
                                intent.putExtra("lettrt_id", letter_id);

                                if (via_type.equals("email")) {
                                    intent.putExtra("string_of_bcclist", string_of_bcclist);
                                    intent.putExtra("string_of_cclist", string_of_cclist);
                                    intent.putExtra("string_of_tolist", string_of_tolist);
                                    intent.putExtra("lettrt_id", letter_id);
                                } else {
                                    intent.putExtra("from_add_list", from_add_list);
                                    intent.putExtra("to_add_list", to_add_list);
                                    intent.putExtra("postcard_envelope", postcard_envelope);
                                    intent.putExtra("lettrt_id", letter_id);
                                }
                                startActivity(intent);
                            } else if (template_name.equals("Greetingcard")) {
                                Log.e(TAG, ":::::>>>>gc_inside_uri"
                                        + gc_inside_uri.toString()
                                        + "\n" + "gc_outside_uri: "
                                        + gc_outside_uri.toString());

                                intent.putExtra("gc_inside_uri", gc_inside_uri.toString());
                                intent.putExtra("gc_outside_uri", gc_outside_uri.toString());
                                intent.putExtra("template_name", template_name);
                                intent.putExtra("from_add_list", from_add_list);
                                intent.putExtra("to_add_list", to_add_list);
                                intent.putExtra("lettrt_id", letter_id);
                                startActivity(intent);
                            } else {
                                // Unknown templates are shown with template_name "Letter",
                                // matching how downloadDatafromUrl treats them.
                                intent.putExtra("downloadlink", uri.toString());
                                intent.putExtra("template_name", "Letter");
                                intent.putExtra("via_type", via_type);
                                intent.putExtra("Capture_image", Capture_image);
                                intent.putExtra("status_letter", status_letter);
                                intent.putExtra("lettrt_id", letter_id);

                                if (via_type.equals("email")) {
                                    intent.putExtra("string_of_bcclist", string_of_bcclist);
                                    intent.putExtra("string_of_cclist", string_of_cclist);
                                    intent.putExtra("string_of_tolist", string_of_tolist);
                                    intent.putExtra("lettrt_id", letter_id);

                                    Log.e(TAG, ":::>>>> bcclist: " + string_of_bcclist
                                            + "\n" + "cclist: " + string_of_cclist
                                            + "\n" + "tolist: " + string_of_tolist);
                                } else {
                                    intent.putExtra("strJson", strJson);
                                    intent.putExtra("lettrt_id", letter_id);

                                    Log.e(TAG, "::::>>>>strJson: " + strJson + "<<>>\ndownlink: " + uri.toString()
                                            + "\ntemplate_name: " + template_name + "\n<<>>via_type: " + via_type);
                                }
                                startActivity(intent);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one envelope file into the Lettrix folder under external storage, named after the
     * link's last word and saved without an extension. Its parameters are the link, the envelope
     * image and the status. On success it appends a bean with the local file URI, that image and
     * that status to envelopeDwnldList, which deleteFilesAndMoveBack later walks. It returns null
     * in every case.
     */
    public class DownloadPostcard extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            try {
                String uri_download = strings[0];
                String envelope_image = strings[1];
                String status = strings[2];

                URL url = new URL(strings[0]);

                Log.e(TAG, "::>>>download oncreate....envelope_image: " + uri_download);

                String fileName = uri_download.replaceFirst(".*/(\\w+).*", "$1");
                Log.e(TAG, ":::>>file name....::::::>>>>  " + fileName);

                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();

                // The folder name is fixed here, unlike the app_name folder used by the other two
                // tasks.
                String dirPath = Environment.getExternalStorageDirectory() + "/Lettrix/";
                file = new File(dirPath);
                file.mkdirs();
                outputFile = new File(file, fileName);

                FileOutputStream output = new FileOutputStream(outputFile);
                InputStream input = url.openStream();

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // closing streams
                output.close();
                input.close();

                Uri url_uri = Uri.fromFile(outputFile);

                Log.e(TAG, "download file.... " + url_uri);
                Log.e(TAG, ":::>>>uri: " + url_uri);

                bean = new LetterDetailsBean();
                bean.setUrl_pdf(String.valueOf(url_uri));
                bean.setEnvelope_image(envelope_image);
                bean.setStatus(status);
                envelopeDwnldList.add(bean);

                for (int i = 0; i < envelopeDwnldList.size(); i++) {
                    Log.e(TAG, "i: " + i + "::>>>>for-loop " + envelopeDwnldList.get(i).getUrl_pdf()
                            + "\n" + "envelope_image:: " + envelope_image + "\n" + "status: " + status);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses BaseActivity's shared dialog, the same one getLetterDetails shows;
            // onPostExecute hides it.
            BaseActivity.ShowProgressDialog(activity, getString(R.string.downloading));
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e(TAG, ":::>>> unused");
            BaseActivity.hideProgressDialog();
        }
    }

    /**
     * Downloads one greeting-card page to <external storage>/<app_name>/<name>.pdf and records it
     * under gc_outside_url or gc_inside_url by tag. It then opens a share chooser.
     */
    public class DownloadGreetingcard extends AsyncTask<String, String, String> {
        /**
         * Takes a page link and a tag. The tag arrives in the variable named status, and the link
         * is also held in envelope_image. It saves the page the same way DownloadFileAsync does,
         * records the file URI under the tag, and returns null in every case.
         */
        @Override
        protected String doInBackground(String... strings) {

            InputStream input = null;
            OutputStream output = null;
            try {
                String envelope_image = strings[0];
                String status = strings[1];

                URL url = new URL(strings[0]);
                Log.e(TAG, "::>>url: " + url);

                String uri_download = strings[0];

                Log.e(TAG, "::>>>download oncreate....envelope_image: " + uri_download);

                // Same naming rule as DownloadFileAsync, so the two pages need different last
                // words in their links or the second overwrites the first.
                String fileName = uri_download.replaceFirst(".*/(\\w+).*", "$1");
                Log.e(TAG, ":::>>file name....::::::>>>>  " + fileName);

                URLConnection connection = url.openConnection();
                connection.connect();
                // download the file
                int fileLength = connection.getContentLength();

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                input = new BufferedInputStream(url.openStream());
                new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)).mkdirs();
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + fileName + ".pdf");
                Uri url_uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + fileName + ".pdf"));

                Log.e(TAG,"download file.... "+url_uri);

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    // publishing the progress....

                    total += count;
                    // writing data to file
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);

                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                Log.e(TAG, ":::>>>uri: " + url_uri);

                // "1" marks the outside page, "2" the inside page
                if (status.equals("1")) {
                    gc_outside_url = String.valueOf(url_uri);
                } else if (status.equals("2")) {
                    gc_inside_url = String.valueOf(url_uri);
                }

                } catch(Exception e){
                    e.printStackTrace();
                } finally {
                    ApplicationHelper.closeQuietly(output);
                    ApplicationHelper.closeQuietly(input);
                }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BaseActivity.ShowProgressDialog(activity, getString(R.string.downloading));
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e(TAG, ":::>>> unused");
            BaseActivity.hideProgressDialog();

            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            if (isGC_flag) {
                if (ApplicationHelper.isStringValid(gc_inside_url)) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(Uri.parse(gc_inside_url));
                    uris.add(Uri.parse(gc_outside_url));
                    share.setType("application/pdf");
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
            } else {
                Log.e(TAG, "::>>>isShare enter...else:: " + String.valueOf(uri));
                share.putExtra(Intent.EXTRA_STREAM, uri);
            }

            startActivity(Intent.createChooser(share, "Share Pdf...!"));


        }
    }

    /**
     * Binds the layout's views by id and registers this Activity as the click listener for the
     * back icon, the PDF icon and the share button. onCreate calls it before the request, so the
     * labels exist when the response callback fills them.
     */
    private void findViews() {

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivPdf = (ImageView) findViewById(R.id.ivPdf);
        llScheduleDate = (LinearLayout) findViewById(R.id.llScheduleDate);
        llRefund = (LinearLayout) findViewById(R.id.llRefund);
        viewSD = findViewById(R.id.viewSD);
        viewRefund = findViewById(R.id.viewRefund);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
        tvScheduleDate = (TextView) findViewById(R.id.tvScheduleDate);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvCouponCode = (TextView) findViewById(R.id.tvCouponCode);
        tvRefundStatus = (TextView) findViewById(R.id.tvRefundStatus);

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        btnShare = (Button) findViewById(R.id.btnShare);

        ivBack.setOnClickListener(this);
        ivPdf.setOnClickListener(this);

        btnShare.setOnClickListener(this);

    }
}
