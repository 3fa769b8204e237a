/*
 * Shows one of several server-side letter lists (sent, drafts, instant and scheduled pending
 * items, in-print, others) in a single RecyclerView, chosen by the "from" intent extra, and lets
 * the user delete flagged rows or reopen a draft. Each load method posts a "type" value to the
 * same transaction-list endpoint through one lazily created Volley queue. It parses the array
 * under data.<type> into SentBean rows, adds them to that type's list and binds a new adapter
 * built from the list and its selection list. Deleting follows a fixed order:
 * createJsonforDeleteDraft collects the ids of rows flagged isDelete into idObject and
 * deletecount, showDialog asks for confirmation, and deleteSent or deleteDraft posts idObject and
 * reloads the list on success. The from field, the scheduledTab flag and the per-type lists are
 * the state that all of these steps share.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.DraftAdapter;
import com.dorvolor.lettrix.adapter.InstantAdapter;
import com.dorvolor.lettrix.adapter.OthersAdapter;
import com.dorvolor.lettrix.adapter.ScheduledAdapter;
import com.dorvolor.lettrix.adapter.SentAdapter;
import com.dorvolor.lettrix.adapter.UserInPrintAdapter;
import com.dorvolor.lettrix.adapter.UserPendingAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.SentBean;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own View.OnClickListener, so findviews registers this one onClick for the
 * back icon, the delete icon and both tab buttons, and onClick tells them apart by view id.
 */
