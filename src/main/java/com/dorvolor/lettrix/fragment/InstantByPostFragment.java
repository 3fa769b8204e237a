/*
 * Shows the sender and recipient postal addresses for an instant send by post, read from the
 * "jsonStr" fragment argument. onCreateView binds the views and records instant-by-post as the
 * send mode in Preferences. It then calls getAddressList, which fills the sender TextView from
 * address.from_address and the RecyclerView from address.to. The recipient entries live in
 * childList, which is rebuilt on each parse and handed to a new SendingOptAddAdapter.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.SendingOptAddAdapter;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.model.AddressChildBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstantByPostFragment extends Fragment {

    private static final String TAG = "InstantByPostFragment";

    private TextView tvFrom;
    private LinearLayout llDateReminder;
    private RecyclerView rvAddressList;
    private ArrayList<AddressChildBean> childList = new ArrayList<>();

    private String jsonStr;

    private AddressChildBean bean;
    private SendingOptAddAdapter optAddAdapter;

    /**
     * Parses the address JSON. Every from_address entry overwrites tvFrom, so the last one is
     * shown. A first_name of exactly one space shows the "None" notice instead of an address. When
     * state equals city, the city is printed once; for example, city and state "Paris" give
     * "Paris, France 75001" on the last line. Any parse failure, including a missing key, is
     * swallowed by the catch. If that happens before the "to" loop finishes, no adapter is
     * attached.
     */
    private void  getAddressList(String adrsJsonStr){
        try {
            JSONObject rootObj = new JSONObject(adrsJsonStr);
            JSONObject addressObj = rootObj.getJSONObject("address");
            JSONArray fromAry = addressObj.getJSONArray("from_address");
            for (int i = 0; i < fromAry.length(); i++) {
                bean = new AddressChildBean();
                JSONObject fromObj = fromAry.getJSONObject(i);
                String first_name = fromObj.getString("first_name");
                String last_name = fromObj.getString("last_name");
                String address1 = fromObj.getString("address1");
                String address2 = fromObj.getString("address2");
                String city = fromObj.getString("city");
                String state = fromObj.getString("state");
                String country = fromObj.getString("country");
                String postal_code = fromObj.getString("postal_code");
                if(first_name.equals(" ")){
                    tvFrom.setText("You have selected \"None\" as so in this case Letter/Postcard will not delivered by any reason will be destroyed without any notification. ");
                }else{
                    if(state.equals(city)){
                        tvFrom.setText(first_name + " " + last_name + "\n" +
                                address1 + ", " + address2 + ",\n" + state + ", " +
                                country + " " + postal_code);
                    }else {
                        tvFrom.setText(first_name + " " + last_name + "\n" +
                                address1 + ", " + address2 + ",\n" + city + ", " + state + ", " +
                                country + " " + postal_code);

                    }
                }
            }
            childList.clear();
            JSONArray toAry = addressObj.getJSONArray("to");
            for(int j = 0; j < toAry.length(); j++){
                bean = new AddressChildBean();
                JSONObject toObj = toAry.getJSONObject(j);
                String first_name = toObj.getString("first_name");
                String last_name = toObj.getString("last_name");
                String address1 = toObj.getString("address1");
                String address2 = toObj.getString("address2");
                String city = toObj.getString("city");
                String state = toObj.getString("state");
                String country = toObj.getString("country");
                String postal_code = toObj.getString("postal_code");

                bean.setAddress1(address1);
                bean.setAddress2(address2);
                bean.setCity(city);
                bean.setCountry(country);
                bean.setFname(first_name);
                bean.setLname(last_name);
                bean.setPostal_code(postal_code);
                bean.setState(state);

                // childList is a field that is cleared before this loop, so each call rebuilds the
                // entries.
                childList.add(bean);
            }
            // A fresh adapter over childList is attached on each parse, so the list shows exactly
            // the entries just read.
            optAddAdapter = new SendingOptAddAdapter(getActivity(),childList);
            rvAddressList.setAdapter(optAddAdapter);
            optAddAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only logs the current sender text; it changes no state and returns nothing.
     */
    public void instantPost() {
        Log.e(TAG, "instantby post   " + tvFrom.getText());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the schedule-by-post layout with its date reminder row hidden. The RecyclerView
        // gets a vertical LinearLayoutManager and a fixed size.
        View v = inflater.inflate(R.layout.fragment_schedule_bypost, container, false);
        tvFrom = (TextView)v.findViewById(R.id.tvFrom);
        llDateReminder = (LinearLayout)v.findViewById(R.id.llDateReminder);
        llDateReminder.setVisibility(View.GONE);
        rvAddressList = (RecyclerView)v.findViewById(R.id.rvAddressList);
        rvAddressList.setHasFixedSize(true);
        rvAddressList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Records instant-by-post as the send mode by storing "1". The other three mode
        // preferences are then cleared when that value reads back non-null.
        String postinstantpost = String.valueOf(Integer.parseInt("1"));
        Preferences.setInstantbypost(postinstantpost);
        if (Preferences.getInstantbypost() != null) {
            Preferences.setInstantbyemail(null);
            Preferences.setSchedulebypost(null);
            Preferences.setSchedulebyemail(null);

        }
        // The fragment needs an arguments Bundle. Unlike the email fragment, jsonStr is parsed
        // without a validity check. A null or malformed string makes parsing throw inside
        // getAddressList, where the catch leaves the sender text and the list empty.
        jsonStr = getArguments().getString("jsonStr");
        Log.e(TAG,"::>>> "+jsonStr);
        getAddressList(jsonStr);
        return v;
    }
}
