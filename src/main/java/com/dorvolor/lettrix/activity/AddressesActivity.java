/*
 * Lets the user choose a sender and one or more recipient addresses for a letter, postcard,
 * business letter, greeting card or uploaded file, with an optional stamp country and city, and
 * then opens the matching preview or sending-options screen. onCreate reads the "from_screen"
 * extra and calls a loader that copies the launching intent's extras into fields. For uploaded
 * files, the loader also starts a background upload of the file. The From and To tabs swap
 * address-list fragments in one container. Continue reads the selected addresses from Preferences,
 * builds the address JSON and the item's data JSON, and passes both on. Shared state is held in
 * the flag/frag_flag pair (which tab is showing), the stamp string that mirrors the checkbox, and
 * the Preferences from/to lists.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.fragment.AddressFromListFragment;
import com.dorvolor.lettrix.fragment.AddressToListFragment;
import com.dorvolor.lettrix.model.AddressChildBean;
import com.dorvolor.lettrix.model.ContactDetails;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles the back arrow, both tabs, the add-address label and the Continue button;
 * findViews registers this activity as the listener for all five views.
 */
public class AddressesActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AddressesActivity";
    //Activity
    private Activity activity;
    /**
     * Seconds-since-epoch value that the JSON builders recompute on each call, because
     * cur_date_flag stays at 0 in this class.
     */
    private long current_date;
    /**
     * Set by sendFileToServerHttp3 to the current time in milliseconds; the upload sends it in
     * seconds as the "timestamp" form part.
     */
    private long schedule_date;
    private TextView tvAddressTo;
    private ImageView imgBack;
    private TextView tvFrom, tvTo;
    /**
     * Built from the same array resource as the spinner adapter, so an index in this list equals a
     * spinner position; the draft loaders use it to select a saved country.
     */
    private List<String> lines;                                                                                        // Country names
    private Button btnPreview;
    private String name_designation, greeting_message, SenderName, SenderDesign;
    /**
     * Each bundle holds the launching intent's extras for one item type. The same Bundle object is
     * later given extra routing keys and passed as fragment arguments, so those keys stay in it
     * for later calls.
     */
    private Bundle letterData, postcardData, businessData, greetingcardData;
    private EditText edtCity;
    /**
     * Read from the intent's "flow" extra. For letters and business letters, "draft" means a saved
     * draft is being reopened. For postcards and greeting cards, the tab and add-address code
     * treats a valid value other than the item's own name as a draft.
     */
    private String flow;
    private Spinner spinnerCountry;
    //in first screen
    private String from_screen;
    private String template_id, template_title;
    /**
     * letter_name, path_to_upload_file and pagecount come from the upload flow or from a draft.
     * draft_id is read only when flow is "draft".
     */
    private String letter_name, path_to_upload_file, pagecount, draft_id;
    //to send to other activity
    private String message, subject, greeting, closing, sender, country, city,
            name, designation, sincerely, phone, email, attachmentArray,
            front_page, signUri, receiver, textcolor, textsize, textstyle, showStamp;
    /**
     * stamp is "1" or "0" and mirrors ChkStamp. flag is "0" while the From tab is showing and "1"
     * for To. jsonStr ends up holding the address JSON once createJsonOfAddress has run. data_json
     * holds the last built item data JSON.
     */
    private String jsonStr, data_json, stamp = "0", flag = "0";
    /**
     * Number of recipients written by the last createJsonOfAddress call; it is passed on as
     * "address_size".
     */
    private int addCount = 0;
    /**
     * Sender fields copied from the from-list in nextActivity and then written into every address
     * JSON.
     */
    private String frAdd1, frAdd2, frCity, frCode,
            frState, frfName, frlName, frCountry, frtitle;
    /**
     * Integer twin of flag: 1 tells Continue that the recipient fragment is in the container and
     * must be asked for its selection first.
     */
    private int frag_flag = 0;
    private CheckBox ChkStamp;
    /**
     * Only ever 0 in this class, so every JSON builder takes the branch that reads the clock.
     */
    private int cur_date_flag = 0;
    /**
     * Business-letter date from the extras, sent as "current_date_BL" instead of the computed
     * current_date.
     */
    private String date;
    /**
     * Container for the stamp checkbox and country/city inputs; greetingCardData hides it.
     */
    private LinearLayout llStampCC;
    private AsyncUploadLetterAttachments asyncUploadLetterAttachments;                                     // Async task for uploading the selected file.
    private HashMap<String, String> map_list_attachments;                                                    // Attachments keyed by attachment name.

//Life Cycle
@Override
protected void onCreate(Bundle savedInstanceState) {
    // findViews runs before the loaders because the draft branches write into edtCity,
    // spinnerCountry and ChkStamp.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_addresses);
    activity = this;


    findViews();
    // Must be assigned before any loader runs, since the draft branches call lines.indexOf to pick
    // the spinner row.
    lines = Arrays.asList(getResources().getStringArray(R.array.countries));

    // The "from_screen" extra is required: if it is missing, the equals call below throws and the
    // activity fails to start.
    from_screen = getIntent().getStringExtra("from_screen");
    Log.e(TAG, ":::>>> from_screen " + from_screen);

    // The upload and sending-options entries share one loader, which also starts the file upload.
    if (from_screen.equals("UploadPreview") || from_screen.equals("SendingOpt")) {
        uploadPreviewData();
    } else if (from_screen.equals("TypeLetter") || from_screen == "TypeLetter") {
        // The loaders do not read their argument; each one pulls getIntent().getExtras() itself,
        // so passing the still-null field here makes no difference.
        typeLetterData(letterData);
    } else if (from_screen.equals("PostCardActivity") || from_screen == "PostCardActivity") {
        postCardData(postcardData);
    } else if (from_screen.equals("BusinessLetter") || from_screen == "BusinessLetter") {
        businessLetterData(businessData);
    } else if (from_screen.equals("GreetingCard") || from_screen == "GreetingCard") {
        greetingCardData(greetingcardData);
    } else if (from_screen.equals("From")) {
        Bundle bundle = getIntent().getExtras();
        Log.e(TAG, "::>>>>from " + bundle.getString("from"));
        String f = bundle.getString("from");
        if (f.equals("UploadPreview")) {
            from_screen = "UploadPreview";
            // The upload case here only reads the file fields from the bundle and does not start
            // another upload.
            uploadPreviewDatafromRecipient(bundle);
        } else if (f.equals("TypeLetter")) {
            from_screen = "TypeLetter";
            typeLetterData(bundle);
        } else if (f.equals("PostCardActivity")) {
            from_screen = "PostCardActivity";
            Log.e(TAG, ":::>>>template id for postcard: "+bundle.getString("template_id"));
            postCardData(bundle);
        } else if (f.equals("BusinessLetter")) {
            from_screen = "BusinessLetter";
            Log.e(TAG, ":::>>>template id for businessletter: "+bundle.getString("template_id"));
            businessLetterData(bundle);
        } else if (f.equals("GreetingCard")) {
            from_screen = "GreetingCard";
            Log.e(TAG, ":::>>>template id for GreetingCard: "+bundle.getString("template_id"));
            greetingCardData(bundle);
        }

    } else if (from_screen.equals("To")) {
        Bundle bundle = getIntent().getExtras();
        String f = bundle.getString("from");
        if (f.equals("UploadPreview")) {
            from_screen = "UploadPreview";
            uploadPreviewDatafromRecipient(bundle);
        } else if (f.equals("TypeLetter")) {
            from_screen = "TypeLetter";
            typeLetterData(bundle);
        } else if (f.equals("PostCardActivity")) {
            from_screen = "PostCardActivity";
            Log.e(TAG, ":::>>>template id for postcard: "+bundle.getString("template_id"));
            postCardData(bundle);
        } else if (f.equals("BusinessLetter")) {
            from_screen = "BusinessLetter";
            Log.e(TAG, ":::>>>template id for businessletter: "+bundle.getString("template_id"));
            businessLetterData(bundle);
        } else if (f.equals("GreetingCard")) {
            from_screen = "GreetingCard";
            Log.e(TAG, ":::>>>template id for GreetingCard: "+bundle.getString("template_id"));
            greetingCardData(bundle);
        }

    }


    // Always starts on the sender list, which matches the initial flag "0" and frag_flag 0. add is
    // used rather than replace because the container is expected to be empty at creation.
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    AddressFromListFragment addressFrom = new AddressFromListFragment();
    ft.add(R.id.containerLayout, addressFrom);
    ft.commit();
    Log.e("Flag value in from", "::>>>>>" + flag);
    // Capitalizes the first letter of each sentence in the city field while keeping it a plain
    // text input.
    edtCity.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
}

// initialization of views

private void findViews() {

    imgBack = (ImageView) findViewById(R.id.imgBack);
    tvFrom = (TextView) findViewById(R.id.tvFrom);
       tvTo = (TextView) findViewById(R.id.tvTo);
    tvAddressTo = (TextView) findViewById(R.id.tvAddressTo);
    edtCity = (EditText) findViewById(R.id.edtCity);
    btnPreview = (Button) findViewById(R.id.btnPreview);
    spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
    ChkStamp = (CheckBox) findViewById(R.id.ChkStamp);
    llStampCC = (LinearLayout) findViewById(R.id.llStampCC);

    // Continue, rather than a preview label, is the button text on this screen.
    btnPreview.setText("Continue");
    // The add label starts in sender mode to match the initial From tab; the tvTo branch of
    // onClick switches it to the recipient string.
    tvAddressTo.setText(R.string.add_new_sender);
    tvAddressTo.setVisibility(View.VISIBLE);

    edtCity.setCursorVisible(false);


    tvFrom = (TextView) findViewById(R.id.tvFrom);
    tvTo = (TextView) findViewById(R.id.tvTo);

    tvTo.setText("To");

    int paintFlags = tvFrom.getPaintFlags();

    tvFrom.setPaintFlags(paintFlags);
    // Styles From as the selected tab (white text on the rounded background) at startup; onClick
    // swaps these styles between the tabs.
    tvFrom.setText("From");
    tvFrom.setTextColor(Color.WHITE);
    tvFrom.setBackgroundResource(R.drawable.roundbutton);


    // Keeps the stamp string in step with the checkbox. nextActivity reads stamp to decide whether
    // country and city are sent or replaced with empty strings. A draft that calls
    // setChecked(true) also passes through here.
    ChkStamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                stamp = "1";
            } else {
                stamp = "0";
            }
        }
    });
    // Centers the selected country text and limits it to one line; getChildAt(0) is the row
    // currently shown in the closed spinner and is null before layout.
    spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @SuppressLint("ResourceType")
        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
            // Get selected row
            TextView select = ((TextView) adapter.getChildAt(0));

            if (select != null) {

                Log.e(TAG, "::>>>spinnerCountry: " + select);
                select.setGravity(Gravity.CENTER);
                select.setLines(1);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }

    });
    // Uses the same countries array as lines, so a position from lines.indexOf selects the same
    // country here.
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.countries));


    spinnerCountry.setAdapter(dataAdapter);

    // All five views share this activity's onClick.
    imgBack.setOnClickListener(this);
    tvFrom.setOnClickListener(this);
    tvTo.setOnClickListener(this);
    btnPreview.setOnClickListener(this);
    tvAddressTo.setOnClickListener(this);


}

