/*
 * Lists the signed-in user's saved payment cards. onCreateView sets up the RecyclerView and, when
 * the network check passes, calls retrive_save_card_clone. That method POSTs the user id and turns
 * the JSON reply into SaveCardBean items for a SaveCardAdapter. retrive_save_card does the same by
 * GET with the user id in the query string and a smaller field set. Both clear the shared
 * saveCardBeanList before sending, hold a progress dialog until the reply or error, and toggle
 * tvSavedCards and llNoSavedCards together as the empty-state display.
 */
package com.dorvolor.lettrix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.BaseActivity;
import com.dorvolor.lettrix.adapter.SaveCardAdapter;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.SaveCardBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveCardFragment extends Fragment {

    private RecyclerView rvCardHistory;
    private Button btnNewPlan;
    private TextView tvSavedCards;
    private LinearLayout llNoSavedCards;
    private SaveCardAdapter saveCardAdapter;
    /**
     * Created once in onCreateView and reused: each request clears it, each reply fills it, and a
     * new adapter is then built over the same list.
     */
    private ArrayList<SaveCardBean> saveCardBeanList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.frag_card_history,container,false);

        rvCardHistory = (RecyclerView)view.findViewById(R.id.rvCardHistory);
        btnNewPlan = (Button)view.findViewById(R.id.btnNewPlan);
        // tvSavedCards is bound to the tvNoSavedCards view, so it and llNoSavedCards form the
        // empty-state display.
        tvSavedCards = (TextView)view.findViewById(R.id.tvNoSavedCards);
        llNoSavedCards = (LinearLayout) view.findViewById(R.id.llNoSavedCards);


        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout on updates.
        rvCardHistory.setHasFixedSize(true);
        rvCardHistory.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list must exist before the request method runs, because that method clears it first.
        saveCardBeanList = new ArrayList<SaveCardBean>();

        // Without a network only an alert is shown: no request is made, and no adapter is
        // attached.
        if (Utils.isNetworkAvailable(getActivity(), true, false)) {
            retrive_save_card_clone();
        } else {
            Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.network_alert));
        }

        return view;
    }

    public void retrive_save_card(){
        saveCardBeanList.clear();
        BaseActivity.ShowProgressDialog(getActivity(), getString(R.string.please_wait));

        // The empty state is hidden while loading and shown again as soon as any reply arrives;
        // only a parsed card hides it.
        tvSavedCards.setVisibility(View.GONE);
        llNoSavedCards.setVisibility(View.GONE);
        Log.e("SavedCardsfrag", "::>>>>url: https://cardservice.example/webservice_new/retrieve_save_card_list.php?user_id="+ Preferences.getUserId());
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://cardservice.example/webservice_new/retrieve_save_card_list.php?user_id="+ Preferences.getUserId(), new Response.Listener<String>() {
            String errorMsg;
            @Override
            public void onResponse(String response) {

                Log.e("!_@@ Save Card Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                // Showing the empty state first means a reply with no cards, an error flag or a
                // parse failure leaves it visible.
                tvSavedCards.setVisibility(View.VISIBLE);
                llNoSavedCards.setVisibility(View.VISIBLE);
                try {
                    JSONObject root = new JSONObject(response);
                    // getBoolean throws unless the flag is a boolean or the string "true" or
                    // "false", and getString throws if the message key is missing. Either throw
                    // jumps to the catch, so no adapter is set for this reply.
                    boolean error = root.getBoolean(Constants.ERROR);
                    errorMsg = root.getString(Constants.ERROR_MSG);
                    if (!error) {
                        JSONArray data = root.getJSONArray("data");
                        // A missing field in any card throws and stops the loop at that card.
                        // Cards already added stay in the list, but the catch skips the adapter
                        // lines.
                        for(int i=0;i<data.length();i++){
                            JSONObject dataobj = data.getJSONObject(i);
                            SaveCardBean bean = new SaveCardBean();
                            String card_id = dataobj.getString("card_id");
                            String user_id = dataobj.getString("user_id");
                            String card_number = dataobj.getString("card_number");
                            String exp_month = dataobj.getString("exp_month");
                            String exp_year = dataobj.getString("exp_year");
                            String email = dataobj.getString("email_id");
                            String date = dataobj.getString("date");
                            String stripe_customer_id = dataobj.getString("stripe_customer_id");

                            bean.setCard_id(card_id);
                            bean.setUser_id(user_id);
                            bean.setCard_number(card_number);
                            bean.setExp_month(exp_month);
                            bean.setExp_year(exp_year);
                            bean.setEmail_id(email);
                            bean.setDate(date);
                            bean.setStripe_customer_id(stripe_customer_id);

                            // After each card is added the empty state is hidden, so one card is
                            // enough to hide it, and an empty data array leaves it shown.
                            saveCardBeanList.add(bean);

                            if (saveCardBeanList == null){
                                saveCardBeanList.clear();
                                tvSavedCards.setVisibility(View.VISIBLE);
                                llNoSavedCards.setVisibility(View.VISIBLE);
                            }else{
                                tvSavedCards.setVisibility(View.GONE);
                                llNoSavedCards.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        // Of the error replies, only the message "none card exist" is handled, by
                        // clearing the list and showing the empty state. Any other message falls
                        // through with the empty state already visible and the list emptied at
                        // request start.
                        if (errorMsg.equals("none card exist")){
                            saveCardBeanList.clear();
                            tvSavedCards.setVisibility(View.VISIBLE);
                            llNoSavedCards.setVisibility(View.VISIBLE);
                        }
                    }
                    // A new adapter over the shared list, also given this fragment, replaces the
                    // old one on every parsed reply, whether or not the error flag was set.
                    saveCardAdapter = new SaveCardAdapter(getActivity(),saveCardBeanList,SaveCardFragment.this);
                    rvCardHistory.setAdapter(saveCardAdapter);
                    saveCardAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is hidden before the isAdded check, so it closes even when
                // the screen is gone.
                BaseActivity.hideProgressDialog();
                // A screen left before the error came has no resources to show it with.
                if (!isAdded()) return;
                Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_network));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // This GET sends no form params; the map is empty and only logged.
                Map<String, String> params = new HashMap<>();
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        // The queue comes from BaseActivity, and its whole cache is emptied before sending, not
        // only this URL's entry.
        RequestQueue queue = BaseActivity.getRequestQueue(getActivity());
        queue.getCache().clear();
        // Timeout of 60 000 ms, 0 retries and backoff multiplier 1: one attempt that fails after a
        // minute without a reply.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        queue.add(strReq);

    }

    /**
     * The fetch onCreateView uses: it POSTs the user id as a form field and reads the full card
     * record, including address, contact, brand, wallet and payment type.
     */
    public void retrive_save_card_clone() {

        saveCardBeanList.clear();
        BaseActivity.ShowProgressDialog(getActivity(), getString(R.string.please_wait));

        tvSavedCards.setVisibility(View.GONE);
        llNoSavedCards.setVisibility(View.GONE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://cardservice.example/webservice_new/retrieve_save_card_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("!_@@ Save Card Resp:>", "" + response);
                BaseActivity.hideProgressDialog();
                tvSavedCards.setVisibility(View.VISIBLE);
                llNoSavedCards.setVisibility(View.VISIBLE);
                try {
                    JSONObject root = new JSONObject(response);
                    boolean error = root.getBoolean(Constants.ERROR);
                    // The message is read but not kept; a reply lacking it still throws into the
                    // catch before any card is read.
                    root.getString(Constants.ERROR_MSG);
                    if (!error) {
                        JSONArray data = root.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataobj = data.getJSONObject(i);
                            SaveCardBean bean = new SaveCardBean();
                            String address_city = dataobj.getString("city");
                            String address_country = dataobj.getString("country");
                            String address_state = dataobj.getString("state");
                            String address_line1 = dataobj.getString("addressline1");
                            String address_line2 = dataobj.getString("addressline2");
                            String address_postal_code = dataobj.getString("postalcode");
                            String email = dataobj.getString("email_id");
                            String phone = dataobj.getString("phone");
                            String card_brand = dataobj.getString("brand");
                            String exp_month = dataobj.getString("exp_month");
                            String exp_year = dataobj.getString("exp_year");
                            String card_number = dataobj.getString("card_number");
                            String wallet = dataobj.getString("wallet");
                            String customer_id = dataobj.getString("stripe_customer_id");
                            String type = dataobj.getString("payment_type");
                            String card_id = dataobj.getString("card_id");
                            String user_id = dataobj.getString("user_id");
                            String date = dataobj.getString("date");

                            // The reply's date fills both the bean's date and created fields.
                            bean.setCard_id(card_id);
                            bean.setUser_id(user_id);
                            bean.setDate(date);
                            bean.setAddress_city(address_city);
                            bean.setAddress_country(address_country);
                            bean.setAddress_state(address_state);
                            bean.setAddress_line1(address_line1);
                            bean.setAddress_line2(address_line2);
                            bean.setAddress_postal_code(address_postal_code);
                            bean.setEmail(email);
                            bean.setPhone(phone);
                            bean.setCard_brand(card_brand);
                            bean.setExp_month(exp_month);
                            bean.setExp_year(exp_year);
                            bean.setCard_number(card_number);
                            bean.setCreated(date);
                            bean.setCustomer_id(customer_id);
                            bean.setType(type);
                            bean.setWallet(wallet);

                            saveCardBeanList.add(bean);

                            if (saveCardBeanList == null) {
                                saveCardBeanList.clear();
                                tvSavedCards.setVisibility(View.VISIBLE);
                                llNoSavedCards.setVisibility(View.VISIBLE);
                            } else {
                                tvSavedCards.setVisibility(View.GONE);
                                llNoSavedCards.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Unlike retrive_save_card, any error flag, whatever its message, clears
                        // the list and shows the empty state.
                        Log.e("SaveCardFragmet", "::>>currently live key is active...you are retreiving test card");
                        saveCardBeanList.clear();
                        tvSavedCards.setVisibility(View.VISIBLE);
                        llNoSavedCards.setVisibility(View.VISIBLE);
                    }
                    saveCardAdapter = new SaveCardAdapter(getActivity(), saveCardBeanList, SaveCardFragment.this);
                    rvCardHistory.setAdapter(saveCardAdapter);
                    saveCardAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.hideProgressDialog();
                // A screen left before the error came has no resources to show it with.
                if (!isAdded()) return;
                Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_network));

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user id goes as a form field under Constants.TXTUSERID, which Volley encodes
                // into the POST body.
                params.put(Constants.TXTUSERID, Preferences.getUserId());
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };

        // Same queue, full cache clearing and one-attempt, one-minute policy as retrive_save_card.
        RequestQueue queue = BaseActivity.getRequestQueue(getActivity());
        queue.getCache().clear();
        strReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        queue.add(strReq);
    }
}
