/*
 * Lists a user's saved payment cards in a RecyclerView and lets each one be deleted through a web
 * service. Each row shows the brand image, the last four digits behind a fixed mask, and the
 * expiry date. The row's delete icon opens a confirm dialog whose OK button calls
 * delete_save_card_clone. Both delete methods show a progress dialog, POST form fields with
 * Volley, and hide the dialog in either listener. When the reply's error field is the string
 * "false", they ask the owning SaveCardFragment to reload. The context is cast to Activity
 * throughout, so the adapter must be built with an Activity.
 */
package com.dorvolor.lettrix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.BaseActivity;
import com.dorvolor.lettrix.common.CardType;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.fragment.SaveCardFragment;
import com.dorvolor.lettrix.model.SaveCardBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SaveCardAdapter extends RecyclerView.Adapter<SaveCardAdapter.MyViewHolder> {

    private static final String TAG = "SaveCardAdapter";
    /**
     * The constructor stores the caller's list itself, so rows follow whatever the caller puts in
     * it, and getItemCount and getParams both read it live.
     */
    private ArrayList<SaveCardBean> saveCardBeanList;
    private Context ctx;
    /**
     * Holds only the most recently bound row; each onBindViewHolder call overwrites it, so it does
     * not track any particular card.
     */
    private SaveCardBean bean;
    /**
     * Receives the reload call after a successful delete; each delete method calls a different
     * reload method on it.
     */
    private SaveCardFragment fragment;

    @SuppressLint("LongLogTag")
    public SaveCardAdapter(Context ctx, ArrayList<SaveCardBean> saveCardBeanList, SaveCardFragment fragment) {
        this.ctx = ctx;
        this.saveCardBeanList = saveCardBeanList;
        this.fragment = fragment;
        Log.e(TAG, "SaveCardAdapter...");
    }

    //------- Delete_save_card...
    private void delete_save_card(int position) {
        // Sends user_id, card_id and the Stripe customer id from getStripe_customer_id for the row
        // at position, then on success shows a toast and reloads through retrive_save_card.
        String url = "https://api.example/webservice_new/delete_stripe_card_details.php";
        // The cast throws ClassCastException if ctx is not an Activity; both the success and the
        // error listener hide this dialog, so every reply path closes it.
        BaseActivity.ShowProgressDialog((Activity) ctx, ctx.getString(R.string.please_wait));

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Delete Save Card Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                try {
                    // A reply that is not JSON, or that lacks either key, throws here and lands in
                    // the catch below; the progress dialog is already hidden, but the user sees no
                    // message.
                    JSONObject jsonObject = new JSONObject(response);
                    String error_status = jsonObject.getString(Constants.ERROR);
                    String error_msg = jsonObject.getString(Constants.ERROR_MSG);

                    // Success is signalled by the error field being the literal string "false";
                    // any other value, such as "true", shows the server's error_msg in an alert
                    // instead.
                    if (error_status.equals("false")) {
                        Toast.makeText(ctx, "Card has been Deleted....", Toast.LENGTH_LONG).show();
                        fragment.retrive_save_card();
                    } else {
                        Utils.showAlert((Activity) ctx, ctx.getString(R.string.app_name), error_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.hideProgressDialog();
                Utils.showAlert((Activity) ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so position is looked up in
                // the list at send time, and the row must still be at that index then.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());
                params.put("card_id", saveCardBeanList.get(position).getCard_id());
                params.put(Constants.STRIPE_CUSTOMER_ID, saveCardBeanList.get(position).getStripe_customer_id());

                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        // A new queue is built for each call here, unlike the clone method, which takes its queue
        // from BaseActivity.
        RequestQueue requestQueue = Volley.newRequestQueue(ctx);
        requestQueue.getCache().clear();
        // A 60000 ms timeout with zero retries means the delete POST is sent at most once, and a
        // slow server is reported through the error listener after a minute rather than resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    //------- Delete_save_card_clone...
    private void delete_save_card_clone(int position) {
        // Posts to the same endpoint as delete_save_card, but sends no card_id: only user_id and
        // the row's id from getCustomer_id. It shows no toast on success.
        String url = "https://api.example/webservice_new/delete_stripe_card_details.php";
        BaseActivity.ShowProgressDialog((Activity) ctx, ctx.getString(R.string.please_wait));

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Delete Save Card Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String error_status = jsonObject.getString(Constants.ERROR);
                    String error_msg = jsonObject.getString(Constants.ERROR_MSG);

                    if (error_status.equals("false")) {
                        // Reloads through retrive_save_card_clone rather than retrive_save_card.
                        fragment.retrive_save_card_clone();
                    } else {
                        Utils.showAlert((Activity) ctx, ctx.getString(R.string.app_name), error_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.hideProgressDialog();
                Utils.showAlert((Activity) ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Preferences.getUserId());
                params.put(Constants.STRIPE_CUSTOMER_ID, saveCardBeanList.get(position).getCustomer_id());

                Log.e("!_@@ Parms :", "" + params);
                return params;
            }
        };
        // All deletes share one queue, and clearing the cache keeps any stored reply from being
        // used.
        RequestQueue requestQueue = BaseActivity.getRequestQueue(ctx);
        requestQueue.getCache().clear();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    //---- Setup Delete Dialog
    private void showDialog(final int position) {
        // position is captured as final when the dialog is built, so the delete targets the index
        // the row had when its icon was tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.app_name));
        builder.setMessage(ctx.getString(R.string.sure_to_delete));
        builder.setPositiveButton(ctx.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only this OK path starts a delete; nothing is sent before the user confirms.
                delete_save_card_clone(position);
            }
        });

        builder.setNegativeButton(ctx.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog and leaves the list untouched.
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public int getItemCount() {
        return saveCardBeanList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bean = saveCardBeanList.get(position);
        String cardNumber = bean.getCard_number();
        // Keeps the last four characters, and Math.max stops a negative index when the number is
        // shorter: "4242424242424242" gives "4242" and "42" gives "42". A null card number throws
        // here.
        String supplierCode = cardNumber.substring(Math.max(cardNumber.length() - 4, 0));

        // CardType maps the brand string to a drawable resource id for the row's card image.
        int cardImage = CardType.getCardImageByType(bean.getCard_brand());
        holder.ivCard.setImageResource(cardImage);

        // The mask is always three groups followed by the kept digits, whatever the stored
        // number's length.
        holder.tvCardNumber.setText("**** **** **** " + supplierCode);
        // Month and year are joined with a slash exactly as stored, with no padding added here.
        holder.tvCardExpDate.setText(bean.getExp_month() + "/" + bean.getExp_year());
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind, so a recycled holder always deletes the
                // position it was last bound to.
                showDialog(position);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_card_history, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCardNumber, tvCardExpDate;
        public ImageView ivDelete, ivCard;

        public MyViewHolder(View view) {
            super(view);
            tvCardNumber = view.findViewById(R.id.tvCardNumber);
            tvCardExpDate = view.findViewById(R.id.tvCardExpDate);
            ivDelete = view.findViewById(R.id.ivDelete);
            ivCard = view.findViewById(R.id.ivCard);
        }
    }
}