@Override
public void onClick(View v) {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction fragTransaction = manager.beginTransaction();
    switch (v.getId()) {
        case R.id.imgBack:
            finish();
            break;
        case R.id.tvAddressTo:
            addAddress();
            break;
        // Switches to the sender tab. The current fragment is first cast to the recipient list and
        // asked for its selection. If the container already holds the sender list, the cast
        // throws, the catch below swallows it, and the tab restyling and fragment swap are
        // skipped.
        case R.id.tvFrom:
            try {
                flag = "0";
                frag_flag = 0;
                Log.e("Flag value in from", "::>>>>>" + flag);

                AddressToListFragment fragToList = (AddressToListFragment) getSupportFragmentManager().findFragmentById(R.id.containerLayout);
                Log.e(TAG, "::>>>tvFrom: ");
                fragToList.getDataToAddFromList();


                Log.e(TAG, "::>>>tvFrom: clicked.");
                // Restyles To as the unselected tab and clears any strike-through left on its
                // text.
                tvTo.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                if ((tvTo.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0) {
                    tvTo.setPaintFlags(tvTo.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                tvAddressTo.setText(R.string.add_new_sender);
                tvAddressTo.setVisibility(View.VISIBLE);

                int paintFlags = tvFrom.getPaintFlags();
                tvFrom.setPaintFlags(paintFlags);
                tvFrom.setText("From");
                tvFrom.setTextColor(Color.WHITE);
                tvFrom.setBackgroundResource(R.drawable.roundbutton);
                tvTo.setBackgroundResource(R.drawable.bg_border);

                // A new sender fragment with no arguments replaces whatever the container holds.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                AddressFromListFragment addressFrom = new AddressFromListFragment();
                fragmentTransaction.replace(R.id.containerLayout, addressFrom);
                fragmentTransaction.commit();


            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        // Switches to the recipient tab and gives the new fragment a bundle describing the current
        // item, so it knows which flow it serves.
        case R.id.tvTo:
            try {
                flag = "1";
                frag_flag = 1;
                if (Preferences.getToList() != null)
                    Log.e("Flag value in to", "::>>>>>" + flag + "\n " + Preferences.getToList().size());

                tvFrom.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                if ((tvFrom.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0) {
                    tvFrom.setPaintFlags(tvFrom.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                tvAddressTo.setText(R.string.add_new_recipient);
                tvAddressTo.setVisibility(View.VISIBLE);

                int paintFlags = tvTo.getPaintFlags();
                tvTo.setPaintFlags(paintFlags);
                tvTo.setText("To");
                tvTo.setTextColor(Color.WHITE);
                tvTo.setBackgroundResource(R.drawable.roundbutton);
                tvFrom.setBackgroundResource(R.drawable.bg_border);

                AddressToListFragment addressTo = new AddressToListFragment();
                Bundle bundle = new Bundle();
                // The upload flow gets a fresh bundle with the file fields and an empty flow. The
                // other item types reuse and extend their stored extras bundle.
                if (from_screen.equals("UploadPreview") || from_screen.equals("SendingOpt")) {
                    bundle.putString("letter_name", letter_name);
                    bundle.putString("path_to_upload_file", path_to_upload_file);
                    bundle.putString("pagecount", pagecount);
                    bundle.putString("template_id", template_id);
                    bundle.putString("template_title", template_title);
                    bundle.putString("from", "UploadPreview");
                    bundle.putString("from_screen", "To");
                    bundle.putString("flow", "");
                    bundle.putString("return_flag", "NewRecipient");

                    addressTo.setArguments(bundle);
                } else if (from_screen.equals("TypeLetter")) {
                    letterData.putString("from", "TypeLetter");
                    letterData.putString("from_screen", "To");
                    letterData.putString("return_flag", "NewRecipient");
                    // Letters count as drafts only when flow is "draft"; then the draft id, stamp
                    // state, country and city are added. A flow rejected by isStringValid adds no
                    // flow key.
                    if (ApplicationHelper.isStringValid(flow)) {
                        if (flow.equals("draft")) {
                            letterData.putString("flow", "draft");
                            letterData.putString("draft_id", draft_id);
                            letterData.putString("stamp", stamp);
                            letterData.putString("countryy", country);
                            letterData.putString("cityy", city);
                            letterData.putString("letter_name", letter_name);
                            letterData.putString("letter_name", letter_name);


                        } else {
                            letterData.putString("flow", "");
                        }

                    }
                    addressTo.setArguments(letterData);
                } else if (from_screen.equals("PostCardActivity")) {
                    postcardData.putString("from", "PostCardActivity");
                    postcardData.putString("from_screen", "To");
                    postcardData.putString("return_flag", "NewRecipient");
                    if (ApplicationHelper.isStringValid(flow)) {
                        // Postcards use the opposite test: flow equal to "PostCardActivity" means
                        // a new card, and any other valid flow is sent as a draft.
                        if (flow.equals("PostCardActivity")) {
                            postcardData.putString("flow", "");
                        } else {
                            postcardData.putString("flow", "draft");
                            postcardData.putString("draft_id", draft_id);
                            postcardData.putString("stamp", stamp);
                            postcardData.putString("countryy", country);
                            postcardData.putString("cityy", city);
                            postcardData.putString("letter_name", letter_name);
                            postcardData.putString("letter_name", letter_name);


                        }

                    }
                    addressTo.setArguments(postcardData);
                } else if (from_screen.equals("BusinessLetter")) {
                    businessData.putString("from", "BusinessLetter");
                    businessData.putString("from_screen", "To");
                    businessData.putString("return_flag", "NewRecipient");
                    if (ApplicationHelper.isStringValid(flow)) {
                        if (flow.equals("draft")) {
                            businessData.putString("flow", "draft");
                            businessData.putString("draft_id", draft_id);
                            businessData.putString("stamp", stamp);
                            businessData.putString("countryy", country);
                            businessData.putString("cityy", city);
                            businessData.putString("letter_name", letter_name);


                        } else {
                            businessData.putString("flow", "");
                        }

                    }
                    addressTo.setArguments(businessData);
                } else if (from_screen.equals("GreetingCard")) {
                    greetingcardData.putString("from", "GreetingCard");
                    greetingcardData.putString("from_screen", "To");
                    // Greeting cards also pass the signature and front-page values so the
                    // recipient fragment can hand them back.
                    greetingcardData.putString("signature", signUri);
                    greetingcardData.putString("front_page", front_page);
                    greetingcardData.putString("return_flag", "NewRecipient");
                    if (ApplicationHelper.isStringValid(flow)) {
                        if (flow.equals("GreetingCard")) {
                            greetingcardData.putString("flow", "");
                        } else {
                            greetingcardData.putString("flow", "draft");
                            greetingcardData.putString("draft_id", draft_id);
                            greetingcardData.putString("stamp", stamp);
                            greetingcardData.putString("countryy", country);
                            greetingcardData.putString("cityy", city);
                            greetingcardData.putString("letter_name", letter_name);
                        }

                    }
                    addressTo.setArguments(greetingcardData);
                }
                Log.e(TAG, "::>>>>from_screen: " + from_screen);

                Fragment fragment = addressTo;
                // replace removes the previous fragment, so only the recipient list is in the
                // container afterwards.
                getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout, fragment).commit();

            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        case R.id.btnPreview:
            try {
                // When the recipient fragment is showing, its selection is pulled first so
                // Preferences.getToList reflects it. Both branches then run the same checks: no
                // recipients gives an alert, a missing sender gives an alert, and otherwise
                // nextActivity runs.
                if (frag_flag == 1) {
                    Log.e(TAG, "::>>>>>frag_flag: " + frag_flag);

                    AddressToListFragment fragToList = (AddressToListFragment) getSupportFragmentManager().findFragmentById(R.id.containerLayout);
                    fragToList.getDataToAddFromList();

                    if (Preferences.getToList() == null) {
                        Utils.showAlert(activity, getString(R.string.app_name), "Please select at least 1 Recipient...!");
                    } else if (Preferences.getToList().size() > 0) {

                        Log.e(TAG, "::>>>if if nextActivity() ");
                        // Compares against the text "null"; a null first name or an empty
                        // from-list gets the same alert.
                        if (Preferences.getFromList() == null || Preferences.getFromList().isEmpty() || String.valueOf(Preferences.getFromList().get(0).getFname()).equals("null")) {
                            Utils.showAlert(activity, getString(R.string.app_name), "Sender's address not be empty...!");
                        } else {
                            nextActivity();
                        }

                    } else {
                        Log.e(TAG, "::::>>>>else else....");
                        Utils.showAlert(activity, getString(R.string.app_name), "Please select at least 1 Recipient...!");
                    }
                } else {

                    // On the sender tab the recipient list is read from Preferences as it stands;
                    // nothing is pulled from a fragment.
                    if (Preferences.getToList() == null) {
                        Utils.showAlert(activity, getString(R.string.app_name), "Please select at least 1 Recipient...!");
                    } else if (Preferences.getToList().size() > 0) {
                        Log.e(TAG, ":::>>>else " + Preferences.getToList().size());
                        if (Preferences.getFromList() == null || Preferences.getFromList().isEmpty() || String.valueOf(Preferences.getFromList().get(0).getFname()).equals("null")) {
                            Utils.showAlert(activity, getString(R.string.app_name), "Sender's address not be empty...!");
                        } else {
                            nextActivity();
                        }
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), "Please select at least 1 Recipient...!");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

    }
}

// Data for Service of Letter
private void typeLetterData(Bundle bundle) {
    // The parameter is not read; the launching intent's extras become letterData, and the fields
    // below are copied from it.
    letterData = getIntent().getExtras();
    message = letterData.getString("message");
    subject = letterData.getString("subject");
    greeting = letterData.getString("greeting");
    // The "closing" extra is stored in name_designation, and getJsonData writes it back out under
    // "closing".
    name_designation = letterData.getString("closing");
    signUri = letterData.getString("signUri");
    textsize = letterData.getString("textsize");
    textstyle = letterData.getString("textstyle");
    textcolor = letterData.getString("textcolor");
    template_id = letterData.getString("template_id");
    template_title = letterData.getString("template_title");
    // Only "draft" restores the saved stamp, country, city and name; a null or other flow leaves
    // those fields unset.
    flow = getIntent().getStringExtra("flow");
    if (flow != null) {
        if (flow.equals("draft")) {
            draft_id = letterData.getString("draft_id");
            showStamp = letterData.getString("stamp");
            country = letterData.getString("country");
            city = letterData.getString("city");
            letter_name = letterData.getString("letter_name");
            edtCity.setText(city);
            // indexOf returns -1 for a null or unknown country, and Math.max clamps that to 0. For
            // example, a country missing from the array selects the first row instead of throwing.
            spinnerCountry.setSelection(Math.max(0, lines.indexOf(country)));
            // Only a saved "1" turns the stamp on; any other value leaves stamp at "0" and the box
            // unchecked.
            if (ApplicationHelper.isStringValid(showStamp)) {
                if (showStamp.equals("1")) {
                    stamp = "1";
                    ChkStamp.setChecked(true);
                }
            }
        }
    }
    // Registers the signature so getJsonData adds it to "attachments"; a null or empty signUri is
    // stored but skipped when the array is built.
    setAttachmentsInMapList("signature", signUri);
    Log.e(TAG,":::>>>>city "+city+"\ncountry: "+country+"\nshowstamp: "+showStamp+
            "\nletter name: "+letter_name+"\ntextstyle: "+textstyle);

    Log.e(TAG, "::>>>>> from typeletter " + letterData.getString("message"));
}

private void postCardData(Bundle bundle) {
    // Postcards carry their own "data_json" and "attachmentArray" extras. jsonStr is replaced by
    // createJsonOfAddress before it is used. attachmentArray is replaced only if a signature or
    // front page is present.
    postcardData = getIntent().getExtras();
    message = postcardData.getString("message");
    jsonStr = postcardData.getString("data_json");
    attachmentArray = postcardData.getString("attachmentArray");
    signUri = postcardData.getString("signature");
    front_page = postcardData.getString("front_page");
    template_id = postcardData.getString("template_id");
    template_title = postcardData.getString("template_title");
    textsize = postcardData.getString("textsize");
    textstyle = postcardData.getString("textstyle");
    textcolor = postcardData.getString("textcolor");
    flow = getIntent().getStringExtra("flow");
    if (flow != null) {
        if (flow.equals("draft")) {
            draft_id = postcardData.getString("draft_id");
            showStamp = postcardData.getString("stamp");
            country = postcardData.getString("country");
            city = postcardData.getString("city");
            letter_name = postcardData.getString("letter_name");
            edtCity.setText(city);
            // Same clamp as for letters: an unknown saved country falls back to the first spinner
            // row.
            spinnerCountry.setSelection(Math.max(0, lines.indexOf(country)));
            if (ApplicationHelper.isStringValid(showStamp)) {
                if (showStamp.equals("1")) {
                    stamp = "1";
                    ChkStamp.setChecked(true);
                }
            }
            Log.e(TAG,":::>>>>city "+city+"\ncountry: "+country+"\nshowstamp: "+showStamp+
                    "\nletter name: "+letter_name+"\ndraft_id :"+draft_id);
        }
    }
    Log.e(TAG, "\nSignuri:    " + signUri+"\nfront_page:  "+front_page+
            "\ntemplate_title: "+template_title+"\ntextstyle: "+textstyle);
}

private void greetingCardData(Bundle bundle) {
    // Greeting cards hide the stamp, country and city inputs, so the user cannot change stamp
    // here; only a draft with stamp "1" can set it.
    llStampCC.setVisibility(View.GONE);

    greetingcardData = getIntent().getExtras();
    message = greetingcardData.getString("message");
    jsonStr = greetingcardData.getString("data_json");
    attachmentArray = greetingcardData.getString("attachmentArray");
    signUri = greetingcardData.getString("signature");
    front_page = greetingcardData.getString("front_page");
    template_id = greetingcardData.getString("template_id");
    template_title = greetingcardData.getString("template_title");
    // Card-specific texts that createJsonforGreetingCard copies as-is into the data JSON.
    receiver = greetingcardData.getString("receiver");
    greeting = greetingcardData.getString("greeting");
    sincerely = greetingcardData.getString("sincerely");
    SenderName = greetingcardData.getString("SenderName");
    SenderDesign = greetingcardData.getString("SenderDesign");
    greeting_message = greetingcardData.getString("greeting_message");
    textsize = greetingcardData.getString("textsize");
    textstyle = greetingcardData.getString("textstyle");
    textcolor = greetingcardData.getString("textcolor");
    flow = getIntent().getStringExtra("flow");
    if (flow != null) {
        if (flow.equals("draft")) {
            draft_id = greetingcardData.getString("draft_id");
            showStamp = greetingcardData.getString("stamp");
            country = greetingcardData.getString("country");
            city = greetingcardData.getString("city");
            letter_name = greetingcardData.getString("letter_name");
            edtCity.setText(city);
            spinnerCountry.setSelection(Math.max(0, lines.indexOf(country)));
            if (ApplicationHelper.isStringValid(showStamp)) {
                if (showStamp.equals("1")) {
                    stamp = "1";
                    ChkStamp.setChecked(true);
                }
            }
            Log.e(TAG,":::>>>>city "+city+"\ncountry: "+country+"\nshowstamp: "+showStamp+
                    "\nletter name: "+letter_name+"\ndraft_id :"+draft_id);
        }
    }

    Log.e(TAG, "\nSignuri:    " + signUri+"\nfront_page:  "+front_page+
            "\ntemplate_title: "+template_title+"\ntextstyle: "+textstyle);


}

private void businessLetterData(Bundle bundle) {
    // Business letters keep name and designation as separate fields, plus phone, email, sender and
    // a date; getBusinessJson writes them with "_BL" suffixed keys.
    businessData = getIntent().getExtras();
    greeting = businessData.getString("greeting");
    // This date, not the clock, becomes "current_date_BL" in the business JSON.
    date = businessData.getString("date");
    message = businessData.getString("message");
    sincerely = businessData.getString("sincerely");
    phone = businessData.getString("phone");
    email = businessData.getString("email");
    sender = businessData.getString("sender");
    signUri = businessData.getString("signUri");
    name = businessData.getString("name");
    designation = businessData.getString("designation");
    template_id = businessData.getString("template_id");
    template_title = businessData.getString("template_title");
    textsize = businessData.getString("textsize");
    textstyle = businessData.getString("textstyle");
    textcolor = businessData.getString("textcolor");
    flow = getIntent().getStringExtra("flow");
    if (flow != null) {
        if (flow.equals("draft")) {
            draft_id = businessData.getString("draft_id");
            showStamp = businessData.getString("stamp");
            country = businessData.getString("country");
            city = businessData.getString("city");
            letter_name = businessData.getString("letter_name");
            edtCity.setText(city);
            spinnerCountry.setSelection(Math.max(0, lines.indexOf(country)));
            if (ApplicationHelper.isStringValid(showStamp)) {
                if (showStamp.equals("1")) {
                    stamp = "1";
                    ChkStamp.setChecked(true);
                }
            }
        }
    }
    // As for letters, the signature goes into the attachment map that getBusinessJson turns into
    // the "attachments" array.
    setAttachmentsInMapList("signature", signUri);

    Log.e(TAG, ":::>>>business: " + greeting + "\ndate: " + date+"\nmsg: "+message+ "\nsinc: " + sincerely +
            "\nphone: " + phone + "\nemail: " + email+"\nname: "+name_designation+"\ntemp_id: "+template_id+
            "\ntemplate_title: "+template_title+"\ntextstyle:  "+textstyle);
}

private void uploadPreviewData() {
    // The upload flow reads plain string extras rather than keeping a bundle; onClick and
    // addAddress later rebuild a bundle from these fields.
    letter_name = getIntent().getStringExtra("letter_name");
    path_to_upload_file = getIntent().getStringExtra("path_to_upload_file");
    pagecount = getIntent().getStringExtra("pagecount");
    template_id = getIntent().getStringExtra("template_id");
    template_title = getIntent().getStringExtra("template_title");
    Log.e(TAG, ":::>>> pageCount " + pagecount +"path_to_upload_file: "+path_to_upload_file);
    // Start the upload unless one is already running
    if (asyncUploadLetterAttachments == null || asyncUploadLetterAttachments.getStatus() == AsyncTask.Status.FINISHED) {
        asyncUploadLetterAttachments = new AddressesActivity.AsyncUploadLetterAttachments();
        if (asyncUploadLetterAttachments != null) {
            asyncUploadLetterAttachments.execute();
        }
    }
}

/**
 * Restores the upload fields after returning from an address screen without starting the upload
 * again.
 */
private void uploadPreviewDatafromRecipient(Bundle bundle) {
    letter_name = bundle.getString("letter_name");
    path_to_upload_file = bundle.getString("path_to_upload_file");
    pagecount = bundle.getString("pagecount");
    template_id = bundle.getString("template_id");
    template_title = bundle.getString("template_title");
    Log.e(TAG, ":::>>> pageCount " + pagecount);


}


public void addAddress() {
    try {
        // Empties the shared contact list and stores a new empty list before the address fragment
        // is asked to add an entry.
        if (Preferences.getContactdatabundle() != null) {
            Preferences.getContactdatabundle().clear();
            ArrayList<ContactDetails> temp = new ArrayList<>();
            temp.clear();
            Preferences.setContactdatabundle(temp);
            temp = null;
            Log.e(TAG, "list size: " + Preferences.getContactdatabundle().size());
        }
        // flag "0" means the sender fragment is in the container. The cast below matches that
        // case; a mismatch throws and is swallowed by the outer catch, so no address is added.
        if (flag.equals("0")) {
            Log.e("Flag value in if", "::>>>>>" + flag);
            AddressFromListFragment fragToList = (AddressFromListFragment) getSupportFragmentManager().findFragmentById(R.id.containerLayout);
            Bundle bundle = new Bundle();
            // The arguments use the keys that onCreate's "From" branch reads ("from",
            // "from_screen" and the file or draft fields), so the data can come back into this
            // activity.
            if (from_screen.equals("UploadPreview") || from_screen.equals("SendingOpt")) {
                bundle.putString("letter_name", letter_name);
                bundle.putString("path_to_upload_file", path_to_upload_file);
                bundle.putString("pagecount", pagecount);
                bundle.putString("template_id", template_id);
                bundle.putString("template_title", template_title);
                bundle.putString("from", "UploadPreview");
                bundle.putString("from_screen", "From");
                bundle.putString("flow", "");
                bundle.putString("return_flag", "NewRecipient");
                fragToList.setArguments(bundle);

            } else if (from_screen.equals("TypeLetter")) {
                letterData.putString("from", "TypeLetter");
                letterData.putString("from_screen", "From");
                letterData.putString("return_flag", "NewRecipient");
                if (ApplicationHelper.isStringValid(flow)) {
                    if (flow.equals("draft")) {
                        letterData.putString("flow", "draft");
                        letterData.putString("draft_id", draft_id);
                        letterData.putString("stamp", stamp);
                        letterData.putString("countryy", country);
                        letterData.putString("cityy", city);
                        letterData.putString("letter_name", letter_name);

                    } else {
                        letterData.putString("flow", "");
                    }
                }
                fragToList.setArguments(letterData);
            } else if (from_screen.equals("PostCardActivity")) {
                postcardData.putString("from", "PostCardActivity");
                postcardData.putString("from_screen", "From");
                postcardData.putString("signature", signUri);
                postcardData.putString("front_page", front_page);
                postcardData.putString("return_flag", "NewRecipient");
                if (ApplicationHelper.isStringValid(flow)) {
                    if (flow.equals("PostCardActivity")) {
                        postcardData.putString("flow", "");
                    } else {
                        postcardData.putString("flow", "draft");
                        postcardData.putString("draft_id", draft_id);
                        postcardData.putString("stamp", stamp);
                        postcardData.putString("countryy", country);
                        postcardData.putString("cityy", city);
                        postcardData.putString("letter_name", letter_name);

                    }

                }
                fragToList.setArguments(postcardData);
            } else if (from_screen.equals("BusinessLetter")) {
                businessData.putString("from", "BusinessLetter");
                businessData.putString("from_screen", "From");
                businessData.putString("return_flag", "NewRecipient");
                if (ApplicationHelper.isStringValid(flow)) {
                    if (flow.equals("draft")) {
                        businessData.putString("flow", "draft");
                        businessData.putString("draft_id", draft_id);
                        businessData.putString("stamp", stamp);
                        businessData.putString("countryy", country);
                        businessData.putString("cityy", city);
                        businessData.putString("letter_name", letter_name);

                    } else {
                        businessData.putString("flow", "");
                    }
                }

                fragToList.setArguments(businessData);
            } else if (from_screen.equals("GreetingCard")) {
                greetingcardData.putString("from", "GreetingCard");
                greetingcardData.putString("from_screen", "From");
                greetingcardData.putString("signature", signUri);
                greetingcardData.putString("front_page", front_page);
                greetingcardData.putString("return_flag", "NewRecipient");
                if (ApplicationHelper.isStringValid(flow)) {
                    if (flow.equals("GreetingCard")) {
                        greetingcardData.putString("flow", "");
                    } else {
                        greetingcardData.putString("flow", "draft");
                        greetingcardData.putString("draft_id", draft_id);
                        greetingcardData.putString("stamp", stamp);
                        greetingcardData.putString("countryy", country);
                        greetingcardData.putString("cityy", city);
                        greetingcardData.putString("letter_name", letter_name);
                    }

                }
                fragToList.setArguments(greetingcardData);
            }
            // Hands control to the sender fragment after its arguments are set; the recipient
            // branch below ends with getToIntent instead.
            fragToList.getFromIntent();
        } else {
            Log.e("Flag value in else", "::>>>>>" + flag);
            // Recipient side of the same routine: the same per-type arguments, but with
            // "from_screen" set to "To".
            AddressToListFragment fragToList = (AddressToListFragment) getSupportFragmentManager().findFragmentById(R.id.containerLayout);
            Bundle bundle = new Bundle();
            if (from_screen.equals("UploadPreview") || from_screen.equals("SendingOpt")) {
                bundle.putString("letter_name", letter_name);
                bundle.putString("path_to_upload_file", path_to_upload_file);
                bundle.putString("pagecount", pagecount);
                bundle.putString("template_id", template_id);
                bundle.putString("template_title", template_title);
                bundle.putString("from", "UploadPreview");
                bundle.putString("from_screen", "To");
                bundle.putString("flow", "");
                bundle.putString("return_flag", "NewRecipient");
                fragToList.setArguments(bundle);

            } else if (from_screen.equals("TypeLetter")) {
                letterData.putString("from", "TypeLetter");
                letterData.putString("from_screen", "To");
                letterData.putString("return_flag", "NewRecipient");
                if (ApplicationHelper.isStringValid(flow)) {
                    if (flow.equals("draft")) {
                        letterData.putString("flow", "draft");
                        letterData.putString("draft_id", draft_id);
                        letterData.putString("stamp", stamp);
                        letterData.putString("countryy", country);
                        letterData.putString("cityy", city);
                        letterData.putString("letter_name", letter_name);
                        letterData.putString("letter_name", letter_name);


                    } else {
                        letterData.putString("flow", "");
                    }

                }
                fragToList.setArguments(letterData);
            } else if (from_screen.equals("PostCardActivity")) {
                postcardData.putString("from", "PostCardActivity");
                postcardData.putString("from_screen", "To");
                postcardData.putString("return_flag", "NewRecipient");

                if (ApplicationHelper.isStringValid(flow)) {
                    if (flow.equals("PostCardActivity")) {
                        postcardData.putString("flow", "");
                    } else {
                        postcardData.putString("flow", "draft");
                        postcardData.putString("draft_id", draft_id);
                        postcardData.putString("stamp", stamp);
                        postcardData.putString("countryy", country);
                        postcardData.putString("cityy", city);
                        postcardData.putString("letter_name", letter_name);
                        postcardData.putString("letter_name", letter_name);
                    }

                }
                fragToList.setArguments(postcardData);
            } else if (from_screen.equals("BusinessLetter")) {
                businessData.putString("from", "BusinessLetter");
                businessData.putString("from_screen", "To");

                businessData.putString("return_flag", "NewRecipient");
                if (ApplicationHelper.isStringValid(flow)) {
                    if (flow.equals("draft")) {
                        businessData.putString("flow", "draft");
                        businessData.putString("draft_id", draft_id);
                        businessData.putString("stamp", stamp);
                        businessData.putString("countryy", country);
                        businessData.putString("cityy", city);
                        businessData.putString("letter_name", letter_name);

                    } else {
                        businessData.putString("flow", "");
                    }
                }
                fragToList.setArguments(businessData);
            } else if (from_screen.equals("GreetingCard")) {
                greetingcardData.putString("from", "GreetingCard");
                greetingcardData.putString("from_screen", "To");
                greetingcardData.putString("signature", signUri);
                greetingcardData.putString("front_page", front_page);


                greetingcardData.putString("return_flag", "NewRecipient");
                if (ApplicationHelper.isStringValid(flow)) {
                    if (flow.equals("GreetingCard")) {
                        greetingcardData.putString("flow", "");
                    } else {
                        greetingcardData.putString("flow", "draft");
                        greetingcardData.putString("draft_id", draft_id);
                        greetingcardData.putString("stamp", stamp);
                        greetingcardData.putString("countryy", country);
                        greetingcardData.putString("cityy", city);
                        greetingcardData.putString("letter_name", letter_name);
                    }

                }
                fragToList.setArguments(greetingcardData);
            }
            fragToList.getToIntent();
        }

    } catch (Exception e) {
        e.printStackTrace();
    }

}


/**
 * Builds data_json for a postcard from the message, the stamp inputs, the sender and recipient
 * addresses and the text style. Sender fields must already be filled by nextActivity.
 */
private void createJsonforPostCard() {
    try {

        // Signature and front page share one object, so the array holds at most one element. For
        // example, a valid signature with no front page gives [{"signature": signUri}], sign_flag
        // "1" and front_flag "0".
        JSONObject jsonObj_ro_Attached = new JSONObject();
        JSONObject getDataObject = new JSONObject();

        if (ApplicationHelper.isStringValid(signUri))
            jsonObj_ro_Attached.put("signature", signUri);
        if (ApplicationHelper.isStringValid(front_page))
            jsonObj_ro_Attached.put("front_page", front_page);

        JSONArray attachArr = new JSONArray();
        if (ApplicationHelper.isStringValid(signUri) || ApplicationHelper.isStringValid(front_page))
            attachArr.put(jsonObj_ro_Attached);

        // AddAttachmentArray in MessageData
        if (ApplicationHelper.isStringValid(signUri) || ApplicationHelper.isStringValid(front_page)) {
            getDataObject.put("attachments", attachArr);
            attachmentArray = attachArr.toString();
        }

        // Build the "data" JSON for the postcard service
        getDataObject.put("message", message);
        // Country and city are written whether or not a stamp is chosen, and the city text is not
        // trimmed here.
        getDataObject.put("country", spinnerCountry.getSelectedItem().toString());
        getDataObject.put("city", edtCity.getText().toString());
        getDataObject.put("showStamp", stamp);

        if (ApplicationHelper.isStringValid(signUri))
            getDataObject.put("sign_flag", "1");
        else
            getDataObject.put("sign_flag", "0");
        if (ApplicationHelper.isStringValid(front_page))
            getDataObject.put("front_flag", "1");
        else
            getDataObject.put("front_flag", "0");
        if (cur_date_flag == 1) {
            Log.e(TAG, "if cur_date_flag = 1" + cur_date_flag);

        } else {
            // Converts milliseconds to seconds. A 13-digit value such as 1234567890123 is longer
            // than 10 digits and becomes 1234567890; a value with 10 or fewer digits is kept.
            current_date = Calendar.getInstance().getTimeInMillis();
            if (String.valueOf(current_date).length() > 10)
                current_date = current_date / 1000L;
        }
        if (ApplicationHelper.isStringValid(String.valueOf(current_date)))
            getDataObject.put("current_date", current_date);
        else {
            if (getDataObject.has("current_date"))
                getDataObject.remove("current_date");
        }

        // Sender and recipients are nested as recipient.address.from_address and
        // recipient.address.to, the same shape as createJsonOfAddress, but the sender is wrapped
        // in a one-element array.
        JSONObject js1 = new JSONObject();
        JSONObject js = new JSONObject();
        JSONArray jsonarray = new JSONArray();
        js1.put("address1", frAdd1);
        js1.put("address2", frAdd2);
        js1.put("city", frCity);
        js1.put("country", frCountry);
        js1.put("first_name", frfName);
        js1.put("last_name", frlName);
        js1.put("postal_code", frCode);
        js1.put("state", frState);
        js1.put("title", frtitle);
        jsonarray.put(js1);
        JSONArray jsonarray1 = new JSONArray();
        // The to-list is not null here because Continue only reaches nextActivity after checking
        // it.
        for (int i = 0; i < Preferences.getToList().size(); i++) {
            JSONObject js2 = new JSONObject();
            js2.put("address1", Preferences.getToList().get(i).getAddress1());
            js2.put("address2", Preferences.getToList().get(i).getAddress2());
            js2.put("city", Preferences.getToList().get(i).getCity());
            js2.put("country", Preferences.getToList().get(i).getCountry());
            js2.put("first_name", Preferences.getToList().get(i).getFname());
            js2.put("last_name", Preferences.getToList().get(i).getLname());
            js2.put("postal_code", Preferences.getToList().get(i).getPostal_code());
            js2.put("state", Preferences.getToList().get(i).getState());
            jsonarray1.put(js2);

        }
        js.put("to", jsonarray1);
        js.put("from_address", jsonarray);

        JSONObject js3 = new JSONObject();
        js3.put("address", js);
        getDataObject.put("recipient", js3);
        // Add Template Configuration in Message Data.
        Log.e(TAG,"::>>>textcolor: "+textcolor+"textstyle: "+textstyle+"textsize: "+textsize);

        // Empty style values fall back to defaults, and the defaults are written back into the
        // fields. For example, an empty textstyle becomes "segoeui", which is sent as
        // "segoeui.ttf".
        if (Utils.isEmpty(textstyle)) {
            textstyle = "segoeui";
        }
        if (Utils.isEmpty(textcolor)) {
            textcolor = "#706e6e";
        }
        if (Utils.isEmpty(textsize)) {
            textsize = "14";
        }
        JSONObject jsonObj_temp_config = new JSONObject();
        jsonObj_temp_config.put("text_size", textsize);
        jsonObj_temp_config.put("text_color", textcolor);
        jsonObj_temp_config.put("text_font_style",textstyle+".ttf");
        jsonObj_temp_config.put("text_background_color", "#FFFFFF");
        getDataObject.put("template_configuration", jsonObj_temp_config);
        // The serialized object is kept in data_json, which nextActivity puts into the postcard
        // bundle.
        data_json = getDataObject.toString();
        Log.e(TAG, "::::>>>data_json for postcard...::: " + data_json+"\n "+postcardData.getString(attachmentArray));


    } catch (Exception e) {
        e.printStackTrace();
    }

}

/**
 * Same construction as the postcard JSON, but it carries the card's greeting texts and has no
 * country, city or showStamp keys.
 */
private void createJsonforGreetingCard() {
    try {

        JSONObject jsonObj_ro_Attached = new JSONObject();
        JSONObject getDataObject = new JSONObject();

        if (ApplicationHelper.isStringValid(signUri))
            jsonObj_ro_Attached.put("signature", signUri);
        if (ApplicationHelper.isStringValid(front_page))
            jsonObj_ro_Attached.put("front_page", front_page);

        JSONArray attachArr = new JSONArray();
        if (ApplicationHelper.isStringValid(signUri) || ApplicationHelper.isStringValid(front_page))
            attachArr.put(jsonObj_ro_Attached);

        // AddAttachmentArray in MessageData
        if (ApplicationHelper.isStringValid(signUri) || ApplicationHelper.isStringValid(front_page)) {
            getDataObject.put("attachments", attachArr);
            attachmentArray = attachArr.toString();
            Log.e(TAG, "::>>>attachmentArray: " + attachmentArray);
        }

        // Build the "data" JSON for the greeting card service
        getDataObject.put("message", message);
        // These values are put as read from the extras; with org.json, putting a null value leaves
        // the key out.
        getDataObject.put("receiver", receiver);
        getDataObject.put("greeting", greeting);
        getDataObject.put("sincerely", sincerely);
        getDataObject.put("SenderName", SenderName);
        getDataObject.put("SenderDesign", SenderDesign);
        getDataObject.put("greeting_message", greeting_message);
        if (ApplicationHelper.isStringValid(signUri))
            getDataObject.put("sign_flag", "1");
        else
            getDataObject.put("sign_flag", "0");
        if (ApplicationHelper.isStringValid(front_page))
            getDataObject.put("front_flag", "1");
        else
            getDataObject.put("front_flag", "0");
        if (cur_date_flag == 1) {
            Log.e(TAG, "if cur_date_flag = 1" + cur_date_flag);

        } else {
            // Same conversion to seconds as in the postcard builder: a value longer than 10 digits
            // is divided by 1000.
            current_date = Calendar.getInstance().getTimeInMillis();
            if (String.valueOf(current_date).length() > 10)
                current_date = current_date / 1000L;
        }
        if (ApplicationHelper.isStringValid(String.valueOf(current_date)))
            getDataObject.put("current_date", current_date);
        else {
            if (getDataObject.has("current_date"))
                getDataObject.remove("current_date");
        }

        JSONObject js1 = new JSONObject();
        JSONObject js = new JSONObject();
        JSONArray jsonarray = new JSONArray();
        js1.put("address1", frAdd1);
        js1.put("address2", frAdd2);
        js1.put("city", frCity);
        js1.put("country", frCountry);
        js1.put("first_name", frfName);
        js1.put("last_name", frlName);
        js1.put("postal_code", frCode);
        js1.put("state", frState);
        js1.put("title", frtitle);
        jsonarray.put(js1);
        JSONArray jsonarray1 = new JSONArray();
        // Each recipient becomes one object in "to"; recipients have no title key, unlike the
        // sender.
        for (int i = 0; i < Preferences.getToList().size(); i++) {
            JSONObject js2 = new JSONObject();
            js2.put("address1", Preferences.getToList().get(i).getAddress1());
            js2.put("address2", Preferences.getToList().get(i).getAddress2());
            js2.put("city", Preferences.getToList().get(i).getCity());
            js2.put("country", Preferences.getToList().get(i).getCountry());
            js2.put("first_name", Preferences.getToList().get(i).getFname());
            js2.put("last_name", Preferences.getToList().get(i).getLname());
            js2.put("postal_code", Preferences.getToList().get(i).getPostal_code());
            js2.put("state", Preferences.getToList().get(i).getState());
            jsonarray1.put(js2);

        }
        js.put("to", jsonarray1);
        js.put("from_address", jsonarray);

        JSONObject js3 = new JSONObject();
        js3.put("address", js);
        getDataObject.put("recipient", js3);
        // Add Template Configuration in Message Data.
        Log.e(TAG,"::>>>textcolor: "+textcolor+"textstyle: "+textstyle+"textsize: "+textsize);

        // Same defaults as the postcard builder, again stored back into the fields.
        if (Utils.isEmpty(textstyle)) {
            textstyle = "segoeui";
        }
        if (Utils.isEmpty(textcolor)) {
            textcolor = "#706e6e";
        }
        if (Utils.isEmpty(textsize)) {
            textsize = "14";
        }
        JSONObject jsonObj_temp_config = new JSONObject();
        jsonObj_temp_config.put("text_size", textsize);
        jsonObj_temp_config.put("text_color", textcolor);
        jsonObj_temp_config.put("text_font_style",textstyle+".ttf");
        jsonObj_temp_config.put("text_background_color", "#FFFFFF");
        getDataObject.put("template_configuration", jsonObj_temp_config);
        data_json = getDataObject.toString();
        Log.e(TAG, "::::>>>data_json for postcard...::: " + data_json+"\n "+greetingcardData.getString(attachmentArray));


    } catch (Exception e) {
        e.printStackTrace();
    }

}

// Go To next Activity
private void nextActivity() {
    try {
        // Every pass overwrites the sender fields, so the last entry of the from-list is the one
        // used. With two saved senders, the second one's address is sent.
        for (int i = 0; i < Preferences.getFromList().size(); i++) {
            frAdd1 = Preferences.getFromList().get(i).getAddress1();
            frAdd2 = Preferences.getFromList().get(i).getAddress2();
            frfName = Preferences.getFromList().get(i).getFname();
            frlName = Preferences.getFromList().get(i).getLname();
            frCity = Preferences.getFromList().get(i).getCity();
            frState = Preferences.getFromList().get(i).getState();
            frCode = Preferences.getFromList().get(i).getPostal_code();
            frCountry = Preferences.getFromList().get(i).getCountry();
            frtitle = Preferences.getFromList().get(i).getTitle();

        }


        // Runs before any branch, so jsonStr and addCount are ready for every destination.
        createJsonOfAddress();
        final String ct = edtCity.getText().toString().trim();
        Intent intent;

        // A stamp needs a city. If the box is checked and the trimmed city is empty (for example,
        // only spaces), an alert is shown and no screen is opened.
        if (ChkStamp.isChecked() && TextUtils.isEmpty(ct)) {
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_city));
        } else {
            // Uploaded files go to the sending-options screen with the address JSON and the file
            // fields; no data JSON is built for them.
            if (from_screen.equals("UploadPreview") || from_screen.equals("SendingOpt")) {
                intent = new Intent(activity, SendingOptionsActivity.class);
                intent.putExtra("from_screen", "AddressActivity");
                intent.putExtra("letter_name", letter_name);
                intent.putExtra("recipient", jsonStr);
                intent.putExtra("path_to_upload_file", path_to_upload_file);
                intent.putExtra("pagecount", pagecount);
                intent.putExtra("address_size", addCount);
                intent.putExtra("template_id", template_id);
                intent.putExtra("template_title", template_title);
                intent.putExtra("via_type", "post");
                // stamp is only ever "1" or "0", so exactly one branch runs. Without a stamp,
                // stamp, country and city are sent as empty strings rather than omitted.
                if (stamp.equals("1")) {
                    intent.putExtra("stamp", stamp);
                    intent.putExtra("country", spinnerCountry.getSelectedItem().toString());
                    intent.putExtra("city", edtCity.getText().toString().trim());
                } else if (stamp.equals("0")) {
                    intent.putExtra("stamp", "");
                    intent.putExtra("country", "");
                    intent.putExtra("city", "");
                }

                startActivity(intent);

            } else if (from_screen.equals("TypeLetter") || from_screen == "TypeLetter") {

                intent = new Intent(activity, LetterPreviewActivity.class);
                intent.putExtra("from_screen", "TypeLetter");
                // A null flow is sent as "TypeLetter"; "draft" also sends the name and draft id;
                // any other non-null flow adds no flow extra.
                if (flow != null) {
                    if (flow.equals("draft")) {
                        intent.putExtra("flow", "draft");
                        intent.putExtra("letter_name", letter_name);
                        intent.putExtra("draft_id", draft_id);


                    }
                } else {

                    intent.putExtra("flow", "TypeLetter");
                }
                intent.putExtra("template_id", template_id);
                intent.putExtra("template_title", template_title);
                intent.putExtra("via_type", "post");

                // getJsonData both returns the new JSON and stores it in data_json. The condition
                // is evaluated first, so data_json already holds the fresh value when it is
                // chosen. A failed build sends null.
                intent.putExtra("data_json", ApplicationHelper.isStringValid(getJsonData(data_json)) ? data_json : null);

                Bundle bundle = new Bundle();
                bundle.putString("recipient", jsonStr);
                bundle.putInt("address_size", addCount);
                if (stamp.equals("1")) {
                    bundle.putString("stamp", stamp);
                    bundle.putString("country", spinnerCountry.getSelectedItem().toString());
                    bundle.putString("city", edtCity.getText().toString().trim());
                } else if (stamp.equals("0")) {
                    bundle.putString("stamp", "");
                    bundle.putString("country", "");
                    bundle.putString("city", "");
                }

                intent.putExtras(bundle);

                Log.e(TAG, ":::>>>> jsonstr " + jsonStr+"\ndata_json: "+ data_json+
                        "\naddcount: "+addCount);
                startActivity(intent);

            } else if (from_screen.equals("PostCardActivity") || from_screen == "PostCardActivity") {


                // Postcards use their own builder, which also refreshes attachmentArray before it
                // is bundled below.
                createJsonforPostCard();
                Log.e(TAG, "::::>>>jsoncreate for postcard...::: " + jsonStr + "\ndata_json: "+ data_json+
                        "\ntemplate_id: "+template_id);

                intent = new Intent(activity, PostPreviewActivity.class);
                intent.putExtra("from_screen", "PostCardActivity");
                intent.putExtra("via_type", "post");
                if (flow != null) {
                    if (flow.equals("draft")) {
                        intent.putExtra("flow", "draft");
                        intent.putExtra("letter_name", letter_name);
                        intent.putExtra("draft_id", draft_id);
                    }

                } else {
                    intent.putExtra("flow", "PostCardActivity");
                }
                Bundle bundle = new Bundle();
                bundle.putString("attachmentArray", attachmentArray);
                bundle.putString("data_json", data_json);
                bundle.putString("recipient", jsonStr);
                bundle.putString("template_id", template_id);
                bundle.putString("template_title", template_title);
                bundle.putInt("address_size", addCount);
                if (stamp.equals("1")) {
                    bundle.putString("stamp", stamp);
                    bundle.putString("country", spinnerCountry.getSelectedItem().toString());
                    bundle.putString("city", edtCity.getText().toString().trim());
                } else if (stamp.equals("0")) {
                    bundle.putString("stamp", "");
                    bundle.putString("country", "");
                    bundle.putString("city", "");
                }
                intent.putExtras(bundle);
                Log.e(TAG, ":::>>>> intent in Address Activity addCount " + addCount+"\ntemplate_title:  "+postcardData.getString("template_title"));
                Log.e(TAG,":::>>>data_json : "+data_json+
                        "\nattachmentArray:  "+attachmentArray);

                startActivity(intent);
            } else if (from_screen.equals("BusinessLetter") || from_screen == "BusinessLetter") {

                intent = new Intent(activity, BusinessPreviewActivity.class);
                intent.putExtra("from_screen", "BusinessLetter");

                intent.putExtra("via_type", "post");
                if (flow != null) {
                    if (flow.equals("draft")) {
                        intent.putExtra("flow", "draft");
                        intent.putExtra("letter_name", letter_name);
                        intent.putExtra("draft_id", draft_id);
                    }

                } else {

                    intent.putExtra("flow", "BusinessLetter");
                }
                intent.putExtra("template_id", template_id);
                intent.putExtra("template_title", template_title);

                // Same pattern as for letters: getBusinessJson updates data_json before the
                // ternary reads it.
                intent.putExtra("data_json", ApplicationHelper.isStringValid(getBusinessJson(data_json)) ? data_json : null);

                Bundle bundle = new Bundle();
                bundle.putString("recipient", jsonStr);
                bundle.putInt("address_size", addCount);
                if (stamp.equals("1")) {
                    bundle.putString("stamp", stamp);
                    bundle.putString("country", spinnerCountry.getSelectedItem().toString());
                    bundle.putString("city", edtCity.getText().toString().trim());
                } else if (stamp.equals("0")) {
                    bundle.putString("stamp", "");
                    bundle.putString("country", "");
                    bundle.putString("city", "");
                }

                intent.putExtras(bundle);

                Log.e(TAG, ":::>>>> jsonstr " + jsonStr+"\ndata_json: "+ data_json+
                        "\naddcount: "+addCount);
                startActivity(intent);

            } else if (from_screen.equals("GreetingCard") || from_screen == "GreetingCard") {


                // Builds the greeting-card data JSON and attachment array that the bundle below
                // passes on.
                createJsonforGreetingCard();
                Log.e(TAG, "::::>>>jsoncreate for postcard...::: " + jsonStr + "\ndata_json: "+ data_json+
                        "\ntemplate_id: "+template_id);

                Log.e(TAG, ":::>>>attachmentArray: " + attachmentArray);

                intent = new Intent(activity, GreetingCardPreviewActivity.class);
                intent.putExtra("from_screen", "GreetingCard");

                intent.putExtra("via_type", "post");
                if (flow != null) {
                    if (flow.equals("draft")) {
                        intent.putExtra("flow", "draft");
                        intent.putExtra("letter_name", letter_name);
                        intent.putExtra("draft_id", draft_id);
                    }

                } else {

                    intent.putExtra("flow", "GreetingCard");
                }

                Bundle bundle = new Bundle();
                bundle.putString("attachmentArray", attachmentArray);
                bundle.putString("data_json", data_json);
                bundle.putString("recipient", jsonStr);
                bundle.putString("template_id", template_id);
                bundle.putString("template_title", template_title);
                bundle.putInt("address_size", addCount);

                if (stamp.equals("1")) {
                    bundle.putString("stamp", stamp);
                    bundle.putString("country", spinnerCountry.getSelectedItem().toString());
                    bundle.putString("city", edtCity.getText().toString().trim());
                } else if (stamp.equals("0")) {
                    bundle.putString("stamp", "");
                    bundle.putString("country", "");
                    bundle.putString("city", "");
                }

                intent.putExtras(bundle);

                Log.e(TAG, ":::>>>> intent in Address Activity addCount " + addCount);
                Log.e(TAG,":::>>>data_json : "+data_json+
                        "\nattachmentArray:  "+attachmentArray);
                startActivity(intent);
            }
            Log.e(TAG, ":::>>>> intent in Address Activity addCount " + addCount);

        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

// Json for sender and recipient addresses
private void createJsonOfAddress() {
    try {
        // addCount is reset so that it equals the number of recipients written. For example, three
        // entries in the to-list give addCount 3 and a "to" array of three objects.
        addCount = 0;
        JSONObject js1 = new JSONObject();
        js1.put("address1", frAdd1);
        js1.put("address2", frAdd2);
        js1.put("city", frCity);
        js1.put("country", frCountry);
        js1.put("first_name", frfName);
        js1.put("last_name", frlName);
        js1.put("postal_code", frCode);
        js1.put("state", frState);
        js1.put("title", frtitle);
        JSONArray jsonarray = new JSONArray();
        jsonarray.put(js1);
        JSONArray jsonarray1 = new JSONArray();
        // If the to-list is null, the loop throws and the catch leaves jsonStr at its previous
        // value.
        for (int i = 0; i < Preferences.getToList().size(); i++) {

            JSONObject js2 = new JSONObject();
            js2.put("address1", Preferences.getToList().get(i).getAddress1());
            js2.put("address2", Preferences.getToList().get(i).getAddress2());
            js2.put("city", Preferences.getToList().get(i).getCity());
            js2.put("country", Preferences.getToList().get(i).getCountry());
            js2.put("first_name", Preferences.getToList().get(i).getFname());
            js2.put("last_name", Preferences.getToList().get(i).getLname());
            js2.put("postal_code", Preferences.getToList().get(i).getPostal_code());
            js2.put("state", Preferences.getToList().get(i).getState());
            jsonarray1.put(js2);
            addCount++;

        }
        JSONObject js = new JSONObject();
        js.put("to", jsonarray1);
        js.put("from_address", jsonarray);
        JSONObject js3 = new JSONObject();
        js3.put("address", js);

        // Result shape: {"address":{"to":[...],"from_address":[{...}]}}. It is stored in jsonStr
        // and sent on as "recipient".
        jsonStr = js3.toString();
        Log.e(TAG, "::::>>>jsoncreate: " + jsonStr);


    } catch (Exception e) {
        e.printStackTrace();
    }

}

/**
 * Merges the letter fields into an existing JSON string, or into a new object if the string is not
 * valid. Each field is put when valid and removed when not, so a second call clears stale values.
 * For example, clearing the subject removes "subject".
 */
public String getJsonData(String existingJsonString) {
    String getJsonDataReturn = null;
    try {
        JSONObject getdata = ApplicationHelper.isStringValid(existingJsonString) ? new JSONObject(existingJsonString) : null;
        if (getdata == null) {
            getdata = new JSONObject();
        }

        if (ApplicationHelper.isStringValid(message))
            getdata.put("message", message);
        else if (getdata.has("message"))
            getdata.remove("message");
        if (ApplicationHelper.isStringValid(subject))
            getdata.put("subject", subject);
        else if (getdata.has("subject"))
            getdata.remove("subject");
        if (ApplicationHelper.isStringValid(greeting))
            getdata.put("greeting", greeting);
        else if (getdata.has("greeting"))
            getdata.remove("greeting");
        if (ApplicationHelper.isStringValid(name_designation))
            getdata.put("closing", name_designation);
        else if (getdata.has("closing"))
            getdata.remove("closing");

        // Country comes from the spinner and city from the raw, untrimmed edit text.
        String selectedcountry = spinnerCountry.getSelectedItem().toString();
        if (ApplicationHelper.isStringValid(selectedcountry))
            getdata.put("country", selectedcountry);
        else if (getdata.has("country"))
            getdata.remove("country");
        String selectedcity = edtCity.getText().toString();
        if (ApplicationHelper.isStringValid(selectedcity))
            getdata.put("city", selectedcity);
        else if (getdata.has("city"))
            getdata.remove("city");
        // A checked box writes "1"; an unchecked box removes the key instead of writing "0".
        if (ChkStamp.isChecked())
            getdata.put("showStamp", "1");
        else if (getdata.has("showStamp"))
            getdata.remove("showStamp");
        if (cur_date_flag == 1) {
            Log.e(TAG, "if cur_date_flag = 1" + cur_date_flag);

        } else {
            current_date = Calendar.getInstance().getTimeInMillis();
            if (String.valueOf(current_date).length() > 10)
                current_date = current_date / 1000L;
        }
        if (ApplicationHelper.isStringValid(String.valueOf(current_date)))
            getdata.put("current_date", current_date);
        else if (getdata.has("current_date"))
            getdata.remove("current_date");


        // Letters report whether a signature exists; front_flag is always "0" for letters.
        if (ApplicationHelper.isStringValid(signUri))
            getdata.put("sign_flag", "1");
        else
            getdata.put("sign_flag", "0");

        getdata.put("front_flag", "0");


        // "attachments" is rebuilt from the map each time. Every entry with a valid value becomes
        // a one-key object; for example, {"signature": uri} gives [{"signature": uri}]. If no
        // entry qualifies, there is no attachments key.
        if (getdata.has("attachments"))
            getdata.remove("attachments");
        String key;
        String value;
        JSONObject jObj;
        JSONArray jArr = null;
        if (map_list_attachments != null && !map_list_attachments.isEmpty()) {

            for (Map.Entry<String, String> entry : map_list_attachments.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                if (ApplicationHelper.isStringValid(value)) {
                    if (jArr == null)
                        jArr = new JSONArray();
                    jObj = new JSONObject();
                    jObj.put(key, value);
                    jArr.put(jObj);
                }
            }
        }
        if (jArr != null)
            getdata.put("attachments", jArr);
        else if (getdata.has("attachments"))
            getdata.remove("attachments");
        Log.e(TAG, "::>>>getJsonAttachmentArray::>>>> " + jArr);
        // Unlike the other builders, this method defaults only style and color; textsize is passed
        // to the helper as read.
        if (Utils.isEmpty(textstyle)) {
            textstyle = "segoeui";
        }

        if (Utils.isEmpty(textcolor)) {
            textcolor = "#706e6e";
        }
        // Add Template Configuration in Message Data.
        String json = ApplicationHelper.getTemplateConfigurationJsonData(textsize, textcolor, textstyle+".ttf", "#FFFFFF");
        getdata.put("template_configuration", (new JSONObject(json)).get("template_configuration"));

        // The result is also cached in data_json. On any exception the method returns null and
        // data_json keeps its previous value.
        getJsonDataReturn = getdata.toString();
        data_json = getJsonDataReturn;
        getdata = null;

    } catch (Exception exception) {
        exception.printStackTrace();
    }
    Log.e(TAG, "getJsonData() return " + getJsonDataReturn);
    return getJsonDataReturn;
}

/**
 * Business-letter version of getJsonData: the same put-or-remove merge, but every key carries the
 * "_BL" suffix and the sender/recipient block is included.
 */
private String getBusinessJson(String existingJsonString) {
    String getJsonDataReturn = null;
    Log.e(TAG, "getBusinessJson() " + existingJsonString);
    try {
        JSONObject getdata = ApplicationHelper.isStringValid(existingJsonString) ? new JSONObject(existingJsonString) : null;
        if (getdata == null) {
            getdata = new JSONObject();
        }

        JSONObject jsonObj_ro_Attached = new JSONObject();

        // The placeholder "NA" never reaches the array, because the object is only added when the
        // signature is valid. With no signature, attachmentArray becomes "[]".
        jsonObj_ro_Attached.put("signature", ApplicationHelper.isStringValid(signUri) ? signUri : "NA");

        Log.e(TAG, "::::>>>>signUri: " + signUri);


        JSONArray attachArr = new JSONArray();
        if (ApplicationHelper.isStringValid(signUri))
            attachArr.put(jsonObj_ro_Attached);

        // AddAttachmentArray in MessageData
        getdata.put("attachments", attachArr);
        attachmentArray = attachArr.toString();
        Log.e(TAG, ":::>>>attachmentArray: " + attachmentArray);

        if (ApplicationHelper.isStringValid(message))
            getdata.put("message_BL", message);
        else if (getdata.has("message_BL"))
            getdata.remove("message_BL");


        getdata.put("sign_flag", ApplicationHelper.isStringValid(signUri) ? "1" : "0");
        getdata.put("front_flag", "0");
        if (ApplicationHelper.isStringValid(greeting))
            getdata.put("to_BL", greeting);
        else if (getdata.has("to_BL"))
            getdata.remove("to_BL");

        if (ApplicationHelper.isStringValid(sender))
            getdata.put("sender_BL", sender);
        else if (getdata.has("sender_BL"))
            getdata.remove("sender_BL");

        String selectedcountry = spinnerCountry.getSelectedItem().toString();
        if (ApplicationHelper.isStringValid(selectedcountry))
            getdata.put("country_BL", selectedcountry);
        else if (getdata.has("country_BL"))
            getdata.remove("country_BL");
        String selectedcity = edtCity.getText().toString();
        if (ApplicationHelper.isStringValid(selectedcity))
            getdata.put("city_BL", selectedcity);
        else if (getdata.has("city_BL"))
            getdata.remove("city_BL");
        if (ChkStamp.isChecked())
            getdata.put("showStamp_BL", "1");
        else if (getdata.has("showStamp_BL"))
            getdata.remove("showStamp_BL");


        // A null date becomes the text "null" through String.valueOf before the validity check.
        if (ApplicationHelper.isStringValid(String.valueOf(date)))
            getdata.put("current_date_BL", date);
        else if (getdata.has("current_date_BL"))
            getdata.remove("current_date_BL");

        // Same address nesting as createJsonOfAddress, stored under "recipient_BL" with suffixed
        // keys throughout.
        JSONObject js1 = new JSONObject();
        JSONObject js = new JSONObject();
        JSONArray jsonarray = new JSONArray();
        js1.put("address1_BL", frAdd1);
        js1.put("address2_BL", frAdd2);
        js1.put("city_BL", frCity);
        js1.put("country_BL", frCountry);
        js1.put("first_name_BL", frfName);
        js1.put("last_name_BL", frlName);
        js1.put("postal_code_BL", frCode);
        js1.put("state_BL", frState);
        js1.put("title_BL", frtitle);
        jsonarray.put(js1);
        JSONArray jsonAttachedArray = new JSONArray();
        for (int i = 0; i < Preferences.getToList().size(); i++) {
            JSONObject js2 = new JSONObject();
            js2.put("address1_BL", Preferences.getToList().get(i).getAddress1());
            js2.put("address2_BL", Preferences.getToList().get(i).getAddress2());
            js2.put("city_BL", Preferences.getToList().get(i).getCity());
            js2.put("country_BL", Preferences.getToList().get(i).getCountry());
            js2.put("first_name_BL", Preferences.getToList().get(i).getFname());
            js2.put("last_name_BL", Preferences.getToList().get(i).getLname());
            js2.put("postal_code_BL", Preferences.getToList().get(i).getPostal_code());
            js2.put("state_BL", Preferences.getToList().get(i).getState());
            jsonAttachedArray.put(js2);

        }
        js.put("to_BL", jsonAttachedArray);
        js.put("from_address_BL", jsonarray);

        JSONObject js3 = new JSONObject();
        js3.put("address_BL", js);
        getdata.put("recipient_BL", js3);

        if (ApplicationHelper.isStringValid(sincerely))
            getdata.put("sincerely_BL", sincerely);
        else if (getdata.has("sincerely_BL"))
            getdata.remove("sincerely_BL");

        if (ApplicationHelper.isStringValid(name))
            getdata.put("name_BL", name);
        else if (getdata.has("name_BL"))
            getdata.remove("name_BL");

        if (ApplicationHelper.isStringValid(designation))
            getdata.put("designation_BL", designation);
        else if (getdata.has("designation_BL"))
            getdata.remove("designation_BL");

        if (ApplicationHelper.isStringValid(phone))
            getdata.put("phone_BL", phone);
        else if (getdata.has("phone_BL"))
            getdata.remove("phone_BL");

        if (ApplicationHelper.isStringValid(email))
            getdata.put("email_BL", email);
        else if (getdata.has("email_BL"))
            getdata.remove("email_BL");

        // Drops the signature-only array set above; the final "attachments" is rebuilt from the
        // attachment map, the same way as in getJsonData.
        if (getdata.has("attachments"))
            getdata.remove("attachments");


        if (getdata.has("attachments"))
            getdata.remove("attachments");
        String key;
        String value;
        JSONObject jObj;
        JSONArray jArr = null;
        if (map_list_attachments != null && !map_list_attachments.isEmpty()) {

            for (Map.Entry<String, String> entry : map_list_attachments.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                if (ApplicationHelper.isStringValid(value)) {
                    if (jArr == null)
                        jArr = new JSONArray();
                    jObj = new JSONObject();
                    jObj.put(key, value);
                    jArr.put(jObj);
                }
            }
        }
        if (jArr != null)
            getdata.put("attachments", jArr);
        else if (getdata.has("attachments"))
            getdata.remove("attachments");


        Log.e(TAG, "::>>>getJsonAttachmentArray::>>>> " + jArr);


        // Add Template Configuration in Message Data.
        Log.e(TAG, "::>>testsize: " + textsize+"\ntextcolor: "+textcolor+"\ntextstyle: "+textstyle);


        if (Utils.isEmpty(textstyle)) {
            textstyle = "segoeui";
        }
        if (Utils.isEmpty(textcolor)) {
            textcolor = "#706e6e";
        }
        // Business letters also default an empty text size to "14" before building the template
        // configuration.
        if (Utils.isEmpty(textsize)) {
            textsize = "14";
        }
        String json = ApplicationHelper.getTemplateConfigurationJsonData(textsize, textcolor, textstyle+".ttf", "#FFFFFF");
        getdata.put("template_configuration", (new JSONObject(json)).get("template_configuration"));

        getJsonDataReturn = getdata.toString();
        data_json = getJsonDataReturn;
        getdata = null;

    } catch (Exception exception) {
        exception.printStackTrace();
    }
    Log.e(TAG, "getJsonData() return " + getJsonDataReturn);
    return getJsonDataReturn;
}

/**
 * Sends one file as a multipart POST and returns either the response body or an exception message.
 * It blocks, so it runs on the upload task's background thread.
 */
private String sendFileToServerHttp3(Context context, String sourceUri, String user_id) {
    Log.e(TAG, "sendFileToServerHttp3()");
    Log.e(TAG, "sendFileToServerHttp3() sourceUrl " + sourceUri);

    String responseString = null;
    // The file name is the text after the last slash; for example, ".../docs/scan.pdf" gives
    // "scan.pdf". A null sourceUri throws here, outside the try, and the caller catches it.
    String fileName = sourceUri.substring(sourceUri.lastIndexOf("/") + 1, sourceUri.length());
    Log.e(TAG, "sendFileToServerHttp3() file txtCard : " + fileName);

    try {
        SocketFactory factory = SocketFactory.getDefault();
        Socket socket =factory.createSocket();
        socket.setKeepAlive(true);
        socket.close();
        // A new client is built for each upload, with connect, write and read timeouts from
        // Constants and no automatic retry after a connection failure.
        OkHttpClient client = new OkHttpClient.Builder()
                .socketFactory(factory)
                .retryOnConnectionFailure(false)
                .connectTimeout(Constants.CONNECT_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                .writeTimeout(Constants.WRITE_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                .readTimeout(Constants.READ_TIMEOUT_MILLIS_POST, TimeUnit.MILLISECONDS)
                .build();
        String  mimeType="";
        Calendar calendar = Calendar.getInstance();
        // Sets year, month and day to today's values, so the current time of day is kept; the
        // millisecond result is reduced to seconds below.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
        this.schedule_date = calendar.getTimeInMillis();
        Log.e(TAG, "loadinitdata()......." + schedule_date);

        // Timestamp in seconds
        long timestamp = schedule_date;
        if (String.valueOf(schedule_date).length() > 10)
            timestamp = schedule_date / 1000L;
        Log.e(TAG, ":::>>>if   " + timestamp);

        // The URI is resolved to a real path for the MIME type and the file object. Both depend on
        // the ApplicationHelper lookups succeeding.
        mimeType = ApplicationHelper.getMimeType(context, ApplicationHelper.getRealPathFromURI(context, Uri.parse(sourceUri)));
        Log.e(TAG, "sendFileToServerHttp3() mimetype " + mimeType);
        File file= ApplicationHelper.getFileFromUri(context,Uri.parse(ApplicationHelper.getRealPathFromURI(context,Uri.parse(sourceUri))));
        Log.e(TAG, "sendFileToServerHttp3() file path " +file.getAbsolutePath());
        RequestBody file_body = RequestBody.create(MediaType.parse(mimeType), file);
            RequestBody userIdBody = RequestBody.create(MediaType.parse("text/*"), user_id);
            RequestBody timestampBody = RequestBody.create(MediaType.parse("text/*"), String.valueOf(timestamp));
            // The form has three parts: user_id, the file under "uploaded_file" with its original
            // name, and the timestamp in seconds.
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", user_id, userIdBody)
                    .addFormDataPart("uploaded_file", fileName, file_body)
                    .addFormDataPart("timestamp", String.valueOf(timestamp), timestampBody)
                    .build();
            Log.e(TAG,":::::>>>>user_id: "+user_id+"\nfilename: "+fileName+
                    "\nfilebody: "+file_body+"\nuser_id_body: "+userIdBody+"\ntimestamp: "+timestamp);
            Request request = new Request.Builder()
                    .url("https://upload-service.example/webservice_new/temp_image_upload.php")
                    .post(requestBody)
                    .build();
            try {
                // Reads the whole response body as text. A failed call stores the exception
                // message instead, so the returned string is either the server reply or that
                // message.
                responseString = client.newCall(request).execute()
                        .body()
                        .string();
                Log.e(TAG, "sendFileToServerHttp3() response " + responseString);
            } catch (Exception e) {
                responseString = e.getLocalizedMessage();
                Log.e(TAG, "sendFileToServerHttp3() ws Exception " + responseString);
                e.printStackTrace();
            }


    } catch (Exception e) {
        responseString = e.getLocalizedMessage();
        Log.e(TAG, "sendFileToServerHttp3() Exception " + responseString);
        e.printStackTrace();
    }
    return responseString;
}
/**
 * Creates the map on first use. A repeated key replaces the earlier value, and a null value is
 * stored and then skipped when the attachments are built.
 */
private void setAttachmentsInMapList(String keyMap, String valueMap) {
    Log.i(TAG, "setAttachmentsInMapList()");
    if (map_list_attachments == null) map_list_attachments = new HashMap<>();
    map_list_attachments.put(keyMap, valueMap);
    Log.e(TAG, "::::>>>>setAttachmentsInMapList " + keyMap + "<>" + valueMap);
}

/**
 * Inner task that uploads path_to_upload_file off the main thread, reading the activity's current
 * field value when it runs.
 */
private class AsyncUploadLetterAttachments extends AsyncTask<Void, Void, Boolean> {
    private Context crnt_context = AddressesActivity.this;
    private String crnt_letter_id,
            crnt_charge_id;
    private List<String> crnt_list_uri;
    private int crnt_user_id;
    private boolean crnt_have_error = false;

    private String crnt_error_msg = "Upload Letter Attachments Failed!!!";
    private ProgressDialog progressDialog;

    private String TAG = "AsyncUploadLetterAttach";
    private String responseString;
    private boolean
            isBreaked = false;
    private HashMap<String, String> imagesUriMapList;
    private RequestBody requestBody;

    public AsyncUploadLetterAttachments() {
        Log.e(TAG, "AsyncUploadLetterDetails()");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.e(TAG, "doInBackground()");
        boolean havingError = false;
        try {
            responseString = sendFileToServerHttp3(crnt_context,path_to_upload_file,Preferences.getUserId());
            Log.e(TAG,":::>>>responseString:   "+responseString);
        } catch (Exception e) {
            responseString = e.getLocalizedMessage();
            Log.i(TAG, "doInBackground() exception : " + e.getLocalizedMessage());
            e.printStackTrace();
            Log.e(TAG, "doInBackground() response " + responseString);
        }
        return havingError;
    }

    @Override
    protected void onPostExecute(Boolean havingError) {
        super.onPostExecute(havingError);
        Log.e(TAG, "onPostExecute() result " + havingError);
        Log.e(TAG, "onPostExecute() response " + responseString);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e(TAG, "onPreExecute()");
    }

}
}
