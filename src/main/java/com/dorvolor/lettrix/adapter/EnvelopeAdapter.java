/*
 * Lists a letter's recipients in row_pdf_viewer items. Email deliveries show only the address,
 * while other rows show a multi-line postal address with a selection bar. Tapping a postal row
 * stores its position as selectedPosition, rebinds every row and toggles the bean's selected flag.
 * Unless the delivery is email or the template is Postcard, the tap also calls setPdf(position) on
 * the hosting activity. Rows whose from_printer_module is "Yes" ignore taps. The context given to
 * the constructor must be a ViewPdfFileActivity for that cast to succeed.
 */
package com.dorvolor.lettrix.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.ViewPdfFileActivity;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.LetterDetailsBean;

import java.io.File;
import java.util.ArrayList;

public class EnvelopeAdapter extends RecyclerView.Adapter<EnvelopeAdapter.MyViewHolder> {

    public ArrayList<LetterDetailsBean> arrayList;
    private Context ctx;
    private static final String TAG = "EnvelopeAdapter";
    private ProgressDialog progressDialog;
    private File file,outputFile;
    private String url, error_msg;
    private Integer pageNumber = 0;
    /**
     * -1 means no row has been tapped, leaving only row 0 highlighted; only the row click listener
     * writes this field.
     */
    int selectedPosition = -1;
    private String filename = null;

    public EnvelopeAdapter(Context ctx, ArrayList<LetterDetailsBean> arrayList) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        Log.e(TAG, "::::>>>arraylist: " + arrayList.size());
    }

    @Override
    public int getItemCount() {
        Log.e(TAG,":::>>>>>Size: " + arrayList.size());
        return arrayList.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final LetterDetailsBean bean = arrayList.get(position);
        Log.e(TAG, ":::>>>pdf:1 "+ arrayList.get(position).getPdf());

        // getVia_type must be non-null here because equals is called on it directly; any value
        // other than "email" takes the postal branch.
        if(arrayList.get(position).getVia_type().equals("email")){

            holder.llEmail.setVisibility(View.VISIBLE);
            holder.llLetter.setVisibility(View.GONE);
            // Clears any handler left from a postal row this view showed before, so email rows do
            // nothing on tap.
            holder.itemView.setOnClickListener(null);

            // Sets empty text rather than skipping, so a recycled view does not keep a previous
            // row's address.
            if (!ApplicationHelper.isEmpty(arrayList.get(position).getEmail()))
                holder.tvEmail.setText(arrayList.get(position).getEmail());
            else
                holder.tvEmail.setText("");

            Log.e(TAG, "::>>>email:  " + arrayList.get(position).getEmail());

        }else{

            holder.llEmail.setVisibility(View.GONE);
            holder.llLetter.setVisibility(View.VISIBLE);

            // Joins recipient fields into three lines: name, both address lines, then state,
            // country and postal code; each separator is added even when a field is empty.
            holder.tvTo.setText(bean.getFirst_name_to() + " " + bean.getLast_name_to() + "\n" +
                    bean.getAddress1_to() + ", " + bean.getAddress2_to() + ",\n" +
                    bean.getState_to() + ", " +bean.getCountry_to() + " " + bean.getPostal_code_to());

            Log.e(TAG, "get first name ::>> " +arrayList.get(position).getFirst_name_to());

            // The first row is always highlighted along with the selected one
            if (selectedPosition == position || position == 0) {
                holder.viewSelected.setVisibility(View.VISIBLE);
            } else {
                holder.viewSelected.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e(TAG,"v::>>>printer module: " + bean.getFrom_printer_module());

                    // Printer-module rows return before any state changes, so tapping them never
                    // moves the highlight or loads a PDF.
                    if(bean.getFrom_printer_module().equals("Yes")){

                        Log.e(TAG,"::>>>printer module: " + bean.getFrom_printer_module());
                        return;
                    }

                    // Rebinding every row clears the bar on the previously selected row and shows
                    // it on this one.
                    selectedPosition = position;
                    notifyDataSetChanged();

                    // Both branches call setPdf under the same condition and differ only in the
                    // flag they store. Binding row 0 resets its flag to false.
                    if (bean.isSelected() == true){

                        bean.setSelected(false);
                        Log.e(TAG, "::>>if url_pdf: " + bean.getPdf());

                        // Email deliveries and the Postcard template only log; every other row
                        // loads its PDF into the activity.
                        if (bean.getVia_type().equals("email")||bean.getTemplate().equals("Postcard")) {

                            Log.e(TAG, ":::>>>>via type: if  " + bean.getVia_type());
                        }else {
                            ((ViewPdfFileActivity)ctx).setPdf(position);
                        }

                    }else{
                        bean.setSelected(true);
                        Log.e(TAG, "::>>else url_pdf: " +  bean.getPdf());
                        if (bean.getVia_type().equals("email")||bean.getTemplate().equals("Postcard")){

                            Log.e(TAG, ":::>>>>via type: else  " + bean.getVia_type());
                        }else{
                            ((ViewPdfFileActivity)ctx).setPdf(position);
                        }
                    }

                }
            });

            // Row 0 gets its flag cleared on every bind and shows the "to" caption, which all
            // other rows hide.
            if (position == 0) {
                bean.setSelected(false);
                holder.tvToText.setVisibility(View.VISIBLE);
            }else{
                holder.tvToText.setVisibility(View.GONE);
            }

            holder.ivViewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pdf_viewer, parent, false);

        return new MyViewHolder(itemView);
    }


    /**
     * Looks up the row's views once per inflated view, so binds only toggle visibility, text and
     * listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTo, tvToText, tvEmail;
        private RadioGroup checkedId;
        private View viewSelected;
        private LinearLayout llTo, llLetter, llEmail;
        private ImageView ivViewImage;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvTo = (TextView) itemView.findViewById(R.id.tvTo);
            tvEmail = (TextView) itemView.findViewById(R.id.tvEmail);

            viewSelected = itemView.findViewById(R.id.viewSelected);
            llTo = (LinearLayout) itemView.findViewById(R.id.llTo);
            llLetter = (LinearLayout) itemView.findViewById(R.id.llLetter);
            llEmail = (LinearLayout) itemView.findViewById(R.id.llEmail);
            tvToText = (TextView) itemView.findViewById(R.id.tvToText);

            ivViewImage = (ImageView) itemView.findViewById(R.id.ivViewImage);
        }
    }



}
