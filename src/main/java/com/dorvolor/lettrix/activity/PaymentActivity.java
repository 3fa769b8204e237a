package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.SaveCardBean;
import com.dorvolor.lettrix.view.button.CustomRegularButtonView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that onClick can route the back, apply, pay, buy and info
 * taps that findviews registers on this activity.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PaymentActivity";
    /**
     * Set to this activity at the start of onCreate and used as the Context for dialogs, toasts,
     * network checks and requests; it is null until then, so nothing that reads it may run
     * earlier.
     */
    private Activity activity;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy; every Volley request in
     * this class goes through this one queue.
     */
    private RequestQueue requestQueue;
    private LinearLayout llBuyCredit, llSavedCards, llCardDetails;
    private CheckBox chkRememberDetails, chkAgreeTerms, chkCredit;
    private CustomRegularButtonView btnApply, btnPay;
    private TextView tvText, tvTerms, tvBuy, tvCredit, edtMonthlyPlan;
    private ImageView ivBack, ivBuyInfo;
    private Spinner spSavedCard;
    /**
     * Values copied from the launching Intent in onCreate; which of them are filled depends on
     * from_screen, and the rest stay null and are sent or passed back to HomeActivity as they are.
     * price is an integer amount in hundredths of a dollar, which setLetterCost parses with
     * Integer.parseInt, so "250" is shown as a 2.50 USD charge; totalcredit is the raw credit
     * balance returned by the credit endpoints.
     */
    private String temp_id, template_id, city, country, stamp, template_title, path_to_upload_file, jsonStr, letter_name,
            mode_type, via_type, pagecount, price, plan_name, plan_id, stripe_customer_id, from_phone, emailJsonAry, from_screen, flow,
            remaining_credit, totalcredit;
    /**
     * schedule is read only for the subcription screen and handed back to HomeActivity;
     * schedule_date comes from the sending_opt and template screens and is filled with the current
     * time by upload_Pdf when it is still 0.
     */
    private long schedule, schedule_date;
    /**
     * Credit balance in dollars as written by getCreditForUser, for example "2.5" for a raw credit
     * of 250; an empty value or "0.0" means the user has none, which the chkCredit listener checks
     * before applying credit.
     */
    private String total_credit;
    /**
     * Both are rebuilt by createJsonforDelete each time the deleteDraft request body is made.
     */
    private JSONArray idArray;
    private JSONObject idObject;
    /**
     * cpn_price mirrors the displayed charge whenever a coupon or credit is applied (see
     * setLetterCost); draft_id is only read from the Intent when id_avail is "yes", and
     * draftUpload uses its presence to choose update over create.
     */
    private String str_json_data, cpn_price, draft_id, id_avail, want_reminder;
    /**
     * Copy of the amount returned by the coupon check, read only in log output.
     */
    private int amnt_of_cpn;
    /**
     * amount is the last value passed to setLetterCost, final_amount_with_coupon is the server's
     * price after the coupon, and price_value is the first cost ever shown on this screen.
     */
    private int amount, final_amount_with_coupon, price_value;
    /**
     * want_save is 1 while the remember-details box is checked and is sent with the card;
     * address_size only feeds the summary label; rem_crdt is the integer credit left after
     * verify_credit.php replies.
     */
    private int want_save, address_size, rem_crdt;
    /**
     * The two applied flags choose the parameters sent by makePaymentWithCreditOrCoupon and
     * upload_Pdf and the branches in onClick; firstPrice makes setLetterCost capture price_value
     * only once.
     */
    private boolean isCouponApplied = false, isCreditApplied = false, firstPrice = false;
    /**
     * Both lists are appended in the same loop iteration of retrive_save_card_clone, so spinner
     * position i always names the card stored at actuallist index i, which the spinner's
     * onItemSelected relies on.
     */
    private ArrayList<String> spinnerlist = new ArrayList<>();
    private ArrayList<SaveCardBean> actuallist = new ArrayList<>();
    /**
     * Charge id returned by stripe_charge_credit_coupon.php; in two of its branches upload_Pdf
     * writes "temp_" plus a random number into it when it is empty, and the letter upload and the
     * refund both read it.
     */
    private String stripe_object_id;
    /**
     * discount_Amount holds the amount still due in hundredths of a dollar after a coupon or
     * credit, and stays empty until one is applied; card_no keeps the marker "No Saved" until a
     * saved card is chosen, and getStripeCustomerIdForAllClone swaps that marker for the typed
     * number.
     */
    private String discount_Amount = "", card_no = "No Saved";
    /**
     * Sender details filled by retrive_profile; getStripeCustomerIdForAllClone adds each non-empty
     * one to the card request, so they are absent if Pay is pressed before the profile reply
     * arrives.
     */
    private String from__address1, from__address2, from__city, from__country,
            from__state, from__first_name, from__last_name, from__postal_code;
    private EditText edtCardNo, edtCvv, edtPromoCode, edtMonth, edtYear;
    /**
     * Text describing the last attachment request, such as "draft_id: 12", passed to the crash log
     * when an upload response cannot be parsed.
     */
    private String temp_attachment_params;
    /**
     * JSON array string of attachment objects from the Intent, read by
     * AsyncUploadTempLetterAttachmentsForPost and forwarded to HomeActivity after a subscription.
     */
    private String attachmentArray;
    /**
     * Task references are kept so a new upload is only started when the previous one is missing or
     * has FINISHED.
     */
    private AsyncUploadLetterAttachments asyncUploadLetterAttachments;
    /**
     * Raw URI of the last attachment value seen by getLetterImagesUriList.
     */
    private String file_path;
    private AsyncUploadTempLetterAttachments asyncUploadTempLetterAttachments;
    private AsyncUploadTempLetterAttachmentsForPost asyncUploadTempLetterAttachmentsForPost;
    /**
     * True while the card fields show a saved card rather than typed digits; checkForPaymentFlow
     * uses it to skip the customer-id request, because the saved card already supplied
     * stripe_customer_id.
     */
    private boolean isSavedCardSelected = false;
    /**
     * Set to 1 when the user has no credit and back to 0 when a balance is found.
     */
    private int buy_credit_flag = 0;
    //clear card nmbr edttxt
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Any edit that leaves exactly 15 characters, for example one deletion from a 16-character
        // entry, drops the saved-card choice so the next card request sends the typed number
        // rather than the stored one.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 15) {
                card_no = "No Saved";
                isSavedCardSelected = false;
                Log.e(TAG, "::>>>.card no:  " + card_no);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Asks cancel_credit.php to release the credit applied to this checkout and restores the shown
     * price: the coupon price when a coupon is still applied, else the full price. The returned
     * totalcredit is formatted by getAmountInString for the credit label, and the checkbox and the
     * label's underline are reset. A server error shows its message and displays the balance as 0
     * USD.
     */
    private void cancelAppliedCredit() {
        ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/cancel_credit.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ cancelAppliedCredit() Resp:>", "" + response);

                // The progress dialog is closed before parsing so it disappears even when the body
                // is not JSON and the catch below only logs.
                hideProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);

                    if (!haveError) {

                        JSONObject jobjdata = jobj.getJSONObject(Constants.RESPONSEDATA);

                        totalcredit = jobjdata.getString("totalcredit");
                        isCreditApplied = false;

                        // Integer.parseInt throws on a balance that is not a whole number; the
                        // catch then only logs, leaving the price and the label as they were
                        // although isCreditApplied is already false.
                        String rem_credit = ApplicationHelper.getAmountInString(Integer.parseInt(totalcredit));
                        Log.e("PaymentActivity", ":>> " + totalcredit);

                        if (isCouponApplied) {
                            setLetterCost(final_amount_with_coupon);

                            // The promo field stays locked because the coupon is still in force.
                            edtPromoCode.setEnabled(false);
                        } else {
                            setLetterCost(Integer.parseInt(price));
                        }
                        tvCredit.setText(rem_credit + " USD");
                        buy_credit_flag = 0;
                        chkCredit.setChecked(false);
                        //remove under line from text
                        tvCredit.setPaintFlags(tvCredit.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));

                    } else {
                        ApplicationHelper.showToast(activity, jobj.getString(Constants.ERROR_MSG));
                        tvCredit.setText("0 USD");
                        Log.e("PaymentActivity", ":::>>>> no credit stated..");
                        buy_credit_flag = 1;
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
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());

                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        // Each request clears the shared cache and uses a 60-second timeout with zero retries, so
        // Volley does not resend the POST after a timeout; the same three steps close every
        // request method in this class.
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Runs the coupon check only when the network check passes; otherwise a network alert is shown
     * and nothing changes.
     */
    private void checkForCouponApplyFlowWithoutCard() {

        if (Utils.isNetworkAvailable(activity, true, false)) {
            verifyCouponWithoutCard();
        } else
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
    }

    /**
     * Validates the card form in order and stops at the first failure with its own alert: card
     * number present and exactly 16 characters, month present, year of exactly 4 characters, CVV
     * of exactly 3 characters, then the terms box. A typed card goes first to
     * getStripeCustomerIdForAllClone to obtain a customer id; a saved card already carries one
     * from the spinner, so it goes straight to createSubscription for the Home and subcription
     * screens or to makePaymentWithCreditOrCoupon for the others.
     */
    private void checkForPaymentFlow() {

        if (TextUtils.isEmpty(edtCardNo.getText().toString().trim()) || edtCardNo.length() <= 0)
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_cardno));
        else if (edtCardNo.getText().length() != 16)
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_fake_cakrdno));
        else if (TextUtils.isEmpty(edtMonth.getText().toString().trim()) || edtMonth.length() <= 0)
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_month));
        else if (TextUtils.isEmpty(edtYear.getText().toString().trim()) || edtYear.length() <= 0 || edtYear.length() != 4)
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_year));
        else if (TextUtils.isEmpty(edtCvv.getText().toString().trim()) || edtCvv.length() <= 0)
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_insert_cvv));
        else if (edtCvv.getText().length() != 3)
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_length_cvv));
        else if (!chkAgreeTerms.isChecked())
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_terms));
        else {

            if (!isSavedCardSelected) {
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getStripeCustomerIdForAllClone("from_pay");
                } else Utils.showAlert(activity, getString(R.string.app_name),
                        getString(R.string.network_alert));
            } else if (from_screen.equals("subcription") || from_screen.equals("Home")) {
                createSubscription();
            } else {
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    makePaymentWithCreditOrCoupon();
                } else
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
            }
        }

    }

    /**
     * Wipes the four card fields only when they show a saved card, so pressing delete on saved
     * data forces a full re-entry, while typed digits are left to the normal delete; the saved
     * flag is cleared in both cases.
     */
    private void clearEdittextforcarddetails() {

        if (isSavedCardSelected) {
            edtCardNo.setText("");
            edtMonth.setText("");
            edtYear.setText("");
            edtCvv.setText("");
        }

        isSavedCardSelected = false;
    }

    /**
     * Posts a crash report holding the failing endpoint and its parameters as one plain string;
     * the reply is only logged. It is called from the OK button of
     * showDialogforCrashLogwithStringdata.
     */
    private void crashlogemailwithString(final Context context, final String sub_url, final String post_params) {

        Log.e("BaseActivity", "::>>>>crashlog called " + post_params);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/crashlog.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@ crashlog Resp:>", "" + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Errorlist", String.valueOf(error));
                hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());
                params.put("sub_url", sub_url);
                params.put("post_params", post_params);

                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

        queue.add(jsonObjReq);

    }

    /**
     * Wraps a single draft id in the form deleteDraft sends, so "12" becomes {"draft_id":["12"]},
     * and keeps it in idObject; a JSONException is only printed and leaves idObject as built so
     * far.
     */
    private void createJsonforDelete(String draft_id) {

        try {
            idObject = new JSONObject();
            idArray = new JSONArray();

            idArray.put(draft_id);


            idObject.put("draft_id", idArray);

            Log.e(TAG, ":::>>idObject: " + idObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Subscribes the customer in stripe_customer_id to plan_id through
     * new_create_subscription_email.php, adding the promo code and discounted amount when a coupon
     * is applied and the credit amount when credit is applied. Success shows the confirmation
     * dialog with flow "createSubscription", which navigates by from_screen. A server error and a
     * network failure take the same screen-specific fallback: a draft offer for template ids 1 to
     * 4, a return home for the upload_letter flow, a failure dialog otherwise, and for screens
     * other than subcription and Home a draft offer plus a crash-log post.
     */
    private void createSubscription() {
        // One-element holder so getParams, which Volley calls while building the body before
        // sending, can hand the sent parameters to the response callbacks for the crash log.
        final String[] post_param = new String[1];
        ShowProgressDialog(activity, this.getString(R.string.subscription_processing));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/new_create_subscription_email.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ createSubscription() Resp:>", "" + response);

                hideProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);

                    if (!haveError) {

                        JSONObject jsonObject = jobj.getJSONObject("data");
                        // The subscription id is read only to check it is present; a missing key
                        // throws into the catch, which logs and shows no dialog.
                        jsonObject.getString("stripe_subscription_id");
                        // plan_name is the plan_name extra of the launching Intent.
                        showDialog("Payment of your subscription for plan " + plan_name + " has been successful.", "createSubscription");

                    } else {
                        if (from_screen.equals("subcription")) {

                            if (template_id.equals("1") || template_id.equals("2") || template_id.equals("3") || template_id.equals("4")) {

                                showDialogforDraftSave();

                            } else if (flow.equals("upload_letter")) {
                                Intent intent = new Intent(activity, HomeActivity.class);
                                intent.putExtra("from_screen", "way_to_home");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            } else
                                showDialog(getString(R.string.alert_create_subs_fail), "Upload Letter");

                        } else if (from_screen.equals("Home")) {
                            showDialog(getString(R.string.alert_move_pdf_fail), "Upload Letter");
                        } else {
                            showDialogforDraftSave();
                            // post_param[0] was filled by getParams before the request left, so
                            // the crash log carries the exact parameters sent.
                            crashlogemail(activity, "https://letterpost.example/webservice_new/new_create_subscription_email.php", post_param);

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
                hideProgressDialog();
                if (from_screen.equals("subcription")) {

                    if (template_id.equals("1") || template_id.equals("2") || template_id.equals("3") || template_id.equals("4")) {

                        showDialogforDraftSave();

                    } else if (flow.equals("upload_letter")) {
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.putExtra("from_screen", "way_to_home");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    } else
                        showDialog(getString(R.string.alert_create_subs_fail), "Upload Letter");

                } else if (from_screen.equals("Home")) {
                    showDialog(getString(R.string.alert_move_pdf_fail), "Upload Letter");

                } else {
                    showDialogforDraftSave();
                    crashlogemail(activity, "https://letterpost.example/webservice_new/new_create_subscription_email.php", post_param);

                }

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("plan_id", plan_id);
                params.put("stripe_customer_id", stripe_customer_id);
                params.put("user_id", Preferences.getUserId());
                params.put("email_id", Preferences.getUseremail());
                params.put("device_config", ApplicationHelper.getDevice_Config(activity));
                if (isCouponApplied) {

                    params.put(Constants.COUPONCODE, edtPromoCode.getText().toString());
                    params.put("discount_amount", String.valueOf(final_amount_with_coupon));
                }

                if (isCreditApplied) {

                    // discount_Amount holds the amount due in hundredths of a dollar; it is
                    // converted to the display string that is sent as credit.
                    params.put("credit", ApplicationHelper.getAmountInString(Integer.parseInt(discount_Amount)));
                }

                post_param[0] = String.valueOf(params);
                Log.e("!_@@ Parms :", params + "\n\n\npost_params:  " + post_param);

                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Saves the letter as a draft: an existing draft_id is updated through draft_update.php,
     * otherwise template_data.php creates one. The returned draft_id is parsed as an integer and
     * handed to the letter or post attachment task, chosen by from_screen or, for subcription, by
     * template_id (1 and 3 use the letter task, 2 and 4 the post task). Other screens and template
     * ids get no attachment upload and no further dialog.
     */
    private void draftUpload() {

        String URL_API_TEMPLATE_DATA = "";
        String dialog = "";

        if (ApplicationHelper.isStringValid(draft_id)) {

            URL_API_TEMPLATE_DATA = "https://letterpost.example/webservice_new/draft_update.php";
            dialog = getString(R.string.update_draft);
        } else {
            dialog = getString(R.string.saving_as_draft);
            URL_API_TEMPLATE_DATA = "https://letterpost.example/webservice_new/template_data.php";
        }

        ShowProgressDialog(activity, dialog);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, URL_API_TEMPLATE_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ draftUpload Resp:>", "" + response);

                hideProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);

                    if (!haveError) {

                        // Integer.parseInt throws on a non-numeric draft_id, which the catch only
                        // logs, so no upload starts.
                        int darft_id = Integer.parseInt(jobj.getString("draft_id"));

                        Log.e(TAG, ":::>>>>draft_id: " + darft_id);

                        // Only asyncUploadTempLetterAttachments is examined here, so either task
                        // type starts only while that reference is absent or finished.
                        if (asyncUploadTempLetterAttachments == null ||
                                asyncUploadTempLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {

                            if (from_screen.equals("TypeLetter") || from_screen.equals("BusinessLetter")) {
                                asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(activity, darft_id, str_json_data, "from_draft_to_save");
                                asyncUploadTempLetterAttachments.execute();

                            } else if (from_screen.equals("PostCardActivity") || from_screen.equals("GreetingCard")) {
                                asyncUploadTempLetterAttachmentsForPost = new AsyncUploadTempLetterAttachmentsForPost(activity, darft_id, str_json_data, "from_draft_to_save");
                                asyncUploadTempLetterAttachmentsForPost.execute();
                            } else if (from_screen.equals("subcription")) {

                                if (template_id.equals("1") || template_id.equals("3")) {

                                    asyncUploadTempLetterAttachments = new AsyncUploadTempLetterAttachments(activity, darft_id, str_json_data, "from_draft_to_save");
                                    asyncUploadTempLetterAttachments.execute();

                                } else if (template_id.equals("2") || template_id.equals("4")) {

                                    asyncUploadTempLetterAttachmentsForPost = new AsyncUploadTempLetterAttachmentsForPost(activity, darft_id, str_json_data, "from_draft_to_save");
                                    asyncUploadTempLetterAttachmentsForPost.execute();
                                }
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
                // A network failure here only closes the progress dialog; no message is shown.
                hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());
                params.put("template_id", template_id);
                params.put("letter_name", letter_name);
                params.put("data_json", str_json_data);

                // The draft id is added only when updating, so the create endpoint never receives
                // one.
                if (ApplicationHelper.isStringValid(draft_id)) {

                    params.put("draft_id", draft_id);

                }
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Binds the layout widgets, styles the buy link, starts the credit lookup and installs the
     * listeners. It must run after setContentView and before onCreate reads the Intent, because
     * setLetterCost writes to edtMonthlyPlan, which is bound here.
     */
    private void findviews() {

        ivBack = findViewById(R.id.ivBack);
        spSavedCard = findViewById(R.id.spSavedCard);
        llSavedCards = findViewById(R.id.llSavedCards);
        llCardDetails = findViewById(R.id.llCardDetails);
        llBuyCredit = findViewById(R.id.llBuyCredit);

        edtMonthlyPlan = findViewById(R.id.edtMonthlyPlan);
        edtCardNo = findViewById(R.id.edtCardNo);
        edtCvv = findViewById(R.id.edtCvv);
        edtPromoCode = findViewById(R.id.edtPromoCode);
        chkRememberDetails = findViewById(R.id.chkRememberDetails);
        chkAgreeTerms = findViewById(R.id.chkAgreeTerms);
        btnApply = findViewById(R.id.btnApply);
        btnPay = findViewById(R.id.btnPay);
        tvText = findViewById(R.id.tvText);
        edtMonth = findViewById(R.id.edtMonth);
        edtYear = findViewById(R.id.edtYear);
        tvTerms = findViewById(R.id.tvTerms);
        tvBuy = findViewById(R.id.tvBuy);
        tvBuy.setTextColor(Color.parseColor("#ee8f22"));
        tvBuy.setPaintFlags(tvBuy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ivBuyInfo = findViewById(R.id.ivBuyInfo);
        chkCredit = findViewById(R.id.chkCredit);
        tvCredit = findViewById(R.id.tvCredit);
        // Shown until getCreditForUser replaces it with the balance.
        tvCredit.setText("0 Credit");

        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("from_screen", "terms");
                startActivity(intent);
            }
        });

        // onResume also calls getCreditForUser, so opening the screen sends this request twice.
        if (Utils.isNetworkAvailable(activity, true, false))
            getCreditForUser();
        else
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

        chkRememberDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Sent as want_save by getStripeCustomerIdForAllClone.
                want_save = b ? 1 : 0;
            }
        });

        // Checking the box applies credit through verify_credit.php and unchecking releases it
        // through cancel_credit.php; with an empty or "0.0" total_credit the box is forced back
        // off and an alert asks the user to buy credit.
        chkCredit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ApplicationHelper.isEmpty(total_credit) && !total_credit.equals("0.0")) {
                    if (isChecked) {
                        if (!tvCredit.equals("0 USD")) {

                            if (Utils.isNetworkAvailable(activity, true, false)) {
                                Log.e(TAG, ":::>>>chkCredit: else " + price);
                                getAmountAfterCreditApply();
                            } else
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

                        } else
                            Log.e(TAG, "::>>>> if applycredit to 0");

                    } else {
                        if (!tvCredit.equals("0 USD")) {
                            if (Utils.isNetworkAvailable(activity, true, false))
                                cancelAppliedCredit();
                            else
                                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

                        } else
                            Log.e(TAG, "::>>>> if cancelcredit to 0");
                    }

                } else {
                    chkCredit.setChecked(false);
                    Utils.showAlert(activity, getString(R.string.app_name),
                            "You don't have any credit. Please buy some credit.");

                    if (!ApplicationHelper.isEmpty(total_credit))
                        Log.e(TAG, ":::>>>total_credit:  " + total_credit +
                                "<<::>>>isCreditApplied:  " + isCreditApplied);
                }

            }
        });

        edtCardNo.addTextChangedListener(mTextEditorWatcher);

        // Returning false lets the key still reach the field, so a delete press both edits the
        // text and clears any saved-card data.
        edtCardNo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        clearEdittextforcarddetails();
                        break;
                }
                return false;
            }
        });

        edtMonth.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        clearEdittextforcarddetails();
                        break;
                    default:
                        // Once two characters are present, a value of 13 or more, such as "14", is
                        // cleared along with any saved-card data; parseInt expects the field to
                        // hold digits only.
                        if (edtMonth.length() == 2) {

                            if (Integer.parseInt(edtMonth.getText().toString()) >= 13) {

                                Log.e(TAG, "edtmonth if  ::>>");
                                clearEdittextforcarddetails();
                                edtMonth.setText("");
                            }
                        }
                        break;
                }
                return false;
            }

        });
        edtYear.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        clearEdittextforcarddetails();
                        break;
                    default:

                        break;
                }
                return false;
            }

        });
        // All five click targets are handled by onClick in this activity.
        btnApply.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivBuyInfo.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
    }

    /**
     * Asks verify_credit.php how much remains due after the user's credit covers the current
     * charge, which is the coupon price when a coupon is applied and price otherwise. The reply's
     * totalamount becomes discount_Amount: 0 shows a zero charge, under 50 hides the card need by
     * clearing the fields and showing 0, and any other value becomes the new cost. The reply's
     * totalcredit, the balance left, fills remaining_credit, rem_crdt and the credit label.
     */
    private void getAmountAfterCreditApply() {

        ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/verify_credit.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ getAmountAfterCreditApply() Resp:>", "" + response);
                hideProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);

                    if (!haveError) {

                        JSONObject jobjdata = jobj.getJSONObject(Constants.RESPONSEDATA);

                        discount_Amount = jobjdata.getString("totalamount");

                        totalcredit = jobjdata.getString("totalcredit");

                        // The credit covers the whole charge.
                        if (discount_Amount.equals("0")) {

                            String crdtUsed = discount_Amount;
                            edtMonthlyPlan.setText(getString(R.string.charge_usd) + crdtUsed);
                            edtMonthlyPlan.setEnabled(false);

                        } else if (Float.parseFloat(discount_Amount) < 50) {

                            // Amounts from 1 to 49 are not charged to a card, so the card fields
                            // are emptied and the cost shown as 0; onClick then uploads the letter
                            // without the card flow for these.
                            edtCardNo.setText("");
                            edtMonth.setText("");
                            edtYear.setText("");
                            edtCvv.setText("");

                            setLetterCost(Integer.parseInt("0"));
                            Utils.showAlert(activity, getString(R.string.app_name),
                                    "Congratulations!!! eligible for the $0.5 discount.");

                        } else {

                            setLetterCost(Integer.parseInt(discount_Amount));

                        }

                        // The balance is parsed as a double for display and, separately, as an int
                        // for rem_crdt.
                        double d = Double.parseDouble(totalcredit);
                        remaining_credit = String.valueOf(d);

                        // A balance with a fraction fails parseInt; the error is printed and
                        // rem_crdt keeps its previous value.
                        try { rem_crdt = Integer.parseInt(totalcredit);
                            Log.e(TAG, "::>>>rem_crdt: " + rem_crdt); }
                        catch (NumberFormatException e) { e.printStackTrace(); }

                        Log.e(TAG, "::>>>d " + d + "<<>>remaining_credit: " + remaining_credit);

                        // The cents are divided by 100 and shown with two decimals, so a
                        // totalcredit of "1250" is displayed as "12.50 USD".
                        String rem_credit = String.format("%.2f", d / 100);
                        Log.e(TAG, "::>>>rem_credit: " + rem_credit);
                        tvCredit.setText(rem_credit + " USD");

                        isCreditApplied = true;

                    } else {
                        ApplicationHelper.showToast(activity, jobj.getString(Constants.ERROR_MSG));
                        isCreditApplied = false;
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
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_apply_crdt_fail));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());

                if (isCouponApplied) {
                    // cpn_price is the displayed coupon charge that setLetterCost kept;
                    // multiplying by 100 turns it back into hundredths, so a charge shown as 1.25
                    // is sent as "125.0".
                    float charge_amount = (Float.parseFloat(cpn_price) * 100);
                    params.put(Constants.AMOUNT, String.valueOf(charge_amount));
                } else
                    params.put(Constants.AMOUNT, price);

                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Loads the credit balance from get_user_credit.php, which returns hundredths of a dollar. A
     * zero balance leaves the label at 0 USD in the highlight colour and sets the no-credit flag;
     * a server error shows its message and also sets the flag, leaving total_credit as it was.
     */
    private void getCreditForUser() {
        ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/get_user_credit.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ getCreditForUser() Resp:>", "" + response);
                hideProgressDialog();

                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);

                    if (!haveError) {

                        JSONObject jobjdata = jobj.getJSONObject(Constants.RESPONSEDATA);

                        String totalCredit = jobjdata.getString("credit");
                        Log.e(TAG, ":>> " + totalCredit);
                        // A raw credit of "250" becomes 2.5f and is stored as "2.5".
                        float crdt = ((float) Float.parseFloat(totalCredit) / 100);
                        Log.e(TAG, ":>> " + totalCredit + "payable_amount: " + crdt);
                        total_credit = String.valueOf(crdt);

                        // String.valueOf of a zero float gives exactly "0.0", so this text marks
                        // an empty balance here and in the chkCredit listener.
                        if (!total_credit.equals("0.0")) {
                            buy_credit_flag = 0;
                            tvCredit.setText(crdt + " USD");
                        } else {
                            tvCredit.setText("0 USD");
                            tvCredit.setTextColor(Color.parseColor("#ee8f22"));

                            Log.e(TAG, ":::>>>> no credit stated..");
                            buy_credit_flag = 1;
                        }

                    } else {

                        edtPromoCode.setHint("Enter promo code");
                        ApplicationHelper.showToast(activity, jobj.getString(Constants.ERROR_MSG));
                        tvCredit.setText("0 USD");
                        Log.e(TAG, ":::>>>> no credit stated..");
                        buy_credit_flag = 1;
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
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TXTUID, Preferences.getUserId());

                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Sends the card and sender details to get_stripe_customer_id.php to obtain
     * stripe_customer_id, then continues to createSubscription for Home and subcription or to
     * makePaymentWithCreditOrCoupon for every other screen. Three card errors (number, month,
     * year) appear only as a toast so the user can correct the form. Any other server error, or a
     * network failure, falls back by screen to a draft offer, a move-failed dialog or a
     * subscription-failure dialog.
     */
    private void getStripeCustomerIdForAllClone(final String type) {

        ShowProgressDialog(activity, getString(R.string.customer_authentication));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/get_stripe_customer_id.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ getStripeCustomerIdForCredit() Resp:>", "" + response);

                hideProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);

                    // Read before the error flag is tested, so a reply without error_msg throws
                    // even on success and is only logged.
                    String error_msg = jobj.getString("error_msg");

                    if (!haveError) {

                        // Kept in the field so the next request sends this customer id.
                        stripe_customer_id = jobj.getString(Constants.STRIPE_CUSTOMER_ID);

                        if (Utils.isNetworkAvailable(activity, true, false)) {

                            if (from_screen.equals("subcription") || from_screen.equals("Home")) {
                                Log.e(TAG, "::::>>>>createSubscription() method call....");
                                createSubscription();
                            } else if (from_screen.equals("TypeLetter") || from_screen.equals("PostCardActivity") ||
                                    from_screen.equals("BusinessLetter") || from_screen.equals("GreetingCard")) {
                                Log.e(TAG, ":::>>> from_screen TypeLetter. || PostCardActivity || BusinessLetter || GreetingCard.");
                                makePaymentWithCreditOrCoupon();
                            } else makePaymentWithCreditOrCoupon();

                        } else Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

                    } else if (error_msg.equals("Your card number is incorrect.") ||
                            error_msg.equals("Month Not Valid !!!") || error_msg.equals("Your card's expiration year is invalid."))
                        ApplicationHelper.showToast(activity, error_msg);

                    else {

                        if (from_screen.equals("subcription")) {

                            // For subcription, template ids 1 to 4 get the draft offer; other
                            // templates get a failure dialog chosen by the flow.
                            if (!template_id.equals("1") && !template_id.equals("2") && !template_id.equals("3") && !template_id.equals("4")) {

                                if (flow.equals("upload_letter"))
                                    showDialog(getString(R.string.alert_move_pdf_fail), "Upload Letter");

                                else
                                    showDialog(getString(R.string.alert_create_subs_fail), "Upload Letter");

                            } else
                                showDialogforDraftSave();
                        } else if (from_screen.equals("Home")) {
                            showDialog(getString(R.string.alert_move_pdf_fail), "Upload Letter");

                        } else if (from_screen.equals("sending_opt")) {

                            showDialog(getString(R.string.alert_move_pdf_fail), "Upload Letter");

                        } else
                            showDialogforDraftSave();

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

                if (from_screen.equals("subcription")) {

                    if (template_id.equals("1") || template_id.equals("2") ||
                            template_id.equals("3") || template_id.equals("4"))
                        showDialogforDraftSave();

                    else if (flow.equals("upload_letter") || from_screen.equals("sending_opt"))
                        showDialog(getString(R.string.alert_move_pdf_fail), "Upload Letter");

                    else
                        showDialog(getString(R.string.alert_create_subs_fail), "Upload Letter");

                } else if (from_screen.equals("Home")) {

                    showDialog(getString(R.string.alert_move_pdf_fail), "Upload Letter");

                } else
                    showDialogforDraftSave();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The marker means no saved card is in use, so the typed number is sent; after a
                // spinner choice the saved card's stored number is sent instead.
                if (card_no.equals("No Saved"))
                    card_no = edtCardNo.getText().toString().trim();

                params.put("user_id", Preferences.getUserId());
                params.put("card_number", card_no);
                params.put("email", Preferences.getUseremail());
                params.put("exp_year", edtYear.getText().toString().trim());
                params.put("exp_month", edtMonth.getText().toString().trim());
                params.put("cvv", edtCvv.getText().toString().trim());
                params.put("want_save", String.valueOf(want_save));
                params.put("new_build", "1");
                params.put("currency", "usd");

                if (!ApplicationHelper.isEmpty(from__first_name))
                    params.put("name", from__first_name + " " + from__last_name);

                if (!ApplicationHelper.isEmpty(from__address1))
                    params.put("address1", from__address1);

                if (!ApplicationHelper.isEmpty(from__address2))
                    params.put("address2", from__address2);

                if (!ApplicationHelper.isEmpty(from__city))
                    params.put("city", from__city);

                if (!ApplicationHelper.isEmpty(from__state))
                    params.put("state", from__state);

                if (!ApplicationHelper.isEmpty(from__postal_code))
                    params.put("zip", from__postal_code);

                if (!ApplicationHelper.isEmpty(from__country))
                    params.put("country", from__country);

                if (!ApplicationHelper.isEmpty(from_phone))
                    params.put("phone", from_phone);

                // card data stays out of the log
                Log.e("!_@@ Parms :", "" + params.keySet());

                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Method to call api to make payment and upload pdf
     */
    private void makePaymentWithCreditOrCoupon() {
        // The charge request takes its amount from the applied discounts: coupon plus credit sends
        // the amount due with the code and the used credit, coupon alone sends the discounted
        // price, credit alone sends the amount due with the balances, and neither sends the full
        // price. On success stripe_object_id is saved and upload_Pdf runs; a server error shows
        // its message, and every failure posts a crash log and offers to save a draft.
        final String[] post_param = new String[1];

        ShowProgressDialog(activity, getString(R.string.payment_processing));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/stripe_charge_credit_coupon.php",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@ makePayment() Resp:>", "" + response);

                        hideProgressDialog();
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // This reply is read with the literal key "error" rather than
                            // Constants.ERROR.
                            boolean haveError = jobj.getBoolean("error");

                            String error_msg = jobj.getString("error_msg");

                            if (!haveError) {

                                String stripe_object = jobj.getString("stripe_object");
                                // upload_Pdf and the later file upload send this value as
                                // payment_id, and a failed upload uses it for the refund.
                                stripe_object_id = jobj.getString("stripe_object_id");
                                Log.e(TAG, ":::>>>stripe_object: " + stripe_object + "stripe_object_id: " + stripe_object_id);

                                if (Utils.isNetworkAvailable(activity, true, false))
                                    upload_Pdf();
                                else
                                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

                            } else {
                                ApplicationHelper.showToast(activity, error_msg);
                                crashlogemail(activity, "https://letterpost.example/webservice_new/stripe_charge_credit_coupon.php", post_param);
                                showDialogforDraftSave();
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
                crashlogemail(activity, "https://letterpost.example/webservice_new/stripe_charge_credit_coupon.php", post_param);
                showDialogforDraftSave();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("stripe_customer_id", stripe_customer_id);

                params.put("user_id", Preferences.getUserId());
                params.put("device_config", ApplicationHelper.getDevice_Config(activity));

                // A single space is sent when temp_id is null; only the template screens and the
                // letter_via_email flow set it.
                params.put("temp_id", temp_id != null ? temp_id : " ");

                if (isCouponApplied && isCreditApplied) {
                    // total_credit is in dollars, so it is scaled back to hundredths and rounded,
                    // e.g. "2.5" gives 250.0, sent as "250.0".
                    float rem_crdt = Math.round(Float.valueOf(Float.parseFloat(total_credit) * 100).floatValue());
                    params.put("couponcode", edtPromoCode.getText().toString().trim());
                    params.put("amount", String.valueOf(discount_Amount));
                    params.put("used_credit", String.valueOf(rem_crdt));

                } else if (isCouponApplied) {
                    params.put("couponcode", edtPromoCode.getText().toString().trim());
                    params.put("amount", String.valueOf(final_amount_with_coupon));
                } else if (isCreditApplied) {

                    String use_crdt = discount_Amount;
                    float rem_crdt = Math.round(Float.valueOf(Float.parseFloat(total_credit) * 100).floatValue());

                    params.put("amount", use_crdt);
                    // totalcredit is the balance left as returned by verify_credit.php.
                    params.put("credit", totalcredit);
                    params.put("used_credit", String.valueOf(rem_crdt));

                } else
                    params.put("amount", price);


                post_param[0] = String.valueOf(params);
                Log.e("!_@@ Parms :", params + "\n\n\npost_params:   " + post_param[0]);

                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);
    }

    /**
     * Method to call api when you choose temp Letter flow
     */
    private void movePdfTempToPermanent(final String letter_id, final String temp_id) {
        // Moves the uploaded temporary letter to the permanent letter record through
        // move_temp_to_permanent.php. On success a letter that came from a draft (id_avail "yes")
        // has that draft deleted, which then shows the payment-done dialog; otherwise the dialog
        // shows at once. Both kinds of failure post the sent parameters to crashlogwithStringdata
        // and offer to save a draft.
        final String[] post_param = new String[1];
        ShowProgressDialog(activity, getString(R.string.payment_processing));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/move_temp_to_permanent.php",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@ makePayment() Resp:>", "" + response);

                        hideProgressDialog();
                        try {
                            JSONObject jobj = new JSONObject(response);
                            boolean haveError = jobj.getBoolean(Constants.ERROR);

                            if (!haveError) {

                                // id_avail is set by the template screens that are the only
                                // callers of this method through upload_Pdf.
                                if (id_avail.equals("yes")) {

                                    if (Utils.isNetworkAvailable(activity, true, false))
                                        deleteDraft();
                                    else
                                        Utils.showAlert(activity, getString(R.string.app_name),
                                                getString(R.string.network_alert));

                                } else
                                    showDialog(getString(R.string.payment_done_msg), "AsyncUploadLetterAttachments");

                            } else {
                                crashlogwithStringdata(activity, "https://letterpost.example/webservice_new/move_temp_to_permanent.php", post_param[0]);
                                showDialogforDraftSave();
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
                crashlogwithStringdata(activity, "https://letterpost.example/webservice_new/move_temp_to_permanent.php", post_param[0]);

                showDialogforDraftSave();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put("letter_id", letter_id);
                params.put("temp_id", temp_id);

                post_param[0] = String.valueOf(params);
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);
    }

    /**
     * Fetches the user's profile and keeps the sender name, phone and address for the card
     * request. It shows no progress dialog and runs alongside the saved-card request; on a server
     * error flag the fields stay unset.
     */
    private void retrive_profile() {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/retrieve_profile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Profile Resp:>", "" + response);

                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);
                    String error_message = jobj.getString(Constants.ERROR_MSG);
                    if (!haveError) {

                        JSONObject jobjdata = jobj.getJSONObject(Constants.RESPONSEDATA);

                        String id = jobjdata.getString("id");

                        from__first_name = jobjdata.getString("first_name");
                        from__last_name = jobjdata.getString("last_name");
                        String email = jobjdata.getString("email");
                        from_phone = jobjdata.getString("phone");
                        from__address1 = jobjdata.getString("address1");
                        from__address2 = jobjdata.getString("address2");
                        from__city = jobjdata.getString("city");
                        from__state = jobjdata.getString("state");
                        from__postal_code = jobjdata.getString("postal_code");
                        from__country = jobjdata.getString("country");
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
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);
    }

    /**
     * Loads saved cards, appending each to actuallist and a spinner label of four asterisks, the
     * last four characters of the number, two spaces and month/year. Each card also overwrites the
     * visible card fields and sets the saved flag, so after the loop the form shows the last card
     * listed. An empty body hides the saved-card section; a reply that yields no cards also hides
     * it and moves the card form down with a 50-pixel top margin.
     */
    private void retrive_save_card_clone() {

        ShowProgressDialog(activity, getString(R.string.retrieving_card_list));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/retrieve_save_card_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                Log.e("!_@@ Save Card Resp:>", "" + response);

                hideProgressDialog();
                try {

                    // Checked before parsing because an empty body would make the JSONObject
                    // constructor throw.
                    if (!ApplicationHelper.isStringValid(response)) {
                        llSavedCards.setVisibility(View.GONE);
                        return;
                    }
                    final JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);
                    String error_message = jobj.getString(Constants.ERROR_MSG);

                    if (!haveError) {
                        JSONArray jsonArray = jobj.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            SaveCardBean info = new SaveCardBean();

                            String postal_code = jsonObject.getString("city");
                            String city = jsonObject.getString("country");
                            String country = jsonObject.getString("state");
                            String state = jsonObject.getString("addressline1");
                            String addressline2 = jsonObject.getString("addressline2");
                            String postalcode = jsonObject.getString("postalcode");
                            String email = jsonObject.getString("email_id");
                            String phone = jsonObject.getString("phone");
                            String brand = jsonObject.getString("brand");
                            String exp_month = jsonObject.getString("exp_month");
                            String exp_year = jsonObject.getString("exp_year");
                            String card_number = jsonObject.getString("card_number");
                            String wallet = jsonObject.getString("wallet");

                            // Math.max keeps numbers shorter than four characters whole, so "123"
                            // stays "123" while "1234567890123456" gives "3456".
                            String substring = card_number.substring(Math.max(card_number.length() - 4, 0));

                            String stripe_customer_id = jsonObject.getString("stripe_customer_id");

                            String payment_type = jsonObject.getString("payment_type");

                            String card_id = jsonObject.getString("card_id");
                            String user_id = jsonObject.getString("user_id");
                            String date = jsonObject.getString("date");

                            info.setCard_id(card_id);
                            info.setUser_id(user_id);
                            info.setDate(date);
                            info.setAddress_city(postal_code);
                            info.setAddress_country(city);
                            info.setAddress_state(country);
                            info.setAddress_line1(state);
                            info.setAddress_line2(addressline2);
                            info.setAddress_postal_code(postalcode);
                            info.setEmail(email);
                            info.setPhone(phone);
                            info.setCard_brand(brand);
                            info.setExp_month(exp_month);
                            info.setExp_year(exp_year);
                            info.setCard_number(card_number);
                            info.setCreated(date);
                            info.setCustomer_id(stripe_customer_id);
                            info.setType(payment_type);
                            info.setWallet(wallet);

                            actuallist.add(info);

                            spinnerlist.add("****" + substring + "  " + exp_month + "/" + exp_year);
                            Log.e(TAG, "::>>>>savedcards to show.....");

                            // Twelve asterisks precede the stored number; a later spinner
                            // selection rewrites these fields the same way.
                            edtCardNo.setText("************" + card_number);
                            edtMonth.setText(exp_month);
                            edtYear.setText(exp_year);
                            isSavedCardSelected = true;
                        }
                        // Setting the adapter lets the listener installed in onCreate map each
                        // position back to actuallist.
                        ArrayAdapter aa = new ArrayAdapter(activity, R.layout.spinner_item, spinnerlist);
                        spSavedCard.setAdapter(aa);
                    } else {
                        Log.e("SaveCardFragmet", "::>>currently live key is active...you are retreiving test card");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here also skips the empty-list layout change below.
                    return;
                }

                try {
                    // Reached after a server error flag as well, since that path adds no cards.
                    if (spinnerlist.size() == 0) {
                        Log.e(TAG, ":::>>>size: " + spinnerlist.size());

                        llSavedCards.setVisibility(View.GONE);
                        setMargins(llCardDetails, 10, 50, 10, 10);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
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
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Uploads one draft attachment as multipart form data (draft_id and uploaded_file) to
     * draft_image_upload.php and returns the response body, or the exception message when building
     * or sending fails. The call blocks, so it has to run off the main thread, as it does from the
     * upload task's doInBackground. The part's filename is the text after the last slash, so
     * ".../scan.jpg" gives "scan.jpg".
     */
    private String sendDraftFileToServerHttp3(Context context, String url_path, String f_name, String id) {
        String returnstr;
        Log.e(TAG, "sendDraftFileToServerHttp3");
        Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + url_path);
        final String file = url_path.substring(url_path.lastIndexOf("/") + 1);
        Log.e(TAG, "sendDraftFileToServerHttp3 file  : " + file);

        try {

            SocketFactory sf = SocketFactory.getDefault();
            Socket socket = sf.createSocket();
            socket.setKeepAlive(true);
            socket.close();

            // No automatic retry, and the timeouts from Constants bound how long the background
            // task can wait on a stalled connection.
            OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(sf)
                    .retryOnConnectionFailure(false)
                    .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                    .build();

            String mimetype = null;
            // The MIME type and the File both come from the real path resolved from the URI, not
            // from the URI text itself.
            mimetype = ApplicationHelper.getMimeType(context, ApplicationHelper.getRealPathFromURI(context, Uri.parse(url_path)));

            Log.e(TAG, "sendDraftFileToServerHttp3() mimetype " + mimetype);

            File f = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(url_path))));
            Log.e(TAG, "sendDraftFileToServerHttp3() file path " + f.getAbsolutePath());

            RequestBody inputFilerP = RequestBody.create(MediaType.parse(mimetype), f);
            RequestBody letterbody = RequestBody.create(MediaType.parse("text/*"), id);


            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("draft_id", id, letterbody)
                    .addFormDataPart("uploaded_file", file, inputFilerP)
                    .build();

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://letterpost.example/webservice_new/draft_image_upload.php")
                    .post(requestBody)
                    .build();

            try {

                // execute() is synchronous and the whole body is read into a string.
                returnstr = client.newCall(request).execute().body().string();
                Log.e(TAG, "sendDraftFileToServerHttp3() response " + returnstr);

            } catch (Exception ex) {

                // The message can be null; the callers' response checks treat a null or empty
                // string as a failed upload.
                returnstr = ex.getLocalizedMessage();
                Log.e(TAG, "sendDraftFileToServerHttp3() ws Exception " + returnstr);
                ex.printStackTrace();
            }

        } catch (Exception ex) {

            returnstr = ex.getLocalizedMessage();
            Log.e(TAG, "sendDraftFileToServerHttp3() Exception " + returnstr);
            ex.printStackTrace();

        }

        return returnstr;
    }

    /**
     * Posts the paid letter file to image_upload.php with letter_id, device_config and the charge
     * id from stripe_object_id, returning the body or an exception message. Like the draft upload
     * it blocks, and AsyncUploadLetterAttachments calls it from doInBackground.
     */
    private String sendFileToServerHttp3(Context context, String url_path, String id) {
        String returnstr;
        Log.e(TAG, "sendFileToServerHttp3()");
        Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + url_path);
        Log.e(TAG, ":::>>>upload_pdf.....stripe_object_id: " + stripe_object_id);

        final String file = url_path.substring(url_path.lastIndexOf("/") + 1);
        Log.e(TAG, "sendFileToServerHttp3() file txtCard : " + file);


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

            String mimetype = null;
            mimetype = ApplicationHelper.getMimeType(context, ApplicationHelper.getRealPathFromURI(context, Uri.parse(url_path)));

            Log.e(TAG, "sendFileToServerHttp3() mimetype " + mimetype);

            File f = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(url_path))));
            Log.e(TAG, "sendFileToServerHttp3() file path " + f.getAbsolutePath());

            RequestBody inputFilerP = RequestBody.create(MediaType.parse(mimetype), f);
            RequestBody letterbody = RequestBody.create(MediaType.parse("text/*"), id);
            // stripe_object_id has to be set, by the charge reply or by upload_Pdf, before this
            // runs.
            RequestBody stripe_object = RequestBody.create(MediaType.parse("text/*"), stripe_object_id);
            RequestBody device_Config = RequestBody.create(MediaType.parse("text/*"), ApplicationHelper.getDevice_Config(activity));


            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("letter_id", id, letterbody)
                    .addFormDataPart("uploaded_file", file, inputFilerP)
                    .addFormDataPart("device_config", ApplicationHelper.getDevice_Config(activity), device_Config)
                    .addFormDataPart("payment_id", stripe_object_id, stripe_object)
                    .build();

            Log.e(TAG, ":::::>>>>letter_id: " + id + "\nfilename: " + file + "\nfilebody: " + inputFilerP + "\nletter_body: "
                    + letterbody + "\nstripe_object_id: " + stripe_object_id);

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://letterpost.example/webservice_new/image_upload.php")
                    .post(requestBody)
                    .build();

            try {

                returnstr = client.newCall(request).execute().body().string();
                Log.e(TAG, "sendFileToServerHttp3() response " + returnstr);

            } catch (Exception ex) {

                returnstr = ex.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() ws Exception " + returnstr);
                ex.printStackTrace();
            }

        } catch (Exception ex) {

            returnstr = ex.getLocalizedMessage();
            Log.e(TAG, "sendFileToServerHttp3() Exception " + returnstr);
            ex.printStackTrace();

        }

        return returnstr;
    }

    /**
     * Posts a temporary attachment to upload_temp_attachment.php under temp_id, naming the part
     * with the given name plus the source file's extension, so name "att1" with ".../photo.png"
     * gives "att1.png". A source name with no dot makes substring throw, and the outer catch
     * returns that message.
     */
    private String sendFileToServerHttp3(Context context, String url_path, String name, int temp_id) {
        String returnstr;

        Log.e(TAG, "sendFileToServerHttp3()");
        Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + url_path);
        Log.e(TAG, "sendFileToServerHttp3() fileNameInServer " + name);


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

            String fullFileName = url_path.substring(url_path.lastIndexOf("/") + 1);
            Log.e(TAG, "sendFileToServerHttp3() file_name " + fullFileName);

            String fileNameInServerRoot = name;
            String extension = fullFileName.substring(fullFileName.lastIndexOf("."));
            String fileNameInServer = fileNameInServerRoot.concat(extension);

            String real_uri = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(url_path));
            String suburl = real_uri.substring(0, real_uri.lastIndexOf("/") + 1);

            Log.e(TAG, "sendFileToServerHttp3() isContentUrl changed " + real_uri + " filesdir " + context.getFilesDir().toString()
                    + " suburl " + suburl);

            File f = ApplicationHelper.getFileFromUri(context, Uri.parse(real_uri));
            Log.e(TAG, "sendFileToServerHttp3() file path " + f.getCanonicalPath());

            RequestBody inputFilerP = RequestBody.create(MediaType.parse("image"), f);
            RequestBody letterbody = RequestBody.create(MediaType.parse("text"), String.valueOf(temp_id));

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("temp_id", String.valueOf(temp_id), letterbody)
                    .addFormDataPart("file", fileNameInServer, inputFilerP)
                    .build();

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://letterpost.example/webservice_new/upload_temp_attachment.php")
                    .post(requestBody)
                    .build();

            try {

                returnstr = client.newCall(request).execute().body().string();
                Log.e(TAG, "sendFileToServerHttp3() response " + returnstr);

            } catch (Exception ex) {

                returnstr = ex.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() ws Exception " + returnstr);
                ex.printStackTrace();
            }

        } catch (Exception ex) {

            returnstr = ex.getLocalizedMessage();
            Log.e(TAG, "sendFileToServerHttp3() Exception " + returnstr);
            ex.printStackTrace();

        }

        return returnstr;
    }

    /**
     * Handles the Cancel state of the apply button. With a coupon applied it clears the code,
     * shows the full price and, when credit is also applied, asks verify_credit.php again against
     * that price. With only credit applied it releases the credit and resets the button to "Use"
     * without waiting for the reply.
     */
    private void setCancelButtonClickedData() {
        if (isCouponApplied) {
            try {
                btnApply.setText("Apply");
                isCouponApplied = false;
                edtPromoCode.setText("");
                edtPromoCode.setEnabled(true);

                Log.e(TAG, ":::>>>value: " + (price_value - amnt_of_cpn));
                // price is the original charge from the Intent, so the coupon's effect is dropped
                // entirely.
                setLetterCost(Integer.parseInt(price));

                if (isCreditApplied) {
                    if (Utils.isNetworkAvailable(activity, true, false))
                        getAmountAfterCreditApply();
                    else
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (isCreditApplied) {

            if (Utils.isNetworkAvailable(activity, true, false)) {
                cancelAppliedCredit();
                btnApply.setText("Use");
                edtPromoCode.setText("");
                edtPromoCode.setEnabled(true);
            } else
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
        }
    }

    /**
     * Shows amount, in hundredths of a dollar and formatted by getAmountInString, as the charge
     * and locks the field. The first call on this screen records price_value. While a coupon or
     * credit is applied the formatted string is also kept in cpn_price, which
     * getAmountAfterCreditApply scales back by 100.
     */
    private void setLetterCost(int amount) {
        Log.e(TAG, "setLetterCost() amount " + amount);
        this.amount = amount;

        if (!firstPrice) {
            price_value = this.amount;
            firstPrice = true;
            Log.e(TAG, "::>>>price_value: " + price_value);
        }

        String crdtUsed = ApplicationHelper.getAmountInString(amount);

        edtMonthlyPlan.setText(getString(R.string.charge_usd) + crdtUsed);
        edtMonthlyPlan.setEnabled(false);

        if (isCouponApplied || isCreditApplied)
            cpn_price = crdtUsed;

        Log.e(TAG, "loadinitdata() amount " + amount);
    }

    /**
     * Values are pixels; a view whose layout params carry no margins is left unchanged.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Shows a message that cannot be cancelled and routes its OK button by flow.
     * "createSubscription" goes home for the Home screen and, for subcription, starts HomeActivity
     * with the letter's extras for the upload_letter or letter_via_email flow, doing nothing for
     * any other combination. "AsyncUploadLetterAttachments", "deleteLetter", "stripeRefund" and
     * "Upload Letter" clear the stack to HomeActivity with from_screen "way_to_home" and finish;
     * any other flow only closes the dialog.
     */
    private void showDialog(String msg, final String flow) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(msg);
        // Not cancelable, so the user has to press OK and the routing below always runs.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent;
                if (flow.equals("createSubscription")) {

                    if (!from_screen.equals("Home")) {

                        if (from_screen.equals("subcription")) {
                            intent = new Intent(activity, HomeActivity.class);
                            // CLEAR_TOP returns to an existing HomeActivity instead of stacking a
                            // new one above this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("from_screen", "subscription_done");
                            intent.putExtra("letter_name", letter_name);
                            intent.putExtra("stamp", stamp);
                            intent.putExtra("country", country);
                            intent.putExtra("city", city);
                            intent.putExtra("emailJsonAry", emailJsonAry);
                            intent.putExtra("mode_type", mode_type);
                            intent.putExtra("schedule", schedule);
                            intent.putExtra("want_reminder", want_reminder);

                            // the activity's own flow, not the dialog's
                            if (PaymentActivity.this.flow.equals("upload_letter")) {

                                intent.putExtra("path_to_upload_file", path_to_upload_file);
                                intent.putExtra("pagecount", pagecount);
                                intent.putExtra("via_type", via_type);
                                intent.putExtra("template_id", template_id);
                                intent.putExtra("flow", "upload_letter");

                                startActivity(intent);
                                finish();

                                Log.e(TAG, ":::>>>>email_jsonary " + emailJsonAry + "\nUpload: " + path_to_upload_file);

                            } else if (PaymentActivity.this.flow.equals("letter_via_email")) {

                                intent.putExtra("via_type", "email");
                                intent.putExtra("template_id", template_id);
                                intent.putExtra("template_title", template_title);
                                intent.putExtra("temp_id", temp_id);
                                intent.putExtra("attachmentArray", attachmentArray);
                                intent.putExtra("str_json_data", str_json_data);
                                intent.putExtra("flow", "letter_via_email");
                                // The draft id travels on only when the letter came from a draft.
                                if (id_avail.equals("yes")) {
                                    intent.putExtra("draft_id", draft_id);
                                    intent.putExtra("id_avail", "yes");
                                } else intent.putExtra("id_avail", "no");


                                startActivity(intent);
                                finish();

                                Log.e(TAG, ":::>>>>email_jsonary " + emailJsonAry);

                            }
                        }
                        // Returning here skips the way_to_home extras below, also when neither
                        // flow matched and no activity was started.
                        return;
                    } else
                        intent = new Intent(activity, HomeActivity.class);

                } else if (flow.equals("AsyncUploadLetterAttachments") || flow.equals("deleteLetter")
                        || flow.equals("stripeRefund")) {

                    intent = new Intent(activity, HomeActivity.class);

                } else {

                    if (flow.equals("Upload Letter")) {

                        intent = new Intent(activity, HomeActivity.class);

                    } else {
                        return;
                    }
                }

                // Every path that reaches here gets the same extras, flags and finish.
                intent.putExtra("from_screen", "way_to_home");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Offers to save the letter as a draft after a failed step; OK runs draftUpload when the
     * network is available. The sending_opt screen gets the move-failed dialog instead, whose OK
     * sends the user home.
     */
    private void showDialogforDraftSave() {
        if (from_screen.equals("sending_opt")) {
            showDialog(getString(R.string.alert_move_pdf_fail), "Upload Letter");
            return;
        }
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.alert_draft_save_on_payment));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (Utils.isNetworkAvailable(activity, true, false))
                    draftUpload();
                else
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Confirms that the draft and its attachments were saved and returns home; the attachment
     * tasks call it when no upload broke.
     */
    private void showDraftDialogOnPayment() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.alert_draft_saved_on_payment));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("from_screen", "way_to_home");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Method to call api to upload the letter details after payment
     */
    private void upload_Pdf() {
        // Records the letter after payment through template_upload.php, then template screens move
        // the temporary letter with movePdfTempToPermanent while other screens upload
        // path_to_upload_file in AsyncUploadLetterAttachments. The payment fields depend on the
        // case: a charge of at least 50 cents sends amountflag "0"; otherwise the credit and
        // coupon branches send amountflag "1" with the credit figures and the code; with neither
        // applied only the ids are sent. Failures post a crash log and offer a draft.
        final String[] post_param = new String[1];
        ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/template_upload.php",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@ upload_Pdf() Resp:>", "" + response);

                        hideProgressDialog();
                        try {
                            JSONObject jobj = new JSONObject(response);
                            boolean haveError = jobj.getBoolean(Constants.ERROR);

                            if (!haveError) {

                                JSONArray jsonArray = jobj.getJSONArray("data");
                                String letter_id = "";

                                // Each element overwrites letter_id, so
                                // [{"letter_id":"7"},{"letter_id":"9"}] yields "9" and an empty
                                // array leaves "".
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonobj = jsonArray.getJSONObject(i);
                                    letter_id = jsonobj.getString("letter_id");
                                }

                                if (from_screen.equals("TypeLetter") || from_screen.equals("PostCardActivity") ||
                                        from_screen.equals("BusinessLetter") || from_screen.equals("GreetingCard")) {
                                    Log.e(TAG, "::::>>> movePdfTempToPermanent");
                                    movePdfTempToPermanent(letter_id, temp_id);

                                } else {
                                    Log.e(TAG, ":::>>>upload_pdf.....stripe_object_id: " + stripe_object_id);

                                    // A task still running keeps a second upload from starting.
                                    if (asyncUploadLetterAttachments == null || asyncUploadLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {

                                        asyncUploadLetterAttachments = new AsyncUploadLetterAttachments(activity, letter_id, stripe_object_id);
                                        if (asyncUploadLetterAttachments != null)
                                            asyncUploadLetterAttachments.execute();
                                    }
                                }
                            } else {
                                crashlogwithStringdata(activity, "https://letterpost.example/webservice_new/template_upload.php", post_param[0]);
                                showDialogforDraftSave();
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

                // The error alert and the draft offer are both shown, one above the other.
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_template_upload_fail));
                crashlogwithStringdata(activity, "https://letterpost.example/webservice_new/template_upload.php", post_param[0]);
                showDialogforDraftSave();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // schedule date sent in seconds; today is used when none was chosen
                long schedule_seconds;
                // Calendar.set with the current year, month and day keeps the current clock time,
                // so schedule_date becomes now in milliseconds and stays stored in the field.
                if (schedule_date == 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    schedule_date = calendar.getTimeInMillis();
                    Log.e(TAG, "loadinitdata()......." + schedule_date);
                    schedule_seconds = schedule_date;
                    // A value longer than 10 digits is taken as milliseconds and divided by 1000,
                    // so a 13-digit reading becomes a 10-digit count of seconds.
                    if (String.valueOf(schedule_date).length() > 10)
                        schedule_seconds = (schedule_date / 1000);
                } else
                    schedule_seconds = schedule_date;

                Calendar now = Calendar.getInstance();
                long current_date = now.getTimeInMillis();
                // The same conversion to seconds; the result is sent as both current_date and
                // date.
                if (String.valueOf(current_date).length() > 10)
                    current_date = (current_date / 1000);

                params.put("user_id", Preferences.getUserId());
                params.put("template_id", template_id);
                params.put("template_title", template_title);
                params.put("current_date", String.valueOf(current_date));
                params.put("letter_name", letter_name);
                params.put("date", String.valueOf(current_date));
                params.put("schedule_date", String.valueOf(schedule_seconds));
                params.put("via_type", via_type);
                params.put("want_reminder", want_reminder);
                params.put("recipient_list", jsonStr);
                params.put("country", country);
                params.put("city", city);
                params.put("showStamp", stamp);
                params.put("mode_type", mode_type);
                params.put("device_config", ApplicationHelper.getDevice_Config(activity));

                // n is between 0 and 99 and only builds the temp_Android_ id used when
                // stripe_object_id is empty.
                Random rnd = new Random();
                int n = rnd.nextInt(100);
                String payment_id;
                boolean charge_acc_to_crd;

                // discount_Amount is divided by 100 and rounded to whole dollars, so "49" gives 0
                // while "50" and "149" give 1; the 0.50 test below therefore matches amounts under
                // 50, and an empty discount_Amount gives 0.
                float pay_amt = (ApplicationHelper.isStringValid(discount_Amount)) ?
                        Math.round(Float.valueOf((Float.parseFloat(discount_Amount)) / 100).floatValue()) : 0.0f;

                // A card charge is recorded only when at least 50 remained due after the
                // discounts; smaller amounts fall to the credit and coupon branches.
                if (discount_Amount.equals("0") || pay_amt < 0.50)
                    charge_acc_to_crd = false;
                else charge_acc_to_crd = true;

                if (charge_acc_to_crd) {

                    params.put("amountflag", "0");

                    // Without a charge id a temp_Android_ id is sent and stripe_object_id becomes
                    // "temp_" plus the same number, which the file upload then sends as
                    // payment_id.
                    if (!ApplicationHelper.isStringValid(stripe_object_id)) {

                        params.put("payment_id", "temp_Android_" + n);
                        stripe_object_id = "temp_" + n;
                        payment_id = "temp_Android_" + n;

                    } else {
                        // With a charge id, payment_id carries the charge and the
                        // stripe_customer_id parameter below carries the customer.
                        payment_id = stripe_customer_id;
                        params.put("payment_id", stripe_object_id);
                    }

                } else if (isCreditApplied && isCouponApplied) {

                    float rem_crdt = Math.round(Float.valueOf(Float.parseFloat(total_credit) * 100).floatValue());
                    // Credit used, in hundredths: the starting balance minus what
                    // verify_credit.php left, so 250.0 minus "100.0" gives 150.0.
                    Float used_crdt = rem_crdt - Float.parseFloat(remaining_credit);

                    params.put("amountflag", "1");
                    params.put("credit", totalcredit);
                    params.put("remaining_credit", remaining_credit);
                    params.put("total_credit", String.valueOf(rem_crdt));
                    params.put("used_credit", String.valueOf(used_crdt));

                    params.put("couponcode", edtPromoCode.getText().toString().trim());


                    if (!ApplicationHelper.isStringValid(stripe_object_id)) {

                        params.put("payment_id", "temp_Android_" + n);
                        payment_id = "temp_Android_" + n;

                    } else {
                        payment_id = stripe_customer_id;
                        params.put("payment_id", stripe_object_id);
                    }


                } else if (isCreditApplied) {


                    float rem_crdt = Math.round(Float.valueOf(Float.parseFloat(total_credit) * 100).floatValue());
                    Float used_crdt = rem_crdt - Float.parseFloat(remaining_credit);

                    params.put("amountflag", "1");
                    params.put("credit", totalcredit);
                    params.put("remaining_credit", remaining_credit);
                    params.put("total_credit", String.valueOf(rem_crdt));
                    params.put("used_credit", String.valueOf(used_crdt));


                    if (!ApplicationHelper.isStringValid(stripe_object_id)) {
                        params.put("payment_id", "temp_Android_" + n);
                        payment_id = "temp_Android_" + n;

                    } else {
                        payment_id = stripe_customer_id;
                        params.put("payment_id", stripe_object_id);
                    }

                } else if (isCouponApplied) {

                    params.put("amountflag", "1");
                    params.put("couponcode", edtPromoCode.getText().toString().trim());


                    if (!ApplicationHelper.isStringValid(stripe_object_id)) {

                        params.put("payment_id", "temp_Android_" + n);
                        payment_id = "temp_Android_" + n;

                    } else {
                        payment_id = stripe_customer_id;
                        params.put("payment_id", stripe_object_id);
                    }

                } else {

                    // Reached with no discount applied; unlike the first branch no amountflag is
                    // sent.
                    if (!ApplicationHelper.isStringValid(stripe_object_id)) {

                        payment_id = "temp_Android_" + n;
                        params.put("payment_id", payment_id);
                        stripe_object_id = "temp_" + n;

                    } else {
                        payment_id = stripe_customer_id;
                        params.put("payment_id", stripe_object_id);
                    }
                }

                // Either the customer id or the same temp_Android_ id that went out as payment_id.
                params.put("stripe_customer_id", payment_id);

                post_param[0] = String.valueOf(params);
                Log.e("!_@@ Parms :", params + "\n\n\npost_params:   " + post_param[0]);

                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Checks the promo code with apply_coupon.php against the price, or against the amount still
     * due when credit is applied. The returned amount_after_discount becomes
     * final_amount_with_coupon and discount_Amount: 0 shows a zero charge, below 50 clears the
     * card fields and shows 0, and anything else becomes the new cost. On success the button turns
     * to Cancel and the code is locked; a rejected code shows the server message and leaves
     * isCouponApplied false.
     */
    private void verifyCouponWithoutCard() {

        ShowProgressDialog(activity, getString(R.string.verifying_your_coupon));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/apply_coupon.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ verifyCouponWithoutCard() Resp:>", "" + response);

                hideProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);

                    String error_msg = jobj.getString(Constants.ERROR_MSG);

                    if (!haveError) {
                        // getInt throws when the value is not a number, and the catch leaves the
                        // coupon unapplied.
                        final_amount_with_coupon = jobj.getInt("amount_after_discount");
                        isCouponApplied = true;
                        amnt_of_cpn = final_amount_with_coupon;

                        if (final_amount_with_coupon == 0) {

                            discount_Amount = "0";
                            edtMonthlyPlan.setText(getString(R.string.charge_usd) + discount_Amount);
                            edtMonthlyPlan.setEnabled(false);

                        } else {
                            discount_Amount = String.valueOf(final_amount_with_coupon);

                            if (Float.parseFloat(discount_Amount) < 50) {

                                edtCardNo.setText("");
                                edtMonth.setText("");
                                edtYear.setText("");
                                edtCvv.setText("");
                                Utils.showAlert(activity, getString(R.string.app_name),
                                        "Congratulations!!! eligible for the $0.5 discount.");
                                setLetterCost(Integer.parseInt("0"));

                            } else setLetterCost(final_amount_with_coupon);
                        }

                        // onClick reads this label to send the next tap to
                        // setCancelButtonClickedData.
                        btnApply.setText("Cancel");
                        edtPromoCode.setEnabled(false);
                        Log.e(TAG, "loadinitdata() amount " + final_amount_with_coupon + "\namnt_of_cpn: " +
                                amnt_of_cpn + "disount_amt: " + discount_Amount);

                    } else {
                        isCouponApplied = false;
                        Utils.showAlert(activity, getString(R.string.app_name), error_msg);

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
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_verify_cpn_fail));

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("couponid", edtPromoCode.getText().toString().trim());
                // With credit applied the coupon is checked against what the credit left due, so
                // the two discounts stack.
                params.put("amount", isCreditApplied ? discount_Amount : price);

                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);
    }

    /**
     * Posts a crash report with the failing endpoint and the recorded parameters; Arrays.toString
     * wraps the single entry in brackets, as in "[{amount=250, user_id=…}]". The reply is only
     * logged, and a failure closes any progress dialog still open.
     */
    public void crashlogemail(final Context context, final String sub_url, final String[] post_params) {

        Log.e(TAG, "::>>>>crashlog called " + Arrays.toString(post_params));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/crashlog.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("!_@@ crashlog Resp:>", "" + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Errorlist", String.valueOf(error));
                hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());
                params.put("sub_url", sub_url);
                params.put("post_params", Arrays.toString(post_params));

                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

        queue.add(jsonObjReq);

    }

    /**
     * Deletes the draft this letter was sent from, once movePdfTempToPermanent has succeeded.
     * Success shows the payment-done dialog; a server error flag leaves only the closed progress
     * dialog, with no message.
     */
    public void deleteDraft() {

        ShowProgressDialog(activity, getString(R.string.removing_draft));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/delete_draft.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ deleteDraft() Resp:>", "" + response);

                hideProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    boolean haveError = jobj.getBoolean(Constants.ERROR);

                    if (!haveError)
                        showDialog(getString(R.string.payment_done_msg), "AsyncUploadLetterAttachments");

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
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Built inside getParams, so idObject is rebuilt from the current draft_id each
                // time Volley makes the body.
                createJsonforDelete(draft_id);

                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put("draft_id", idObject.toString());
                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Deletes letters on the server after a refund; letter_id is the JSON array string built by
     * getLettterIdJsonArray. Any reply that parses as JSON shows the payment-done dialog with flow
     * deleteLetter, which returns home; a body that is not JSON is only logged.
     */
    public void deleteLetter(final String letter_id) {

        ShowProgressDialog(activity, getString(R.string.please_wait));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/delete_letter.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ deleteLetter Resp:>", "" + response);

                hideProgressDialog();
                try {
                    new JSONObject(response);

                    showDialog(getString(R.string.payment_done_msg), "deleteLetter");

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
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put(Constants.TXTUSERID, Preferences.getUserId());
                params.put("letter_id", letter_id);

                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }

    /**
     * Reads the "attachments" array from the letter JSON, where each object maps keys to
     * attachment URIs, resolves every URI to a real path and maps that path to itself, so a file
     * listed twice is uploaded once. It returns null for empty input, a missing or empty array, or
     * an error before the map exists; a later error returns the entries gathered so far.
     */
    public HashMap<String, String> getLetterImagesUriList(Context crnt_context, String str_json_data) {

        Log.e(TAG, "getLetterImagesUriList()");
        if (TextUtils.isEmpty(str_json_data)) {
            Log.e(TAG, "getLetterImagesUriList() letter image uri null or empty");
            return null;
        }

        // maps each attachment's real path to itself
        HashMap<String, String> uriMap = null;
        try {

            JSONObject jobjattachdetails = new JSONObject(str_json_data);

            // get JsonArray holding url hash maps
            JSONArray jobjattach = null;
            if (jobjattachdetails.has("attachments"))
                jobjattach = jobjattachdetails.getJSONArray("attachments");
            else return null;

            if (jobjattach == null || jobjattach.length() < 1) {
                Log.e(TAG, "getLetterImagesUriList() jobjattach null or empty");
                return null;
            }

            uriMap = new HashMap<>();
            for (int i = 0; i < jobjattach.length(); i++) {

                JSONObject imagejson = jobjattach.getJSONObject(i);
                if (imagejson == null)
                    continue;

                // iterate through keys
                Iterator<String> keys = imagejson.keys();
                if (keys == null)
                    continue;

                while (keys.hasNext()) {

                    final String key = keys.next();
                    String uri = imagejson.getString(key);
                    Log.e(TAG, "getLetterImagesUriList() key " + key + " url " + uri);
                    file_path = uri;
                    // The real path replaces the URI so the same file reached through different
                    // URIs ends up under one key.
                    uri = ApplicationHelper.getRealPathFromURI(activity, Uri.parse(uri));
                    Log.e(TAG, "getLetterImagesUriList() url path " + uri);

                    String fileName = Uri.parse(uri).getLastPathSegment();
                    // A last segment without a dot makes substring throw, which ends the loop and
                    // returns the map gathered before this entry.
                    fileName = fileName.substring(0, fileName.lastIndexOf('.'));

                    uriMap.put(uri, uri);
                }
            }

            return uriMap;
        } catch (Exception e) {
            Log.e(TAG, "getLetterImagesUriList() Exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return uriMap;
    }

    /**
     * Routes the registered taps: back closes the screen; Apply either cancels the current
     * discount or checks the code; Pay chooses between the card flow and a direct letter upload;
     * Buy opens the credit purchase in HomeActivity; the info icon shows a tooltip under the
     * credit row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                finish();

                break;
            case R.id.btnApply:

                // The button text is the state: "Cancel" after a coupon is accepted, "Apply" or
                // "Use" otherwise.
                if (btnApply.getText().toString().equals("Cancel"))
                    setCancelButtonClickedData();

                else {
                    float pay_amt = (ApplicationHelper.isStringValid(discount_Amount)) ?
                            Math.round((Float.parseFloat(discount_Amount)) / 100) : 0;

                    // With credit already bringing the charge under 50, or to 0, a further coupon
                    // is refused; without credit the code is checked whatever the discount.
                    if (discount_Amount.equals("0") || pay_amt < 0.50) {

                        if (isCreditApplied) {
                            edtPromoCode.setText("");
                            Utils.showAlert(activity, getString(R.string.app_name),
                                    "There is no valid amount to apply this coupon");

                        } else checkForCouponApplyFlowWithoutCard();
                    } else checkForCouponApplyFlowWithoutCard();
                }

                break;

            case R.id.btnPay:

                int selected_item = spSavedCard.getSelectedItemPosition();
                String amnt = edtMonthlyPlan.getText().toString().trim();
                String cpn = edtPromoCode.getText().toString().trim();

                if (isCreditApplied || isCouponApplied) {
                    float pay_amt = (ApplicationHelper.isStringValid(discount_Amount)) ?
                            Math.round(Float.valueOf((Float.parseFloat(discount_Amount)) / 100).floatValue()) : 0.0f;

                    // With a discount in force, 50 or more still needs the card form; below that
                    // the letter is uploaded straight away after the terms check, with no card
                    // request.
                    if (Float.parseFloat(discount_Amount) >= 50) {

                        checkForPaymentFlow();
                        return;
                    }
                    if (!chkAgreeTerms.isChecked()) {

                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_terms));
                    } else {
                        if (Utils.isNetworkAvailable(activity, true, false))
                            upload_Pdf();
                        else
                            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
                    }
                } else checkForPaymentFlow();

                break;

            case R.id.tvBuy:

                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("from_screen", "buy_credit");
                startActivity(intent);

                break;

            case R.id.ivBuyInfo:
                // The tooltip sits below the credit row and closes on any touch.
                new SimpleTooltip.Builder(this)
                        .anchorView(llBuyCredit)
                        .text("You can buy credits from here.")
                        .gravity(Gravity.BOTTOM)
                        .animated(true)
                        .dismissOnOutsideTouch(true)
                        .dismissOnInsideTouch(true)
                        .textColor(Color.WHITE)
                        .build()
                        .show();
                break;
        }
    }

    /**
     * Inflates the layout, binds widgets and reads the Intent by from_screen, each case setting
     * the fields its later requests need and usually the initial cost; an unknown from_screen
     * reads nothing more. It then fetches the profile and saved cards, wires the saved-card
     * spinner and hides the credit widgets for the Home and subcription screens.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_payment);
        activity = PaymentActivity.this;

        findviews();

        // Every later branch in this class compares from_screen against these same case strings.
        from_screen = getIntent().getStringExtra("from_screen");

        switch (from_screen) {

            case "Home":

                plan_id = getIntent().getStringExtra("plan_id");
                plan_name = getIntent().getStringExtra("plan_name");
                price = getIntent().getStringExtra("price");

                tvText.setText(plan_name);
                setLetterCost(Integer.parseInt(price));
                break;

            case "subcription":

                flow = getIntent().getStringExtra("flow");
                letter_name = getIntent().getStringExtra("letter_name");
                stamp = getIntent().getStringExtra("stamp");
                country = getIntent().getStringExtra("country");
                city = getIntent().getStringExtra("city");
                emailJsonAry = getIntent().getStringExtra("emailJsonAry");
                via_type = getIntent().getStringExtra("via_type");
                mode_type = getIntent().getStringExtra("mode_type");
                want_reminder = getIntent().getStringExtra("want_reminder");
                schedule = getIntent().getLongExtra("schedule", 0);
                template_id = getIntent().getStringExtra("template_id");
                plan_id = getIntent().getStringExtra("plan_id");
                plan_name = getIntent().getStringExtra("plan_name");
                price = getIntent().getStringExtra("price");

                // Only the upload_letter and letter_via_email flows reach setLetterCost; any other
                // flow breaks out first, leaving the cost and title unset.
                if (flow.equals("upload_letter")) {

                    path_to_upload_file = getIntent().getStringExtra("path_to_upload_file");
                    pagecount = getIntent().getStringExtra("pagecount");

                } else if (flow.equals("letter_via_email")) {

                    template_title = getIntent().getStringExtra("template_title");
                    temp_id = getIntent().getStringExtra("temp_id");
                    id_avail = getIntent().getStringExtra("id_avail");
                    str_json_data = getIntent().getStringExtra("str_json_data");
                    attachmentArray = getIntent().getStringExtra("attachmentArray");

                    Log.e(TAG, "::>>>>template_id" + template_id);

                    // draft_id is read only when the letter came from a draft, so draftUpload
                    // otherwise creates a new draft.
                    if (id_avail.equals("yes"))
                        draft_id = getIntent().getStringExtra("draft_id");
                } else
                    break;

                setLetterCost(Integer.parseInt(price));
                tvText.setText(plan_name);
                break;

            case "sending_opt":

                letter_name = getIntent().getStringExtra("letter_name");
                jsonStr = getIntent().getStringExtra("jsonStr");
                path_to_upload_file = getIntent().getStringExtra("path_to_upload_file");
                stamp = getIntent().getStringExtra("stamp");
                country = getIntent().getStringExtra("country");
                city = getIntent().getStringExtra("city");
                pagecount = getIntent().getStringExtra("pagecount");
                price = getIntent().getStringExtra("price");
                mode_type = getIntent().getStringExtra("mode_type");
                via_type = getIntent().getStringExtra("via_type");
                want_reminder = getIntent().getStringExtra("want_reminder");
                // The same "schedule" extra feeds schedule_date here, while the subcription case
                // keeps it in schedule.
                schedule_date = getIntent().getLongExtra("schedule", 0);
                template_id = getIntent().getStringExtra("template_id");
                template_title = getIntent().getStringExtra("template_title");

                tvText.setText("Upload Letter");
                setLetterCost(Integer.parseInt(price));
                break;

            case "TypeLetter":
            case "BusinessLetter":
            case "GreetingCard":
            case "PostCardActivity":

                letter_name = getIntent().getStringExtra("letter_name");
                stamp = getIntent().getStringExtra("stamp");
                country = getIntent().getStringExtra("country");
                city = getIntent().getStringExtra("city");
                via_type = getIntent().getStringExtra("via_type");
                want_reminder = getIntent().getStringExtra("want_reminder");
                schedule_date = getIntent().getLongExtra("schedule", 0);
                temp_id = getIntent().getStringExtra("temp_id");
                template_id = getIntent().getStringExtra("template_id");
                template_title = getIntent().getStringExtra("template_title");
                jsonStr = getIntent().getStringExtra("jsonStr");
                pagecount = getIntent().getStringExtra("pagecount");
                price = getIntent().getStringExtra("price");
                mode_type = getIntent().getStringExtra("mode_type");
                // Defaults to 0 and only feeds the summary label.
                address_size = getIntent().getIntExtra("address_size", 0);
                id_avail = getIntent().getStringExtra("id_avail");
                str_json_data = getIntent().getStringExtra("str_json_data");

                if (id_avail.equals("yes"))
                    draft_id = getIntent().getStringExtra("draft_id");

                if (from_screen.equals("PostCardActivity")) {

                    attachmentArray = getIntent().getStringExtra("attachmentArray");

                    tvText.setText("PostCard with " + pagecount + " page(s) for " + address_size + " recipient(s)");

                } else if (from_screen.equals("GreetingCard")) {

                    attachmentArray = getIntent().getStringExtra("attachmentArray");
                    tvText.setText("Greeting Card with " + pagecount + " page(s) for " + address_size + " recipient(s)");

                } else
                    tvText.setText("Letter with " + pagecount + " page(s) for " + address_size + " recipient(s)");

                // Each of these four screens sets the price before this call, which parses it as
                // an integer.
                setLetterCost(Integer.parseInt(price));
                Log.e(TAG, ":::>>>>> " + temp_id + "\ntemplate_id: " + template_id + "\njsonStr:" + jsonStr + "\n" + price + "\n" + address_size);
                Log.e(TAG, ":::>>>>>letter_name: " + letter_name);

                break;

        }

        Log.e(TAG, "::::>>> stamp on payment scrn.." +
                stamp + "\nwant_reminder: " + want_reminder + "\nschedule_date: " + schedule_date + "\n" + plan_id);

        // Both requests start together; their replies may arrive in either order.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            retrive_profile();
            retrive_save_card_clone();

        } else
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

        // Choosing a saved card shows its masked number and expiry, sets the saved flag and takes
        // the card's customer id, so checkForPaymentFlow can skip the customer-id request and
        // card_no carries the stored number.
        spSavedCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String paymentid = actuallist.get(position).getCard_number();
                card_no = actuallist.get(position).getCard_number();
                String substring = paymentid.substring(Math.max(paymentid.length() - 4, 0));

                Log.e(TAG, ":::>>>soSavedCards:   word: " + paymentid + " cardno: " + card_no + " substring: " + substring);

                isSavedCardSelected = true;
                edtCardNo.setText("************" + actuallist.get(position).getCard_number());
                edtMonth.setText(actuallist.get(position).getExp_month());
                edtYear.setText(actuallist.get(position).getExp_year());
                stripe_customer_id = actuallist.get(position).getCustomer_id();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e(TAG, ":::>>spSavedCard::>>> ");

                isSavedCardSelected = false;
            }
        });

        // Plan purchases from these two screens do not offer credit, so its widgets are hidden.
        if (from_screen.equals("Home") || from_screen.equals("subcription")) {

            chkCredit.setVisibility(View.GONE);
            tvCredit.setVisibility(View.GONE);
            llBuyCredit.setVisibility(View.GONE);
        }

    }

    /**
     * Stops the shared queue's dispatchers when the screen is destroyed; the queue exists only if
     * a request was made.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Builds the queue on the first call with the application context, so the queue does not hold
     * this activity, and returns that same queue afterwards.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    /**
     * Refreshes the credit balance on each resume, for example after returning from the credit
     * purchase opened by the Buy link.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Utils.isNetworkAvailable(activity, true, false))
            getCreditForUser();
        else
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

    }

    /**
     * Shows msg and, on OK, posts the string parameters to the crash log; the dialog can be
     * cancelled, and dismissing it that way sends nothing.
     */
    public void showDialogforCrashLogwithStringdata(final Context context, final String msg, final String sub_url, final String post_param) {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(getString(R.string.app_name));

        dialog.setMessage(msg);
        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                crashlogemailwithString(activity, sub_url, post_param);
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Asks dynamicrefund.php to refund the whole charge (refund_all true, amount "0"), adding the
     * coupon code when one is set. On success the refund id is shown in a toast and the letter is
     * deleted. A server error shows the payment-done dialog with flow stripeRefund, which returns
     * home.
     */
    public void stripeRefund(final String charge_id, final String letter_id, final String coupon_code) {

        ShowProgressDialog(activity, getString(R.string.refunding));

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "https://letterpost.example/webservice_new/dynamicrefund.php", new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ stripeRefund Resp:>", "" + response);

                hideProgressDialog();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    boolean haveError = jsonObject.getBoolean(Constants.ERROR);

                    if (!haveError) {

                        Log.i(TAG, "onPostExecute() jsonObject haveError " + haveError);

                        String refund_id = jsonObject.getString("refund_id");
                        String amnt = jsonObject.getString("refund_amount");
                        ApplicationHelper.showToast(activity, "Your Refund Id for this payment is " + refund_id);

                        Log.e(TAG, "::>>>>refundid: " + refund_id + "amount: " + amnt);

                        ArrayList<Integer> letter_ids = new ArrayList<>();
                        // Integer.valueOf needs a numeric letter_id; a parse failure is only
                        // logged and the letter is not deleted.
                        letter_ids.add(Integer.valueOf(letter_id));

                        String letter_id_json = ApplicationHelper.getLettterIdJsonArray(letter_ids);

                        deleteLetter(letter_id_json);

                    } else {
                        showDialog(getString(R.string.payment_done_msg), "stripeRefund");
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
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", Preferences.getUserId());
                params.put("charge_id", charge_id);
                params.put("email", Preferences.getUseremail());
                params.put("amount", "0");
                // refund_all is sent as the text "true".
                params.put("refund_all", String.valueOf(true));

                if (ApplicationHelper.isStringValid(coupon_code))
                    params.put("couponcode", coupon_code);

                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        RequestQueue queue = getRequestQueue();
        queue.getCache().clear();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(jsonObjReq);

    }


    /**
     * Uploads each attachment of a draft to draft_image_upload.php in the background, stopping at
     * the first response that is not OK, and then confirms the draft or reports the failure. The
     * attachment paths are collected in the constructor, so getLetterImagesUriList runs on the
     * thread that creates the task.
     */
    private class AsyncUploadTempLetterAttachments extends AsyncTask<Void, Void, Boolean> {

        private final String TAG = "AsyncUploadTempLetterAttach";
        private ProgressDialog progressDialog;
        private Context crnt_context;
        private int crnt_temp_id;
        private String responseString;
        /**
         * Null or empty when the letter JSON lists no attachments.
         */
        private HashMap<String, String> imagesUriMapList;
        private String from_where;
        /**
         * Set when an upload fails; onPostExecute decides success from this flag, not from the
         * returned Boolean.
         */
        private boolean isBreaked = false;


        public AsyncUploadTempLetterAttachments(Context context, int temp_id, String jsonStr, String from_where) {
            Log.e(TAG, "AsyncUploadTempLetterAttachments()" + jsonStr);

            this.crnt_context = context;
            this.crnt_temp_id = temp_id;
            this.imagesUriMapList = getLetterImagesUriList(crnt_context, jsonStr);
            this.from_where = from_where;
        }

        /**
         * Accepts a response only when it is non-empty JSON whose error field is false. Empty text
         * or an empty object shows a toast; unparseable text, such as an exception message
         * returned by the upload, or a missing error or error_msg key shows an alert and posts a
         * crash log with temp_attachment_params.
         */
        private boolean isResponseOk(String response) {
            Log.e(TAG, "isResponseOk()");
            if (TextUtils.isEmpty(response)) {
                Log.e(TAG, "isResponseOk() response null or empty");
                ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                return false;
            }

            try {
                final JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.length() < 1) {
                    Log.e(TAG, "isResponseOk() response json null or empty");
                    ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                    return false;
                } else {

                    final boolean isError = jsonObject.getBoolean("error");
                    final String errMsg = jsonObject.getString("error_msg");
                    if (isError) {
                        Log.e(TAG, "isResponseOk() response json error : " + errMsg);
                    }

                    return !isError;
                }
            } catch (Exception e) {
                final String errMsg = e.getLocalizedMessage();

                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
                new BaseActivity().crashlogwithStringdata(activity, "https://letterpost.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                Log.e(TAG, "isResponseOk() esception error : " + errMsg);
                e.printStackTrace();

                return false;
            }
        }

        /**
         * Same draft upload as the activity's method of this name; calls from this task resolve to
         * this copy.
         */
        private String sendDraftFileToServerHttp3(Context context, String url_path, String f_name, String id) {
            String returnstr;
            Log.e(TAG, "sendDraftFileToServerHttp3");
            Log.e(TAG, "sendDraftFileToServerHttp3 sourceUrl " + url_path);

            final String file = url_path.substring(url_path.lastIndexOf("/") + 1);
            Log.e(TAG, "sendDraftFileToServerHttp3 file  : " + file);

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

                String mimetype = null;
                mimetype = ApplicationHelper.getMimeType(context, ApplicationHelper.getRealPathFromURI(context, Uri.parse(url_path)));

                Log.e(TAG, "sendDraftFileToServerHttp3() mimetype " + mimetype);

                File f = ApplicationHelper.getFileFromUri(context, Uri.parse(ApplicationHelper.getRealPathFromURI(context, Uri.parse(url_path))));
                Log.e(TAG, "sendDraftFileToServerHttp3() file path " + f.getAbsolutePath());

                RequestBody inputFilerP = RequestBody.create(MediaType.parse(mimetype), f);
                RequestBody letterbody = RequestBody.create(MediaType.parse("text/*"), id);


                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("draft_id", id, letterbody)
                        .addFormDataPart("uploaded_file", file, inputFilerP)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://letterpost.example/webservice_new/draft_image_upload.php")
                        .post(requestBody)
                        .build();

                try {

                    returnstr = client.newCall(request).execute().body().string();
                    Log.e(TAG, "sendDraftFileToServerHttp3() response " + returnstr);

                } catch (Exception ex) {

                    returnstr = ex.getLocalizedMessage();
                    Log.e(TAG, "sendDraftFileToServerHttp3() ws Exception " + returnstr);
                    ex.printStackTrace();
                }

            } catch (Exception ex) {

                returnstr = ex.getLocalizedMessage();
                Log.e(TAG, "sendDraftFileToServerHttp3() Exception " + returnstr);
                ex.printStackTrace();

            }

            return returnstr;
        }

        /**
         * With no attachments it returns false without setting isBreaked, so onPostExecute still
         * shows the draft-saved dialog. Otherwise each entry is uploaded in turn; key and value
         * are the same real path.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.e(TAG, "doInBackground()");

            try {
                // check
                if (imagesUriMapList == null || imagesUriMapList.size() < 1) {
                    return false;
                }

                try {
                    // upload each attachment, stopping at the first failed response
                    for (Map.Entry<String, String> uriMap : imagesUriMapList.entrySet()) {
                        responseString = sendDraftFileToServerHttp3(crnt_context, uriMap.getValue(), uriMap.getKey(), String.valueOf(crnt_temp_id));

                        // Recorded after each upload so a failing check can name the draft in the
                        // crash log.
                        temp_attachment_params = "draft_id: " + crnt_temp_id;

                        if (!isResponseOk(responseString)) {
                            isBreaked = true;
                            break;
                        }
                    }

                    return !isBreaked;

                } catch (Exception e) {
                    isBreaked = true;
                    responseString = e.getLocalizedMessage();
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
                    new BaseActivity().crashlogwithStringdata(activity, "https://letterpost.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                    Log.e(TAG, "doInBackground() while exception : " + responseString);
                    e.printStackTrace();
                }

            } catch (Exception e) {
                responseString = e.getLocalizedMessage();

                Log.e(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute() result " + result);
            Log.e(TAG, "onPostExecute() response " + responseString);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A failed upload leaves the draft saved on the server, but only the failure alert is
            // shown.
            if (isBreaked)
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
            else
                showDraftDialogOnPayment();

        }

        /**
         * A cancelled task reports the upload as failed.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
        }

        /**
         * Shows a progress dialog that cannot be cancelled before the uploads start; onPostExecute
         * closes it.
         */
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
    }

    /**
     * Uploads the paid letter file to image_upload.php for crnt_letter_id and settles the outcome
     * from the reply. A reply with error false shows the payment-done dialog; error true requests
     * a refund of the charge; a reply that is not JSON shows an alert, a crash-log dialog and the
     * draft offer.
     */
    private class AsyncUploadLetterAttachments extends AsyncTask<Void, Void, Boolean> {

        private final String TAG = "AsyncUploadLetterAttach";
        private ProgressDialog progressDialog;
        private Context crnt_context;
        private String crnt_letter_id, crnt_charge_id;
        private String responseString, post_params;

        public AsyncUploadLetterAttachments(Context context, String crnt_letter_id, String crnt_charge_id) {

            Log.e(TAG, "AsyncUploadLetterDetails()");

            this.crnt_context = context;
            this.crnt_letter_id = crnt_letter_id;
            this.crnt_charge_id = crnt_charge_id;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.e(TAG, "doInBackground()");

            try {

                Log.e(TAG, ":::>>>upload_pdf.....stripe_object_id: " + stripe_object_id);

                // path_to_upload_file is set only by the sending_opt screen and the upload_letter
                // subscription flow.
                responseString = sendFileToServerHttp3(crnt_context, path_to_upload_file, crnt_letter_id);
                Log.e(TAG, ":::>>>responseString:   " + responseString);

                // The result is always false; onPostExecute ignores it and reads responseString.
                return false;
            } catch (Exception e) {
                responseString = e.getLocalizedMessage();

                Log.i(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute() result " + result);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            try {
                // responseString may hold an exception message or null, which fails here and leads
                // to the catch below.
                JSONObject jobj = new JSONObject(responseString);
                boolean haveError = jobj.getBoolean(Constants.ERROR);

                if (!haveError) {

                    // Passes through showDialog to a clear-stack return home.
                    showDialog(getString(R.string.payment_done_msg), "AsyncUploadLetterAttachments");

                } else {
                    // upload failed after payment, so the charge is refunded
                    if (Utils.isNetworkAvailable(activity, true, false))
                        stripeRefund(stripe_object_id, crnt_letter_id, edtPromoCode.getText().toString());

                    else
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));

                }
            } catch (Exception e) {
                e.printStackTrace();

                Utils.showAlert(activity, getString(R.string.app_name),
                        getString(R.string.alert_image_upload_fail));
                // Built by joining the pieces as they stand, for the crash-log dialog.
                post_params = "{payment_id: " + stripe_object_id + Constants.TXTUSERID +
                        Preferences.getUserId() + "letter_id: " + crnt_letter_id +
                        "device_config: " + ApplicationHelper.getDevice_Config(activity) + "}";
                // The crash-log dialog and the draft offer are both shown, one above the other.
                showDialogforCrashLogwithStringdata(activity, getString(R.string.alert_image_upload_fail),
                        "https://letterpost.example/webservice_new/image_upload.php", post_params);
                showDialogforDraftSave();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e(TAG, "onPreExecute()");
            progressDialog = new ProgressDialog(crnt_context);
            progressDialog.setMessage(getString(R.string.uploading_letter));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();
        }
    }

    /**
     * Uploads the attachments listed in the activity's attachmentArray for postcards and greeting
     * cards, sending each through the temporary or the draft endpoint chosen by from_where, and
     * stops at the first reply that is not OK.
     */
    private class AsyncUploadTempLetterAttachmentsForPost extends AsyncTask<Void, Void, Boolean> {

        private final String TAG = "AsyncUploadTempLetterAttachForPost";
        private ProgressDialog progressDialog;
        private Context crnt_context;
        private int crnt_temp_id;
        private String responseString, crnt_json_data, from_where;
        private HashMap<String, String> imagesUriMapList;
        private boolean isBreaked = false;


        public AsyncUploadTempLetterAttachmentsForPost(Context context, int temp_id, String data_json, String from_where) {
            Log.i(TAG, "AsyncUploadTempLetterAttachments()");

            this.crnt_context = context;
            this.crnt_temp_id = temp_id;
            this.crnt_json_data = data_json;
            this.imagesUriMapList = getLetterImagesUriList(crnt_context, crnt_json_data);
            this.from_where = from_where;
        }

        /**
         * Same checks as the letter task's version, but it also toasts the server's error text and
         * picks the crash-log endpoint from from_where.
         */
        private boolean isResponseOk(String response) {
            Log.i(TAG, "isResponseOk()");

            if (TextUtils.isEmpty(response)) {
                Log.e(TAG, "isResponseOk() response null or empty");
                ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                return false;
            }

            try {
                final JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.length() < 1) {
                    Log.e(TAG, "isResponseOk() response json null or empty");
                    ApplicationHelper.showToast(crnt_context, "Error in Upload letter ");
                    return false;
                } else {

                    final boolean isError = jsonObject.getBoolean("error");
                    final String errMsg = jsonObject.getString("error_msg");

                    if (isError) {
                        Log.e(TAG, "isResponseOk() response json error : " + errMsg);
                        ApplicationHelper.showToast(crnt_context, errMsg);
                    }

                    return !isError;
                }
            } catch (Exception e) {
                final String errMsg = e.getLocalizedMessage();

                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));

                if (from_where.equals("from_upload")) {
                    new BaseActivity().crashlogwithStringdata(activity, "https://letterpost.example/webservice_new/upload_temp_attachment.php", temp_attachment_params);

                } else if (from_where.equals("from_draft_to_save")) {
                    new BaseActivity().crashlogwithStringdata(activity, "https://letterpost.example/webservice_new/draft_image_upload.php", temp_attachment_params);
                }

                Log.e(TAG, "isResponseOk() esception error : " + errMsg);
                e.printStackTrace();

                ApplicationHelper.showToast(crnt_context, errMsg);

                return false;
            }
        }

        /**
         * Each array element is an object whose keys name files and whose values are their URIs,
         * and every key is uploaded in turn. An empty attachmentArray returns at once without
         * setting the failure flag, so the draft-saved dialog still shows. The result is always
         * false; onPostExecute reads isBreaked.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.i(TAG, "doInBackground()");

            try {
                // check
                if (TextUtils.isEmpty(attachmentArray) || attachmentArray.length() <= 0) {
                    return false;
                }

                // The JSON is parsed here, on the background thread; a malformed string throws
                // into the catch below.
                JSONArray mJSONArray = new JSONArray(attachmentArray);

                for (int i = 0; i < mJSONArray.length(); i++) {
                    final JSONObject mJsnObj = mJSONArray.getJSONObject(i);

                    Iterator<String> file_name = mJsnObj.keys();
                    Log.e(TAG, ":::>>keys " + file_name.toString() + "::>>>i " + i + "Ary:" + mJSONArray.length());

                    while (file_name.hasNext()) {
                        final String key = file_name.next();
                        Log.e(TAG, "key::>> " + key + "value: " + mJsnObj.get(key));


                        if (from_where.equals("from_upload")) {

                            // "from_upload" posts to the temporary attachment endpoint under the
                            // key's name; this activity creates the task only with
                            // "from_draft_to_save".
                            responseString = sendFileToServerHttp3(crnt_context, String.valueOf(mJsnObj.get(key)), key, crnt_temp_id);
                            temp_attachment_params = "temp_id: " + crnt_temp_id;

                        } else if (from_where.equals("from_draft_to_save")) {
                            // Resolves to the activity's sendDraftFileToServerHttp3, since this
                            // task has no copy of its own.
                            responseString = sendDraftFileToServerHttp3(crnt_context, String.valueOf(mJsnObj.get(key)), key, String.valueOf(crnt_temp_id));

                            temp_attachment_params = "draft_id: " + crnt_temp_id;
                        }

                        // Returning here stops the remaining keys and array elements as well.
                        if (!isResponseOk(responseString)) {
                            isBreaked = true;
                            return false;
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception, including a parse failure of attachmentArray, counts as a failed
                // upload.
                isBreaked = true;
                responseString = e.getLocalizedMessage();

                Log.e(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                Log.e(TAG, "doInBackground() response " + responseString);

            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute() result " + result);
            Log.e(TAG, "onPostExecute() response " + responseString);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Success and failure are told apart only by isBreaked, as in the letter task.
            if (isBreaked)
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_image_upload_fail));
            else
                showDraftDialogOnPayment();
        }

        /**
         * Shows a progress dialog that cannot be cancelled; onPostExecute closes it after the last
         * upload.
         */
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
    }
}
