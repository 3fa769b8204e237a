/*
 * Binds letters (SentBean) into row_sent rows for a RecyclerView: the title, a date line built
 * from mode and via, and a label for the template type. The letter status view is hidden in the
 * ViewHolder, and binds only ever hide it. Tapping a row toggles the bean's delete flag and its
 * delete icon in place, so the selection is kept in the beans. The info icon opens
 * LetterDetailsActivity with the letter id and a from_screen of "Scheduled".
 */
package com.dorvolor.lettrix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.LetterDetailsActivity;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.SentBean;

import java.util.ArrayList;

public class OthersAdapter extends RecyclerView.Adapter<OthersAdapter.MyViewHolder> {

    private static final String TAG = OthersAdapter.class.getSimpleName()+".class";

    /**
     * Used to start the details activity. No new-task flag is added to the intent, so this should
     * be an Activity context.
     */
    private Context ctx;
    /**
     * Scratch labels rebuilt on each bind that carry nothing between rows.
     */
    private String via_type, mode_type;
    /**
     * Public and read by reference on every bind, click and count; changes must be followed by a
     * notify call.
     */
    public ArrayList<SentBean> arrayList;
    public ArrayList<SentBean> deletelist = new ArrayList<SentBean>();

    public OthersAdapter(Context ctx, ArrayList<SentBean> arrayList, ArrayList<SentBean> selectList) {
        this.ctx = ctx;
        this.arrayList = arrayList;
        this.deletelist = selectList;
        Log.e(TAG, "OthersAdapter...");
    }

    @Override
    public OthersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sent, parent, false);
        return new OthersAdapter.MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final OthersAdapter.MyViewHolder holder, final int position) {
        Log.e(TAG, "OthersAdapter.... " + arrayList.size());
        // The captured bean and arrayList.get(position) are the same item as long as the list is
        // unchanged since this bind.
        final SentBean sentBean = arrayList.get(position);

        holder.tvLetterTitle.setText(sentBean.getLetter_name());

        // Any via value other than "post" shows "Email", and any mode other than "instant" shows
        // "Scheduled". Both values must be non-empty to be mapped; else the date shows alone.
        holder.ivDelete.setVisibility(sentBean.isDelete() ? View.VISIBLE : View.GONE);
        // E.g. via "post" with mode "instant" shows "Instant Post on <date>". The else path sets
        // the date text itself, so both paths overwrite what a recycled row showed.
        if (!ApplicationHelper.isEmpty(sentBean.getVia_type()) && !ApplicationHelper.isEmpty(sentBean
                .getMode_type())) {
            via_type = sentBean.getVia_type().equals("post") ? "Post" : "Email";
            mode_type = sentBean.getMode_type().equals("instant") ? "Instant" : "Scheduled";
            holder.tvDate.setText(mode_type + " " + via_type + " on " + sentBean.getSchedule_date());
        } else {
            // Hidden here as well as in the ViewHolder, so the status view never appears in this
            // list.
            holder.tvLetterStatus.setVisibility(View.GONE);
            holder.tvDate.setText(sentBean.getSchedule_date());
        }

        // "letter" maps to Personal Letter, "postcard" to Postcard, and either business spelling
        // to Business Letter. Any other non-empty type shows Greeting Card, and an empty type
        // hides the label.
        if (!ApplicationHelper.isEmpty(arrayList.get(position).getTemp_type())) {
            holder.tvType.setVisibility(View.VISIBLE);
            if (arrayList.get(position).getTemp_type().equals("letter")) {
                holder.tvType.setText("Personal Letter");
            } else if (arrayList.get(position).getTemp_type().equals("postcard")) {
                holder.tvType.setText("Postcard");
            } else if (arrayList.get(position).getTemp_type().equals("bussinessletter") ||
                    arrayList.get(position).getTemp_type().equals("businessletter")) {
                holder.tvType.setText("Business Letter");
            } else {
                holder.tvType.setText("Greeting Card");
            }
        } else {
            holder.tvType.setVisibility(View.GONE);
        }//end of else


        holder.ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, LetterDetailsActivity.class);
                i.putExtra("letter_id", arrayList.get(position).getLetter_id());
                // Tells the details screen which list opened it, along with the letter id.
                i.putExtra("from_screen", "Scheduled");
                ctx.startActivity(i);
            }
        });

        // Flips only this bean's delete flag and this row's icon, without notifying the adapter.
        // The icon state set at bind time from isDelete keeps the two in step after recycling.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayList.get(position).isDelete()) {
                    sentBean.setDelete(false);
                    Log.e(TAG, ":::>>if " + sentBean.getLetter_name());
                    holder.ivDelete.setVisibility(View.GONE);
                } else {
                    sentBean.setDelete(true);
                    Log.e(TAG, ":::>>else " + sentBean.getLetter_name());
                    holder.ivDelete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Caches the row's views once and fixes edit as hidden, info and status as shown, and letter
     * status as hidden.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLetterTitle, tvDate, tvStatus, tvLetterStatus, tvType;
        public ImageView ivInfo, ivEdit, ivDelete;

        private LinearLayout llHistoryRow;

        public MyViewHolder(View view) {
            super(view);
            tvLetterTitle = (TextView) view.findViewById(R.id.tvLetterTitle);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvLetterStatus = (TextView) view.findViewById(R.id.tvLetterStatus);
            tvType = (TextView) view.findViewById(R.id.tvType);

            ivInfo = (ImageView) view.findViewById(R.id.ivInfo);
            ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);

            llHistoryRow = (LinearLayout) view.findViewById(R.id.llHistoryRow);
            ivEdit.setVisibility(View.GONE);
            ivInfo.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            tvLetterStatus.setVisibility(View.GONE);
        }
    }
}//end of adapter
