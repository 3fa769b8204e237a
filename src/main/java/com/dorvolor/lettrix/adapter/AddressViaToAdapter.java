/*
 * Shows address beans as RecyclerView rows, each with a name, a collapsible full address, a "To"
 * checkbox and an edit link. onBindViewHolder fills a row from the bean at its position and
 * attaches listeners that write back into that bean: the checkbox stores its state in chkSelected,
 * and the expand icons set addressExpanded and the shared selected index, then rebind every row.
 * The edit link starts NewRecipientActivity with the bean's fields plus the letterData bundle as
 * extras. A checkbox also starts checked when the bean's first name matches an entry in
 * Preferences.getToList().
 */
package com.dorvolor.lettrix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.NewRecipientActivity;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.model.AddressChildBean;

import java.util.ArrayList;

public class AddressViaToAdapter extends RecyclerView.Adapter<AddressViaToAdapter.MyViewHolder> {

    private Context ctx;
    private static final String TAG = "AddressViaToAdapter";
    /**
     * The caller's list, not a copy, so the checkbox and expand flags that the listeners write
     * into these beans are visible to whoever passed the list in.
     */
    private ArrayList<AddressChildBean> childBeanlist;

    /**
     * Position of the row opened last, shared by all rows. It starts at 0 and the collapse
     * listener never resets it, so a rebind can draw only this row open.
     */
    private int selected;
    private Bundle letterData, dataBundle;

    @SuppressLint("LongLogTag")
    public AddressViaToAdapter(Context context, ArrayList<AddressChildBean> childlist) {
        this.ctx = context;
        this.childBeanlist = childlist;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return childBeanlist.size();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final AddressChildBean childList = childBeanlist.get(position);
        // The holder is kept out of reuse for other rows, which matters because every listener
        // below captures this position.
        holder.setIsRecyclable(false);

        holder.nameView.setText(childList.getFname() + " " + childList.getLname());

        // With no second address line, both branches leave the city out and put state, country and
        // postal code on one line. With a second line, the city is added only when it differs from
        // the state: city "Austin", state "Texas" gives "Austin, Texas, US 73301", while equal
        // city and state give "Texas, US 73301".
        if (childList.getAddress2().equals("")) {
            if (childList.getCity().equals(childList.getState())) {
                holder.addressView.setText(childList.getFname() + " " + childList.getLname() + "\n"
                        + childList.getAddress1() + "\n"
                        + childList.getState() + " "
                        + childList.getCountry() + " "
                        + childList.getPostal_code());
            } else {
                holder.addressView.setText(childList.getFname() + " " + childList.getLname() + "\n"
                        + childList.getAddress1() + "\n"
                        + childList.getState() + " "
                        + childList.getCountry() + " "
                        + childList.getPostal_code());
            }
        } else {
            if (childList.getCity().equals(childList.getState())) {
                holder.addressView.setText(childList.getFname() + " " + childList.getLname() + "\n"
                        + childList.getAddress1() + "\n"
                        + childList.getAddress2() + "\n"
                        + childList.getState() + ", "
                        + childList.getCountry() + " "
                        + childList.getPostal_code());
            } else {
                holder.addressView.setText(childList.getFname() + " " + childList.getLname() + "\n"
                        + childList.getAddress1() + "\n"
                        + childList.getAddress2() + "\n"
                        + childList.getCity() + ", "
                        + childList.getState() + ", "
                        + childList.getCountry() + " "
                        + childList.getPostal_code());
            }
        }

        // Opens the recipient form in edit mode ("from_edit" is "Yes", "Is_From_Contact" is "No"),
        // prefilled from the bean at this position.
        holder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "::>>>tvEdit enter....");

                NewRecipientActivity newRecipientActivity = new NewRecipientActivity();
                dataBundle = newRecipientActivity.getdataFromPreference();


                AddressChildBean addressChildBean = childBeanlist.get(position);
                Log.e(TAG, "childlistbean ::>>  " + addressChildBean.getAddress1());

