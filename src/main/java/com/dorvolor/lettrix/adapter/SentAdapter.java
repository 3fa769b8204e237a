/*
 * Lists sent letters from SentBean rows in the row_sent layout. Each row shows the title, a date
 * line built from the delivery and mode types, and a template label. The info icon opens
 * LetterDetailsActivity with only the letter id. A tap on the row flips the bean's delete flag and
 * shows or hides its delete icon at once. Each bind restores the icon from that flag, so marked
 * rows live on the beans in the caller's list.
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

public class SentAdapter extends RecyclerView.Adapter<SentAdapter.MyViewHolder> {

    private static final String TAG = "SentAdapter.class";
    /**
     * Both lists start empty, but the constructor replaces them with the caller's lists.
     */
    public ArrayList<SentBean> arrayList = new ArrayList<>();
    public ArrayList<SentBean> deletelist = new ArrayList<>();
    private final Context ctx;
    /**
     * Scratch labels for the row being bound, rewritten on each bind.
     */
    private String via_type;
    private String mode_type;

    //----------Constructor
    public SentAdapter(Context ctx, ArrayList<SentBean> arrayList, ArrayList<SentBean> deletelist) {
        this.ctx = ctx;
        this.arrayList = arrayList;
        this.deletelist = deletelist;
        Log.e(TAG, "SentAdapter...");
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Log.e(TAG, "SentAdapter.... " + arrayList.size());
        final SentBean bean = arrayList.get(position);
        holder.tvLetterTitle.setText(bean.getLetter_name());

        // Either type empty hides the status line and shows the date alone. Otherwise "post" becomes
        // Post, anything else Email; "instant" becomes Instant, anything else Scheduled.
        holder.ivDelete.setVisibility(bean.isDelete() ? View.VISIBLE : View.GONE);
        if (ApplicationHelper.isEmpty(bean.getVia_type()) || ApplicationHelper.isEmpty(bean.getMode_type())) {
            holder.tvLetterStatus.setVisibility(View.GONE);
            holder.tvDate.setText(bean.getSchedule_date());
        } else {
            via_type = bean.getVia_type().equals("post") ? "Post" : "Email";
            mode_type = bean.getMode_type().equals("instant") ? "Instant" : "Scheduled";
            // Example: via "post", mode "instant" and date D show "Instant Post on D"; via "email"
            // with any other mode shows "Scheduled Email on D".
            holder.tvDate.setText(mode_type + " " + via_type + " on " + bean.getSchedule_date());
        }

        // An empty template type hides the label. "letter", "postcard" and either business-letter
        // spelling map to their own text, and any other non-empty value shows Greeting Card.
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
                // Only the letter id is passed, with no from_screen extra; it is read when tapped,
                // at the position captured at bind time.
                intent.putExtra("letter_id", arrayList.get(position).getLetter_id());
                ctx.startActivity(intent);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read through the list and changed on bean, the object fetched at
                // bind. The icon is updated directly without notifying the adapter, and rebinding
                // reproduces it from the flag.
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
        private TextView tvLetterTitle, tvDate, tvStatus, tvLetterStatus, tvType;
        private LinearLayout llHistoryRow;
        private ImageView ivInfo, ivEdit, ivDelete;

        public MyViewHolder(View view) {
            super(view);
            tvLetterTitle = view.findViewById(R.id.tvLetterTitle);
            tvDate = view.findViewById(R.id.tvDate);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvLetterStatus = view.findViewById(R.id.tvLetterStatus);
            tvType = view.findViewById(R.id.tvType);
            llHistoryRow = view.findViewById(R.id.llHistoryRow);
            ivInfo = view.findViewById(R.id.ivInfo);
            ivEdit = view.findViewById(R.id.ivEdit);
            ivDelete = view.findViewById(R.id.ivDelete);

            // These visibilities are set once per holder; no bind makes the edit or status views
            // visible again.
            ivEdit.setVisibility(View.GONE);
            ivInfo.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
            tvLetterStatus.setVisibility(View.GONE);
        }
    }

}
