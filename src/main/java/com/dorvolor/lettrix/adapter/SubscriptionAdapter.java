/*
 * Lists SubscriptionBean plans as expandable rows. Each row has a radio button whose state lives
 * in the bean's radioSelected flag. A radio click rewrites that flag across the list and rebinds
 * all rows, and the Use button's visibility is then recomputed from the checked state. The Use
 * button calls back into SubscriptionsFragment.goForServiceCall. Expanded or collapsed state is
 * kept only in each holder's flag, so every bind shows a row collapsed.
 */
package com.dorvolor.lettrix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.fragment.SubscriptionsFragment;
import com.dorvolor.lettrix.model.SubscriptionBean;

import java.util.ArrayList;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.MyViewHolder> {

    private static final String TAG = "SubscriptionAdapter.class";
    private int arrowflag = 0;
    private Context ctx;
    private ArrayList<SubscriptionBean> subscriptionBeanList = null;
    private SubscriptionsFragment fragment;
    private int selected;

    @SuppressLint("LongLogTag")
    public SubscriptionAdapter(Context ctx, ArrayList<SubscriptionBean> list, SubscriptionsFragment fragment) {
        this.ctx = ctx;
        this.subscriptionBeanList = list;
        this.fragment = fragment;
    }

    /**
     * Builds the radio's click listener for one position. In the checked case, every bean is
     * cleared and then only this one is set, which keeps at most one plan selected.
     * notifyDataSetChanged at the end rebinds rows so radios and Use buttons match the beans.
     */
    private View.OnClickListener onStateChangedListener(final RadioButton rb, Button btnUse, final int position) {
        return new View.OnClickListener() {

            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {

                if (rb.isChecked()) {
                    for (int i = 0; i < subscriptionBeanList.size(); i++) {

                        Log.e(TAG, "::::>>> if .....onStateChangedListener....." + i);
                        subscriptionBeanList.get(i).setRadioSelected(false);
                    }
                    subscriptionBeanList.get(position).setRadioSelected(rb.isChecked());

                } else {
                    for (int i = 0; i < subscriptionBeanList.size(); i++) {

                        Log.e(TAG, "::::>>> else ...onStateChangedListener....." + i);
                        subscriptionBeanList.get(i).setRadioSelected(true);
                    }
                    subscriptionBeanList.get(position).setRadioSelected(false);
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return subscriptionBeanList.size();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(final SubscriptionAdapter.MyViewHolder holder, final int position) {

        final SubscriptionBean bean = subscriptionBeanList.get(position);
        holder.tvListHeader.setText(bean.getName());

        // Rows whose bean's from_screen is "Home" hide the radio area and the Use button. Other
        // rows show the radio area, and the Use button's visibility is settled further down.
        if (subscriptionBeanList.get(position).getFrom_screen().equals("Home")) {
            holder.llRadio.setVisibility(View.GONE);
            holder.btnUse.setVisibility(View.GONE);
        } else {
            holder.llRadio.setVisibility(View.VISIBLE);
        }

        // The checked state is restored from the bean, so a recycled holder shows this row's
        // selection rather than the previous row's.
        holder.rbSubscribe.setChecked(subscriptionBeanList.get(position).isRadioSelected());
        holder.rbSubscribe.setOnClickListener(onStateChangedListener(holder.rbSubscribe, holder.btnUse, position));


        // Every bind resets the holder to collapsed: flag "0" with the down arrow shown. Flag "1"
        // means expanded. A recycled holder therefore never carries over another row's expanded
        // state.
        holder.flag = "0";
        holder.llChild.setVisibility(View.GONE);
        holder.ivArrowUp.setVisibility(View.GONE);
        holder.ivArrowDown.setVisibility(View.VISIBLE);

        holder.llExpand.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (holder.flag.equals("0")) {
                    holder.flag = "1";
                    // Open the expand layout
                    String format = null;
                    // The amount string is treated as a whole number of cents. For example, "1999"
                    // becomes 1999, then 19.99, formatted as "19.99". A value that is not an
                    // integer makes parseInt throw NumberFormatException.
                    double money = Integer.parseInt(bean.getAmount());
                    double fraction = money/100;
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma on some devices.
                    format = String.format("%.2f",fraction);
                    holder.llChild.setVisibility(View.VISIBLE);

                    holder.ivArrowUp.setVisibility(View.VISIBLE);
                    holder.ivArrowDown.setVisibility(View.GONE);
                    holder.tvCharge.setText("Charge : "+format+" USD");
                    holder.tvDuration.setText("Duration : "+bean.getInterval_count()+" "+bean.getInterval());
                    // The text is set before the null check. A null total would show as "null",
                    // but that case hides the view.
                    holder.tvTotEmail.setText("Total Remaining Emails : "+bean.getTotal());
                    if (bean.getTotal() != null) {
                        holder.tvTotEmail.setVisibility(View.VISIBLE);
                    }else {
                        holder.tvTotEmail.setVisibility(View.GONE);
                    }

                    Log.e(TAG, ":::>>>llExpand if:  "+selected);

                } else if (holder.flag.equals("1")) {
                    holder.flag = "0";
                    // Close the expand layout
                    holder.llChild.setVisibility(View.GONE);
                    holder.ivArrowUp.setVisibility(View.GONE);
                    holder.ivArrowDown.setVisibility(View.VISIBLE);
                    Log.e(TAG, ":::>>>llExpand else:  "+selected);

                }
            }
        });

        // Read after setChecked above, so the Use button appears only on the row whose bean is
        // selected.
        if (holder.rbSubscribe.isChecked()) {
            holder.btnUse.setVisibility(View.VISIBLE);
        } else {
            holder.btnUse.setVisibility(View.GONE);
        }

        holder.btnUse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No position is passed. The fragment must work out the chosen plan itself, for
                // example from the beans' radioSelected flags.
                fragment.goForServiceCall();
            }
        });
    }

    @Override
    public SubscriptionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscription_list, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RadioButton rbSubscribe;

        private LinearLayout llChild;
        private com.dorvolor.lettrix.fragment.SubscriptionsFragment fragment;
        private LinearLayout llRadio;

        private LinearLayout llExpand;

        /**
         * Set to "0" or "1" in onBindViewHolder, which marks collapsed or expanded. Compared as
         * strings.
         */
        private String flag = null;
        private TextView tvListHeader;
        private TextView tvCharge;
        private TextView tvDuration;
        private TextView tvTotEmail;

        private ImageView ivArrowUp;
        private ImageView ivArrowDown;

        private Button btnUse;


        public MyViewHolder(View itemView) {
            super(itemView);

            tvListHeader = itemView.findViewById(R.id.tvListHeader);
            tvCharge = itemView.findViewById(R.id.tvCharge);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvTotEmail = itemView.findViewById(R.id.tvTotEmail);
            ivArrowUp = itemView.findViewById(R.id.ivArrowUp);
            ivArrowDown = itemView.findViewById(R.id.ivArrowDown);
            llChild = itemView.findViewById(R.id.llChild);
            rbSubscribe = itemView.findViewById(R.id.rbSubscribe);
            btnUse = itemView.findViewById(R.id.btnUse);
            llRadio = itemView.findViewById(R.id.llRadio);
            llExpand = itemView.findViewById(R.id.llExpand);
        }

    }
}
