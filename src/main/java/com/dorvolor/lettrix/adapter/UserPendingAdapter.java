/*
 * Renders pending letters with the row_sent layout in the same way as the in-print list: each row
 * shows the letter name, a delivery line or bare schedule date, and a template-type label. The
 * info icon starts LetterDetailsActivity with the letter's id, and a row tap flips the bean's
 * delete flag and shows or hides the delete icon to match. The flag is stored on the SentBean
 * rather than the view, so a marked row scrolled away and back keeps its mark, because
 * onBindViewHolder sets the icon from it first.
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

public class UserPendingAdapter extends RecyclerView.Adapter<UserPendingAdapter.MyViewHolder> {

    private static final String TAG = "UserPendingAdapter";
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list.
     */
    public ArrayList<SentBean> deletelist = new ArrayList<>();
    /**
     * These labels are fields, not locals. A row that lacks via or mode type shows its date alone.
     */
    private String mode_type, via_type;
    private Context ctx;
    public ArrayList<SentBean> arrayList;

    public UserPendingAdapter(Context ctx, ArrayList<SentBean> arrayList, ArrayList<SentBean> deletelist) {
        this.ctx = ctx;
        this.arrayList = arrayList;
        this.deletelist = deletelist;
        Log.e(TAG, "UserPendingAdapter...");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sent, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * The suppression covers lint's warning about passing concatenated text to setText, as the
     * delivery line does.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.e(TAG, "UserPendingAdapter.... " + arrayList.size());
        final SentBean sentBean = arrayList.get(position);
        holder.ivDelete.setVisibility(sentBean.isDelete() ? View.VISIBLE : View.GONE);
        holder.tvLetterTitle.setText(sentBean.getLetter_name());
        // Via "email", mode "instant" and date X give "Instant Email on X". If either type is
        // empty, the row falls back to the date text alone.
        if (!ApplicationHelper.isEmpty(sentBean.getVia_type()) && !ApplicationHelper.isEmpty(sentBean.getMode_type())) {
            via_type = sentBean.getVia_type().equals("post") ? "Post" : "Email";
            mode_type = sentBean.getMode_type().equals("instant") ? "Instant" : "Scheduled";
            holder.tvDate.setText(mode_type + " " + via_type + " on " + sentBean.getSchedule_date());
        } else {
            holder.tvLetterStatus.setVisibility(View.GONE);
            holder.tvDate.setText(sentBean.getSchedule_date());
        }
        // Type labels: "letter" is Personal Letter, "postcard" is Postcard, both business
        // spellings are Business Letter, and anything else non-empty is Greeting Card. An empty
        // type hides the label.
        if (!ApplicationHelper.isEmpty(arrayList.get(position).getTemp_type())) {
            holder.tvType.setVisibility(View.VISIBLE);
            if (arrayList.get(position).getTemp_type().equals("letter"))
                holder.tvType.setText("Personal Letter");
            else if (arrayList.get(position).getTemp_type().equals("postcard"))
                holder.tvType.setText("Postcard");
            else if (arrayList.get(position).getTemp_type().equals("bussinessletter") ||
                    arrayList.get(position).getTemp_type().equals("businessletter"))
                holder.tvType.setText("Business Letter");
            else
                holder.tvType.setText("Greeting Card");
        } else
            holder.tvType.setVisibility(View.GONE);

        holder.ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent download = new Intent(ctx, LetterDetailsActivity.class);
                // position is the value captured when the row was bound, so the bean is fetched
                // from the list again when the icon is clicked.
                download.putExtra("letter_id", arrayList.get(position).getLetter_id());
                download.putExtra("from_screen", "Scheduled");
                ctx.startActivity(download);
            }
        });

        // Each tap inverts the flag: a marked row loses its delete icon and an unmarked row gains
        // it. No adapter notification is needed, since the view is changed directly.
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

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivEdit, ivDelete, ivInfo;
        public TextView tvLetterTitle, tvDate, tvStatus, tvType,tvLetterStatus;
        private LinearLayout llHistoryRow;

        /**
         * Views are looked up once per inflated row. The fixed visibilities set below apply to
         * every row, while tvType and ivDelete are left for onBindViewHolder to set.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            tvLetterTitle = (TextView) itemView.findViewById(R.id.tvLetterTitle);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvLetterStatus = (TextView) itemView.findViewById(R.id.tvLetterStatus);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            ivInfo = (ImageView) itemView.findViewById(R.id.ivInfo);
            ivEdit = (ImageView) itemView.findViewById(R.id.ivEdit);
            ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
            llHistoryRow = (LinearLayout) itemView.findViewById(R.id.llHistoryRow);

            ivEdit.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            ivInfo.setVisibility(View.VISIBLE);
            tvLetterStatus.setVisibility(View.GONE);
        }
    }

}
