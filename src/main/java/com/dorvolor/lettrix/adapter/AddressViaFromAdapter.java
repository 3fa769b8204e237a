/*
 * Lists addresses in a RecyclerView, each row with a radio button and an arrow that opens or
 * closes its details. Rows are drawn from the caller's list of AddressChildBean, whose radio and
 * expanded flags drive every bind. Clicking a radio rewrites those flags and stores a copy of the
 * chosen address in Preferences as the from list. The selected field holds the one row allowed to
 * be drawn open, so opening one row closes any other on the next rebind.
 */
package com.dorvolor.lettrix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.model.AddressChildBean;

import java.io.IOException;
import java.util.ArrayList;

public class AddressViaFromAdapter extends RecyclerView.Adapter<AddressViaFromAdapter.MyViewHolder>
{
    private static final String TAG = "AddressViaFromAdapter";
    private Context ctx;
    /**
     * Index of the row last opened through its arrow. It starts at 0, so before any such click
     * only row 0 can be drawn open, and only if its model flag is already set.
     */
    private int selected;
    /**
     * The caller's own list, not a copy: flag changes made here are visible to the caller, and
     * changes the caller makes need a notify call to show up.
     */
    private ArrayList<AddressChildBean> childBeanlist;

    @SuppressLint("LongLogTag")
    public AddressViaFromAdapter(Context ctx, ArrayList<AddressChildBean> childBeanlist)
    {
        this.ctx = ctx;
        this.childBeanlist = childBeanlist;


        Log.e(TAG, "AddressViaFromAdapter...");

    }
    /**
     * Builds the click handler for one row's radio button. It empties the stored from list, marks
     * only the clicked row as selected when the button ends up checked, then walks the list and
     * stores a fresh copy of each selected row. For example, with four rows and a tap on row 2,
     * rows 0, 1 and 3 are cleared, row 2 is set, and the from list ends as a one-element list
     * holding a copy of row 2.
     */
    private View.OnClickListener onStateChangedListener(final RadioButton radioButton, final int pos)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                try {
                    // getFromList declares ClassNotFoundException and IOException; either one is
                    // printed, and the handler goes on to rebuild the list anyway.
                    Preferences.getFromList().clear();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(radioButton.isChecked())
                {

                    for(int i=0; i<childBeanlist.size(); i++){
                        childBeanlist.get(i).setRadioSelected(false);
                    }

                    childBeanlist.get(pos).setRadioSelected(radioButton.isChecked());
                    notifyDataSetChanged();
                }
                else
                {
                    for(int i=0; i<childBeanlist.size(); i++)
                        {
                        childBeanlist.get(i).setRadioSelected(true);
                    }
                    childBeanlist.get(pos).setRadioSelected(false);
                }

                // Each selected row replaces the stored list with a new one-element list, so the
                // stored list ends up holding only the last selected row. A failure on one row is
                // printed and the loop moves on to the next.
                for (int index = 0; index < childBeanlist.size(); index++) {
                    try {
                        if (childBeanlist.get(index).isRadioSelected())
                        {
                            Log.e(TAG, ":::>>>>once " + childBeanlist.get(index).getFname());
                            ArrayList<AddressChildBean> list = new ArrayList<>();
                            // Copies the title, both names and the address fields into a new bean;
                            // no other field of the source row is carried over.
                            AddressChildBean addressChild = new AddressChildBean();
                            String title = childBeanlist.get(index).getTitle();
                            String fname = childBeanlist.get(index).getFname();
                            String lname = childBeanlist.get(index).getLname();
                            String address_1 = childBeanlist.get(index).getAddress1();
                            String address_2 = childBeanlist.get(index).getAddress2();
                            String state = childBeanlist.get(index).getState();
                            String postal_code = childBeanlist.get(index).getPostal_code();
                            String country = childBeanlist.get(index).getCountry();
                            String city = childBeanlist.get(index).getCity();

                            addressChild.setTitle(title);
                            addressChild.setFname(fname);
                            addressChild.setLname(lname);
                            addressChild.setAddress1(address_1);
                            addressChild.setAddress2(address_2);
                            addressChild.setState(state);
                            addressChild.setPostal_code(postal_code);
                            addressChild.setCountry(country);
                            addressChild.setCity(city);

                            list.add(addressChild);

                            Preferences.setFromlist(list);
                            Log.e(TAG, ":::>>> adapter from " + Preferences.getFromList().size());
                        } else {
                            Log.e(TAG, ":::>>>>twice " + childBeanlist.get(index).getFname());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    @Override
   public int getItemCount()
    {
        return childBeanlist.size();
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        AddressChildBean addressBean = childBeanlist.get(position);

        holder.titleText.setText(addressBean.getTitle());
        // A row titled "Other" with no valid first name shows three blank lines. Otherwise it
        // shows the name, both address lines and the place, dropping the city when it equals the
        // state. For example, city and state both "X" give "X, country postcode" rather than "X,
        // X, country postcode".
        if (addressBean.getTitle().equals("Other"))
        {
            if (!ApplicationHelper.isStringValid(addressBean.getFname()))
            {
                holder.addressDetailsText.setText("\n" +
                        "\n" +
                        "\n");
            } else
            {
                if (!addressBean.getCity().equals(addressBean.getState()))
                {
                    holder.addressDetailsText.setText(addressBean.getFname() + " " + addressBean.getLname()
                            + "\n" + addressBean.getAddress1() +
                            "\n" + addressBean.getAddress2() + "\n" + addressBean.getCity() + ", " + addressBean.getState() + ", " + addressBean.getCountry() + " " + addressBean.getPostal_code());
                }
                else
                {
                    holder.addressDetailsText.setText(addressBean.getFname() + " " + addressBean.getLname()
                            + "\n" + addressBean.getAddress1() +
                            "\n" + addressBean.getAddress2() + "\n" + addressBean.getState() + ", " + addressBean.getCountry() + " " + addressBean.getPostal_code());

                }
            }

            }
        else
            {
            // Rows titled "None" show only the two address lines, joined by a comma and a newline.
            if (addressBean.getTitle().equals("None"))
            {
                holder.addressDetailsText.setText(addressBean.getAddress1() + ",\n" +
                        "" + addressBean.getAddress2());
            }
            else
            {
                if (!addressBean.getCity().equals(addressBean.getState()))
                {
                    holder.addressDetailsText.setText(addressBean.getFname() + " " + addressBean.getLname()
                            + "\n" + addressBean.getAddress1() +
                            "\n" + addressBean.getAddress2() + "\n" + addressBean.getCity() + ", " + addressBean.getState() + ", " + addressBean.getCountry() + " " + addressBean.getPostal_code());
                }
                else
                {
                    holder.addressDetailsText.setText(addressBean.getFname() + " " + addressBean.getLname()
                            + "\n" + addressBean.getAddress1() +
                            "\n" + addressBean.getAddress2() + "\n" + addressBean.getState() + ", " + addressBean.getCountry() + " " + addressBean.getPostal_code());

                }
                }
        }

        // Opening sets this row's expanded flag and makes it the selected row. After
        // notifyDataSetChanged rebinds, a row opened earlier keeps its flag but is drawn closed,
        // because selected no longer matches it.
        holder.unexpandImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                childBeanlist.get(position).setAddressExpanded(true);
                selected = position;
                holder.llAddress.setVisibility(View.VISIBLE);
                holder.expandImage.setVisibility(View.VISIBLE);
                holder.unexpandImage.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        });

        // Closing clears only this row's flag and leaves selected as it is; the bind check then
        // fails on the flag and draws the row closed.
        holder.expandImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                childBeanlist.get(position).setAddressExpanded(false);
                holder.llAddress.setVisibility(View.GONE);
                holder.expandImage.setVisibility(View.GONE);
                holder.unexpandImage.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        });

        // The checked state comes from the model on every bind, before the listener is attached.
        // setChecked does not fire an OnClickListener, so binding never rewrites the from list.
        holder.rbFrom.setChecked(childBeanlist.get(position).isRadioSelected());
        holder.rbFrom.setTag(position);
        holder.rbFrom.setOnClickListener(onStateChangedListener(holder.rbFrom, position));

        // Visibility is set here on every bind; only a row flagged expanded and stored in selected
        // is drawn open.
        if (childBeanlist.get(position).isAddressExpanded() && selected == position) {
            holder.llAddress.setVisibility(View.VISIBLE);
            holder.expandImage.setVisibility(View.VISIBLE);
            holder.unexpandImage.setVisibility(View.GONE);
        } else {
            holder.llAddress.setVisibility(View.GONE);
            holder.expandImage.setVisibility(View.GONE);
            holder.unexpandImage.setVisibility(View.VISIBLE);
        }


    }
    /**
     * Inflates each row with parent supplying its layout params but without attaching it;
     * RecyclerView adds the view itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_via_from_address, parent, false);
        return new MyViewHolder(itemView);
    }




    /**
     * Holds one row's views, found once when the row is inflated so that binds reuse them without
     * further lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder  {

  TextView titleText,addressDetailsText;
  ImageView unexpandImage, expandImage;
  private RadioButton rbFrom;
  private LinearLayout llAddress;
  MyViewHolder(View itemView) {

    super(itemView);
    titleText = (TextView) itemView.findViewById(R.id.tvList);
    addressDetailsText=(TextView)itemView.findViewById(R.id.tvAddressDetails);
    unexpandImage=(ImageView)itemView.findViewById(R.id.imgFromUnexpand);
    expandImage=(ImageView)itemView.findViewById(R.id.imgFromExpand);
    rbFrom=(RadioButton)itemView.findViewById(R.id.rbFrom);
    llAddress=(LinearLayout)itemView.findViewById(R.id.llAddress);
  }
 }
}
