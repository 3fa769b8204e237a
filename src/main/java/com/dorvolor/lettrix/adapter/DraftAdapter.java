/*
 * Shows draft SentBean rows in row_sent items with a title, schedule date, mode/via status and
 * template-type label, and lets the user mark rows for deletion by tapping them. Tapping the edit
 * icon opens a confirmation dialog. Its OK button calls SentActivity.getDraftDetails with that
 * row's letter id. Deletion marks live on the beans themselves through setDelete and isDelete.
 * Because each bind restores the delete icon from the bean, marks survive scrolling and view
 * recycling. The caller supplies both lists and the activity.
 */
package com.dorvolor.lettrix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.SentActivity;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.SentBean;

import java.util.ArrayList;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.MyViewHolder> {

    public ArrayList<SentBean> arrayList;
    /**
     * Used both as the window context for the edit dialog and as the receiver of getDraftDetails.
     */
    private SentActivity activity;
    private static final String TAG = "DraftAdapter.class";
    public ArrayList<SentBean> deletelist = new ArrayList<>();
    private String mode_type, via_type;
    private Context ctx;

    public DraftAdapter(Context ctx, ArrayList<SentBean> arrayList, ArrayList<SentBean> deletelist, SentActivity activity) {
        this.ctx = ctx;
        this.arrayList = arrayList;
        this.deletelist = deletelist;
        this.activity = activity;
        Log.e(TAG, "DraftAdapter...");
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Log.e(TAG, "DraftAdapter.... " + arrayList.size());

        final SentBean sentBean = arrayList.get(position);
        holder.tvLetterTitle.setText(sentBean.getLetter_name());
        holder.tvDate.setText(sentBean.getSchedule_date());
        // Restored from the bean on every bind so a recycled view never shows another row's
        // deletion mark.
        holder.ivDelete.setVisibility(sentBean.isDelete() ? View.VISIBLE : View.GONE);

        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the position captured at bind time, which showDialog uses to look up the
                // row's name and letter id.
                showDialog(position);
            }
        });

        // Same label mapping as the printed list but without a date; e.g. via "email" and mode
        // "scheduled" give "Scheduled Email". If either type is empty the status line is hidden.
        if(!ApplicationHelper.isEmpty(sentBean.getVia_type()) && !ApplicationHelper.isEmpty(sentBean.getMode_type())) {

            via_type = sentBean.getVia_type().equals("post") ? "Post" : "Email";
            mode_type = sentBean.getMode_type().equals("instant") ? "Instant" : "Scheduled";
            holder.tvLetterStatus.setText(mode_type + " " + via_type);
            holder.tvLetterStatus.setVisibility(View.VISIBLE);
        }else{
            holder.tvLetterStatus.setVisibility(View.GONE);
        }

        // "letter", "postcard" and either spelling of business letter get their own labels, any
        // other non-empty value shows Greeting Card, and an empty value hides the label.
        if(!ApplicationHelper.isEmpty(arrayList.get(position).getTemp_type())) {

            holder.tvType.setVisibility(View.VISIBLE);

            if(arrayList.get(position).getTemp_type().equals("letter")){

                holder.tvType.setText("Personal Letter");
            }else if(arrayList.get(position).getTemp_type().equals("postcard")){

                holder.tvType.setText("Postcard");
            }else if(arrayList.get(position).getTemp_type().equals("bussinessletter") ||
                    arrayList.get(position).getTemp_type().equals("businessletter")){

                holder.tvType.setText("Business Letter");
            }else{

                holder.tvType.setText("Greeting Card");
            }
        }else{

            holder.tvType.setVisibility(View.GONE);
        }
        // Flips the bean's delete flag on each tap and updates only this holder's icon without
        // notifying the adapter. The next bind still shows the right state because it reads
        // isDelete.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(arrayList.get(position).isDelete()){

                    sentBean.setDelete(false);
                    Log.e(TAG,":::>>if " + sentBean.getLetter_name());

                    holder.ivDelete.setVisibility(View.GONE);
                }else{

                    sentBean.setDelete(true);
                    Log.e(TAG,":::>>else " + sentBean.getLetter_name());
                    holder.ivDelete.setVisibility(View.VISIBLE);
                }


            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvLetterTitle, tvDate, tvStatus,tvType,tvLetterStatus;
        private LinearLayout llHistoryRow;
        public ImageView ivInfo, ivEdit,ivDelete;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvLetterTitle = (TextView) itemView.findViewById(R.id.tvLetterTitle);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvType = (TextView)itemView.findViewById(R.id.tvType);
            tvLetterStatus = (TextView)itemView.findViewById(R.id.tvLetterStatus);

            ivInfo = (ImageView) itemView.findViewById(R.id.ivInfo);
            ivEdit = (ImageView) itemView.findViewById(R.id.ivEdit);
            ivDelete = (ImageView)itemView.findViewById(R.id.ivDelete);

            llHistoryRow = (LinearLayout) itemView.findViewById(R.id.llHistoryRow);

            // Set once per inflated view: draft rows always show the edit icon and never the
            // status text or info icon.
            ivEdit.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
            ivInfo.setVisibility(View.GONE);

        }
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled by back or outside taps, so only OK or
     * Cancel closes it. OK hands the row's letter id to the activity, and Cancel just dismisses.
     */
    private void showDialog(final int position){

        // Built on the activity rather than ctx because showing a dialog window needs an Activity
        // context.
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);

        adb.setTitle(ctx.getString(R.string.app_name));
        adb.setMessage("Are you sure you want to edit " + arrayList.get(position).getLetter_name() + "?");
        adb.setCancelable(false);

        adb.setPositiveButton(ctx.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                activity.getDraftDetails(arrayList.get(position).getLetter_id());
            }
        });

        adb.setNegativeButton(ctx.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog errorDialog = adb.create();
        errorDialog.show();
    }

}
