/*
 * Shows contacts as rows of first name and street, lets the caller filter them by text and track
 * selected positions, and on a row tap opens NewRecipientActivity with the contact's address plus
 * the letter or card data in progress. The list given to the constructor is the adapter's live
 * backing list, while a copy taken at construction is the fixed source for every filter pass. A
 * tap first runs getdataFromPreference, which rebuilds the shared dataBundle field from the first
 * stored preference record, and only then builds the Intent that the bundle is merged into.
 * Selection state is a SparseBooleanArray keyed by row position and is changed through selectView,
 * toggleSelection and removeSelection.
 */
package com.dorvolor.lettrix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.dorvolor.lettrix.activity.NewRecipientActivity;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.model.ContactDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter whose rows come from list_email_row; getCount, getView and the filter all work on
 * the same list object that ArrayAdapter holds.
 */
public class ContactDetailsAdapter extends ArrayAdapter<ContactDetails> {

    /**
     * Log tag used by every log call in this adapter.
     */
    private static final String TAG = "ContactEmailsAdapter";

    /**
     * Live backing list, the same object handed to ArrayAdapter, so clear() and add() in the
     * filter change it and getCount and getView read the result.
     */
    private List<ContactDetails> listemails;
    /**
     * Copy of the contacts taken once in the constructor; filtering reads only this list, so
     * narrowing the view never loses entries for a later, wider search.
     */
    private List<ContactDetails> listEmailsClone;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Selected row positions: a selected position is stored with true and a deselected one is
     * removed, so get() falls back to false for anything not selected.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Values copied from the stored preference record by getdataFromPreference; they are instance
     * fields, so a value set on one tap stays until a later tap overwrites it.
     */
    private String letter_name ,path_to_upload_file,pagecount,template_id,jsonStr,message ,attachmentArray, template_title, front_page;
    private String namee, phone, designation, date, subject, greeting, sincerely, email;
    private String draft_id, countryy, cityy, flow, showStamp;
    private String SenderName, SenderDesign, greeting_message, receiver, name_designation, signUri, textsize, textcolor, textstyle;
    private String sender, frfName, frlName, frCode, frAdd1, frAdd2, frCity, frState, frCountry;
    private String closing, data_json;
    /**
     * Extras built by getdataFromPreference and merged into the Intent on each row tap; it is
     * replaced with a new Bundle only when the stored preference list is non-null.
     */
    private Bundle dataBundle;
    private String from;

    public ContactDetailsAdapter(List<ContactDetails> listemails, Context context) {
        super(context, R.layout.list_email_row, listemails);
        Log.i(TAG, "ContactEmailsAdapter()");

        this.context = context;
        mSelectedItemsIds = new SparseBooleanArray();
        this.listemails = listemails;
        // A separate list, so later changes that clear() and add() make to listemails do not touch
        // the filter source; contacts added to listemails after construction are not in it.
        listEmailsClone = new ArrayList<ContactDetails>();
        listEmailsClone.addAll(this.listemails);

        // Inflater from the constructor's context, reused for every new row.
        inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        Log.i(TAG, "getCount()");
        // Reflects the current, possibly filtered, contents, since the filter rewrites this same
        // list.
        return listemails.size();
    }

    /**
     * This function will remove all selections of list
     */
    public void removeSelection() {
        Log.i(TAG, "removeSelection()");

        // Clears every key, so afterwards getSelectedIds is empty; unlike selectView, this does
        // not call notifyDataSetChanged.
        if (mSelectedItemsIds != null) mSelectedItemsIds.clear();
    }

    /**
     * This function will provide all selected items ids
     * @return the selected positions
     */
    public SparseBooleanArray getSelectedIds() {

        Log.i(TAG, "getSelectedIds()");

        // Returns the field itself, so the caller's reference shows later selection changes.
        return mSelectedItemsIds;
    }

    /**
     * This function will either select or deselect the list view based on parameters
     * @param position
     * @param value
     */
    public void selectView(int position, boolean value) {

        Log.i(TAG, "selectView() position " + position + " value " + value);

        // Only selected positions are stored: true puts the key and false deletes it, so size()
        // equals the number of selected rows.
        if (value) {

            mSelectedItemsIds.put(position, value);
        } else {

            mSelectedItemsIds.delete(position);
        }

        notifyDataSetChanged();
    }

