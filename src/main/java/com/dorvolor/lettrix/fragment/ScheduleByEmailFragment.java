/*
 * Collects the To, Cc and Bcc addresses, a schedule date and a send mode for a letter sent by
 * email, and gives them to the hosting code when it asks. onCreateView wires image buttons that
 * open ContactEmailsListActivity. The addresses picked there come back through onActivityResult
 * and are appended, comma-separated, to the matching field. The sender's postal address arrives as
 * JSON in the "jsonStr" argument and is copied into fields by getAddressFromList. scheduleByemail
 * runs getBindAllEmailsToJson, which checks the fields in To, Cc, Bcc order, enforces MAX_LIMIT
 * and builds the request JSON through addEmailRecipientTojsonData; schedulePost and
 * schedulePostRadio return the picked date and the reminder choice.
 */
package com.dorvolor.lettrix.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.ContactEmailsListActivity;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleByEmailFragment extends Fragment {
    private static final String TAG = "ScheduleByEmailFragment";
    private EditText edtTo;
    private EditText edtCc;
    private EditText edtBcc;
    private ImageView ivAddBcc;
    private ImageView ivAddCc;
    private ImageView ivAddTo;
    private RadioButton rbAutoSend;
    private RadioButton rbRemindMe;
    private EditText edtScheduleDate;
    private LinearLayout llDateReminder;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to pick which
     * field the chosen contacts are appended to.
     */
    private final int REQ_CODE_FOR_TO = 101;
    private final int REQ_CODE_FOR_CC = 102;
    private final int REQ_CODE_FOR_BCC = 103;
    /**
     * Set from the current date on each tap of the date field and used as the date the picker
     * dialog opens on.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Seconds since the epoch at local midnight of the picked day; it stays 0 until a date is
     * picked, and schedulePost returns it.
     */
    private long date;
    private boolean rbstate;

    private List<String> listOfEmailIds;
    /**
     * Assigned in onCreateView and used only for toasts, so it is null before the view is created.
     */
    private Context mContext;
    // Set when a recipient field holds an invalid address
    boolean X = false;
    /**
     * Sender address parts filled by getAddressFromList and written back into the "from_address"
     * entry of the request JSON.
     */
    private String address1;
    private String address2;
    private String city;
    private String country;
    private String first_name;
    private String last_name;
    private String postal_code;
    private String state;
    private String title;
    /**
     * Result of the last successful build in getBindAllEmailsToJson; scheduleByemail nulls it when
     * validation fails.
     */
    private String emailJsonAry;
    /**
     * Cap on the total number of addresses across To, Cc and Bcc together, not on each field.
     */
    private final int MAX_LIMIT=10;

    /**
     * Raw JSON from the fragment arguments; getAddressFromList parses it for the sender address.
     */
    private String jsonStr;



    /**
     * Builds {"email":{"bcc":[...],"cc":[...],"to":[...]},"address":{"from_address":[{...}]}} from
     * the recipient arrays and the stored sender fields. It returns null with a toast when To is
     * null or empty. Any exception other than JSONException is caught in the outer block and also
     * leaves null.
     */
    private String addEmailRecipientTojsonData(String[] ToEmails, String[] CcEmails, String[] BccEmails) {
        Log.e(TAG, "addEmailRecipientTojsonData()");
        String strJson=null;
        if (ToEmails==null || ToEmails.length<1){
            Log.e(TAG, "addEmailRecipientTojsonData() ToEmails is null ");
            ApplicationHelper.showToast(mContext,"Please select atleast one email address !!!");
            return strJson;
        }else {
            try {

                JSONArray jarrayBcc = null;
                JSONArray jarrayCc = null;
                JSONArray jarrayTo = null;

                // Each non-empty array becomes a JSON array; a null or empty one is simply left
                // out of the "email" object.
                if (BccEmails != null && BccEmails.length>0) {
                    Log.e(TAG, "addEmailRecipientTojsonData() BccEmails " + BccEmails.length);
                    jarrayBcc = new JSONArray();
                    for (int i = 0; i < BccEmails.length; i++) {
                        jarrayBcc.put(BccEmails[i]);
                    }
                }

                if (CcEmails != null && CcEmails.length>0) {
                    Log.e(TAG, "addEmailRecipientTojsonData() CcEmails " + CcEmails.length);
                    jarrayCc = new JSONArray();
                    for (int i = 0; i < CcEmails.length; i++) {
                        jarrayCc.put(CcEmails[i]);
                    }
                }

                // Always true here, because the check above returns early for a null or empty To.
                if (ToEmails != null && ToEmails.length>0) {
                    Log.e(TAG, "addEmailRecipientTojsonData() ToEmails " + ToEmails.length);
                    jarrayTo = new JSONArray();
                    for (int i = 0; i < ToEmails.length; i++) {
                        jarrayTo.put(ToEmails[i]);
                    }
                }

                JSONObject jOb1 = new JSONObject();
                JSONObject joUmbrella = new JSONObject();

                try {
                    // Keys go in as bcc, cc, then to; the order does not matter to a JSONObject.
                    if (jarrayBcc != null && jarrayBcc.length()>0) {
                        Log.e(TAG, "addEmailRecipientTojsonData() jarrayBcc " + jarrayBcc.length());
                        jOb1.put("bcc", jarrayBcc);
                    }
                    if (jarrayCc != null && jarrayCc.length()>0) {
                        Log.e(TAG, "addEmailRecipientTojsonData() jarrayCc " + jarrayCc.length());
                        jOb1.put("cc", jarrayCc);
                    }
                    if (jarrayTo != null && jarrayTo.length()>0) {
                        Log.e(TAG, "addEmailRecipientTojsonData() jarrayTo " + jarrayTo.length());
                        jOb1.put("to", jarrayTo);
                    }

                    joUmbrella.put("email", jOb1);

                    // org.json drops a key whose put value is null, so sender fields never filled
                    // by getAddressFromList are absent rather than null.
                    JSONObject jobUmbrella = new JSONObject();
                    jobUmbrella.put("address1", address1);
                    jobUmbrella.put("address2", address2);
                    jobUmbrella.put("city", city);
                    jobUmbrella.put("country", country);
                    jobUmbrella.put("first_name", first_name);
                    jobUmbrella.put("last_name", last_name);
                    jobUmbrella.put("postal_code", postal_code);
                    jobUmbrella.put("state", state);
                    jobUmbrella.put("title", title);

                    JSONArray jarrayFromAddress = new JSONArray();
                    jarrayFromAddress.put(jobUmbrella);

                    JSONObject jobAddress_Umbrella = new JSONObject();
                    jobAddress_Umbrella.put("from_address", jarrayFromAddress);

                    joUmbrella.put("address", jobAddress_Umbrella);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                strJson = joUmbrella.toString();
                Log.e(TAG, "addEmailRecipientTojsonData() strJson " + strJson);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return strJson;
        }
    }



    /**
     * Copies the sender address from response.address.from_address into the fields. When the array
     * has several entries, each one overwrites the fields, so the last entry wins; for two
     * entries, the second one's city is kept.
     */
    private void getAddressFromList(String response) {

        try {
            JSONObject responseObject= new JSONObject(response);
            JSONObject addressObject=responseObject.getJSONObject("address");
            JSONArray fromAry = addressObject.getJSONArray("from_address");
            Log.e(TAG, "::>>>fromAry:  " + fromAry);

            for (int i = 0; i < fromAry.length(); i++) {
                JSONObject obj = fromAry.getJSONObject(i);
                address1 = obj.getString("address1");
                address2 = obj.getString("address2");
                city = obj.getString("city");
                country = obj.getString("country");
                first_name = obj.getString("first_name");
                last_name = obj.getString("last_name");
                postal_code = obj.getString("postal_code");
                state = obj.getString("state");
                title = obj.getString("title");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Checks the three fields and, on success, stores the request JSON in emailJsonAry. On any
     * failure it shows a message, sets X and returns without touching emailJsonAry. To must be
     * non-empty and fully valid. Cc and Bcc may be empty, but every address in them must be valid.
     * The total count must not exceed MAX_LIMIT.
     */
    private void getBindAllEmailsToJson() {
        listOfEmailIds = new ArrayList<>();

        listOfEmailIds.add(edtTo.getText().toString());

        String ToEmails = null;
        String CcEmails = null;
        String BccEmails = null;

        List<String> listTo = new ArrayList<>();
        List<String> listCc = new ArrayList<>();
        List<String> listBcc = new ArrayList<>();

        boolean validTo = false;
        boolean validCc = false;
        boolean validBcc = false;


        // The three string variables start out null, so each ends up holding its field's full
        // text, or stays null when the field is empty.
        if (!TextUtils.isEmpty(edtTo.getText().toString())) {
            if (!TextUtils.isEmpty(ToEmails))
                ToEmails = ToEmails + "," + edtTo.getText().toString();
            else
                ToEmails = edtTo.getText().toString();
        }
        if (!TextUtils.isEmpty(edtCc.getText().toString())) {
            if (!TextUtils.isEmpty(CcEmails))
                CcEmails = CcEmails + "," + edtCc.getText().toString();
            else
                CcEmails = edtCc.getText().toString();
        }

        if (!TextUtils.isEmpty(edtBcc.getText().toString())) {
            if (!TextUtils.isEmpty(BccEmails))
                BccEmails = BccEmails + "," + edtBcc.getText().toString();
            else
                BccEmails = edtBcc.getText().toString();
        }


        // An empty To field skips this block and leaves validTo false, so the alert below fires
        // and asks for a valid address.
        if (!TextUtils.isEmpty(ToEmails)) {
            if (ToEmails.contains(",")) {
                String ToAry[] = ToEmails.split(",");

                if (ToAry != null && ToAry.length > 0) {
                    for (int i = 0; i < ToAry.length; i++) {
                        String value = ToAry[i];

                        if (!TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches()) {

                            if (!TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches() && i == (ToAry.length - 1)) {
                                listTo.add(value);
                                validTo = true;
                            } else {
                                listTo.add(value);
                            }
                        } else {
                            validTo = false;

                            break;
                        }
                    }
                }
            } else {
                // A value with no comma is checked as one whole address.
                if (Patterns.EMAIL_ADDRESS.matcher(ToEmails).matches()) {
                    listTo.add(ToEmails);
                    validTo = true;
                } else {
                    validTo = false;

                }
            }
        }


        //Cc List
        if (!validTo) {
            // To failures show a modal alert, while Cc and Bcc failures below only set an error on
            // their own field.
            Utils.showAlert(getActivity(), getString(R.string.app_name), "Please Enter valid Email Address!!!");
            X = true;
            return;
        } else {
            X = false;
            // Cc is checked with the same rules as To, and only after To has passed.
            if (!TextUtils.isEmpty(CcEmails)) {
                if (CcEmails.contains(",")) {
                    String ToAry[] = CcEmails.split(",");

                    if (ToAry != null && ToAry.length > 0) {
                        for (int i = 0; i < ToAry.length; i++) {
                            String value = ToAry[i];

                            if (!TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                                if (!TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches() && i == (ToAry.length - 1)) {
                                    listCc.add(value);
                                    validCc = true;
                                } else {
                                    listCc.add(value);
                                }
                            } else {
                                validCc = false;

                                break;
                            }
                        }
                    }
                } else {
                    if (Patterns.EMAIL_ADDRESS.matcher(CcEmails).matches()) {
                        listCc.add(CcEmails);
                        validCc = true;
                    } else {
                        validCc = false;

                    }
                }
            } else {
                // An empty Cc field is allowed
                validCc = true;
            }
        }

        if (!validCc) {
            edtCc.setError("Some Invalid Email Address in 'Cc' field");
            X = true;
            return;
        } else {
            X = false;
            // An empty Bcc skips both the checks and the failure test, so it never blocks the
            // build.
            if (!TextUtils.isEmpty(BccEmails)) {
                if (BccEmails.contains(",")) {
                    String ToAry[] = BccEmails.split(",");

                    if (ToAry != null && ToAry.length > 0) {
                        for (int i = 0; i < ToAry.length; i++) {
                            String value = ToAry[i];

                            if (!TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches()) {

                                if (!TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches() && i == (ToAry.length - 1)) {
                                    listBcc.add(value);
                                    validBcc = true;
                                } else {
                                    listBcc.add(value);
                                }
                            } else {
                                validBcc = false;

                                break;
                            }
                        }
                    }
                } else {
                    if (Patterns.EMAIL_ADDRESS.matcher(BccEmails).matches()) {
                        listBcc.add(BccEmails);
                        validBcc = true;
                    } else {
                        validBcc = false;

                    }
                }

                // This failure test sits inside the non-empty branch, so it runs only when Bcc has
                // text.
                if (!validBcc) {
                    edtBcc.setError("Some Invalid Email Address in 'Bcc' field");
                    X = true;
                    return;
                } else {
                    X = false;
                }
            }
        }


        // The lists hold only addresses that passed the checks, so these counts are the real
        // recipient totals.
        int emailCountTo = listTo.size();
        int emailCountCc = listCc.size();
        int emailCountBcc = listBcc.size();

        Log.e(TAG, " emails count : " + emailCountBcc + " " + emailCountCc + " " + emailCountTo);
         // Example: 4 To, 3 Cc and 4 Bcc give 11, which is more than 10, so a toast shows and
         // nothing is built.
         float a=(emailCountTo+emailCountCc+emailCountBcc);
        if(a>MAX_LIMIT){
            ApplicationHelper.showToast(mContext,"Your total entered emails is "+a+" \n Maximum email limit is "+MAX_LIMIT);
            X = true;
            return;
        }else {
            String[] totalToEmails = null;
            String[] totalCcEmails = null;
            String[] totalBccEmails = null;


            if (!TextUtils.isEmpty(ToEmails)) {
                totalToEmails = new String[1];
                totalToEmails[0] = ToEmails;
            }

            if (!TextUtils.isEmpty(CcEmails)) {
                totalCcEmails = new String[1];
                totalCcEmails[0] = CcEmails;
            }

            if (!TextUtils.isEmpty(BccEmails)) {
                totalBccEmails = new String[1];
                totalBccEmails[0] = BccEmails;
            }

            long timstamp = new Date().getTime();
            long day = (timstamp + (TimeZone.getDefault().getOffset(timstamp))) / (1000 * 60 * 60 * 24);
            String jsonData = null;
            if (X) {
                jsonData = "";
                emailJsonAry = jsonData;
            } else {
                // Because To is non-empty at this point, the builder's null-return path is not
                // taken here.
                jsonData = addEmailRecipientTojsonData(totalToEmails, totalCcEmails, totalBccEmails);
                emailJsonAry = jsonData;
            }
            Log.e(TAG, ":::>>>>emailJsonAry at addEmailReceipt.. " + emailJsonAry);
        }
    }


    private void getDataForTo(Intent intent){
        if(intent!=null && intent.hasExtra("bundle")){
            Bundle bundle=intent.getBundleExtra("bundle");
            if(bundle!=null){
                List<String> listEmails=bundle.getStringArrayList("email_list");
                String email=null;
                // Invalid or empty entries are skipped silently rather than rejecting the whole
                // pick.
                if(listEmails!=null && !listEmails.isEmpty()){
                    for(int i=0;i<listEmails.size();i++){
                        String localEmail=listEmails.get(i);
                        if(!TextUtils.isEmpty(localEmail) && Patterns.EMAIL_ADDRESS.matcher(localEmail).matches()){
                            if(TextUtils.isEmpty(email)){
                                email=localEmail;
                                Log.e(TAG,"For to Byemail ::>>>>>>"+email);
                            }else{
                                email=email+","+localEmail;
                            }
                        }
                    }
                }
                // When nothing valid was picked, the field is left unchanged.
                if(!TextUtils.isEmpty(email)){
                    String currentTo=edtTo.getText().toString();
                    if(!TextUtils.isEmpty(currentTo)){
                        currentTo=currentTo+","+email;
                        edtTo.setText(currentTo);
                    }else{
                        edtTo.setText(email);
                    }
                }
            }
        }
    }

    /**
     * Same as getDataForTo, but it appends to the Cc field.
     */
    private void getDataForCc(Intent intent){
        if(intent!=null && intent.hasExtra("bundle")){
            Bundle bundle=intent.getBundleExtra("bundle");
            if(bundle!=null){
                List<String> listEmails=bundle.getStringArrayList("email_list");
                String email=null;
                if(listEmails!=null && !listEmails.isEmpty()){
                    for(int i=0;i<listEmails.size();i++){
                        String localEmail=listEmails.get(i);
                        if(!TextUtils.isEmpty(localEmail) && Patterns.EMAIL_ADDRESS.matcher(localEmail).matches()){
                            if(TextUtils.isEmpty(email)){
                                email=localEmail;
                                Log.e(TAG,"For cc Byemail ::>>>>>>"+email);
                            }else{
                                email=email+","+localEmail;
                            }
                        }
                    }
                }
                if(!TextUtils.isEmpty(email)){
                    String currentTo=edtCc.getText().toString();
                    if(!TextUtils.isEmpty(currentTo)){
                        currentTo=currentTo+","+email;
                        edtCc.setText(currentTo);
                    }else{
                        edtCc.setText(email);
                    }
                }
            }
        }
    }

    /**
     * Same as getDataForTo, but it appends to the Bcc field.
     */
    private void getDataForBcc(Intent intent){
        if(intent!=null && intent.hasExtra("bundle")){
            Bundle bundle=intent.getBundleExtra("bundle");
            if(bundle!=null){
                List<String> listEmails=bundle.getStringArrayList("email_list");
                String email=null;
                if(listEmails!=null && !listEmails.isEmpty()){
                    for(int i=0;i<listEmails.size();i++){
                        String localEmail=listEmails.get(i);
                        if(!TextUtils.isEmpty(localEmail) && Patterns.EMAIL_ADDRESS.matcher(localEmail).matches()){
                            if(TextUtils.isEmpty(email)){
                                email=localEmail;
                                Log.e(TAG,"For Bcc Byemail ::>>>>>>"+email);
                            }else{
                                email=email+","+localEmail;
                            }
                        }
                    }
                }
                if(!TextUtils.isEmpty(email)){
                    String currentTo=edtBcc.getText().toString();
                    if(!TextUtils.isEmpty(currentTo)){
                        currentTo=currentTo+","+email;
                        edtBcc.setText(currentTo);
                    }else{
                        edtBcc.setText(email);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and an unknown request code falls through the
        // switch with no effect.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_FOR_TO:
                    getDataForTo(data);
                    break;
                case REQ_CODE_FOR_CC:
                    getDataForCc(data);
                    break;
                case REQ_CODE_FOR_BCC:
                    getDataForBcc(data);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared by name with the instant by-email screen; llDateReminder is forced
        // visible because this screen schedules.
        View rootView = inflater.inflate(R.layout.fragment_instant_byemail, container, false);
        mContext = getActivity();
        edtTo = (EditText) rootView.findViewById(R.id.edtTo);
        edtCc = (EditText) rootView.findViewById(R.id.edtCc);
        edtBcc = (EditText) rootView.findViewById(R.id.edtBcc);
        ivAddBcc = (ImageView) rootView.findViewById(R.id.ivAddBcc);
        ivAddCc = (ImageView) rootView.findViewById(R.id.ivAddCc);
        ivAddTo = (ImageView) rootView.findViewById(R.id.ivAddto);

        edtScheduleDate = (EditText) rootView.findViewById(R.id.edtScheduleDate);
        llDateReminder=(LinearLayout)rootView.findViewById(R.id.llDateReminder);
        llDateReminder.setVisibility(View.VISIBLE);
        int State_value=Integer.parseInt("1");
        // Marks scheduling by email as the active mode by storing "1" in preferences.
        Preferences.setSchedulebyemail(String.valueOf(State_value));

        // Just set above, so this holds, and the other three delivery modes are cleared so only
        // this one stays marked.
        if (Preferences.getSchedulebyemail()!=null) {
           Preferences.setInstantbypost(null);
           Preferences.setSchedulebypost(null);
           Preferences.setInstantbyemail(null);
        }


            // getArguments() must be non-null and carry "jsonStr", otherwise creating the view
            // fails here.
            jsonStr=getArguments().getString("jsonStr");
        Log.e(TAG, "::>>> "+jsonStr);

        // The sender address is parsed only when the string passes
        // ApplicationHelper.isStringValid; otherwise the address fields stay null.
        if (ApplicationHelper.isStringValid(jsonStr)){
            getAddressFromList(jsonStr);
        }
        // Each button opens the same contact list, and only the request code tells
        // onActivityResult which field to fill.
        ivAddTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplication(), ContactEmailsListActivity.class);
                startActivityForResult(intent, REQ_CODE_FOR_TO);

            }
        });

        ivAddCc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplication(), ContactEmailsListActivity.class);
                startActivityForResult(intent, REQ_CODE_FOR_CC);
            }
        });

        ivAddBcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplication(), ContactEmailsListActivity.class);
                startActivityForResult(intent, REQ_CODE_FOR_BCC);
            }
        });

        edtScheduleDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "Bypost ::>>>>>>" + edtScheduleDate.getText());

                // A fresh Calendar on every tap, so the dialog opens on today and the minimum date
                // below is the current moment.
                final Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 0);
                long maxDate = calendar.getTimeInMillis();
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DATE);

                final DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // DatePicker months are zero-based, so month + 1 is shown: day 5
                                // with month index 2 in year Y displays "5/3/Y".
                                edtScheduleDate.setText(dayOfMonth + "/"+(Integer.parseInt(String.valueOf(month))+1)  + "/" + year);
                                calendar.set(year, month, dayOfMonth);
                                long epoch=-1;
                                try {
                                    // The same day is rebuilt in MM/dd/yyyy order, "3/5/Y" for
                                    // that example, and parsed in the default time zone, which
                                    // gives local midnight.
                                    String givenDateString =  (Integer.parseInt(String.valueOf(month))+1) + "/" + dayOfMonth + "/" + year;
                                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                    Date mDate = sdf.parse(givenDateString);
                                    long timeInMilliseconds = mDate.getTime();
                                    // Milliseconds are divided by 1000, so date holds seconds, not
                                    // milliseconds.
                                    epoch = timeInMilliseconds / 1000;
                                    String a=Long.toString(epoch);
                                    Long.parseLong(a);
                                    date=epoch;
                                    Log.e(TAG, ":::>>>output "+epoch);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, mYear, mMonth, mDay);
                // Days before today cannot be picked.
                dpd.getDatePicker().setMinDate(maxDate);
                dpd.show();

            }
        });


        rbAutoSend = (RadioButton) rootView.findViewById(R.id.rbAutoSend);
        rbAutoSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "ByPost ::>>>>>>" + rbAutoSend.getText());
            }
        });
        // Auto send is the default choice, so schedulePostRadio returns false until Remind me is
        // checked.
        rbAutoSend.setChecked(true);

        rbRemindMe = (RadioButton) rootView.findViewById(R.id.rbRemindMe);
        // The click listeners on both radio buttons only log; the choice is read later through
        // isChecked in schedulePostRadio.
        rbRemindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "ByPost ::>>>>>>" + rbRemindMe.getText());
            }
        });

        return rootView;
    }

    /**
     * Called by the host to collect recipients. It strips all spaces from the three fields, writes
     * the stripped text back so the user sees it, then validates. It returns the request JSON, or
     * null when any check failed.
     */
    public String scheduleByemail() {
        Log.e(TAG, "schedule by email   " + edtTo.getText().toString());
        Log.e(TAG, "schedule by email   " + edtCc.getText().toString());
        Log.e(TAG, "schedule by email   " + edtBcc.getText().toString());
        String res = edtTo.getText().toString();
        res = res.replace(" ", "");
        edtTo.setText(res);
        String res1 = edtCc.getText().toString();
        res1 = res1.replace(" ", "");
        edtCc.setText(res1);
        String res2 = edtBcc.getText().toString();
        res2 = res2.replace(" ", "");
        edtBcc.setText(res2);
        getBindAllEmailsToJson();
        // X is set by every failure path in getBindAllEmailsToJson, so a result kept from an
        // earlier successful call is not returned after a later failure.
        if (X) {
             emailJsonAry=null;
        }

        Log.e(TAG,":::>>>> emailJsonAry "+emailJsonAry);
        return emailJsonAry;
    }

    /**
     * Returns the picked date in seconds, or 0 when no date has been picked; the checked radio
     * button is only logged.
     */
    public long schedulePost() {
        Log.e(TAG, "schedule post   " + edtScheduleDate.getText());
        if (rbRemindMe.isChecked())
            Log.e(TAG, "schedule post   " + rbRemindMe.getText());
        else
            Log.e(TAG, "schedule post   " + rbAutoSend.getText());

        return date;
    }

    /**
     * Returns true when Remind me is checked and false otherwise, which includes the default Auto
     * send, and keeps the value in rbstate.
     */
    public boolean schedulePostRadio() {
        if (rbRemindMe.isChecked()) {
            Log.e(TAG, "schedule post   " + rbRemindMe.getText());
            rbstate=true;
        }
        else {
            Log.e(TAG, "schedule post   " + rbAutoSend.getText());
            rbstate=false;
        }

        return rbstate;
    }
}
