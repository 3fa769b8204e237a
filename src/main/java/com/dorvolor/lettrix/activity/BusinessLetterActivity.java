/*
 * Collects the parts of a business letter (greeting, date, message body, closing, name,
 * designation, phone, email) and an optional hand-drawn signature, then sends the user to the
 * preview, address selection or message-editor screen. onCreate fills the form from one of three
 * sources, chosen by the from_screen extra: a newly picked template, values returned from the
 * message editor, or a saved draft whose JSON is parsed and whose signature image is downloaded in
 * the background. onResume applies the text size, color and font held in textsize, textcolor and
 * textstyle to the message box. The signature is kept as signature.png in the app's private files
 * directory and tracked through realPathFromURI, signUri, bmpSign and the attachments map.
 * getJsonData folds all of this into the JSON payload for the preview screen, and one pDialog
 * field holds whichever popup is open.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.AddressChildBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the form's own views in onClick; the two popups register their own anonymous
 * listeners.
 */
public class BusinessLetterActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "BusinessLetterActivity";
    /**
     * sign_flag becomes 1 when the pad reports strokes and returns to 0 after Clear or a Continue
     * with no strokes; the Continue handler reads it to decide whether to save or discard the
     * signature. mYear, mMonth and mDay set the date picker's starting day.
     */
    private int cur_date_flag = 0, sign_flag = 0, temp_sign_flag = 0, mYear, mMonth, mDay, mHour, mMinute;
    private ImageView ivBack, ivSign;
    private TextView tvNext;
    private EditText edtTo, edtDate, edtMsg, edtSincerely, edtName, edtDesignation, edtPhone, edtEmail;
    private String datee, template_id;
    private String template_title;
    private String draft_data;
    /**
     * A non-empty draft_id sends Submit and the email path down the draft flow, even when the
     * screen was not opened from a draft.
     */
    private String draft_id, showStamp;
    private LinearLayout llBusiness, llSignature, llSign;
    private Activity activity;
    private String flow;
    /**
     * Letter date as whole seconds since the epoch in UTC. The date picker, the draft JSON or the
     * current_date extra sets it; otherwise it stays 0.
     */
    private long date, current_date;
    private Button btnSignature, btnClear, btnContinue, btnViaEmail, btnViaPost, btnCancel;
    private ImageButton imgClose;
    private Dialog pDialog;
    private SignaturePad signature_pad;
    private Bitmap bmpSign;
    /**
     * message starts as an empty string rather than null; the other text fields stay null until
     * the intent, the draft or the Next button fills them.
     */
    private String name, designation, to, message = "", sincerely, phone, email, from_screen, country, city, letter_name, fl_name;
    /**
     * An empty string means no style was chosen; Submit and getJsonData each substitute their own
     * defaults in that case.
     */
    private String textsize = "", textstyle = "", textcolor = "";
    /**
     * data_json caches the last payload built by getJsonData, and the next call reads it back as
     * the base to merge into.
     */
    private String str_json_data, c_date, str_date, data_json;
    /**
     * Absolute path of the saved signature file; when it holds a valid value, Submit, getJsonData
     * and showSignIMage treat the letter as signed.
     */
    private String realPathFromURI;
    private Uri signUri;
    /**
     * Maps an attachment kind to its file URI string; this class only puts or removes the
     * "signature" key, and setAttachmentsInMapList creates the map on first use.
     */
    private HashMap<String, String> map_list_attachments;
    private String attachmentArray;
    /**
     * Sends the letter to the address screen for delivery by post. The recipient list saved in
     * Preferences is first replaced with an empty list, so addresses picked for an earlier letter
     * are not carried over.
     */
    private void Submit() {
        Log.e(TAG, "Submit()");
        try {
            if (Preferences.getToList() != null) {
                ArrayList<AddressChildBean> addressBeanArrayList = new ArrayList<>();
                addressBeanArrayList.clear();
                Preferences.setTolist(addressBeanArrayList);
            }
            // Inside the try because getToList may return null; size() then throws, and the
            // exception is only logged.
            Log.e(TAG, "Submit:::>>>getToList size " + Preferences.getToList().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent i = new Intent(activity, AddressesActivity.class);
        i.putExtra("from_screen", "BusinessLetter");
        // flow is "draft" when the screen came from a draft or holds a draft id (for example one
        // passed back by the editor); otherwise it is "BusinessLetter".
        if (!from_screen.equals("draft") && ApplicationHelper.isEmpty(draft_id)) {
            i.putExtra("flow", "BusinessLetter");
        } else {
            i.putExtra("flow", "draft");
        }
        // Values are read directly from the EditTexts, not from the trimmed copies the Next button
        // stored, so leading and trailing spaces are kept.
        Bundle b = new Bundle();
        b.putString("greeting", edtTo.getText().toString());
        // Sent as the decimal text of the epoch-seconds value, so "0" when no date was set.
        b.putString("date", date + "");
        b.putString("message", edtMsg.getText().toString());
        b.putString("sincerely", edtSincerely.getText().toString());
        b.putString("phone", edtPhone.getText().toString());
        b.putString("email", edtEmail.getText().toString());
        b.putString("sender", fl_name);
        b.putString("name", edtName.getText().toString());
        b.putString("designation", edtDesignation.getText().toString());
        b.putString("template_id", template_id);
        b.putString("template_title", template_title);
        Log.e(TAG, "::>>>template_id: " + template_id + "\ntemplate_title: " + template_title);
        // country, city and the stamp flag are set only by doparsingfordraftdata, so this block
        // sends them together with the draft identity only in the draft case.
        if (from_screen.equals("draft") || !ApplicationHelper.isEmpty(draft_id)) {
            b.putString("draft_id", draft_id);
            b.putString("stamp", showStamp);
            b.putString("country", country);
            b.putString("city", city);
            b.putString("letter_name", letter_name);
        }
        // The signature URI is attached only when a signature file path exists; otherwise the key
        // is left out of the bundle.
        if (ApplicationHelper.isStringValid(realPathFromURI)) {
            b.putString("signUri", signUri.toString());
        }
        // Defaults on this path are size "20", font "segoeui" and black, used when the user never
        // styled the message.
        b.putString("textsize", (ApplicationHelper.isStringValid(textsize) ? textsize : "20"));
        b.putString("textstyle", (ApplicationHelper.isStringValid(textstyle) ? textstyle : "segoeui"));
        b.putString("textcolor", (ApplicationHelper.isStringValid(textcolor) ? textcolor : "#000000"));
        Log.e(TAG, "::>>>testcolor: " + textcolor + "\ntextsize: " + textsize + "\ntextstyle: " + textstyle);

        i.putExtras(b);
        startActivity(i);
    }
    /**
     * Restores a saved draft from its JSON: the top-level ids and title, then the letter fields
     * under data_json, then pushes them into the views. message_BL and template_configuration are
     * required; the other keys are optional. Any missing required key or bad value jumps to the
     * single catch, which leaves the remaining fields and views unfilled.
     */
    private void doparsingfordraftdata(String draft_data) {
        try {
            JSONObject jsonObject = new JSONObject(draft_data);
            draft_id = jsonObject.getString("draft_id");
            template_id = jsonObject.getString("template_id");
            letter_name = jsonObject.getString("letter_name");
            // These three values are read and discarded; getString still throws if a key is
            // missing, which aborts the rest of the parse.
            jsonObject.getString("cost_per_page");
            jsonObject.getString("cost_per_address");
            jsonObject.getString("type");
            template_title = jsonObject.getString("template_title");
            JSONObject data_json = jsonObject.getJSONObject("data_json");
            message = data_json.getString("message_BL");
            if (data_json.has("to_BL")) {
                to = data_json.getString("to_BL");
            }
            if (data_json.has("current_date_BL")) {
                date = data_json.getLong("current_date_BL");
            }
            if (data_json.has("sincerely_BL")) {
                sincerely = data_json.getString("sincerely_BL");
            }
            if (data_json.has("name_BL")) {
                name = data_json.getString("name_BL");
            }
            if (data_json.has("designation_BL")) {
                designation = data_json.getString("designation_BL");
            }
            if (data_json.has("phone_BL")) {
                phone = data_json.getString("phone_BL");
            }
            if (data_json.has("email_BL")) {
                email = data_json.getString("email_BL");
            }
            // Only the first attachment's signature URL is used. It is downloaded on a background
            // task whose onPostExecute later writes it to signature.png and shows it.
            if (data_json.has("attachments")) {
                JSONArray atchmArray = data_json.getJSONArray("attachments");
                String signUrl = atchmArray.getJSONObject(0).getString("signature");
                new DownloadImage().execute(signUrl);
            }
            if (data_json.has("country_BL")) {
                country = data_json.getString("country_BL");
            }
            if (data_json.has("city_BL")) {
                city = data_json.getString("city_BL");
            }
            if (data_json.has("showStamp_BL")) {
                showStamp = data_json.getString("showStamp_BL");
            }
            //-- Parsing for template config
            JSONObject template_configuration = data_json.getJSONObject("template_configuration");
            textsize = template_configuration.getString("text_size");
            textcolor = template_configuration.getString("text_color");
            textstyle = template_configuration.getString("text_font_style");
            template_configuration.getString("text_background_color");
            // The stored font name includes its file extension, so "arial.ttf" becomes "arial" and
            // matches the names onResume maps to font assets. If the value has no dot, indexOf
            // returns -1 and substring throws, which skips everything below.
            int pos = textstyle.indexOf(".");
            String result = textstyle.substring(0, pos);
            Log.e(TAG, ":::>>>result   " + result);
            textstyle = result;

            edtMsg.setText(message);
            edtTo.setText(to);
            edtSincerely.setText(sincerely);
            Log.e(TAG, "::>>>onResume: textsize>>>>> " + textsize);
            // The size is set twice: here in dp, and again below with setTextSize's default unit,
            // which is sp. The later call is the one that takes effect.
            edtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(textsize));
            edtName.setText(name);
            edtDesignation.setText(designation);
            edtPhone.setText(phone);
            edtEmail.setText(email);
            // Turns epoch seconds into milliseconds by appending three zeros to the decimal text,
            // so 86400 becomes 86400000. Formatting in UTC shows the same day that the date picker
            // stored as UTC midnight.
            Long tsLong = Long.parseLong(date + "000");
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
            calendar.setTimeInMillis(tsLong);
            // Draft dates are shown as dd-MM-yyyy, but the picker writes d/M/yyyy, so the field
            // can hold either layout.
            String date = DateFormat.format("dd-MM-yyyy", calendar).toString();
            edtDate.setText(date);
            if (ApplicationHelper.isStringValid(textsize)) {
                edtMsg.setTextSize(Float.parseFloat(textsize));
            }
            if (ApplicationHelper.isStringValid(textcolor)) {
                // Color.parseColor accepts forms such as "#000000" and throws
                // IllegalArgumentException for anything it cannot read; the catch below absorbs
                // that.
                edtMsg.setTextColor(Color.parseColor(textcolor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds the form views, makes this activity their click listener and installs input filters on
     * each field. It must run after setContentView and before onCreate writes to any field.
     */
    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvNext = (TextView) findViewById(R.id.tvNext);
        edtTo = (EditText) findViewById(R.id.edtTo);
        edtDate = (EditText) findViewById(R.id.edtDate);
        edtMsg = (EditText) findViewById(R.id.edtMsg);
        edtSincerely = (EditText) findViewById(R.id.edtSincerely);
        edtName = (EditText) findViewById(R.id.edtName);
        edtDesignation = (EditText) findViewById(R.id.edtDesignation);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        llBusiness = (LinearLayout) findViewById(R.id.llBusiness);
        llSignature = (LinearLayout) findViewById(R.id.llSignature);
        btnSignature = (Button) findViewById(R.id.btnSignature);
        ivSign = (ImageView) findViewById(R.id.ivSign);
        edtDate.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        edtMsg.setOnClickListener(this);
        llBusiness.setOnClickListener(this);
        ivSign.setOnClickListener(this);
        btnSignature.setOnClickListener(this);
        // While a finger is down on the message box, the parent is told not to intercept the
        // gesture, so the box can scroll its own text. ACTION_UP hands control back. Returning
        // false lets the EditText handle the event as usual.
        edtMsg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        //--- Filters
        edtDesignation.setFilters(new InputFilter[]{new InputFilter() {
            // Each filter accepts an inserted chunk only if every character matches the pattern;
            // otherwise it drops the whole chunk by returning "". Pasting "Sales/Ops" here
            // therefore inserts nothing, while an empty source, as on deletion, passes through
            // unchanged.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                    return source;
                }
                return "";
            }
        }});
        // Same letters, digits and spaces rule as the designation field.
        edtName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                    return source;
                }
                return "";
            }
        }});
        // The greeting follows the same rule, so typing a comma or colon after a name is rejected.
        edtTo.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                    return source;
                }
                return "";
            }
        }});
        // The closing line follows the same rule, so a trailing comma after a word such as
        // "Regards" cannot be typed.
        edtSincerely.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                    return source;
                }
                return "";
            }
        }});
        // Email accepts letters, digits and . _ @ + -; the address format itself is checked by
        // Utils.isValidEmail when Next is pressed.
        edtEmail.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z._@0-9+-]+")) {
                    return source;
                }
                return "";
            }
        }});
        // Phone accepts only digits, hyphens and parentheses, so a leading plus sign cannot be
        // entered.
        edtPhone.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[-0-9()]+")) {
                    return source;
                }
                return "";
            }
        }});
        // setFilters replaces the whole filter array, so the character filter set just above is
        // copied to index 0 and a 10-character length cap is added beside it. Parentheses and
        // hyphens count toward the 10.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = edtPhone.getFilters()[0];
        FilterArray[1] = new InputFilter.LengthFilter(10);
        edtPhone.setFilters(FilterArray);
    }
    /**
     * Reads from_screen, which must be present because equals is called on it directly, and fills
     * the form from the matching source. Any other value leaves every field empty.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_letter);
        activity = this;
        findViews();
        from_screen = getIntent().getStringExtra("from_screen");
        Log.e(TAG, "::>>>>from_screen " + from_screen);
        // A new letter from the template picker; only the template's id and title are known.
        if (from_screen.equals("ChooseTemplate")) {
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            Log.e(TAG, ":::>>>>from_screen " + from_screen + "\n" + template_id);
        } else if (from_screen.equals("AddTextForLetter")) {
            textsize = getIntent().getStringExtra("textsize");
            textstyle = getIntent().getStringExtra("textstyle");
            textcolor = getIntent().getStringExtra("textcolor");
            message = getIntent().getStringExtra("message");
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            to = getIntent().getStringExtra("to");
            // The display text and the epoch-seconds date both come back from the editor screen.
            datee = getIntent().getStringExtra("date");
            // Falls back to 0 when the extra is missing, the same value as an unset date.
            date = getIntent().getLongExtra("current_date", 0);
            name = getIntent().getStringExtra("name");
            designation = getIntent().getStringExtra("designation");
            sincerely = getIntent().getStringExtra("sincerely");
            phone = getIntent().getStringExtra("phone");
            email = getIntent().getStringExtra("email");
            if (getIntent().hasExtra("draft_id")) {
                draft_id = getIntent().getStringExtra("draft_id");
            }
            if (getIntent().hasExtra("letter_name")) {
                letter_name = getIntent().getStringExtra("letter_name");
            }
            // moveToNextScreen sends an empty string when there is no signature, and the isEmpty
            // check below treats that as no signature.
            String uri = getIntent().getStringExtra("signUri");
            Log.e(TAG, "::>>>uri :  " + uri);
            if (!ApplicationHelper.isEmpty(uri)) {
                signUri = Uri.parse(uri);
                bmpSign = ApplicationHelper.getBitmapFromUri(activity, signUri);
                llSignature.setVisibility(View.VISIBLE);
                ivSign.setImageURI(signUri);
                btnSignature.setVisibility(View.GONE);
                // Points at signature.png in the private files directory, the file that
                // saveSignatureImage writes; showSignIMage then re-reads it, scales it and
                // overwrites it.
                realPathFromURI = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separatorChar + "signature.png";
                Log.e(TAG, "saveSignatureImage()::>>> " + realPathFromURI + "uri " + Uri.parse(realPathFromURI));
                if (ApplicationHelper.isStringValid(realPathFromURI)) {
                    showSignIMage();
                }
            }
            if (ApplicationHelper.isStringValid(to)) {
                edtTo.setText(to);
            }
            if (ApplicationHelper.isStringValid(datee)) {
                edtDate.setText(datee);
            }
            if (ApplicationHelper.isStringValid(name)) {
                edtName.setText(name);
            }
            if (ApplicationHelper.isStringValid(designation)) {
                edtDesignation.setText(designation);
            }
            if (ApplicationHelper.isStringValid(sincerely)) {
                edtSincerely.setText(sincerely);
            }
            if (ApplicationHelper.isStringValid(phone)) {
                edtPhone.setText(phone);
            }
            if (ApplicationHelper.isStringValid(email)) {
                edtEmail.setText(email);
            }
        } else if (from_screen.equals("draft")) {
            draft_data = getIntent().getStringExtra("draft_data");
            //------ Do Parsing...
            doparsingfordraftdata(draft_data);
        }
        // Set after the fields are filled, so the input types apply in every mode; CAP_SENTENCES
        // asks the keyboard to capitalize the start of a sentence.
        edtTo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtSincerely.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtDesignation.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }
    /**
     * Applies the message style again each time the screen returns, because onCreate only stores
     * the style values. By now the draft or editor values are already in the fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "::>>>OnResume...");
        //----- Config will apply to the message body here
        try {
            if (ApplicationHelper.isStringValid(textcolor)) {
                edtMsg.setTextColor(Color.parseColor(textcolor));
            }
            if (ApplicationHelper.isStringValid(message)) {
                // Top-left gravity is set only when there is text, so an empty box keeps the
                // gravity from its layout.
                edtMsg.setGravity(Gravity.TOP | Gravity.LEFT);
                edtMsg.setText(message);
            }
            if (ApplicationHelper.isStringValid(textsize)) {
                // parseInt accepts only whole numbers. A size such as "14.5" throws
                // NumberFormatException, which the catch absorbs, and the typeface step below is
                // then skipped.
                edtMsg.setTextSize(Integer.parseInt(textsize));
            }
            // Each known style name loads the asset font/<name>.ttf, and any other name leaves the
            // typeface unchanged. Asset names are case-sensitive, so these strings must match the
            // file names exactly.
            if (ApplicationHelper.isStringValid(textstyle)) {
                Log.e(TAG, ":::>>>onResume... " + textstyle);
                Typeface tf;
                if (textstyle.equals("arial")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "arial" + ".ttf");
                    Log.e(TAG, "tf :> " + tf);
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("arial_black")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "arial_black" + ".ttf");
                    Log.e(TAG, "tf :> " + tf);
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("arial_narrow")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "arial_narrow" + ".ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("BRADHITC")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "BRADHITC" + ".ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("brush_script")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "brush_script" + ".ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("Calibri")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "Calibri" + ".ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("Chiller")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "Chiller" + ".ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("freestyle_script")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "freestyle_script" + ".ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("segoeui")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "segoeui" + ".ttf");
                    edtMsg.setTypeface(tf);
                    Log.e(TAG, "::>>> onResume...textstyle " + textstyle);
                } else if (textstyle.equals("squ721Rm")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "squ721Rm" + ".ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("tomnr")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "tomnr" + ".ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("Verdana")) {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/" + "Verdana" + ".ttf");
                    edtMsg.setTypeface(tf);
                }
            }

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // Opens a date picker that starts on today and does not allow earlier days.
            case R.id.edtDate:
                Log.e(TAG, ":::>>>edtDate ");
                Calendar calendar = Calendar.getInstance();
                // Adding zero days leaves the calendar at the current moment; that moment becomes
                // the picker's minimum, so days before today cannot be picked.
                calendar.add(Calendar.DAY_OF_MONTH, 0);
                final long minDate = calendar.getTimeInMillis();//--set todays date as minDate
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The visible text is day/month/year, with the picker's zero-based month
                        // shifted by one, so month 2 is shown as 3.
                        edtDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                        calendar.set(year, month, dayOfMonth);
                        try {
                            // The stored value is rebuilt as month/day/year and parsed in UTC, so
                            // date becomes the seconds at UTC midnight of the chosen day. Dividing
                            // the milliseconds by 1000 drops the fraction, so 86400000 gives
                            // 86400.
                            str_date = (month + 1) + "/" + dayOfMonth + "/" + year;
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date mDate = sdf.parse(str_date);
                            long timeInSeconds = mDate.getTime();
                            long seconds = timeInSeconds / 1000;
                            Long.parseLong(Long.toString(seconds));
                            date = seconds;
                            Log.e(TAG, ":::>>>output " + seconds);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMinDate(minDate);//Set minDate as todays Date
                datePickerDialog.show();
                break;
            // Trims and stores every field, then requires a message body. Email is optional but
            // must pass Utils.isValidEmail when given. With no stored user id the letter goes
            // straight to preview; otherwise the user chooses email or post.
            case R.id.tvNext:
                to = edtTo.getText().toString().trim();
                c_date = edtDate.getText().toString().trim();
                message = edtMsg.getText().toString().trim();
                sincerely = edtSincerely.getText().toString().trim();
                name = edtName.getText().toString().trim();
                designation = edtDesignation.getText().toString().trim();
                phone = edtPhone.getText().toString().trim();
                email = edtEmail.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    if (!ApplicationHelper.isStringValid(email)) {
                        if (Preferences.getUserId() == null) {
                            skipToPreview();
                        } else {
                            showDialogOfViaType();
                        }
                    } else if (Utils.isValidEmail(email)) {
                        if (Preferences.getUserId() == null) {
                            skipToPreview();
                        } else {
                            showDialogOfViaType();
                        }
                    } else {
                        Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_valid_email));
                    }
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_msg));
                }
                break;
            // Tapping the message area opens the separate editor screen instead of typing inline.
            case R.id.llBusiness:
            case R.id.edtMsg:
                moveToNextScreen();
                break;
            // The signature preview and the add-signature button both open the same pad dialog.
            case R.id.ivSign:
            case R.id.btnSignature:
                openSignDialog();
                break;
        }

    }
    /**
     * Opens the message editor and passes every current value so the editor can send them back;
     * the AddTextForLetter branch of onCreate reads the same keys. Optional values are left out
     * when blank, while current_date and signUri are always included.
     */
    private void moveToNextScreen() {
        Intent i = new Intent(activity, AddTextForLetterPostActivity.class);
        i.putExtra("from_screen", "BusinessLetter");
        i.putExtra("template_id", template_id);
        i.putExtra("template_title", template_title);
        if (ApplicationHelper.isStringValid(textsize)) {
            i.putExtra("textsize", textsize);
        }
        if (ApplicationHelper.isStringValid(textstyle)) {
            i.putExtra("textstyle", textstyle);
        }
        if (ApplicationHelper.isStringValid(textcolor)) {
            i.putExtra("textcolor", textcolor);
        }
        if (ApplicationHelper.isStringValid(message)) {
            i.putExtra("message", message);
        }
        if (ApplicationHelper.isStringValid(edtTo.getText().toString())) {
            i.putExtra("to", edtTo.getText().toString());
        }
        if (ApplicationHelper.isStringValid(edtDate.getText().toString())) {
            i.putExtra("date", edtDate.getText().toString());
        }
        i.putExtra("current_date", date);
        if (ApplicationHelper.isStringValid(edtName.getText().toString())) {
            i.putExtra("name", edtName.getText().toString());
        }
        if (ApplicationHelper.isStringValid(edtDesignation.getText().toString())) {
            i.putExtra("designation", edtDesignation.getText().toString());
        }
        if (ApplicationHelper.isStringValid(edtSincerely.getText().toString())) {
            i.putExtra("sincerely", edtSincerely.getText().toString());
        }
        if (ApplicationHelper.isStringValid(edtPhone.getText().toString())) {
            i.putExtra("phone", edtPhone.getText().toString());
        }
        if (ApplicationHelper.isStringValid(edtEmail.getText().toString())) {
            i.putExtra("email", edtEmail.getText().toString());
        }
        String signurii = (ApplicationHelper.isStringValid(String.valueOf(signUri)) ? signUri.toString() : "");
        // The editor returns this as the signUri extra, and onCreate parses it to restore the
        // signature preview.
        i.putExtra("signUri", signurii);

        // Passing draft_id and letter_name through the editor keeps the draft's identity, so
        // Submit and the email path still take the draft flow afterwards.
        if (ApplicationHelper.isStringValid(draft_id)) {
            i.putExtra("draft_id", draft_id);
        }
        if (ApplicationHelper.isStringValid(letter_name)) {
            i.putExtra("letter_name", letter_name);
        }
        startActivity(i);

    }
    /**
     * Shows the signature pad in a dialog 90% of the screen width, so 972 px on a screen 1080 px
     * wide. Touching outside does not close it; only Continue applies a result, and the close
     * button dismisses without changing the signature state.
     */
    private void openSignDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        double newWidth = (double) width * 0.9;
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestWindowFeature has to come before setContentView; the framework throws if content
        // is already set.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_signature_box);
        pDialog.getWindow().setLayout((int) newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        // signature_pad, llSign and the buttons are looked up again each time the dialog opens, so
        // saveSignatureImage works on the views of the dialog currently showing.
        signature_pad = (SignaturePad) pDialog.findViewById(R.id.signature_pad);
        llSign = (LinearLayout) pDialog.findViewById(R.id.llSign);
        btnClear = (Button) pDialog.findViewById(R.id.btnClear);
        btnContinue = (Button) pDialog.findViewById(R.id.btnContinue);
        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);
        // If re-editing the signature then..
        if (ApplicationHelper.isStringValid(String.valueOf(bmpSign))) {
            Log.e(TAG, ":::>>>bmpSign: " + bmpSign);
            signature_pad.setSignatureBitmap(bmpSign);
        }

        signature_pad.setDrawingCacheEnabled(true);
        signature_pad.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // onSigned marks that the pad holds strokes. sign_flag is a field and is not reset when
        // the dialog opens, so a signature accepted earlier stays accepted unless Clear is
        // pressed.
        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                Log.e(TAG, "::>>>onStartSigning()");
            }

            @Override
            public void onSigned() {
                sign_flag = 1;
                temp_sign_flag = 1;
                Log.e(TAG, ":::>>>onSigned()");
            }

            @Override
            public void onClear() {
                Log.e(TAG, ":::>>>onClear()");
            }
        });
        //-------- OnClick Events
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets sign_flag, so a following Continue discards the signature.
                signature_pad.clear();
                sign_flag = 0;
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With strokes, the pad is saved to a file and shown in the letter, and the
                // add-signature button is hidden. Without strokes, the bitmap, path, URI and
                // attachment entry are all wiped, so later payloads carry sign_flag "0" and no
                // attachment.
                if (sign_flag == 1) {
                    saveSignatureImage();
                    llSignature.setVisibility(View.VISIBLE);
                    ivSign.setImageBitmap(signature_pad.getSignatureBitmap());
                    bmpSign = signature_pad.getSignatureBitmap();
                    btnSignature.setVisibility(View.GONE);
                } else {
                    bmpSign = null;
                    realPathFromURI = null;
                    signUri = null;
                    if (map_list_attachments != null)
                        map_list_attachments.remove("signature");
                    sign_flag = 0;
                    btnSignature.setVisibility(View.VISIBLE);
                    llSignature.setVisibility(View.GONE);
                }
                pDialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });
    }
    /**
     * Renders the dialog's signature container into a bitmap and writes it to signature.png
     * (MODE_PRIVATE overwrites any earlier file), then calls showSignIMage to rescale it. It must
     * run while the dialog is showing, because it measures and draws the dialog's views.
     */
    @SuppressLint("LongLogTag")
    private void saveSignatureImage() {
        View content = llSign.getChildAt(0);
        int w = llSign.getChildAt(0).getWidth();
        int h = llSign.getChildAt(0).getHeight();
        Log.e(TAG, "::>>> " + w + "::" + h);
        // This blank bitmap only supplies source dimensions; BITMAP_RESIZER returns a new bitmap
        // the size of the pad, and the container is drawn onto that one.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap resized = BITMAP_RESIZER(bitmap, signature_pad.getWidth(), signature_pad.getHeight());
        Canvas canvas = new Canvas(resized);
        // The container is laid out to its first child's bounds just before drawing, so the pad
        // region is what lands on the canvas.
        llSign.layout(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
        llSign.draw(canvas);
        if (resized != null) {
            try {
                FileOutputStream out = openFileOutput("signature.png", Context.MODE_PRIVATE);
                resized.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                Log.e(TAG, "createImage() absolute -> " + getFilesDir().getAbsolutePath());
                Log.e(TAG, "createImage() canonical -> " + getFilesDir().getCanonicalPath());
                Log.e(TAG, "createImage() path -> " + getFilesDir().getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The local bitmap is recycled once it has been written; the preview uses the file or
            // the pad's own bitmap, not this one.
            resized.recycle();
            realPathFromURI = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separatorChar + "signature.png";
            Log.e(TAG, "saveSignatureImage()::>>> " + realPathFromURI + "uri " + Uri.parse(realPathFromURI));
            if (ApplicationHelper.isStringValid(realPathFromURI)) {
                showSignIMage();
            }
        }
    }
    /**
     * Creates the map on first use; putting the same key again replaces the earlier URI, so there
     * is at most one entry per key.
     */
    @SuppressLint("LongLogTag")
    private void setAttachmentsInMapList(String key, String value) {
        Log.i(TAG, "setAttachmentsInMapList()");
        if (map_list_attachments == null) {
            map_list_attachments = new HashMap<>();
        }
        map_list_attachments.put(key, value);
        Log.e(TAG, "::::>>>>setAttachmentsInMapList " + key + "<>" + value);
    }
    /**
     * Offers email or post delivery in a dialog 90% of the screen width, reusing the pDialog and
     * imgClose fields. Email goes straight to the preview with the built JSON, and post goes
     * through Submit to address selection.
     */
    private void showDialogOfViaType() {
        Log.e(TAG, "::>>>signpath: " + realPathFromURI);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels; // screen width
        double newWidth = (double) width * 0.9;
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_via_email_post);
        pDialog.getWindow().setLayout((int) newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        pDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        pDialog.show();

        btnViaEmail = (Button) pDialog.findViewById(R.id.btnViaEmail);
        btnViaPost = (Button) pDialog.findViewById(R.id.btnViaPost);
        btnCancel = (Button) pDialog.findViewById(R.id.btnCancel);
        imgClose = (ImageButton) pDialog.findViewById(R.id.ibtnClose);

        btnViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, BusinessPreviewActivity.class);
                i.putExtra("from_screen", "BusinessLetter");

                // Same draft test as in Submit; in the draft case letter_name and draft_id are
                // also forwarded.
                if (!from_screen.equals("draft") && ApplicationHelper.isEmpty(draft_id)) {
                    i.putExtra("flow", "BusinessLetter");
                } else {
                    i.putExtra("flow", "draft");
                    i.putExtra("letter_name", letter_name);
                    i.putExtra("draft_id", draft_id);
                    Log.e(TAG, "::>>>letter_name: " + letter_name);
                }
                i.putExtra("template_id", template_id);
                i.putExtra("template_title", template_title);
                // getJsonData runs first and stores its result in data_json as a side effect, so
                // the data_json read afterwards is the newly built payload. The extra is null when
                // building failed.
                i.putExtra("data_json", ApplicationHelper.isStringValid(getJsonData(data_json)) ? data_json : null);
                i.putExtra("via_type", "email");
                startActivity(i);
            }

        });
        btnViaPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Submit();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and the close icon only close the dialog; neither changes the form.
                pDialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                pDialog.cancel();
            }
        });
    }
    /**
     * Normalizes the saved signature: resolves the path to a URI, loads the bitmap, scales it to
     * exactly 230x100 px regardless of aspect ratio, overwrites signature.png and registers the
     * result as the "signature" attachment. On a failure it shows a toast and leaves the preview
     * unchanged.
     */
    @SuppressLint("LongLogTag")
    private void showSignIMage() {
        if (TextUtils.isEmpty(realPathFromURI)) {
            Log.e(TAG, "onActivityResult() : " + "REQUEST_ATTACH_SIGN_IMAGE RESULT_OK signImageUri null or empty !!");
            ApplicationHelper.showToast(activity, "Image not found !!!");
        } else {
            signUri = Uri.parse(realPathFromURI);
            // The plain path goes through getRealPathFromURI and is parsed again, giving the URI
            // used to load the bitmap.
            signUri = Uri.parse(ApplicationHelper.getRealPathFromURI(activity, signUri));

            if (signUri == null || TextUtils.isEmpty(signUri.toString())) {
                Log.e(TAG, "onActivityResult() : " + "REQUEST_ATTACH_SIGN_IMAGE RESULT_OK signimageuri Image not found !!");
                ApplicationHelper.showToast(activity, "Image not found !!!");
            } else {
                try {
                    Bitmap bitmap = ApplicationHelper.getBitmapFromUri(activity, signUri);
                    // A fixed output size means a 900x300 pad image becomes 230x100, squeezed by
                    // about 3.9 horizontally and 3 vertically.
                    Bitmap resizedImage = Bitmap.createScaledBitmap(bitmap, 230, 100, true);
                    signUri = ApplicationHelper.writeBitmapToFile(resizedImage, getBaseContext().getFilesDir().getAbsolutePath(), "signature.png");
                    if (signUri == null || TextUtils.isEmpty(signUri.toString())) {
                        Log.e(TAG, "onActivityResult() : " + "REQUEST_ATTACH_SIGN_IMAGE RESULT_OK Resized image not found !!!");
                        ApplicationHelper.showToast(activity, "Resized image not found !!!");
                        return;
                    }
                    // Clearing the image first makes the ImageView reload; setting the same URI
                    // again would not show the rewritten file.
                    ivSign.setImageURI(null);
                    ivSign.setImageURI(signUri);
                } catch (Exception e) {
                    Log.i(TAG, "onActivityResult() : " + "REQUEST_ATTACH_SIGN_IMAGE RESULT_OK exception : " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
                if (signUri != null && !TextUtils.isEmpty(signUri.toString())) {
                    Log.e(TAG, ":::>>>>>temp1 " + signUri.toString());
                    setAttachmentsInMapList("signature", signUri.toString());
                }
            }
        }
    }
    /**
     * Used when no user id is stored: goes straight to the preview with flow "BL" and from_screen
     * "Skip", without draft extras or a via_type. The payload uses the same getJsonData-then-read
     * order as the email path.
     */
    private void skipToPreview() {
        Intent i = new Intent(activity, BusinessPreviewActivity.class);
        i.putExtra("from_screen", "Skip");
        i.putExtra("flow", "BL");
        i.putExtra("template_id", template_id);
        i.putExtra("template_title", template_title);
        i.putExtra("data_json", ApplicationHelper.isStringValid(getJsonData(data_json)) ? data_json : null);
        startActivity(i);
    }
    /**
     * Stretches the bitmap to exactly newWidth x newHeight by drawing it centered and scaling
     * around the center. Example: 200x100 to 400x200 gives ratios of 2 and a center of (200,100);
     * the source is drawn at (100,50), and the scaling maps its corners to (0,0) and (400,200).
     * Halving the source size uses integer division, so an odd width or height is off by half a
     * pixel.
     */
    public Bitmap BITMAP_RESIZER(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
    /**
     * Builds the letter payload by merging the current fields into jsonStr, or into a new object
     * when jsonStr is blank. Each text field is written when valid and removed when blank, so a
     * cleared field does not survive from an earlier build. It also adds fixed address blocks and
     * style settings, saves the string in data_json and returns it. On any exception it returns
     * null and data_json is left as it was.
     */
    public String getJsonData(String jsonStr) {
        Log.e(TAG, "getJsonData() " + jsonStr);
        String retStr = null;
        try {
            JSONObject jObjData = null;
            if (ApplicationHelper.isStringValid(jsonStr)) {
                jObjData = new JSONObject(jsonStr);
            }
            // attachmentArray ends up holding a list with the signature path, or an empty list []
            // when no signature path is set.
            JSONObject jObjSign = new JSONObject();
            jObjSign.put("signature", ApplicationHelper.isStringValid(realPathFromURI) ? realPathFromURI : "NA");
            JSONArray jArrayAtchmntLst = new JSONArray();
            if (ApplicationHelper.isStringValid(realPathFromURI)) {
                jArrayAtchmntLst.put(jObjSign);
            }
            JSONObject jObjAtchmnts = new JSONObject();
            jObjAtchmnts.put("attachments", jArrayAtchmntLst);
            attachmentArray = jArrayAtchmntLst.toString();
            if (jObjData == null) {
                jObjData = new JSONObject();
            }
            //-- Message
            if (ApplicationHelper.isStringValid(message)) {
                jObjData.put("message_BL", message);
            } else if (jObjData.has("message_BL")) {
                jObjData.remove("message_BL");
            }
            // sign_flag is "1" exactly when a signature path is set; front_flag is written as "0"
            // and showStamp_BL below as "1" on every build.
            jObjData.put("sign_flag", ApplicationHelper.isStringValid(realPathFromURI) ? "1" : "0");
            jObjData.put("front_flag", "0");
            //-- To
            if (ApplicationHelper.isStringValid(to)) {
                jObjData.put("to_BL", to);
            } else if (jObjData.has("to_BL")) {
                jObjData.remove("to_BL");
            }
            //--- sender
            if (ApplicationHelper.isStringValid(fl_name)) {
                jObjData.put("sender_BL", fl_name);
            } else if (jObjData.has("sender_BL")) {
                jObjData.remove("sender_BL");
            }
            //-- Country
            if (ApplicationHelper.isStringValid(country)) {
                jObjData.put("country_BL", country);
            } else if (jObjData.has("country_BL")) {
                jObjData.remove("country_BL");
            }
            //-- city
            if (ApplicationHelper.isStringValid(city)) {
                jObjData.put("city_BL", city);
            } else if (jObjData.has("city_BL")) {
                jObjData.remove("city_BL");
            }
            jObjData.put("showStamp_BL", "1");
            //-- Dates
            if (ApplicationHelper.isStringValid(String.valueOf(date))) {
                jObjData.put("current_date_BL", date);
            } else if (jObjData.has("current_date_BL")) {
                jObjData.remove("current_date_BL");
            }
            // The recipient and sender address blocks are filled with fixed literal values, not
            // with anything the user typed on this screen.
            JSONObject jObjRecipient = new JSONObject();
            JSONObject jObjFromAddr = new JSONObject();
            jObjFromAddr.put("address1_BL", "Address1");
            jObjFromAddr.put("address2_BL", "Address2");
            jObjFromAddr.put("city_BL", "City");
            jObjFromAddr.put("country_BL", "Country");
            jObjFromAddr.put("first_name_BL", "Fname");
            jObjFromAddr.put("last_name_BL", "Lname");
            jObjFromAddr.put("postal_code_BL", "Pincode");
            jObjFromAddr.put("state_BL", "State");
            JSONArray jArrayFromAddress = new JSONArray();
            jArrayFromAddress.put(jObjFromAddr);

            JSONArray jArrayToAddress = new JSONArray();
            JSONObject jObjToAddr = new JSONObject();
            jObjToAddr.put("address1_BL", "ToAddress1");
            jObjToAddr.put("address2_BL", "ToAddress2");
            jObjToAddr.put("city_BL", "City");
            jObjToAddr.put("country_BL", "Country");
            jObjToAddr.put("first_name_BL", "ToFname");
            jObjToAddr.put("last_name_BL", "ToLname");
            jObjToAddr.put("postal_code_BL", "ToCode");
            jObjToAddr.put("state_BL", "ToState");
            jArrayToAddress.put(jObjToAddr);

            JSONObject jObjAddress = new JSONObject();
            jObjAddress.put("to_BL", jArrayToAddress);
            jObjAddress.put("from_address_BL", jArrayFromAddress);
            jObjRecipient.put("address_BL", jObjAddress);

            jObjData.put("recipient_BL", jObjRecipient);

            //-- Sincerely
            if (ApplicationHelper.isStringValid(sincerely)) {
                jObjData.put("sincerely_BL", sincerely);
            } else if (jObjData.has("sincerely_BL")) {
                jObjData.remove("sincerely_BL");
            }
            //-- Name
            if (ApplicationHelper.isStringValid(name)) {
                jObjData.put("name_BL", name);
            } else if (jObjData.has("name_BL")) {
                jObjData.remove("name_BL");
            }
            //--- Designation
            if (ApplicationHelper.isStringValid(designation)) {
                jObjData.put("designation_BL", designation);
            } else if (jObjData.has("designation_BL")) {
                jObjData.remove("designation_BL");
            }
            //-- phone
            if (ApplicationHelper.isStringValid(phone)) {
                jObjData.put("phone_BL", phone);
            } else if (jObjData.has("phone_BL")) {
                jObjData.remove("phone_BL");
            }
            //--- email
            if (ApplicationHelper.isStringValid(email)) {
                jObjData.put("email_BL", email);
            } else if (jObjData.has("email_BL")) {
                jObjData.remove("email_BL");
            }
            // Attachments carried in from the previous payload are removed first, so the list is
            // rebuilt only from the current map.
            if (jObjData.has("attachments")) {
                jObjData.remove("attachments");
            }
            if (jObjData.has("attachments")) {
                jObjData.remove("attachments");
            }
            // attachments
            String str_temp_uri = null;
            JSONArray jArrayAtchmnts = null;
            // Attachments are written only while a signature path is set and the map has entries.
            // Each entry with a non-blank URI becomes a single-key object, such as one keyed
            // "signature" holding the file URI.
            if (ApplicationHelper.isStringValid(realPathFromURI) && map_list_attachments != null && !map_list_attachments.isEmpty()) {
                Set mapSet = map_list_attachments.entrySet();
                Iterator mapIterator = mapSet.iterator();

                while (mapIterator.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) mapIterator.next();

                    String keyValue = (String) mapEntry.getKey();
                    String value = (String) mapEntry.getValue();
                    if (ApplicationHelper.isStringValid(value)) {
                        if (jArrayAtchmnts == null) {
                            jArrayAtchmnts = new JSONArray();
                        }
                        JSONObject jobjatcmnt = new JSONObject();
                        str_temp_uri = (value != null ? value : null);
                        jobjatcmnt.put(keyValue, str_temp_uri);
                        jArrayAtchmnts.put(jobjatcmnt);
                    }
                }
            }
            if (jArrayAtchmnts != null) {
                jObjData.put("attachments", jArrayAtchmnts);
            } else if (jObjData.has("attachments")) {
                jObjData.remove("attachments");
            }
            Log.e(TAG, "::>>>getJsonAttachmentArray::>>>> " + jArrayAtchmnts);
            // Defaults for the payload are segoeui, black and size 14. They are stored back into
            // the fields, so onResume and later builds see the same values.
            if (Utils.isEmpty(textstyle)) {
                textstyle = "segoeui";
            }
            if (Utils.isEmpty(textcolor)) {
                textcolor = "#000000";
            }
            if (Utils.isEmpty(textsize)) {
                textsize = "14";
            }
            // The font is passed with its .ttf extension and a white background color;
            // doparsingfordraftdata strips the extension when a draft is reopened.
            String str_tConfig = ApplicationHelper.getTemplateConfigurationJsonData(textsize, textcolor, textstyle + ".ttf", "#FFFFFF");
            JSONObject jObjConfig = new JSONObject(str_tConfig);
            jObjData.put("template_configuration", jObjConfig.get("template_configuration"));
            retStr = jObjData.toString();
            // Because the result is cached, the next call starts from it, and keys this method
            // does not manage survive from one build to the next.
            data_json = retStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getJsonData() return " + retStr);
        return retStr;
    }

    /**
     * Fetches a draft's signature image on a background thread. Back on the main thread, it saves
     * the image as signature.png and shows it, so the reopened draft behaves as if it had just
     * been signed.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = "DownloadImage";

        /**
         * Returns null if opening the URL fails or BitmapFactory cannot decode the data.
         */
        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                inputStream.close();
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadImageBitmap(params[0]);
        }

        /**
         * Runs on the main thread, so it can update the views. It sets realPathFromURI to the
         * written URI's text, which marks the letter as signed for getJsonData and Submit, and
         * registers the same URI as the signature attachment.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            Log.e(TAG, ":::>>result: " + result);
            try {
                File path = getBaseContext().getFilesDir();
                signUri = ApplicationHelper.writeBitmapToFile(result, path.getAbsolutePath(), "signature.png");
                if (signUri == null || TextUtils.isEmpty(signUri.toString())) {
                    Log.e(TAG, "onActivityResult() : " + "REQUEST_ATTACH_SIGN_IMAGE RESULT_OK Resized image not found !!!");
                    ApplicationHelper.showToast(activity, "Resized image not found !!!");
                } else  {
                    llSignature.setVisibility(View.VISIBLE);
                    btnSignature.setVisibility(View.GONE);
                    ivSign.setImageURI(null);
                    ivSign.setImageURI(signUri);
                    // Here realPathFromURI holds URI text, not the plain path that
                    // saveSignatureImage sets; getJsonData uses this value as the payload's
                    // signature reference.
                    realPathFromURI = signUri.toString();
                    bmpSign = ApplicationHelper.getBitmapFromUri(activity, signUri);
                    if (ApplicationHelper.isStringValid(signUri.toString())) {
                        setAttachmentsInMapList("signature", signUri.toString());
                    }

                    Log.e(TAG, ":::>>>signUri " + signUri + "\nrealPathFromURI:  " + realPathFromURI);
                }
            } catch (Exception e) {
                Log.i(TAG, "onActivityResult() : " + "REQUEST_ATTACH_SIGN_IMAGE RESULT_OK exception : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }
}
