/*
 * Shows subscription plans (SubscriptionBean) as rows with a radio button and an expandable detail
 * section. Selection is kept in each bean's radio flag. A tap on the plan name or on the radio
 * clears every flag, sets the tapped row's flag, and calls notifyDataSetChanged so every visible
 * radio is redrawn from the flags. The down arrow fills in and shows the charge, duration and
 * email total for that plan, and the up arrow hides them again.
 */
package com.dorvolor.lettrix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.SubscriptionBean;

import java.util.ArrayList;

public class NewPlanAdapter extends RecyclerView.Adapter<NewPlanAdapter.MyViewHolder> {

    private static final String TAG = NewPlanAdapter.class.getSimpleName()+".class";
    private int lastSelectedPosition = -1;
    private int selected;
    private Context ctx;
    public ArrayList<SubscriptionBean> arrayList;
    private String str_cost;
    /**
     * Holds the bean of the most recently bound row and is overwritten on every bind; the
     * listeners below read arrayList by position instead.
     */
    public SubscriptionBean bean;

    public NewPlanAdapter(Context ctx, ArrayList<SubscriptionBean> arrayList) {
        this.ctx = ctx;
        this.arrayList = arrayList;
        Log.e(TAG, "NewPlanAdapter...");
    }


    @Override
    public NewPlanAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_plans_details, parent, false);
        return new NewPlanAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NewPlanAdapter.MyViewHolder holder, final int position) {
        Log.e(TAG, "NewPlanAdapter.... " + arrayList.size());

        bean = arrayList.get(position);
        holder.lblListHeader.setText(bean.getName());

        // Checks the radio first, so the checked branch runs: all flags are cleared, this row's
        // flag is set, and all rows rebind. E.g. with three plans and the second selected, tapping
        // the third's name clears all three flags and then sets only the third.
        holder.lblListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.rbPlan.setChecked(true);

                if (holder.rbPlan.isChecked()) {
                    for (int i = 0; i < arrayList.size(); i++) {

                        Log.e(TAG, "::::>>> if .....onStateChangedListener....." + i);
                        arrayList.get(i).setRadioSelected(false);

                    }
                    arrayList.get(position).setRadioSelected(holder.rbPlan.isChecked());
                    notifyDataSetChanged();
                } else {
                    for (int i = 0; i < arrayList.size(); i++) {
                        Log.e(TAG, "::::>>> else ...onStateChangedListener....." + i);
                        arrayList.get(i).setRadioSelected(true);

                    }
                    arrayList.get(position).setRadioSelected(false);
                }

                Log.e(TAG, ":::>aaa>> " + arrayList.get(position).isRadioSelected());
            }
        });

        holder.rbPlan.setChecked(lastSelectedPosition == position);
        // The bean flag is applied last, so it decides the radio's state on each bind and keeps
        // radios right when rows are recycled.
        holder.rbPlan.setChecked(arrayList.get(position).isRadioSelected());

        holder.rbPlan.setTag(position);
        // Built again on each bind, so the listener holds this row's current position.
        holder.rbPlan.setOnClickListener(onStateChangedListener(holder.rbPlan, position));

        Log.e(TAG, ":::>>>rbplan "+holder.rbPlan.isChecked());

        holder.ivDownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The amount arrives as a string; e.g. "1000" is parsed to 1000 and passed to
                    // getAmountInString. A non-numeric amount throws before any view changes, so
                    // the section stays collapsed.
                    int intcost = Integer.valueOf(arrayList.get(position).getAmount());
                    str_cost = ApplicationHelper.getAmountInString(intcost);

                    holder.llChild.setVisibility(View.VISIBLE);
                    holder.ivDownArrow.setVisibility(View.GONE);
                    holder.ivUpArrow.setVisibility(View.VISIBLE);

                    holder.tvCharge.setText("Charge : " + str_cost + " USD");
                    // Joins count and unit; e.g. count 3 and interval "month" give "Duration : 3
                    // month".
                    holder.tvDuration.setText("Duration : " + arrayList.get(position).getInterval_count() + " "
                            + arrayList.get(position).getInterval());
                    holder.tvTotEmail.setText("Total emails : " + arrayList.get(position).getTotal());

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only swaps the arrows and hides the section; the filled texts stay until the next expand
        // writes them again.
        holder.ivUpArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ivDownArrow.setVisibility(View.VISIBLE);
                holder.ivUpArrow.setVisibility(View.GONE);
                holder.llChild.setVisibility(View.GONE);
            }
        });

    }

    /**
     * A RadioButton click checks the button before its listener runs, so isChecked is true here.
     * The first branch then clears every flag and marks only this position. notifyDataSetChanged
     * rebinds all rows so the other radios show unchecked.
     */
    private View.OnClickListener onStateChangedListener(RadioButton radioButton, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButton.isChecked()) {
                    for (int i = 0; i < arrayList.size(); i++) {

                        Log.e(TAG, "::::>>> if .....onStateChangedListener....." + i);
                        arrayList.get(i).setRadioSelected(false);

                    }
                    arrayList.get(position).setRadioSelected(radioButton.isChecked());
                } else {
                    for (int i = 0; i < arrayList.size(); i++) {
                        Log.e(TAG, "::::>>> else ...onStateChangedListener....." + i);
                        arrayList.get(i).setRadioSelected(true);

                    }
                    arrayList.get(position).setRadioSelected(false);
                }

                notifyDataSetChanged();
                Log.e(TAG, ":::>aaa>> " + arrayList.get(position).isRadioSelected());
            }
        };
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView lblListHeader, tvCharge, tvDuration, tvTotEmail;
        public ImageView ivDownArrow, ivUpArrow;
        public RadioButton rbPlan;
        public LinearLayout llChild;

        public MyViewHolder(View view) {
            super(view);
            lblListHeader = (TextView) view.findViewById(R.id.lblListHeader);
            tvCharge = (TextView) view.findViewById(R.id.tvCharge);
            tvDuration = (TextView) view.findViewById(R.id.tvDuration);
            tvTotEmail = (TextView) view.findViewById(R.id.tvTotEmail);
            rbPlan = (RadioButton) view.findViewById(R.id.rbPlan);
            ivDownArrow = (ImageView) view.findViewById(R.id.ivDownArrow);
            ivUpArrow = (ImageView) view.findViewById(R.id.ivUpArrow);
            llChild = (LinearLayout) view.findViewById(R.id.llChild);

            rbPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }
    }

}
