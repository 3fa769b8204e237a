/*
 * Shows scheduled letters from a list of SentBean rows. Each row carries its title, a date line
 * built from its delivery and mode types, and a label for its template type. The info icon opens
 * LetterDetailsActivity with the letter id and a from_screen extra of "Scheduled". Tapping a row
 * toggles that bean's delete flag and the row's delete icon, so the marks live on the beans in the
 * caller's list. Each bind restores the icon from that flag.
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

public class ScheduledAdapter extends RecyclerView.Adapter<ScheduledAdapter.MyViewHolder> {

    private static final String TAG = "ScheduledAdapter.class";
    /**
     * Starts empty, but the constructor replaces it with the caller's list.
     */
    public ArrayList<SentBean> deletelist = new ArrayList<>();
    public ArrayList<SentBean> arrayList;
    private Context ctx;
    /**
     * via_type and mode_type hold only the labels of the row being bound and are rewritten on each
     * bind.
     */
    private String via_type;
    private String mode_type;

    public ScheduledAdapter(Context ctx, ArrayList<SentBean> arrayList, ArrayList<SentBean> deletelist) {
        this.ctx = ctx;
        this.arrayList = arrayList;
        this.deletelist = deletelist;
        Log.e(TAG, "ScheduledAdapter...");
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.e(TAG, "ScheduledAdapter.... " + arrayList.size());
        final SentBean bean = arrayList.get(position);

        holder.tvLetterTitle.setText(bean.getLetter_name());

        // If via or mode type is empty, the status line is hidden and the date shown alone.
        // Otherwise "post" becomes Post and any other value Email; "instant" becomes Instant and
        // any other value Scheduled.
        holder.ivDelete.setVisibility(bean.isDelete() ? View.VISIBLE : View.GONE);
        if (ApplicationHelper.isEmpty(bean.getVia_type()) || ApplicationHelper.isEmpty(bean.getMode_type())) {
            holder.tvLetterStatus.setVisibility(View.GONE);
            holder.tvDate.setText(bean.getSchedule_date());
        } else {
            via_type = bean.getVia_type().equals("post") ? "Post" : "Email";
            mode_type = bean.getMode_type().equals("instant") ? "Instant" : "Scheduled";
            // For via "post", mode "instant" and date D, the line reads "Instant Post on D"; via
            // "email" with mode "later" gives "Scheduled Email on D".
            holder.tvDate.setText(mode_type + " " + via_type + " on " + bean.getSchedule_date());
        }

        // An empty template type hides the label. "letter", "postcard" and both spellings of
        // business letter each get their own text, and any other non-empty value falls through to
        // Greeting Card.
        if (!ApplicationHelper.isEmpty(arrayList.get(position).getTemp_type())) {
            holder.tvType.setVisibility(View.VISIBLE);
            if (arrayList.get(position).getTemp_type().equals("letter")) {
                holder.tvType.setText("Personal Letter");
            } else if (arrayList.get(position).getTemp_type().equals("postcard")) {
                holder.tvType.setText("Postcard");
            } else if (arrayList.get(position).getTemp_type().equals("bussinessletter") || arrayList.get(position).getTemp_type().equals("businessletter")) {
                holder.tvType.setText("Business Letter");
            } else {
                holder.tvType.setText("Greeting Card");
            }
        } else {
            holder.tvType.setVisibility(View.GONE);
        }

        holder.ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, LetterDetailsActivity.class);
                // The id is read from the list when tapped, at the position captured at bind time.
                intent.putExtra("letter_id", arrayList.get(position).getLetter_id());
                intent.putExtra("from_screen", "Scheduled");
                ctx.startActivity(intent);

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read through the list but changed on bean, the object fetched at
                // bind time. The icon is set directly, without notifying the adapter, and a later
                // rebind shows the same state because it reads the flag.
                if (arrayList.get(position).isDelete()) {
                    bean.setDelete(false);
                    Log.e(TAG, ":::>>if " + bean.getLetter_name());
                    holder.ivDelete.setVisibility(View.GONE);
                } else {
                    bean.setDelete(true);
                    Log.e(TAG, ":::>>else " + bean.getLetter_name());
                    holder.ivDelete.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sent, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLetterTitle, tvDate, tvStatus, tvLetterStatus, tvType;
        public ImageView ivInfo, ivEdit, ivDelete;
        private LinearLayout llHistoryRow;

        public MyViewHolder(View view) {
            super(view);
            tvLetterTitle = view.findViewById(R.id.tvLetterTitle);
            tvDate = view.findViewById(R.id.tvDate);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvLetterStatus = view.findViewById(R.id.tvLetterStatus);
            tvType = view.findViewById(R.id.tvType);
            ivInfo = view.findViewById(R.id.ivInfo);
            ivEdit = view.findViewById(R.id.ivEdit);
            ivDelete = view.findViewById(R.id.ivDelete);
            llHistoryRow = view.findViewById(R.id.llHistoryRow);

            // row_sent is also inflated by SentAdapter. Here the edit and status views are hidden
            // and the info icon forced visible once per holder, and no bind makes the hidden views
            // visible again.
            ivEdit.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            ivInfo.setVisibility(View.VISIBLE);
            tvLetterStatus.setVisibility(View.GONE);
        }
    }
}