                Bundle txtletterData = letterData;
                Intent intent = new Intent(ctx, NewRecipientActivity.class);
                intent.putExtra("from_screen", txtletterData.getString("from_screen"));
                intent.putExtra("return_flag", txtletterData.getString("return_flag"));
                intent.putExtra("Is_From_Contact", "No");
                intent.putExtra("from_edit", "Yes");
                intent.putExtra("fname", childBeanlist.get(position).getFname());
                intent.putExtra("lname", childBeanlist.get(position).getLname());
                intent.putExtra("add1", childBeanlist.get(position).getAddress1());
                intent.putExtra("add2", childBeanlist.get(position).getAddress2());
                intent.putExtra("code", childBeanlist.get(position).getPostal_code());
                intent.putExtra("state", childBeanlist.get(position).getState());
                intent.putExtra("city", childBeanlist.get(position).getCity());
                intent.putExtra("country", childBeanlist.get(position).getCountry());
                // putExtras copies every key of the bundle into the intent, so a key of the same
                // name in letterData replaces the value set above.
                intent.putExtras(txtletterData);
                ctx.startActivity(intent);


            }
        });

        // The old listener is removed first. Otherwise setChecked on a rebound holder could fire a
        // listener still tied to another position and overwrite that bean's flag.
        holder.chkTo.setOnCheckedChangeListener(null);
        holder.chkTo.setChecked(childBeanlist.get(position).isChkSelected());

        // Storing the new state on the bean lets the next bind restore the checkbox from
        // isChkSelected.
        holder.chkTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                boolean selected = childBeanlist.get(position).isChkSelected();
                childBeanlist.get(position).setChkSelected(b);

            }
        });

        // Checks the box for any bean whose first name equals the first name of an entry in the
        // saved "To" list. The match uses first names only, and setChecked(true) fires the
        // listener above, so the bean's chkSelected also becomes true. Any exception is printed
        // and binding goes on.
        try {
            Log.e(TAG, "::>>>>Preferences.getToList():   " + Preferences.getToList().size());
            if (Preferences.getToList() != null) {
                for (int i = 0; i < Preferences.getToList().size(); i++) {
                    if (childList.getFname().equals(Preferences.getToList().get(i).getFname())) {
                        holder.chkTo.setChecked(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens this row and records it in selected. notifyDataSetChanged then rebinds all rows,
        // so the visibility check below closes any row opened earlier.
        holder.unexpandIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View view) {
                childBeanlist.get(position).setAddressExpanded(true);
                selected = position;
                holder.llAddress.setVisibility(View.VISIBLE);
                holder.expandIcon.setVisibility(View.VISIBLE);
                holder.unexpandIcon.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        });


        // Collapses this row by clearing its flag; selected still holds this position.
        holder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childBeanlist.get(position).setAddressExpanded(false);
                holder.llAddress.setVisibility(View.GONE);
                holder.expandIcon.setVisibility(View.GONE);
                holder.unexpandIcon.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        });

        // Visibility is set here on every bind; only a row flagged expanded and stored in selected
        // is drawn open. An expanded bean that is not the last one opened is shown collapsed, but
        // its flag stays true.
        if (childBeanlist.get(position).isAddressExpanded() && selected == position) {
            holder.llAddress.setVisibility(View.VISIBLE);
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.unexpandIcon.setVisibility(View.GONE);
        } else {
            holder.llAddress.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.GONE);
            holder.unexpandIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public AddressViaToAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent
            , final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_via_to_address, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * The address panel starts hidden and the edit label is drawn underlined by adding the
     * underline bit to its existing paint flags.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, addressView;
        ImageView unexpandIcon, expandIcon;
        private LinearLayout llAddress;
        private TextView tvEdit;
        private CheckBox chkTo;

        MyViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.tvList);
            addressView = view.findViewById(R.id.tvAddressDetails);
            unexpandIcon = view.findViewById(R.id.imgToUnexpand);
            expandIcon = view.findViewById(R.id.imgToExpand);
            chkTo = view.findViewById(R.id.chkTo);
            llAddress = view.findViewById(R.id.llAddress);
            llAddress.setVisibility(View.GONE);
            tvEdit = view.findViewById(R.id.tvEdit);
            tvEdit.setPaintFlags(tvEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        }
    }

}
