/*
 * Lists device contacts that have a postal street address so the user can pick a recipient.
 * onCreate reads the from_screen and return_flag extras, then findView wires the views and calls
 * getContactDetails. getContactDetails fills a shared list from the contacts provider with one
 * entry per postal address and keeps it sorted by display name. Every entry carries the two
 * extras, so the adapter gets them with each row. Typing in the search box hands the text to the
 * adapter's filter, and the back image closes the screen.
 */
package com.dorvolor.lettrix.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.ContactDetailsAdapter;
import com.dorvolor.lettrix.model.ContactDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddNewRecipientActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    EditText searchView;
    private ImageView imgBack;
    private TextView tvDataNotFound;
    private ListView lvEmail;
    private String TAG = "AddNewRecipientActivity", name_designation,
            flow, pagecount, signUri, message, front_page, greeting, path_to_upload_file,
            template_id, subject, draft_id, template_title, textsize, textstyle, textcolor, letter_name,
            attachmentArray, showStamp, jsonStr;

    /**
     * Backing data for the list view; getContactDetails appends to it and re-sorts it in place
     * after each postal row.
     */
    private ArrayList<ContactDetails> list = new ArrayList<>();
    private static final String TAG_ANDROID_CONTACTS = "ANDROID_CONTACTS";
    private ContactDetailsAdapter contactDetailsAdapter;
    /**
     * from_screen and return_flag come from the launching intent and are copied onto every
     * ContactDetails built here.
     */
    private String from, frfName, frlName, frCode, frAdd1, frAdd2, frCity, frState,
            cityy, countryy, frCountry, data_json, from_screen, return_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details_list);

        Intent intent = getIntent();
        // When an extra is absent the field stays null, and null is what each entry then carries.
        from_screen = intent.getStringExtra("from_screen");
        return_flag = intent.getStringExtra("return_flag");
        Log.e(TAG, "::>>>from_screen: " + from_screen + "return_flag: " + return_flag);

        findView();

    }


    @Override
    public void onClick(View view) {
        // Only the back image is registered with this listener, so any other id falls through
        // without action.
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;

        }
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated layout; it ends by
     * loading contacts, so the list is filled synchronously on the UI thread during onCreate.
     */
    private void findView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvDataNotFound = (TextView) findViewById(R.id.tvDataNotFound);
        lvEmail = (ListView) findViewById(R.id.lvEmail);
        lvEmail.setAdapter(contactDetailsAdapter);

        searchView = (EditText) findViewById(R.id.searchview);
        searchView.addTextChangedListener(this);
        // The adapter is built over the same list field that getContactDetails later appends to.
        contactDetailsAdapter = new ContactDetailsAdapter(list, this);
        lvEmail.setAdapter(contactDetailsAdapter);
        lvEmail.setTextFilterEnabled(true);
        imgBack.setOnClickListener(this);
        getContactDetails();
    }

    /**
     * Runs one Data query per contact: a contact with two postal addresses adds two rows with the
     * same name, and a contact with no postal address adds none.
     */
    private void getContactDetails() {
        ContentResolver cr = getContentResolver();
        // Null projection, selection and sort order ask for all columns of every contact in the
        // provider's default order.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                null, null);

        // With no contacts the loop is skipped and the not-found text keeps whatever visibility
        // the layout gave it.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String contact_id = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts._ID));

                String name = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // The placeholders bind contact_id and the postal MIME type from params in order,
                // so only this contact's structured postal rows come back.
                String where = ContactsContract.Data.CONTACT_ID
                        + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

                String[] params = new String[]{contact_id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
                Cursor addrCur =
                        cr.query(ContactsContract.Data.CONTENT_URI,
                                null, where, params, null);

                while (addrCur.moveToNext()) {
                    String post_type = addrCur.getString(addrCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                    String strStreet = addrCur
                            .getString(addrCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    String strCity = addrCur
                            .getString(addrCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    String strState = addrCur
                            .getString(addrCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    String posstalcode = addrCur.getString(addrCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    String strCountry = addrCur.getString(addrCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    String strType = addrCur
                            .getString(addrCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    // Each postal row becomes its own entry named with the contact's display name;
                    // the POBOX column is stored through setPost_type.
                    ContactDetails details = new ContactDetails();
                    details.setF_name(name);
                    details.setStreet(strStreet);
                    details.setCity(strCity);
                    details.setRegion(strState);
                    details.setPost_type(post_type);
                    details.setPostCode(posstalcode);
                    details.setCountry(strCountry);
                    details.setFrom_screen(from_screen);
                    details.setReturn_flag(return_flag);
                    details.setFrom(from);
                    Log.e("AddNewRecipientAct ", ":::>>>>from: " + from + "from_screen:  " + from_screen);

                    // Only addresses with a street are listed. A street-less address shows the
                    // not-found text only while nothing has been added yet.
                    if (details.getStreet() != null) {
                        tvDataNotFound.setVisibility(View.INVISIBLE);
                        list.add(details);
                        Log.e(TAG_ANDROID_CONTACTS, "street   >>>>>>>>>>>>" + details.getStreet());
                        // A new adapter is set after every added address, so the view and the
                        // search filter both work on the newest adapter over the current list.
                        contactDetailsAdapter = new ContactDetailsAdapter(list, this);
                        lvEmail.setAdapter(contactDetailsAdapter);
                    } else {
                        tvDataNotFound.setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                        Log.e(TAG_ANDROID_CONTACTS, "street hbfdgtfd   >>>>>>>>>>>>" + details.getStreet());
                    }


                    if (list != null && list.size() != 0) {
                        // The sort runs after every address, so the list stays in name order at
                        // each step. compareTo is case-sensitive, so "alice" sorts after "Bob",
                        // and a null display name sorts as an empty name.
                        Collections.sort(list, new Comparator<ContactDetails>() {
                            @Override
                            public int compare(ContactDetails emp1, ContactDetails emp2) {
                                String n1 = emp1.getF_name() == null ? "" : emp1.getF_name();
                                String n2 = emp2.getF_name() == null ? "" : emp2.getF_name();
                                return n1.compareTo(n2);
                            }
                        });
                    } else {
                        tvDataNotFound.setVisibility(View.VISIBLE);
                    }

                }
                // The per-contact cursor is closed before moving to the next contact, so at most
                // one Data cursor is open at a time.
                addrCur.close();
            }
        }
        cursor.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

        // contactDetailsAdapter is the last adapter created in findView or getContactDetails,
        // which is the one the list view shows, so the filter applies to the visible rows.
        contactDetailsAdapter.getFilter1().filter(text);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
