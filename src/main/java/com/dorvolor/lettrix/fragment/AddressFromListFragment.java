/*
 * Shows the user's saved sender addresses, fetched from the server when the view is created.
 * retrive_profile_address posts the stored user id and parses the JSON result into
 * AddressChildBean rows. It marks the row titled "Profile" as selected and saves it alone as the
 * from-list in Preferences, records the id of the row titled "Other", and hands the rows to a new
 * adapter. getDataFromAddFromList later copies the selected rows into dataList, and getFromIntent
 * opens NewRecipientActivity with this fragment's arguments.
 */
package com.dorvolor.lettrix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.BaseActivity;
import com.dorvolor.lettrix.activity.NewRecipientActivity;
import com.dorvolor.lettrix.adapter.AddressViaFromAdapter;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.AddressChildBean;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressFromListFragment extends Fragment {

    private static final String TAG = "AddressFromListFrag";
    private RecyclerView rvFrom;
    /**
     * Rows from the last parsed response; getDataFromAddFromList reads their radio-selected flags.
     */
    private ArrayList<AddressChildBean> addressChildBean = new ArrayList<>();
    private AddressViaFromAdapter addressViaFromAdapter;
    private AVLoadingIndicatorView avi;
    /**
     * Filled by getDataFromAddFromList with copies of the selected rows that hold only name and
     * address fields, without id, title or the selected flag.
     */
    private ArrayList<AddressChildBean> dataList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_from_address_list, container, false);
        this.avi=(AVLoadingIndicatorView)rootView.findViewById(R.id.avi);
        rvFrom = (RecyclerView)rootView.findViewById(R.id.rvFrom);
        rvFrom.setHasFixedSize(true);
        rvFrom.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fetches only when a network is available; otherwise an alert shows and the list stays
        // empty.
        if(Utils.isNetworkAvailable(getActivity(), true, false)) {
            retrive_profile_address();
        }
        else{
            Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.network_alert));
        }

        return rootView;
    }

    /**
     * addressChildBean is cleared before the rows are added, so every call rebuilds the list.
     */
    private void retrive_profile_address() {
        // Both the success and the error listener hide this dialog, so it closes however the
        // request ends.
        BaseActivity.ShowProgressDialog(getActivity(), getString(R.string.please_wait));
        // Form parameters come from getParams below; the response is parsed as a JSON object with
        // an error flag, a message and a "result" array.
        StringRequest request = new StringRequest(Request.Method.POST, "https://letters.example/webservice_new/get_address.php",
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        Log.e("!_@@ Profile Resp:>", "" + response);
                        BaseActivity.hideProgressDialog();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // getBoolean and getString throw when a key is missing; the outer
                            // catch then only logs, and the list and adapter stay as they were.
                            boolean isError = jsonObj.getBoolean(Constants.ERROR);

                            String errorMsg = jsonObj.getString(Constants.ERROR_MESSAGE);

                            // On a server-reported error nothing is shown, and any earlier list
                            // and adapter remain.
                            if (!isError){

                                JSONArray result = jsonObj.getJSONArray("result");
                                addressChildBean.clear();
                                for (int i = 0, size = result.length(); i < size; i++) {

                                    AddressChildBean childBean = new AddressChildBean();

                                    JSONObject child = result.getJSONObject(i);

                                    // Every key must be present in each row. One missing key
                                    // throws and ends the loop after the clear, so the rows parsed
                                    // so far stay in addressChildBean but no new adapter is set.
                                    String id = child.getString("id");
                                    String title = child.getString("title");
                                    String f_name = child.getString("first_name");
                                    String l_name = child.getString("last_name");
                                    String address1 = child.getString("address1");
                                    String address2 = child.getString("address2");
                                    String state = child.getString("state");
                                    String country = child.getString("country");
                                    String postal_code = child.getString("postal_code");
                                    String city = child.getString("city");

                                    // With several rows titled "Other", the id of the last one is
                                    // what Preferences keeps.
                                    if(title.equals("Other")){
                                        Preferences.setOtherid(id);
                                    }

                                    childBean.setId(id);
                                    childBean.setTitle(title);
                                    childBean.setFname(f_name);
                                    childBean.setLname(l_name);
                                    childBean.setAddress1(address1);
                                    childBean.setAddress2(address2);
                                    childBean.setState(state);
                                    childBean.setCountry(country);
                                    childBean.setPostal_code(postal_code);
                                    childBean.setCity(city);


                                    // Only rows titled "Profile" start selected. With two such
                                    // rows both are marked selected, and the second one's
                                    // single-item list overwrites the first in Preferences.
                                    if (title.equals("Profile")) {
                                        try {
                                            childBean.setRadioSelected(true);

                                            ArrayList<AddressChildBean> list = new ArrayList<AddressChildBean>();
                                            list.add(childBean);
                                            Log.e(TAG, "::>>>title: " + title);

                                            Preferences.setFromlist(list);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                    {
                                        childBean.setRadioSelected(false);
                                    }
                                    addressChildBean.add(childBean);
                                }

                                // A new adapter is created on each successful response, always
                                // over the same list object.
                                addressViaFromAdapter = new AddressViaFromAdapter(getActivity(), addressChildBean);
                                rvFrom.setAdapter(addressViaFromAdapter);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error..", ": "+ e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Errorlist", String.valueOf(error));
                        BaseActivity.hideProgressDialog();
                        // The same alert shows for every Volley error, including timeouts.
                        // A screen left before the error came has no resources to show it with.
                        if (!isAdded()) return;
                        Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_network));
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The stored user id picks whose addresses the server returns.
                params.put(Constants.TXTUSERID, Preferences.getUserId());

                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };
        RequestQueue requestQueue = BaseActivity.getRequestQueue(getActivity());
        // Clears the whole cache of the queue returned by BaseActivity.getRequestQueue, not only
        // any entry for this request.
        requestQueue.getCache().clear();
        int socketTimeout = 60000;//60 seconds
        // 60-second timeout with 0 retries, so a timeout goes straight to the error listener after
        // one attempt; the backoff multiplier only matters when retries happen.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }


    /**
     * Clears dataList first, so repeated calls don't pile up copies, then copies each row whose
     * radio flag is set. Before any response has arrived, dataList ends up empty.
     */
    public void getDataFromAddFromList() {
        try {
            dataList.clear();
            for (int i = 0; i < addressChildBean.size() ; i++) {
                if (addressChildBean.get(i).isRadioSelected()) {
                    AddressChildBean childBean = new AddressChildBean();

                    childBean.setFname(addressChildBean.get(i).getFname());
                    childBean.setLname(addressChildBean.get(i).getLname());
                    childBean.setAddress1(addressChildBean.get(i).getAddress1());
                    childBean.setAddress2(addressChildBean.get(i).getAddress2());
                    childBean.setCity(addressChildBean.get(i).getCity());
                    childBean.setState(addressChildBean.get(i).getState());
                    childBean.setPostal_code(addressChildBean.get(i).getPostal_code());
                    childBean.setCountry(addressChildBean.get(i).getCountry());
                    dataList.add(childBean);

                }
            }
            Log.e(TAG, "::>>> "+ dataList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs fragment arguments: if getArguments returns null, args.getString throws. from_screen
     * and return_flag are set explicitly, but putExtras(args) then copies every argument. An
     * argument under the same key overwrites the value set above, which includes
     * "Is_From_Contact".
     */
    public void getFromIntent() {

        Bundle args = getArguments();
        String from_screen = args.getString("from_screen");

        Log.e(TAG, ":::>>> from  " + from_screen);

        final Intent intent = new Intent(getActivity(), NewRecipientActivity.class);

        intent.putExtra("from_screen", args.getString("from_screen"));
        intent.putExtra("return_flag", args.getString("return_flag"));
        intent.putExtra("Is_From_Contact", "No");

        intent.putExtras(args);

        startActivity(intent);
    }
}
