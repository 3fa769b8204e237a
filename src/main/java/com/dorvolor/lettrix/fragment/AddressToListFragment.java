/*
 * Shows the current user's saved recipient addresses as a checkable, expandable list. From there
 * the user can pick recipients, edit a row or add a new one. onCreateView reads the arguments and,
 * if the network check passes, starts a POST fetch. The reply is parsed into toAddChildList, and
 * the adapter is built over that same list object, so each checkbox writes straight into the beans
 * that getDataToAddFromList later copies into Preferences. Rows matching the stored To list come
 * back checked, so a selection saved earlier reappears on the next fetch. getToIntent and each
 * row's edit link open NewRecipientActivity with the fragment arguments forwarded as extras.
 */
package com.dorvolor.lettrix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorvolor.lettrix.activity.BaseActivity;
import com.dorvolor.lettrix.activity.NewRecipientActivity;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.AddressChildBean;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressToListFragment extends Fragment {
    private static final String TAG = "AddressToListFrag";
    private String toListforAdd;
    private String from_screen;
    /**
     * Replaced by a new adapter on every successful reply, including one with no rows.
     */
    private AddressViaToAdapter addressViaToAdapter;
    /**
     * Rows of the latest fetch; the adapter holds this same object, so checkbox changes land here.
     */
    private ArrayList<AddressChildBean> toAddChildList = new ArrayList<>();
    /**
     * The fragment arguments, kept so a row's edit link can forward them.
     */
    private Bundle letterData;
    /**
     * Rebuilt on each getDataToAddFromList call; this same object is handed to
     * Preferences.setTolist.
     */
    private ArrayList<AddressChildBean> dataList = new ArrayList<>();
    private AVLoadingIndicatorView avi;

    private RecyclerView rvFrom;


    //Retrieve the To addresses of the current user
    private void retrive_to_address() {
        // Clearing first makes a repeated fetch replace the rows instead of appending to them. It
        // is also why the error branch below always finds the list empty.
        toAddChildList.clear();
        // The dialog shown here is hidden by whichever listener runs, before any parsing or alert.
        BaseActivity.ShowProgressDialog(getActivity(), getActivity().getString(R.string.please_wait));
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/new_address_retrieve.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("!_@@ To Address Resp:>", "" + s);
                BaseActivity.hideProgressDialog();
                try {
                    JSONObject jobjres = new JSONObject(s);
                    // The reply must be a JSON object with a boolean under Constants.ERROR and a
                    // string under Constants.ERROR_MSG. If either is missing, the catch below logs
                    // the exception and no adapter is set.
                    Boolean error = jobjres.getBoolean(Constants.ERROR);
                    String msg = jobjres.getString(Constants.ERROR_MSG);
                    if (!error) {
                        JSONArray ja = jobjres.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jobjaddress = ja.getJSONObject(i);
                            AddressChildBean mContacts = new AddressChildBean();
                            mContacts.setId(jobjaddress.getString("id"));
                            // Entries whose address is absent or JSON null are skipped, so the row
                            // count can be below ja.length(); five entries with one null address
                            // give four rows.
                            if (!jobjaddress.isNull("address")) {
                                JSONObject jobjchildaddress = jobjaddress.getJSONObject("address");

                                // A null first_name leaves the first name unset. The other fields
                                // use getString, which throws on a missing key and sends the whole
                                // reply to the outer catch, so no rows are shown.
                                if (!jobjchildaddress.isNull("first_name")) {
                                    mContacts.setFname(jobjchildaddress.getString("first_name"));
                                }
                                String lname = jobjchildaddress.getString("last_name");
                                String address1 = jobjchildaddress.getString("address1");
                                String address2 = jobjchildaddress.getString("address2");
                                String city = jobjchildaddress.getString("city");
                                String state = jobjchildaddress.getString("state");
                                String postal_code = jobjchildaddress.getString("postal_code");
                                String country = jobjchildaddress.getString("country");

                                mContacts.setLname(lname);
                                mContacts.setAddress1(address1);
                                // Address2 is stored as "" when isStringValid rejects it, because
                                // onBindViewHolder calls getAddress2().equals("") to choose its
                                // layout.
                                if (ApplicationHelper.isStringValid(address2)) {
                                    mContacts.setAddress2(address2);
                                } else {
                                    mContacts.setAddress2("");
                                }
                                mContacts.setCity(city);
                                mContacts.setState(state);
                                mContacts.setPostal_code(postal_code);
                                mContacts.setCountry(country);
                                mContacts.setFrom_screen(from_screen);
                                // A row that the saved To list holds, by name and first address line,
                                // comes back checked; the box then keeps what the user makes of it,
                                // and getDataToAddFromList picks the checked rows up.
                                try {
                                    if (Preferences.getToList() != null) {
                                        for (AddressChildBean saved : Preferences.getToList()) {
                                            // TextUtils.equals counts two null first names as
                                            // equal, so a saved entry without a first name can
                                            // still match. Last name and address1 must be equal
                                            // strings. Several matching saved entries simply set
                                            // the flag again.
                                            if (TextUtils.equals(mContacts.getFname(), saved.getFname()) && lname.equals(saved.getLname())
                                                    && address1.equals(saved.getAddress1())) {
                                                mContacts.setChkSelected(true);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                toAddChildList.add(mContacts);
                            }
                        }

                        // An empty result still gets an adapter, so a list already on screen is
                        // replaced by an empty one, and the alert asks for an address.
                        if (toAddChildList.size() == 0) {

                            Utils.showAlert(getActivity(), getString(R.string.app_name), "Please add atleast one To address.");
                        }
                        addressViaToAdapter = new AddressViaToAdapter(getActivity(), toAddChildList);
                        rvFrom.setAdapter(addressViaToAdapter);
                    } else {
                        // Nothing is added on this path and the list was cleared when the fetch
                        // began, so the size is zero and the alert shows on every server-reported
                        // error.
                        if (toAddChildList.size() == 0) {

                            Utils.showAlert(getActivity(), getString(R.string.app_name), "Please add atleast one To address.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error..", ": " + e);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Errorlist", String.valueOf(volleyError));
                BaseActivity.hideProgressDialog();
                // A screen left before the error came has no resources to show it with.
                if (!isAdded()) return;
                Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_network));

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The stored user id is the only parameter posted.
                params.put("user_id", Preferences.getUserId());
                Log.e("!_@@ Params :", "" + params);
                return params;
            }
        };
        // The shared queue serves each fetch. Clearing its cache keeps an earlier cached
        // response from being delivered in place of the server's reply.
        RequestQueue requestQueue = BaseActivity.getRequestQueue(getActivity());
        requestQueue.getCache().clear();
        // A 60-second timeout, zero retries and a backoff multiplier of 1 mean a slow or failed
        // request reaches onErrorResponse once and is not resent.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        requestQueue.add(strReq);
    }


    //Store the checked To addresses in preferences
    public void getDataToAddFromList() {
        try {
            dataList.clear();

            // The stored To list is emptied and set to null before the rebuild, so a row the user
            // unchecked drops out of the saved selection.
            if (Preferences.getToList() != null) {
                Preferences.getToList().clear();
                Preferences.getToList().removeAll(dataList);
                Preferences.setTolist(null);

                if (Preferences.getToList() != null) {
                    Log.e(TAG, "::>>>>getDataToAddFromList(): " + Preferences.getToList().size());
                }
            }

            // Only checked rows are copied, into fresh beans holding name and address fields. The
            // id and checked flag are not copied; pre-checking in retrive_to_address compares only
            // first name, last name and address1. With rows 0 and 2 of three checked, dataList
            // ends with two beans.
            for (int i = 0; i < toAddChildList.size(); i++) {
                if (toAddChildList.get(i).isChkSelected()) {

                    AddressChildBean addressChildBean = new AddressChildBean();
                    addressChildBean.setFname(toAddChildList.get(i).getFname());
                    addressChildBean.setLname(toAddChildList.get(i).getLname());
                    addressChildBean.setAddress1(toAddChildList.get(i).getAddress1());
                    addressChildBean.setAddress2(toAddChildList.get(i).getAddress2());
                    addressChildBean.setCity(toAddChildList.get(i).getCity());
                    addressChildBean.setState(toAddChildList.get(i).getState());
                    addressChildBean.setPostal_code(toAddChildList.get(i).getPostal_code());
                    addressChildBean.setCountry(toAddChildList.get(i).getCountry());

                    dataList.add(addressChildBean);
                }
            }
            // When nothing is checked nothing is saved, so the stored list stays null after the
            // reset above and the next fetch pre-checks no rows.
            if (dataList.size() > 0) {
                Log.e(TAG, ":::>>>>datalist getDataToAddFromList " + dataList.size());
                try {
                    Preferences.setTolist(dataList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e(TAG, "::>>> " + dataList.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens NewRecipientActivity to add a recipient. getArguments must not return null here, since
     * getString is called on the result directly.
     */
    public void getToIntent() {
        Log.e(TAG, ":::>>getToIntent() ");

        Bundle bundle1 = getArguments();
        Log.e(TAG, ":::>>> from  " + bundle1.getString("from"));

        Intent intent = new Intent(getActivity(), NewRecipientActivity.class);
        intent.putExtra("from_screen", bundle1.getString("from_screen"));
        intent.putExtra("return_flag", bundle1.getString("return_flag"));
        intent.putExtra("Is_From_Contact", "No");
        // The arguments are merged after the explicit extras, so any same-named key in the
        // arguments replaces the value set above; from_edit comes after them.
        intent.putExtras(bundle1);
        // Put after the arguments are merged, so it is "No" whatever the arguments hold.
        intent.putExtra("from_edit", "No");
        startActivity(intent);
    }


    /**
     * Needs non-null arguments. The fetch runs on every view creation, so a rebuilt view reloads
     * the addresses and re-applies the stored selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_from_address_list, container, false);

        //Loading indicator
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        //RecyclerViews Initialization
        rvFrom = (RecyclerView) view.findViewById(R.id.rvFrom);
        rvFrom.setHasFixedSize(true);
        // Rows are stacked vertically; each fetch swaps in a new adapter rather than changing the
        // old one.
        rvFrom.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Getting bundle value get from previous and  pass data to preference
        Bundle bundle1 = getArguments();
        from_screen = bundle1.getString("from_screen");
        letterData = bundle1;
        // The whole argument bundle goes to getDataFromDataBundleToPreference on a
        // NewRecipientActivity made just for this call.
        new NewRecipientActivity().getDataFromDataBundleToPreference(bundle1);

        Log.e(TAG, "::>>>from_screen: " + from_screen + "<<:::>>" + letterData.getString("from_screen"));

        //Check if network is available or not. If available then retrieve addresses else show an alert
        if (Utils.isNetworkAvailable(getActivity(), true, false)) {
            retrive_to_address();
        } else {
            Utils.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.network_alert));
        }

        return view;
    }

    /**
     * Binds each AddressChildBean to a row with a name, address details, a checkbox, an edit link
     * and expand and collapse icons. The list it is given is kept as the same object, so row state
     * changes are seen by the fragment.
     */
    public class AddressViaToAdapter extends RecyclerView.Adapter<AddressViaToAdapter.MyViewHolder> {
        private static final String TAG = "AddressViaToAdapter";
        private Context ctx;
        private ArrayList<AddressChildBean> childBeanlist;
        /**
         * Position of the row expanded most recently; it starts at 0, and collapsing a row leaves
         * it unchanged.
         */
        private int selected;
        private Bundle dataBundle;

        @SuppressLint("LongLogTag")
        public AddressViaToAdapter(Context context, ArrayList<AddressChildBean> childlist) {
            this.ctx = context;
            this.childBeanlist = childlist;
            Log.e("addresstoadapter", "childlist ::>>" + childlist.size());
        }

        @Override
        public int getItemCount() {
            return childBeanlist.size();
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onBindViewHolder(final AddressViaToAdapter.MyViewHolder holder, final int position) {
            AddressChildBean mContent = childBeanlist.get(position);

            Log.e(TAG, "::>>>>letterData: " + mContent.getLetterData());
            Log.e(TAG, "::>>>>letterData: add1 ::>> " + mContent.getAddress1());

            //Used for Not allowing a view to be recycled
            holder.setIsRecyclable(false);

            holder.tvName.setText(mContent.getFname() + " " + mContent.getLname());
            // The text set first in each branch is replaced at once by its inner if/else, so the
            // inner lines decide what shows. With an empty address2, the name, address1, state,
            // country and postal code are shown and the city never is. With address2 present, the
            // city is shown only when it differs from the state.
            if (mContent.getAddress2().equals("")) {
                //block of code for Check  For empty Address2 Value
                holder.tvAddressDetails.setText(mContent.getFname() + " " + mContent.getLname() + ",\n" + mContent.getAddress1() + ",\n" + mContent.getState() + " " + mContent.getPostal_code() + ", " + mContent.getCountry());

                if (mContent.getCity().equals(mContent.getState())) {
                    holder.tvAddressDetails.setText(mContent.getFname() + " " + mContent.getLname() + "\n" + mContent.getAddress1() + "\n" + mContent.getState() + " " + mContent.getCountry() + " " + mContent.getPostal_code());
                } else {
                    holder.tvAddressDetails.setText(mContent.getFname() + " " + mContent.getLname() + "\n" + mContent.getAddress1() + "\n" + mContent.getState() + " " + mContent.getCountry() + " " + mContent.getPostal_code());
                }
            } else {
                //block of code for  Address2 Not empty
                holder.tvAddressDetails.setText(mContent.getFname() + " " + mContent.getLname() + ",\n" + mContent.getAddress1() + ",\n" + mContent.getAddress2() + ",\n" + mContent.getState() + " " + mContent.getPostal_code() + ", " + mContent.getCountry());

                if (mContent.getCity().equals(mContent.getState())) {
                    holder.tvAddressDetails.setText(mContent.getFname() + " " + mContent.getLname() + "\n" + mContent.getAddress1() + "\n" + mContent.getAddress2() + "\n" + mContent.getState() + ", " + mContent.getCountry() + " " + mContent.getPostal_code());
                } else {
                    holder.tvAddressDetails.setText(mContent.getFname() + " " + mContent.getLname() + "\n" + mContent.getAddress1() + "\n" + mContent.getAddress2() + "\n" + mContent.getCity() + ", " + mContent.getState() + ", " + mContent.getCountry() + " " + mContent.getPostal_code());
                }
            }

            holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, " tvedit entr ::>>");
                    NewRecipientActivity newRecipientActivity = new NewRecipientActivity();
                    dataBundle = newRecipientActivity.getdataFromPreference();
                    Log.e(TAG, " tvedit entr22 ::>>");
                    Bundle bundle1 = letterData;
                    Bundle bundle = new Bundle();
                    // The row fields go in a second bundle merged last, after the arguments and
                    // from_edit, so a row value wins over any argument with the same key. The
                    // row's id tells NewRecipientActivity which address to edit.
                    bundle.putString("fname", childBeanlist.get(position).getFname());
                    bundle.putString("lname", childBeanlist.get(position).getLname());
                    bundle.putString("add1", childBeanlist.get(position).getAddress1());
                    bundle.putString("add2", childBeanlist.get(position).getAddress2());
                    bundle.putString("code", childBeanlist.get(position).getPostal_code());
                    bundle.putString("state", childBeanlist.get(position).getState());
                    bundle.putString("row_city", childBeanlist.get(position).getCity());
                    bundle.putString("row_country", childBeanlist.get(position).getCountry());
                    bundle.putString("id", childBeanlist.get(position).getId());
                    Intent intent = new Intent(ctx, NewRecipientActivity.class);
                    intent.putExtra("from_screen", bundle1.getString("from_screen"));
                    intent.putExtra("return_flag", bundle1.getString("return_flag"));
                    intent.putExtra("Is_From_Contact", "No");
                    intent.putExtras(bundle1);
                    intent.putExtra("from_edit", "Yes");
                    intent.putExtras(bundle);

                    notifyDataSetChanged();
                    ctx.startActivity(intent);
                    Log.e(TAG, " tvedit add1 ::>>" + childBeanlist.get(position).getAddress1());
                }
            });

            // The old listener is removed before setChecked, so setting the bound value cannot
            // fire a listener from an earlier bind and write into another row's bean.
            holder.chkTo.setOnCheckedChangeListener(null);
            holder.chkTo.setChecked(childBeanlist.get(position).isChkSelected());
            holder.chkTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    childBeanlist.get(position).isChkSelected();
                    // Writes the new state into the bean, which is what getDataToAddFromList
                    // reads.
                    childBeanlist.get(position).setChkSelected(isChecked);
                }
            });

            holder.imgToUnexpand.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("LongLogTag")
                @Override
                public void onClick(View v) {
                    // Expanding records this row in selected and rebinds every row, and the check
                    // below keeps only that row open. After expanding row 1 and then row 3, row 1
                    // is still flagged expanded, but selected is 3, so row 1 is bound collapsed.
                    childBeanlist.get(position).setAddressExpanded(true);
                    selected = position;
                    holder.llAddress.setVisibility(View.VISIBLE);
                    holder.imgToExpand.setVisibility(View.VISIBLE);
                    holder.imgToUnexpand.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });
            holder.imgToExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsing clears only this row's flag; selected still points here, so
                    // re-expanding any other row moves it.
                    childBeanlist.get(position).setAddressExpanded(false);
                    holder.llAddress.setVisibility(View.GONE);
                    holder.imgToExpand.setVisibility(View.GONE);
                    holder.imgToUnexpand.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }
            });
            // Rows not flagged expanded keep whatever visibility their holder already has; a newly
            // created holder starts with its details hidden.
            if (childBeanlist.get(position).isAddressExpanded()) {
                {
                    if (selected == position) {
                        holder.llAddress.setVisibility(View.VISIBLE);
                        holder.imgToExpand.setVisibility(View.VISIBLE);
                        holder.imgToUnexpand.setVisibility(View.GONE);
                    } else {
                        holder.llAddress.setVisibility(View.GONE);
                        holder.imgToExpand.setVisibility(View.GONE);
                        holder.imgToUnexpand.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


        @Override
        public AddressViaToAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_via_to_address, parent, false);
            AddressViaToAdapter.MyViewHolder vh = new AddressViaToAdapter.MyViewHolder(view);
            return vh;
        }

        /**
         * Looks up the row views once per holder, so each bind only sets text, visibility and
         * listeners.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout llAddress;

            ImageView imgToUnexpand, imgToExpand;
            TextView tvName, tvAddressDetails;

            private TextView tvEdit;

            private CheckBox chkTo;

            MyViewHolder(View view) {
                super(view);

                tvName = (TextView) view.findViewById(R.id.tvList);
                tvAddressDetails = (TextView) view.findViewById(R.id.tvAddressDetails);
                imgToUnexpand = (ImageView) view.findViewById(R.id.imgToUnexpand);
                imgToExpand = (ImageView) view.findViewById(R.id.imgToExpand);
                chkTo = (CheckBox) view.findViewById(R.id.chkTo);

                //Address details stay hidden until expanded
                llAddress = (LinearLayout) view.findViewById(R.id.llAddress);
                llAddress.setVisibility(View.GONE);

                //Underline the edit link
                tvEdit = (TextView) view.findViewById(R.id.tvEdit);
                // ORing the flag in keeps any paint flags the text view already had.
                tvEdit.setPaintFlags(tvEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }
}
