/*
 * Shows one letter order and lets the user open its printable files. onCreate reads the e_id,
 * letter_id and from extras, and findViews binds the views, hides the refund row and, if online,
 * calls getLetterDetails. The POST reply fills the text views and stores the file paths picked by
 * template_name, plus the address JSON text, in fields. Tapping the PDF image forwards those
 * fields to PrinterViewPdfFileActivity, so it does nothing until a successful reply has set
 * template_name.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrinterLetterDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PrntrLtrDtlsActvty";
    private Activity activity;
    private LinearLayout llRefund;
    private View viewRefund;
    private TextView tvTitle, tvOrderDate, tvScheduleDate, tvAmount, tvCouponCode, tvRefundStatus, tvStatus;
    private ImageView ivPdf, ivBack;
    private Button btnShare;

    private Uri uri_ltr;
    private Uri uri_env;
    private ProgressDialog progressDialog;
    /**
     * e_id is the request parameter and is forwarded; letter_id and from are only passed on to the
     * next screen.
     */
    private String letter_id, e_id, from;
    /**
     * Letter holds the letter or business-letter file path; enevlope holds the last envelope path
     * from the reply.
     */
    private String enevlope, Letter;
    /**
     * Each holds the JSON text of the first address object in the reply.
     */
    private String from_address, to_address;
    private String status,template_name,postcard;
    private String greeting_Inside,greeting_Outside;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_details);
        activity = PrinterLetterDetailsActivity.this;

        e_id = getIntent().getStringExtra("e_id");
        letter_id = getIntent().getStringExtra("letter_id");
        from = getIntent().getStringExtra("from");
        findViews();
    }
    /**
     * Starts the network request itself, so it must run after setContentView and only once, from
     * onCreate.
     */
    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
        tvScheduleDate = (TextView) findViewById(R.id.tvScheduleDate);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvCouponCode = (TextView) findViewById(R.id.tvCouponCode);
        tvRefundStatus = (TextView) findViewById(R.id.tvRefundStatus);
        llRefund = (LinearLayout) findViewById(R.id.llRefund);
        viewRefund = findViewById(R.id.viewRefund);
        ivPdf = (ImageView) findViewById(R.id.ivPdf);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnShare = (Button) findViewById(R.id.btnShare);

        llRefund.setVisibility(View.GONE);
        viewRefund.setVisibility(View.GONE);

        ivPdf.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        if (Utils.isNetworkAvailable(activity, true, false)) {
            getLetterDetails();
        } else {
            Utils.showAlert(activity, getString(R.string.app_name),getString(R.string.network_alert));
        }
    }
    private void getLetterDetails() {
        // Both the success and the error listener hide this dialog before doing anything else.
        BaseActivity.ShowProgressDialog(PrinterLetterDetailsActivity.this, getString(R.string.please_wait));
        Request<String> request = new StringRequest(Request.Method.POST,"https://service.example/webservice_new/retrieve_envelope_detail.php", new Response.Listener<String>() {
            // Set only when the reply has an error_msg key; otherwise it keeps its earlier value,
            // which is null on the first reply.
            String error_msg;

            @Override
            public void onResponse(String response) {
                Log.e("!_@@ getLttrDtls Resp:>", "" + response);
                hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean(Constants.ERROR);
                    if (jsonObject.has("error_msg")) {
                        error_msg = jsonObject.getString("error_msg");
                    }
                    if (!error) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        String letter_name = object.getString("letter_name");
                        String order_date = object.getString("order_date");
                        String schedule_date = object.getString("schedule_date");
                        status = object.getString("status");
                        template_name = object.getString("template_name");
                        String amount = object.getString("amount");
                        String coupon_code = object.getString("coupan_code");
                        String used_credit = object.getString("used_credit");

                        // A non-numeric date throws into the outer catch, before any text view has
                        // been filled.
                        long order_date1 = Long.parseLong(order_date);
                        long schedule_date1 = Long.parseLong(schedule_date);
                        String separ_format = "dd-MM-yyyy hh:mm:ss a";
                        // timestamps given in seconds are converted to milliseconds
                        long date_add = String.valueOf(order_date1).length() == 10 ? order_date1 * 1000 : order_date1;
                        // A 10-digit value is multiplied by 1000, and a value of any other length,
                        // such as 13 digits, is used unchanged.
                        long scheduled_date = String.valueOf(schedule_date1).length() == 10 ? schedule_date1 * 1000 : schedule_date1;

                        String order_date_formatted = ApplicationHelper.getDateTimeString(date_add, separ_format);
                        String schedule_date_formatted = ApplicationHelper.getDateTimeString(scheduled_date, separ_format);

                        JSONObject filepath = object.getJSONObject("filepath");

                        // There is no default branch, so an unrecognised template leaves Letter,
                        // the greeting paths and postcard as they were.
                        switch (template_name){
                            case "BussinessLetter":
                                JSONObject Business = filepath;
                                Letter = Business.getString("BussinessLetter");
                                break;

                            case "Letter":
                            case "Upload Letter":
                                JSONObject Letters = filepath;
                                Letter = Letters.getString("Letter");
                                Log.e(TAG, ":::>>>letter to print: "+Letter );
                                break;

                            case "Greetingcard":

                                // Index 0 is the inside and index 1 the outside; an array with
                                // fewer than two entries throws into the catch, and the screen
                                // stays unfilled.
                                JSONArray greeting_card = filepath.getJSONArray("Greetingcard");
                                greeting_Inside = greeting_card.getString(0);
                                greeting_Outside = greeting_card.getString(1);
                                Log.e(TAG, ":::>>>inside: "+greeting_Inside +"<<>>>outside: "+greeting_Outside);
                                break;

                            case "Postcard":
                                JSONArray postcard_array = filepath.getJSONArray("Postcard");
                                // Each entry overwrites postcard, so only the last one is kept; an
                                // empty array leaves the previous value.
                                for (int j = 0; j < postcard_array.length(); j++){
                                    postcard = postcard_array.getString(j);
                                }
                                break;
                        }

                        // Cleared on each reply so that an envelope from an earlier reply is not
                        // forwarded; no "Envelope" key is read for postcards.
                        enevlope = null;
                        if (template_name.equals("Postcard")) {
                            Log.e(TAG, "::>>>No Envelope for postcard.....");
                        } else {
                            JSONArray envelope = filepath.getJSONArray("Envelope");
                            // Only the last envelope_path survives; an empty array leaves enevlope
                            // null.
                            for (int i = 0; i < envelope.length(); i++) {
                                JSONObject jsonObject1 = envelope.getJSONObject(i);
                                enevlope = jsonObject1.getString("envelope_path");

                            }
                        }

                        JSONArray to_address = object.getJSONArray("to_address");
                        // isNull is true for an empty array as well as for a JSON null, so
                        // to_address then keeps its earlier value. from_address below has no such
                        // check, and an empty array there throws into the catch.
                        if(!to_address.isNull(0)) {
                            JSONObject to_add = to_address.getJSONObject(0);
                            // String.valueOf of a JSONObject gives its JSON text, which is what
                            // the next screen receives.
                            PrinterLetterDetailsActivity.this.to_address = String.valueOf(to_add);
                        }

                        JSONArray from_address = object.getJSONArray("from_address");
                        JSONObject from_add = from_address.getJSONObject(0);
                        PrinterLetterDetailsActivity.this.from_address = String.valueOf(from_add);

                        tvTitle.setText(letter_name);
                        tvOrderDate.setText(order_date_formatted);
                        tvScheduleDate.setText(schedule_date_formatted);
                        tvStatus.setText(status);
                        // The amount arrives in cents: "1250" becomes 12.5 and is shown as "$
                        // 12.5".
                        tvAmount.setText("$ " + Double.parseDouble(amount) / 100);
                        // When ApplicationHelper.isStringValid rejects the code, a fixed
                        // placeholder text is shown instead.
                        if (ApplicationHelper.isStringValid(coupon_code)) {
                            tvCouponCode.setText(coupon_code);
                        } else {
                            tvCouponCode.setText("No Coupon Applied");
                        }

                        Log.e(TAG, "::>>>from_add: "+from_address +"\n<<>>to_add: "+to_address);
                        Log.e(TAG, "::>>>letter: "+Letter +"<<>>enve: "+enevlope);

                    } else {
                        // On a service error the PDF button is hidden, so the viewer cannot be
                        // opened with empty fields.
                        ivPdf.setVisibility(View.GONE);
                        Utils.showAlert(activity, getString(R.string.app_name), error_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put("e_id", e_id);
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue requestQueue = BaseActivity.getRequestQueue(activity);
        // Clears the cache of the queue from BaseActivity.getRequestQueue, then sends a single
        // attempt with a 60-second timeout and no retries.
        requestQueue.getCache().clear();
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPdf:
                // Nothing opens until the details, and with them template_name, have arrived.
                if (template_name == null) {
                    break;
                }
                Intent intent = new Intent(activity, PrinterViewPdfFileActivity.class);
                // A postcard sends only its single path; other templates send the letter and
                // envelope paths, and either may be null.
                if (template_name.equals("Postcard")){
                    intent.putExtra("postcard",postcard);
                }else {
                    intent.putExtra("letter", Letter);
                    intent.putExtra("envelope", enevlope);
                }

                intent.putExtra("to_address", to_address);
                intent.putExtra("from_address", from_address);
                intent.putExtra("letter_id", letter_id);
                intent.putExtra("e_id", e_id);
                intent.putExtra("from", from);
                intent.putExtra("status", status);
                intent.putExtra("template_name", template_name);

                // Greeting cards add the inside and outside paths to the extras. Letter is not set
                // by the greeting branch, so it carries whatever value it had before.
                if (template_name.equals("Greetingcard")){
                    intent.putExtra("inside", greeting_Inside);
                    intent.putExtra("outside", greeting_Outside);
                }

                Log.e(TAG, "::>>>>letter: "+Letter +"<<>>envelope: "+enevlope );
                startActivity(intent);
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnShare:
                // Sharing uses only the activity and does not depend on the loaded details.
                ApplicationHelper.shareTextUrl(activity);
                break;
        }
    }
}