    /**
     * This method will toggle the selected list view at given position
     * @param position
     */
    public void toggleSelection(int position) {

        Log.i(TAG, "toggleSelection() position " + position);
        // get() returns false for a missing key, so an unselected position becomes true and a
        // selected one is deleted; for example, toggling position 3 twice leaves it absent.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Log.e(TAG, "getView() position " + position+"::>>>from screen:  "+listemails.get(position).getFrom_screen()+"<<>>from:  "+listemails.get(position).getFrom());
final    ViewHolder viewHolder;
        // getItem reads the same backing list, so item and listemails.get(position) are the same
        // contact.
        final ContactDetails item = getItem(position);




        // Inflates and caches the row's views only when no recycled row is offered; a recycled row
        // carries its ViewHolder in its tag.
        if (view == null) {

            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.list_email_row, parent, false);
            viewHolder.mainLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tvName);
            viewHolder.emailText = (TextView) view.findViewById(R.id.tvEmail);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        viewHolder.nameText.setText(item.getF_name());

        viewHolder.nameText.setText(listemails.get(position).getF_name());
        // The second line of the row shows the street followed by one space.
        viewHolder.emailText.setText(item.getStreet() + " ");

        // findViewById gives null when the layout has no view with that id, and then the row gets
        // no tap handler.
        if (viewHolder.mainLayout != null) {

            // A new listener is set on every bind, so a recycled row opens the contact at the
            // position it now shows.
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Must run before the Intent is built, because it refills dataBundle for this
                    // tap.
                    getdataFromPreference(position);
                    Intent intent = new Intent(context, NewRecipientActivity.class);

                    // Address extras are read from listemails at tap time, so they follow the list
                    // as it is currently filtered.
                    intent.putExtra("name", listemails.get(position).getF_name());
                    intent.putExtra("street", listemails.get(position).getStreet());
                    intent.putExtra("poBox", listemails.get(position).getPost_type());
                    intent.putExtra("country", listemails.get(position).getCountry());
                    intent.putExtra("city", listemails.get(position).getCity());
                    intent.putExtra("postalcode", listemails.get(position).getPostCode());
                    intent.putExtra("state", listemails.get(position).getRegion());
                    intent.putExtra("from_screen", listemails.get(position).getFrom_screen());
                    intent.putExtra("return_flag", listemails.get(position).getReturn_flag());
                    intent.putExtra("Is_From_Contact", "Yes");

                    Log.e(TAG, "::>>>>from_screen:  " + listemails.get(position).getFrom_screen());
                    // putExtras runs after the single extras, so a key present in both takes the
                    // bundle's value: return_flag becomes NewRecipient whenever a branch filled
                    // the bundle, and in the BusinessLetter case name becomes the sender name
                    // instead of the contact's first name.
                    intent.putExtras(dataBundle);
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Holds the looked-up row views in the row's tag, so findViewById runs once per inflated row
     * rather than on each bind.
     */
    static class ViewHolder {
        private String name, email;
        TextView nameText, emailText;
        LinearLayout mainLayout;
    }

    /**
     * This method will filter the contact list with given texts
     * @return the contact filter
     */
    public Filter getFilter1() {

        // Returned by getFilter1, a separate method from ArrayAdapter.getFilter, so callers must
        // ask for this one to get matching on street and first name; each call builds a new
        // Filter.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Runs on the filter's worker thread; publishResults later applies the result on
                // the main thread.
                Log.i(TAG, "performFiltering() searchtext " + constraint.toString());

                // Lowercased once; each candidate field is lowercased too, so matching ignores
                // case.
                final String searchText = constraint.toString().toLowerCase();

                final FilterResults filterResults = new FilterResults();

                Log.i(TAG, "performFiltering() main list size " + listEmailsClone.size());

                //Check the constraint validity
                if (!TextUtils.isEmpty(searchText.toString())) {

                    final List<ContactDetails> filterList = new ArrayList<ContactDetails>();

                    // Scans the full copy, not the list currently shown, so a shorter search text
                    // widens the results again.
                    for (final ContactDetails c : listEmailsClone) {

                        // Null entries are skipped rather than failing the pass.
                        if (c != null) {

                            // A contact matches when its street or its first name contains the
                            // text; for example "ma" keeps a contact with street "Main St" or
                            // first name "Mark", and a null field does not match.
                            final String name = c.getStreet();
                            final String firstname = c.getF_name();

                            // Match on street, or on first name
                            if ((name != null && name.toLowerCase().contains(searchText.toString().toLowerCase())) || (firstname != null && firstname.toLowerCase().contains(searchText.toString().toLowerCase()))) {

                                filterList.add(c);
                            }
                        }
                    }

                    // count is kept equal to the size of values, which publishResults logs.
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                }
                //Return unfiltered contact list
                else {

                    // An empty search text returns the full copy, restoring every contact.
                    filterResults.values = listEmailsClone;
                    filterResults.count = listEmailsClone.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                Log.i(TAG, "publishResults() constraint " + constraint.toString() + " results size " + results.count);
                // clear() and add() change the list ArrayAdapter holds, which is listemails, so
                // the next getCount and getView show the filtered set; listEmailsClone stays
                // intact even when the results are the copy itself, because clear() empties only
                // the backing list.
                clear();

                for (final ContactDetails most : (List<ContactDetails>) results.values) {

                    add(most);
                }

                notifyDataSetChanged();
            }
        };
    }

