/*
 * Binds PrinterBean rows into row_print items for a RecyclerView, showing each row's letter name,
 * email id, a date line and a template-type label. Tapping a row's info icon opens
 * PrinterLetterDetailsActivity for that row. onCreateViewHolder inflates the row and the holder
 * hides its extra controls once per view. onBindViewHolder then fills the text for the row at the
 * given position. The list passed to the constructor is read directly, so the caller keeps
 * ownership and must notify the adapter after changing it.
 */
package com.dorvolor.lettrix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.PrinterLetterDetailsActivity;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.PrinterBean;

import java.util.ArrayList;

public class DispatchedAdapter extends RecyclerView.Adapter<DispatchedAdapter.MyViewHolder> {

    /**
     * Same list object the caller passed in; getItemCount and every bind read it live, so its
     * contents at bind time decide what each row shows.
     */
    public ArrayList<PrinterBean> dispachlist;
    private static final String TAG = "DispatchedAdapter.class";
    private Context ctx;
    private boolean isPrint = false;
    /**
     * Scratch labels overwritten on each bind that has both types; they only ever hold the last
     * bound row's values.
     */
    private String mode_type, via_type;
    private ImageButton imgClose;
    private Button btnInPrint, btnDispatched;
    private Dialog pDialog;

    public DispatchedAdapter(Context ctx, ArrayList<PrinterBean> dispachlist) {
        this.ctx = ctx;
        this.dispachlist= dispachlist;
        Log.e(TAG, "DispatchedAdapter...");
    }

    @Override
    public int getItemCount() {
        return dispachlist.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        PrinterBean printBean = dispachlist.get(position);
        Log.e(TAG, "DispatchedAdapter.... " + dispachlist.size());

        holder.tvLetterTitle.setText(dispachlist.get(position).getLetter_name());
        holder.tvLetterStatus.setText(dispachlist.get(position).getEmail_id());

        // Both types must be non-empty for the combined line; e.g. via "post" and mode "instant"
        // give "Instant Post on " plus created_at. Any via other than "post" shows "Email", and
        // any mode other than "instant" shows "Scheduled".
        if (!ApplicationHelper.isEmpty(printBean.getVia_type()) && !ApplicationHelper.isEmpty(printBean.getMode_type())) {

            via_type = printBean.getVia_type().equals("post") ? "Post" : "Email";
            mode_type = printBean.getMode_type().equals("instant") ? "Instant" : "Scheduled";
            holder.tvDate.setText(mode_type + " " + via_type + " on " + printBean.getCreated_at());

            holder.tvDate.setVisibility(View.VISIBLE);
        } else {
            // Only the creation date is shown here, and tvDate's visibility is left as the
            // recycled view had it.
            holder.tvDate.setText(dispachlist.get(position).getCreated_at());
        }

        // A non-empty temp_type maps "letter" to Personal Letter and "postcard" to Postcard, and
        // either spelling "bussinessletter" or "businessletter" to Business Letter. Any other
        // value falls back to Greeting Card, and an empty one hides the label.
        if (!ApplicationHelper.isEmpty(dispachlist.get(position).getTemp_type())) {

            holder.tvType.setVisibility(View.VISIBLE);

            if (dispachlist.get(position).getTemp_type().equals("letter")) {

                holder.tvType.setText("Personal Letter");
            } else if (dispachlist.get(position).getTemp_type().equals("postcard")) {

                holder.tvType.setText("Postcard");
            } else if (dispachlist.get(position).getTemp_type().equals("bussinessletter") || dispachlist.get(position).getTemp_type().equals("businessletter")) {

                holder.tvType.setText("Business Letter");
            } else {

                holder.tvType.setText("Greeting Card");
            }
        } else {

            holder.tvType.setVisibility(View.GONE);
        }

        // A fresh listener is set on every bind so a recycled holder never keeps the previous
        // row's handler; it captures the position as it was at bind time.
        holder.ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "::>>>ivInfo clicked");

                Intent i = new Intent(ctx, PrinterLetterDetailsActivity.class);
                // Sends the ids of the row bound at this position, plus this list's stage
                // "shipped" under the "from" key.
                i.putExtra("e_id", dispachlist.get(position).getE_id());
                i.putExtra("letter_id",dispachlist.get(position).getLetter_id());
                i.putExtra("from","shipped");
                ctx.startActivity(i);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_print, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Looks up the row's views once per inflated view, so binds only set text and visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tvLetterTitle,tvDate,tvToday,tvLetterStatus,tvType;
        private LinearLayout llTodays;
        private RadioButton rbFrom;
        private ImageView ivInfo,ivChangeStatus;
        private Button btnChange;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvLetterTitle = (TextView) itemView.findViewById(R.id.tvLetterTitle);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvToday = (TextView)itemView.findViewById(R.id.tvToday);
            tvLetterStatus = (TextView)itemView.findViewById(R.id.tvLetterStatus);
            tvType = (TextView)itemView.findViewById(R.id.tvType);

            ivInfo = (ImageView)itemView.findViewById(R.id.ivInfo);
            ivChangeStatus = (ImageView)itemView.findViewById(R.id.ivChangeStatus);

            llTodays = (LinearLayout)itemView.findViewById(R.id.llTodays);
            // These three controls are hidden here and never shown again by this adapter, so no
            // row in this list offers them.
            llTodays.setVisibility(View.GONE);
            rbFrom = (RadioButton)itemView.findViewById(R.id.rbFrom);
            rbFrom.setVisibility(View.GONE);
            btnChange = (Button)itemView.findViewById(R.id.btnChange);
            btnChange.setVisibility(View.GONE);
        }
    }

}
