/*
 * Screen for composing a letter: it collects a greeting, subject, message and closing, plus an
 * optional signature that is either drawn in a dialog or downloaded from a draft, and it routes
 * the user to the text-editing, preview or address screens. onCreate fills state from intent
 * extras according to "from_screen" (template choice, return from text editing, or a saved draft),
 * and onResume copies that state and the style settings into the views. The signature path runs
 * openSignDialog, then saveSignatureImage, which writes signature.png into the app files
 * directory, then showSignIMage, which rescales and rewrites it and records it in
 * map_list_attachments. getJsonData merges field values, style defaults and the attachment map
 * into the letter payload and caches it in data_json. realPathFromURI, signUri, bmpSign and the
 * attachment map are shared by all these steps, and a non-empty realPathFromURI is what marks a
 * signature as present.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that acts as click listener for its own views; dialogs it opens register their own
 * anonymous listeners instead.
 */
public class TypeLetterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TypeLetterActivity";
    /**
     * Static context reference, reassigned in both onCreate and onResume; intents, dialogs and
     * ApplicationHelper calls use it as their Context.
     */
    private static Activity activity;
    private ImageView ivBack;
    private TextView tvNext;
    private EditText edtTo;
    private EditText edtSubject;
    private EditText edtMsg;
    private EditText edtNameDesignation;
    private LinearLayout llSignature;
    private Button btnSignature;
    /**
     * Values carried back from the text-editing screen; onResume copies each non-empty one into
     * its field, and "message" is also what moveToNextScreen forwards.
     */
    private String message = "", to, subject, name_designation;
    /**
     * Style settings as strings (size number, font asset base name, colour string) plus the saved
     * signature path; when realPathFromURI is non-empty, getJsonData reports sign_flag "1" and
     * Submit forwards signUri.
     */
    private String textsize = "", textstyle = "", textcolor = "", realPathFromURI;
    private String from_screen;
    private Bitmap bmpSign;
    private ImageView ivSign;
    private Uri signUri;
    private LinearLayout llLetter;
    /**
     * Set to 1 by the signature pad's onSigned callback and back to 0 by Clear; Continue saves a
     * signature only when it is 1.
     */
    private int sign_flag = 0;
    private Button btnViaEmail, btnViaPost, btnCancel;
    private ImageButton imgClose;
    private Dialog pDialog;
    private String template_id, template_title;
    /**
     * Created lazily by setAttachmentsInMapList and keyed by attachment type; in this class only
     * the "signature" key is written, and getJsonData turns each non-empty entry into a one-key
     * JSON object.
     */
    private HashMap<String, String> map_list_attachments;
    private String draft_id, draft_data, letter_name, showStamp, country, city;
    private LinearLayout llSign;
    private Button btnClear, btnContinue;
    private SignaturePad signature_pad;
    /**
     * Timestamp placed in the payload; getJsonData stores it in seconds after dividing a
     * millisecond reading.
     */
    private long current_date;
    /**
     * Last payload built by getJsonData; it is passed back in as the base for the next build, so
     * earlier keys not handled there survive.
     */
    private String data_json;
    private String closing, greeting;
    private String str_json;
    private int temp_sign_flag = 0;
    /**
     * When 1, getJsonData keeps the existing current_date instead of reading the clock.
     */
    private int cur_date_flag = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_letter);
        activity = TypeLetterActivity.this;
        findViews();
        // from_screen is compared with equals below and in Submit and the email handler, so every
        // launching intent must supply it.
        from_screen = getIntent().getStringExtra("from_screen");
        template_id = getIntent().getStringExtra("template_id");
        template_title = getIntent().getStringExtra("template_title");
        Log.e("TypeLetterActivity", "::>>>>from_screen " + from_screen);

        // Three entry routes: a freshly chosen template needs only the template extras, a return
        // from the text-editing screen brings text, style and signature, and a draft brings one
        // JSON string to parse.
        if (from_screen.equals("ChooseTemplate")) {
            Log.e("TypeLetterActivity", ":::>>>>from_screen " + from_screen + "\n" + template_id);
        } else if (from_screen.equals("AddTextForLetter")) {
            textsize = getIntent().getStringExtra("textsize");
            textstyle = getIntent().getStringExtra("textstyle");
            textcolor = getIntent().getStringExtra("textcolor");
            message = getIntent().getStringExtra("message");
            to = getIntent().getStringExtra("to");
            subject = getIntent().getStringExtra("subject");
            name_designation = getIntent().getStringExtra("name_designation");

            // A draft_id carried through the editing screen keeps the "draft" flow selected in
            // Submit and in the email path.
            if (getIntent().hasExtra("draft_id"))
                draft_id = getIntent().getStringExtra("draft_id");
            if (getIntent().hasExtra("letter_name"))
                letter_name = getIntent().getStringExtra("letter_name");

            // moveToNextScreen sends "" when there is no signature, so the empty check below skips
            // all signature restoring.
            String uri = getIntent().getStringExtra("signUri");
            Log.e(TAG, "::>>>uri :  " + uri);
            if (!ApplicationHelper.isEmpty(uri)) {
                signUri = Uri.parse(uri);
                bmpSign = ApplicationHelper.getBitmapFromUri(TypeLetterActivity.activity, signUri);
                llSignature.setVisibility(View.VISIBLE);
                ivSign.setImageURI(signUri);
                btnSignature.setVisibility(View.GONE);
                Log.e(TAG, "::>>sign: " + signUri.toString() + "\n<<>>bmp: " + bmpSign);
                // The path is rebuilt to files/signature.png rather than taken from the passed
                // URI, because showSignIMage re-reads and resizes that file.
                this.realPathFromURI = this.activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separatorChar + "signature.png";
                Log.e("TypeLetterActivity", "saveSignatureImage()::>>> " + this.realPathFromURI + "uri " + Uri.parse(this.realPathFromURI));
                if (ApplicationHelper.isStringValid(this.realPathFromURI)) {
                    showSignIMage();
                }

            }
        } else if (from_screen.equals("draft")) {
            draft_data = getIntent().getStringExtra("draft_data");
            doparsingfordraftdata(draft_data);
        }
        edtSubject.setInputType(0x00004001);
        edtNameDesignation.setInputType(0x00004001);
    }


    /**
     * Resets the address list stored in Preferences to an empty list so the address screen starts
     * fresh, then starts AddressesActivity with the letter text and style. If getToList returns
     * null the size log throws, and the catch swallows it before the intent is built.
     */
    private void Submit() {
        Log.e("TypeLetterActivity", "Submit()");
        try {
            if (Preferences.getToList() != null) {
                ArrayList<AddressChildBean> listPdfToScan = new ArrayList<AddressChildBean>();
                listPdfToScan.clear();
                Preferences.setTolist(listPdfToScan);
            }
            Log.e("TypeLetterActivity", "Submit:::>>>getToList size " + Preferences.getToList().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent it = new Intent(activity, AddressesActivity.class);
        it.putExtra("from_screen", "TypeLetter");
        // The draft flow is chosen either when opened from a draft or when a draft id came back
        // from the editing screen.
        if (from_screen.equals("draft") || !ApplicationHelper.isEmpty(draft_id)) {
            it.putExtra("flow", "draft");
        } else {
            it.putExtra("flow", "TypeLetter");
        }
        Bundle extras = new Bundle();
        extras.putString("message", edtMsg.getText().toString());
        extras.putString("subject", edtSubject.getText().toString());
        // edtTo is sent under "greeting" and edtNameDesignation under "closing", the same keys
        // getJsonData and the draft parser use.
        extras.putString("greeting", edtTo.getText().toString());
        extras.putString("closing", edtNameDesignation.getText().toString());
        extras.putString("template_id", template_id);
        extras.putString("template_title", template_title);
        Log.e("TypeLetterActivity", "::>>>template_id: " + template_id + "\ntemplate_title: " + template_title);
        if (from_screen.equals("draft") || !ApplicationHelper.isEmpty(draft_id)) {
            extras.putString("draft_id", this.draft_id);
            extras.putString("stamp", this.showStamp);
            extras.putString("country", this.country);
            extras.putString("city", this.city);
            extras.putString("letter_name", this.letter_name);
        }
        // signUri is read only when a signature path is recorded; the signature steps set signUri
        // alongside realPathFromURI.
        if (ApplicationHelper.isStringValid(this.realPathFromURI))
            extras.putString("signUri", this.signUri.toString());
        // Defaults apply only to empty values; once getJsonData has run, textsize already holds
        // "14", so the "20" here is used only before any payload is built.
        extras.putString("textsize", ApplicationHelper.isStringValid(textsize) ? textsize : "20");
        extras.putString("textstyle", Utils.isEmpty(textstyle) ? "segoeui" : textstyle);
        extras.putString("textcolor", ApplicationHelper.isStringValid(textcolor) ? textcolor : "#000000");
        it.putExtras(extras);
        startActivity(it);


    }

    /**
     * Fills fields from a saved draft. Each getString/getLong throws JSONException when its key is
     * missing, and the single catch then abandons the rest of the parse, so keys read without
     * storing, such as cost_per_page, type and current_date, still have to be present. Subject,
     * greeting, closing, country, city and showStamp are optional because of the has() checks.
     */
    private void doparsingfordraftdata(String result) {
        try {
            JSONObject json_response = new JSONObject(result);
            this.draft_id = json_response.getString("draft_id");
            this.template_id = json_response.getString("template_id");
            this.letter_name = json_response.getString("letter_name");
            json_response.getString("cost_per_page");
            json_response.getString("cost_per_address");
            json_response.getString("type");
            this.template_title = json_response.getString("template_title");
            JSONObject data_json_obj = json_response.getJSONObject("data_json");
            this.message = data_json_obj.getString("message");
            if (data_json_obj.has("subject"))
                this.subject = data_json_obj.getString("subject");
            if (data_json_obj.has("greeting"))
                this.greeting = data_json_obj.getString("greeting");
            if (data_json_obj.has("closing"))
                this.closing = data_json_obj.getString("closing");
            if (data_json_obj.has("country"))
                this.country = data_json_obj.getString("country");
            if (data_json_obj.has("city"))
                this.city = data_json_obj.getString("city");
            if (data_json_obj.has("showStamp"))
                this.showStamp = data_json_obj.getString("showStamp");
            data_json_obj.getLong("current_date");
            Log.e("TypeLetterActivity", "::::>>>>subject: " + this.subject + "closing: " + this.closing + "greeting: " + this.greeting);

            // Only the first attachment object is read, and only its "signature" key; the download
            // runs asynchronously, so the signature appears after parsing finishes.
            if (data_json_obj.has("attachments")) {
                JSONArray attachments_array = data_json_obj.getJSONArray("attachments");
                JSONObject attachment_obj = attachments_array.getJSONObject(0);
                String signature = attachment_obj.getString("signature");
                Log.e(TAG, ":::>>>signature   " + signature);
                new DownloadImage().execute(signature);

            }

            // template_configuration and all four of its keys are required; a missing one ends the
            // parse before the text fields below are set.
            JSONObject config_obj = data_json_obj.getJSONObject("template_configuration");
            this.textsize = config_obj.getString("text_size");
            this.textcolor = config_obj.getString("text_color");
            this.textstyle = config_obj.getString("text_font_style");
            config_obj.getString("text_background_color");
            // Strips the file extension, for example "segoeui.ttf" becomes "segoeui", which
            // matches the names onResume maps to font assets and to which getJsonData appends
            // ".ttf" again. A name without "." makes indexOf return -1, substring throws, and the
            // fields below stay unset.
            this.textstyle = this.textstyle.substring(0, this.textstyle.indexOf("."));
            Log.e("TypeLetterActivity", ":::>>>result   " + this.textstyle);
            this.edtSubject.setText(this.subject);
            this.edtNameDesignation.setText(this.closing);
            this.edtTo.setText(this.greeting);
            // Sets the size in dip from a float parse here, while onResume later parses the same
            // string as an integer and applies it in sp.
            this.edtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(this.textsize));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the draft's signature on a background thread and, back on the main thread, saves it
     * as files/signature.png and shows it in place of the signature button.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = "DownloadImage";

        /**
         * Returns null when opening, reading or decoding fails, since the exception is only
         * logged.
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
            Bitmap icon = downloadImageBitmap(params[0]);
            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.e(TAG, ":::>>result: " + result);
            try {

                File dir_file = TypeLetterActivity.this.getBaseContext().getFilesDir();
                TypeLetterActivity.this.signUri = ApplicationHelper.writeBitmapToFile(result, dir_file.getAbsolutePath(), "signature.png");
                if (TypeLetterActivity.this.signUri == null || TextUtils.isEmpty(TypeLetterActivity.this.signUri.toString())) {
                    Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK Resized image not found !!!");
                    ApplicationHelper.showToast(activity, "Resized image not found !!!");
                    return;
                }

                llSignature.setVisibility(View.VISIBLE);
                btnSignature.setVisibility(View.GONE);
                ivSign.setImageURI(null);
                ivSign.setImageURI(TypeLetterActivity.this.signUri);
                bmpSign = ApplicationHelper.getBitmapFromUri(TypeLetterActivity.this.activity, TypeLetterActivity.this.signUri);
                // Recording the URI string as the signature path makes getJsonData report
                // sign_flag "1" and Submit forward signUri.
                TypeLetterActivity.this.realPathFromURI = TypeLetterActivity.this.signUri.toString();
                setAttachmentsInMapList("signature", TypeLetterActivity.this.signUri.toString());

            } catch (Exception e) {
                Log.i(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK exception : " + e.getLocalizedMessage());
                e.printStackTrace();
            }

        }
    }


    /**
     * Binds the views and routes their clicks to onClick; the two text filters restrict what can
     * be typed into the greeting and closing fields.
     */
    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivSign = (ImageView) findViewById(R.id.ivSign);
        tvNext = (TextView) findViewById(R.id.tvNext);
        edtTo = (EditText) findViewById(R.id.edtTo);
        edtSubject = (EditText) findViewById(R.id.edtSubject);
        edtMsg = (EditText) findViewById(R.id.edtMsg);
        edtNameDesignation = (EditText) findViewById(R.id.edtNameDesignation);

        llLetter = (LinearLayout) findViewById(R.id.llLetter);
        llSignature = (LinearLayout) findViewById(R.id.llSignature);
        btnSignature = (Button) findViewById(R.id.btnSignature);

        ivBack.setOnClickListener(this);
        ivSign.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        edtMsg.setOnClickListener(this);
        btnSignature.setOnClickListener(this);
        llLetter.setOnClickListener(this);

        // Accepts an inserted chunk only if every character is a letter, digit or space; otherwise
        // the whole chunk is dropped, so pasting "Dear Sir," inserts nothing because of the comma.
        // An empty source is a deletion and passes.
        edtNameDesignation.setFilters(new InputFilter[]
                {
                        new InputFilter()
                        {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                            {
                                if (source.equals("")) { // for backspace
                                    return source;
                                }
                                if (source.toString().matches("[a-zA-Z0-9 ]+")) {
                                    return source;
                                }
                                return "";
                            }
                        }
                });

        // Same rule for the greeting field: "John 2" is accepted, "John!" is rejected as a whole.
        edtTo.setFilters(new InputFilter[]
                {
                        new InputFilter() {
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
                        }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.edtMsg:
                moveToNextScreen();
                break;
            case R.id.llLetter:
                moveToNextScreen();
                break;

            case R.id.btnSignature:
                openSignDialog();
                break;
            case R.id.ivSign:
                openSignDialog();
                break;
            case R.id.tvNext:
                // Requires a message that is non-blank after trimming before going further.
                if (!Utils.isEmpty(edtMsg.getText().toString().trim()) && edtMsg.length() > 0) {
                    String user_id = Preferences.getUserId();
                    // With no stored user id the letter goes straight to preview in "Skip" mode; a
                    // signed-in user is asked to choose email or post.
                    if (user_id == null) {
                        Log.e("TypeLetterActivity", "::>>txtcolor: " + textcolor + "\ntxtstyle: " + textstyle + "\ntxtcolor: " + textcolor);

                        Intent it = new Intent(activity, LetterPreviewActivity.class);
                        it.putExtra("from_screen", "Skip");
                        it.putExtra("flow", "TL");
                        it.putExtra("template_id", template_id);
                        it.putExtra("template_title", template_title);
                        // getJsonData rebuilds the payload and assigns it to data_json before the
                        // ternary reads the field, so the fresh payload is passed, or null if the
                        // build failed.
                        it.putExtra("data_json", ApplicationHelper.isStringValid(getJsonData(this.data_json)) ? data_json : null);
                        Log.e("TypeLetterActivity", "::>>template_id: " + template_id + "\ntemplate_title: " + template_title + "\njson: " + data_json);
                        startActivity(it);
                    } else {
                        showDialogOfViaType();
                    }
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), "Please enter Message...!");
                }
                break;

        }
    }

    /**
     * Hands the current state to the text-editing screen; the message comes from the message
     * field, which that screen sends back as the "message" extra on return.
     */
    private void moveToNextScreen() {
        Intent it = new Intent(activity, AddTextForLetterPostActivity.class);
        it.putExtra("from_screen", "TypeLetter");
        it.putExtra("template_id", template_id);
        it.putExtra("template_title", template_title);
        if (ApplicationHelper.isStringValid(textsize))
            it.putExtra("textsize", textsize);
        if (ApplicationHelper.isStringValid(textstyle))
            it.putExtra("textstyle", textstyle);
        if (ApplicationHelper.isStringValid(textcolor))
            it.putExtra("textcolor", textcolor);
        if (ApplicationHelper.isStringValid(message))
            it.putExtra("message", message);
        if (ApplicationHelper.isStringValid(edtTo.getText().toString()))
            it.putExtra("to", edtTo.getText().toString());
        if (ApplicationHelper.isStringValid(edtSubject.getText().toString()))
            it.putExtra("subject", edtSubject.getText().toString());
        if (ApplicationHelper.isStringValid(edtNameDesignation.getText().toString()))
            it.putExtra("name_designation", edtNameDesignation.getText().toString());
        // Always puts the extra, using "" when there is no signature, and the receiving onCreate
        // treats "" as "no signature".
        it.putExtra("signUri", ApplicationHelper.isStringValid(String.valueOf(signUri)) ? signUri.toString() : "");
        if (ApplicationHelper.isStringValid(draft_id))
            it.putExtra("draft_id", draft_id);
        if (ApplicationHelper.isStringValid(letter_name))
            it.putExtra("letter_name", letter_name);
        startActivity(it);
    }

    /**
     * Builds a borderless dialog at 90% of screen width, for example 1080 px gives 972 px, and
     * wires Clear, Continue and Close.
     */
    private void openSignDialog() {
        int screen_width = getResources().getDisplayMetrics().widthPixels;
        int dialog_width = (int) ((double) screen_width * 0.90);
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_signature_box);
        pDialog.getWindow().setLayout(dialog_width, LinearLayout.LayoutParams.WRAP_CONTENT);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        signature_pad = (SignaturePad) pDialog.findViewById(R.id.signature_pad);
        llSign = (LinearLayout) pDialog.findViewById(R.id.llSign);
        btnClear = (Button) pDialog.findViewById(R.id.btnClear);
        btnContinue = (Button) pDialog.findViewById(R.id.btnContinue);
        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);

        // Preloads the previous signature bitmap so the user edits it instead of starting blank.
        if (ApplicationHelper.isStringValid(String.valueOf(bmpSign))) {
            Log.e("TypeLetterActivity", ":::>>>bmpSign: " + bmpSign);
            signature_pad.setSignatureBitmap(bmpSign);
        }

        signature_pad.setDrawingCacheEnabled(true);
        signature_pad.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Only onSigned changes state: it marks that a stroke was drawn so Continue will save the
        // pad.
        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                Log.e("TypeLetterActivity", "::>>>onStartSigning()");
            }

            @Override
            public void onSigned() {
                sign_flag = 1;
                Log.e("TypeLetterActivity", ":::>>>onSigned()");
            }

            @Override
            public void onClear() {
                Log.e("TypeLetterActivity", ":::>>>onClear()");
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signature_pad.clear();
                sign_flag = 0;
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TypeLetterActivity", "::>>>>btnContinue clicked.... " + sign_flag);

                // Continue with no new stroke removes the signature completely: bitmap, path, URI
                // and map entry are cleared and the signature button comes back.
                if (sign_flag == 1) {

                    // Saving runs first because it writes signature.png and sets signUri, which
                    // the preview and later payload builds rely on.
                    saveSignatureImage();

                    llSignature.setVisibility(View.VISIBLE);
                    ivSign.setImageBitmap(signature_pad.getSignatureBitmap());
                    bmpSign = signature_pad.getSignatureBitmap();
                    btnSignature.setVisibility(View.GONE);
                } else {
                    sign_flag = 0;
                    bmpSign = null;
                    realPathFromURI=null;
                    signUri = null;
                    if (map_list_attachments != null)
                        map_list_attachments.remove("signature");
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
     * Returns a newWidth by newHeight bitmap with the source stretched to fill it. The source is
     * drawn centred at its own size and the canvas matrix scales it about the centre; for example
     * a 200x100 source into 800x400 is drawn at (300,150) and scaled by 4 on both axes, covering
     * the whole target.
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
     * Renders the signature container at the pad's size into a bitmap, writes it as PNG to the
     * private file signature.png, then lets showSignIMage resize and record it. Any exception is
     * printed and leaves the existing signature state unchanged.
     */
    private void saveSignatureImage() {
        try {
            View part_a = llSign.getChildAt(0);
            Log.e("TypeLetterActivity", "::>>> " + llSign.getChildAt(0).getWidth() + "::" + llSign.getChildAt(0).getHeight());
            // A 200x100 base that BITMAP_RESIZER stretches to the pad's pixel size; llSign is then
            // drawn over it.
            Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            int width = signature_pad.getWidth();
            int height = signature_pad.getHeight();
            Bitmap bitmap1 = BITMAP_RESIZER(bitmap, width, height);
            Canvas c = new Canvas(bitmap1);
            // Lays the container out at its first child's bounds so draw() renders it at that size
            // onto the canvas.
            llSign.layout(part_a.getLeft(), part_a.getTop(), part_a.getRight(), part_a.getBottom());

            llSign.draw(c);
            if (bitmap1 != null) {
                try {


                    FileOutputStream out = openFileOutput("signature.png", Context.MODE_PRIVATE);

                    bitmap1.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    Log.e("TypeLetterActivity", "createImage() absolute -> " + getFilesDir().getAbsolutePath());
                    Log.e("TypeLetterActivity", "createImage() canonical -> " + getFilesDir().getCanonicalPath());
                    Log.e("TypeLetterActivity", "createImage() path -> " + getFilesDir().getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The bitmap is recycled only after compress has written it; it must not be used
                // after this point.
                bitmap1.recycle();
                // The path must match the file written above, because showSignIMage reads it back
                // from this location.
                realPathFromURI = this.activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separatorChar + "signature.png";
                Log.e("TypeLetterActivity", "saveSignatureImage()::>>> " + realPathFromURI + "uri " + Uri.parse(realPathFromURI));
                if (ApplicationHelper.isStringValid(realPathFromURI)) {
                    showSignIMage();
                }
                // Uses the signUri that showSignIMage set; if that method returned early, signUri
                // may be null here and the outer catch absorbs the failure.
                setAttachmentsInMapList("signature", signUri.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put replaces any earlier value for the same key, so at most one signature entry exists.
     */
    private void setAttachmentsInMapList(String key, String value) {
        Log.i(TAG, "setAttachmentsInMapList()");
        if (map_list_attachments == null)
            map_list_attachments = new HashMap<String, String>();
        map_list_attachments.put(key, value);
        Log.e(TAG, "::::>>>>setAttachmentsInMapList " + key + "<>" + value);
    }

    /**
     * Applies the chosen typeface to message, greeting and subject; the closing field keeps its
     * own typeface.
     */
    private void setfont(Typeface tf) {
        edtMsg.setTypeface(tf);
        edtTo.setTypeface(tf);
        edtSubject.setTypeface(tf);
    }

    /**
     * Delivery choice dialog: email goes straight to preview with via_type "email", post goes
     * through Submit to choose addresses, and cancel or close only dismiss.
     */
    private void showDialogOfViaType() {
        int screen_width = getResources().getDisplayMetrics().widthPixels;
        int dialog_width = (int) ((double) screen_width * 0.90);
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_via_email_post);
        pDialog.getWindow().setLayout(dialog_width, LinearLayout.LayoutParams.WRAP_CONTENT);
        pDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        pDialog.show();

        btnViaEmail = (Button) pDialog.findViewById(R.id.btnViaEmail);
        btnViaPost = (Button) pDialog.findViewById(R.id.btnViaPost);
        btnCancel = (Button) pDialog.findViewById(R.id.btnCancel);
        imgClose = (ImageButton) pDialog.findViewById(R.id.ibtnClose);

        btnViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, LetterPreviewActivity.class);
                it.putExtra("from_screen", "TypeLetter");
                if (from_screen.equals("draft") || !ApplicationHelper.isEmpty(draft_id)) {
                    it.putExtra("flow", "draft");
                    it.putExtra("letter_name", letter_name);
                    it.putExtra("draft_id", draft_id);
                } else {
                    it.putExtra("flow", "TypeLetter");
                }
                it.putExtra("template_id", template_id);
                it.putExtra("template_title", template_title);
                // As in onClick, getJsonData refreshes data_json before it is read, so the preview
                // receives the latest payload or null.
                it.putExtra("data_json", ApplicationHelper.isStringValid(getJsonData(data_json)) ? data_json : null);
                it.putExtra("via_type", "email");
                startActivity(it);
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
     * Turns the saved path into a URI, resolves it through getRealPathFromURI, loads the image and
     * scales it to a fixed 230x100, then overwrites signature.png and reloads the image view. The
     * aspect ratio is not kept: a 972x500 pad drawing becomes 230x100. A missing path or a failed
     * resolve shows a toast and returns before anything is recorded.
     */
    private void showSignIMage() {
        if (TextUtils.isEmpty(this.realPathFromURI)) {
            Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK signImageUri null or empty !!");
            ApplicationHelper.showToast(this.activity, "Image not found !!!");
            return;
        }
        this.signUri = Uri.parse(realPathFromURI);
        TypeLetterActivity.this.signUri = Uri.parse(ApplicationHelper.getRealPathFromURI(TypeLetterActivity.this.activity, signUri));
        if (this.signUri == null || TextUtils.isEmpty(this.signUri.toString())) {
            Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK signimageuri Image not found !!");
            ApplicationHelper.showToast(this.activity, "Image not found !!!");
            return;
        }

        try {
            Bitmap bmp_org = ApplicationHelper.getBitmapFromUri(TypeLetterActivity.this.activity, this.signUri);
            // Fixed output size for the signature; the filter flag smooths the scaling.
            Bitmap bmp_resized = Bitmap.createScaledBitmap(bmp_org, 230, 100, true);
            TypeLetterActivity.this.signUri = ApplicationHelper.writeBitmapToFile(bmp_resized, getBaseContext().getFilesDir().getAbsolutePath(), "signature.png");
            if (TypeLetterActivity.this.signUri == null || TextUtils.isEmpty(TypeLetterActivity.this.signUri.toString())) {
                Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK Resized image not found !!!");
                ApplicationHelper.showToast(this.activity, "Resized image not found !!!");
                return;
            }
            // Clearing first makes the ImageView reload, because setting the same URI again would
            // not re-read the rewritten file.
            TypeLetterActivity.this.ivSign.setImageURI(null);
            TypeLetterActivity.this.ivSign.setImageURI(TypeLetterActivity.this.signUri);
        } catch (Exception e) {
            Log.i(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK exception : " + e.getLocalizedMessage());
            e.printStackTrace();
        }


        // The attachment is recorded only when a URI survived the steps above, so getJsonData
        // lists it only after a successful save.
        if (TypeLetterActivity.this.signUri != null && !TextUtils.isEmpty(TypeLetterActivity.this.signUri.toString())) {
            Log.e(TAG, ":::>>>>>temp1 " + TypeLetterActivity.this.signUri.toString());
            setAttachmentsInMapList("signature", TypeLetterActivity.this.signUri.toString());
        }

    }

    /**
     * Resets the signature views and path while leaving the screen; super already finishes the
     * activity and finish() is called again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.realPathFromURI = null;
        llSignature.setVisibility(View.GONE);
        ivSign.setImageURI(null);
        btnSignature.setVisibility(View.VISIBLE);
        Log.e(TAG, ":::>>>realPathFromURI " + this.realPathFromURI);
        finish();
    }

    /**
     * Re-applies colour, text, size and font to the views each time the screen returns to the
     * foreground. Only NumberFormatException is caught, so a non-integer size such as "14.5" stops
     * the method before fonts are set, while an unparsable colour string is not caught here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activity = TypeLetterActivity.this;
        try {
            Typeface tf;
            if (ApplicationHelper.isStringValid(textcolor)) {
                edtTo.setTextColor(Color.parseColor(textcolor));
                edtSubject.setTextColor(Color.parseColor(textcolor));
                edtMsg.setTextColor(Color.parseColor(textcolor));
            }
            if (ApplicationHelper.isStringValid(message)) {
                edtMsg.setGravity(Gravity.LEFT | Gravity.TOP);
                edtMsg.setText(message);
            }
            if (ApplicationHelper.isStringValid(to))
                edtTo.setText(to);
            if (ApplicationHelper.isStringValid(subject))
                edtSubject.setText(subject);
            if (ApplicationHelper.isStringValid(name_designation))
                edtNameDesignation.setText(name_designation);
            if (ApplicationHelper.isStringValid(textsize)) {
                // The single-argument setTextSize uses scaled-pixel units, so "20" gives 20sp.
                edtMsg.setTextSize(Integer.parseInt(textsize));
                edtTo.setTextSize(Integer.parseInt(textsize));
                edtSubject.setTextSize(Integer.parseInt(textsize));
            }
            if (ApplicationHelper.isStringValid(textstyle)) {
                Log.e(TAG, "ONResume:::>>teststyle: " + textstyle);
                // Each known style name maps to font/<name>.ttf in assets; a name outside this
                // list leaves the current typeface.
                if (textstyle.equals("arial")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/arial.ttf");
                    Log.e(TAG, "tf :> " + tf);
                    setfont(tf);
                } else if (textstyle.equals("arial_black")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/arial_black.ttf");
                    Log.e(TAG, "tf :> " + tf);
                    setfont(tf);
                } else if (textstyle.equals("arial_narrow")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/arial_narrow.ttf");
                    setfont(tf);
                } else if (textstyle.equals("BRADHITC")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/BRADHITC.ttf");
                    setfont(tf);
                } else if (textstyle.equals("brush_script")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/brush_script.ttf");
                    setfont(tf);
                } else if (textstyle.equals("Calibri")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/Calibri.ttf");
                    setfont(tf);
                } else if (textstyle.equals("Chiller")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/Chiller.ttf");
                    setfont(tf);
                } else if (textstyle.equals("freestyle_script")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/freestyle_script.ttf");
                    setfont(tf);
                } else if (textstyle.equals("segoeui")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/segoeui.ttf");
                    setfont(tf);
                } else if (textstyle.equals("squ721Rm")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/squ721Rm.ttf");
                    setfont(tf);
                } else if (textstyle.equals("tomnr")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/tomnr.ttf");
                    setfont(tf);
                } else if (textstyle.equals("Verdana")) {
                    tf = Typeface.createFromAsset(this.activity.getAssets(), "font/Verdana.ttf");
                    setfont(tf);
                }

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds the letter payload from data, or an empty object if data is empty, and overwrites or
     * removes each key so a cleared field disappears rather than staying stale; for example a base
     * with subject "Hi" and an empty subject field ends up with no subject. Missing style values
     * are defaulted and written back to the fields. The result is cached in data_json, or null is
     * returned if any step throws.
     */
    public String getJsonData(String data) {
        Log.e(TAG, "getJsonData() " + data);
        String result = null;
        try {
            JSONObject jsonRequest = null;
            if (ApplicationHelper.isStringValid(data))
                jsonRequest = new JSONObject(data);
            if (jsonRequest == null)
                jsonRequest = new JSONObject();
            if (ApplicationHelper.isStringValid(edtMsg.getText().toString()))
                jsonRequest.put("message", edtMsg.getText().toString());
            else if (jsonRequest.has("message"))
                jsonRequest.remove("message");

            if (ApplicationHelper.isStringValid(edtSubject.getText().toString()))
                jsonRequest.put("subject", edtSubject.getText().toString());
            else if (jsonRequest.has("subject"))
                jsonRequest.remove("subject");

            if (ApplicationHelper.isStringValid(edtTo.getText().toString()))
                jsonRequest.put("greeting", edtTo.getText().toString());
            else if (jsonRequest.has("greeting"))
                jsonRequest.remove("greeting");

            if (ApplicationHelper.isStringValid(edtNameDesignation.getText().toString()))
                jsonRequest.put("closing", edtNameDesignation.getText().toString());
            else if (jsonRequest.has("closing"))
                jsonRequest.remove("closing");

            if (ApplicationHelper.isStringValid(country))
                jsonRequest.put("country", country);
            else if (jsonRequest.has("country"))
                jsonRequest.remove("country");

            if (ApplicationHelper.isStringValid(city))
                jsonRequest.put("city", city);
            else if (jsonRequest.has("city"))
                jsonRequest.remove("city");

            // showStamp is written as "1" here whatever value the draft carried.
            jsonRequest.put("showStamp", "1");

            // cur_date_flag 1 keeps the previously stored current_date; otherwise the clock is
            // read on every build.
            if (this.cur_date_flag == 1) {
                Log.e(TAG, "if cur_date_flag = 1" + this.cur_date_flag);

            } else {
                Calendar calendar = Calendar.getInstance();
                current_date = calendar.getTimeInMillis();
                // milliseconds are stored as seconds
                if (String.valueOf(current_date).length() > 10) {
                    current_date = current_date / 1000;
                }
            }
            if (ApplicationHelper.isStringValid(String.valueOf(current_date)))
                jsonRequest.put("current_date", current_date);
            else if (jsonRequest.has("current_date"))
                jsonRequest.remove("current_date");

            // sign_flag follows the recorded signature path, not the drawing flag, so a downloaded
            // draft signature also counts.
            if (ApplicationHelper.isStringValid(this.realPathFromURI))
                jsonRequest.put("sign_flag", "1");
            else
                jsonRequest.put("sign_flag", "0");

            jsonRequest.put("front_flag", "0");

            // Attachments are always rebuilt from the map, so entries removed from the map do not
            // linger from the base payload.
            if (jsonRequest.has("attachments"))
                jsonRequest.remove("attachments");

            JSONArray jsonAttachments = null;
            if (map_list_attachments != null && !map_list_attachments.isEmpty()) {
                // HashMap iteration order is unspecified; with only the "signature" key the array
                // has one element.
                for (Map.Entry<String, String> entry : map_list_attachments.entrySet()) {
                    String onj_type = entry.getKey();
                    String value = entry.getValue();
                    if (ApplicationHelper.isStringValid(value)) {
                        if (jsonAttachments == null)
                            jsonAttachments = new JSONArray();

                        JSONObject jsonObjImage = new JSONObject();
                        jsonObjImage.put(onj_type, value);

                        jsonAttachments.put(jsonObjImage);
                    }
                }
            }
            if (jsonAttachments != null)
                jsonRequest.put("attachments", jsonAttachments);
            else if (jsonRequest.has("attachments"))
                jsonRequest.remove("attachments");
            Log.e(TAG, "::>>>getJsonAttachmentArray::>>>> " + jsonAttachments);
            // Defaults are stored back into the fields, so later Submit and onResume calls see
            // "segoeui", "#000000" and "14" instead of empty values.
            if (ApplicationHelper.isStringValid(textstyle)) {
                Log.e(TAG, "::>>if");
            } else {
                textstyle = "segoeui";
            }

            if (ApplicationHelper.isStringValid(textcolor)) {
                Log.e(TAG, "::>>if");
            } else {
                textcolor = "#000000";
            }
            if (ApplicationHelper.isStringValid(textsize)) {
                Log.e(TAG, "::>>if");
            } else {
                textsize = "14";
            }
            // The font base name gets ".ttf" appended, reversing the strip done in
            // doparsingfordraftdata, and the background is fixed to white.
            String txt_cofig_json = ApplicationHelper.getTemplateConfigurationJsonData(textsize, textcolor, textstyle + ".ttf", "#FFFFFF");
            JSONObject json_txt_config_obj = new JSONObject(txt_cofig_json);
            jsonRequest.put("template_configuration", json_txt_config_obj.get("template_configuration"));

            result = jsonRequest.toString();
            // Caching the result lets the next call merge onto it and lets callers pass the latest
            // payload on to the next screen.
            data_json = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getJsonData() return " + result);
        return result;
    }
}
