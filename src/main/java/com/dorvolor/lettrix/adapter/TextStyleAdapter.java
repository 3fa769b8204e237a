/*
 * Shows a RecyclerView of font choices as radio buttons, each labelled with its bean's title and
 * drawn in the font file of the same name under the font/ assets folder. Selection lives in the
 * isRadioSelected flag of the beans in the shared list. onBindViewHolder copies that flag onto
 * each button, and the click listener it attaches rewrites the flags and calls
 * notifyDataSetChanged so every row is rebound from the new state. The list is read only by index,
 * so its order is the display order.
 */
package com.dorvolor.lettrix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.model.TextStyleBean;

import java.util.ArrayList;

public class TextStyleAdapter extends RecyclerView.Adapter<TextStyleAdapter.MyViewHolder> {

    private static final String TAG = "MyOrdersAdapter.class";
    private Context ctx;
    /**
     * Held by reference, so selection flags written by the click listener are visible to whoever
     * passed the list in.
     */
    private ArrayList<TextStyleBean> arrayList;

    public TextStyleAdapter(Context ctx, ArrayList<TextStyleBean> arrayList) {
        this.ctx = ctx;
        this.arrayList = arrayList;
        Log.e(TAG, "MyOrderAdapter...");
    }

    /**
     * Builds a per-row click listener that captures the button and its bound position. In the
     * checked case it makes the selection exclusive: with four styles and row 2 selected, a click
     * on row 0 clears all four flags and sets row 0's flag, and the full rebind then unchecks row
     * 2's button.
     */
    private View.OnClickListener onStateChangedListener(final RadioButton radioButton, final int position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButton.isChecked()) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        Log.e(TAG, "::::>>> if .....onStateChangedListener....." + i);

                        arrayList.get(i).setRadioSelected(false);
                    }
                    arrayList.get(position).setRadioSelected(radioButton.isChecked());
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
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_text_variations, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Log.e(TAG, "MyOrderAdapter.... " + arrayList.size());
        TextStyleBean textStyleBean = arrayList.get(position);
        Typeface tf = null;

        holder.rbFrom.setText(textStyleBean.getTitle());

        // Matching is exact and case-sensitive, so a title like "Arial" falls to the unknown case.
        // A null title would throw NullPointerException, as a Java switch on a String does.
        switch (textStyleBean.getTitle()) {
            case "arial":
                Log.e(TAG, "::>>>setTypeface" + textStyleBean.getTitle());
                // A new Typeface is loaded from the asset file on every bind, including the
                // rebinds after each selection.
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/arial.ttf");
                Log.e(TAG, "tf :> " + tf);
                break;
            case "arial_black":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/arial_black.ttf");
                Log.e(TAG, "tf :> " + tf);
                break;
            case "arial_narrow":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/arial_narrow.ttf");
                break;
            case "BRADHITC":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/BRADHITC.ttf");
                break;
            case "brush_script":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/brush_script.ttf");
                break;
            case "Calibri":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/Calibri.ttf");
                break;
            case "Chiller":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/Chiller.ttf");
                break;
            case "freestyle_script":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/freestyle_script.ttf");
                break;
            case "segoeui":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/segoeui.ttf");
                break;
            case "squ721Rm":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/squ721Rm.ttf");
                break;
            case "tomnr":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/tomnr.ttf");
                break;
            case "Verdana":
                tf = Typeface.createFromAsset(ctx.getAssets(), "font/Verdana.ttf");
                break;
        }
        // Unknown titles keep the button's current typeface
        if (tf != null)
            holder.rbFrom.setTypeface(tf);
        // Recycled buttons may carry another row's checked state, so it is reset from the bean
        // here. The listener is an OnClickListener, so this setChecked call does not trigger it.
        holder.rbFrom.setChecked(arrayList.get(position).isRadioSelected());
        holder.rbFrom.setTag(position);

        holder.rbFrom.setOnClickListener(onStateChangedListener(holder.rbFrom, position));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RadioButton rbFrom;

        public MyViewHolder(View itemView) {
            super(itemView);

            rbFrom = (RadioButton) itemView.findViewById(R.id.rbFrom);
        }
    }

}
