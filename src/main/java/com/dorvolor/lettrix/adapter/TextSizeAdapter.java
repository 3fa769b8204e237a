/*
 * Shows each TextSizeBean title on a radio button and keeps the chosen option in the beans'
 * radioSelected flags. When a radio is checked, the click listener clears every bean, marks the
 * clicked one and rebinds the list. Binding reads the flag back, so the selection survives holder
 * recycling.
 */
package com.dorvolor.lettrix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.model.TextSizeBean;

import java.util.ArrayList;

public class TextSizeAdapter extends RecyclerView.Adapter<TextSizeAdapter.MyViewHolder> {

    private static final String TAG ="MyOrdersAdapter.class";
    private Context ctx;
    private ArrayList<TextSizeBean> arrayList = null;

    public TextSizeAdapter(Context ctx, ArrayList<TextSizeBean> list) {
        this.ctx = ctx;
        this.arrayList = list;
        Log.e(TAG, "MyOrderAdapter...");
    }

    /**
     * position is fixed when the row is bound. In the checked branch, all beans are cleared first
     * and then only this one is set, leaving exactly one selected. notifyDataSetChanged then
     * redraws the radios.
     */
    private View.OnClickListener onStateChangedListener(final RadioButton rb, final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (rb.isChecked()) {
                    for (int i = 0; i < arrayList.size(); i++) {

                        Log.e(TAG, "::::>>> if .....onStateChangedListener....." + i);
                        arrayList.get(i).setRadioSelected(false);
                    }
                    arrayList.get(position).setRadioSelected(rb.isChecked());
                    notifyDataSetChanged();
                } else {
                    for (int i = 0; i < arrayList.size(); i++) {

                        Log.e(TAG, "::::>>> else ...onStateChangedListener....." + i);
                        arrayList.get(i).setRadioSelected(true);
                    }
                    arrayList.get(position).setRadioSelected(false);
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Log.e(TAG, "MyOrderAdapter.... "+ arrayList.size());

        final TextSizeBean bean = arrayList.get(position);

        holder.rbFrom.setText(bean.getTitle());
        // The radio's state comes from the bean on every bind, so reused holders display the
        // correct option.
        holder.rbFrom.setChecked(arrayList.get(position).isRadioSelected());
        holder.rbFrom.setTag(Integer.valueOf(position));
        holder.rbFrom.setOnClickListener(onStateChangedListener(holder.rbFrom, position));


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_text_variations, parent, false);
        return new MyViewHolder(itemView);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvText;
        private RadioButton rbFrom;

        public MyViewHolder(View itemView) {
            super(itemView);

            rbFrom = itemView.findViewById(R.id.rbFrom);
            tvText = itemView.findViewById(R.id.tvText);
        }
    }
}
