/*
 * Lets the user pick one or more email addresses from the device contacts and returns them to the
 * calling screen. Each onResume starts an AsyncTask that reads every contact's email rows off the
 * main thread, keeps only valid addresses, sorts them by name and hands them to a new
 * ContactEmailsAdapter. A plain tap returns that single address at once. A long press enters the
 * list's multi-choice action mode, where the adapter tracks the selection and the done item
 * returns every valid selected address. Either way the result is RESULT_OK with a Bundle under
 * "bundle" holding a string list under "email_list", and text typed into the search field filters
 * the adapter.
 */
package com.dorvolor.lettrix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.ContactEmailsAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.ContactEmail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactEmailsListActivity extends AppCompatActivity implements
        AbsListView.MultiChoiceModeListener, SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Set to the class name in onCreate; the inner task declares its own TAG, which hides this one
     * inside it.
     */
    private String TAG = null;
    private Context mContext;
    private Activity activity;

    private EditText searchview;
    private TextView tvChooseEmail, tvDatanotFound;
    private ListView lvEmail;
    private ContactEmailsAdapter contactEmailsAdapter;
    /**
     * The contact loader currently running or last run; onResume replaces it each time.
     */
    private AsyncFetchContactEmail fetchcontactsemails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_emails_list);

        TAG = ContactEmailsListActivity.class.getName();
        activity = this;
        Log.i(TAG, "onCreate()");
        mContext = ContactEmailsListActivity.this;

        initview();
    }

    private void initview() {

        searchview = (EditText) findViewById(R.id.searchview);
        tvChooseEmail = (TextView) findViewById(R.id.tvChooseEmail);
        tvDatanotFound = (TextView) findViewById(R.id.tvDataNotFound);

        // Hidden until contacts are loaded, because onTextChanged needs the adapter built in
        // onPostExecute.
        searchview.setVisibility(View.GONE);
        lvEmail = (ListView) findViewById(R.id.lvEmail);

        lvEmail.setEmptyView(findViewById(android.R.id.empty));
        lvEmail.setTextFilterEnabled(true);
        // In this mode a long press starts an action mode, and the MultiChoiceModeListener methods
        // below receive its events.
        lvEmail.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        lvEmail.setMultiChoiceModeListener(this);
        lvEmail.setOnItemClickListener(this);

        searchview.addTextChangedListener(this);


        //set type face
        tvChooseEmail.setTypeface(ApplicationHelper.getAppTypeFace(mContext));
        tvDatanotFound.setTypeface(ApplicationHelper.getAppTypeFace(mContext));


    }

    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        Log.i(TAG, "onCreateActionMode()");
        actionMode.getMenuInflater().inflate(R.menu.menu_contact_activity, menu);
        return true;
    }

    /**
     * Returning false tells the framework the menu was not changed; the method only hides the
     * search field while selecting.
     */
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        Log.i(TAG, "onPrepareActionMode()");
        searchview.setVisibility(View.GONE);
        return false;
    }

    public void onDestroyActionMode(ActionMode actionMode) {
        Log.i(TAG, "onDestroyActionMode()");
        // Clears the adapter's own selection so the next action mode starts empty, then shows the
        // search field again.
        contactEmailsAdapter.removeSelection();
        searchview.setVisibility(View.VISIBLE);
    }

    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        Log.i(TAG, "onActionItemClicked()");
        switch (item.getItemId()) {
            case R.id.menu_done:
                Log.i(TAG, "onActionItemClicked() R.id.menu_done");

                ArrayList<String> strEmail = null;
                // Keys are list positions and values tell whether that position is selected.
                SparseBooleanArray checkitem = contactEmailsAdapter.getSelectedIds();
                if (checkitem != null && checkitem.size() > 0) {

                    int checkitemsize = checkitem.size();
                    strEmail = new ArrayList<String>();
                    // Only entries marked true, with an existing item and a valid address, are
                    // collected. Example: positions 1 and 4 are selected and 4 has an invalid
                    // address, so the result holds one address.
                    for (int index = 0; index < checkitemsize; index++) {

                        if (checkitem.valueAt(index)) {

                            ContactEmail contactEmail = contactEmailsAdapter.getItem(checkitem.keyAt(index));
                            if (contactEmail != null) {
                                String email = contactEmail.getEmail();
                                if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                    strEmail.add(email);
                                }
                            }
                        }
                    }
                }

                // With no valid address the action mode closes, but the screen stays open so the
                // user can choose again.
                if (strEmail != null && !strEmail.isEmpty()) {
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("email_list", strEmail);
                    returnIntent.putExtra("bundle", bundle);
                    setResult(Activity.RESULT_OK, returnIntent);
                    actionMode.finish();
                    finish();
                    return true;

                } else {
                    actionMode.finish();
                    return true;
                }

            default:
                return false;
        }
    }

    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        Log.i(TAG, "onItemCheckedStateChanged()" + " position " + position + " checked " + checked);
        // The title uses the ListView's checked count, while the adapter's selection is toggled
        // separately. menu_done reads the adapter's selection, so both must change on every check.
        actionMode.setTitle(lvEmail.getCheckedItemCount() + " Selected");
        contactEmailsAdapter.toggleSelection(position);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        Log.i(TAG, "onQueryTextSubmit() query " + s);
        fillListBySearchQuery(s);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        Log.i(TAG, "onQueryTextChange() newText " + s);
        fillListBySearchQuery(s);
        return true;
    }

    private void fillListBySearchQuery(String query) {
        Log.i(TAG, "fillListBySearchQuery() " + query);
        if (contactEmailsAdapter != null) {
            if (fetchcontactsemails != null && fetchcontactsemails.getStatus() == AsyncTask.Status.PENDING) {
                fetchcontactsemails.getStatus();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "onItemClick()" + " position " + position);

        switch (parent.getId()) {
            case R.id.lvEmail:
                Log.i(TAG, "onItemClick() case R.id.listEmails: ");
                // The item comes from the adapter at the tapped position. An empty or invalid
                // address leaves the tap without effect and returns no result.
                ContactEmail contactEmail = (ContactEmail) parent.getItemAtPosition(position);
                String emailContact = contactEmail.getEmail();
                if (!TextUtils.isEmpty(emailContact) &&
                        android.util.Patterns.EMAIL_ADDRESS.matcher(emailContact).matches()) {

                    ArrayList<String> strEmail = new ArrayList<String>();
                    strEmail.add(emailContact);
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("email_list", strEmail);
                    returnIntent.putExtra("bundle", bundle);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        // Cancelling an unfinished task keeps only one load running. A new load starts on every
        // resume, so returning to the screen reloads the contacts; the null search text means all
        // contacts are read.
        if (fetchcontactsemails != null && fetchcontactsemails.getStatus() != AsyncTask.Status.FINISHED) {

            fetchcontactsemails.cancel(true);
        }
        fetchcontactsemails = new AsyncFetchContactEmail(mContext, null);
        fetchcontactsemails.execute();
    }

    private class AsyncFetchContactEmail extends AsyncTask<Void, Void, Boolean> {

        private Context crnt_context;
        private String crnt_searchtext;
        private List<ContactEmail> list;
        private ProgressDialog progressDialog = null;
        private String TAG = "AsyncFetchContactEmails";

        public AsyncFetchContactEmail(Context context, String searchtext) {
            Log.e(TAG, "AsyncFetchContactEmails");
            this.crnt_context = context;
            this.crnt_searchtext = searchtext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");
            // Non-cancelable, so the user waits until onPostExecute or onCancelled dismisses it.
            progressDialog = ProgressDialog.show(crnt_context, "Please Wait...", "Loading", false);
            // The search field and the not-found label stay hidden until onPostExecute decides
            // what to show.
            searchview.setVisibility(View.GONE);
            tvDatanotFound.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.i(TAG, "doInBackground()");
            boolean flag = false;
            // Runs on the background thread, so the contact queries do not block the UI.
            this.list = getNameEmailDetails(crnt_context, crnt_searchtext);
            // The flag is true only when at least one valid address was found, and onPostExecute
            // uses it to show the not-found label.
            if (this.list != null && !this.list.isEmpty()) {
                flag = true;
                // Sorted by name, ignoring case, and only when there is something to sort. A
                // null name sorts as an empty name.
                Collections.sort(this.list, new Comparator<ContactEmail>() {
                    @Override
                    public int compare(ContactEmail contactEmail, ContactEmail contactEmail2) {
                        String n1 = contactEmail.getName() == null ? "" : contactEmail.getName();
                        String n2 = contactEmail2.getName() == null ? "" : contactEmail2.getName();
                        return n1.compareToIgnoreCase(n2);
                    }
                });
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.i(TAG, "onPostExecute()");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The adapter is built even for an empty list, so later filter calls and the action
            // mode always find one.
            contactEmailsAdapter = new ContactEmailsAdapter(this.list, this.crnt_context);
            lvEmail.setAdapter(contactEmailsAdapter);
            searchview.setVisibility(View.VISIBLE);
            if (!aBoolean) {
                tvDatanotFound.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        private List<ContactEmail> getNameEmailDetails(Context context, String searchtext) {

            Log.e(TAG, "getNameEmailDetails() searchtext " + searchtext);
            List<ContactEmail> contacts = new ArrayList<>();
            ContentResolver cr = context.getContentResolver();
            // Reads every contact, then runs one more query per contact for that contact's email
            // rows, so the work grows with the number of contacts.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor emailCur = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    while (emailCur.moveToNext()) {

                        // The name is read from the email row itself, so each address carries the
                        // display name of its contact.
                        String name = emailCur.getString(
                                emailCur.getColumnIndex(
                                        ContactsContract.Contacts.DISPLAY_NAME));
                        Log.e(TAG, "getNameEmailDetails() txtCard : " + name);

                        String email = emailCur.getString(
                                emailCur.getColumnIndex(ContactsContract
                                        .CommonDataKinds.Email.DATA));

                        Log.e(TAG, "getNameEmailDetails() email : " + email);

                        // One ContactEmail is added per valid address, so a contact with two
                        // addresses appears twice; empty or invalid addresses are skipped.
                        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

                            contacts.add(new ContactEmail(name, email));
                            tvDatanotFound.setVisibility(View.GONE);

                        }
                    }
                    // Each email cursor is closed before the next contact, and the outer cursor
                    // after the loop.
                    emailCur.close();
                }
            }
            cur.close();
            return contacts;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Filters on every keystroke through the adapter's Filter; the adapter exists by then,
        // since the search field becomes visible only after onPostExecute.
        contactEmailsAdapter.getFilter().filter(s);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
