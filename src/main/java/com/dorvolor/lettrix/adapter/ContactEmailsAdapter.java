/*
 * Adapts ContactEmail entries to list rows, with text search and position-based selection
 * highlighting. The constructor keeps a separate snapshot of the starting entries. The filter
 * always searches that snapshot, and publishResults clears the adapter's list and refills it with
 * the matches, so repeated searches never narrow an already filtered list. Selection is kept in a
 * SparseBooleanArray keyed by display position, and getView paints selected rows light gray.
 */
package com.dorvolor.lettrix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.ContactEmail;

import java.util.ArrayList;
import java.util.List;

public class ContactEmailsAdapter extends ArrayAdapter<ContactEmail> {

    private Context context;
    private List<ContactEmail> listemails;
    private LayoutInflater inflater;
    /**
     * Holds only selected positions, each mapped to true; an unselected position is absent, not
     * stored as false.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Snapshot taken once at construction. ArrayAdapter's clear and add change the list passed in,
     * so without this copy a filter would lose the entries it removed.
     */
    private List<ContactEmail> listEmailsClone;
    private static final String TAG = "ContactEmailsAdapter";

    public ContactEmailsAdapter(List<ContactEmail> objects, Context context) {
        super(context, R.layout.list_email_row, objects);
        Log.i(TAG, "ContactEmailsAdapter()");
        this.context = context;
        mSelectedItemsIds = new SparseBooleanArray();
        this.listemails = objects;
        listEmailsClone = new ArrayList<>();
        listEmailsClone.addAll(this.listemails);
        inflater = LayoutInflater.from(context);
    }

    private boolean isSelected(int position) {
        Log.i(TAG, "isSelected() position " + position);
        if (mSelectedItemsIds == null) return false;
        if (mSelectedItemsIds.size() > 0) {
            // indexOfKey returns a negative value when the key is absent, so any non-negative
            // index means the position is selected.
            int i_ = mSelectedItemsIds.indexOfKey(position);
            if (i_ > -1) return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        Log.i(TAG, "getCount()");
        // Reads the list given to the constructor, which clear and add in publishResults change,
        // so the count follows the current filter result.
        return listemails.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.i(TAG, "performFiltering() searchtext " + constraint.toString());
                // The query is lowercased and compared against lowercased fields, so the match
                // ignores case.
                CharSequence searchText = constraint.toString().toLowerCase();
                final FilterResults filterResults = new Filter.FilterResults();
                Log.i(TAG, "performFiltering() main list size " + listEmailsClone.size());
                if (!TextUtils.isEmpty(searchText.toString())) {
                    List<ContactEmail> tempEmails = new ArrayList<>();
                    for (ContactEmail ce : listEmailsClone) {
                        if (ce != null) {
                            String email = ce.getEmail();
                            String s = ce.getName();
                            if (email != null)
                                if (email.toLowerCase().contains(searchText.toString().toLowerCase()) || (s != null && s.toLowerCase().contains(searchText.toString().toLowerCase())))
                                    tempEmails.add(ce);
                        }
                    }
                    filterResults.values = tempEmails;
                    filterResults.count = tempEmails.size();
                } else {
                    // An empty query restores the whole snapshot.
                    filterResults.values = listEmailsClone;
                    filterResults.count = listEmailsClone.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(final CharSequence constraint, FilterResults results) {
                Log.i(TAG, "publishResults() constraint " + constraint.toString() + " results size " + results.count);
                // Selections are not cleared here, so a selected position afterwards refers to
                // whatever entry now sits at that index in the filtered list.
                clear();
                List<ContactEmail> b = (List<ContactEmail>) results.values;
                for (ContactEmail bean : b)
                    add(bean);
                notifyDataSetChanged();
            }
        };
    }

    public SparseBooleanArray getSelectedIds() {
        Log.i(TAG, "getSelectedIds()");
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView() position " + position);
        final ViewHolder holder;
        View view = null;
        final ContactEmail ce = getItem(position);
        // The typeface and the name view's visibility are set only when a row is inflated; a
        // reused row keeps them through its tagged holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_email_row, parent, false);

            holder.mainLayout = view.findViewById(R.id.linearLayoutMain);
            holder.nameView = view.findViewById(R.id.tvName);
            holder.emailView = view.findViewById(R.id.tvEmail);
            holder.emailView.setTypeface(ApplicationHelper.getAppTypeFace(context));
            holder.nameView.setTypeface(ApplicationHelper.getAppTypeFace(context));
            holder.nameView.setVisibility(View.VISIBLE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // For a null item the reused row keeps its previous text and background.
        if (ce != null) {
            if (isSelected(position)) {
                holder.mainLayout.setBackgroundColor(Color.LTGRAY);
            } else {
                holder.mainLayout.setBackgroundColor(Color.WHITE);
            }
            holder.nameView.setText(ce.getName());
            holder.emailView.setText(ce.getEmail());
        }
        return view;
    }

    public void removeSelection() {
        Log.i(TAG, "removeSelection()");
        if (mSelectedItemsIds != null) mSelectedItemsIds.clear();
    }

    public void selectView(int position, boolean value) {
        Log.i(TAG, "selectView() position " + position + " value " + value);
        // Deselecting deletes the key so that isSelected, which only tests key presence, sees it
        // as unselected.
        if (value) mSelectedItemsIds.put(position, value);
        else mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        Log.i(TAG, "toggleSelection() position " + position);
        // get returns false for an absent key, so an unselected position flips to selected and a
        // selected one is deleted.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    static class ViewHolder {
        TextView nameView, emailView;
        private String email, name;
        LinearLayout mainLayout;
    }
}
