/*
 * Collects To, Cc and Bcc recipients for an instant email send and turns them into one JSON
 * request string. Addresses are typed into three fields or appended from a contact picker
 * activity, whose result comes back through onActivityResult. bymail() strips spaces, runs
 * getBindAllEmailsToJson to validate each field and the total count, and then merges the
 * recipients with the sender address parsed from the "jsonStr" argument. The outcome of validation
 * is shared through the hasError field, and bymail() returns null whenever it is set. bymail()
 * must run only after onCreateView has bound the views, because it reads the EditTexts directly.
 */
package com.dorvolor.lettrix.fragment;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.ContactEmailsListActivity;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantByEmailFragment extends Fragment {

    private static final String TAG = "InstantByEmailFragment";

    private Context mContext;
    /**
     * The three recipient inputs. Each holds either one address or a comma-separated list, and
     * both typed text and picker results end up here.
     */
    private EditText edtTo, edtCc, edtBcc;
    private ImageView ivAddTo, ivAddCc, ivAddBcc;
    /**
     * Holds the JSON from the last successful getBindAllEmailsToJson run and starts empty. An
     * error return leaves it untouched, so bymail() must reset it itself.
     */
    private String emailJsonAry = "";

    private LinearLayout llDateReminder;

    /**
     * These request codes are passed to startActivityForResult by the three add buttons.
     * onActivityResult uses them to route the picked addresses back to the field that asked for
     * them.
     */
    private final int REQ_CODE_FOR_TO = 101;
    private final int REQ_CODE_FOR_CC = 102;
    private final int REQ_CODE_FOR_BCC = 103;

    private List<String> listOfEmailIds;
    /**
     * This is the upper bound on To, Cc and Bcc addresses combined. A total of 10 passes and 11 is
     * rejected with a toast.
     */
    private final int MAX_LIMIT = 10;

    private String jsonStr;
    /**
     * These sender address parts are filled by getAddressFromList from the "jsonStr" argument and
     * copied into the from_address entry of the outgoing JSON. They stay null if the argument is
     * absent or fails to parse.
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

    private String addEmailRecipientTojsonData(String[] ToEmails, String[] CcEmails, String[] BccEmails) {
        JSONArray jarrayBcc = null;
        JSONArray jarrayCc = null;
        JSONArray jarrayTo = null;
        String strJson = null;
        Log.e(TAG, "addEmailRecipientTojsonData()");
        if (ToEmails != null && ToEmails.length >= 1) {
            try {

                if (BccEmails != null && BccEmails.length > 0) {
                    Log.e(TAG, "addEmailRecipientTojsonData() BccEmails " + BccEmails.length);
                    jarrayBcc = new JSONArray();

                    for (int i = 0; i < BccEmails.length; i++) {
                        jarrayBcc.put(BccEmails[i]);
                    }

                }

                if (CcEmails != null && CcEmails.length > 0) {
                    Log.e(TAG, "addEmailRecipientTojsonData() CcEmails " + CcEmails.length);

                    jarrayCc = new JSONArray();

                    for (int i = 0; i < CcEmails.length; i++) {
                        jarrayCc.put(CcEmails[i]);
                    }

                }

                if (ToEmails != null && ToEmails.length > 0) {
                    Log.e(TAG, "addEmailRecipientTojsonData() ToEmails " + ToEmails.length);
                    jarrayTo = new JSONArray();

                    for (int i = 0; i < ToEmails.length; i++) {
                        jarrayTo.put(ToEmails[i]);
                    }
                }


                /***adding array to json object*******/

                JSONObject obj2 = new JSONObject();
                JSONObject rootOBJ = new JSONObject();
                // A JSONException here still falls through to toString(), so the result can be a
                // partial object. An exception outside this inner block leaves strJson null.
                try {
                    if (jarrayBcc != null && jarrayBcc.length() > 0) {
                        Log.e(TAG, "addEmailRecipientTojsonData() jarrayBcc " + jarrayBcc.length());
                        obj2.put("bcc", jarrayBcc);
                    }
                    if (jarrayCc != null && jarrayCc.length() > 0) {
                        Log.e(TAG, "addEmailRecipientTojsonData() jarrayCc " + jarrayCc.length());
                        obj2.put("cc", jarrayCc);
                    }
                    if (jarrayTo != null && jarrayTo.length() > 0) {
                        Log.e(TAG, "addEmailRecipientTojsonData() jarrayTo " + jarrayTo.length());
                        obj2.put("to", jarrayTo);
                    }

                    rootOBJ.put("email", obj2);

                    JSONObject obj3 = new JSONObject();


                    // With org.json, put with a null value removes the key. Any sender field that
                    // getAddressFromList never set is therefore absent from the object rather than
                    // written as null.
                    obj3.put("address1", address1);
                    obj3.put("address2", address2);
                    obj3.put("city", city);
                    obj3.put("country", country);
                    obj3.put("first_name", first_name);
                    obj3.put("last_name", last_name);
                    obj3.put("postal_code", postal_code);
                    obj3.put("state", state);
                    obj3.put("title", title);

                    // The sender is wrapped in a one-entry array under address.from_address, the
                    // same path getAddressFromList reads it from.
                    JSONArray addList = new JSONArray();
                    addList.put(obj3);
                    JSONObject obj4 = new JSONObject();
                    obj4.put("from_address", addList);
                    rootOBJ.put("address", obj4);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                strJson = rootOBJ.toString();
                Log.e(TAG, "addEmailRecipientTojsonData() strJson " + strJson);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.e(TAG, "addEmailRecipientTojsonData() ToEmails is null ");
            ApplicationHelper.showToast(mContext,"Please select atleast one email address !!!");
            return null;
        }

        return strJson;
    }

    /**
     * Reads the sender fields from address.from_address. Each array entry overwrites all nine
     * fields, so with several entries the last one wins. getString throws on a missing key, and
     * the catch swallows it. Fields assigned before the failing key keep their new values, and the
     * rest keep whatever they held before.
     */
    private void getAddressFromList(String adrsJsonStr){

        try {
            JSONObject rootObj = new JSONObject(adrsJsonStr);
            JSONObject addressObj = rootObj.getJSONObject("address");
            JSONArray fromAry = addressObj.getJSONArray("from_address");
            Log.e(TAG, "::>>>fromAry:  " + fromAry);
            for(int j = 0; j < fromAry.length(); j++){
                JSONObject fromObj = fromAry.getJSONObject(j);
                address1 = fromObj.getString("address1");
                address2 = fromObj.getString("address2");
                city = fromObj.getString("city");
                country = fromObj.getString("country");
                first_name = fromObj.getString("first_name");
                last_name = fromObj.getString("last_name");
                postal_code = fromObj.getString("postal_code");
                state = fromObj.getString("state");
                title = fromObj.getString("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Validates the three recipient fields and, if all checks pass, stores the built JSON in
     * emailJsonAry. Checks run in order: To, Cc, Bcc, then the total count. The first failure sets
     * hasError, shows its message and returns at once, so later fields are never checked. Each
     * passing step resets hasError to false, so the flag ends false only when every check has
     * passed.
     */
    private void getBindAllEmailsToJson() {

        listOfEmailIds = new ArrayList<>();
        listOfEmailIds.add(edtTo.getText().toString());

        List<String> listTo = new ArrayList<>();
        List<String> listCc = new ArrayList<>();
        List<String> listBcc = new ArrayList<>();

        String toEmail = null;
        String ccEmail = null;
        String bccEmail = null;

        boolean isallok = false;
        boolean isallCcok = true;
        boolean isallBccok = true;


        // The accumulators start null, so each ends up holding exactly its field's text when that
        // field is non-empty and stays null otherwise.
        if (!TextUtils.isEmpty(edtTo.getText().toString())) {
            if (TextUtils.isEmpty(toEmail))
                toEmail = edtTo.getText().toString();
            else
                toEmail = toEmail + "," + edtTo.getText().toString();
        }
        if (!TextUtils.isEmpty(edtCc.getText().toString())) {
            if (TextUtils.isEmpty(ccEmail))
                ccEmail = edtCc.getText().toString();
            else
                ccEmail = ccEmail + "," + edtCc.getText().toString();
        }
        if (!TextUtils.isEmpty(edtBcc.getText().toString())) {
            if (TextUtils.isEmpty(bccEmail))
                bccEmail = edtBcc.getText().toString();
            else
                bccEmail = bccEmail + "," + edtBcc.getText().toString();
        }

        if (!TextUtils.isEmpty(toEmail)) {
            if (toEmail.contains(",")) {
                String[] toArry = toEmail.split(",");
                if (toArry != null && toArry.length > 0) {
                    // only a valid last address marks the list as valid
                    isallok = false;
                    for (int k = 0; k < toArry.length; k++) {
                        String email_addr = toArry[k];
                        Log.e(TAG, "::>>>email splitted..." + email_addr);
                        // The first bad entry breaks the loop with isallok false. Any addresses
                        // already added to listTo are then ignored, because the lists are only
                        // read after every check has passed.
                        if (TextUtils.isEmpty(email_addr) || !Patterns.EMAIL_ADDRESS.matcher(email_addr).matches() || !Utils.isValidEmail(email_addr)) {
                            isallok = false;
                            Log.e(TAG, "::>>if enter: " + email_addr);
                            break;
                        } else if (!TextUtils.isEmpty(email_addr) && Patterns.EMAIL_ADDRESS.matcher(email_addr).matches() && k == toArry.length - 1 && Utils.isValidEmail(email_addr)) {
                            Log.e(TAG, "::>>else if enter: " + email_addr);
                            isallok = true;
                            listTo.add(email_addr);
                        } else {
                            Log.e(TAG, "::>>else enter: " + email_addr);
                            listTo.add(email_addr);
                        }

                    }
                } else {
                    isallok = false;
                }


            } else {
                // A single address without commas is checked only against Patterns.EMAIL_ADDRESS.
                if (Patterns.EMAIL_ADDRESS.matcher(toEmail).matches()) {
                    isallok = true;
                    listTo.add(toEmail);
                } else {
                    isallok = false;
                }
            }
        } else {
            isallok = false;
        }


        // An empty or invalid To field blocks everything. A dialog is shown, and the Cc and Bcc
        // fields are not examined.
        if (!isallok) {
            Log.e(TAG, "::>>>isallok not");
            Utils.showAlert(getActivity(), getString(R.string.app_name), "Please Enter valid Email Address!!!");
            hasError = true;
            return;
        } else {
            hasError = false;
        }
        // Cc is optional because isallCcok starts true, so an empty field passes. A non-empty
        // field follows the same split rules as To but checks only Patterns.EMAIL_ADDRESS. A
        // failure is shown as an error on the Cc field instead of a dialog.
        if (!TextUtils.isEmpty(ccEmail)) {
            if (ccEmail.contains(",")) {
                String[] ccArry = ccEmail.split(",");
                if (ccArry != null && ccArry.length > 0) {
                    isallCcok = true;
                    for (int k = 0; k < ccArry.length; k++) {
                        String email_addr = ccArry[k];
                        if (TextUtils.isEmpty(email_addr) || !Patterns.EMAIL_ADDRESS.matcher(email_addr).matches()) {
                            isallCcok = false;
                            break;
                        } else if (!TextUtils.isEmpty(email_addr) && Patterns.EMAIL_ADDRESS.matcher(email_addr).matches() && k == ccArry.length - 1) {

                            isallCcok = true;
                            listCc.add(email_addr);
                        } else {
                            listCc.add(email_addr);
                        }

                    }
                } else {
                    isallCcok = false;
                }
            } else {
                if (Patterns.EMAIL_ADDRESS.matcher(ccEmail).matches()) {
                    isallCcok = true;
                    listCc.add(ccEmail);
                } else {
                    isallCcok = false;
                }
            }
        }

        if (!isallCcok) {
            edtCc.setError("Some Invalid Email Address in 'Cc' field");
            hasError = true;
            return;
        } else {
            hasError = false;
        }

        // Bcc is validated the same way as Cc, with its error shown on the Bcc field.
        if (!TextUtils.isEmpty(bccEmail)) {
            if (bccEmail.contains(",")) {
                String[] bccArry = bccEmail.split(",");
                if (bccArry != null && bccArry.length > 0) {
                    isallBccok = true;
                    for (int k = 0; k < bccArry.length; k++) {
                        String email_addr = bccArry[k];
                        if (TextUtils.isEmpty(email_addr) || !Patterns.EMAIL_ADDRESS.matcher(email_addr).matches()) {
                            isallBccok = false;
                            break;
                        } else if (!TextUtils.isEmpty(email_addr) && Patterns.EMAIL_ADDRESS.matcher(email_addr).matches() && k == bccArry.length - 1) {
                            isallBccok = true;
                            listBcc.add(email_addr);
                        } else {
                            listBcc.add(email_addr);
                        }

                    }
                } else {
                    isallBccok = false;
                }
            } else {
                if (Patterns.EMAIL_ADDRESS.matcher(bccEmail).matches()) {
                    isallBccok = true;
                    listBcc.add(bccEmail);
                } else {
                    isallBccok = false;
                }
            }
        }

        if (!isallBccok) {
            edtBcc.setError("Some Invalid Email Address in 'Bcc' field");
            hasError = true;
            return;
        } else {
            hasError = false;
        }
        // The split lists serve only to count addresses against MAX_LIMIT; they are not sent.
        int TOemailsCount = listTo.size();
        int CCemailsCount = listCc.size();
        int BCCemailsCount = listBcc.size();


        Log.e(TAG, " emails count : " + BCCemailsCount + " " + CCemailsCount + " "
                + TOemailsCount);
        // The sum is a float, so the toast prints a decimal. For example, 6 To, 3 Cc and 2 Bcc
        // addresses show "11.0", which exceeds the limit of 10.
        float emailslimit = TOemailsCount + CCemailsCount + BCCemailsCount;

        if (emailslimit > MAX_LIMIT) {
            ApplicationHelper.showToast(mContext, "Your total entered emails is " + emailslimit
                    + " \n" + "Maximum email limit is " + MAX_LIMIT);
            hasError = true;
            return;
        }

        // Each array gets a single element holding the whole comma-joined field text, or stays
        // null when the field is empty. addEmailRecipientTojsonData treats a null array as an
        // absent list.
        String[] ToEmails = null;
        String[] CcEmails = null;
        String[] BccEmails = null;

        if(TextUtils.isEmpty(toEmail)){
            ToEmails = null;
        }else{
            ToEmails = new String[1];
            ToEmails[0] = toEmail;
        }
        if(TextUtils.isEmpty(ccEmail)){
            CcEmails = null;
        }else{
            CcEmails = new String[1];
            CcEmails[0] = ccEmail;
        }
        if(TextUtils.isEmpty(bccEmail)){
            BccEmails = null;
        }else{
            BccEmails = new String[1];
            BccEmails[0] = bccEmail;
        }
        long milliSeconds = new Date().getTime();
        long gmtoffset = TimeZone.getDefault().getOffset(milliSeconds);
        long dateTime = milliSeconds + gmtoffset;
        long inDays = dateTime / (1000 * 60 * 60 * 24);
        if (hasError) {
            emailJsonAry = "";
        } else {
             emailJsonAry = addEmailRecipientTojsonData(ToEmails, CcEmails, BccEmails);
        }
    }

    /**
     * This flag holds the result of the last validation run. getBindAllEmailsToJson writes it, and
     * bymail() reads it to choose between returning the JSON and returning null.
     */
    boolean hasError = false;


    private void getDataForTo(Intent data) {

        String getEmails = null;
        if (data != null) {
            if (data.hasExtra("bundle")) {
                Bundle bun = data.getBundleExtra("bundle");
                if (bun != null) {
                    List<String> emailList = bun.getStringArrayList("email_list");
                    if (emailList != null && !emailList.isEmpty()) {
                        {

                            for (int i = 0; i < emailList.size(); i++) {
                                String byemail = emailList.get(i);
                                if (!TextUtils.isEmpty(byemail)
                                        && Patterns.EMAIL_ADDRESS.matcher(byemail).matches()) {
                                    if (TextUtils.isEmpty(getEmails)) {
                                        getEmails = byemail;
                                        Log.e(TAG, "For to Byemail ::>>>>>>" + byemail);
                                    } else {
                                        getEmails = getEmails + "," + byemail;
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(getEmails)) {
                            String toEmails = edtTo.getText().toString();
                            if (!TextUtils.isEmpty(toEmails))
                                edtTo.setText(toEmails + "," + getEmails);
                            else
                                edtTo.setText(getEmails);

                        }
                    }
                }
            }
        }
    }


    /**
     * Works the same as getDataForTo, but appends the valid picked addresses to the Cc field.
     */
    private void getDataForCc(Intent data) {

        String getEmails = null;
        if (data != null) {
            if (data.hasExtra("bundle")) {
                Bundle bun = data.getBundleExtra("bundle");
                if (bun != null) {
                    List<String> emailList = bun.getStringArrayList("email_list");
                    if (emailList != null && !emailList.isEmpty()) {
                        {

                            for (int i = 0; i < emailList.size(); i++) {
                                String byemail = emailList.get(i);
                                if (!TextUtils.isEmpty(byemail)
                                        && Patterns.EMAIL_ADDRESS.matcher(byemail).matches()) {
                                    if (TextUtils.isEmpty(getEmails)) {
                                        getEmails = byemail;
                                        Log.e(TAG, "For cc Byemail ::>>>>>>" + byemail);
                                    } else {
                                        getEmails = getEmails + "," + byemail;
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(getEmails)) {
                            String toEmails = edtCc.getText().toString();
                            if (!TextUtils.isEmpty(toEmails))
                                edtCc.setText(toEmails + "," + getEmails);
                            else
                                edtCc.setText(getEmails);

                        }
                    }
                }
            }
        }
    }

    /**
     * Works the same as getDataForTo, but appends the valid picked addresses to the Bcc field.
     */
    private void getDataForBcc(Intent data) {
        String getEmails = null;
        if (data != null) {
            if (data.hasExtra("bundle")) {
                Bundle bun = data.getBundleExtra("bundle");
                if (bun != null) {
                    List<String> emailList = bun.getStringArrayList("email_list");
                    if (emailList != null && !emailList.isEmpty()) {
                        {

                            for (int i = 0; i < emailList.size(); i++) {
                                String byemail = emailList.get(i);
                                if (!TextUtils.isEmpty(byemail)
                                        && Patterns.EMAIL_ADDRESS.matcher(byemail).matches()) {
                                    if (TextUtils.isEmpty(getEmails)) {
                                        getEmails = byemail;
                                        Log.e(TAG, "For Bcc Byemail ::>>>>>>" + byemail);
                                    } else {
                                        getEmails = getEmails + "," + byemail;
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(getEmails)) {
                            String toEmails = edtBcc.getText().toString();
                            if (!TextUtils.isEmpty(toEmails))
                                edtBcc.setText(toEmails + "," + getEmails);
                            else
                                edtBcc.setText(getEmails);

                        }
                    }
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result is applied, so a cancelled picker leaves all three fields
        // unchanged. Request codes other than the three known ones match no case and are ignored.
        if (resultCode == getActivity().RESULT_OK) {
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

    public String bymail() {
        Log.e(TAG, "instant by email   " + edtTo.getText());
        Log.e(TAG, "instant by email   " + edtCc.getText());
        Log.e(TAG, "instant by email   " + edtBcc.getText());

        String to = edtTo.getText().toString().replace(" ", "");
        edtTo.setText(to);
        String cc = edtCc.getText().toString().replace(" ", "");
        edtCc.setText(cc);
        String bcc = edtBcc.getText().toString().replace(" ", "");
        edtBcc.setText(bcc);

        getBindAllEmailsToJson();
        Log.e(TAG, ":::>>>> emailJsonAry " + emailJsonAry);
        // getBindAllEmailsToJson returns early on errors without touching emailJsonAry. This reset
        // stops a result from an earlier successful call from being returned after a failed one.
        if (hasError) {
            emailJsonAry = null;
        }
        return emailJsonAry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_instant_byemail, container, false);
        // mContext is the host activity, used for the toasts shown during validation and JSON
        // building.
        mContext = getActivity();

        edtTo = (EditText) v.findViewById(R.id.edtTo);
        edtCc = (EditText) v.findViewById(R.id.edtCc);
        edtBcc = (EditText) v.findViewById(R.id.edtBcc);

        ivAddBcc = (ImageView) v.findViewById(R.id.ivAddBcc);
        ivAddCc = (ImageView) v.findViewById(R.id.ivAddCc);
        ivAddTo = (ImageView) v.findViewById(R.id.ivAddto);

        llDateReminder = (LinearLayout) v.findViewById(R.id.llDateReminder);

        llDateReminder.setVisibility(View.GONE);

        // Marks instant-by-email as the chosen send mode by storing "1". The other three mode
        // preferences are then cleared when that value reads back non-null.
        String emailinstantpost = String.valueOf(Integer.parseInt("1"));
        Preferences.setInstantbyemail(emailinstantpost);
        if (Preferences.getInstantbyemail() != null) {
            Preferences.setInstantbypost(null);
            Preferences.setSchedulebypost(null);
            Preferences.setSchedulebyemail(null);

        }

        // The fragment needs an arguments Bundle, or this line throws. Its "jsonStr" supplies the
        // sender address and is parsed only when ApplicationHelper.isStringValid accepts it.
        jsonStr = getArguments().getString("jsonStr");
        Log.e(TAG, "::>>> " + jsonStr);

        if (ApplicationHelper.isStringValid(jsonStr)) {
            getAddressFromList(jsonStr);
        }

        // Each add button opens ContactEmailsListActivity with its own request code. The picked
        // addresses come back through onActivityResult and are appended to the matching field.
        ivAddTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplication(),
                        ContactEmailsListActivity.class);
                startActivityForResult(intent, REQ_CODE_FOR_TO);
            }
        });


        ivAddCc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplication(),
                        ContactEmailsListActivity.class);
                startActivityForResult(intent, REQ_CODE_FOR_CC);
            }
        });

        ivAddBcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplication(),
                        ContactEmailsListActivity.class);
                startActivityForResult(intent, REQ_CODE_FOR_BCC);
            }
        });


        return v;
    }
}
