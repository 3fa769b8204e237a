/*
 * Renders each address in a list as one multi-line recipient block: the full name, then the street
 * lines, then city, state, country and postal code. The city is dropped when it equals the state.
 * The second street line is dropped only for the first row, and only when it is empty. A separate
 * tvToText view is shown for every row except later rows whose city differs from their state.
 */
package com.dorvolor.lettrix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.model.AddressChildBean;

import java.util.ArrayList;

public class SendingOptAddAdapter extends RecyclerView.Adapter<SendingOptAddAdapter.MyViewHolder> {

    private static final String TAG = "ScheduledAdapter.class";
    public ArrayList<AddressChildBean> addList;
    private Context ctx;

    public SendingOptAddAdapter(Context ctx, ArrayList<AddressChildBean> addList) {
        this.ctx = ctx;
        this.addList = addList;
        Log.e(TAG, "ScheduledAdapter...");
    }

    @Override
    public int getItemCount() {
        return addList.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.e(TAG, "ScheduledAdapter.... " + addList.size());
        final AddressChildBean bean = addList.get(position);
        // Reset to visible on each bind because the last branch hides it and holders are reused;
        // without this, a recycled row would keep it hidden.
        holder.tvToText.setVisibility(View.VISIBLE);

        // Only the first row checks for an empty second street line; later rows always print
        // address2 between commas.
        if (position == 0) {
            // equals is called on the values themselves, so address2, state and city must be
            // non-null or this throws NullPointerException.
            if (bean.getAddress2().equals("")) {
                if (bean.getState().equals(bean.getCity())) {
                    // Example: name A B, address1 "1 High St", empty address2, city and state both
                    // "Town", country C and postal code P give "A B\n1 High St,\nTown, C P".
                    holder.tvTo.setText(bean.getFname() + " " + bean.getLname() + "\n"
                            + bean.getAddress1() + ",\n" + bean.getState() + ", "
                            + bean.getCountry() + " " + bean.getPostal_code());
                } else {
                    holder.tvTo.setText(bean.getFname() + " " + bean.getLname() + "\n"
                            + bean.getAddress1() + ",\n"
                            + bean.getCity() + ", " + bean.getState() + ", "
                            + bean.getCountry() + " " + bean.getPostal_code());
                }
            } else {
                if (bean.getState().equals(bean.getCity())) {
                    holder.tvTo.setText(bean.getFname() + " " + bean.getLname() + "\n"
                            + bean.getAddress1() + ", " + bean.getAddress2() + ",\n"
                            + bean.getState() + ", " + bean.getCountry() + " " + bean.getPostal_code());
                } else {
                    holder.tvTo.setText(bean.getFname() + " " + bean.getLname() + "\n"
                            + bean.getAddress1() + ", " + bean.getAddress2() + ",\n" + bean.getCity()
                            + ", " + bean.getState() + ", " + bean.getCountry() + " " + bean.getPostal_code());
                }
            }
        } else if (bean.getState().equals(bean.getCity())) {
            // Later rows whose city equals their state print the state once but still include
            // address2, even when it is empty.
            holder.tvTo.setText(bean.getFname() + " " + bean.getLname() + "\n" + bean.getAddress1() + ", "
                    + bean.getAddress2() + ",\n" + bean.getState() + ", " + bean.getCountry() + " "
                    + bean.getPostal_code());
        } else {
            holder.tvTo.setText(bean.getFname() + " " + bean.getLname() + "\n" + bean.getAddress1() + ", "
                    + bean.getAddress2() + ",\n" + bean.getCity() + ", " + bean.getState() + ", "
                    + bean.getCountry() + " " + bean.getPostal_code());
            // tvToText is hidden only in this branch; every other branch shows it.
            holder.tvToText.setVisibility(View.GONE);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_to, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTo, tvToText;

        public MyViewHolder(View view) {
            super(view);
            tvTo = view.findViewById(R.id.tvTo);
            tvToText = view.findViewById(R.id.tvToText);
        }
    }
}
