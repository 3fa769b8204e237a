/*
 * Drives the screen where a greeting card is composed: receiver name, greeting, message, closing,
 * sender name and designation, a front picture and a hand-drawn signature. onCreate fills fields
 * from intent extras chosen by the from_screen extra, or from a saved draft's JSON, and asks a
 * server for greeting types to fill the spinner. The card's state lives in shared fields:
 * resultUri for the front picture, realPathFromURI, signUri and bmpSign for the signature, and
 * textsize, textstyle and textcolor for styling. onResume reapplies that styling every time the
 * screen returns. On Next, createJsonforPostCard must run first, because the preview, email and
 * post routes all forward the data_json and attachmentArray it writes.
 */
package com.dorvolor.lettrix.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.common.Utils;
import com.dorvolor.lettrix.model.AddressChildBean;
import com.dorvolor.lettrix.model.OnBoardingBean;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every registered view click comes to onClick, which branches on the view id. The signature
 * dialog and the send-method dialog both reuse the single pDialog field, and each one reassigns it
 * when it opens.
 */
public class GreetingCardActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Log tag for this activity; the two AsyncTask inner classes declare their own tag fields.
     */
    private static final String TAG = "GreetingCardActivity";
    private Activity activity;
    /**
     * sign_flag becomes 1 when the signature pad reports a finished stroke and 0 when it reports a
     * clear; the Continue button reads it. When cur_date_flag is 1, createJsonforPostCard keeps
     * current_date as it is instead of stamping the current time.
     */
    private int cur_date_flag = 0, sign_flag = 0;
    private Context mContext;
    /**
     * Styling values passed between screens as strings. Empty means unset, and
     * createJsonforPostCard then substitutes segoeui, #000000 and 14. textstyle holds a font base
     * name without ".ttf": the JSON builder appends the extension and draft parsing strips it.
     */
    private String textsize = "", textstyle = "", textcolor = "";
    /**
     * from_screen chooses which extras onCreate reads and which flow later screens get; message is
     * the body text that the text editor screen or a draft supplies.
     */
    private String from_screen, message = "";
    private String template_id, template_title;
    private String greeting_message, receiver_name, greeting, SenderName, SenderDesign, sincerely;
    /**
     * realPathFromURI is the signature's location as a string, and a non-empty value is what marks
     * the card as signed; attachmentArray and data_json are the JSON strings built by
     * createJsonforPostCard and forwarded to later screens.
     */
    private String realPathFromURI, attachmentArray, data_json, str_json_data;
    /**
     * resultUri is the front picture's location, and createJsonforPostCard treats null or an empty
     * Uri as no picture; signUri is the signature image shown in ivSign.
     */
    private Uri resultUri, signUri;
    /**
     * Last accepted signature bitmap, put back into the pad when the signature dialog opens again.
     */
    private Bitmap bmpSign;
    /**
     * Shared by openSignDialog and showDialogOfViaType, so it refers to whichever of the two
     * dialogs opened last.
     */
    private Dialog pDialog;
    /**
     * country, city and showStamp are filled only by draft parsing and forwarded by Submit for the
     * draft flow; filePath is set by saveToInternalStorage before the customize screen is started.
     */
    private String uri, uriSign, country, city, filePath, draft_data, showStamp, via_type, letter_name, receiver, draft_id;
    /**
     * attachmentsDownloadUri is the file URI of a front picture downloaded for a draft, and
     * saveImage also copies it into resultUri.
     */
    private Uri selectedImageUri, attachmentsDownloadUri;
    private ImageView ivBack, ivGreetingcard, ivSign;
    private LinearLayout llGreeting, llImage, llSignature, llImageGreetingcard, llSign;
    private Spinner spGreetingMsg;
    private EditText edtRecieverName, edtGreeting, edtSincerely, edtName, edtDesignation;
    private EditText edtMsg;
    private SignaturePad signature_pad;
    private TextView tvNext, tvHintMsg;
    private Button btnSignature, btnClear, btnContinue, btnViaEmail, btnViaPost;
    private ImageButton imgClose;
    private ProgressDialog progressDialog;
    /**
     * Card date in seconds since the epoch, after the conversion in createJsonforPostCard.
     */
    private long current_date;
    /**
     * Parallel lists filled together by retrieve_greetings: index i of spinnerlist is the
     * type_name of the bean at index i of actuallist, which lets a spinner position be matched
     * back to a bean.
     */
    private ArrayList<String> spinnerlist = new ArrayList<>();
    private ArrayList<OnBoardingBean> actuallist = new ArrayList<>();
    /**
     * Created on first use by setAttachmentsInMapList; the keys used are front_page and signature,
     * and a later put replaces the earlier value for the same key.
     */
    private HashMap<String, String> map_list_attachments;

    /**
     * Builds the screen, then loads its state according to the from_screen extra, which must be
     * present because every branch calls equals on it. After the branch, input types and touch
     * handling are set, and the greeting types are requested only when the network is available.
     */
    @Override
    @RequiresApi(api = 23)
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greeting_card);
        activity = this;
        mContext = this;

        findViews();
        from_screen = getIntent().getStringExtra("from_screen");
        Log.e(TAG, "::>>>>from_screen " + from_screen);

        // Fresh start from template choice: only the template identity is known, and every field
        // stays empty.
        if (from_screen.equals("ChooseTemplate"))
        {
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            Log.e(TAG, ":::>>>>from_screen " + from_screen + "\n" + template_id);
        }
        else if (from_screen.equals("AddTextForLetter"))
        {
            // Return from the text editor: the values come back under the same keys that
            // moveToAddTextScreen puts on its intent, so the screen rebuilds the card as it was
            // before it left.
            textsize = getIntent().getStringExtra("textsize");
            textstyle = getIntent().getStringExtra("textstyle");
            textcolor = getIntent().getStringExtra("textcolor");
            message = getIntent().getStringExtra("message");
            greeting_message = getIntent().getStringExtra("greeting_message");
            receiver_name = getIntent().getStringExtra("receiver_name");
            greeting = getIntent().getStringExtra("greeting");
            SenderName = getIntent().getStringExtra("SenderName");
            SenderDesign = getIntent().getStringExtra("SenderDesign");
            sincerely = getIntent().getStringExtra("sincerely");
            uri = getIntent().getStringExtra("resultUri");
            uriSign = getIntent().getStringExtra("signUri");

            // draft_id and letter_name are read only when present, so a card that started as a
            // draft keeps its draft identity across the round trip.
            if (getIntent().hasExtra("draft_id"))
            {
                draft_id = getIntent().getStringExtra("draft_id");
            }
            if (getIntent().hasExtra("letter_name"))
            {
                letter_name = getIntent().getStringExtra("letter_name");
            }

            // edtMsg is not filled here; onResume shows message and hides the hint whenever
            // message is non-empty.
            edtSincerely.setText(sincerely);
            Log.e(TAG, "Next Path Set" + uri);
            edtName.setText(SenderName);
            edtDesignation.setText(SenderDesign);
            edtGreeting.setText(greeting);
            edtRecieverName.setText(receiver_name);
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            Log.e(TAG, "::>>>>template_id: " + template_id);

            // moveToAddTextScreen sends an empty string when there is no picture, and this check
            // keeps resultUri null in that case so the placeholder layout stays visible.
            if (ApplicationHelper.isStringValid(uri))
            {
                resultUri = Uri.parse(uri);
                Bitmap bitmap = null;
                bitmap = ApplicationHelper.getBitmapFromUri(mContext, resultUri);
                ivGreetingcard.setImageBitmap(bitmap);

                ivGreetingcard.setVisibility(View.VISIBLE);
                llImageGreetingcard.setVisibility(View.GONE);
            }

            // Copying the URI into realPathFromURI makes createJsonforPostCard write sign_flag 1
            // and include the signature in the attachment object.
            if (ApplicationHelper.isStringValid(uriSign))
            {
                signUri = Uri.parse(uriSign);
                realPathFromURI = String.valueOf(signUri);
                llSignature.setVisibility(View.VISIBLE);
                btnSignature.setVisibility(View.GONE);

                // ImageView skips reloading when it is given the same URI again, and signature.png
                // is rewritten at a fixed path, so clearing first forces the new file to be read.
                ivSign.setImageURI(null);
                ivSign.setImageURI(signUri);
            }
        }
        else if (from_screen.equals("draft"))
        {
            // A draft arrives as one JSON string; doparsingfordraftdata fills the fields and views
            // and starts the picture downloads.
            draft_data = getIntent().getStringExtra("draft_data");
            doparsingfordraftdata(draft_data);
        }
        else if (from_screen.equals("Customize"))
        {
            // Return from the customize screen, with the same keys that onActivityResult puts on
            // its intent to that screen.
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            textsize = getIntent().getStringExtra("textsize");
            textstyle = getIntent().getStringExtra("textstyle");
            textcolor = getIntent().getStringExtra("textcolor");
            message = getIntent().getStringExtra("message");
            greeting_message = getIntent().getStringExtra("greeting_message");
            receiver_name = getIntent().getStringExtra("receiver_name");
            greeting = getIntent().getStringExtra("greeting");
            SenderName = getIntent().getStringExtra("SenderName");
            SenderDesign = getIntent().getStringExtra("SenderDesign");
            sincerely = getIntent().getStringExtra("sincerely");
            uri = getIntent().getStringExtra("resultUri");
            uriSign = getIntent().getStringExtra("signUri");
            if (getIntent().hasExtra("draft_id"))
            {
                draft_id = getIntent().getStringExtra("draft_id");
            }
            if (getIntent().hasExtra("letter_name"))
            {
                letter_name = getIntent().getStringExtra("letter_name");
            }

            // resultUri is parsed before the validity check; an empty extra gives a Uri whose
            // string is empty, which compares equal to Uri.EMPTY, so createJsonforPostCard still
            // treats it as no picture.
            resultUri = Uri.parse(uri);

            edtRecieverName.setText(receiver_name);
            edtGreeting.setText(greeting);
            edtMsg.setText(message);
            edtSincerely.setText(sincerely);
            edtName.setText(SenderName);
            edtDesignation.setText(SenderDesign);

            if (ApplicationHelper.isStringValid(uri))
            {
                // Unlike the text editor branch, the value is read as a file path and wrapped with
                // Uri.fromFile rather than decoded from a content URI.
                ivGreetingcard.setImageURI(Uri.fromFile(new File(uri)));
                ivGreetingcard.setVisibility(View.VISIBLE);
                llImageGreetingcard.setVisibility(View.GONE);
                Log.e(TAG, "::::>>>resultUri: " + resultUri);
            }

            if (ApplicationHelper.isStringValid(uriSign))
            {
                signUri = Uri.parse(uriSign);
                realPathFromURI = String.valueOf(signUri);
                llSignature.setVisibility(View.VISIBLE);
                btnSignature.setVisibility(View.GONE);

                ivSign.setImageURI(null);
                ivSign.setImageURI(signUri);
                Log.e(TAG, "::::>>>signUri: " + signUri);
            }
        }

        // Capitalizes the first letter of sentences in the single-line text fields.
        edtRecieverName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtGreeting.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtSincerely.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtDesignation.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // A view keeps only one touch listener, so this one replaces those set on edtMsg in
        // findViews. While the message field has focus, the scrolling parent is told not to steal
        // its gestures, and returning false lets the field still handle the touch itself.
        edtMsg.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (edtMsg.hasFocus())
                {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK)
                    {
                        // A scroll action hands interception back to the parent and consumes the
                        // event.
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });

        // With no network the spinner stays empty, so getSelectedItem returns null and the code
        // that reads it falls back to greeting_message.
        if (Utils.isNetworkAvailable(activity, true, false))
            retrieve_greetings();
        else
            Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.network_alert));
    }

    /**
     * Binds the layout views, registers this activity as the click listener, and attaches the
     * spinner listener, touch listeners and character filters.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void findViews()
    {
        spGreetingMsg = (Spinner) findViewById(R.id.spGreetingMsg);
        edtRecieverName = (EditText) findViewById(R.id.edtRecieverName);
        edtGreeting = (EditText) findViewById(R.id.edtGreeting);
        edtSincerely = (EditText) findViewById(R.id.edtSincerely);
        edtName = (EditText) findViewById(R.id.edtName);
        edtDesignation = (EditText) findViewById(R.id.edtDesignation);
        edtMsg = (EditText) findViewById(R.id.edtMsg);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvHintMsg = (TextView) findViewById(R.id.tvHintMsg);
        llImage = (LinearLayout) findViewById(R.id.llImage);
        llSignature = (LinearLayout) findViewById(R.id.llSignature);
        llImageGreetingcard = (LinearLayout) findViewById(R.id.llImageGreetingcard);
        llGreeting = (LinearLayout) findViewById(R.id.llGreeting);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivGreetingcard = (ImageView) findViewById(R.id.ivGreetingcard);
        ivSign = (ImageView) findViewById(R.id.ivSign);
        btnSignature = (Button) findViewById(R.id.btnSignature);

        llImage.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivSign.setOnClickListener(this);
        llGreeting.setOnClickListener(this);
        edtMsg.setOnClickListener(this);
        btnSignature.setOnClickListener(this);
        ivGreetingcard.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvHintMsg.setOnClickListener(this);

        // Holds off parent interception for the length of a gesture and releases it on ACTION_UP;
        // the later setOnTouchListener calls replace this listener.
        edtMsg.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Keeps greeting_message equal to the chosen type name, including the selection
        // retrieve_greetings makes after it loads the types.
        spGreetingMsg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                String value = spGreetingMsg.getSelectedItem().toString();
                greeting_message = value;

                Log.e(TAG, "::>>>value: " + value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Accepts only ASCII letters, digits and spaces. An empty source, as sent by a deletion,
        // passes through. Any inserted chunk that holds another character is dropped as a whole:
        // typing "Dr." keeps "Dr", while pasting "A-B" inserts nothing.
        edtName.setFilters(new InputFilter[]{new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                if (source.equals(""))
                { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z0-9 ]+"))
                {
                    return source;
                }
                return "";
            }
        }});
        // Same character rule as the sender name field.
        edtDesignation.setFilters(new InputFilter[]{new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                if (source.equals(""))
                { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z0-9 ]+"))
                {
                    return source;
                }
                return "";
            }
        }});

        // Asks the parent not to intercept on every touch and never releases that request.
        edtMsg.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                edtMsg.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Handles clicks for the views registered in findViews. The message body is never edited in
     * place here: the message field, its hint and the greeting container all open the text editor
     * screen instead.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = null;

        switch (v.getId())
        {
            case R.id.ivBack:
                finish();
                break;

            case R.id.llImage:
                // The front picture comes from the device (cropped) or from the server.
                selectImage();
                break;

            // The button and the shown signature image open the same dialog, so an existing
            // signature can be redrawn or removed.
            case R.id.btnSignature:
            case R.id.ivSign:
                openSignDialog();
                break;

            case R.id.edtMsg:
            case R.id.llGreeting:
            case R.id.tvHintMsg:
                moveToAddTextScreen();
                break;

            case R.id.ivGreetingcard:
                // With no front picture yet, the uri extra is parsed and cropped, and it is
                // recorded under front_page in the attachment map before the crop result arrives;
                // otherwise cropping starts from selectedImageUri.
                if (resultUri == null)
                {
                    resultUri = Uri.parse(uri);
                    // Crops at a 6:4 ratio to JPEG; the result comes back through onActivityResult
                    // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(resultUri)
                            .setAspectRatio(6, 4)
                            .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setActivityMenuIconColor(R.color.colorPrimary)
                            .start(activity);
                    Log.e(TAG, "@@__ resultUri if>> " + resultUri);
                    setAttachmentsInMapList("front_page", resultUri.toString());
                    break;
                }
                CropImage.activity(selectedImageUri)
                        .setAspectRatio(6, 4)
                        .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setActivityMenuIconColor(R.color.colorPrimary)
                        .start(activity);
                break;

            case R.id.tvNext:
                // The card can go ahead only if the message is not empty after trimming; the other
                // fields may be blank.
                String strType = String.valueOf(spGreetingMsg.getSelectedItemPosition());
                String strRecName = edtRecieverName.getText().toString().trim();
                String strGreet = edtGreeting.getText().toString().trim();
                String strMsg = edtMsg.getText().toString().trim();
                String strSincerly = edtSincerely.getText().toString().trim();
                String strName = edtName.getText().toString().trim();
                String strDeig = edtDesignation.getText().toString().trim();

                Log.e(TAG, ":::>>>resulturi " + resultUri + "::>>> " + realPathFromURI);

                if (TextUtils.isEmpty(strMsg))
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_msg));
                else
                {
                    // Both routes below forward data_json and attachmentArray, so the JSON is
                    // rebuilt first from the current field values.
                    createJsonforPostCard();

                    // With no stored user id, the card goes to the preview as "Skip" with flow
                    // "GC". A signed-in user chooses email (preview) or post (Submit).
                    if (Preferences.getUserId() == null)
                    {
                        intent = new Intent(activity, GreetingCardPreviewActivity.class);
                        intent.putExtra("from_screen", "Skip");
                        intent.putExtra("flow", "GC");
                        intent.putExtra("template_id", template_id);
                        intent.putExtra("template_title", template_title);
                        intent.putExtra("data_json", data_json);
                        intent.putExtra("attachmentArray", attachmentArray);

                        Log.e(TAG, "::>>template_id: " + template_id + "\njson: " + data_json + "\nattachmentArray: " + attachmentArray);

                        startActivity(intent);
                    }
                    else
                    {
                        // A signed-in user picks email or post in a dialog, and both of its
                        // buttons read the JSON built above.
                        showDialogOfViaType();
                    }
                }
                break;
        }
    }

    /**
     * Receives the cropper's result. On success the picture is decoded and shown, a PNG copy is
     * written through saveToInternalStorage, and the whole card state moves to the customize
     * screen, so each successful crop leaves this screen. The extras use the same keys that
     * onCreate reads in its Customize branch.
     */
    @Override
    @SuppressLint("LongLogTag")
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK)
            {
                Log.e(TAG, "::>>>>>resultcode == RESULT_OK");

                resultUri = result.getUri();
                Log.e(TAG, "::>> if enter in requestcode");
                Bitmap bitmap = ApplicationHelper.getBitmapFromUri(mContext, resultUri);
                ivGreetingcard.setImageBitmap(bitmap);
                ivGreetingcard.setVisibility(View.VISIBLE);
                llImageGreetingcard.setVisibility(View.GONE);

                Log.e(TAG, ":::>>resultUri: " + resultUri);

                // Must run before the intent is built, because it sets filePath, which the next
                // line forwards.
                saveToInternalStorage(bitmap);

                Intent intent = new Intent(activity, NewCustomizeActivity.class);
                intent.putExtra("from_screen", "GreetingCard");
                intent.putExtra("filePath", filePath);
                intent.putExtra("template_id", template_id);
                intent.putExtra("template_title", template_title);
                // Takes the spinner's selection when the types have loaded, and greeting_message
                // otherwise.
                intent.putExtra("greeting_msg", spGreetingMsg.getSelectedItem() != null ? spGreetingMsg.getSelectedItem().toString() : greeting_message);

                if (ApplicationHelper.isStringValid(textsize))
                    intent.putExtra("textsize", textsize);
                if (ApplicationHelper.isStringValid(textstyle))
                    intent.putExtra("textstyle", textstyle);
                if (ApplicationHelper.isStringValid(textcolor))
                    intent.putExtra("textcolor", textcolor);
                if (ApplicationHelper.isStringValid(message))
                    intent.putExtra("message", message);
                if (ApplicationHelper.isStringValid(greeting_message))
                    intent.putExtra("greeting_message", greeting_message);
                if (ApplicationHelper.isStringValid(edtRecieverName.getText().toString()))
                    intent.putExtra("receiver_name", edtRecieverName.getText().toString());
                if (ApplicationHelper.isStringValid(edtGreeting.getText().toString()))
                    intent.putExtra("greeting", edtGreeting.getText().toString());
                if (ApplicationHelper.isStringValid(edtSincerely.getText().toString()))
                    intent.putExtra("sincerely", edtSincerely.getText().toString());
                if (ApplicationHelper.isStringValid(edtName.getText().toString()))
                    intent.putExtra("SenderName", edtName.getText().toString());
                if (ApplicationHelper.isStringValid(edtDesignation.getText().toString()))
                    intent.putExtra("SenderDesign", edtDesignation.getText().toString());
                // An empty string is sent when there is no picture, so the receiving screen always
                // finds the key.
                if (ApplicationHelper.isStringValid(String.valueOf(resultUri)))
                    intent.putExtra("resultUri", resultUri.toString());
                else
                    intent.putExtra("resultUri", "");
                if (ApplicationHelper.isStringValid(String.valueOf(signUri)))
                    intent.putExtra("signUri", signUri.toString());
                else
                    intent.putExtra("signUri", "");

                if (ApplicationHelper.isStringValid(draft_id))
                    intent.putExtra("draft_id", draft_id);
                if (ApplicationHelper.isStringValid(letter_name))
                    intent.putExtra("letter_name", letter_name);

                Log.e(TAG, "Uri Next" + resultUri);
                Log.e("Next", String.valueOf(filePath));
                startActivity(intent);
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                result.getError();
            }
        }
    }

    /**
     * Builds data_json from the current fields as one JSON object: an attachments array with a
     * single object holding signature and front_page, the text fields, sign_flag and front_flag as
     * "1" or "0", current_date, fixed placeholder addresses under recipient, and
     * template_configuration. Any exception is printed and leaves data_json with its earlier
     * value, which is null if it was never built.
     */
    @SuppressLint("LongLogTag")
    private void createJsonforPostCard()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            JSONObject attachments = new JSONObject();

            // A non-empty realPathFromURI is what counts as a signature, whether it came from the
            // pad, an extra or a draft download.
            if (ApplicationHelper.isStringValid(realPathFromURI))
            {
                attachments.put("signature", realPathFromURI);
            }
            if (resultUri != null && !resultUri.equals(Uri.EMPTY))
            {
                attachments.put("front_page", resultUri.toString());
            }

            // The array gets its single object only when at least one attachment exists, so a card
            // with neither picture nor signature has no attachments key.
            JSONArray jsonArray = new JSONArray();
            if (ApplicationHelper.isStringValid(realPathFromURI) || (resultUri != null && !resultUri.equals(Uri.EMPTY)))
                jsonArray.put(attachments);

            if (ApplicationHelper.isStringValid(realPathFromURI) || (resultUri != null && !resultUri.equals(Uri.EMPTY)))
            {
                jsonObject.put("attachments", jsonArray);

                // attachmentArray is written only in this branch; with no attachment it keeps
                // whatever it held before.
                attachmentArray = jsonArray.toString();
                // The spinner has items only after retrieve_greetings succeeds. Before that,
                // getSelectedItem() is null and greeting_message keeps its value. Without an
                // attachment, greeting_message is the type the spinner's listener last set, or the
                // incoming screen's or draft's before the types load.
                if (spGreetingMsg.getSelectedItem() != null)
                    greeting_message = spGreetingMsg.getSelectedItem().toString();
            }

            // Uses the message field carried from the text editor or the draft, not edtMsg's
            // current text, while Submit forwards edtMsg's text.
            jsonObject.put("message", message);
            jsonObject.put("receiver", edtRecieverName.getText().toString());
            jsonObject.put("greeting", edtGreeting.getText().toString());
            jsonObject.put("sincerely", edtSincerely.getText().toString());
            jsonObject.put("SenderName", edtName.getText().toString());
            jsonObject.put("SenderDesign", edtDesignation.getText().toString());
            jsonObject.put("greeting_message", greeting_message);
            // Fixed values, not the country, city and showStamp that draft parsing reads.
            jsonObject.put("country", "country");
            jsonObject.put("city", "City");
            jsonObject.put("showStamp", "1");

            if (ApplicationHelper.isStringValid(realPathFromURI))
                jsonObject.put("sign_flag", "1");
            else
                jsonObject.put("sign_flag", "0");
            if (resultUri != null && !resultUri.equals(Uri.EMPTY))
                jsonObject.put("front_flag", "1");
            else
                jsonObject.put("front_flag", "0");

            if (cur_date_flag == 1)
            {
                Log.e(TAG, "if cur_date_flag = 1" + cur_date_flag);
            }
            else
            {
                // The timestamp is in milliseconds. Any value longer than 10 digits is divided by
                // 1000: a 13-digit millisecond count becomes a 10-digit count of seconds, and a
                // value of 10 digits or fewer is taken as seconds already.
                current_date = Calendar.getInstance().getTimeInMillis();

                // convert milliseconds to seconds
                int count = (String.valueOf(current_date).length());
                if (count > 10)
                {
                    current_date /= 1000L;
                }
            }

            // String.valueOf of a long never gives an empty string.
            if (ApplicationHelper.isStringValid(String.valueOf(current_date)))
                jsonObject.put("current_date", current_date);
            else if (jsonObject.has("current_date"))
                jsonObject.remove("current_date");

            // Fixed placeholder sender address, nested as recipient.address.from_address[0], next
            // to the recipient placeholder under recipient.address.to[0].
            JSONObject object1 = new JSONObject();
            object1.put("address1", "Sender's Address1");
            object1.put("address2", "Sender's Address2");
            object1.put("city", "City");
            object1.put("country", "Country");
            object1.put("first_name", "First Name");
            object1.put("last_name", "Last Name");
            object1.put("postal_code", "Postal Code");
            object1.put("state", "State");

            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(object1);
            JSONArray jsonArray2 = new JSONArray();
            JSONObject object2 = new JSONObject();
            object2.put("address1", "Recipient's Address1");
            object2.put("address2", "Recipient's Address2");
            object2.put("city", "City");
            object2.put("country", "Country");
            object2.put("first_name", "First Name");
            object2.put("last_name", "Last Name");
            object2.put("postal_code", "Postal Code");
            object2.put("state", "State");

            jsonArray2.put(object2);

            JSONObject object3 = new JSONObject();
            object3.put("to", jsonArray2);
            object3.put("from_address", jsonArray1);

            JSONObject object4 = new JSONObject();
            object4.put("address", object3);

            jsonObject.put("recipient", object4);

            Log.e(TAG, "::>>>textcolor: " + textcolor + "textstyle: " + textstyle + "textsize: " + textsize);

            // Defaults for unset styling; they are written back into the fields, so onResume and
            // later screens see them too.
            if (Utils.isEmpty(textstyle))
                textstyle = "segoeui";
            if (Utils.isEmpty(textcolor))
                textcolor = "#000000";
            if (Utils.isEmpty(textsize))
                textsize = "14";

            JSONObject object5 = new JSONObject();
            object5.put("text_size", textsize);
            object5.put("text_color", textcolor);
            // The stored style is a base name, so the file extension is added here; draft parsing
            // removes it again.
            object5.put("text_font_style", textstyle + ".ttf");
            object5.put("text_background_color", "#FFFFFF");

            jsonObject.put("template_configuration", object5);

            data_json = jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Restores a saved draft. draft_id, template_id, letter_name, cost_per_page, cost_per_address,
     * type, template_title, data_json, current_date and the whole template_configuration are read
     * with getters that throw when a key is missing, so a draft without any one of them stops at
     * that point. The catch only prints, which leaves the fields set so far and the views
     * unfilled. Text keys inside data_json are optional.
     */
    private void doparsingfordraftdata(String draft_data)
    {
        try
        {
            JSONObject jsonResponse = new JSONObject(draft_data);
            draft_id = jsonResponse.getString("draft_id");
            template_id = jsonResponse.getString("template_id");
            letter_name = jsonResponse.getString("letter_name");
            String cost_per_page = jsonResponse.getString("cost_per_page");
            String cost_per_address = jsonResponse.getString("cost_per_address");
            String type = jsonResponse.getString("type");
            template_title = jsonResponse.getString("template_title");
            JSONObject data_json = jsonResponse.getJSONObject("data_json");

            if (data_json.has("message"))
                message = data_json.getString("message");
            if (data_json.has("receiver"))
                receiver = data_json.getString("receiver");
            if (data_json.has("greeting"))
                greeting = data_json.getString("greeting");
            if (data_json.has("sincerely"))
                sincerely = data_json.getString("sincerely");
            if (data_json.has("greeting_message"))
                greeting_message = data_json.getString("greeting_message");
            if (data_json.has("SenderName"))
                SenderName = data_json.getString("SenderName");
            if (data_json.has("SenderDesign"))
                SenderDesign = data_json.getString("SenderDesign");

            if (data_json.has("country"))
                country = data_json.getString("country");
            if (data_json.has("city"))
                city = data_json.getString("city");
            if (data_json.has("showStamp"))
                showStamp = data_json.getString("showStamp");

            // The draft's date must be present, but cur_date_flag stays 0, so
            // createJsonforPostCard stamps a new time.
            long date = data_json.getLong("current_date");

            Log.e(TAG, "::>>>greeting_message " + greeting_message);

            String front_page="",sign="";
            if (data_json.has("attachments"))
            {
                JSONArray jsonarray = data_json.getJSONArray("attachments");
                // Only the first element of attachments is read, and it must exist when the key is
                // present.
                JSONObject jsonObject = jsonarray.getJSONObject(0);

                if (jsonObject.has("signature"))
                    sign = jsonObject.getString("signature");
                if (jsonObject.has("front_page"))
                    front_page = jsonObject.getString("front_page");

                // Downloads run in the background and apply their results later on the main
                // thread; the front picture shows a non-cancelable progress dialog while it loads.
                if (jsonObject.has("front_page"))
                    new DownloadFrontImage().execute(front_page);
                if (jsonObject.has("signature"))
                    new DownloadImage().execute(sign);
            }

            Log.e(TAG, ":::>>>> front_page " + front_page + "\nsignature " + sign);

            JSONObject template_config = data_json.getJSONObject("template_configuration");
            textsize = template_config.getString("text_size");
            textcolor = template_config.getString("text_color");
            textstyle = template_config.getString("text_font_style");
            String backcolor = template_config.getString("text_background_color");
            // Cuts at the first dot, so "segoeui.ttf" becomes "segoeui". A value without a dot
            // makes indexOf return -1, and the substring throws, which the catch below absorbs, so
            // the text fields are not filled.
            textstyle = textstyle.substring(0, textstyle.indexOf("."));

            Log.e(TAG, ":::>>>result   " + textstyle);
            edtMsg.setGravity(Gravity.TOP | Gravity.LEFT);
            edtMsg.setText(message);
            edtRecieverName.setText(receiver);
            edtGreeting.setText(greeting);
            edtSincerely.setText(sincerely);
            edtName.setText(SenderName);
            edtDesignation.setText(SenderDesign);

            // Sets the size in dip here, but onResume, which runs after onCreate, sets it again
            // through setTextSize(int), which is in sp.
            edtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(textsize));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full card state to the text editor under the keys that onCreate's AddTextForLetter
     * branch reads back. Empty text values are left out, while the two picture URIs are always
     * sent and may be empty strings.
     */
    private void moveToAddTextScreen()
    {
        Intent intent = new Intent(activity, AddTextForLetterPostActivity.class);
        intent.putExtra("from_screen", "GreetingCard");
        intent.putExtra("template_id", template_id);
        intent.putExtra("template_title", template_title);

        if (ApplicationHelper.isStringValid(textsize))
            intent.putExtra("textsize", textsize);
        if (ApplicationHelper.isStringValid(textstyle))
            intent.putExtra("textstyle", textstyle);
        if (ApplicationHelper.isStringValid(textcolor))
            intent.putExtra("textcolor", textcolor);
        if (ApplicationHelper.isStringValid(message))
            intent.putExtra("message", message);
        if (ApplicationHelper.isStringValid(greeting_message))
            intent.putExtra("greeting_message", greeting_message);
        if (ApplicationHelper.isStringValid(edtRecieverName.getText().toString()))
            intent.putExtra("receiver_name", edtRecieverName.getText().toString());
        if (ApplicationHelper.isStringValid(edtGreeting.getText().toString()))
            intent.putExtra("greeting", edtGreeting.getText().toString());
        if (ApplicationHelper.isStringValid(edtSincerely.getText().toString()))
            intent.putExtra("sincerely", edtSincerely.getText().toString());
        if (ApplicationHelper.isStringValid(edtName.getText().toString()))
            intent.putExtra("SenderName", edtName.getText().toString());
        if (ApplicationHelper.isStringValid(edtDesignation.getText().toString()))
            intent.putExtra("SenderDesign", edtDesignation.getText().toString());
        if (ApplicationHelper.isStringValid(String.valueOf(resultUri)))
            intent.putExtra("resultUri", resultUri.toString());
        else
            intent.putExtra("resultUri", "");
        if (ApplicationHelper.isStringValid(String.valueOf(signUri)))
            intent.putExtra("signUri", signUri.toString());
        else
            intent.putExtra("signUri", "");

        if (ApplicationHelper.isStringValid(draft_id))
            intent.putExtra("draft_id", draft_id);
        if (ApplicationHelper.isStringValid(letter_name))
            intent.putExtra("letter_name", letter_name);

        startActivity(intent);
    }

    /**
     * Clears the stored recipient list so the address screen starts empty, then starts it with the
     * card's text, JSON and style values in one bundle. It relies on createJsonforPostCard having
     * run on Next, because it forwards data_json and attachmentArray as they are.
     */
    private void Submit()
    {
        Log.e(TAG, "Submit()" + template_id);

        try
        {
            // Any failure from the stored list, including the size call in the log, is caught so
            // that navigation still happens.
            if (Preferences.getToList() != null)
            {
                ArrayList<AddressChildBean> addressList = new ArrayList<>();
                addressList.clear();
                Preferences.setTolist(addressList);
            }
            Log.e(TAG, "Submit:::>>>getToList size " + Preferences.getToList().size());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Intent intent = new Intent(activity, AddressesActivity.class);
        intent.putExtra("from_screen","GreetingCard");

        // A card counts as a draft either when it was opened from one or when a draft_id came back
        // through another screen's extras.
        if (from_screen.equals("draft") || !TextUtils.isEmpty(draft_id))
        {
            intent.putExtra("flow", "draft");
        }
        else
        {
            intent.putExtra("flow", "GreetingCard");
        }

        Bundle bundle = new Bundle();
        // Forwards edtMsg's current text, while data_json holds the message field as it stood when
        // the JSON was built.
        bundle.putString("message", edtMsg.getText().toString());
        bundle.putString("data_json", data_json);
        bundle.putString("receiver", edtRecieverName.getText().toString());
        bundle.putString("greeting", edtGreeting.getText().toString());
        bundle.putString("sincerely", edtSincerely.getText().toString());
        bundle.putString("SenderName", edtName.getText().toString());
        bundle.putString("SenderDesign", edtDesignation.getText().toString());
        bundle.putString("greeting_message", spGreetingMsg.getSelectedItem() != null ? spGreetingMsg.getSelectedItem().toString() : greeting_message);
        bundle.putString("attachmentArray", attachmentArray);
        Log.e(TAG, ":::>>>attachmentArray:  " + attachmentArray);

        // country, city and showStamp are filled only by doparsingfordraftdata, so they are null
        // for a draft_id that arrived through extras.
        if (from_screen.equals("draft") || !TextUtils.isEmpty(draft_id))
        {
            bundle.putString("draft_id", draft_id);
            bundle.putString("stamp", showStamp);
            bundle.putString("country", country);
            bundle.putString("city", city);
            bundle.putString("letter_name", letter_name);
            Log.e(TAG, "draft_id:  " + draft_id);
        }
        if (ApplicationHelper.isStringValid(String.valueOf(realPathFromURI)))
            bundle.putString("signature", realPathFromURI);

        if (ApplicationHelper.isStringValid(String.valueOf(resultUri)))
            bundle.putString("front_page", resultUri.toString());
        bundle.putString("template_id", template_id);
        bundle.putString("template_title", template_title);
        bundle.putString("textsize", textsize);
        bundle.putString("textstyle", textstyle);
        bundle.putString("textcolor", textcolor);

        intent.putExtras(bundle);

        Log.e(TAG, ":::>>>KEY_SIGNATURE: " + realPathFromURI + "\nKEY_FRONT_PAGE: " + resultUri + "\ntemplate_title: " + template_title);

        startActivity(intent);
    }

    /**
     * Opens the signature dialog at 90 percent of screen width; on a 1080-pixel-wide screen that
     * is 972 pixels. Its views are looked up only after show, once the content view is inflated.
     * Continue saves or discards the drawing according to sign_flag, and the close button cancels
     * without touching the card's signature state.
     */
    private void openSignDialog()
    {
        int width = (int) ((double) getResources().getDisplayMetrics().widthPixels * 0.9d);
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(3);
        pDialog.requestWindowFeature(1);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_signature_box);
        pDialog.getWindow().setLayout(width, -2);
        pDialog.show();

        signature_pad = (SignaturePad) pDialog.findViewById(R.id.signature_pad);
        llSign = (LinearLayout) pDialog.findViewById(R.id.llSign);
        btnClear = (Button) pDialog.findViewById(R.id.btnClear);
        btnContinue = (Button) pDialog.findViewById(R.id.btnContinue);
        imgClose = (ImageButton) pDialog.findViewById(R.id.imgClose);

        // Restores the last accepted signature into the pad so that a reopened dialog shows it.
        if (ApplicationHelper.isStringValid(String.valueOf(bmpSign)))
        {
            Log.e(TAG, ":::>>>bmpSign: " + bmpSign);
            signature_pad.setSignatureBitmap(bmpSign);
        }
        // Turns on the pad's drawing cache at high quality before any strokes are made.
        signature_pad.setDrawingCacheEnabled(true);
        signature_pad.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The pad reports strokes and clears through these callbacks, which keep sign_flag
        // current.
        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener()
        {
            @Override
            public void onClear()
            {
                sign_flag = 0;
                Log.e(TAG, ":::>>>onClear()");
            }

            @Override
            public void onSigned()
            {
                sign_flag = 1;
                Log.e(TAG, ":::>>>onSigned()");
            }

            @Override
            public void onStartSigning()
            {
                Log.e(TAG, "::>>>onStartSigning()");
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                signature_pad.clear();
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // sign_flag is set by onSigned and reset by onClear. Pressing Continue with nothing
                // drawn therefore drops every record of the signature and shows btnSignature again.
                if (sign_flag == 1)
                {
                    // Writes the file before the pad's bitmap is read, so that realPathFromURI and
                    // signUri point at the new drawing.
                    saveSignatureImage();
                    llSignature.setVisibility(View.VISIBLE);
                    ivSign.setImageBitmap(signature_pad.getSignatureBitmap());
                    bmpSign = signature_pad.getSignatureBitmap();
                    btnSignature.setVisibility(View.GONE);
                }
                else
                {
                    // Dropping all four values makes createJsonforPostCard write sign_flag 0 and
                    // leave out the signature key.
                    bmpSign = null;
                    realPathFromURI = "";
                    signUri = null;
                    sign_flag = 0;
                    btnSignature.setVisibility(View.VISIBLE);
                    llSignature.setVisibility(View.GONE);
                }
                pDialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v)
            {
                // Cancel leaves the previous signature, if any, as it was.
                pDialog.cancel();
            }
        });
    }

    /**
     * Renders the dialog's signature area into a bitmap and writes it as signature.png in the
     * app's private files directory, replacing any earlier file of that name. It then records that
     * path in realPathFromURI and calls showSignIMage to resize the image and display it. The
     * blank bitmap is sized from llSign's first child and scaled to the pad's size before the
     * layout is drawn onto it.
     */
    @SuppressLint("LongLogTag")
    private void saveSignatureImage()
    {
        View view1 = llSign.getChildAt(0);
        int ivsignwidth = llSign.getChildAt(0).getWidth();
        int ivsignheight = llSign.getChildAt(0).getHeight();

        Log.e(TAG, "::>>> " + ivsignwidth + "::" + ivsignheight);

        Bitmap bitma = Bitmap.createBitmap(ivsignwidth, ivsignheight, Bitmap.Config.ARGB_8888);

        Bitmap bitmap = BITMAP_RESIZER(bitma, signature_pad.getWidth(), signature_pad.getHeight());

        Canvas canvas = new Canvas(bitmap);
        //add drawing
        llSign.layout(view1.getLeft(), view1.getTop(), view1.getRight(), view1.getBottom());
        llSign.draw(canvas);

        if (bitmap != null)
        {
            try
            {
                // Private mode limits the file to this app; each save overwrites the previous
                // signature.
                FileOutputStream out = openFileOutput("signature.png", Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                Log.e(TAG, "createImage() absolute -> " + getFilesDir().getAbsolutePath());
                Log.e(TAG, "createImage() canonical -> " + getFilesDir().getCanonicalPath());
                Log.e(TAG, "createImage() path -> " + getFilesDir().getPath());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The bitmap is no longer needed once it is written; showSignIMage reads the saved
            // file back.
            bitmap.recycle();
            // Built from the same files directory that openFileOutput writes into, so the path
            // names the file just saved.
            realPathFromURI = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separatorChar + "signature.png";
            Log.e(TAG, "saveSignatureImage()::>>> " + realPathFromURI + "uri " + Uri.parse(realPathFromURI));

            showSignIMage();
        }
    }

    /**
     * Returns a newWidth by newHeight bitmap holding the source stretched to fill it. The source
     * is drawn centered, then scaled about the center. For example, a 400 by 200 source into 800
     * by 300 gives ratios 2 and 1.5 and a center at (400, 150). The source is placed at (200, 50)
     * and scaling maps x 200..600 to 0..800 and y 50..250 to 0..300.
     */
    public Bitmap BITMAP_RESIZER(Bitmap bitmap, int newWidth, int newHeight)
    {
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
     * Reapplies the style every time the screen becomes visible, which covers both a first start
     * and a return from another screen. The order matters for failure: a size that is not an
     * integer, such as "14.5", throws NumberFormatException at parseInt, and the catch then skips
     * the font step.
     */
    @Override
    @SuppressLint("LongLogTag")
    protected void onResume()
    {
        super.onResume();

        try
        {
            // The text color applies only to the receiver, greeting and message fields.
            if (ApplicationHelper.isStringValid(textcolor))
            {
                edtRecieverName.setTextColor(Color.parseColor(textcolor));
                edtGreeting.setTextColor(Color.parseColor(textcolor));
                edtMsg.setTextColor(Color.parseColor(textcolor));
            }

            if (ApplicationHelper.isStringValid(message))
            {
                edtMsg.setGravity(Gravity.TOP | Gravity.LEFT);
                edtMsg.setText(message);

                edtMsg.setVisibility(View.VISIBLE);
                tvHintMsg.setVisibility(View.GONE);
            }

            if (ApplicationHelper.isStringValid(textsize))
                edtMsg.setTextSize(Integer.parseInt(textsize));

            // Each known style name maps to the asset "font/<name>.ttf". Names are compared
            // case-sensitively, and an unknown name leaves the typeface unchanged.
            if (ApplicationHelper.isStringValid(textstyle))
            {
                Typeface tf;
                if (textstyle.equals("arial"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/arial.ttf");
                    Log.e(TAG, "tf :> " + tf);
                    setfont(tf);
                }
                else if (textstyle.equals("arial_black"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/arial_black.ttf");
                    Log.e(TAG, "tf :> " + tf);
                    setfont(tf);
                }
                else if (textstyle.equals("arial_narrow"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/arial_narrow.ttf");
                    setfont(tf);
                }
                else if (textstyle.equals("BRADHITC"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/BRADHITC.ttf");
                    setfont(tf);
                }
                else if (textstyle.equals("brush_script"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/brush_script.ttf");
                    setfont(tf);
                }
                else if (textstyle.equals("Calibri"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/Calibri.ttf");
                    setfont(tf);
                }
                else if (textstyle.equals("Chiller"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/Chiller.ttf");
                    setfont(tf);
                }
                else if (textstyle.equals("freestyle_script"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/freestyle_script.ttf");
                    setfont(tf);
                }
                else if (textstyle.equals("segoeui"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/segoeui.ttf");
                    setfont(tf);
                }
                else if (textstyle.equals("squ721Rm"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/squ721Rm.ttf");
                    setfont(tf);
                }
                else if (textstyle.equals("tomnr"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/tomnr.ttf");
                    setfont(tf);
                }
                else if (textstyle.equals("Verdana"))
                {
                    tf = Typeface.createFromAsset(activity.getAssets(), "font/Verdana.ttf");
                    setfont(tf);
                }
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the cropped picture as a PNG named front_page.png into a folder named after the app
     * on external storage. It sets filePath, which onActivityResult forwards, and records
     * resultUri under front_page, so resultUri must already be set. It also creates a private
     * imageDir directory and returns that directory's path. The stream is closed in the finally
     * block whether or not the write succeeds.
     */
    @SuppressLint("LongLogTag")
    private String saveToInternalStorage(Bitmap bitmapImage)
    {
        File DIR = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        // mkdir creates only the last folder level, and its result is not checked; a failed file
        // open below is caught and printed.
        DIR.mkdir();
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // app-private "imageDir" directory
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        filePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/ " + "front_page" + ".png";
        Log.e(TAG, "::><>:file path" + filePath);

        File file = new File(filePath);
        Log.e(TAG, "::><>:file save" + file);
        setAttachmentsInMapList("front_page", resultUri.toString());

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            ApplicationHelper.closeQuietly(fos);
        }
        return directory.getAbsolutePath();
    }

    /**
     * Offers three choices, device, server or cancel, and only when the camera permission is
     * granted to this package; otherwise nothing is shown. The choice is found by comparing the
     * tapped label with the string resources.
     */
    private void selectImage()
    {
        try
        {
            PackageManager pm = getPackageManager();
            int hasPerm = pm.checkPermission(Manifest.permission.CAMERA, getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED)
            {
                final CharSequence[] items = {getString(R.string.from_device),
                        getString(R.string.from_server),
                        getString(R.string.cancel)};

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.select_option));
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (items[item].equals(getString(R.string.from_device)))
                        {
                            dialog.dismiss();
                            CropImage.activity(selectedImageUri)
                                    .setAspectRatio(6, 4)
                                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setGuidelinesColor(R.color.colorPrimary)
                                    .setActivityMenuIconColor(R.color.colorPrimary)
                                    .start(activity);
                        }
                        else if (items[item].equals(getString(R.string.from_server)))
                        {
                            dialog.dismiss();
                            // The type id is the spinner position plus one: position 0 sends "1".
                            // With no types loaded the position is -1, which sends "0".
                            String type_id = String.valueOf(spGreetingMsg.getSelectedItemPosition() + 1);

                            // The server picture screen gets the card's text, style and signature;
                            // the front picture URI, draft_id and letter_name are not included.
                            Intent intent = new Intent(activity, ServerImageActivity.class);
                            intent.putExtra("from_screen", "GreetingCard");
                            intent.putExtra("type_id", type_id);

                            intent.putExtra("template_id", template_id);
                            intent.putExtra("template_title", template_title);
                            if (ApplicationHelper.isStringValid(textsize))
                                intent.putExtra("textsize", textsize);
                            if (ApplicationHelper.isStringValid(textstyle))
                                intent.putExtra("textstyle", textstyle);
                            if (ApplicationHelper.isStringValid(textcolor))
                                intent.putExtra("textcolor", textcolor);
                            if (ApplicationHelper.isStringValid(message))
                                intent.putExtra("message", message);
                            if (ApplicationHelper.isStringValid(greeting_message))
                                intent.putExtra("greeting_message", greeting_message);
                            if (ApplicationHelper.isStringValid(edtRecieverName.getText().toString()))
                                intent.putExtra("receiver_name", edtRecieverName.getText().toString());
                            if (ApplicationHelper.isStringValid(edtGreeting.getText().toString()))
                                intent.putExtra("greeting", edtGreeting.getText().toString());
                            if (ApplicationHelper.isStringValid(edtSincerely.getText().toString()))
                                intent.putExtra("sincerely", edtSincerely.getText().toString());
                            if (ApplicationHelper.isStringValid(edtName.getText().toString()))
                                intent.putExtra("SenderName", edtName.getText().toString());
                            if (ApplicationHelper.isStringValid(edtDesignation.getText().toString()))
                                intent.putExtra("SenderDesign", edtDesignation.getText().toString());

                            intent.putExtra("signUri", ApplicationHelper.isStringValid(String.valueOf(signUri)) ? signUri.toString() : "");

                            Log.e(TAG, "Type id >>>>>>" + type_id);
                            Log.e(TAG, "template id >>>>" + template_id + "\n temp name >>>>" + template_title + "\n size >>>>>>" + textsize + "\n style >>>" + textstyle + "\n color >>>>>>"
                                    + textcolor + "\n message >>>>" + message + "\n greeting msg >>>>>" + greeting_message + "\n recieve nm >>>>>>>" + edtRecieverName.getText().toString()
                                    + "\n greeting >>>>" + edtGreeting.getText().toString()
                                    + "\n sincerely >>>>>>>" + edtSincerely.getText().toString()

                                    + "\n name >>>>>" + edtName.getText().toString()

                                    + "\n designation >>>>>>>" + edtDesignation.getText().toString());

                            startActivity(intent);
                        }
                        else if (items[item].equals(getString(R.string.cancel)))
                        {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores one attachment location per key, creating the map on first use; a second call with
     * the same key replaces the first value.
     */
    @SuppressLint("LongLogTag")
    private void setAttachmentsInMapList(String key, String value)
    {
        Log.i(TAG, "setAttachmentsInMapList()");

        if (map_list_attachments == null)
        {
            map_list_attachments = new HashMap<>();
        }

        map_list_attachments.put(key, value);
        Log.e(TAG, "::::>>>>setAttachmentsInMapList " + key + "<>" + value);
    }

    /**
     * Only the message, receiver and greeting fields take the chosen font; the closing and sender
     * fields keep the layout's typeface.
     */
    private void setfont(Typeface tf)
    {
        edtMsg.setTypeface(tf);
        edtRecieverName.setTypeface(tf);
        edtGreeting.setTypeface(tf);
    }

    /**
     * Posts the user id, when one is stored, and template_id, then shows a progress dialog until
     * the reply or an error arrives. A reply with the error flag false must hold a data array of
     * objects with id, template_id, type_name and enabled. Each object becomes a bean in
     * actuallist and a name in spinnerlist, and the spinner adapter is built from those names.
     * Parsing failures are printed and leave the spinner as it was.
     */
    private void retrieve_greetings()
    {
        ShowProgressDialog(activity, getString(R.string.retrieving_greeting_list));

        Response.Listener<String> responseListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.e("!_@@ retrv_grtng Resp:>", "" + response);
                hideProgressDialog();

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys are required; a missing one throws, and the catch absorbs it.
                    boolean error = jsonObject.getBoolean(Constants.ERROR);
                    String error_msg = jsonObject.getString(Constants.ERROR_MSG);
                    String error_code = "";

                    Log.e(TAG, ":::>>>error_code: " + error_code);

                    if (!error)
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            OnBoardingBean bean = new OnBoardingBean();
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("id");
                            String t_id = object.getString("template_id");
                            String typename = object.getString("type_name");
                            String enabled = object.getString("enabled");

                            bean.setId(id);
                            bean.setTemplate_id(t_id);
                            bean.setType_name(typename);
                            bean.setEnabled(enabled);

                            actuallist.add(bean);
                            spinnerlist.add(typename);
                        }

                        spGreetingMsg.setPadding(-5, 0, -7, -5);
                        spGreetingMsg.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerlist));
                    }

                    // Selects the type whose name matches greeting_message, so a card restored
                    // from a draft or another screen shows its type again. If several entries
                    // share the name, the last one wins. When the reply reports an error,
                    // actuallist stays empty and nothing is selected.
                    for (int i = 0; i < actuallist.size(); i++)
                    {
                        if (actuallist.get(i).getType_name().equals(greeting_message))
                            spGreetingMsg.setSelection(i);
                    }
                }
                catch (Exception jsonException)
                {
                    jsonException.printStackTrace();
                    Log.e("error..", ": " + jsonException);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("Errorlist", String.valueOf(error));
                hideProgressDialog();
                Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_network));
            }
        };

        Request<String> request = new StringRequest(Request.Method.POST, "https://api.example/webservice_new/get_greeting_type.php", responseListener, errorListener)
        {
            @Override
            public Map<String, String> getParams()
            {
                Map<String, String> parameters = new HashMap<String, String>();
                if (Preferences.getUserId() != null)
                    parameters.put(Constants.TXTUSERID, Preferences.getUserId());

                parameters.put("template_id", template_id);

                Log.e("!_@@ Params :", "" + parameters);
                return parameters;
            }
        };

        // The shared queue serves every call, and its cache is cleared before the request is
        // added.
        RequestQueue queue = BaseActivity.getRequestQueue(activity);
        queue.getCache().clear();

        // A 60000 ms timeout with 0 retries and a backoff multiplier of 1.0 means one attempt that
        // waits up to one minute.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        request.setRetryPolicy(policy);

        queue.add(request);
    }

    /**
     * Reads the saved signature back from realPathFromURI, resolves it through
     * ApplicationHelper.getRealPathFromURI, and scales it to 230 by 100 pixels. It then writes the
     * result to signature.png in the files directory and shows it. Whatever signUri holds at the
     * end, if non-empty, is recorded under signature in the attachment map, which can include the
     * unresized path when resizing failed.
     */
    @SuppressLint("LongLogTag")
    private void showSignIMage()
    {
        if (TextUtils.isEmpty(realPathFromURI))
        {
            Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK signImageUri null or empty !!");
            ApplicationHelper.showToast(activity, "Image not found !!!");
        }
        else
        {
            signUri = Uri.parse(realPathFromURI);
            signUri = Uri.parse(ApplicationHelper.getRealPathFromURI(activity, signUri));
            if (signUri == null || TextUtils.isEmpty(signUri.toString()))
            {
                Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK signimageuri Image not found !!");
                ApplicationHelper.showToast(activity, "Image not found !!!");
            }
            else
                try
                {
                    Bitmap bitmap = ApplicationHelper.getBitmapFromUri(activity, signUri);
                    // The size is fixed whatever the drawing's shape: a 900 by 400 drawing is
                    // squeezed from a 2.25 ratio to 2.3.
                    signUri = ApplicationHelper.writeBitmapToFile(Bitmap.createScaledBitmap(bitmap, 230, 100, true), getBaseContext().getFilesDir().getAbsolutePath(), "signature.png");

                    if (signUri == null || TextUtils.isEmpty(signUri.toString()))
                    {
                        Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK Resized image not found !!!");
                        ApplicationHelper.showToast(activity, "Resized image not found !!!");
                    }
                    else
                    {
                        // Clearing first makes the ImageView reload, because the resized file
                        // keeps the same name and URI.
                        ivSign.setImageURI(null);
                        ivSign.setImageURI(signUri);
                    }
                }
                catch (Exception e)
                {
                    Log.i(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK exception : " + e.getLocalizedMessage());
                    e.printStackTrace();
                }

            if (signUri != null && !TextUtils.isEmpty(signUri.toString()))
            {
                Log.e(TAG, ":::>>>>>temp1 " + signUri.toString());
                setAttachmentsInMapList("signature", signUri.toString());
            }
        }
    }

    /**
     * Writes the bitmap to a private file named fileName, then acts by type. For "sign" it shows
     * the signature from a path built as fileName plus ".png". For "image" it writes another PNG
     * copy to the app folder on external storage and makes that copy the front picture. It ends by
     * dismissing progressDialog, so it needs that dialog to exist; its one caller,
     * DownloadFrontImage.onPostExecute, shows it first and passes "image".
     */
    public void saveImage(Context context, Bitmap bitmap, String fileName, String type)
    {
        try
        {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            Log.e(TAG, "createImage() absolute -> " + getFilesDir().getAbsolutePath());
            Log.e(TAG, "createImage() canonical -> " + getFilesDir().getCanonicalPath());
            Log.e(TAG, "createImage() path -> " + getFilesDir().getPath());

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (type.equals("sign"))
        {
            realPathFromURI = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separatorChar + fileName + ".png";
            Log.e(TAG, "saveImage()::>>> " + realPathFromURI + "saveImage_uri " + Uri.parse(realPathFromURI));

            signUri = Uri.parse(ApplicationHelper.getRealPathFromURI(activity, Uri.parse(realPathFromURI)));
            Log.e(TAG, ":::>>>from draft signUri:  " + signUri.toString());

            llSignature.setVisibility(View.VISIBLE);
            ivSign.setImageURI(Uri.parse(realPathFromURI));
            btnSignature.setVisibility(View.GONE);
        }
        else if (type.equals("image"))
        {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            // app-private "imageDir" directory
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // The timestamp to the second gives each download its own file name, so an earlier
            // front picture is not overwritten unless two downloads finish in the same second.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name), "IMG_" + timeStamp + ".png");

            Log.e(TAG, "::><>:file save" + file);

            FileOutputStream fos = null;
            try
            {
                // Creates any missing parent folders before the file is opened.
                file.getParentFile().mkdirs();
                fos = new FileOutputStream(file);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // On a failed write the dialog still has to close; returning early leaves the
                // current picture and resultUri unchanged.
                progressDialog.dismiss();
                return;
            }
            finally
            {
                ApplicationHelper.closeQuietly(fos);
            }

            attachmentsDownloadUri = Uri.fromFile(file);
            ivGreetingcard.setImageURI(null);
            ivGreetingcard.setImageURI(attachmentsDownloadUri);
            ivGreetingcard.setVisibility(View.VISIBLE);
            llImageGreetingcard.setVisibility(View.GONE);

            // From here on createJsonforPostCard sends front_page as this file URI and writes
            // front_flag 1.
            resultUri = attachmentsDownloadUri;

            Log.e(TAG, ":::>>resultUri: " + resultUri + "\nselectedImageUri: " + selectedImageUri + "\nattachmentsDownloadUri:" + attachmentsDownloadUri);
        }
        progressDialog.dismiss();
    }

    /**
     * Fetches a draft's signature image. doInBackground runs off the main thread and returns null
     * on any failure. onPostExecute runs on the main thread, writes the bitmap to signature.png in
     * the files directory, and shows it. It also sets realPathFromURI and bmpSign, so the card
     * counts as signed and the dialog can restore the drawing.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap>
    {
        private String TAG = "DownloadImage";

        @Override
        protected Bitmap doInBackground(String... URL)
        {
            String imageURL = URL[0];
            return downloadImageBitmap(imageURL);
        }

        private Bitmap downloadImageBitmap(String sUrl)
        {
            Bitmap bitmap = null;
            try
            {
                // Opens the URL, decodes the stream into a bitmap and closes the stream; any
                // exception leaves bitmap null.
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                inputStream.close();
            }
            catch (Exception e)
            {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            Log.e(TAG, ":::>>result: " + result);

            try
            {
                File file = getBaseContext().getFilesDir();
                signUri = ApplicationHelper.writeBitmapToFile(result, file.getAbsolutePath(), "signature.png");
                if (signUri == null || TextUtils.isEmpty(signUri.toString()))
                {
                    Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK Resized image not found !!!");
                    ApplicationHelper.showToast(activity, "Resized image not found !!!");
                }
                else
                {
                    llSignature.setVisibility(View.VISIBLE);
                    btnSignature.setVisibility(View.GONE);

                    ivSign.setImageURI(null);
                    ivSign.setImageURI(signUri);
                    // Setting realPathFromURI is what makes the downloaded signature count in
                    // createJsonforPostCard.
                    realPathFromURI = signUri.toString();
                    bmpSign = ApplicationHelper.getBitmapFromUri(activity, signUri);
                    Log.e(TAG, ":::>>>signUri " + signUri + "\nrealPathFromURI:  " + realPathFromURI);
                }
            }
            catch (Exception e)
            {
                Log.i(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK exception : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a draft's front picture in the background. onPreExecute shows a non-cancelable
     * progress dialog before the download starts, and onPostExecute hands the bitmap to saveImage,
     * which saves and shows it and then dismisses that dialog.
     */
    private class DownloadFrontImage extends AsyncTask<String, Void, Bitmap>
    {
        private String TAG = "DownloadImage";

        @Override
        protected Bitmap doInBackground(String... URL)
        {
            Log.e(TAG, ":::>>>blink");
            String imageURL = URL[0];
            return downloadImageBitmap(imageURL);
        }

        private Bitmap downloadImageBitmap(String sUrl)
        {
            Bitmap bitmap = null;
            try
            {
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                inputStream.close();
            }
            catch (Exception e)
            {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            Log.e(TAG, ":::>>result: " + result);

            saveImage(getApplicationContext(), result, "front_page", "image");
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog is stored in the shared field because saveImage dismisses it once the
            // picture is handled.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Asks a signed-in user how to send the card, in a dialog at 90 percent of screen width. Email
     * opens the preview with via_type email; post calls Submit, which opens the address screen.
     * Both rely on data_json and attachmentArray built just before on Next.
     */
    private void showDialogOfViaType()
    {
        int width = (int) ((double) getResources().getDisplayMetrics().widthPixels * 0.9d);
        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(3);
        pDialog.requestWindowFeature(1);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_via_email_post);
        pDialog.getWindow().setLayout(width, -2);
        pDialog.show();

        btnViaEmail = (Button) pDialog.findViewById(R.id.btnViaEmail);
        btnViaPost = (Button) pDialog.findViewById(R.id.btnViaPost);
        imgClose = (ImageButton) pDialog.findViewById(R.id.ibtnClose);

        btnViaEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, GreetingCardPreviewActivity.class);
                intent.putExtra("from_screen", "GreetingCard");
                intent.putExtra("template_id", template_id);
                intent.putExtra("template_title", template_title);
                intent.putExtra("data_json", data_json);
                intent.putExtra("attachmentArray", attachmentArray);
                intent.putExtra("via_type", "email");

                // Only a card opened from a draft goes to the preview as a draft, while Submit
                // also treats a card with a non-empty draft_id as one.
                if (from_screen.equals("draft"))
                {
                    intent.putExtra("flow", "draft");
                    intent.putExtra("letter_name", letter_name);
                    intent.putExtra("draft_id", draft_id);
                }
                else
                    intent.putExtra("flow", "GreetingCard");

                startActivity(intent);

                Log.e(TAG, ":::>>>data_json : " + data_json + "\nattachmentArray:  " + attachmentArray);
            }
        });

        btnViaPost.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Submit();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v)
            {
                pDialog.cancel();
            }
        });
    }
}
