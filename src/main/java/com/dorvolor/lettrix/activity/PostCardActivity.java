/*
 * Runs the postcard composer, where the user picks and crops a front image, types a message, draws
 * or restores a signature, and then moves on to a preview or to address selection. Every step
 * shares state through the fields. resultUri holds the front image, realPathFromURI and signUri
 * mark the signature, and textsize, textstyle, textcolor and message set how the message looks.
 * onCreate fills these fields in one of three ways, chosen by the from_screen extra:
 * "ChooseTemplate", "AddTextForLetter" or "draft". The draft way may start up to two background
 * downloads that fill the same fields later. On Next, createJsonforPostCard builds data_json and
 * attachmentArray, and Submit or the preview intents carry them to the next screen.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PostCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag. The via-email and anonymous preview paths also send it as the from_screen or flow
     * extra, so renaming the class changes what PostPreviewActivity receives.
     */
    private static final String TAG = PostCardActivity.class.getSimpleName();
    /**
     * This holds this instance, and the nested tasks and dialogs use it as their context.
     */
    private Activity activity;
    /**
     * Set to this in onCreate and used to load bitmaps from Uris. It must be set before any image
     * is decoded.
     */
    private Context mContext;
    /**
     * sign_flag is 1 once the signature pad reports a stroke and 0 after it is cleared. The
     * dialog's Continue button reads it to decide whether to keep or drop the signature. When
     * cur_date_flag is not 1, createJsonforPostCard stamps the current time.
     */
    private int cur_date_flag = 0, sign_flag = 0, temp_sign_flag = 0;
    private ImageView ivBack, ivSign, ivPostcard;
    private LinearLayout llImage, rlPost, llSign, ll, llImagePostcard;
    /**
     * realPathFromURI is the signature's file path or Uri text, and whether it is set decides if a
     * signature goes out. from_screen must come with the launching intent, because onCreate and
     * the click handlers call equals on it. data_json and attachmentArray are rebuilt by
     * createJsonforPostCard on each Next tap.
     */
    private String template_title, template_id, realPathFromURI, uri, textsize = "", textstyle = "", message = "",
            textcolor = "", jsonStr, attachmentArray, from_screen, data_json, str_json_data,
            draft_data, draft_id, showStamp, country, city, letter_name, uriSign;
    private Button btnSign, btnClear, btnContinue, btnViaEmail, btnViaPost;
    private ImageButton imgClose;
    private Bitmap bmpSign;
    private SignaturePad signature_pad;
    private long current_date;
    /**
     * map_list_attachments maps an image type such as "front_page" to its Uri text. Putting the
     * same type again replaces the earlier entry.
     */
    private HashMap<String, String> map_list_attachments, map_attachments;
    private EditText edtMsg;
    private TextView tvNext;
    /**
     * The signature dialog and the via-type dialog both store themselves here, so opening one
     * replaces the reference to the other.
     */
    private Dialog pDialog;
    /**
     * resultUri is the front image currently shown. attachmentsDownloadUri is the front image
     * saved after a draft download, and the postcard tap in draft mode crops from it.
     */
    private Uri selectedImageUri, resultUri, signUri, attachmentsDownloadUri;
    /**
     * Created and shown in DownloadFrontImage.onPreExecute and dismissed only in saveImage, so
     * that pair must stay together.
     */
    private ProgressDialog progressDialog;

    /**
     * Opens AddressesActivity for the "via post" choice, carrying the message text, the JSON built
     * by createJsonforPostCard, the attachment Uris and the text style. Draft extras are added
     * only in the draft flow.
     */
    private void Submit() {
        Log.e(TAG, "Submit()" + template_id);
        try {
            // Replaces the stored recipient list with an empty one, so addresses picked for an
            // earlier letter do not carry over. If getToList returns null, the size call on the
            // log line throws and the catch swallows it, and the intent is still built.
            if (Preferences.getToList() != null) {
                ArrayList<AddressChildBean> list = new ArrayList<AddressChildBean>();
                list.clear();
                Preferences.setTolist(list);
            }
            Log.e(TAG, "Submit:::>>>getToList size " + Preferences.getToList().size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent i2 = new Intent(activity, AddressesActivity.class);
        i2.putExtra("from_screen", "PostCardActivity");
        // "PostCardActivity" is chosen only for a fresh postcard, meaning not opened from a draft
        // and with no draft_id. Any other case is the "draft" flow. The test on the draft extras
        // below is the exact opposite of this one.
        if (!from_screen.equals("draft") && TextUtils.isEmpty(draft_id)) {
            i2.putExtra("flow", "PostCardActivity");
        } else {
            i2.putExtra("flow", "draft");
        }

        Bundle bundle = new Bundle();
        // The message comes from the text field as currently shown, while data_json holds the
        // message field as it was when createJsonforPostCard last ran.
        bundle.putString("message", edtMsg.getText().toString());
        bundle.putString("data_json", data_json);
        bundle.putString("attachmentArray", attachmentArray);
        Log.e(TAG, ":::>>>attachmentArray:  " + attachmentArray);
        if (from_screen.equals("draft") || !TextUtils.isEmpty(draft_id)) {
            bundle.putString("draft_id", draft_id);
            bundle.putString("stamp", showStamp);
            bundle.putString("country", country);
            bundle.putString("city", city);
            bundle.putString("letter_name", letter_name);
            Log.e(TAG, "draft_id:  " + draft_id);
        }
        // The signature goes out whenever its path is held: drawn here, or restored from a draft
        // or from AddTextForLetter.
        if (ApplicationHelper.isStringValid(String.valueOf(realPathFromURI))) {
            Log.e(TAG, "::>>realpathfromuri: " + realPathFromURI + "<>sign_flag: " + sign_flag);
            bundle.putString("signature", realPathFromURI);
        }
        // front_page is sent as Uri text, while signature is sent as the path string held in
        // realPathFromURI.
        if (ApplicationHelper.isStringValid(String.valueOf(resultUri))) {
            bundle.putString("front_page", resultUri.toString());
        }
        bundle.putString("template_id", template_id);
        bundle.putString("template_title", template_title);
        bundle.putString("textsize", textsize);
        bundle.putString("textstyle", textstyle);
        bundle.putString("textcolor", textcolor);
        i2.putExtras(bundle);
        Log.e(TAG, ":::>>>KEY_SIGNATURE: " + realPathFromURI + "\n" + "KEY_FRONT_PAGE: " + resultUri + "\n"
                + "template_title: " + template_title + "\n"
                + "realPathFromURI: " + realPathFromURI + "\n"
                + "sign_flag: " + sign_flag + "\n"
                + "attachmentArray: " + attachmentArray);
        // The activity is not finished, so Back from the address screen returns here with all
        // fields intact.
        startActivity(i2);
    }

    /**
     * Shows a front image. The parameter only updates the uri text, and the bitmap is loaded from
     * the resultUri field, which the parameter shadows inside this method.
     */
    private void activityresult1(String resultUri) {
        Log.e(TAG, "::>>>>>resultcode == RESULT_OK" + "\n" + uri);
        uri = String.valueOf(resultUri);
        Log.e(TAG, "::>> if enter in requestcode" + "\n " + uri);
        // this.resultUri is the field and not the String parameter of the same name.
        Bitmap bmp = ApplicationHelper.getBitmapFromUri(mContext, this.resultUri);
        ivPostcard.setImageBitmap(bmp);
        ivPostcard.setVisibility(View.VISIBLE);
        llImagePostcard.setVisibility(View.GONE);
        Log.e(TAG, ":::>>resultUri: " + this.resultUri);
    }

    /**
     * Builds the postcard payload in data_json and the attachment list in attachmentArray from the
     * current fields. It also writes the default text style back into the fields. Any exception is
     * logged, and the fields keep whatever values were set before it.
     */
    private void createJsonforPostCard() {
        try {
            // Cleared first so that a list from an earlier call is not reused when neither a
            // signature nor a front image is present now.
            attachmentArray = null;
            JSONObject jObj_attachment = new JSONObject();
            JSONObject jObjPrmt1 = new JSONObject();

            Log.e(TAG, ":::>>>>createJsonforPostCard: " + realPathFromURI + "<>sign_flag: " + sign_flag);
            if (ApplicationHelper.isStringValid(String.valueOf(realPathFromURI))) {
                jObj_attachment.put("signature", realPathFromURI);
            }
            if (resultUri != null && !resultUri.equals(Uri.EMPTY)) {
                jObj_attachment.put("front_page", resultUri.toString());
            }

            // The array holds at most one object, which carries both the signature and front_page
            // keys. doparsingfordraftdata reads this shape back by taking element 0.
            JSONArray jArrayAttachment = new JSONArray();
            if (ApplicationHelper.isStringValid(realPathFromURI) || ApplicationHelper.isStringValid(String.valueOf(resultUri))) {
                jArrayAttachment.put(jObj_attachment);
            }

            Log.e(TAG, "::>>>image1 to go: " + jObj_attachment);
            if (ApplicationHelper.isStringValid(realPathFromURI) || ApplicationHelper.isStringValid(String.valueOf(resultUri))) {
                jObjPrmt1.put("attachments", jArrayAttachment);
                attachmentArray = jArrayAttachment.toString();
            }

            Log.e(TAG, "::>>>attachmentArray to go: " + attachmentArray);
            // Uses the message field set in onCreate or from a draft, not the live text of edtMsg.
            jObjPrmt1.put("message", message);
            // country, city and showStamp are written as fixed literal strings here.
            jObjPrmt1.put("country", "country");
            jObjPrmt1.put("city", "City");
            jObjPrmt1.put("showStamp", "1");

            // The flags are the strings "1" or "0" and follow whether each attachment value is
            // present.
            if (ApplicationHelper.isStringValid(realPathFromURI)) {
                jObjPrmt1.put("sign_flag", "1");
            } else {
                jObjPrmt1.put("sign_flag", "0");
            }
            if (ApplicationHelper.isStringValid(String.valueOf(resultUri))) {
                jObjPrmt1.put("front_flag", "1");
            } else {
                jObjPrmt1.put("front_flag", "0");
            }

            // Unless cur_date_flag is 1, the current time is taken in milliseconds and turned into
            // seconds when it has more than 10 digits. For example, 1234567890123 ms has 13
            // digits, so it becomes 1234567890.
            if (cur_date_flag == 1) {
                Log.e(TAG, "if cur_date_flag = 1" + cur_date_flag);
            } else {
                current_date = Calendar.getInstance().getTimeInMillis();
                if (String.valueOf(current_date).length() > 10) {
                    current_date = current_date / 1000;
                }
            }

            if (ApplicationHelper.isStringValid(String.valueOf(current_date))) {
                jObjPrmt1.put("current_date", current_date);
            } else if (jObjPrmt1.has("current_date")) {
                jObjPrmt1.remove("current_date");
            }

            // Both address blocks hold fixed label text. Each is wrapped in a one-element array
            // under recipient.address, with the keys "to" and "from_address".
            JSONArray jsonarray_sender_address = new JSONArray();
            JSONObject jsonObjectFrom = new JSONObject();
            jsonObjectFrom.put("address1", "Sender's Address1");
            jsonObjectFrom.put("address2", "Sender's Address2");
            jsonObjectFrom.put("city", "City");
            jsonObjectFrom.put("country", "Country");
            jsonObjectFrom.put("first_name", "First Name");
            jsonObjectFrom.put("last_name", "Last Name");
            jsonObjectFrom.put("postal_code", "Postal Code");
            jsonObjectFrom.put("state", "State");
            jsonarray_sender_address.put(jsonObjectFrom);

            JSONArray jsonarray_recepient_address = new JSONArray();
            JSONObject jsonObjectTo = new JSONObject();
            jsonObjectTo.put("address1", "Recipient's Address1");
            jsonObjectTo.put("address2", "Recipient's Address2");
            jsonObjectTo.put("city", "City");
            jsonObjectTo.put("country", "Country");
            jsonObjectTo.put("first_name", "First Name");
            jsonObjectTo.put("last_name", "Last Name");
            jsonObjectTo.put("postal_code", "Postal Code");
            jsonObjectTo.put("state", "State");
            jsonarray_recepient_address.put(jsonObjectTo);

            JSONObject jsonObject_address = new JSONObject();
            jsonObject_address.put("to", jsonarray_recepient_address);
            jsonObject_address.put("from_address", jsonarray_sender_address);

            JSONObject jsonObject_recepient = new JSONObject();
            jsonObject_recepient.put("address", jsonObject_address);
            jObjPrmt1.put("recipient", jsonObject_recepient);

            Log.e(TAG, "::>>>textcolor: " + textcolor + "textstyle: " + textstyle + "textsize: " + textsize);
            // Defaults of segoeui, #000000 and 14 are written back into the fields, so later
            // screens and onResume see the same values that go into the JSON.
            if (Utils.isEmpty(textstyle)) {
                textstyle = "segoeui";
            }
            if (Utils.isEmpty(textcolor)) {
                textcolor = "#000000";
            }
            if (Utils.isEmpty(textsize)) {
                textsize = "14";
            }

            JSONObject jOTemplateConfig = new JSONObject();
            jOTemplateConfig.put("text_size", textsize);
            jOTemplateConfig.put("text_color", textcolor);
            // ".ttf" is appended here, and doparsingfordraftdata strips it again at the first dot.
            jOTemplateConfig.put("text_font_style", textstyle + ".ttf");
            jOTemplateConfig.put("text_background_color", "#FFFFFF");
            jObjPrmt1.put("template_configuration", jOTemplateConfig);
            data_json = jObjPrmt1.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a saved draft from its JSON text into the fields and the message view, and starts
     * downloads for any saved images. getString throws on a missing key, and the single catch then
     * stops the parse, so fields set before that point keep their new values and later ones keep
     * their old values.
     */
    private void doparsingfordraftdata(String draft_data) {
        try {
            JSONObject jObj = new JSONObject(draft_data);
            draft_id = jObj.getString("draft_id");
            template_id = jObj.getString("template_id");
            letter_name = jObj.getString("letter_name");
            // These values are read and thrown away. Each call still throws if its key is missing,
            // so these calls require those keys to be present.
            jObj.getString("cost_per_page");
            jObj.getString("cost_per_address");
            jObj.getString("type");
            template_title = jObj.getString("template_title");

            JSONObject job_data_json = jObj.getJSONObject("data_json");
            message = job_data_json.getString("message");
            if (job_data_json.has("country")) {
                country = job_data_json.getString("country");
            }
            if (job_data_json.has("city")) {
                city = job_data_json.getString("city");
            }
            if (job_data_json.has("showStamp")) {
                showStamp = job_data_json.getString("showStamp");
            }

            job_data_json.getLong("current_date");
            String image_url = "";
            String sign_url = "";
            if (job_data_json.has("attachments")) {
                JSONArray jsonArray = job_data_json.getJSONArray("attachments");
                // Only the first attachment object is read, which matches the one-object array
                // that createJsonforPostCard writes.
                JSONObject jObjNew = jsonArray.getJSONObject(0);
                if (jObjNew.has("signature")) {
                    sign_url = jObjNew.getString("signature");
                }
                if (jObjNew.has("front_page")) {
                    image_url = jObjNew.getString("front_page");
                    Log.e(TAG, ":::>>>front_page: " + image_url);
                }
                if (jObjNew.has("front_page")) {
                    // Both downloads run in the background, and their results set resultUri,
                    // signUri and realPathFromURI later on the UI thread. Until they finish, those
                    // fields keep their earlier values.
                    new DownloadFrontImage().execute(image_url);
                }
                if (jObjNew.has("signature")) {
                    new DownloadImage().execute(sign_url);
                }
            }

            Log.e(TAG, ":::>>>> front_page " + image_url + "\n" + "signature " + sign_url);
            JSONObject job_template_configuration = job_data_json.getJSONObject("template_configuration");
            textsize = job_template_configuration.getString("text_size");
            textcolor = job_template_configuration.getString("text_color");
            textstyle = job_template_configuration.getString("text_font_style");
            job_template_configuration.getString("text_background_color");
            // Removes the extension, so "segoeui.ttf" becomes "segoeui", which is one of the names
            // onResume matches. A name with no dot gives indexOf -1, substring throws, and the
            // catch skips the rest of the restore, including setting the message text.
            textstyle = textstyle.substring(0, textstyle.indexOf("."));
            Log.e(TAG, ":::>>>result   " + textstyle);

            edtMsg.setGravity(Gravity.TOP | Gravity.LEFT);
            edtMsg.setText(message);
            // Sets the size in dip here. onResume then sets it again with the default unit, which
            // is sp.
            edtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(textsize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout views and sends their clicks to onClick. It must run after setContentView,
     * because findViewById needs the inflated layout.
     */
    private void findviews() {
        ivBack = findViewById(R.id.ivBack);
        llImage = findViewById(R.id.llImage);
        rlPost = findViewById(R.id.rlPost);
        btnSign = findViewById(R.id.btnSign);
        tvNext = findViewById(R.id.tvNext);
        edtMsg = findViewById(R.id.edtMsg);
        ivSign = findViewById(R.id.ivSign);
        ll = findViewById(R.id.ll);
        llImagePostcard = findViewById(R.id.llImagePostcard);
        ivPostcard = findViewById(R.id.ivPostcard);

        ivBack.setOnClickListener(this);
        llImage.setOnClickListener(this);
        edtMsg.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ll.setOnClickListener(this);
        rlPost.setOnClickListener(this);
        ivPostcard.setOnClickListener(this);
    }

    /**
     * Opens the text editor with the current state. The extra keys match those that onCreate reads
     * for "AddTextForLetter". Optional values are added only when valid.
     */
    private void moveToAddTextForLetterPostActivity() {
        Intent intent = new Intent(activity, AddTextForLetterPostActivity.class);
        intent.putExtra("from_screen", "PostCard");
        intent.putExtra("template_id", template_id);
        intent.putExtra("template_title", template_title);
        if (ApplicationHelper.isStringValid(textsize)) {
            intent.putExtra("textsize", textsize);
        }
        if (ApplicationHelper.isStringValid(textstyle)) {
            intent.putExtra("textstyle", textstyle);
        }
        if (ApplicationHelper.isStringValid(textcolor)) {
            intent.putExtra("textcolor", textcolor);
        }
        if (ApplicationHelper.isStringValid(message)) {
            intent.putExtra("message", message);
        }
        // resultUri and signUri are always sent, as an empty string when absent, so the receiving
        // screen always finds the keys.
        if (ApplicationHelper.isStringValid(String.valueOf(resultUri))) {
            intent.putExtra("resultUri", resultUri.toString());
        } else {
            intent.putExtra("resultUri", "");
        }
        if (ApplicationHelper.isStringValid(String.valueOf(signUri))) {
            intent.putExtra("signUri", signUri.toString());
        } else {
            intent.putExtra("signUri", "");
        }
        if (ApplicationHelper.isStringValid(draft_id)) {
            intent.putExtra("draft_id", draft_id);
        }
        if (ApplicationHelper.isStringValid(letter_name)) {
            intent.putExtra("letter_name", letter_name);
        }

        Log.e(TAG, "::>>>resultUri " + resultUri);
        startActivity(intent);
    }

    /**
     * Shows the signature pad in a dialog that cannot be closed by tapping outside it. Continue
     * either saves the drawing or clears all signature state, and the close button leaves
     * everything as it was.
     */
    private void openSignDialog() {
        // The dialog width is 90 percent of the screen width. For example, 1080 px gives 972.0,
        // and intValue makes that 972.
        Double dentsity = Double.valueOf(getResources().getDisplayMetrics().widthPixels * 0.90);

        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The content view must be set before the findViewById calls below, which look up views
        // inside this layout.
        pDialog.setContentView(R.layout.dialog_signature_box);
        pDialog.getWindow().setLayout(dentsity.intValue(), ViewGroup.LayoutParams.WRAP_CONTENT);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        signature_pad = pDialog.findViewById(R.id.signature_pad);
        llSign = pDialog.findViewById(R.id.llSign);
        btnClear = pDialog.findViewById(R.id.btnClear);
        btnContinue = pDialog.findViewById(R.id.btnContinue);
        imgClose = pDialog.findViewById(R.id.imgClose);

        // Puts the last accepted signature back onto the pad, so reopening the dialog shows it for
        // editing.
        if (ApplicationHelper.isStringValid(String.valueOf(bmpSign))) {
            Log.e(TAG, ":::>>>bmpSign: " + bmpSign);
            signature_pad.setSignatureBitmap(bmpSign);
        }

        signature_pad.setDrawingCacheEnabled(true);
        signature_pad.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                Log.e(TAG, "::>>>onStartSigning()");
            }

            @Override
            public void onSigned() {
                // onClear resets sign_flag, so Continue after Clear drops the signature.
                sign_flag = 1;
                temp_sign_flag = 1;
                Log.e(TAG, ":::>>>onSigned()");
            }

            @Override
            public void onClear() {
                sign_flag = 0;
                Log.e(TAG, ":::>>>onClear()");
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signature_pad.clear();
            }
        });

        // With a stroke present, the drawing is written to a file and shown on the screen.
        // Otherwise bmpSign, realPathFromURI and signUri are all cleared, so the next payload and
        // Submit carry no signature.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sign_flag == 1) {
                    saveSignatureImage();
                    ll.setVisibility(View.VISIBLE);
                    // The pad is asked for a new bitmap twice: once for the preview and once to
                    // keep in bmpSign for the next time the dialog opens.
                    ivSign.setImageBitmap(signature_pad.getSignatureBitmap());
                    bmpSign = signature_pad.getSignatureBitmap();
                    btnSign.setVisibility(View.GONE);
                } else {
                    bmpSign = null;
                    realPathFromURI = null;
                    signUri = null;
                    btnSign.setVisibility(View.VISIBLE);
                    ll.setVisibility(View.GONE);
                    sign_flag = 0;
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
     * Renders the signature container into a bitmap and saves it as signature.png in the app's
     * private files directory. showSignIMage then rescales it. The dialog must still be showing,
     * because the container's views are measured here.
     */
    private void saveSignatureImage() {
        View ivSignCheck = llSign.getChildAt(0);
        int signWidth = llSign.getChildAt(0).getWidth();
        int signHeight = llSign.getChildAt(0).getHeight();
        Log.e(TAG, "::>>> " + signWidth + "::" + signHeight);

        // This bitmap is blank. BITMAP_RESIZER only gives a transparent canvas the size of the
        // pad, and llSign then draws the strokes into it.
        Bitmap signBitmap = Bitmap.createBitmap(signWidth, signHeight, Bitmap.Config.ARGB_8888);
        Bitmap bmpResize = BITMAP_RESIZER(signBitmap, signature_pad.getWidth(), signature_pad.getHeight());

        Canvas bigcanvas = new Canvas(bmpResize);
        // Lays the container out at its first child's bounds before drawing, so the canvas gets
        // the area the pad occupies.
        llSign.layout(ivSignCheck.getLeft(), ivSignCheck.getTop(), ivSignCheck.getRight(), ivSignCheck.getBottom());
        llSign.draw(bigcanvas);

        if (bmpResize != null) {
            try {
                FileOutputStream fos = openFileOutput("signature.png", Context.MODE_PRIVATE);
                bmpResize.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                Log.e(TAG, "createImage() absolute -> " + getFilesDir().getAbsolutePath());
                Log.e(TAG, "createImage() canonical -> " + getFilesDir().getCanonicalPath());
                Log.e(TAG, "createImage() path -> " + getFilesDir().getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recycled after the write. Any later use of bmpResize would fail, but the file on
            // disk is what the code uses from here on.
            bmpResize.recycle();

            // Built from the files directory and the same file name that openFileOutput used
            // above, so the path points at the file just written.
            realPathFromURI = activity.getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separatorChar + "signature.png";
            Log.e(TAG, "saveSignatureImage()::>>> " + realPathFromURI + "uri " + Uri.parse(realPathFromURI));

            showSignIMage();
        }
    }

    /**
     * Saves the cropped front image as front_page.png in a folder named after the app on external
     * storage. It points resultUri and the attachment map at that file. Each crop writes over the
     * same file name.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // Create imageDir
        File file = null;
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        String imageNameTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // The app-named folder on external storage is created here when missing. If the write
        // still fails, the catch logs it.
        File sd = new File(Environment.getExternalStorageDirectory()
                + "/"+ getString(R.string.app_name) + "");
        sd.mkdirs();
        file = new File(sd, "front_page" + ".png");
        Log.e(TAG, "::><>:file save ::>> " + file);

        if (file != null) {
            // resultUri and the map entry are set before the write below, whatever the write's
            // outcome.
            Uri tempUri = Uri.fromFile(new File(String.valueOf(file)));
            resultUri = tempUri;
            uri = String.valueOf(tempUri);
            Log.e(TAG, "::><>:new uri path::>> " + uri + "<<<>>resulturi: " + resultUri);
            setAttachmentsInMapList("front_page", resultUri.toString());
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ApplicationHelper.closeQuietly(fos);
        }
        // Returns the path of the private imageDir folder, not the location of the PNG just
        // written.
        return directory.getAbsolutePath();
    }

    /**
     * Creates the map lazily, so it is never null here. Putting the same image_type again replaces
     * the Uri stored for it.
     */
    private void setAttachmentsInMapList(String image_type, String Uri) {
        Log.i(TAG, "setAttachmentsInMapList()");
        if (map_list_attachments == null) {
            map_list_attachments = new HashMap<String, String>();
        }
        map_list_attachments.put(image_type, Uri);
        Log.e(TAG, "::::>>>>setAttachmentsInMapList " + image_type + "<>" + Uri);
    }

    /**
     * Asks the user to log in. OK opens LoginActivity with CLEAR_TOP and finishes this screen, and
     * Cancel only closes the prompt.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.sure_to_login));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Offers delivery by email or by post once a user is logged in. Email opens
     * PostPreviewActivity with via_type "email", and post calls Submit. Neither choice dismisses
     * the dialog, and unlike the signature dialog it has no setCanceledOnTouchOutside(false) call.
     */
    private void showDialogOfViaType() {
        Double dentsity = Double.valueOf(getResources().getDisplayMetrics().widthPixels * 0.90);

        pDialog = new Dialog(activity);
        pDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pDialog.setContentView(R.layout.dialog_via_email_post);
        pDialog.getWindow().setLayout(dentsity.intValue(), ViewGroup.LayoutParams.WRAP_CONTENT);
        pDialog.show();

        btnViaEmail = pDialog.findViewById(R.id.btnViaEmail);
        btnViaPost = pDialog.findViewById(R.id.btnViaPost);
        // imgClose is shared with the signature dialog, so this call reassigns it to this dialog's
        // close button.
        imgClose = pDialog.findViewById(R.id.ibtnClose);

        btnViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2 = new Intent(activity, PostPreviewActivity.class);
                i2.putExtra("from_screen", TAG);
                i2.putExtra("template_id", template_id);
                i2.putExtra("template_title", template_title);
                i2.putExtra("data_json", data_json);
                i2.putExtra("attachmentArray", attachmentArray);
                i2.putExtra("via_type", "email");
                // Like Submit, the draft flow is chosen when from_screen is "draft" or a
                // draft_id is present.
                if (from_screen.equals("draft") || !TextUtils.isEmpty(draft_id)) {
                    i2.putExtra("flow", "draft");
                    i2.putExtra("letter_name", letter_name);
                    i2.putExtra("draft_id", draft_id);
                } else {
                    i2.putExtra("flow", TAG);
                }
                startActivity(i2);
                Log.e(TAG, "::>>template_id: " + template_id + "\n"
                        + "json: " + data_json + "\n"
                        + "attachmentArray: " + attachmentArray);
            }
        });

        btnViaPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Submit();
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
     * Loads the saved signature from realPathFromURI, scales it to 230 by 100 pixels, writes it
     * back to signature.png and shows it in ivSign. Any empty or failed step ends in a toast or a
     * log line.
     */
    private void showSignIMage() {
        if (TextUtils.isEmpty(realPathFromURI)) {
            Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK signImageUri null or empty !!");
            ApplicationHelper.showToast(activity, "Image not found !!!");
        } else {
            signUri = Uri.parse(realPathFromURI);
            // The path is resolved through the helper before decoding, and both the resolved value
            // and the rewritten file replace signUri.
            signUri = Uri.parse(ApplicationHelper.getRealPathFromURI(activity, signUri));
            if ((signUri != null) && (!TextUtils.isEmpty(signUri.toString()))) {
                try {
                    final Bitmap bitmapObj1 = ApplicationHelper.getBitmapFromUri(activity, signUri);
                    // Fixed output size with filtering turned on. The aspect ratio is not kept, so
                    // a 500 by 100 signature is squeezed to 230 by 100.
                    final Bitmap resizeBitmapObj = Bitmap.createScaledBitmap(bitmapObj1, 230, 100, true);
                    signUri = ApplicationHelper.writeBitmapToFile(resizeBitmapObj, getBaseContext().getFilesDir().getAbsolutePath(), "signature.png");
                    if ((signUri != null) && (!TextUtils.isEmpty(signUri.toString()))) {
                        // Clearing the image first makes the view load the file again, even though
                        // its Uri matches the one shown before.
                        ivSign.setImageURI(null);
                        ivSign.setImageURI(signUri);
                    } else {
                        Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK Resized image not found !!!");
                        ApplicationHelper.showToast(activity, "Resized image not found !!!");
                    }
                } catch (Exception e) {
                    Log.i(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK exception : " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK signimageuri Image not found !!");
                ApplicationHelper.showToast(activity, "Image not found !!!");
            }
        }
    }

    /**
     * Stretches the bitmap to exactly newWidth by newHeight by scaling around the centre. For
     * example, 200 by 100 into 400 by 200 gives ratios of 2 and 2 and a centre of (200,100). The
     * bitmap is drawn at (100,50) to (300,150), and scaling about the centre maps that to (0,0) to
     * (400,200).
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
        // bitmap.getWidth() / 2 is integer division, so an odd width is offset by half a pixel
        // less.
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Downloads a draft's front image off the UI thread while a modal progress dialog is shown. It
     * then hands the bitmap to saveImage with type "image", which saves it, shows it and dismisses
     * the dialog.
     */
    private class DownloadFrontImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = DownloadImage.class.getSimpleName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                // A failed download or decode leaves bitmap null, and the null is passed on to
                // onPostExecute.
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

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.e(TAG, ":::>>result: " + result);
            // With a null result, compress throws inside both try blocks in saveImage. The second
            // catch still dismisses the progress dialog, so the screen does not stay blocked.
            saveImage(getApplicationContext(), result, "front_page", "image");
        }
    }

    /**
     * Downloads a draft's signature without a progress dialog. It writes the image to
     * signature.png in the files directory, then sets signUri, realPathFromURI and bmpSign, so the
     * payload and the signature dialog use it as if it had been drawn here.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = DownloadImage.class.getSimpleName();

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

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.e(TAG, ":::>>result: " + result);
            try {
                File filesDir = getBaseContext().getFilesDir();
                String filename = "signature.png";
                // Uses the same file name as saveSignatureImage, so a later drawing replaces the
                // downloaded signature on disk.
                signUri = ApplicationHelper.writeBitmapToFile(result, filesDir.getAbsolutePath(), filename);
                if ((signUri != null) && (!TextUtils.isEmpty(signUri.toString()))) {
                    ll.setVisibility(View.VISIBLE);
                    btnSign.setVisibility(View.GONE);
                    ivSign.setImageURI(null);
                    ivSign.setImageURI(signUri);

                    // realPathFromURI gets the file Uri text here, whereas a drawn signature
                    // stores a plain path.
                    realPathFromURI = signUri.toString();
                    bmpSign = ApplicationHelper.getBitmapFromUri(activity, signUri);
                } else {
                    Log.e(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK Resized image not found !!!");
                    ApplicationHelper.showToast(activity, "Resized image not found !!!");
                }
            } catch (Exception e) {
                Log.i(TAG, "onActivityResult() : REQUEST_ATTACH_SIGN_IMAGE RESULT_OK exception : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the bitmap to the device's media store under the title "Title" and returns the Uri text
     * the store gives back, parsed into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Handles the cropper's result. On success the cropped image is shown, and its Uri briefly
     * becomes resultUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "::>>>>>resultcode == RESULT_OK" + "\n" + uri);
                resultUri = result.getUri();
                uri = String.valueOf(result.getUri());
                Log.e(TAG, "::>> if enter in requestcode" + "\n " + uri);
                Bitmap bmp = ApplicationHelper.getBitmapFromUri(mContext, resultUri);
                ivPostcard.setImageBitmap(bmp);
                ivPostcard.setVisibility(View.VISIBLE);
                llImagePostcard.setVisibility(View.GONE);
                Log.e(TAG, ":::>>resultUri: " + resultUri);
                // saveToInternalStorage copies the image to front_page.png and points resultUri at
                // that file, so the cropper's own Uri is replaced right away.
                saveToInternalStorage(bmp);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            // Starts the cropper with a fixed 6:4 aspect ratio and JPEG output. Its result comes
            // back through onActivityResult.
            case R.id.llImage:
                CropImage.activity(selectedImageUri)
                        .setAspectRatio(6, 4)
                        .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setActivityMenuIconColor(R.color.colorPrimary)
                        .start(this);
                break;

            // Tapping either the message field or the postcard area opens the text editor instead
            // of editing in place.
            case R.id.edtMsg:
            case R.id.rlPost:
                moveToAddTextForLetterPostActivity();
                break;

            case R.id.btnSign:
            case R.id.ll:
                openSignDialog();
                break;

            case R.id.ivPostcard:
                Log.e(TAG, "::>>>resultUri " + resultUri);
                // In draft mode the crop starts from the downloaded copy. attachmentsDownloadUri
                // is set only after DownloadFrontImage has saved it, so the tap needs that
                // download to have finished.
                if (from_screen.equals("draft")) {
                    Log.e(TAG, "<<>>:: ivCrop clicked else part.. " + attachmentsDownloadUri);
                    CropImage.activity(Uri.fromFile(ApplicationHelper.getFileFromUri(mContext, attachmentsDownloadUri)))
                            .setAspectRatio(6, 4)
                            .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                            .start(this);
                    Log.e(TAG, ":::>>>>ivPostcard if end");
                } else {
                    CropImage.activity(resultUri)
                            .setAspectRatio(6, 4)
                            .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setActivityMenuIconColor(R.color.colorPrimary)
                            .start(this);
                    // Re-crops the current front image and records it right away under
                    // "front_page". onActivityResult later replaces resultUri with the new file.
                    setAttachmentsInMapList("front_page", resultUri.toString());
                }
                break;

            case R.id.tvNext:
                // Next needs a message that is not empty after trimming. Otherwise an alert asks
                // for one and no payload is built.
                if (!Utils.isEmpty(edtMsg.getText().toString().trim()) && edtMsg.length() > 0) {
                    createJsonforPostCard();
                    // Without a user id the letter goes straight to preview in the "Skip"/"PC"
                    // flow. Otherwise the user chooses email (preview) or post (addresses).
                    if (Preferences.getUserId() == null) {
                        Intent i2 = new Intent(activity, PostPreviewActivity.class);
                        i2.putExtra("from_screen", "Skip");
                        i2.putExtra("flow", "PC");
                        i2.putExtra("template_id", template_id);
                        i2.putExtra("template_title", template_title);
                        i2.putExtra("data_json", data_json);
                        i2.putExtra("attachmentArray", attachmentArray);
                        startActivity(i2);
                        Log.e(TAG, "::>>template_id: " + template_id + "\n"
                                + "json: " + data_json + "\n"
                                + "attachmentArray: " + attachmentArray);
                    } else {
                        showDialogOfViaType();
                    }
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.please_enter_message));
                }
                break;
        }
    }

    /**
     * Sets up the screen and fills the fields according to from_screen. "ChooseTemplate" only sets
     * the template. "AddTextForLetter" restores the text, the front image and the signature passed
     * back. "draft" parses the saved draft.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_card);

        activity = this;
        mContext = this;
        // findviews must come before any branch below, because those branches write to the views.
        findviews();
        // Created here, so setAttachmentsInMapList always finds a map.
        map_list_attachments = new HashMap<String, String>();

        from_screen = getIntent().getStringExtra("from_screen");
        Log.e(TAG, "::>>>>from_screen " + from_screen);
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
            uri = getIntent().getStringExtra("resultUri");
            uriSign = getIntent().getStringExtra("signUri");

            if (getIntent().hasExtra("draft_id")) {
                draft_id = getIntent().getStringExtra("draft_id");
            }
            if (getIntent().hasExtra("letter_name")) {
                letter_name = getIntent().getStringExtra("letter_name");
            }

            Log.e(TAG, ":::>>>uriSign: " + uriSign);
            if (ApplicationHelper.isStringValid(uri)) {
                // The front image is shown from the passed Uri text, and this Uri becomes the
                // current front image for the payload and for re-cropping.
                resultUri = Uri.parse(uri);
                Bitmap bmp = ApplicationHelper.getBitmapFromUri(mContext, resultUri);
                ivPostcard.setImageBitmap(bmp);
                ivPostcard.setVisibility(View.VISIBLE);
                llImagePostcard.setVisibility(View.GONE);
                resultUri = Uri.parse(uri);
            }
            if (ApplicationHelper.isStringValid(uriSign)) {
                signUri = Uri.parse(uriSign);
                ll.setVisibility(View.VISIBLE);
                btnSign.setVisibility(View.GONE);
                ivSign.setImageURI(null);
                ivSign.setImageURI(signUri);
                // This marks a signature as present for createJsonforPostCard and Submit.
                realPathFromURI = String.valueOf(signUri);
            }
        } else if (from_screen.equals("draft")) {
            draft_data = getIntent().getStringExtra("draft_data");
            doparsingfordraftdata(draft_data);
        }
    }

    /**
     * Applies the colour, message, size and font to the message field each time the screen comes
     * to the front, including after returning from the text editor.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (ApplicationHelper.isStringValid(textcolor)) {
                edtMsg.setTextColor(Color.parseColor(textcolor));
            }
            if (ApplicationHelper.isStringValid(message)) {
                edtMsg.setGravity(Gravity.TOP | Gravity.LEFT);
                edtMsg.setText(message);
            }
            if (ApplicationHelper.isStringValid(textsize)) {
                // Integer.parseInt throws on text such as "14.5". The catch then skips the font
                // step below as well.
                edtMsg.setTextSize(Integer.parseInt(textsize));
            }

            // Each known style name loads font/<name>.ttf from the app's assets. An unknown name
            // leaves the current typeface in place.
            if (ApplicationHelper.isStringValid(textstyle)) {
                if (textstyle.equals("arial")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/arial.ttf");
                    Log.e(TAG, "tf :> " + tf);
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("arial_black")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/arial_black.ttf");
                    Log.e(TAG, "tf :> " + tf);
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("arial_narrow")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/arial_narrow.ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("BRADHITC")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/BRADHITC.ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("brush_script")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/brush_script.ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("Calibri")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/Calibri.ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("Chiller")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/Chiller.ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("freestyle_script")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/freestyle_script.ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("segoeui")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/segoeui.ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("squ721Rm")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/squ721Rm.ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("tomnr")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/tomnr.ttf");
                    edtMsg.setTypeface(tf);
                } else if (textstyle.equals("Verdana")) {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/Verdana.ttf");
                    edtMsg.setTypeface(tf);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as JPEG to a private file named imageName, then acts on type. "sign"
     * points the signature fields at a PNG path and shows it, and "image" saves a PNG copy on
     * external storage and makes it the front image. progressDialog must already exist, because it
     * is dismissed at the end.
     */
    public void saveImage(Context context, Bitmap b, String imageName, String type) {
        FileOutputStream foStream = null;
        try {
            foStream = context.openFileOutput(imageName, Context.MODE_PRIVATE);
            b.compress(Bitmap.CompressFormat.JPEG, 100, foStream);

            foStream.close();
            Log.e(TAG, "createImage() absolute -> " + getFilesDir().getAbsolutePath());
            Log.e(TAG, "createImage() canonical -> " + getFilesDir().getCanonicalPath());
            Log.e(TAG, "createImage() path -> " + getFilesDir().getPath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ApplicationHelper.closeQuietly(foStream);
        }

        // Builds the path from imageName with ".png" added to it.
        if (type.equals("sign")) {
            realPathFromURI = activity.getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separatorChar + imageName + ".png";
            Log.e(TAG, "saveImage()::>>> " + realPathFromURI + "saveImage_uri " + Uri.parse(realPathFromURI));
            signUri = Uri.parse(ApplicationHelper.getRealPathFromURI(activity, Uri.parse(realPathFromURI)));
            Log.e(TAG, ":::>>>from draft signUri:  " + signUri.toString());
            ll.setVisibility(View.VISIBLE);
            ivSign.setImageURI(Uri.parse(realPathFromURI));
            btnSign.setVisibility(View.GONE);
        } else if (type.equals("image")) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            // Create imageDir
            File file = null;
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

            String imageNameTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            File sd = new File(Environment.getExternalStorageDirectory()
                    + "/"+ getString(R.string.app_name) + "");
            sd.mkdirs();
            // The copy is named IMG_ followed by the yyyyMMdd_HHmmss timestamp, so each call
            // within a different second writes a new file instead of replacing the old one.
            file = new File(sd, "IMG" + "_" + imageNameTimeStamp + ".png");
            Log.e(TAG, "::><>:file save" + file);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Use the compress method on the BitMap object to write image to the OutputStream
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                // If the copy cannot be written, the progress dialog is dismissed and the method
                // returns early, leaving the previous front image in place.
                e.printStackTrace();
                progressDialog.dismiss();
                return;
            } finally {
                ApplicationHelper.closeQuietly(fos);
            }

            attachmentsDownloadUri = Uri.fromFile(file);
            ivPostcard.setImageURI(null);
            ivPostcard.setImageURI(attachmentsDownloadUri);
            ivPostcard.setVisibility(View.VISIBLE);
            llImagePostcard.setVisibility(View.GONE);
            // The downloaded copy becomes both the draft crop source and the front image that
            // createJsonforPostCard and Submit send.
            resultUri = attachmentsDownloadUri;
            Log.e(TAG, ":::>>resultUri: " + resultUri + "\n"
                    + "selectedImageUri: " + selectedImageUri + "\n"
                    + "attachmentsDownloadUri:" + attachmentsDownloadUri);
        }

        progressDialog.dismiss();
    }
}