    /**
     * Rebuilds dataBundle from the first record of Preferences.getContactdatabundle(), choosing a
     * branch by that record's getFrom() value: UploadPreview, TypeLetter, GreetingCard,
     * PostCardActivity or BusinessLetter. Each branch copies its fields into instance fields and
     * then into the bundle, and ends with from, from_screen taken from the tapped contact, and
     * return_flag set to NewRecipient. A getFrom() value matching none of these leaves the new
     * bundle empty.
     */
    private void getdataFromPreference(int position) {

        // Any exception, such as an empty record list or a null getFrom(), is caught and printed;
        // the bundle then holds only what was put before the failure.
        try {
            if (Preferences.getContactdatabundle() != null) {
                // A new Bundle per tap, so keys from an earlier tap's branch do not carry over.
                dataBundle = new Bundle();
                Log.e(TAG, "::>>databundle:    " + dataBundle.getString("from"));
                // Only record 0 is read, and the comparison is case-sensitive.
                if (Preferences.getContactdatabundle().get(0).getFrom().equals("UploadPreview")) {
                    letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                    path_to_upload_file = Preferences.getContactdatabundle().get(0).getPath_to_upload_file();
                    pagecount = Preferences.getContactdatabundle().get(0).getPagecount();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();
                    // The upload branch carries the file and template fields and no draft data.
                    dataBundle.putString("letter_name", letter_name);
                    dataBundle.putString("path_to_upload_file", path_to_upload_file);
                    dataBundle.putString("pagecount", pagecount);
                    dataBundle.putString("template_id", template_id);
                    dataBundle.putString("template_title", template_title);
                    dataBundle.putString("from", "UploadPreview");
                    dataBundle.putString("from_screen", listemails.get(position).getFrom_screen());
                    dataBundle.putString("return_flag", "NewRecipient");
                } else if (Preferences.getContactdatabundle().get(0).getFrom().equals("TypeLetter")) {

                    message = Preferences.getContactdatabundle().get(0).getMessage();
                    subject = Preferences.getContactdatabundle().get(0).getSubject();
                    greeting = Preferences.getContactdatabundle().get(0).getGreeting();
                    name_designation = Preferences.getContactdatabundle().get(0).getName_designation();
                    signUri = Preferences.getContactdatabundle().get(0).getSignUri();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();
                    textsize = Preferences.getContactdatabundle().get(0).getTextsize();
                    textstyle = Preferences.getContactdatabundle().get(0).getTextstyle();
                    textcolor = Preferences.getContactdatabundle().get(0).getTextcolor();

                    // Draft fields are read whenever flow passes isStringValid and is non-empty,
                    // but they are put into the bundle below only when flow equals "draft".
                    flow = Preferences.getContactdatabundle().get(0).getFlow();

                    if (ApplicationHelper.isStringValid(flow))
                        if (!flow.equals("")) {
                            draft_id = Preferences.getContactdatabundle().get(0).getDraft_id();
                            showStamp = Preferences.getContactdatabundle().get(0).getShowStamp();
                            countryy = Preferences.getContactdatabundle().get(0).getCountryy();
                            cityy = Preferences.getContactdatabundle().get(0).getCityy();
                            letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                        }

                    Log.e(TAG, ":::>>>> databubdle prefe message: " + message);
                        dataBundle.putString("message", message);
                        dataBundle.putString("subject", subject);
                        dataBundle.putString("greeting", greeting);
                        // In this branch the closing key carries the name_designation value, and
                        // the signature is stored under signUri.
                        dataBundle.putString("closing", name_designation);
                        dataBundle.putString("signUri", signUri);
                        dataBundle.putString("template_id", template_id);
                        dataBundle.putString("template_title", template_title);
                        dataBundle.putString("textsize", textsize);
                        dataBundle.putString("textstyle", textstyle);
                        dataBundle.putString("textcolor", textcolor);

                    // Draft extras go under flow, draft_id, stamp (from showStamp), countryy,
                    // cityy and letter_name; any other flow value adds none of them.
                    if (ApplicationHelper.isStringValid(flow)) {


                        if (flow.equals("draft")) {

                            dataBundle.putString("flow", "draft");
                            dataBundle.putString("draft_id", draft_id);
                            dataBundle.putString("stamp", showStamp);
                            dataBundle.putString("countryy", countryy);
                            dataBundle.putString("cityy", cityy);
                            dataBundle.putString("letter_name", letter_name);
                        }
                    }

                        dataBundle.putString("from", "TypeLetter");
                        // from_screen comes from the tapped contact, not from the stored record.
                        dataBundle.putString("from_screen", listemails.get(position).getFrom_screen());
                        dataBundle.putString("return_flag", "NewRecipient");
                }

                else if (Preferences.getContactdatabundle().get(0).getFrom().equals("GreetingCard")) {

                    // Greeting-card branch; unlike TypeLetter it stores the signature under
                    // signature and adds jsonStr, receiver, sincerely, sender name and design,
                    // greeting_message, front_page and attachmentArray.
                    message = Preferences.getContactdatabundle().get(0).getMessage();
                    jsonStr = Preferences.getContactdatabundle().get(0).getJsonStr();
                    receiver = Preferences.getContactdatabundle().get(0).getReceiver();
                    greeting = Preferences.getContactdatabundle().get(0).getGreeting();
                    sincerely = Preferences.getContactdatabundle().get(0).getSincerely();
                    SenderName = Preferences.getContactdatabundle().get(0).getSenderName();
                    SenderDesign = Preferences.getContactdatabundle().get(0).getSenderDesign();
                    greeting_message = Preferences.getContactdatabundle().get(0).getGreeting_message();
                    signUri = Preferences.getContactdatabundle().get(0).getSignUri();
                    front_page = Preferences.getContactdatabundle().get(0).getFront_page();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();
                    textsize = Preferences.getContactdatabundle().get(0).getTextsize();
                    textcolor = Preferences.getContactdatabundle().get(0).getTextcolor();
                    textstyle = Preferences.getContactdatabundle().get(0).getTextstyle();
                    attachmentArray = Preferences.getContactdatabundle().get(0).getAttachmentArray();


                        Log.e(TAG, "::>>>>template_id:   " + template_id);

                    flow = Preferences.getContactdatabundle().get(0).getFlow();

                    if (ApplicationHelper.isStringValid(flow))
                        if (!flow.equals("")) {

                            draft_id = Preferences.getContactdatabundle().get(0).getDraft_id();
                            showStamp = Preferences.getContactdatabundle().get(0).getShowStamp();
                            countryy = Preferences.getContactdatabundle().get(0).getCountryy();
                            cityy = Preferences.getContactdatabundle().get(0).getCityy();
                            letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                        }
                        dataBundle.putString("message", message);
                        dataBundle.putString("jsonStr", jsonStr);
                        dataBundle.putString("receiver", receiver);
                        dataBundle.putString("greeting", greeting);
                        dataBundle.putString("sincerely", sincerely);
                        dataBundle.putString("SenderName", SenderName);
                        dataBundle.putString("SenderDesign", SenderDesign);
                        dataBundle.putString("greeting_message", greeting_message);
                        dataBundle.putString("signature", signUri);
                        dataBundle.putString("front_page", front_page);
                            dataBundle.putString("template_id", template_id);
                            dataBundle.putString("template_title", template_title);
                            dataBundle.putString("textsize", textsize);
                            dataBundle.putString("textstyle", textstyle);
                            dataBundle.putString("textcolor", textcolor);
                            dataBundle.putString("attachmentArray", attachmentArray);

                    if (ApplicationHelper.isStringValid(flow)) {

                        if (flow.equals("draft")) {

                            dataBundle.putString("flow", "draft");
                            dataBundle.putString("draft_id", draft_id);
                            dataBundle.putString("stamp", showStamp);
                            dataBundle.putString("countryy", countryy);
                            dataBundle.putString("cityy", cityy);
                            dataBundle.putString("letter_name", letter_name);
                        }
                    }
                        dataBundle.putString("from", "GreetingCard");

                        dataBundle.putString("from_screen", listemails.get(position).getFrom_screen());

                        dataBundle.putString("return_flag", "NewRecipient");
                        Log.e(TAG, ":::>>>>signuri: " + signUri + "\nfront_page: " + front_page);

                }
                else if (Preferences.getContactdatabundle().get(0).getFrom().equals("PostCardActivity")) {

                    // Post-card branch carries message, jsonStr, attachmentArray, front_page and
                    // the signature, without the greeting and sender fields.
                    message = Preferences.getContactdatabundle().get(0).getMessage();
                    jsonStr = Preferences.getContactdatabundle().get(0).getJsonStr();
                    attachmentArray = Preferences.getContactdatabundle().get(0).getAttachmentArray();
                    signUri = Preferences.getContactdatabundle().get(0).getSignUri();
                    front_page = Preferences.getContactdatabundle().get(0).getFront_page();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();
                    textsize = Preferences.getContactdatabundle().get(0).getTextsize();
                    textstyle = Preferences.getContactdatabundle().get(0).getTextstyle();
                    textcolor = Preferences.getContactdatabundle().get(0).getTextcolor();

                    Log.e(TAG, "::>>>>template_id:   " + template_id);

                    flow = Preferences.getContactdatabundle().get(0).getFlow();

                    if (ApplicationHelper.isStringValid(flow))
                        if (!flow.equals("")) {
                            draft_id = Preferences.getContactdatabundle().get(0).getDraft_id();
                            showStamp = Preferences.getContactdatabundle().get(0).getShowStamp();
                            countryy = Preferences.getContactdatabundle().get(0).getCountryy();
                            cityy = Preferences.getContactdatabundle().get(0).getCityy();
                            letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                        }
                        dataBundle.putString("message", message);
                        dataBundle.putString("jsonStr", jsonStr);
                        dataBundle.putString("attachmentArray", attachmentArray);
                        dataBundle.putString("signature", signUri);
                        dataBundle.putString("front_page", front_page);
                            dataBundle.putString("template_id", template_id);
                            dataBundle.putString("template_title", template_title);
                            dataBundle.putString("textsize", textsize);
                            dataBundle.putString("textstyle", textstyle);
                            dataBundle.putString("textcolor", textcolor);

                    if (ApplicationHelper.isStringValid(flow)) {

                        if (flow.equals("draft")) {

                            dataBundle.putString("flow", "draft");
                            dataBundle.putString("draft_id", draft_id);
                            dataBundle.putString("stamp", showStamp);
                            dataBundle.putString("countryy", countryy);
                            dataBundle.putString("cityy", cityy);
                            dataBundle.putString("letter_name", letter_name);
                        }
                    }
                        dataBundle.putString("from", "PostCardActivity");
                        dataBundle.putString("from_screen", listemails.get(position).getFrom_screen());
                        dataBundle.putString("return_flag", "NewRecipient");
                        Log.e(TAG, ":::>>>>signuri: " + signUri + "\nfront_page: " + front_page);
                }
                else if (Preferences.getContactdatabundle().get(0).getFrom().equals("BusinessLetter")) {
                    // Business-letter branch stores the sender name under name and the sender
                    // design under designation, alongside date, phone, email and sender.
                    message = Preferences.getContactdatabundle().get(0).getMessage();
                    date = Preferences.getContactdatabundle().get(0).getDate();
                    sincerely = Preferences.getContactdatabundle().get(0).getSincerely();
                    phone = Preferences.getContactdatabundle().get(0).getPhone();
                    email = Preferences.getContactdatabundle().get(0).getEmail();
                    sender = Preferences.getContactdatabundle().get(0).getSender();
                    greeting = Preferences.getContactdatabundle().get(0).getGreeting();
                    namee = Preferences.getContactdatabundle().get(0).getSenderName();
                    designation = Preferences.getContactdatabundle().get(0).getSenderDesign();
                    signUri = Preferences.getContactdatabundle().get(0).getSignUri();
                    template_id = Preferences.getContactdatabundle().get(0).getTemplate_id();
                    template_title = Preferences.getContactdatabundle().get(0).getTemplate_title();
                    textsize = Preferences.getContactdatabundle().get(0).getTextsize();
                    textstyle = Preferences.getContactdatabundle().get(0).getTextstyle();
                    textcolor = Preferences.getContactdatabundle().get(0).getTextcolor();

                    flow = Preferences.getContactdatabundle().get(0).getFlow();

                    if (ApplicationHelper.isStringValid(flow))
                        if (!flow.equals("")) {
                            draft_id = Preferences.getContactdatabundle().get(0).getDraft_id();
                            showStamp = Preferences.getContactdatabundle().get(0).getShowStamp();
                            countryy = Preferences.getContactdatabundle().get(0).getCountryy();
                            cityy = Preferences.getContactdatabundle().get(0).getCityy();
                            letter_name = Preferences.getContactdatabundle().get(0).getLetter_name();
                        }

                        Log.e(TAG, ":::>>>> databubdle prefe message: " + message);
                        dataBundle.putString("message", message);
                        dataBundle.putString("date", date);
                        dataBundle.putString("sincerely", sincerely);
                        dataBundle.putString("phone", phone);
                        dataBundle.putString("email", email);
                        dataBundle.putString("sender", sender);
                        dataBundle.putString("greeting", greeting);
                        dataBundle.putString("name", namee);
                        dataBundle.putString("designation", designation);
                        dataBundle.putString("signUri", signUri);
                            dataBundle.putString("template_id", template_id);
                            dataBundle.putString("template_title", template_title);
                            dataBundle.putString("textsize", textsize);
                            dataBundle.putString("textstyle", textstyle);
                            dataBundle.putString("textcolor", textcolor);

                    if (ApplicationHelper.isStringValid(flow)) {

                        if (flow.equals("draft")) {

                            dataBundle.putString("flow", "draft");
                            dataBundle.putString("draft_id", draft_id);
                            dataBundle.putString("stamp", showStamp);
                            dataBundle.putString("countryy", countryy);
                            dataBundle.putString("cityy", cityy);
                            dataBundle.putString("letter_name", letter_name);
                        }
                    }
                        dataBundle.putString("from", "BusinessLetter");
                        dataBundle.putString("from_screen", listemails.get(position).getFrom_screen());
                        dataBundle.putString("return_flag", "NewRecipient");
                }
            }
            Log.e(TAG, ":::>>>> databubdle prefe" + dataBundle.getString("template_title"));

            // attachmentArray is an instance field, so this can show a value left from an earlier
            // tap in another branch.
            Log.e(TAG, "::>>> attachment array: " + attachmentArray);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
