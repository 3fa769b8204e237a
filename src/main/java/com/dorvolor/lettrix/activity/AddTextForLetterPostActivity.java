/*
 * A text-editing screen that lets the user type a message and choose its size, font and color,
 * then passes it back to the screen that opened it. onCreate reads the caller's extras according
 * to the from_screen value (TypeLetter, PostCard, BusinessLetter or GreetingCard) and restores any
 * earlier size, color, style and message into the edit field. The size and style buttons open
 * dialogs whose lists are rebuilt on each opening, and the color button opens a color chooser.
 * Continue builds an intent for the same caller type carrying the chosen values plus that screen's
 * own extras, starts it with CLEAR_TOP and finishes this activity.
 */
package com.dorvolor.lettrix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.TextSizeAdapter;
import com.dorvolor.lettrix.adapter.TextStyleAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.model.TextSizeBean;
import com.dorvolor.lettrix.model.TextStyleBean;
import com.turkialkhateeb.materialcolorpicker.ColorChooserDialog;
import com.turkialkhateeb.materialcolorpicker.ColorListener;

import java.util.ArrayList;

/**
 * One activity handles all four caller types. from_screen, set in onCreate and read again by the
 * Continue button, decides which extras are read on entry and which activity and extras are used
 * on exit.
 */
public class AddTextForLetterPostActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddTextForLetterPostActivity";
    /**
     * Static reference to the current instance, used as the Context for dialogs, adapters, asset
     * loading and the keyboard service. onCreate sets it and onDestroy clears it.
     */
    private static Activity activity;
    private ImageView ivBack;
    private TextView ivFontSize, ivFontStyle, ivFontColor,tvAddress;
    private Button btnDone, btnContinue;
    private ImageButton imgClose;
    private RecyclerView rvTextVar;
    /**
     * Both lists are filled only when their dialog is opened and are emptied again in onResume.
     * The Continue button reads whatever radio selections are still in them.
     */
    private ArrayList<TextSizeBean> textsizelist = new ArrayList<>();
    private ArrayList<TextStyleBean> textStylelist = new ArrayList<>();
    // if data from greeting
    private String receiver_name, greeting, SenderName, SenderDesign, sincerely;
    /**
     * Each dialog is built anew every time its button is tapped. The field keeps the latest one so
     * that its Done and close listeners can dismiss it.
     */
    private Dialog pDialogTsize, pDialogTstyle;
    private EditText edtAddText;
    /**
     * These start as empty strings, but onCreate replaces textsize, textstyle, message and
     * textcolor with whatever getStringExtra returns for the matching branch, which may be null.
     */
    private String textsize = "", textstyle = "", message = "", textcolor = "";
    /**
     * These are held only so they can be sent back unchanged in the result intent. resultUri is
     * set only for PostCard and GreetingCard, and signUri for all four callers.
     */
    private Uri resultUri, signUri;
    /**
     * This starts at 1, so the first tap on the message field only sets it to 0 and the keyboard
     * is hidden on the second tap.
     */
    private int count = 1;
    /**
     * selectedtextsize, selectedtextstyle and hexColor hold the current formatting and are what
     * Continue sends back. The remaining fields are caller data passed through unchanged, and each
     * branch fills only its own subset.
     */
    private String hexColor,template_id,template_title,greeting_message,
    from_screen,draft_id,letter_name,to,subject,selectedtextsize,selectedtextstyle,name_designation,
    date,name,designation,phone,email;
    /**
     * This is read with a default of 0 when the extra is missing, and only the BusinessLetter
     * branch reads or sends it.
     */
    private long current_date;

    /**
     * The lint suppression is there because TAG is longer than the 23 characters that lint allows
     * for log tags.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before findViews. Otherwise findViewById would find nothing, and
        // the later edtAddText calls in every branch would fail.
        setContentView(R.layout.dialog_add_text);
        activity = this;
        findViews();
        // The value is compared against four literal names. Any other value reads no extras,
        // leaves the field at its defaults, and makes Continue do nothing.
        from_screen = getIntent().getStringExtra("from_screen");
        if (from_screen.equals("TypeLetter")) {
            textsize = getIntent().getStringExtra("textsize");
            message = getIntent().getStringExtra("message");
            textcolor = getIntent().getStringExtra("textcolor");
            textstyle = getIntent().getStringExtra("textstyle");
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            to = getIntent().getStringExtra("to");
            subject = getIntent().getStringExtra("subject");
            name_designation = getIntent().getStringExtra("name_designation");
            // This is stored as a Uri only so that Continue can turn it back into the same string
            // with toString.
            signUri = Uri.parse(getIntent().getStringExtra("signUri"));

            // draft_id and letter_name are optional. They are read only when present and sent back
            // only when ApplicationHelper.isStringValid accepts them.
            if (getIntent().hasExtra("draft_id")) {draft_id = getIntent().getStringExtra("draft_id");}
            if (getIntent().hasExtra("letter_name")){letter_name = getIntent().getStringExtra("letter_name");}

            if (ApplicationHelper.isStringValid(textsize)) {
                // The extra holds a whole number as text, for example "14". setTextSize(float)
                // treats it as scaled pixels, and selectedtextsize keeps the same string so it
                // survives Continue even if the size dialog is never opened.
                edtAddText.setTextSize(Integer.parseInt(textsize));
                selectedtextsize = textsize;
            }
            if (ApplicationHelper.isStringValid(message)) {
                edtAddText.setText(message);
            }
            if (ApplicationHelper.isStringValid(textcolor)) {
                // Color.parseColor expects a form such as "#336699", which is the same form that
                // showDialog2 produces. hexColor keeps it so that Continue returns the same color.
                edtAddText.setTextColor(Color.parseColor(textcolor));
                hexColor = textcolor;
            }
            if (ApplicationHelper.isStringValid(textstyle)) {
                // setTextStyle maps the font name to a file under assets/font. selectedtextstyle
                // keeps the name for the return trip.
                setTextStyle(textstyle);
                selectedtextstyle = textstyle;
            }
        }else if(from_screen.equals("PostCard")){
            textsize = getIntent().getStringExtra("textsize");
            message = getIntent().getStringExtra("message");
            textcolor = getIntent().getStringExtra("textcolor");
            textstyle = getIntent().getStringExtra("textstyle");
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            resultUri = Uri.parse(getIntent().getStringExtra("resultUri"));
            signUri = Uri.parse(getIntent().getStringExtra("signUri"));

            if (getIntent().hasExtra("draft_id")) {draft_id = getIntent().getStringExtra("draft_id");}
            if (getIntent().hasExtra("letter_name")){letter_name = getIntent().getStringExtra("letter_name");}

            if (ApplicationHelper.isStringValid(textsize)) {
                edtAddText.setTextSize(Integer.parseInt(textsize));
                selectedtextsize = textsize;
            }

            if (ApplicationHelper.isStringValid(message)) {
                edtAddText.setText(message);
            }

            if (ApplicationHelper.isStringValid(textcolor)) {
                edtAddText.setTextColor(Color.parseColor(textcolor));
                hexColor = textcolor;
            }
            if (ApplicationHelper.isStringValid(textstyle)) {
                setTextStyle(textstyle);
                selectedtextstyle = textstyle;
            }
        }else if(from_screen.equals("BusinessLetter")){
            textsize = getIntent().getStringExtra("textsize");
            message = getIntent().getStringExtra("message");
            textcolor = getIntent().getStringExtra("textcolor");
            textstyle = getIntent().getStringExtra("textstyle");
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            signUri = Uri.parse(getIntent().getStringExtra("signUri"));
            to = getIntent().getStringExtra("to");
            date= getIntent().getStringExtra("date");
            // getLongExtra returns 0 when the extra is absent, so current_date is 0 in that case.
            current_date = getIntent().getLongExtra("current_date", 0);
            name_designation = getIntent().getStringExtra("name_designation");
            sincerely= getIntent().getStringExtra("sincerely");
            phone = getIntent().getStringExtra("phone");
            email= getIntent().getStringExtra("email");
            name = getIntent().getStringExtra("name");
            designation = getIntent().getStringExtra("designation");

            if (getIntent().hasExtra("draft_id")) {draft_id = getIntent().getStringExtra("draft_id");}
            if (getIntent().hasExtra("letter_name")){letter_name = getIntent().getStringExtra("letter_name");}

            if (ApplicationHelper.isStringValid(textsize)) {
                edtAddText.setTextSize(Integer.parseInt(textsize));
                selectedtextsize = textsize;
            }

            if (ApplicationHelper.isStringValid(message)) {
                edtAddText.setText(message);
            }

            if (ApplicationHelper.isStringValid(textcolor)) {
                edtAddText.setTextColor(Color.parseColor(textcolor));
                hexColor = textcolor;
            }
            if (ApplicationHelper.isStringValid(textstyle)) {
                setTextStyle(textstyle);
                selectedtextstyle = textstyle;
            }
        }else if(from_screen.equals("GreetingCard")){
            textsize = getIntent().getStringExtra("textsize");
            message = getIntent().getStringExtra("message");
            greeting_message = getIntent().getStringExtra("greeting_message");
            textcolor = getIntent().getStringExtra("textcolor");
            textstyle = getIntent().getStringExtra("textstyle");
            template_id = getIntent().getStringExtra("template_id");
            template_title = getIntent().getStringExtra("template_title");
            resultUri = Uri.parse(getIntent().getStringExtra("resultUri"));
            signUri = Uri.parse(getIntent().getStringExtra("signUri"));
            Log.e(TAG, "Uri Result" + resultUri);
            receiver_name = getIntent().getStringExtra("receiver_name");
            greeting = getIntent().getStringExtra("greeting");
            sincerely = getIntent().getStringExtra("sincerely");
            SenderName = getIntent().getStringExtra("SenderName");
            SenderDesign = getIntent().getStringExtra("SenderDesign");

            if (getIntent().hasExtra("draft_id")) {draft_id = getIntent().getStringExtra("draft_id");}
            if (getIntent().hasExtra("letter_name")){letter_name = getIntent().getStringExtra("letter_name");}

            if (ApplicationHelper.isStringValid(textsize)) {
                edtAddText.setTextSize(Integer.parseInt(textsize));
                selectedtextsize = textsize;
            }

            if (ApplicationHelper.isStringValid(message)) {
                edtAddText.setText(message);
            }

            if (ApplicationHelper.isStringValid(textcolor)) {
                edtAddText.setTextColor(Color.parseColor(textcolor));
                hexColor = textcolor;
            }
            if (ApplicationHelper.isStringValid(textstyle)) {
                setTextStyle(textstyle);
                selectedtextstyle = textstyle;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and every time the screen returns to the foreground, so
        // both lists are empty until a dialog refills them. After a pause, Continue's loops find
        // nothing, and the previously chosen values remain in the selected fields.
        textsizelist.clear();
        textStylelist.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared only if it still points to this instance, so that a newer
        // instance's reference is not wiped by an older instance being destroyed late.
        if (activity == this) {
            activity = null;
        }
    }

    @SuppressLint("LongLogTag")
    private void createTextSize() {
        // The list is cleared first and rebuilt with new beans each time, so it always holds
        // exactly the ten sizes from 8 to 48. Radio state from an earlier opening of the dialog
        // does not carry over in these objects.
        textsizelist.clear();
        TextSizeBean textSizeBean = new TextSizeBean();
        textSizeBean.setTitle("8");
        textsizelist.add(textSizeBean);
        TextSizeBean textSizeBean1 = new TextSizeBean();
        textSizeBean1.setTitle("10");
        textsizelist.add(textSizeBean1);
        TextSizeBean textSizeBean2 = new TextSizeBean();
        textSizeBean2.setTitle("12");
        textsizelist.add(textSizeBean2);
        TextSizeBean textSizeBean3 = new TextSizeBean();
        textSizeBean3.setTitle("14");
        textsizelist.add(textSizeBean3);
        TextSizeBean textSizeBean4 = new TextSizeBean();
        textSizeBean4.setTitle("16");
        textsizelist.add(textSizeBean4);
        TextSizeBean textSizeBean5 = new TextSizeBean();
        textSizeBean5.setTitle("18");
        textsizelist.add(textSizeBean5);
        TextSizeBean textSizeBean6 = new TextSizeBean();
        textSizeBean6.setTitle("20");
        textsizelist.add(textSizeBean6);
        TextSizeBean textSizeBean7 = new TextSizeBean();
        textSizeBean7.setTitle("24");
        textsizelist.add(textSizeBean7);
        TextSizeBean textSizeBean8 = new TextSizeBean();
        textSizeBean8.setTitle("36");
        textsizelist.add(textSizeBean8);
        TextSizeBean textSizeBean9 = new TextSizeBean();
        textSizeBean9.setTitle("48");
        textsizelist.add(textSizeBean9);

        Log.e(TAG, ":::>>> " + textsizelist.size());
    }

    @SuppressLint("LongLogTag")
    private void createFontStyle() {
        // The list is rebuilt with eleven font names, each of which must match a branch in
        // setTextStyle and in the style dialog's Done handler to take effect.
        textStylelist.clear();
        TextStyleBean textStyleBean = new TextStyleBean();
        textStyleBean.setTitle("arial");
        textStylelist.add(textStyleBean);
        TextStyleBean textStyleBean1 = new TextStyleBean();
        textStyleBean1.setTitle("arial_black");
        textStylelist.add(textStyleBean1);
        TextStyleBean textStyleBean2 = new TextStyleBean();
        textStyleBean2.setTitle("arial_narrow");
        textStylelist.add(textStyleBean2);
        TextStyleBean textStyleBean3 = new TextStyleBean();
        textStyleBean3.setTitle("BRADHITC");
        textStylelist.add(textStyleBean3);
        TextStyleBean textStyleBean4 = new TextStyleBean();
        textStyleBean4.setTitle("brush_script");
        textStylelist.add(textStyleBean4);
        TextStyleBean textStyleBean5 = new TextStyleBean();
        textStyleBean5.setTitle("Calibri");
        textStylelist.add(textStyleBean5);
        TextStyleBean textStyleBean6 = new TextStyleBean();
        textStyleBean6.setTitle("Chiller");
        textStylelist.add(textStyleBean6);
        TextStyleBean textStyleBean7 = new TextStyleBean();
        textStyleBean7.setTitle("freestyle_script");
        textStylelist.add(textStyleBean7);
        TextStyleBean textStyleBean8 = new TextStyleBean();
        textStyleBean8.setTitle("segoeui");
        textStylelist.add(textStyleBean8);
        TextStyleBean textStyleBean9 = new TextStyleBean();
        textStyleBean9.setTitle("squ721Rm");
        textStylelist.add(textStyleBean9);
        TextStyleBean textStyleBean10 = new TextStyleBean();
        textStyleBean10.setTitle("Verdana");
        textStylelist.add(textStyleBean10);
        Log.e(TAG, ":::>>> " + textStylelist.size());
    }

    private void findViews() {
        // The ids are looked up in R.layout.dialog_add_text. This activity is the shared click
        // listener, and onClick routes each click by view id.
        ivBack = (ImageView) findViewById(R.id.ivBack);
        edtAddText = (EditText) findViewById(R.id.edtMessage);
        ivFontSize = (TextView) findViewById(R.id.ivFontSize);
        ivFontStyle = (TextView) findViewById(R.id.ivFontStyle);
        ivFontColor = (TextView) findViewById(R.id.ivFontColor);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        ivBack.setOnClickListener(this);
        ivFontColor.setOnClickListener(this);
        ivFontSize.setOnClickListener(this);
        ivFontStyle.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        // The message field is given a click listener too, so that taps on it reach the count
        // toggle in onClick.
        edtAddText.setOnClickListener(this);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // toggles the counter; on every second tap the soft keyboard is hidden
            case R.id.edtMessage:
                try {
                    // Any exception in this block is caught and printed, so a failure here never
                    // closes the screen.
                    if (count == 0) {
                        if (activity != null) {
                            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (activity.getCurrentFocus() != null && inputManager != null) {
                                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                                // The keyboard is dismissed by two calls, both using the window
                                // token of the currently focused view. The block is skipped when
                                // nothing has focus.
                                inputManager.hideSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                        Log.e(TAG, "::>>>count: " + count);
                        count = 1;
                    } else {
                        Log.e(TAG, "::>>>count: " + count);
                        count = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivFontSize:
                // The list is filled before the adapter below receives it, so the dialog always
                // shows the full set.
                createTextSize();
                // The dialog is given 90 percent of the screen width; for example, a
                // 1080-pixel-wide display gives 972 pixels.
                final double width2 = getResources().getDisplayMetrics().widthPixels * 0.9;
                pDialogTsize = new Dialog(activity);
                // The dialog keeps the soft keyboard hidden, so it does not cover the list.
                pDialogTsize.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // requestWindowFeature has to be called before setContentView, or Android throws
                // an exception.
                pDialogTsize.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialogTsize.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pDialogTsize.setContentView(R.layout.dialog_text_variations);
                pDialogTsize.getWindow().setLayout((int) width2, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A touch outside the dialog does not close it. Only Done (once a size is set) or
                // the close button can dismiss it.
                pDialogTsize.setCanceledOnTouchOutside(false);
                pDialogTsize.show();
                // These views live in the dialog's layout, so they are looked up on the dialog
                // rather than on the activity. The dialog is shared with the style dialog, which
                // fills the same views differently.
                btnDone = (Button) pDialogTsize.findViewById(R.id.btnDone);
                imgClose = (ImageButton) pDialogTsize.findViewById(R.id.imgClose);
                tvAddress = (TextView) pDialogTsize.findViewById(R.id.tvAddress);
                rvTextVar = (RecyclerView) pDialogTsize.findViewById(R.id.rvTextVar);
                rvTextVar.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                rvTextVar.setLayoutManager(layoutManager);
                tvAddress.setText("Text Size");
                // The adapter is given the same list objects that the Done handler reads, so the
                // radio state it sets is visible there.
                RecyclerView.Adapter adapter = new TextSizeAdapter(activity, textsizelist);
                rvTextVar.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The whole list is scanned, so if more than one item is marked
                            // selected the last one wins. Each match is also applied to the field
                            // at once.
                            for (int i = 0; i < textsizelist.size(); i++) {
                                if (textsizelist.get(i).isRadioSelected()) {
                                    selectedtextsize = textsizelist.get(i).getTitle();
                                    edtAddText.setTextSize(Integer.parseInt(selectedtextsize));
                                }
                            }
                            // selectedtextsize may already be set from the intent, in which case
                            // Done dismisses the dialog even when no radio is selected. The toast
                            // appears only when no size was ever chosen.
                            if (selectedtextsize == null) {
                                ApplicationHelper.showToast(activity, "Please select atleast 1 Text Size...!");
                            } else {
                                pDialogTsize.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View view) {
                        // Closing with this button keeps whatever size was applied before, because
                        // only Done writes selectedtextsize.
                        pDialogTsize.cancel();
                    }
                });
                break;
            case R.id.ivFontStyle:
                // This uses the same layout and window setup as the size dialog, but with the
                // style list and TextStyleAdapter.
                createFontStyle();
                final double width3 = getResources().getDisplayMetrics().widthPixels * 0.9;
                pDialogTstyle = new Dialog(activity);
                pDialogTstyle.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                pDialogTstyle.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialogTstyle.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pDialogTstyle.setContentView(R.layout.dialog_text_variations);
                pDialogTstyle.getWindow().setLayout((int) width3, ViewGroup.LayoutParams.WRAP_CONTENT);
                pDialogTstyle.setCanceledOnTouchOutside(false);
                pDialogTstyle.show();
                btnDone = (Button) pDialogTstyle.findViewById(R.id.btnDone);
                imgClose = (ImageButton) pDialogTstyle.findViewById(R.id.imgClose);
                tvAddress = (TextView) pDialogTstyle.findViewById(R.id.tvAddress);
                rvTextVar = (RecyclerView) pDialogTstyle.findViewById(R.id.rvTextVar);
                rvTextVar.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                rvTextVar.setLayoutManager(layoutManager2);
                tvAddress.setText("Text Style");
                RecyclerView.Adapter adapter2 = new TextStyleAdapter(activity, textStylelist);
                rvTextVar.setAdapter(adapter2);
                adapter2.notifyDataSetChanged();
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(View view) {
                        try {
                            // The last selected item wins, and textstyle itself is overwritten, so
                            // a later setTextStyle or Continue sees the new name.
                            for (int i = 0; i < textStylelist.size(); i++) {
                                if (textStylelist.get(i).isRadioSelected()) {
                                    // This updates textstyle and selectedtextstyle, which is
                                    // what Continue sends back.
                                    textstyle = textStylelist.get(i).getTitle();
                                    selectedtextstyle = textstyle;
                                }
                            }
                            // textstyle starts as "" but is replaced by the intent value. The
                            // toast only appears when it is still empty or null after the loop.
                            if (textstyle == null || textstyle.equals("")) {
                                ApplicationHelper.showToast(activity, "Please select atleast 1 Text Style...!");
                            } else {
                                // A name with no matching branch leaves the field's current
                                // typeface unchanged, but the dialog is still dismissed below.
                                Typeface tf;
                                if (textstyle.equals("arial")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/arial.ttf");
                                    Log.e(TAG, "tf :> " + tf);
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("arial_black")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/arial_black.ttf");
                                    Log.e(TAG, "tf :> " + tf);
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("arial_narrow")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/arial_narrow.ttf");
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("BRADHITC")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/BRADHITC.ttf");
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("brush_script")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/brush_script.ttf");
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("Calibri")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/Calibri.ttf");
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("Chiller")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/Chiller.ttf");
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("freestyle_script")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/freestyle_script.ttf");
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("segoeui")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/segoeui.ttf");
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("squ721Rm")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/squ721Rm.ttf");
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("tomnr")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/tomnr.ttf");
                                    edtAddText.setTypeface(tf);
                                } else if (textstyle.equals("Verdana")) {
                                    tf = Typeface.createFromAsset(activity.getAssets(), "font/Verdana.ttf");
                                    edtAddText.setTypeface(tf);
                                }
                                // Dismissal happens only after a non-empty style name has been
                                // handled. On the toast path the dialog stays open.
                                pDialogTstyle.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View view) {
                        // Cancelling leaves textstyle and selectedtextstyle as they were.
                        pDialogTstyle.cancel();
                    }
                });
                break;
            case R.id.ivFontColor:
                // The color dialog writes hexColor and the field color directly, with no Done
                // step.
                showDialog2();
                break;
            case R.id.btnContinue:
                // Any size or style still marked in the lists overrides the fields set by the
                // dialogs or the intent. After onResume has cleared the lists, these loops change
                // nothing.
                for (int i = 0; i < textsizelist.size(); i++) {
                    if (textsizelist.get(i).isRadioSelected()) {
                        selectedtextsize = textsizelist.get(i).getTitle();
                        Log.e(TAG, "::>>>>continue button click..........textsizelist "+textsizelist.get(i).isRadioSelected());
                    }
                }

                for (int i = 0; i < textStylelist.size(); i++) {
                    if (textStylelist.get(i).isRadioSelected()) {
                        selectedtextstyle = textStylelist.get(i).getTitle();
                        Log.e(TAG, ":::>>>>continue button click..........textStylelist "+textStylelist.get(i).isRadioSelected());
                    }
                }
                // send the data back to the screen this one was opened from
                if(from_screen.equals("TypeLetter")){
                    // This intent targets the same kind of screen that opened this one. It is
                    // marked with from_screen "AddTextForLetter" so the caller can tell the extras
                    // come from here.
                    Intent intent = new Intent(activity, TypeLetterActivity.class);
                    intent.putExtra("from_screen", "AddTextForLetter");
                    intent.putExtra("textsize", selectedtextsize);
                    intent.putExtra("textstyle", selectedtextstyle);
                    intent.putExtra("textcolor", hexColor);
                    intent.putExtra("message", edtAddText.getText().toString());
                    // signUri is turned back into a string. It was parsed in onCreate for every
                    // caller type, so it is set for every branch.
                    intent.putExtra("signUri", signUri.toString());
                    intent.putExtra("template_id", template_id);
                    intent.putExtra("template_title", template_title);
                    // to, subject and name_designation are added only when they pass
                    // isStringValid, so the caller can use hasExtra to tell whether a value
                    // exists.
                    if(ApplicationHelper.isStringValid(to)){intent.putExtra("to",to);}
                    if(ApplicationHelper.isStringValid(subject)){intent.putExtra("subject",subject);}
                    if(ApplicationHelper.isStringValid(name_designation)){intent.putExtra("name_designation",name_designation);}
                    if(ApplicationHelper.isStringValid(draft_id)){intent.putExtra("draft_id", draft_id);}
                    if(ApplicationHelper.isStringValid(letter_name)){intent.putExtra("letter_name", letter_name);}
                    // CLEAR_TOP removes any activities above an existing instance of the target in
                    // the task, so the flow returns to it instead of stacking a new copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Finishing removes this editor, so Back from the caller does not return to
                    // it.
                    finish();
                }else if(from_screen.equals("PostCard")){
                    Intent intent = new Intent(activity, PostCardActivity.class);
                    intent.putExtra("from_screen", "AddTextForLetter");
                    intent.putExtra("textsize", selectedtextsize);
                    intent.putExtra("textstyle", selectedtextstyle);
                    intent.putExtra("textcolor", hexColor);
                    intent.putExtra("message", edtAddText.getText().toString());
                    // PostCard needs its resultUri back along with signUri. Both were parsed from
                    // the intent in the PostCard branch of onCreate.
                    intent.putExtra("resultUri", resultUri.toString());
                    intent.putExtra("signUri", signUri.toString());
                    intent.putExtra("template_id", template_id);
                    intent.putExtra("template_title", template_title);
                    if(ApplicationHelper.isStringValid(draft_id)){intent.putExtra("draft_id", draft_id);}
                    if(ApplicationHelper.isStringValid(letter_name)){intent.putExtra("letter_name", letter_name);}
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else if(from_screen.equals("BusinessLetter")){
                    Intent intent = new Intent(activity, BusinessLetterActivity.class);
                    intent.putExtra("from_screen", "AddTextForLetter");
                    intent.putExtra("textsize", selectedtextsize);
                    intent.putExtra("textstyle", selectedtextstyle);
                    intent.putExtra("textcolor", hexColor);
                    intent.putExtra("message", edtAddText.getText().toString());
                    intent.putExtra("signUri", signUri.toString());
                    // These business fields are added without a validity check, so null values are
                    // sent as they were read. name_designation, although read in onCreate, is not
                    // part of this intent.
                    intent.putExtra("to",to);
                    intent.putExtra("date",date);
                    // current_date is sent as a long, and is 0 if it was missing on entry.
                    intent.putExtra("current_date", current_date);
                    intent.putExtra("name",name);
                    intent.putExtra("designation",designation);
                    intent.putExtra("sincerely", sincerely);
                    intent.putExtra("phone", phone);
                    intent.putExtra("email", email);
                    intent.putExtra("template_id", template_id);
                    intent.putExtra("template_title", template_title);
                    if(ApplicationHelper.isStringValid(draft_id)){intent.putExtra("draft_id", draft_id);}
                    if(ApplicationHelper.isStringValid(letter_name)){intent.putExtra("letter_name", letter_name);}
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else if(from_screen.equals("GreetingCard")){
                    Intent intent = new Intent(activity, GreetingCardActivity.class);
                    intent.putExtra("from_screen", "AddTextForLetter");
                    intent.putExtra("textsize", selectedtextsize);
                    intent.putExtra("textstyle", selectedtextstyle);
                    intent.putExtra("textcolor", hexColor);
                    intent.putExtra("message", edtAddText.getText().toString());
                    // The greeting fields are echoed back exactly as received. Only the formatting
                    // and the message come from this screen.
                    intent.putExtra("greeting_message", greeting_message);
                    intent.putExtra("resultUri", resultUri.toString());
                    intent.putExtra("signUri", signUri.toString());
                    intent.putExtra("receiver_name", receiver_name);
                    intent.putExtra("greeting", greeting);
                    intent.putExtra("SenderName", SenderName);
                    intent.putExtra("SenderDesign", SenderDesign);
                    intent.putExtra("sincerely", sincerely);
                    intent.putExtra("template_id", template_id);
                    intent.putExtra("template_title", template_title);
                    if(ApplicationHelper.isStringValid(draft_id)){intent.putExtra("draft_id", draft_id);}
                    if(ApplicationHelper.isStringValid(letter_name)){intent.putExtra("letter_name", letter_name);}
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                break;
        }
    }

    @SuppressLint("LongLogTag")
    private void setTextStyle(String textstyle) {
        // The style name is matched against fixed names, each mapped to "font/<name>.ttf" in
        // assets. tomnr is also accepted here, although createFontStyle does not list it, so it
        // can only arrive as an intent value.
        Typeface tf = null;
        if (textstyle.equals("arial")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/arial.ttf");
            Log.e(TAG, "tf :> " + tf);
        } else if (textstyle.equals("arial_black")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/arial_black.ttf");
            Log.e(TAG, "tf :> " + tf);
        } else if (textstyle.equals("arial_narrow")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/arial_narrow.ttf");
        } else if (textstyle.equals("BRADHITC")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/BRADHITC.ttf");
        } else if (textstyle.equals("brush_script")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/brush_script.ttf");
        } else if (textstyle.equals("Calibri")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/Calibri.ttf");
        } else if (textstyle.equals("Chiller")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/Chiller.ttf");
        } else if (textstyle.equals("freestyle_script")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/freestyle_script.ttf");
        } else if (textstyle.equals("segoeui")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/segoeui.ttf");
        } else if (textstyle.equals("squ721Rm")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/squ721Rm.ttf");
        } else if (textstyle.equals("tomnr")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/tomnr.ttf");
        } else if (textstyle.equals("Verdana")) {
            tf = Typeface.createFromAsset(activity.getAssets(), "font/Verdana.ttf");
        }
        // If no branch matched, tf is still null when passed to setTypeface.
        edtAddText.setTypeface(tf);
    }

    private void showDialog2() {
        Log.e("type", ":::>>>>");
        // The chooser takes the shared activity reference as its Context. It reports a picked
        // color through the listener set below.
        ColorChooserDialog colorChooserDialog = new ColorChooserDialog(activity);
        colorChooserDialog.setTitle("Select Color");
        colorChooserDialog.setColorListener(new ColorListener() {
            @Override
            public void OnColorClick(View v, int color) {
                // color int as a hex code like #FF0000
                hexColor = String.format("#%06X", (0xFFFFFF & color));
                Log.e("::>>>", ":> " + hexColor);
                // The field gets the full color int, but hexColor keeps only its low 24 bits, so
                // alpha is dropped. For example, 0x80336699 becomes "#336699", and that is the
                // string Continue sends and onCreate later restores with Color.parseColor.
                edtAddText.setTextColor(color);
            }
        });
        // Each tap creates and shows a new chooser. The field and hexColor change once per color
        // tapped, and the last tap is the one that counts.
        colorChooserDialog.show();
    }

}
