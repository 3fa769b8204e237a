/*
 * Decodes the picture once in onCreate and mirrors the edit box into a preview text view that the
 * font list restyles. On Done, the typed text is drawn onto a writable copy of the picture, using
 * the preview's typeface and colour. The copy is written as CustomizeImage.png in the app's files
 * folder, replacing the one written last time, before the card screen is opened.
 */
package com.dorvolor.lettrix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.FontsAdapter;
import com.dorvolor.lettrix.common.ApplicationHelper;
import com.dorvolor.lettrix.common.FontProvider;
import com.dorvolor.lettrix.common.Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Puts the greeting text on the card's front picture (extra filePath) in a font picked from the
 * list, saves the result as a picture file and starts GreetingCardActivity again with from_screen
 * "Customize", the extras it was sent and resultUri = the path of the saved picture.
 */
public class NewCustomizeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NewCustomizeActivity";
    private Activity activity;
    private TextView tvGreetingText;
    private EditText edtGreetingText;
    /**
     * Null when the file can't be decoded; Done then shows an error instead of drawing.
     */
    private Bitmap bitmap;
    private FontProvider fontProvider;
    /**
     * Null until a font is picked; until then the preview keeps the font set by its layout.
     */
    private String fontName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customize);
        activity = this;

        ImageView ivCustomize = (ImageView) findViewById(R.id.ivCustomize);
        tvGreetingText = (TextView) findViewById(R.id.tvGreetingText);
        edtGreetingText = (EditText) findViewById(R.id.edtGreetingText);
        ListView lvFonts = (ListView) findViewById(R.id.lvFonts);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvDone).setOnClickListener(this);

        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
        ivCustomize.setImageBitmap(bitmap);

        edtGreetingText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview only supplies the typeface and colour; the text that gets drawn is
                // read from the edit box.
                tvGreetingText.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs after the watcher is added, so a valid greeting_msg also fills the preview. A null
        // or blank value, or the text "null", is skipped.
        if (ApplicationHelper.isStringValid(getIntent().getStringExtra("greeting_msg")))
            edtGreetingText.setText(getIntent().getStringExtra("greeting_msg"));

        // The fonts are the app's font assets, listed by name without ".ttf".
        final ArrayList<String> fonts = new ArrayList<>();
        try {
            // A file named "segoeui.ttf" is listed as "segoeui". If the listing fails, the list
            // stays empty and no font can be picked.
            for (String file : getAssets().list("font")) {
                fonts.add(file.replace(".ttf", ""));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        fontProvider = new FontProvider(activity);
        lvFonts.setAdapter(new FontsAdapter(activity, fonts, fontProvider));
        lvFonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was given.
                getFontName(fonts.get(position));
                tvGreetingText.setTypeface(fontProvider.getTypeface(fontName));
            }
        });
    }

    /**
     * Records the font the text is drawn in.
     */
    public void getFontName(String fontName) {
        this.fontName = fontName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvDone:
                if (bitmap == null) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
                    break;
                }
                // The text goes in the middle of the picture, a tenth of its width high.
                Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(tvGreetingText.getTypeface());
                paint.setColor(tvGreetingText.getCurrentTextColor());
                // On a 1000 × 800 picture the text is 100 px high and centred at x = 500. Its
                // baseline sits at y = 400, so the letters rise above the middle.
                paint.setTextSize(result.getWidth() / 10f);
                paint.setTextAlign(Paint.Align.CENTER);
                new Canvas(result).drawText(edtGreetingText.getText().toString(), result.getWidth() / 2f,
                        result.getHeight() / 2f, paint);
                // The file name is fixed, so each Done overwrites the previous result.
                Uri uri = ApplicationHelper.writeBitmapToFile(result, getFilesDir().getAbsolutePath(), "CustomizeImage.png");
                Log.e(TAG, "::>>>customized: " + uri);
                if (uri == null) {
                    Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.alert_internal_error));
                    break;
                }

                Intent intent = new Intent(activity, GreetingCardActivity.class);
                // All incoming extras are copied first, so the card screen gets its own data back.
                // The two extras set after this line then override any incoming values with the
                // same keys.
                intent.putExtras(getIntent());
                intent.putExtra("from_screen", "Customize");
                intent.putExtra("resultUri", uri.getPath());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }
}
