/*
 * Shows the subscription plans a user can buy and hands the chosen plan, together with any letter
 * details passed in, on to PaymentActivity. Loading is a chain of Volley requests on one lazily
 * created queue: a first-subscription check decides whether the plan-list request carries the user
 * id, and the returned plans fill a RecyclerView through NewPlanAdapter. When the plan list cannot
 * be loaded, a letter flow offers to save the letter as a draft: the draft is posted, its
 * attachments are uploaded by an AsyncTask through OkHttp multipart requests, and a final dialog
 * opens SentActivity. The letter extras read in onCreate live in fields that the subscribe button,
 * the draft request and the upload tasks all read later.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.NewPlanAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.SubscriptionBean;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back and subscribe buttons, which findviews registers on
 * itself.
 */
public class NewPlansActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate before findviews runs, because findviews already starts the first
     * request, whose callbacks use this reference for dialogs, alerts and the queue.
     */
    private Activity activity;
    private static final String TAG = "NewPlansActivity";
    /**
     * Letter details copied from the launch intent when from_screen is "subcription"; they stay
     * null for "Home". flow decides which are filled: "upload_letter" adds path_to_upload_file and
     * pagecount, "letter_via_email" adds template_title, temp_id, str_json_data, id_avail,
     * attachmentArray and, for id_avail "yes", draft_id. temp_attachment_params is rewritten
     * before each request or upload so crash logs carry the last parameters sent, and file_path
     * holds the last attachment URL read by getLetterImagesUriList.
     */
    private String letter_name, stamp, country, city, pagecount, emailJsonAry, mode_type, want_reminder,
            from_screen, template_id, flow, path_to_upload_file, via_type, template_title, str_json_data, id_avail,
            draft_id, temp_id, temp_attachment_params, attachmentArray,file_path;
    /**
     * Scheduled time from the intent's long extra, 0 when the extra is absent; forwarded unchanged
     * to PaymentActivity.
     */
    private long schedule;
    private ImageView ivBack,ivEmpty;
    private Button btnSubscribe;
    /**
     * Taken from the selected plan on each subscribe click and never reset, so a later click with
     * nothing selected still forwards the previous choice.
     */
    private String plan_id, plan_name, price;
    private AVLoadingIndicatorView avi;
    private RecyclerView recyclerView;
    /**
     * Created empty in findviews and only appended to by retrivePlanList; the adapter receives
     * this same list, so the radio selection it records is read back from these beans in onClick.
     */
    private ArrayList<SubscriptionBean> planList;
    private NewPlanAdapter planAdapter;
    private TextView tvActive;
    /**
     * Result of the first-subscription check; true makes retrivePlanList post no user id.
     */
    private boolean firstsubscribed;
    /**
     * Single Volley queue shared by every request in this activity, created on first use by
     * getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;


    /**
     * draftUpload checks only this task's status before starting either upload, so a running Post
     * task does not block a new one.
     */
    private AsyncUploadTempLetterAttachments asyncUploadTempLetterAttachments;
    private AsyncUploadTempLetterAttachmentsForPost asyncUploadTempLetterAttachmentsForPost;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_plans);
        activity = this;
        // findviews also starts the first network request, which is why activity must already be
        // assigned here.
        findviews();

        Intent getIntent = getIntent();
        // Decides the screen mode: "Home" needs no letter data, "subcription" reads the letter
        // extras below, and any other value reads nothing.
        from_screen = getIntent.getStringExtra("from_screen");
        if (from_screen.equals("Home")) {

            Log.e(TAG, "::>>>>if enter ");
        }
        else if (from_screen.equals("subcription")) {

            flow = getIntent().getStringExtra("flow");
            letter_name = getIntent.getStringExtra("letter_name");
            stamp = getIntent.getStringExtra("stamp");
            country = getIntent.getStringExtra("country");
            city = getIntent.getStringExtra("city");
            emailJsonAry = getIntent.getStringExtra("emailJsonAry");
            via_type = getIntent.getStringExtra("via_type");
            mode_type = getIntent.getStringExtra("mode_type");
            want_reminder = getIntent.getStringExtra("want_reminder");
            // schedule falls back to 0 when the extra is missing.
            schedule = getIntent.getLongExtra("schedule", 0);
            template_id = getIntent.getStringExtra("template_id");
            // flow must be present in this mode; its value selects which upload-specific or
            // email-specific extras are read.
            if (flow.equals("upload_letter")) {
                path_to_upload_file = getIntent.getStringExtra("path_to_upload_file");
                 pagecount = getIntent.getStringExtra("pagecount");
            } else if (flow.equals("letter_via_email")) {
                template_title = getIntent().getStringExtra("template_title");
                temp_id = getIntent().getStringExtra("temp_id");
                str_json_data = getIntent().getStringExtra("str_json_data");
                id_avail = getIntent().getStringExtra("id_avail");
                attachmentArray = getIntent.getStringExtra("attachmentArray");
                // draft_id is only read for an existing draft, marked by id_avail "yes"; otherwise
                // it stays null and draftUpload later creates a new draft instead of updating one.
                if (id_avail.equals("yes")) {
                    draft_id = getIntent().getStringExtra("draft_id");
                }
            }

            Log.e(TAG, "::>>> " + letter_name + "\n" +path_to_upload_file+"\n " + stamp + "\n" + country + "\n" + city + "\n"+ pagecount + "\n"+emailJsonAry);


        }

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers so queued requests are no longer processed;
        // nulling it lets getRequestQueue build a fresh queue if one is needed again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Lazily creates the queue so all requests here share one queue and one cache, which each
     * request clears before it is added.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        return requestQueue;
    }

    /**
     * Binds the views, prepares an empty vertical plan list and starts loading plans; without a
     * network only an alert is shown and the list stays empty.
     */
    public void findviews() {
        ivBack = findViewById(R.id.ivBack);
        btnSubscribe = findViewById(R.id.btnSubscribe);
        avi = findViewById(R.id.avi);
        recyclerView = findViewById(R.id.rvPlan);
        ivEmpty = findViewById(R.id.ivEmpty);
        tvActive = findViewById(R.id.tvActive);
        // setHasFixedSize tells RecyclerView its own size does not depend on the adapter's
        // contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager((this)));
        planList = new ArrayList<>();

        ivBack.setOnClickListener(this);
        btnSubscribe.setOnClickListener(this);

        // The whole load chain starts here: first_time_subscription, then retrivePlanList from its
        // success callback.
        if (Utils.isNetworkAvailable(activity, true, false))
            first_time_subscription();
        else
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnSubscribe:

                // Scans every plan; if more than one bean reports a selected radio, the last one
                // in the list wins.
                for (int i = 0; i < planList.size(); i++) {

                    if (planList.get(i).isRadioSelected()) {

                        plan_id = planList.get(i).getId();
                        plan_name = planList.get(i).getName();
                        price = planList.get(i).getAmount();

                        Log.e(TAG, ":::>>>Plan_id " + plan_id);
                        Log.e("NewPlansActivity", ":::>>intent   " + price);

                    }
                }
                // The user is asked to choose only when both id and price are still null; values
                // from an earlier click keep this branch from firing.
                if (plan_id == null && price == null) {
                    ApplicationHelper.showToast(activity, "Please select atleast 1 Plan...!");
                } else if (from_screen.equals("Home")) {

                    Intent intent = new Intent(activity, PaymentActivity.class);

                    intent.putExtra("from_screen", "Home");
                    intent.putExtra("plan_id", plan_id);
                    intent.putExtra("plan_name", plan_name);
                    intent.putExtra("price", price);
                    Log.e(TAG, ":::>>intent   " + price);
                    startActivity(intent);

                }
                else {

                    // Otherwise every letter detail read in onCreate is forwarded with the plan,
                    // under the same extra keys it arrived with.
                    Intent intent = new Intent(activity, PaymentActivity.class);

                    intent.putExtra("from_screen", "subcription");
                    intent.putExtra("letter_name", letter_name);
                    intent.putExtra("stamp", stamp);
                    intent.putExtra("country", country);
                    intent.putExtra("city", city);
                    intent.putExtra("mode_type", mode_type);
                    intent.putExtra("emailJsonAry", emailJsonAry);
                    intent.putExtra("want_reminder", want_reminder);
                    intent.putExtra("schedule", schedule);
                    intent.putExtra("template_id", template_id);
                    intent.putExtra("plan_id", plan_id);
                    intent.putExtra("plan_name", plan_name);
                    intent.putExtra("price", price);

                    // The flow-specific extras mirror those read in onCreate; via_type is
                    // forwarded as received only for uploads, while the email flow always sends
                    // "email".
                    if (flow.equals("upload_letter")) {
                        intent.putExtra("path_to_upload_file", path_to_upload_file);
                        intent.putExtra("pagecount", pagecount);
                        intent.putExtra("via_type", via_type);
                        intent.putExtra("flow", "upload_letter");
                        Log.e("NewPlansActivity", ":::>>>>email_jsonary " + emailJsonAry);
                    } else if (flow.equals("letter_via_email")) {
                        intent.putExtra("via_type", "email");
                        intent.putExtra("template_title", template_title);
                        intent.putExtra("temp_id", temp_id);
                        intent.putExtra("str_json_data", str_json_data);
                        intent.putExtra("attachmentArray", attachmentArray);
                        intent.putExtra("from_screen","subcription");
                        intent.putExtra("flow", "letter_via_email");
                        // id_avail is re-sent as "yes" or "no" so the receiver sees it even though
                        // draft_id travels only with "yes".
                        if (id_avail.equals("yes")) {
                            intent.putExtra("draft_id", draft_id);
                            intent.putExtra("id_avail", "yes");
                        } else {
                            intent.putExtra("id_avail", "no");
                        }
                        Log.e("NewPlansActivity", ":::>>>>email_jsonary " + emailJsonAry);

                    }
                    Log.e("NewPlansActivity", "::::>>>intent " + plan_id + "<<>>>template_id: " + template_id + " <<>>plan_name: " + plan_name);
                    startActivity(intent);
                }

        }
    }

    /**
     * Asks the server whether this user has subscribed before and, when the reply has error false,
     * loads the plan list with that flag. A reply with error true or an unparsable reply only
     * hides the progress dialog; a network error also shows the internal error alert.
     */
    private void first_time_subscription() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        StringRequest myReq = new StringRequest(Request.Method.POST, "https://mailapp.example/webservice_new/first_subscription.php",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        Log.e("!_@@ first_time_subscription Resp:>", "" + response);
                        // The progress dialog is hidden before parsing so it closes even when
                        // parsing throws.
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // getBoolean throws when the key is missing or not a boolean, which
                            // lands in the catch below and ends the chain without any message.
                            boolean error = mainObject.getBoolean(Constants.ERROR);
                            if (!error) {
                                firstsubscribed = mainObject.getBoolean("firstsubscribed");
                                // Connectivity is rechecked before the plan request; without it
                                // only the network alert is shown and no plans load.
                                if (Utils.isNetworkAvailable(activity, true, false)) {
                                    retrivePlanList(firstsubscribed);
                                } else {
                                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Only the stored user id is posted.
                Map<String, String> cfg_param = new HashMap<>();
                cfg_param.put("txtuserid", Preferences.getUserId());
                Log.e("!_@@ Parms :", "" + cfg_param);
                return cfg_param;
            }
        };
        // Each call clears the shared queue's cache, so the response is always taken from the
        // server.
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        // A 60000 ms timeout with 0 retries means each request is sent once and fails after a
        // minute without a reply.
        myReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);

    }

    /**
     * Loads the purchasable plans and shows them, or an empty-state image when the list has none.
     * A reply with error true or a network error hands over to showDialogforDraftSave and writes a
     * crash log with the posted parameters. Plans are appended to planList without clearing it, so
     * a second call would list every plan twice.
     */
    private void retrivePlanList(boolean firstSubscribed) {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.retrieving_new_plans));
        StringRequest myReq = new StringRequest(Request.Method.POST, "https://mailapp.example/webservice_new/new_plan.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("!_@@ Sub Plan Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            boolean error = mainObject.getBoolean(Constants.ERROR);
                            if (!error) {
                                // Expected shape: error false plus data.list, an array of objects
                                // each with id, amount, interval, interval_count, name and
                                // optional metadata. Any missing required key throws into the
                                // catch, skipping the adapter setup below and leaving any plans
                                // already added invisible.
                                JSONObject getObject = mainObject.getJSONObject("data");
                                Log.e("object", "::>>>>>>" + getObject);
                                // total is reset for each plan, so a plan without "metadata"
                                // gets an empty total.
                                String total = "";
                                Log.e("list", "::>>>>>>" + getObject.getString("list"));
                                JSONArray jsonArray = getObject.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    SubscriptionBean plansBean = new SubscriptionBean();
                                    total = "";
                                    String id = jsonObject.getString("id");
                                    String amount = jsonObject.getString("amount");
                                    String interval = jsonObject.getString("interval");
                                    String interval_count = jsonObject.getString("interval_count");
                                    // metadata is optional, but when present all four of initial,
                                    // used, bonus and total must exist or getString throws.
                                    if (jsonObject.has("metadata")) {
                                        JSONObject metaObject = jsonObject.getJSONObject("metadata");
                                        String initial = metaObject.getString("initial");
                                        String used = metaObject.getString("used");
                                        String bonus = metaObject.getString("bonus");
                                        total = metaObject.getString("total");
                                    }
                                    String name = jsonObject.getString("name");

                                    plansBean.setId(id);
                                    plansBean.setAmount(amount);
                                    plansBean.setInterval(interval);
                                    plansBean.setInterval_count(interval_count);
                                    plansBean.setTotal(total);
                                    plansBean.setName(name);
                                    Log.e("PLansActivity", "::::>>>" + amount + "::>>" + interval + "::>> " + interval_count + "::>>"
                                            + total + "::>> " + name);
                                    planList.add(plansBean);
                                }
                                // A new adapter is built over the same list on each load and
                                // attached before notifying.
                                planAdapter = new NewPlanAdapter(activity, planList);
                                recyclerView.setAdapter(planAdapter);
                                planAdapter.notifyDataSetChanged();
                                // Example: a list of 3 plans hides tvActive and ivEmpty; a list of
                                // 0 shows both as the empty state.
                                if (planList.size() > 0) {
                                    tvActive.setVisibility(View.GONE);
                                    ivEmpty.setVisibility(View.GONE);
                                } else {
                                    tvActive.setVisibility(View.VISIBLE);
                                    ivEmpty.setVisibility(View.VISIBLE);
                                }

                            }else {

                                // A reply with error true is handled like a failed request: the
                                // user is offered to save the letter as a draft, and the params
                                // recorded in getParams go to the crash log.
                                showDialogforDraftSave();
                                new BaseActivity().crashlogwithStringdata(activity,"https://mailapp.example/webservice_new/new_plan.php",temp_attachment_params);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures take the same draft-save path as an error reply.
                BaseActivity.hideProgressDialog();
                showDialogforDraftSave();
                new BaseActivity().crashlogwithStringdata(activity,"https://mailapp.example/webservice_new/new_plan.php",temp_attachment_params);
            }
        })

        {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> cfg_param = new HashMap<>();
                // first-time subscribers fetch the plan list without a user id
                if (!firstSubscribed) {
                    cfg_param.put("txtuserid", Preferences.getUserId());
                }
                // Recorded before sending so both failure paths can log exactly what was posted,
                // for example "{txtuserid=42}", or "{}" for a first-time subscriber.
                temp_attachment_params = String.valueOf(cfg_param);
                Log.e("!_@@ Parms :", "" + cfg_param);
                return cfg_param;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        myReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);
    }

    /**
     * Uploads one file as a multipart form with parts draft_id and uploaded_file, blocking until
     * the reply, so it must run off the main thread; AsyncUploadTempLetterAttachmentsForPost calls
     * it. It returns the reply body, or on any failure the exception's localized message, which
     * may be null; callers can only tell them apart by parsing. strFileName is not used, and the
     * part is named after the last path segment of sURl.
     */
    private String sendDraftFileToServerHttp3(Context context, String sURl, String strFileName, String draft_id) {

        Log.e(TAG, "sendDraftFileToServerHttp3");
        Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + sURl);
        String sFileName = sURl.substring(sURl.lastIndexOf("/") + 1, sURl.length());
        Log.e(TAG, "sendDraftFileToServerHttp3 file  : " + sFileName);
        String resp;
        try {
            SocketFactory sf = SocketFactory.getDefault();
            Socket socket = sf.createSocket();
            socket.setKeepAlive(true);
            socket.close();

            // A new client is built per upload, on the default socket factory, with no automatic
            // retry on connection failure and 60000 ms connect, write and read timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(sf)
                    .retryOnConnectionFailure(false)
                    .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .build();

            // The source is resolved to a file path first; the mime type derived from that path
            // also becomes the file part's content type.
            String realPath = ApplicationHelper.getRealPathFromURI(context, Uri.parse(sURl));
            String mimeType = ApplicationHelper.getMimeType(context, realPath);
            Log.e(TAG, "sendDraftFileToServerHttp3() mimetype " + mimeType);
            File file = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(sURl))));
            Log.e(TAG, "sendDraftFileToServerHttp3() file path " + file.getAbsolutePath());

            RequestBody file_body = RequestBody.create(MediaType.parse(mimeType), file);

            // The draft id travels as its own text part alongside the file.
            RequestBody requestDraftBody = RequestBody.create(MediaType.parse("text/*"), draft_id);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("draft_id", draft_id, requestDraftBody)
                    .addFormDataPart("uploaded_file", sFileName, file_body)
                    .build();

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://mailapp.example/webservice_new/draft_image_upload.php")
                    .post(requestBody)
                    .build();
            // Failures of the call itself land here and setup failures such as an unresolvable
            // file in the outer catch; both return the exception message instead of a reply body.
            try {
                okhttp3.Response response = client.newCall(request).execute();
                // string() reads the whole reply body into memory and closes it.
                resp = response.body().string();
                Log.e(TAG, "sendDraftFileToServerHttp3() response " + resp);
            } catch (Exception exception) {
                resp = exception.getLocalizedMessage();
                Log.e(TAG, "sendDraftFileToServerHttp3() ws Exception " + resp);
                exception.printStackTrace();
            }
        } catch (Exception e) {
            resp = e.getLocalizedMessage();
            Log.e(TAG, "sendDraftFileToServerHttp3() Exception " + resp);
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Uploads one attachment of a letter that is not yet saved, as parts temp_id and file,
     * blocking on the call and returning the reply body or an exception message. Unlike the draft
     * upload, it names the file part file_name plus the source file's extension.
     */
    private String sendFileToServerHttp3(Context context, String sourceUrl, String file_name, int temp_id) {
        Log.e(TAG, "sendFileToServerHttp3()");
        Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourceUrl);
        Log.e(TAG, "sendFileToServerHttp3() fileNameInServer " + file_name);
        String resp;
        try {
            SocketFactory sf = SocketFactory.getDefault();
            Socket socket = sf.createSocket();
            socket.setKeepAlive(true);
            socket.close();
            OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(sf)
                    .retryOnConnectionFailure(false)
                    .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .build();
            String sFileName = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1, sourceUrl.length());
            Log.e(TAG, "sendFileToServerHttp3() file_name " + sFileName);
            // the uploaded file is named after the given server name plus the source file's extension
            String serverFileName = file_name.concat(sFileName.substring(sFileName.lastIndexOf("."), sFileName.length()));
            String realPath = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(sourceUrl));
            String subString = realPath.substring(0, realPath.lastIndexOf("/") + 1);
            Log.e(TAG, "sendFileToServerHttp3() isContentUrl changed " + realPath + " filesdir " + context.getFilesDir().toString() + " suburl " + subString);
            File file = ApplicationHelper.getFileFromUri(context, Uri.parse(realPath));
            Log.e(TAG, "sendFileToServerHttp3() file path " + file.getCanonicalPath());
            RequestBody file_body = RequestBody.create(MediaType.parse("image"), file);

            // temp_id is sent as a separate text part, stringified from the int.
            RequestBody requestTempIdBody = RequestBody.create(MediaType.parse("text"), String.valueOf(temp_id));

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("temp_id", String.valueOf(temp_id), requestTempIdBody)
                    .addFormDataPart("file", serverFileName, file_body)
                    .build();

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://mailapp.example/webservice_new/upload_temp_attachment.php")
                    .post(requestBody)
                    .build();
            try {
                okhttp3.Response response = client.newCall(request).execute();
                resp = response.body().string();
                Log.e(TAG, "sendFileToServerHttp3() response " + resp);
            } catch (Exception exception) {
                resp = exception.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() ws Exception " + resp);
                exception.printStackTrace();
            }
        } catch (Exception e) {
            resp = e.getLocalizedMessage();
            Log.e(TAG, "sendFileToServerHttp3() Exception " + resp);
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Uploads the files listed under "attachments" in the letter JSON to a saved draft, one
     * request per file, stopping at the first rejected reply. draftUpload uses it for template ids
     * 1 and 3, passing the new draft id as temp_id. A progress dialog blocks the screen while it
     * runs, and on finish the draft-saved dialog appears whatever the result.
     */
    private class AsyncUploadTempLetterAttachments extends AsyncTask<Void, Void, Boolean> {

        private String TAG = "AsyncUploadTempLetterAttach";
        RequestBody requestBody;
        private HashMap<String, String> imagesUriMapList;
        private ProgressDialog progressDialog;
        /**
         * Draft id returned by the save request; sent as the draft_id part of each upload.
         */
        private int crnt_temp_id;
        private Context crnt_context;
        private String responseString;
        /**
         * Set when an upload reply is rejected, so doInBackground reports false.
         */
        private boolean isBreaked = false;
        private String from_where;

        /**
         * The attachment map is built here on the calling thread, so path resolution happens
         * before the task starts.
         */
        public AsyncUploadTempLetterAttachments(Context context, int temp_id, String json_data, String from_where) {
            Log.e(TAG, "AsyncUploadTempLetterAttachments()" + json_data);
            crnt_context = context;
            crnt_temp_id = temp_id;
            imagesUriMapList = getLetterImagesUriList(crnt_context, json_data);
            this.from_where = from_where;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");
            // Neither back nor an outside touch can cancel the dialog, so the user waits until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(crnt_context);
            progressDialog.setMessage(getString(R.string.uploading_attachments));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Accepts only a JSON reply whose "error" is false. Empty or null text, an empty object, a
         * missing "error" key, or non-JSON text such as an exception message count as failure.
         * Example: {"error":false,"error_msg":""} returns true, while
         * {"error":true,"error_msg":"x"} logs x and returns false.
         */
        private boolean isResponseOk(String resp) {
            Log.e(TAG, "isResponseOk()");
            if (TextUtils.isEmpty(resp)) {
                Log.e(TAG, "isResponseOk() response null or empty");
                ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(resp);
                if (jsonObject.length() < 1) {
                    Log.e(TAG, "isResponseOk() response json null or empty");
                    ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                    return false;
                }
                boolean isError = jsonObject.getBoolean("error");
                // error_msg is read before isError is tested, so a success reply without it still
                // falls into the catch and fails.
                String strErrorMessage = jsonObject.getString("error_msg");
                if (!isError) {
                    return true;
                }
                Log.e(TAG, "isResponseOk() response json error : " + strErrorMessage);
                return false;
            } catch (Exception e) {
                String errorMsg = e.getLocalizedMessage();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
                // The crash log uses temp_attachment_params, which doInBackground sets to
                // "draft_id: " plus the id just before this check runs.
                new BaseActivity().crashlogwithStringdata(activity, "https://mailapp.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                Log.e(TAG, "isResponseOk() esception error : " + errorMsg);
                e.printStackTrace();
            }
            return false;
        }


        /**
         * Same request as the activity's sendDraftFileToServerHttp3, defined again inside the
         * task, and this copy is the one the task's own calls reach. Here sURl receives an already
         * resolved path from imagesUriMapList, which is parsed as a Uri and resolved a second
         * time.
         */
        private String sendDraftFileToServerHttp3(Context context, String sURl, String strFileName, String draft_id) {

            Log.e(TAG, "sendDraftFileToServerHttp3");
            Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + sURl);
            String sFileName = sURl.substring(sURl.lastIndexOf("/") + 1, sURl.length());
            Log.e(TAG, "sendDraftFileToServerHttp3 file  : " + sFileName);
            String resp;
            try {
                SocketFactory sf = SocketFactory.getDefault();
                Socket socket = sf.createSocket();
                socket.setKeepAlive(true);
                socket.close();

                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(sf)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .build();

                String realPath = ApplicationHelper.getRealPathFromURI(context, Uri.parse(sURl));
                String mimeType = ApplicationHelper.getMimeType(context, realPath);
                Log.e(TAG, "sendDraftFileToServerHttp3() mimetype " + mimeType);
                File file = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(sURl))));
                Log.e(TAG, "sendDraftFileToServerHttp3() file path " + file.getAbsolutePath());

                RequestBody file_body = RequestBody.create(MediaType.parse(mimeType), file);

                RequestBody requestDraftBody = RequestBody.create(MediaType.parse("text/*"), draft_id);

                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("draft_id", draft_id, requestDraftBody)
                        .addFormDataPart("uploaded_file", sFileName, file_body)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://mailapp.example/webservice_new/draft_image_upload.php")
                        .post(requestBody)
                        .build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    resp = response.body().string();
                    Log.e(TAG, "sendDraftFileToServerHttp3() response " + resp);
                } catch (Exception exception) {
                    resp = exception.getLocalizedMessage();
                    Log.e(TAG, "sendDraftFileToServerHttp3() ws Exception " + resp);
                    exception.printStackTrace();
                }
            } catch (Exception e) {
                resp = e.getLocalizedMessage();
                Log.e(TAG, "sendDraftFileToServerHttp3() Exception " + resp);
                e.printStackTrace();
            }
            return resp;
        }

        private String sendFileToServerHttp3(Context context, String sourceUrl, String file_name, int temp_id) {
            Log.e(TAG, "sendFileToServerHttp3()");
            Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourceUrl);
            Log.e(TAG, "sendFileToServerHttp3() fileNameInServer " + file_name);
            String resp;
            try {
                SocketFactory sf = SocketFactory.getDefault();
                Socket socket = sf.createSocket();
                socket.setKeepAlive(true);
                socket.close();
                OkHttpClient client = new OkHttpClient.Builder()
                        .socketFactory(sf)
                        .retryOnConnectionFailure(false)
                        .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .build();
                String sFileName = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1, sourceUrl.length());
                Log.e(TAG, "sendFileToServerHttp3() file_name " + sFileName);
                String realPath = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(sourceUrl));
                String subString = realPath.substring(0, realPath.lastIndexOf("/") + 1);
                String proper = context.getFilesDir().toString();
                Log.e(TAG, "sendFileToServerHttp3() isContentUrl changed " + realPath + " filesdir " + proper + " suburl " + subString);
                File file = ApplicationHelper.getFileFromUri(context, Uri.parse(realPath));
                Log.e(TAG, ":::>> " + file);
                Log.e(TAG, "sendFileToServerHttp3() file path " + file.getAbsolutePath());
                RequestBody file_body = RequestBody.create(MediaType.parse("image/*"), file);

                RequestBody requestTempIdBody = RequestBody.create(MediaType.parse("text/*"), String.valueOf(temp_id));

                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("temp_id", String.valueOf(temp_id), requestTempIdBody)
                        .addFormDataPart("file", sFileName, file_body)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://mailapp.example/webservice_new/upload_temp_attachment.php")
                        .post(requestBody)
                        .build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    resp = response.body().string();
                    Log.e(TAG, "sendFileToServerHttp3() response " + resp);
                } catch (Exception exception) {
                    resp = exception.getLocalizedMessage();
                    Log.e(TAG, "sendFileToServerHttp3() ws Exception " + resp);
                    exception.printStackTrace();
                }
            } catch (Exception e) {
                resp = e.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() Exception " + resp);
                e.printStackTrace();
            }
            return resp;
        }


        /**
         * Returns true only when every upload succeeds; false when there are no attachments, on
         * the first rejected reply, or on any exception. Each entry's value, a resolved path, is
         * the file source and its key goes to the unused name parameter. Entries come out in
         * HashMap order, so files are sent in no particular order.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.e(TAG, "doInBackground()");
            try {
                if (imagesUriMapList == null || imagesUriMapList.size() < 1) {
                    return false;
                }
                {
                    try {
                        // Raw Iterator over entries; key and value are both paths, turned into
                        // strings with toString.
                        Iterator iterator = imagesUriMapList.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry fileNameAndUrlPair = (Map.Entry) iterator.next();
                            responseString = sendDraftFileToServerHttp3(crnt_context, fileNameAndUrlPair.getValue().toString(), fileNameAndUrlPair.getKey().toString(), String.valueOf(crnt_temp_id));
                            // Updated before the check so a failing reply's crash log names this
                            // draft, for example "draft_id: 57".
                            temp_attachment_params = String.valueOf("draft_id: " + crnt_temp_id);
                            boolean isOk = isResponseOk(responseString);
                            // After the first failure the remaining files are skipped; earlier
                            // uploads are not undone.
                            if (!isOk) {
                                isBreaked = true;
                                break;
                            }
                        }
                        return !isBreaked;
                    } catch (Exception e) {
                        responseString = e.getLocalizedMessage();
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
                        new BaseActivity().crashlogwithStringdata(activity, "https://mailapp.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                        Log.e(TAG, "doInBackground() while exception : " + responseString);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                Log.e(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
            }
            // Reached after either catch, and both count as failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean progressResult) {
            super.onPostExecute(progressResult);
            Log.e(TAG, "onPostExecute() result " + progressResult);
            Log.e(TAG, "onPostExecute() response " + responseString);
            // Guarded so a null or already hidden dialog is skipped.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The draft-saved dialog is shown for true and false alike.
            showDraftDialogOnPayment();
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, and only shows the
         * upload-failed alert.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
        }
    }

    /**
     * Uploads the files listed in the attachmentArray extra rather than those in json_data; each
     * object's keys serve as server file names and its values as sources. from_where picks the
     * target: "from_upload" goes to the temporary-attachment upload with the id as temp_id,
     * "from_draft_to_save" to the draft upload with it as draft_id. draftUpload uses it for
     * template ids 2 and 4. Replies are not checked in the loop, the result is false on every
     * path, and onPostExecute shows the draft-saved dialog regardless.
     */
    private class AsyncUploadTempLetterAttachmentsForPost extends AsyncTask<Void, Void, Boolean> {

        private String TAG = "AsyncUploadTempLetterAttachForPost";
        RequestBody requestBody;
        private HashMap<String, String> imagesUriMapList;
        private ProgressDialog progressDialog;
        private int crnt_temp_id;
        private Context crnt_context;
        private String responseString;
        private boolean isBreaked = false;
        private String from_where, crnt_json_data;

        public AsyncUploadTempLetterAttachmentsForPost(Context context, int temp_id, String json_data, String from_where) {
            Log.i(TAG, "AsyncUploadTempLetterAttachments()");
            crnt_context = context;
            crnt_temp_id = temp_id;
            crnt_json_data = json_data;

            imagesUriMapList = getLetterImagesUriList(crnt_context, crnt_json_data);
            this.from_where = from_where;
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
         * Same acceptance rules as the other task's check, but it also toasts the server's
         * error_msg or the exception text, and picks the crash-log endpoint by from_where.
         */
        private boolean isResponseOk(String resp) {
            Log.i(TAG, "isResponseOk()");
            if (TextUtils.isEmpty(resp)) {
                Log.e(TAG, "isResponseOk() response null or empty");
                ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(resp);
                if (jsonObject.length() < 1) {
                    Log.e(TAG, "isResponseOk() response json null or empty");
                    ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                    return false;
                }
                boolean isError = jsonObject.getBoolean("error");
                String strErrorMessage = jsonObject.getString("error_msg");
                if (!isError) {
                    return true;
                }
                Log.e(TAG, "isResponseOk() response json error : " + strErrorMessage);
                ApplicationHelper.showToast(crnt_context, strErrorMessage);
                return false;
            } catch (Exception e) {
                String errorMsg = e.getLocalizedMessage();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
                if (from_where.equals("from_upload")) {
                    new BaseActivity().crashlogwithStringdata(activity, "https://mailapp.example/webservice_new/upload_temp_attachment.php", temp_attachment_params);
                } else if (from_where.equals("from_draft_to_save")) {
                    new BaseActivity().crashlogwithStringdata(activity, "https://mailapp.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                }
                Log.e(TAG, "isResponseOk() esception error : " + errorMsg);
                e.printStackTrace();
                ApplicationHelper.showToast(crnt_context, errorMsg);
            }
            return false;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.i(TAG, "doInBackground()");
            try {

                // A null or empty attachmentArray skips all uploads; otherwise it must parse as a
                // JSON array of objects, or the catch below ends the task.
                if (attachmentArray != null && attachmentArray.length() > 0) {

                    JSONArray jsonaray = new JSONArray(attachmentArray);
                    for (int i = 0; i < jsonaray.length(); i++) {
                        JSONObject attachmentObject = jsonaray.getJSONObject(i);
                        Iterator listnerKey = attachmentObject.keys();
                        Log.e(TAG, ":::>>keys " + listnerKey.toString() + "::>>>i " + i + "Ary:" + jsonaray.length());
                        while (listnerKey.hasNext()) {
                            String key = (String) listnerKey.next();
                            Log.e(TAG, "key::>> " + key + "value: " + attachmentObject.get(key));
                            // These calls resolve to the activity's methods, since this task
                            // defines no send methods; responseString keeps only the last reply.
                            if (from_where.equals("from_upload")) {
                                responseString = sendFileToServerHttp3(crnt_context, String.valueOf(attachmentObject.get(key)), key, crnt_temp_id);
                                // temp_attachment_params then describes the latest upload for any
                                // later crash log.
                                temp_attachment_params = String.valueOf("temp_id: " + crnt_temp_id);
                            } else if (from_where.equals("from_draft_to_save")) {
                                responseString = sendDraftFileToServerHttp3(crnt_context, String.valueOf(attachmentObject.get(key)), key, String.valueOf(crnt_temp_id));
                                temp_attachment_params = String.valueOf("draft_id: " + crnt_temp_id);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                Log.e(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
            }
            // false on every path, including when all uploads succeed.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean progressResult) {
            super.onPostExecute(progressResult);
            Log.e(TAG, "onPostExecute() result " + progressResult);
            Log.e(TAG, "onPostExecute() response " + responseString);
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showDraftDialogOnPayment();
        }


    }

    /**
     * Saves the letter as a new draft, or updates it when a draft_id is already known, then
     * uploads its attachments with the task chosen by template_id. The reply must carry error
     * false and a numeric draft_id, which becomes the upload target. A reply with error true, a
     * missing message key or a non-numeric id leaves only the hidden progress dialog; template ids
     * other than 1 to 4 start no upload and show no further dialog.
     */
    private void draftUpload() {
        String url;
        // A valid draft_id, present when id_avail was "yes", switches to the update endpoint and
        // is also posted in getParams below.
        if (ApplicationHelper.isStringValid(draft_id)) {
            BaseActivity.ShowProgressDialog(activity, getString(R.string.update_draft));
            url = "https://mailapp.example/webservice_new/draft_update.php";
        } else {
            BaseActivity.ShowProgressDialog(activity, getString(R.string.saving_as_draft));
            url = "https://mailapp.example/webservice_new/template_data.php";
        }
        StringRequest myReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("!_@@ draftUpload Resp:>", "" + response);

                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jDraftObject = new JSONObject(response);
                            boolean error = jDraftObject.getBoolean(Constants.ERROR);
                            // ERROR_MSG is read before error is tested, so its absence also aborts
                            // through the catch.
                            String msg = jDraftObject.getString(Constants.ERROR_MSG);
                            if (!error) {
                                // Example: "draft_id":"57" gives 57, while "abc" throws
                                // NumberFormatException into the catch.
                                int new_draft_id = Integer.parseInt(jDraftObject.getString("draft_id"));
                                Log.e(TAG, ":::>>>>draft_id: " + new_draft_id);
                                // A new upload of either kind starts only when the first-kind task
                                // is absent or finished, so repeated saves cannot run two of those
                                // tasks at once.
                                if (asyncUploadTempLetterAttachments == null || asyncUploadTempLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {
                                    // Templates 1 and 3 take their files from the "attachments"
                                    // array in str_json_data; templates 2 and 4 take them from the
                                    // attachmentArray extra and upload them to the draft.
                                    if (template_id.equals("1") || template_id.equals("3")) {
                                        asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(activity, new_draft_id, str_json_data, "from_draft_to_save");
                                        asyncUploadTempLetterAttachments.execute();
                                    } else if (template_id.equals("2") || template_id.equals("4")) {
                                        asyncUploadTempLetterAttachmentsForPost = new AsyncUploadTempLetterAttachmentsForPost(activity, new_draft_id, str_json_data, "from_draft_to_save");
                                        asyncUploadTempLetterAttachmentsForPost.execute();
                                    }
                                }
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
        })

        {
            @Override
            public Map<String, String> getParams() {
                // Posted fields are the user id, template id, letter name and the letter JSON;
                // draft_id is added only for an update.
                Map<String, String> cfg_param = new HashMap<>();
                cfg_param.put("user_id", Preferences.getUserId());
                cfg_param.put("template_id", template_id);
                cfg_param.put("letter_name", letter_name);
                cfg_param.put("data_json", str_json_data);
                if (ApplicationHelper.isStringValid(draft_id))
                    cfg_param.put("draft_id", draft_id);
                Log.e("!_@@ Parms :", "" + cfg_param);
                return cfg_param;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        myReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);
    }

    /**
     * Offers to save the letter as a draft after the plan list fails to load. The dialog has only
     * an OK button and cannot be dismissed any other way; OK starts draftUpload when online,
     * otherwise it shows the network alert.
     */
    private void showDialogforDraftSave() {
        // Opened from Home there is no letter to save, so only the error alert is shown.
        if ("Home".equals(from_screen)) {
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.alert_draft_save_on_payment));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    draftUpload();

                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Final step of the draft path: OK opens SentActivity with "from" set to "draft" and finishes
     * this screen. FLAG_ACTIVITY_CLEAR_TOP brings an existing SentActivity in the task to the top
     * and closes the activities above it, and finish() removes this screen in any case.
     */
    private void showDraftDialogOnPayment() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.alert_draft_saved_on_payment));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(activity, SentActivity.class);
                intent.putExtra("from", "draft");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });
        builder.create().show();


    }

    /**
     * Maps each attachment's resolved path to itself, one entry per file. Returns null for
     * empty input, a missing "attachments" key or an empty array.
     */
    public HashMap<String, String> getLetterImagesUriList(Context context, String json_data) {
        Log.e(TAG, "getLetterImagesUriList()");
        if (TextUtils.isEmpty(json_data)) {
            Log.e(TAG, "getLetterImagesUriList() letter image uri null or empty");
            return null;
        }
        // Stays null until the array is known to be non-empty, so an early parse failure also
        // returns null.
        HashMap<String, String> hashMap = null;
        try {
            JSONObject jsonObject = new JSONObject(json_data);
            if (!jsonObject.has("attachments")) {
                return null;
            }
            // getJSONArray throws when "attachments" is not an array, and the catch then returns
            // null.
            JSONArray jobjattach = jsonObject.getJSONArray("attachments");
            if (jobjattach == null || jobjattach.length() < 1) {
                Log.e(TAG, "getLetterImagesUriList() jobjattach null or empty");
                return null;
            }
            hashMap = new HashMap<>();
            for (int index = 0; index < jobjattach.length(); index++) {
                JSONObject jObjfname = jobjattach.getJSONObject(index);
                if (jObjfname == null) {
                    continue;
                }
                Iterator<String> listnerKey = jObjfname.keys();
                if (listnerKey == null) {
                    continue;
                }
                while (listnerKey.hasNext()) {
                    String key = listnerKey.next();
                    // Keys are only logged; each value must be a string URL, which the helper
                    // resolves to a file path.
                    String url = jObjfname.getString(key);
                    Log.e(TAG, "getLetterImagesUriList() key " + key + " url " + url);
                    // file_path ends up holding the last URL read, whether or not its entry is
                    // added.
                    file_path = url;
                    String realPath = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(url));
                    Log.e(TAG, "getLetterImagesUriList() url path " + realPath);
                    String file_name = Uri.parse(realPath).getLastPathSegment();
                    // A resolved file name without a dot makes substring(0, -1) throw, which stops
                    // collecting at this entry.
                    String strippedFileName = file_name.substring(0, file_name.lastIndexOf('.'));
                    // Keyed by the resolved path, so each distinct file keeps its own entry.
                    hashMap.put(realPath, realPath);
                }
            }
            return hashMap;
        } catch (Exception e) {
            Log.e(TAG, "getLetterImagesUriList() Exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        // entries collected before a failure are still returned
        return hashMap;
    }
}