public class SentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SentActivity";
    private ImageView ivBack, ivDelete, ivEmpty;
    private AVLoadingIndicatorView avi;
    private RecyclerView recyclerView;
    private TextView tvDataNotFound, tvToolbarTitle;
    /**
     * Screen key read from the intent extra in onCreate and never reassigned afterwards. onCreate,
     * showDialog, createJsonforDeleteDraft, deleteSent and onClick all branch on it, so all of
     * them agree on which list is on screen.
     */
    private String from;
    /**
     * Delete payload built by createJsonforDeleteDraft and read later by the getParams of
     * deleteSent or deleteDraft. It holds a single key, letter_id or draft_id, whose value is
     * idArray, the ids of the flagged rows in list order.
     */
    private JSONObject idObject;
    private JSONArray idArray;
    private SentAdapter sentAdapter;
    private Activity activity;
    private RequestQueue requestQueue;
    /**
     * Rows of the sent screen, paired with multiselect_list as the selection list handed to
     * SentAdapter. Each later list type repeats this pairing of a row list, a selection list and
     * its own adapter.
     */
    private ArrayList<SentBean> sentList = new ArrayList<>();
    private ArrayList<SentBean> multiselect_list = new ArrayList<>();
    private ScheduledAdapter scheduledAdapter;
    private ArrayList<SentBean> schedulelist = new ArrayList<>();
    private ArrayList<SentBean> selectSchedulelist = new ArrayList<>();
    private UserPendingAdapter userPendingAdapter;
    private ArrayList<SentBean> userpendinglist = new ArrayList<>();
    private ArrayList<SentBean> selectPendinglist = new ArrayList<>();
    private UserInPrintAdapter userInPrintAdapter;
    private ArrayList<SentBean> userinprintlist = new ArrayList<>();
    private ArrayList<SentBean> selectinprintlist = new ArrayList<>();
    private InstantAdapter instantAdapter;
    private ArrayList<SentBean> instantlist = new ArrayList<>();
    private ArrayList<SentBean> selectinstantlist = new ArrayList<>();
    private OthersAdapter othersAdapter;
    private ArrayList<SentBean> otherlist = new ArrayList<>();
    private ArrayList<SentBean> selectotherlist = new ArrayList<>();
    private DraftAdapter draftAdapter;
    private ArrayList<SentBean> draftlist = new ArrayList<>();
    private ArrayList<SentBean> selectdraftlist = new ArrayList<>();
    private LinearLayout llNote, llInstant, llScheduled, llModeType;
    private Button btnInstant, btnScheduled;
    /**
     * True while the "schedule" screen shows its Scheduled tab, whose rows are in schedulelist.
     */
    private boolean scheduledTab = false;
    /**
     * Sent as the offset form field by every list request except drafts. Nothing in this class
     * assigns it, so those requests always carry 0.
     */
    private int offset = 0;
    /**
     * Number of flagged rows found by the last createJsonforDeleteDraft call, which resets it to 0
     * first. onClick opens the confirmation dialog only when this is above 0, and otherwise shows
     * a toast asking the user to select a letter.
     */
    private int deletecount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent);
        // activity points to this SentActivity. Every callback and dialog below uses it.
        activity = this;
        findviews();
        from = getIntent().getStringExtra("from");
        switch (from) {
            case "sent":
                tvToolbarTitle.setText("SHIPPED/SENT");
                llModeType.setVisibility(View.GONE);
                Log.e(TAG, ":::>>sent");
                // Every branch that loads data checks the network first. When it is unavailable,
                // an alert is shown and no request is sent, so the list stays empty until another
                // load is triggered.
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    loadSent();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            // dispatched, new_prints and all_prints set only the title and the tab-row visibility
            // in this method. None of the load methods is called for them here.
            case "dispatched":
                Log.e(TAG, "::>>>from: " + from);
                tvToolbarTitle.setText("Dispatched");
                llModeType.setVisibility(View.GONE);
                break;
            case "draft":
                tvToolbarTitle.setText(getString(R.string.drafts));
                llModeType.setVisibility(View.GONE);
                Log.e(TAG, ":::>>draft");
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    loadDraft();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            // "schedule" shows the PENDING title and first loads the "instant" list; its tabs
            // switch between instantlist and schedulelist.
            case "schedule":
                tvToolbarTitle.setText("PENDING");
                llModeType.setVisibility(View.VISIBLE);
                Log.e(TAG, ":::>>schedule");
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    loadinstant();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            // The "instant" key opens the INPRINT list through loadInPrint, while instant rows
            // belong to the "schedule" screen. createJsonforDeleteDraft and deleteSent follow the
            // same mapping, so "instant" deletes act on userinprintlist.
            case "instant":
                tvToolbarTitle.setText("INPRINT");
                llModeType.setVisibility(View.GONE);
                Log.e(TAG, ":::>>other");
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    loadInPrint();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            case "other":
                tvToolbarTitle.setText(getString(R.string.others));
                llModeType.setVisibility(View.GONE);
                Log.e(TAG, ":::>>other");
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    loadOthers();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
            case "new_prints":
                Log.e(TAG, "::>>>from: " + from);
                tvToolbarTitle.setText("New Prints");
                llModeType.setVisibility(View.VISIBLE);
                break;

            case "all_prints":
                Log.e(TAG, "::>>>from: " + from);
                tvToolbarTitle.setText("All Prints");
                llModeType.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up every view and wires the click listeners. setHasFixedSize(true) tells RecyclerView
     * that adapter changes do not alter its own size, and LinearLayoutManager lays the rows out as
     * a vertical list.
     */
    public void findviews() {
        ivBack = findViewById(R.id.ivBack);
        ivEmpty = findViewById(R.id.ivEmpty);
        ivDelete = findViewById(R.id.ivDelete);
        avi = findViewById(R.id.avi);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvDataNotFound = findViewById(R.id.tvDataNotFound);
        llNote = findViewById(R.id.llNote);
        llInstant = findViewById(R.id.llInstant);
        llScheduled = findViewById(R.id.llScheduled);
        llModeType = findViewById(R.id.llModeType);
        btnInstant = findViewById(R.id.btnInstant);
        btnScheduled = findViewById(R.id.btnScheduled);
        recyclerView = findViewById(R.id.rvSent);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(SentActivity.this));
        // All four clickable views share this activity as their listener, so adding a clickable
        // view here also needs a matching case in onClick.
        btnInstant.setOnClickListener(this);
        btnScheduled.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    /**
     * Posts type=sent with the offset and turns each element of data.sent into a SentBean added to
     * sentList. It does not clear sentList, so deleteSent clears the list before calling this
     * again. The avi indicator is shown while the request is pending, and the screen controls are
     * not blocked.
     */
    private void loadSent() {
        // Hides the empty-state views while loading. onResponse shows them again, and only a
        // successfully parsed row hides them.
        avi.setVisibility(View.VISIBLE);
        tvDataNotFound.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.GONE);
        // Volley delivers a StringRequest's body to onResponse on the main thread, which is why
        // the listener can change views directly.
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/new_transaction_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Sent Resp:>", "" + response);
                avi.setVisibility(View.GONE);
                // The response starts from the empty state. If the array has no elements, or
                // parsing throws before the first row is added, the "no data" text and image stay
                // visible.
                tvDataNotFound.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both reads throw JSONException when the key is absent or has the wrong kind.
                    // Control then jumps to the catch below, and no rows are added.
                    boolean error = jObj.getBoolean(Constants.ERROR);
                    jObj.getString(Constants.ERROR_MSG);
                    // When the server reports an error, nothing in this block runs. The
                    // empty-state views stay up and the adapter already on the RecyclerView is
                    // kept.
                    if (!error) {
                        if (jObj.has("data")) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            // This log call reads data.sent with getString. A missing sent key
                            // therefore throws here, before getJSONArray is reached.
                            Log.e("sent", "::>>>>>>" + dataObj.getString("sent"));
                            JSONArray jresult = dataObj.getJSONArray("sent");
                            // Rows are added in the order the server sends them, after any rows
                            // already in sentList.
                            for (int i = 0; i < jresult.length(); i++) {
                                JSONObject object = jresult.getJSONObject(i);
                                SentBean sentBean = new SentBean();
                                String letter_id = object.getString("letter_id");
                                String letter_name = object.getString("letter_name");
                                long schedule_date;
                                String status = object.getString("status");
                                // schedule_date arrives as a string and is parsed with
                                // Long.parseLong. A non-numeric value throws
                                // NumberFormatException, which ends the loop in the catch. Rows
                                // already added stay in sentList, but no new adapter is bound.
                                if (object.has("schedule_date")) {
                                    schedule_date = Long.parseLong(object.getString("schedule_date"));
                                    Log.e(TAG, "::>>>date:::: " + schedule_date);
                                } else {
                                    schedule_date = 0;
                                }
                                // Seconds are converted to milliseconds
                                if (String.valueOf(schedule_date).length() == 10) {
                                    schedule_date = schedule_date * 1000;
                                }
                                String temp_type = "", via_type = "", mode_type = "";
                                // These three fields are optional and default to an empty string
                                // when the key is absent, so the adapter never receives null for
                                // them.
                                if (object.has("temp_type"))
                                    temp_type = object.getString("temp_type");
                                if (object.has("via_type"))
                                    via_type = object.getString("via_type");
                                if (object.has("mode_type"))
                                    mode_type = object.getString("mode_type");
                                // Rows without schedule_date reach the formatter with 0. The
                                // pattern includes both date and time of day.
                                String date1 = ApplicationHelper.getDateTimeString(schedule_date, "dd-MM-yyyy hh:mm:ss a");
                                Log.e("date1", "::>>>>>>" + date1);
                                Log.e("letter_id", "::>>>>>>" + letter_id);
                                Log.e("letter_name", "::>>>>>>" + letter_name);
                                Log.e("schedule_date", "::>>>>>>" + schedule_date + "::::>> " + date1);
                                sentBean.setLetter_id(letter_id);
                                sentBean.setLetter_name(letter_name);
                                sentBean.setSchedule_date(date1);
                                // Only sent rows have their selected value set to "0". The adapter
                                // also receives multiselect_list for tracking selection.
                                sentBean.setSelected("0");
                                sentBean.setStatus(status);
                                sentBean.setTemp_type(temp_type);
                                sentBean.setVia_type(via_type);
                                sentBean.setMode_type(mode_type);
                                sentList.add(sentBean);
                                if (sentList == null) {
                                    tvDataNotFound.setVisibility(View.VISIBLE);
                                    ivEmpty.setVisibility(View.VISIBLE);
                                    ivDelete.setVisibility(View.GONE);
                                } else {
                                    tvDataNotFound.setVisibility(View.GONE);
                                    ivEmpty.setVisibility(View.GONE);
                                    ivDelete.setVisibility(View.VISIBLE);
                                }
                            }
                            // A new SentAdapter replaces whatever adapter the shared RecyclerView
                            // held before. This matters because the same view can show other list
                            // types on this screen.
                            sentAdapter = new SentAdapter(activity, sentList, multiselect_list);
                            recyclerView.setAdapter(sentAdapter);
                            sentAdapter.notifyDataSetChanged();
                        } else {
                            // A successful response without a data key is treated as an empty
                            // list: the empty state is shown, the delete icon is hidden, and an
                            // adapter is bound over the cleared sentList.
                            tvDataNotFound.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            ivDelete.setVisibility(View.GONE);
                            sentList.clear();
                            sentAdapter = new SentAdapter(activity, sentList, multiselect_list);
                            recyclerView.setAdapter(sentAdapter);
                            sentAdapter.notifyDataSetChanged();
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error, a server error status or a timeout, the indicator is hidden
                // and an alert is shown. sentList and the adapter are left unchanged.
                avi.setVisibility(View.GONE);

                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                params.put("type", "sent");
                params.put("offset", String.valueOf(offset));
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        // Each call uses the activity's shared queue and clears its cache before sending.
        RequestQueue queue = getQueue();
        queue.getCache().clear();
        // The policy is a 60000 ms timeout, 0 retries and a backoff multiplier of 1. A slow or
        // failed request goes straight to the error listener after one attempt and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }

    /**
     * Same flow as loadSent, but for type=draft. Ids come from draft_id, the date comes from a
     * required date field read with getLong, and every row starts with setDelete(false). The
     * request sends an empty offset, and the result is bound to a DraftAdapter that also receives
     * this activity. Like loadSent, it adds to draftlist without clearing it.
     */
    private void loadDraft() {
        avi.setVisibility(View.VISIBLE);
        tvDataNotFound.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.GONE);
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/new_transaction_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Draft Resp:>", "" + response);
                // Empty-state handling matches loadSent: the "no data" views stay visible unless
                // at least one draft row is parsed.
                avi.setVisibility(View.GONE);
                tvDataNotFound.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Constants.ERROR);
                    jObj.getString(Constants.ERROR_MSG);
                    if (!error) {
                        if (jObj.has("data")) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            Log.e("draft", "::>>>>>>" + dataObj.getString("draft"));
                            // data.draft must be an array. A missing key already throws in the log
                            // line above, which sends control to the catch.
                            JSONArray jresult = dataObj.getJSONArray("draft");
                            for (int i = 0; i < jresult.length(); i++) {
                                JSONObject object = jresult.getJSONObject(i);
                                SentBean sentBean = new SentBean();
                                // The draft id is stored in the bean's letter_id field, so
                                // createJsonforDeleteDraft reads drafts through getLetter_id like
                                // every other list.
                                String letter_id = object.getString("draft_id");
                                String letter_name = object.getString("letter_name");
                                // getLong accepts a JSON number or a numeric string, and a missing
                                // date key throws. Example: 1600000000 has 10 digits and becomes
                                // 1600000000000 ms, while a 13-digit value is passed on unchanged.
                                long schedule_date = object.getLong("date");
                                if (String.valueOf(schedule_date).length() == 10) {
                                    schedule_date = schedule_date * 1000;
                                }
                                String temp_type = "", via_type = "", mode_type = "";
                                if (object.has("temp_type"))
                                    temp_type = object.getString("temp_type");
                                if (object.has("via_type"))
                                    via_type = object.getString("via_type");
                                if (object.has("mode_type"))
                                    mode_type = object.getString("mode_type");
                                String date1 = ApplicationHelper.getDateTimeString(schedule_date, "dd-MM-yyyy hh:mm:ss a");
                                sentBean.setLetter_id(letter_id);
                                sentBean.setLetter_name(letter_name);
                                sentBean.setSchedule_date(String.valueOf(date1));
                                // Drafts start unflagged, so createJsonforDeleteDraft collects
                                // only rows whose flag is later set to true.
                                sentBean.setDelete(false);
                                sentBean.setTemp_type(temp_type);
                                sentBean.setVia_type(via_type);
                                sentBean.setMode_type(mode_type);
                                draftlist.add(sentBean);
                                if (draftlist == null) {
                                    tvDataNotFound.setVisibility(View.VISIBLE);
                                    ivEmpty.setVisibility(View.VISIBLE);
                                    ivDelete.setVisibility(View.GONE);
                                } else {
                                    tvDataNotFound.setVisibility(View.GONE);
                                    ivEmpty.setVisibility(View.GONE);
                                    ivDelete.setVisibility(View.VISIBLE);
                                }
                            }
                            // DraftAdapter also gets SentActivity.this, which gives it a reference
                            // to this activity and to its public getDraftDetails method.
                            draftAdapter = new DraftAdapter(activity, draftlist, selectdraftlist, SentActivity.this);
                            recyclerView.setAdapter(draftAdapter);
                            draftAdapter.notifyDataSetChanged();
                        } else {
                            tvDataNotFound.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            ivDelete.setVisibility(View.GONE);
                            draftlist.clear();
                            draftAdapter = new DraftAdapter(activity, draftlist, selectdraftlist, SentActivity.this);
                            recyclerView.setAdapter(draftAdapter);
                            draftAdapter.notifyDataSetChanged();
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                avi.setVisibility(View.GONE);

                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                params.put("type", "draft");
                // Unlike the other list types, drafts post an empty string for offset instead of
                // the offset field.
                params.put("offset", "");
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getQueue();
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }

    /**
     * Loads type=other. It uses BaseActivity's modal progress dialog instead of the avi indicator,
     * and hides the dialog in both listeners. Rows are added to otherlist, so deleteSent clears
     * that list before reloading through this method.
     */
    private void loadOthers() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        tvDataNotFound.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.GONE);
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/new_transaction_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Others Resp:>", "" + response);
                // The dialog is hidden before parsing begins, so a parse error cannot leave it on
                // screen.
                BaseActivity.hideProgressDialog();
                tvDataNotFound.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Constants.ERROR);
                    jObj.getString(Constants.ERROR_MSG);
                    if (!error) {
                        if (jObj.has("data")) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            Log.e("other", "::>>>>>>" + dataObj.getString("other"));
                            // Read after the logging getString, so a missing other key fails on
                            // the log line first.
                            JSONArray jresult = dataObj.getJSONArray("other");
                            for (int i = 0; i < jresult.length(); i++) {
                                JSONObject object = jresult.getJSONObject(i);
                                SentBean sentBean = new SentBean();
                                String letter_id = object.getString("letter_id");
                                String letter_name = object.getString("letter_name");
                                long schedule_date = 0;
                                // Dates with a '-' are not timestamps and are left at 0
                                if (object.has("schedule_date")) {
                                    if (!object.getString("schedule_date").contains("-")) {
                                        schedule_date = object.getLong("schedule_date");
                                    }
                                }
                                // status is required for other rows. getString throws if it is
                                // missing, which ends parsing in the catch.
                                String status = object.getString("status");
                                String temp_type = "", via_type = "", mode_type = "";
                                if (object.has("temp_type"))
                                    temp_type = object.getString("temp_type");
                                if (object.has("via_type"))
                                    via_type = object.getString("via_type");
                                if (object.has("mode_type"))
                                    mode_type = object.getString("mode_type");
                                // This runs after the '-' check, so a skipped date is still 0. The
                                // string "0" has one digit and is not multiplied.
                                if (String.valueOf(schedule_date).length() == 10) {
                                    schedule_date = schedule_date * 1000;
                                }
                                String date1 = ApplicationHelper.getDateTimeString(schedule_date, "dd-MM-yyyy hh:mm:ss a");
                                Log.e("letter_id", "::>>>>>>" + letter_id);
                                Log.e("letter_name", "::>>>>>>" + letter_name);
                                Log.e("schedule_date", "::>>>>>>" + schedule_date);
                                sentBean.setLetter_id(letter_id);
                                sentBean.setLetter_name(letter_name);
                                sentBean.setSchedule_date(date1);
                                sentBean.setStatus(status);
                                sentBean.setTemp_type(temp_type);
                                sentBean.setVia_type(via_type);
                                sentBean.setMode_type(mode_type);
                                otherlist.add(sentBean);
                                if (otherlist == null) {
                                    tvDataNotFound.setVisibility(View.VISIBLE);
                                    ivEmpty.setVisibility(View.VISIBLE);
                                    ivDelete.setVisibility(View.GONE);
                                } else {
                                    tvDataNotFound.setVisibility(View.GONE);
                                    ivEmpty.setVisibility(View.GONE);
                                    ivDelete.setVisibility(View.VISIBLE);
                                }
                            }
                            // A new OthersAdapter over otherlist and selectotherlist replaces the
                            // RecyclerView's adapter after all rows are parsed.
                            othersAdapter = new OthersAdapter(activity, otherlist, selectotherlist);
                            recyclerView.setAdapter(othersAdapter);
                            othersAdapter.notifyDataSetChanged();
                        } else {
                            tvDataNotFound.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            ivDelete.setVisibility(View.GONE);
                            otherlist.clear();
                            othersAdapter = new OthersAdapter(activity, otherlist, selectotherlist);
                            recyclerView.setAdapter(othersAdapter);
                            othersAdapter.notifyDataSetChanged();
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a request failure the modal dialog must be dismissed here too. Otherwise it
                // would stay over the screen after the alert.
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                params.put("type", "other");
                params.put("offset", String.valueOf(offset));
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getQueue();
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }

    /**
     * Unlike the sent, others and in-print loaders, this method clears schedulelist and
     * selectSchedulelist before posting. It can therefore be called again after a tab tap or a
     * delete without duplicating rows. It parses data.schedule and formats dates with a date-only
     * pattern.
     */
    private void loadScheduled() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        tvDataNotFound.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.GONE);

        // The lists are cleared before the request is sent, so the old rows are gone from both
        // lists even if the request later fails.
        schedulelist.clear();
        selectSchedulelist.clear();
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/new_transaction_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Scheduled Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                tvDataNotFound.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Constants.ERROR);
                    jObj.getString(Constants.ERROR_MSG);
                    if (!error) {
                        if (jObj.has("data")) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            // This loader does not log data.schedule first, so a missing key
                            // throws at getJSONArray and ends in the catch.
                            JSONArray jresult = dataObj.getJSONArray("schedule");
                            for (int i = 0; i < jresult.length(); i++) {
                                JSONObject object = jresult.getJSONObject(i);
                                SentBean sentBean = new SentBean();
                                String letter_id = object.getString("letter_id");
                                String letter_name = object.getString("letter_name");
                                long schedule_date = 0;
                                // has() guards only against a missing key, which leaves 0. A
                                // non-numeric string in schedule_date still makes getLong throw.
                                if (object.has("schedule_date")) {
                                    schedule_date = object.getLong("schedule_date");
                                }
                                String status = object.getString("status");
                                if (String.valueOf(schedule_date).length() == 10) {
                                    schedule_date = schedule_date * 1000;
                                }
                                String temp_type = "", via_type = "", mode_type = "";
                                if (object.has("temp_type"))
                                    temp_type = object.getString("temp_type");
                                if (object.has("via_type"))
                                    via_type = object.getString("via_type");
                                if (object.has("mode_type"))
                                    mode_type = object.getString("mode_type");
                                // Scheduled rows use a date-only pattern, so the list shows the
                                // day with no time.
                                String date1 = ApplicationHelper.getDateTimeString(schedule_date, "dd-MM-yyyy");
                                Log.e("letter_id", "::>>>>>>" + letter_id);
                                Log.e("letter_name", "::>>>>>>" + letter_name);
                                Log.e("schedule_date", "::>>>>>>" + schedule_date);
                                sentBean.setLetter_id(letter_id);
                                sentBean.setLetter_name(letter_name);
                                sentBean.setSchedule_date(date1);
                                sentBean.setStatus(status);
                                sentBean.setTemp_type(temp_type);
                                sentBean.setVia_type(via_type);
                                sentBean.setMode_type(mode_type);
                                schedulelist.add(sentBean);
                                if (schedulelist == null) {
                                    tvDataNotFound.setVisibility(View.VISIBLE);
                                    ivEmpty.setVisibility(View.VISIBLE);
                                    ivDelete.setVisibility(View.GONE);
                                } else {
                                    tvDataNotFound.setVisibility(View.GONE);
                                    ivEmpty.setVisibility(View.GONE);
                                    ivDelete.setVisibility(View.VISIBLE);
                                }
                            }
                            // The adapter receives selectSchedulelist, which was just cleared, so
                            // a reload starts with no rows selected.
                            scheduledAdapter = new ScheduledAdapter(activity, schedulelist, selectSchedulelist);
                            recyclerView.setAdapter(scheduledAdapter);
                            scheduledAdapter.notifyDataSetChanged();
                        } else {
                            tvDataNotFound.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            ivDelete.setVisibility(View.GONE);
                            schedulelist.clear();
                            scheduledAdapter = new ScheduledAdapter(activity, schedulelist, selectSchedulelist);
                            recyclerView.setAdapter(scheduledAdapter);
                            scheduledAdapter.notifyDataSetChanged();
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The failure path dismisses the modal dialog and alerts. schedulelist stays empty
                // because it was cleared before the request.
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                params.put("type", "schedule");
                params.put("offset", String.valueOf(offset));
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getQueue();
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }

    /**
     * Posts type=pending, adds the rows of data.pending to userpendinglist and binds a
     * UserPendingAdapter with selectPendinglist. schedule_date is required on every row here: the
     * string "false" stands for no date and maps to 0, and any other value is read as a number.
     */
    private void loadPending() {
        avi.setVisibility(View.VISIBLE);
        tvDataNotFound.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.GONE);
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/new_transaction_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ loadPending Resp:>", "" + response);
                // Uses the avi indicator, as loadSent does, rather than the modal progress dialog.
                avi.setVisibility(View.GONE);
                tvDataNotFound.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Constants.ERROR);
                    jObj.getString(Constants.ERROR_MSG);
                    if (!error) {
                        if (jObj.has("data")) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            JSONArray jresult = dataObj.getJSONArray("pending");
                            for (int i = 0; i < jresult.length(); i++) {
                                JSONObject object = jresult.getJSONObject(i);
                                SentBean sentBean = new SentBean();
                                String letter_id = object.getString("letter_id");
                                String letter_name = object.getString("letter_name");
                                long schedule_date;
                                // getString throws when schedule_date is missing, so a row without
                                // that key ends parsing for the whole response.
                                if (object.getString("schedule_date").equals("false")) {
                                    schedule_date = 0;
                                } else {
                                    schedule_date = object.getLong("schedule_date");
                                }
                                String status = object.getString("status");
                                // Example: a pending row whose schedule_date is "false" keeps 0,
                                // whose string "0" has one digit, so it is not scaled before
                                // formatting.
                                if (String.valueOf(schedule_date).length() == 10) {
                                    schedule_date = schedule_date * 1000;
                                }
                                String temp_type = "", via_type = "", mode_type = "";
                                if (object.has("temp_type"))
                                    temp_type = object.getString("temp_type");
                                if (object.has("via_type"))
                                    via_type = object.getString("via_type");
                                if (object.has("mode_type"))
                                    mode_type = object.getString("mode_type");
                                // Date-only pattern, the same as scheduled rows.
                                String date1 = ApplicationHelper.getDateTimeString(schedule_date, "dd-MM-yyyy");
                                Log.e("letter_id", "::>>>>>>" + letter_id);
                                Log.e("letter_name", "::>>>>>>" + letter_name);
                                Log.e("schedule_date", "::>>>>>>" + schedule_date);
                                sentBean.setLetter_id(letter_id);
                                sentBean.setLetter_name(letter_name);
                                sentBean.setSchedule_date(date1);
                                sentBean.setStatus(status);
                                sentBean.setTemp_type(temp_type);
                                sentBean.setVia_type(via_type);
                                sentBean.setMode_type(mode_type);
                                userpendinglist.add(sentBean);
                                Log.e(TAG, ":userpendinglist arraylist:::>> " + userpendinglist.size());
                                if (schedulelist == null) {
                                    tvDataNotFound.setVisibility(View.VISIBLE);
                                    ivEmpty.setVisibility(View.VISIBLE);
                                    ivDelete.setVisibility(View.GONE);
                                } else {
                                    tvDataNotFound.setVisibility(View.GONE);
                                    ivEmpty.setVisibility(View.GONE);
                                    ivDelete.setVisibility(View.VISIBLE);
                                }
                            }
                            // userpendinglist is not cleared before the loop, so repeated calls
                            // add to the rows already held.
                            userPendingAdapter = new UserPendingAdapter(activity, userpendinglist, selectPendinglist);
                            recyclerView.setAdapter(userPendingAdapter);
                            userPendingAdapter.notifyDataSetChanged();
                        } else {
                            tvDataNotFound.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            ivDelete.setVisibility(View.GONE);
                            schedulelist.clear();
                            userPendingAdapter = new UserPendingAdapter(activity, userpendinglist, selectPendinglist);
                            recyclerView.setAdapter(userPendingAdapter);
                            userPendingAdapter.notifyDataSetChanged();
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                avi.setVisibility(View.GONE);
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                params.put("type", "pending");
                params.put("offset", String.valueOf(offset));
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getQueue();
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }

    /**
     * Backs the "instant" screen, titled INPRINT. It posts type=inprint, adds the rows of
     * data.inprint to userinprintlist and binds a UserInPrintAdapter. deleteSent clears
     * userinprintlist before calling this again.
     */
    private void loadInPrint() {
        avi.setVisibility(View.VISIBLE);
        tvDataNotFound.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.GONE);
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/new_transaction_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ loadInPrint Resp:>", "" + response);
                avi.setVisibility(View.GONE);
                tvDataNotFound.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Constants.ERROR);
                    jObj.getString(Constants.ERROR_MSG);
                    if (!error) {
                        if (jObj.has("data")) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            // The array key is "inprint", matching the type form field this method
                            // posts.
                            JSONArray jresult = dataObj.getJSONArray("inprint");
                            for (int i = 0; i < jresult.length(); i++) {
                                JSONObject object = jresult.getJSONObject(i);
                                SentBean sentBean = new SentBean();
                                String letter_id = object.getString("letter_id");
                                String letter_name = object.getString("letter_name");
                                long schedule_date = 0;
                                // A missing schedule_date leaves 0. A present but non-numeric
                                // value throws in getLong and stops the loop.
                                if (object.has("schedule_date")) {
                                    schedule_date = object.getLong("schedule_date");
                                }
                                String status = object.getString("status");
                                if (String.valueOf(schedule_date).length() == 10) {
                                    schedule_date = schedule_date * 1000;
                                }
                                String temp_type = "", via_type = "", mode_type = "";
                                if (object.has("temp_type"))
                                    temp_type = object.getString("temp_type");
                                if (object.has("via_type"))
                                    via_type = object.getString("via_type");
                                if (object.has("mode_type"))
                                    mode_type = object.getString("mode_type");
                                // In-print rows show date and time, like sent, draft, other and
                                // instant rows.
                                String date1 = ApplicationHelper.getDateTimeString(schedule_date, "dd-MM-yyyy hh:mm:ss a");
                                Log.e("letter_id", "::>>>>>>" + letter_id);
                                Log.e("letter_name", "::>>>>>>" + letter_name);
                                Log.e("schedule_date", "::>>>>>>" + schedule_date);
                                sentBean.setLetter_id(letter_id);
                                sentBean.setLetter_name(letter_name);
                                sentBean.setSchedule_date(date1);
                                sentBean.setStatus(status);
                                sentBean.setTemp_type(temp_type);
                                sentBean.setVia_type(via_type);
                                sentBean.setMode_type(mode_type);
                                userinprintlist.add(sentBean);
                                if (userinprintlist == null) {
                                    tvDataNotFound.setVisibility(View.VISIBLE);
                                    ivEmpty.setVisibility(View.VISIBLE);
                                    ivDelete.setVisibility(View.GONE);
                                } else {
                                    tvDataNotFound.setVisibility(View.GONE);
                                    ivEmpty.setVisibility(View.GONE);
                                    ivDelete.setVisibility(View.VISIBLE);
                                }
                            }
                            // selectinprintlist is passed alongside the rows so the adapter has a
                            // selection list to work with. Deletion itself reads isDelete on
                            // userinprintlist.
                            userInPrintAdapter = new UserInPrintAdapter(activity, userinprintlist, selectinprintlist);
                            recyclerView.setAdapter(userInPrintAdapter);
                            userInPrintAdapter.notifyDataSetChanged();
                        } else {
                            tvDataNotFound.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            ivDelete.setVisibility(View.GONE);
                            schedulelist.clear();
                            userInPrintAdapter = new UserInPrintAdapter(activity, userinprintlist, selectinprintlist);
                            recyclerView.setAdapter(userInPrintAdapter);
                            userInPrintAdapter.notifyDataSetChanged();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                avi.setVisibility(View.GONE);
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                params.put("type", "inprint");
                params.put("offset", String.valueOf(offset));
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getQueue();
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }

    /**
     * Backs the first tab of the "schedule" screen. It clears instantlist and its selection list,
     * posts type=instant and builds a new InstantAdapter. onCreate, the btnInstant tab and
     * deleteSent all call this method.
     */
    private void loadinstant() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        tvDataNotFound.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.GONE);

        // Because both lists are cleared before the request, tab switches and reloads after a
        // delete never show a row twice.
        instantlist.clear();
        selectinstantlist.clear();
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/new_transaction_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ loadinstant Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                tvDataNotFound.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.VISIBLE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Constants.ERROR);
                    jObj.getString(Constants.ERROR_MSG);
                    if (!error) {
                        if (jObj.has("data")) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            // data.instant is read straight into an array, so a missing key throws
                            // here.
                            JSONArray jresult = dataObj.getJSONArray("instant");
                            for (int i = 0; i < jresult.length(); i++) {
                                JSONObject object = jresult.getJSONObject(i);
                                SentBean sentBean = new SentBean();
                                String letter_id = object.getString("letter_id");
                                String letter_name = object.getString("letter_name");
                                long schedule_date = 0;
                                // isNull is true both for a missing key and for a JSON null, so
                                // either case leaves schedule_date at 0. A non-numeric string
                                // still makes getLong throw.
                                if (!object.isNull("schedule_date")) {
                                    schedule_date = object.getLong("schedule_date");
                                }
                                String status = object.getString("status");
                                // Example: 1700000000 has 10 digits, so it is read as seconds and
                                // becomes 1700000000000 ms. A value of 0 and 13-digit millisecond
                                // values pass through unchanged.
                                if (String.valueOf(schedule_date).length() == 10) {
                                    schedule_date = schedule_date * 1000;
                                }
                                Log.e(TAG, "::>>>date to go: " + schedule_date);
                                String date1 = ApplicationHelper.getDateTimeString(schedule_date, "dd-MM-yyyy hh:mm:ss a");
                                Log.e(TAG, "::>>>date1 to go: " + date1);
                                String temp_type = "", via_type = "", mode_type = "";
                                if (object.has("temp_type"))
                                    temp_type = object.getString("temp_type");
                                if (object.has("via_type"))
                                    via_type = object.getString("via_type");
                                if (object.has("mode_type"))
                                    mode_type = object.getString("mode_type");
                                Log.e("letter_id", "::>>>>>>" + letter_id);
                                Log.e("letter_name", "::>>>>>>" + letter_name);
                                Log.e("schedule_date", "::>>>>>>" + schedule_date + "<>date1:" + date1);
                                sentBean.setLetter_id(letter_id);
                                sentBean.setLetter_name(letter_name);
                                sentBean.setSchedule_date(date1);
                                sentBean.setStatus(status);
                                sentBean.setTemp_type(temp_type);
                                sentBean.setVia_type(via_type);
                                sentBean.setMode_type(mode_type);
                                instantlist.add(sentBean);
                                if (instantlist == null) {
                                    tvDataNotFound.setVisibility(View.VISIBLE);
                                    ivEmpty.setVisibility(View.VISIBLE);
                                    ivDelete.setVisibility(View.GONE);
                                } else {
                                    tvDataNotFound.setVisibility(View.GONE);
                                    ivEmpty.setVisibility(View.GONE);
                                    ivDelete.setVisibility(View.VISIBLE);
                                }
                            }
                            // The new InstantAdapter shares instantlist with
                            // createJsonforDeleteDraft, which reads the same list when
                            // scheduledTab is false.
                            instantAdapter = new InstantAdapter(activity, instantlist, selectinstantlist);
                            recyclerView.setAdapter(instantAdapter);
                            instantAdapter.notifyDataSetChanged();
                        } else {
                            tvDataNotFound.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            ivDelete.setVisibility(View.GONE);
                            otherlist.clear();
                            instantAdapter = new InstantAdapter(activity, instantlist, selectinstantlist);
                            recyclerView.setAdapter(instantAdapter);
                            instantAdapter.notifyDataSetChanged();
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the dialog is dismissed and an alert is shown. instantlist stays
                // empty because it was cleared before sending.
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Preferences.getUserId());
                params.put("type", "instant");
                params.put("offset", String.valueOf(offset));
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getQueue();
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }


    /**
     * Asks for confirmation, then routes by "from": drafts go to deleteDraft, the other handled
     * values to deleteSent. idObject must already be built by createJsonforDeleteDraft, because
     * the OK handler dereferences it before anything else.
     */
    private void showDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.app_name));
        // The message about recipients is used when from equals the schedule_value or
        // instant_value string resource. Every other screen gets the plain confirmation text.
        if (from.equals(getString(R.string.schedule_value)) || from.equals(getString(R.string.instant_value)))
            alertDialog.setMessage("By deleting this item, recipient will not receive any Email/Post of it. Are you sure you want to continue?");
        else
            alertDialog.setMessage("Are you sure you want to delete this items?");
        alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "::::>>>showDialog()::>>>> " + idObject.toString());
                // The network is checked again when the user confirms, separately from any check
                // made before the dialog opened.
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    // All letter-type screens share deleteSent and its endpoint, which posts
                    // letter_id. Only drafts go through deleteDraft, which posts draft_id. A from
                    // value not listed here does nothing on OK.
                    switch (from) {
                        case "sent":
                        case "schedule":
                        case "instant":
                        case "other":
                            deleteSent();
                            break;
                        case "draft":
                            Log.e(TAG, "draft clicked");
                            deleteDraft();
                            break;
                    }
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
            }
        });
        alertDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Builds the delete payload for the current screen. It scans that screen's list for rows whose
     * isDelete() is true, puts their ids into idArray in list order and counts them in
     * deletecount. Example: sent rows with ids "4", "7" and "9", where only the last two are
     * flagged, give {"letter_id":["7","9"]} and a deletecount of 2. A from value not in the switch
     * leaves an empty idObject and a count of 0.
     */
    private void createJsonforDeleteDraft() {
        // The count is reset first, so an earlier call's total cannot open the dialog when nothing
        // is flagged now.
        deletecount = 0;
        try {
            // New objects are made on every call, so ids from an earlier selection never carry
            // over into the next delete.
            idObject = new JSONObject();
            idArray = new JSONArray();
            switch (from) {
                case "sent":
                    for (int i = 0; i < sentList.size(); i++) {
                        if (sentList.get(i).isDelete()) {
                            idArray.put(sentList.get(i).getLetter_id());
                            deletecount += 1;
                            Log.e(TAG, "idArray...>>> " + sentList.get(i).getLetter_id());
                        } else {
                            Log.e(TAG, ":::>>>>ivDelete else " + sentList.get(i).getLetter_name());

                        }
                    }
                    idObject.put("letter_id", idArray);
                    Log.e(TAG, ":::>>idObject: >>> " + idObject.toString());
                    break;
                case "schedule":
                    // Chooses the list of the tab currently selected: schedulelist when
                    // scheduledTab is true, otherwise instantlist. Only that tab's flagged rows
                    // are collected.
                    ArrayList<SentBean> pendinglist = scheduledTab ? schedulelist : instantlist;
                    Log.e(TAG, " schedule pendinglist...>>> " + pendinglist.size());
                    for (int i = 0; i < pendinglist.size(); i++) {
                        Log.e(TAG, "forloop pendinglist...>>> " + pendinglist.size());
                        if (pendinglist.get(i).isDelete()) {
                            idArray.put(pendinglist.get(i).getLetter_id());
                            deletecount += 1;
                            Log.e(TAG, " schedule idArray...>>> " + pendinglist.get(i).getLetter_id());
                        } else {
                            Log.e(TAG, ":::>>>>ivDelete else " + pendinglist.get(i).getLetter_name());
                        }
                    }
                    idObject.put("letter_id", idArray);
                    Log.e(TAG, ":::>>idObject: >>>> " + idObject.toString());
                    break;
                // The "instant" screen lists in-print rows, so its ids come from userinprintlist.
                case "instant":
                    for (int i = 0; i < userinprintlist.size(); i++) {
                        if (userinprintlist.get(i).isDelete()) {
                            idArray.put(userinprintlist.get(i).getLetter_id());
                            deletecount += 1;
                            Log.e(TAG, "idArray...>>> " + userinprintlist.get(i).getLetter_id());
                        } else {
                            Log.e(TAG, ":::>>>>ivDelete else " + userinprintlist.get(i).getLetter_name());

                        }
                    }
                    idObject.put("letter_id", idArray);
                    Log.e(TAG, ":::>>idObject: >> > >> " + idObject.toString());
                    break;
                case "draft":
                    for (int i = 0; i < draftlist.size(); i++) {
                        if (draftlist.get(i).isDelete()) {
                            idArray.put(draftlist.get(i).getLetter_id());
                            deletecount += 1;
                            Log.e(TAG, "idArray...>>> " + draftlist.get(i).getLetter_id());
                        } else {
                            Log.e(TAG, ":::>>>>ivDelete else " + draftlist.get(i).getLetter_name());

                        }
                    }
                    // Drafts use the draft_id key, the same name deleteDraft uses for its form
                    // field.
                    idObject.put("draft_id", idArray);
                    Log.e(TAG, ":::>>idObject: > >>> " + idObject.toString());
                    break;
                case "other":
                    for (int i = 0; i < otherlist.size(); i++) {
                        if (otherlist.get(i).isDelete()) {
                            idArray.put(otherlist.get(i).getLetter_id());
                            deletecount += 1;
                            Log.e(TAG, "idArray...>>> " + otherlist.get(i).getLetter_id());
                        } else {
                            Log.e(TAG, "idArray...>>> " + otherlist.get(i).getLetter_id());
                        }
                    }
                    idObject.put("letter_id", idArray);
                    Log.e(TAG, ":::>>idObject: > > >> " + idObject.toString());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the flagged ids to the letter delete endpoint. The letter_id field carries the whole
     * idObject as JSON text, for example {"letter_id":["7","9"]}, not just the array. On success
     * it shows a toast and reloads the list for the current screen and tab.
     */
    private void deleteSent() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/delete_letter.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Others Resp:>", "" + response);
                // The modal dialog is dismissed before parsing, so a malformed body leaves no
                // dialog on screen. In that case only a stack trace is printed.
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // optBoolean returns false and optString returns "" when a key is missing. A
                    // response without an error field is therefore handled as a success.
                    boolean error = jObj.optBoolean("error");
                    String error_msg = jObj.optString("error_msg");
                    if (!error) {
                        // The success toast comes first, then the reload if the network is still
                        // up. Without a network, the deleted rows stay listed with their flags
                        // until the next load.
                        ApplicationHelper.showToast(activity, "Deleted Successfully.");
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            // loadSent, loadInPrint and loadOthers append, so their lists are
                            // cleared first. loadinstant and loadScheduled clear their own.
                            switch (from) {
                                case "sent":
                                    sentList.clear();
                                    loadSent();
                                    break;
                                case "schedule":
                                    // scheduledTab decides which tab's list is fetched again.
                                    // loadScheduled and loadinstant both clear their own lists, so
                                    // nothing is cleared here.
                                    if (scheduledTab) {
                                        loadScheduled();
                                    } else {
                                        loadinstant();
                                    }
                                    break;
                                case "instant":
                                    userinprintlist.clear();
                                    loadInPrint();
                                    break;
                                case "other":
                                    otherlist.clear();
                                    loadOthers();
                                    break;
                            }
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                        }
                    } else {
                        // For a failure reported by the server, only its message is shown. The
                        // list and its delete flags stay as they were.
                        ApplicationHelper.showToast(activity, error_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                // idObject is read when Volley builds the request body, not at the moment
                // deleteSent is called.
                params.put("letter_id", idObject.toString());
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getQueue();
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }

    /**
     * Same pattern as deleteSent, but against the draft delete endpoint, posting idObject under
     * draft_id. On success draftlist is cleared and loadDraft fetches it again; without the clear,
     * loadDraft would add the remaining drafts after the old rows.
     */
    private void deleteDraft() {
        BaseActivity.ShowProgressDialog(activity, getString(R.string.please_wait));
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/delete_draft.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Others Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.optBoolean("error");
                    String error_msg = jObj.optString("error_msg");
                    if (!error) {
                        ApplicationHelper.showToast(activity, "Deleted Successfully.");
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            draftlist.clear();
                            loadDraft();
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                        }
                    } else {
                        ApplicationHelper.showToast(activity, error_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BaseActivity.hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                // The value is the JSON text of idObject, for example {"draft_id":["12"]}, built
                // by the draft branch of createJsonforDeleteDraft.
                params.put("draft_id", idObject.toString());
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getQueue();
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.ivDelete:
                // from is compared with string resources rather than literals. A value that
                // matches none of the five does nothing when the delete icon is tapped.
                if (from.equals(getString(R.string.sent_value))) {
                    createJsonforDeleteDraft();
                    if (deletecount > 0) {
                        showDialog();
                    } else {
                        ApplicationHelper.showToast(activity, getString(R.string.please_select_letter_to_delete));
                    }
                } else if (from.equals(getString(R.string.schedule_value))) {
                    createJsonforDeleteDraft();
                    if (deletecount > 0) {
                        showDialog();
                    } else {
                        ApplicationHelper.showToast(activity, getString(R.string.please_select_letter_to_delete));
                    }
                } else if (from.equals(getString(R.string.instant_value))) {
                    createJsonforDeleteDraft();
                    if (deletecount > 0) {
                        showDialog();
                    } else {
                        ApplicationHelper.showToast(activity, getString(R.string.please_select_letter_to_delete));
                    }
                } else if (from.equals(getString(R.string.draft_value))) {
                    createJsonforDeleteDraft();
                    if (deletecount > 0) {
                        showDialog();
                    } else {
                        ApplicationHelper.showToast(activity, getString(R.string.please_select_letter_to_delete));
                    }
                } else if (from.equals(getString(R.string.other_value))) {
                    createJsonforDeleteDraft();
                    if (deletecount > 0) {
                        showDialog();
                    } else {
                        ApplicationHelper.showToast(activity, getString(R.string.please_select_letter_to_delete));
                    }
                }
                break;

            case R.id.btnInstant:
                // Styles btnInstant as the selected tab and resets btnScheduled's background and
                // colour. scheduledTab is set before loading, so a later delete or reload targets
                // instantlist.
                btnInstant.setBackgroundResource(R.drawable.roundedbutton_selectedtab);
                btnScheduled.setBackground(null);
                btnInstant.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnScheduled.setTextColor(getResources().getColor(R.color.color_dark_grey));
                // setElevation exists only from API 21, hence the version check. Older devices
                // keep the tab shadows unchanged.
                if (Build.VERSION.SDK_INT >= 21) {
                    btnInstant.setElevation(7);
                    btnScheduled.setElevation(0);
                }
                scheduledTab = false;
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    loadinstant();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;

            case R.id.btnScheduled:
                btnScheduled.setBackgroundResource(R.drawable.roundedbutton_selectedtab);
                btnInstant.setBackground(null);
                btnScheduled.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnInstant.setTextColor(getResources().getColor(R.color.color_dark_grey));
                if (Build.VERSION.SDK_INT >= 21) {
                    btnInstant.setElevation(0);
                    btnScheduled.setElevation(7);
                }
                // Set before loadScheduled, so createJsonforDeleteDraft and deleteSent work with
                // schedulelist from this point on.
                scheduledTab = true;
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    loadScheduled();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Creates the activity's Volley queue on first use and returns the same one afterwards. Every
     * request method here goes through this call. Volley.newRequestQueue starts the queue, and
     * onDestroy stops it and sets the field back to null.
     */
    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        return requestQueue;
    }

    /**
     * Cancels every pending request, since the filter accepts all of them, so Volley delivers no
     * listener callbacks to the views of a destroyed activity. It then stops the queue and drops
     * the reference before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches one draft by id and opens the editor that matches its type. The editor receives the
     * whole data object as JSON text in draft_data, along with from_screen set to "draft". The
     * method is public, shows BaseActivity's progress dialog and uses the shared queue; a response
     * it cannot parse only prints a stack trace.
     */
    public void getDraftDetails(String draft_id) {
        Log.e(TAG, ":::>>>getDraftDetails() ");
        ShowProgressDialog(activity, getString(R.string.please_wait));
        Request<String> request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/post_template_draft.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ getDraftDetails() Resp:>", "" + response);
                hideProgressDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Either read throws when its key is missing. Control then goes to the catch,
                    // so the user sees no toast and no editor.
                    boolean error = jObj.getBoolean(Constants.ERROR);
                    String errorMsg = jObj.getString(Constants.ERROR_MSG);
                    if (!error) {
                        JSONObject innerObj = jObj.getJSONObject("data");
                        Log.e(TAG, ":::>>>innnerObj:  " + innerObj);
                        // Open the editor that matches the draft's template type
                        switch (innerObj.getString("type")) {
                            case "letter":
                                Intent intent = new Intent(activity, TypeLetterActivity.class);
                                intent.putExtra("from_screen", "draft");
                                // String.valueOf on a JSONObject returns its JSON text, which the
                                // editor receives as a String extra.
                                intent.putExtra("draft_data", String.valueOf(innerObj));
                                startActivity(intent);
                                break;
                            case "postcard":
                                Intent intent2 = new Intent(activity, PostCardActivity.class);
                                intent2.putExtra("from_screen", "draft");
                                intent2.putExtra("draft_data", String.valueOf(innerObj));
                                startActivity(intent2);
                                break;
                            // Type strings must match exactly, including "bussinessletter". Any
                            // other type falls through the switch without opening an editor or
                            // showing a message.
                            case "bussinessletter":
                                Intent businessLetter = new Intent(activity, BusinessLetterActivity.class);
                                businessLetter.putExtra("from_screen", "draft");
                                businessLetter.putExtra("draft_data", String.valueOf(innerObj));
                                startActivity(businessLetter);
                                break;
                            case "greetingcard":
                                Intent greeting_intent = new Intent(activity, GreetingCardActivity.class);
                                greeting_intent.putExtra("from_screen", "draft");
                                greeting_intent.putExtra("draft_data", String.valueOf(innerObj));
                                startActivity(greeting_intent);
                                break;
                        }
                    } else {
                        // When the server reports an error, its error message is shown as a toast
                        // and no editor opens.
                        ApplicationHelper.showToast(activity, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                // draft_id is captured by the anonymous request and posted unchanged when Volley
                // builds the body.
                params.put("draft_id", draft_id);
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getQueue();
        queue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(request);
    }
}
