/*
 * Binds a list of sent letters (SentBean) into row_sent rows for a RecyclerView. Each bind fills
 * the title, date and status, rewrites the date line from mode and via when both are known, and
 * maps the template type to a label. Tapping a row flips the bean's delete flag and shows or hides
 * the delete icon in place, so the selection lives in the beans themselves. The info icon opens
 * LetterDetailsActivity with the letter id, and the list is read by reference on every bind and
 * click.
 */
package com.dorvolor.lettrix.adapter;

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

public class InstantAdapter extends RecyclerView.Adapter<InstantAdapter.MyViewHolder> {

    private static final String TAG = InstantAdapter.class.getSimpleName()+".class";

    /**
     * Used to start LetterDetailsActivity; no new-task flag is added to the intent, so this should
     * be an Activity context.
     */
    private Context ctx;
    /**
     * Scratch labels rebuilt on each bind that carry nothing from one row to the next.
     */
    private String via_type, mode_type;
    /**
     * Public and read on every bind, click and count, so a caller that changes it must notify the
     * adapter.
     */
    public ArrayList<SentBean> arrayList;
    public ArrayList<SentBean> deletelist = new ArrayList<SentBean>();

    public InstantAdapter(Context ctx, ArrayList<SentBean> arrayList, ArrayList<SentBean> selectList) {
        this.ctx = ctx;
        this.arrayList = arrayList;
        this.deletelist = selectList;
        Log.e(TAG, "OthersAdapter...");
    }

    @Override
    public InstantAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sent, parent, false);
        return new InstantAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final InstantAdapter.MyViewHolder holder, final int position) {
        Log.e(TAG, "OthersAdapter.... " + arrayList.size());
        final SentBean sentBean = arrayList.get(position);

        holder.tvLetterTitle.setText(sentBean.getLetter_name());
        holder.tvDate.setText(sentBean.getSchedule_date());
        holder.tvLetterStatus.setText(sentBean.getStatus());

        // The icon mirrors the bean's delete flag on each bind, so a selection survives scrolling
        // and recycling.
        holder.ivDelete.setVisibility(sentBean.isDelete() ? View.VISIBLE : View.GONE);
        // Both values must be non-empty; e.g. via "post" with mode "instant" gives "Instant Post
        // on <date>". Any other via shows Email and any other mode shows Scheduled, and otherwise
        // the status is hidden and the plain schedule date set above stays.
        if (!ApplicationHelper.isEmpty(sentBean.getVia_type()) && !ApplicationHelper.isEmpty(sentBean
                .getMode_type())) {
            via_type = sentBean.getVia_type().equals("post") ? "Post" : "Email";
            mode_type = sentBean.getMode_type().equals("instant") ? "Instant" : "Scheduled";
            holder.tvLetterStatus.setVisibility(View.VISIBLE);
            holder.tvDate.setText(mode_type + " " + via_type + " on " + sentBean.getSchedule_date());
        } else {
            holder.tvLetterStatus.setVisibility(View.GONE);
        }

        // "letter" maps to Personal Letter, "postcard" to Postcard, and either business spelling
        // to Business Letter. Any other non-empty type falls through to Greeting Card.
        if (!ApplicationHelper.isEmpty(arrayList.get(position).getTemp_type())) {
            holder.tvType.setVisibility(View.VISIBLE);
            if (arrayList.get(position).getTemp_type().equals("letter")) {
                holder.tvType.setText("Personal Letter");
            } else if (arrayList.get(position).getTemp_type().equals("postcard")) {
                holder.tvType.setText("Postcard");
            } else if (arrayList.get(position).getTemp_type().equals("bussinessletter") || arrayList.get(position)
                    .getTemp_type().equals("businessletter")) {
                holder.tvType.setText("Business Letter");
            } else {
                holder.tvType.setText("Greeting Card");
            }
        } else {
            holder.tvType.setVisibility(View.GONE);
        }//end of else

        // Flips only this bean's delete flag and this row's icon, without notifying the adapter.
        // sentBean and arrayList.get(position) are the same item as long as the list is unchanged
        // since this bind.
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

        // Passes the letter id of this row as the "letter_id" extra.
        holder.ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, LetterDetailsActivity.class);
                i.putExtra("letter_id", arrayList.get(position).getLetter_id());
                ctx.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Caches the row's views once. The constructor fixes edit as hidden and info and status as
     * shown, so binds only change title, date, letter status, type and delete icon.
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
        }
    }
}//end of adapter
