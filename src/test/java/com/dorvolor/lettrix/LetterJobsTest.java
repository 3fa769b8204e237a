/*
 * Walks the letter flows screen by screen under Robolectric with native graphics, so bitmaps,
 * fonts and signature strokes are really drawn and measured. Screens are never chained by the
 * framework: each test builds an activity, acts on it, takes the intent it started through next(),
 * and builds the following activity from that intent, so extras such as data_json, template_id,
 * flow and via_type are checked at every hand-off. Server state is read back through StandIn.post
 * and the drafts helper. PDF previews count as ready once a loadComplete() log line appears, and
 * only then is the written file parsed or the screen used. The helpers at the end fill fields,
 * pick list entries, sign the pad and draw a signature PNG on disk.
 */
package com.dorvolor.lettrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvolor.lettrix.activity.AddTextForLetterPostActivity;
import com.dorvolor.lettrix.activity.AddressesActivity;
import com.dorvolor.lettrix.activity.BusinessLetterActivity;
import com.dorvolor.lettrix.activity.BusinessPreviewActivity;
import com.dorvolor.lettrix.activity.ChooseTemplateActivity;
import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.LetterPreviewActivity;
import com.dorvolor.lettrix.activity.SendingOptionsActivity;
import com.dorvolor.lettrix.activity.SetProfileActivity;
import com.dorvolor.lettrix.activity.TypeLetterActivity;
import com.dorvolor.lettrix.common.Preferences;
import com.squareup.picasso.PicassoProvider;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The template chooser, the typed and business letter editors and their previews. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LetterJobsTest {

    /**
     * Runs once for the class; each test uses StandIn for users, waits, started intents or direct
     * server posts.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Test
    public void chooseTemplateOpensTheEditorOfThePage() throws Exception {
        Preferences.setUserId(newUser());
        // Picasso sets itself up through this content provider, which Robolectric does not start
        // on its own; without it the template pictures would never load.
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("from_screen", "way_to_home")).setup().get();
        home.findViewById(R.id.llCreate).performClick();
        Intent open = next(home, ChooseTemplateActivity.class);
        // The active network is saved, then removed, so the offline chooser loads no templates and
        // Choose must start nothing; the saved info is restored before the online instance is
        // built.
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(ChooseTemplateActivity.class, open).setup().get();
        offline.findViewById(R.id.btnChoose).performClick();
        assertNull("nothing opens without templates", shadowOf(offline).getNextStartedActivity());
        shadowOf(network).setActiveNetworkInfo(online);
        // Both chooser instances are built from the same intent the home screen started.
        ChooseTemplateActivity choose = Robolectric.buildActivity(ChooseTemplateActivity.class, open).setup().get();
        ViewPager pager = choose.findViewById(R.id.viewpager);
        StandIn.waitFor(() -> pager.getAdapter() != null);
        // The adapter appears only once the templates arrive, and four are expected from the
        // server.
        assertEquals(4, pager.getAdapter().getCount());
        ImageView picture = pager.getChildAt(0).findViewById(R.id.ivPic);
        // The first page counts as loaded once its picture is a bitmap 300 pixels wide, so a
        // placeholder drawable does not end the wait.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso delivers after a delay
            return picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 300;
        });
        // Tapping the first page opens the typed editor with template id 1; after two Next taps
        // the third template, id 3, opens the business editor through Choose.
        pager.getChildAt(0).performClick();
        assertEquals("1", next(choose, TypeLetterActivity.class).getStringExtra("template_id"));
        choose.findViewById(R.id.ivNext).performClick();
        choose.findViewById(R.id.ivNext).performClick();
        choose.findViewById(R.id.btnChoose).performClick();
        Intent editor = next(choose, BusinessLetterActivity.class);
        assertEquals("3", editor.getStringExtra("template_id"));
        assertEquals("Business Letter", editor.getStringExtra("template_title"));
    }

    @Test
    public void typedLetterByEmailCarriesTheStyledTextAndSignatureToThePreview() throws Exception {
        Preferences.setUserId(newUser());
        TypeLetterActivity letter = Robolectric.buildActivity(TypeLetterActivity.class, chosen("1", "Typed Letter")).setup().get();
        text(letter, R.id.edtTo, "Dear Ann");
        text(letter, R.id.edtSubject, "Rent");
        text(letter, R.id.edtNameDesignation, "Bob Smith");
        // Tapping the message field opens a separate text editor; its intent is built into a real
        // activity here so its controls can be used.
        letter.findViewById(R.id.edtMsg).performClick();
        AddTextForLetterPostActivity editor = Robolectric.buildActivity(AddTextForLetterPostActivity.class,
                next(letter, AddTextForLetterPostActivity.class)).setup().get();
        text(editor, R.id.edtMessage, "The rent is paid.");
        pick(editor, R.id.ivFontSize, "18");
        pick(editor, R.id.ivFontStyle, "Calibri");
        editor.findViewById(R.id.ivFontColor).performClick();
        // The colour swatches are found by content description rather than by text, hence the flag
        // passed to click.
        click(ShadowDialog.getLatestDialog(), "#F44336", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        editor.findViewById(R.id.btnContinue).performClick();

        // Continue starts a new TypeLetterActivity carrying the edited message; a fresh instance
        // is built from that intent, and it must hold both the new message and the subject typed
        // earlier.
        letter = Robolectric.buildActivity(TypeLetterActivity.class, next(editor, TypeLetterActivity.class)).setup().get();
        assertEquals("The rent is paid.", ((EditText) letter.findViewById(R.id.edtMsg)).getText().toString());
        assertEquals("Rent", ((EditText) letter.findViewById(R.id.edtSubject)).getText().toString());
        sign(letter, R.id.btnSignature);
        letter.findViewById(R.id.tvNext).performClick();
        // A logged-in user picks a route in a dialog; email leads to the preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaEmail).performClick();

        Intent preview = next(letter, LetterPreviewActivity.class);
        assertEquals("email", preview.getStringExtra("via_type"));
        JSONObject json = new JSONObject(preview.getStringExtra("data_json"));
        assertEquals("The rent is paid.", json.getString("message"));
        assertEquals("Dear Ann", json.getString("greeting"));
        assertEquals("Bob Smith", json.getString("closing"));
        JSONObject style = json.getJSONObject("template_configuration");
        assertEquals("18", style.getString("text_size"));
        // The chosen style name Calibri is stored as its font file name, Calibri.ttf.
        assertEquals("Calibri.ttf", style.getString("text_font_style"));
        assertEquals("#F44336", style.getString("text_color"));
        assertEquals("1", json.getString("sign_flag"));
        // The signature attachment is a file URI; a non-empty file there shows the stroke drawn by
        // sign() was saved.
        assertTrue(new File(Uri.parse(signature(json)).getPath()).length() > 0);
    }

    @Test
    public void typedLetterNeedsAMessageAndGoesByGuestOrPostRoutes() throws Exception {
        TypeLetterActivity letter = Robolectric.buildActivity(TypeLetterActivity.class, chosen("1", "Typed Letter")).setup().get();
        // With no message, Next shows an alert and starts nothing.
        letter.findViewById(R.id.tvNext).performClick();
        assertEquals("Please enter Message...!", alertMessage());

        text(letter, R.id.edtMsg, "Hello");
        letter.findViewById(R.id.tvNext).performClick();
        // With no user id set, Next skips the route dialog and opens the preview marked Skip.
        Intent guest = next(letter, LetterPreviewActivity.class);
        assertEquals("Skip", guest.getStringExtra("from_screen"));
        assertEquals("Hello", new JSONObject(guest.getStringExtra("data_json")).getString("message"));

        // The user id is set on the same instance; the next tap now asks for a route, so the check
        // happens at tap time, not at creation.
        Preferences.setUserId(newUser());
        letter.findViewById(R.id.tvNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaPost).performClick();
        // The post route goes to the address screen with the message and template passed as
        // separate extras instead of data_json.
        Intent post = next(letter, AddressesActivity.class);
        assertEquals("TypeLetter", post.getStringExtra("flow"));
        assertEquals("Hello", post.getStringExtra("message"));
        assertEquals("1", post.getStringExtra("template_id"));
    }

    @Test
    public void reopenedTypedDraftSendsItsSignatureStampPlaceAndFont() throws Exception {
        String user = newUser();
        Preferences.setUserId(user);
        // The draft is created on the server directly, with a stamp, a place and the tomnr.ttf
        // font, then fetched with post_template_draft and handed to the editor as draft_data.
        JSONObject data = new JSONObject().put("message", "Old text").put("country", "USA").put("city", "Boston")
                .put("showStamp", "1").put("current_date", 1700000000L)
                .put("template_configuration", new JSONObject().put("text_size", "16").put("text_color", "#000000")
                        .put("text_font_style", "tomnr.ttf").put("text_background_color", "#FFFFFF"));
        String draftId = new JSONObject(StandIn.post("template_data", "user_id", user, "template_id", "1",
                "letter_name", "Old letter", "data_json", data.toString())).getString("draft_id");
        File png = signaturePng();
        // The signature is uploaded as a multipart form with the draft id and the PNG, so the
        // fetched draft carries a signature attachment.
        new OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://api.example/webservice_new/draft_image_upload.php")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("draft_id", draftId, RequestBody.create(MediaType.parse("text/*"), draftId))
                        .addFormDataPart("uploaded_file", png.getName(), RequestBody.create(MediaType.parse("image/png"), png))
                        .build()).build()).execute().close();
        String draft = new JSONObject(StandIn.post("post_template_draft", "draft_id", draftId, "txtuserid", user))
                .getJSONObject("data").toString();

        TypeLetterActivity letter = Robolectric.buildActivity(TypeLetterActivity.class,
                new Intent().putExtra("from_screen", "draft").putExtra("draft_data", draft)).setup().get();
        // Waiting for llSignature to show orders the rest of the test after the draft's signature
        // has been applied.
        StandIn.waitFor(() -> letter.findViewById(R.id.llSignature).getVisibility() == View.VISIBLE);
        letter.findViewById(R.id.edtMsg).performClick();
        AddTextForLetterPostActivity editor = Robolectric.buildActivity(AddTextForLetterPostActivity.class,
                next(letter, AddTextForLetterPostActivity.class)).setup().get();
        // The editor's font cannot be read back by name, so the text width under the shown paint
        // is compared with the same paint using the tomnr.ttf asset; 0.01 absorbs float rounding.
        Paint shown = ((EditText) editor.findViewById(R.id.edtMessage)).getPaint();
        Paint tomnr = new Paint(shown);
        tomnr.setTypeface(Typeface.createFromAsset(editor.getAssets(), "font/tomnr.ttf"));
        assertEquals(tomnr.measureText("Old text"), shown.measureText("Old text"), 0.01);

        letter.findViewById(R.id.tvNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaEmail).performClick();
        Intent preview = next(letter, LetterPreviewActivity.class);
        // A reopened draft keeps its id, and country and city from the stored data pass through
        // unchanged.
        assertEquals(draftId, preview.getStringExtra("draft_id"));
        JSONObject json = new JSONObject(preview.getStringExtra("data_json"));
        assertEquals("USA", json.getString("country"));
        assertEquals("Boston", json.getString("city"));
        assertEquals("1", json.getString("sign_flag"));
        assertTrue(new File(Uri.parse(signature(json)).getPath()).length() > 0);
    }

    @Test
    public void businessLetterByEmailKeepsItsDateThroughTheTextEditor() throws Exception {
        Preferences.setUserId(newUser());
        BusinessLetterActivity letter = Robolectric.buildActivity(BusinessLetterActivity.class,
                chosen("3", "Business Letter")).setup().get();
        text(letter, R.id.edtTo, "Ann Lee");
        text(letter, R.id.edtSincerely, "Regards");
        text(letter, R.id.edtName, "Bob Smith");
        text(letter, R.id.edtDesignation, "Manager");
        text(letter, R.id.edtPhone, "555-123456");
        text(letter, R.id.edtEmail, "bob@example.com");
        letter.findViewById(R.id.edtDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in DatePickerDialog, so 0 is January; the field later reads
        // 15/1/2030 with a one-based month and no padding.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the date-set callback, which fills edtDate before the text editor opens.
        shadowOf(Looper.getMainLooper()).idle();
        letter.findViewById(R.id.edtMsg).performClick();
        AddTextForLetterPostActivity editor = Robolectric.buildActivity(AddTextForLetterPostActivity.class,
                next(letter, AddTextForLetterPostActivity.class)).setup().get();
        text(editor, R.id.edtMessage, "We offer you the post.");
        editor.findViewById(R.id.btnContinue).performClick();

        // The returning editor is a new instance; the date chosen before the text editor must
        // survive the round trip.
        letter = Robolectric.buildActivity(BusinessLetterActivity.class, next(editor, BusinessLetterActivity.class)).setup().get();
        assertEquals("15/1/2030", ((EditText) letter.findViewById(R.id.edtDate)).getText().toString());
        sign(letter, R.id.btnSignature);
        letter.findViewById(R.id.tvNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaEmail).performClick();

        JSONObject json = new JSONObject(next(letter, BusinessPreviewActivity.class).getStringExtra("data_json"));
        assertEquals("We offer you the post.", json.getString("message_BL"));
        // current_date_BL is epoch seconds at midnight UTC of the picked day: 21915 days to 1
        // January 2030 plus 14 gives 21929 days, times 86400, which is 1894665600.
        assertEquals(LocalDate.of(2030, 1, 15).atStartOfDay(ZoneOffset.UTC).toEpochSecond(), json.getLong("current_date_BL"));
        assertEquals("Ann Lee", json.getString("to_BL"));
        assertEquals("Regards", json.getString("sincerely_BL"));
        assertEquals("Bob Smith", json.getString("name_BL"));
        assertEquals("Manager", json.getString("designation_BL"));
        assertEquals("555-123456", json.getString("phone_BL"));
        assertEquals("bob@example.com", json.getString("email_BL"));
        assertEquals("0", json.getString("front_flag"));
        assertEquals("1", json.getString("sign_flag"));
        assertTrue(new File(Uri.parse(signature(json)).getPath()).length() > 0);
    }

    @Test
    public void businessLetterChecksItsFieldsAndGoesByGuestOrPostRoutes() throws Exception {
        BusinessLetterActivity letter = Robolectric.buildActivity(BusinessLetterActivity.class,
                chosen("3", "Business Letter")).setup().get();
        // The phone field filters input: 555abc is rejected as a whole, leaving it empty, while
        // (555)123-4567 is cut to its first ten characters, (555)123-4.
        text(letter, R.id.edtPhone, "555abc");
        assertEquals("", ((EditText) letter.findViewById(R.id.edtPhone)).getText().toString());
        text(letter, R.id.edtPhone, "(555)123-4567");
        assertEquals("(555)123-4", ((EditText) letter.findViewById(R.id.edtPhone)).getText().toString());
        // Next without a message shows the generic alert; once a message is there, a malformed
        // email blocks it with its own alert.
        letter.findViewById(R.id.tvNext).performClick();
        assertEquals(letter.getString(R.string.alert_msg), alertMessage());
        text(letter, R.id.edtMsg, "Hello");
        text(letter, R.id.edtEmail, "bob@");
        letter.findViewById(R.id.tvNext).performClick();
        assertEquals(letter.getString(R.string.alert_valid_email), alertMessage());

        // An empty email passes the check, so the field is optional.
        text(letter, R.id.edtEmail, "");
        letter.findViewById(R.id.tvNext).performClick();
        Intent guest = next(letter, BusinessPreviewActivity.class);
        assertEquals("Skip", guest.getStringExtra("from_screen"));
        assertEquals("0", new JSONObject(guest.getStringExtra("data_json")).getString("front_flag"));

        Preferences.setUserId(newUser());
        letter.findViewById(R.id.tvNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaPost).performClick();
        Intent post = next(letter, AddressesActivity.class);
        assertEquals("BusinessLetter", post.getStringExtra("flow"));
        assertEquals("Hello", post.getStringExtra("message"));
        // The phone travels to the address screen as trimmed by the field, not as typed.
        assertEquals("(555)123-4", post.getStringExtra("phone"));
    }

    @Test
    public void letterPreviewShowsTheServersPdfGoesToSendingOptionsAndDeletesItOnBack() throws Exception {
        Preferences.setUserId(newUser());
        // The signature attachment is a local file URI, with front_flag 0 and sign_flag 1 for a
        // signed letter.
        JSONObject data = new JSONObject().put("message", "The rent is paid.").put("greeting", "Dear Ann")
                .put("current_date", 1700000000L).put("sign_flag", "1").put("front_flag", "0")
                .put("attachments", new JSONArray().put(new JSONObject().put("signature", Uri.fromFile(signaturePng()).toString())))
                .put("template_configuration", new JSONObject().put("text_size", "14").put("text_color", "#000000")
                        .put("text_font_style", "segoeui.ttf").put("text_background_color", "#FFFFFF"));
        LetterPreviewActivity preview = Robolectric.buildActivity(LetterPreviewActivity.class, new Intent()
                .putExtra("from_screen", "TypeLetter").putExtra("flow", "TypeLetter").putExtra("template_id", "1")
                .putExtra("template_title", "Typed Letter").putExtra("data_json", data.toString())
                .putExtra("via_type", "email")).setup().get();
        // The preview logs loadComplete() once its PDF is shown; only then is the file read.
        waitForPdf("LetterPreviewActivity");
        // Reads the first file listed in the Lettrix folder of external storage, expected to be
        // the generated letter.
        try (PDDocument pdf = Loader.loadPDF(new File(Environment.getExternalStorageDirectory(), "Lettrix").listFiles()[0])) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Dear Ann") && text.contains("The rent is paid."));
            PDResources resources = pdf.getPage(0).getResources();
            int pictures = 0;
            // Counts image XObjects on page one; exactly one is expected, the signature.
            for (COSName name : resources.getXObjectNames()) {
                pictures += resources.isImageXObject(name) ? 1 : 0;
            }
            assertEquals(1, pictures);
        }

        // Next without a title shows an alert; with a title it opens the sending options.
        preview.findViewById(R.id.tvNext).performClick();
        assertEquals(preview.getString(R.string.enter_title_for_pdf), alertMessage());
        text(preview, R.id.edtTitle, "Rent letter");
        preview.findViewById(R.id.tvNext).performClick();
        Intent options = next(preview, SendingOptionsActivity.class);
        assertEquals("Rent letter", options.getStringExtra("letter_namee"));
        assertEquals("email", options.getStringExtra("via_type"));
        assertEquals("no", options.getStringExtra("id_avail"));
        // The temp_id names a temporary PDF on the server; create_temp_pdf answers without error
        // while it exists.
        String tempId = options.getStringExtra("temp_id");
        assertFalse(new JSONObject(StandIn.post("create_temp_pdf", "temp_id", tempId)).getBoolean("error"));

        // Backing out and confirming deletes that temporary PDF, so the same query now reports an
        // error.
        preview.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(preview::isFinishing);
        assertTrue(new JSONObject(StandIn.post("create_temp_pdf", "temp_id", tempId)).getBoolean("error"));
    }

    @Test
    public void businessPreviewSavesThenUpdatesTheDraftAndGoesHome() throws Exception {
        String user = newUser();
        Preferences.setUserId(user);
        JSONObject data = new JSONObject().put("message_BL", "We offer you the post.").put("sign_flag", "1")
                .put("current_date_BL", 1700000000L).put("name_BL", "Bob Smith")
                .put("attachments", new JSONArray().put(new JSONObject().put("signature", Uri.fromFile(signaturePng()).toString())))
                .put("template_configuration", new JSONObject().put("text_size", "14").put("text_color", "#000000")
                        .put("text_font_style", "segoeui.ttf").put("text_background_color", "#FFFFFF"));
        Intent intent = new Intent().putExtra("from_screen", "BusinessLetter").putExtra("flow", "BusinessLetter")
                .putExtra("template_id", "3").putExtra("template_title", "Business Letter")
                .putExtra("data_json", data.toString()).putExtra("via_type", "email");
        // The first save has no draft id, so it creates a draft, and the list must then hold
        // exactly one.
        saveDraft(intent, "Offer");
        JSONArray drafts = drafts(user);
        assertEquals(1, drafts.length());
        String draftId = drafts.getJSONObject(0).getString("draft_id");
        JSONObject draft = new JSONObject(StandIn.post("post_template_draft", "draft_id", draftId, "txtuserid", user))
                .getJSONObject("data");
        assertEquals("Offer", draft.getString("letter_name"));
        // The local file URI was replaced on save by an https address for the stored signature.
        assertTrue(signature(draft.getJSONObject("data_json")).startsWith("https://"));

        // flow draft with the draft id makes the same save update that draft rather than add one,
        // which the single entry and its new name confirm.
        intent.putExtra("flow", "draft").putExtra("draft_id", draftId).putExtra("letter_name", "Offer");
        saveDraft(intent, "Offer, second version");
        drafts = drafts(user);
        assertEquals(1, drafts.length());
        assertEquals("Offer, second version", drafts.getJSONObject(0).getString("letter_name"));
        draft = new JSONObject(StandIn.post("post_template_draft", "draft_id", draftId, "txtuserid", user)).getJSONObject("data");
        assertEquals("We offer you the post.", draft.getJSONObject("data_json").getString("message_BL"));
        assertTrue(signature(draft.getJSONObject("data_json")).startsWith("https://"));
    }

    @Test
    public void aGuestSignsUpResetsThePasswordAndLogsInFromThePreview() throws Exception {
        LetterPreviewActivity preview = Robolectric.buildActivity(LetterPreviewActivity.class, new Intent()
                .putExtra("from_screen", "Skip").putExtra("flow", "TL").putExtra("template_id", "1")
                .putExtra("template_title", "Typed Letter").putExtra("data_json", new JSONObject().put("message", "Hi")
                        .put("template_configuration", new JSONObject().put("text_size", "14")).toString())).setup().get();
        // The save button is hidden for a guest.
        assertEquals(View.GONE, preview.findViewById(R.id.ivSave).getVisibility());
        waitForPdf("LetterPreviewActivity");
        text(preview, R.id.edtTitle, "Hello");
        // As a guest, Next after a title opens a login dialog in place of the sending options.
        preview.findViewById(R.id.tvNext).performClick();
        Dialog login = ShadowDialog.getLatestDialog();

        String email = "guest" + System.nanoTime() + "@example.com";
        login.findViewById(R.id.tvSignUp).performClick();
        text(login, R.id.edtFirstName, "Ann");
        text(login, R.id.edtLastName, "Lee");
        text(login, R.id.edtEmail, email);
        text(login, R.id.edtPassword, "secret1");
        text(login, R.id.edtConfirmPassword, "secret1");
        android.widget.Spinner zones = login.findViewById(R.id.spList);
        // The time zone spinner fills asynchronously; registration waits until a real zone
        // replaces the prompt.
        StandIn.waitFor(() -> zones.getSelectedItem() != null && !zones.getSelectedItem().equals("Select Time Zone"));
        login.findViewById(R.id.btnRegister).performClick();
        // Registration answers with an alert; accepting it returns the dialog to its login view.
        StandIn.waitFor(() -> "Registered successfully, please log in".equals(alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.llLogin).getVisibility());

        login.findViewById(R.id.tvPassword).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        text(forgot, R.id.edtEnterEmail, email);
        forgot.findViewById(R.id.btnSubmit).performClick();
        // The reset request answers with a toast, so the wait ends once any toast has appeared.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The steps to reset your password have been sent to " + email, ShadowToast.getTextOfLatestToast());

        text(login, R.id.edtLoginEmail, email);
        text(login, R.id.edtLoginPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Logging in from the preview opens the profile screen marked way_to_skip_to_finish,
        // stores the user id and finishes the preview.
        Intent profile = next(preview, SetProfileActivity.class);
        assertEquals("way_to_skip_to_finish", profile.getStringExtra("from_screen"));
        assertTrue(Preferences.getUserId() != null && preview.isFinishing());
    }

    /** Opens a business preview with the intent and saves it as a draft with the title. */
    private static void saveDraft(Intent intent, String title) throws Exception {
        BusinessPreviewActivity preview = Robolectric.buildActivity(BusinessPreviewActivity.class, intent).setup().get();
        // Logs are cleared first so a loadComplete() line from an earlier preview in the same test
        // cannot end the wait early.
        ShadowLog.clear();
        waitForPdf("BusinessPreviewActivity");
        text(preview, R.id.edtTitle, title);
        preview.findViewById(R.id.ivSave).performClick();
        // The first positive button confirms saving; the second dismisses the alert reporting the
        // draft saved, after which the screen goes home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> preview.getString(R.string.alert_draft_saved_on_payment).equals(alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("way_to_home", next(preview, HomeActivity.class).getStringExtra("from_screen"));
    }

    /** The user's drafts, as the history's drafts list has them. */
    private static JSONArray drafts(String user) throws Exception {
        // The list is read from the server, not from the app, so it reflects what the save
        // actually stored.
        return new JSONObject(StandIn.post("new_transaction_list", "user_id", user, "type", "draft"))
                .getJSONObject("data").getJSONArray("draft");
    }

    /**
     * Builds the intent an editor receives from the template chooser.
     */
    private static Intent chosen(String templateId, String title) {
        return new Intent().putExtra("from_screen", "ChooseTemplate").putExtra("template_id", templateId)
                .putExtra("template_title", title);
    }

    /** The activity that the screen started next, which must be of that class. */
    private static Intent next(Activity activity, Class<? extends Activity> screen) throws InterruptedException {
        // StandIn.next supplies the started intent; the class check fails right here when a screen
        // hands off to the wrong activity.
        Intent intent = StandIn.next(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitForPdf(String tag) throws InterruptedException {
        // Matches any message under the tag starting with loadComplete(); logs accumulate, so a
        // line from an earlier preview under the same tag would also match.
        StandIn.waitFor(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith("loadComplete()")));
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void text(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert has been shown, so waits can poll before the first alert.
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    private static String signature(JSONObject json) throws Exception {
        // Reads the signature from the first entry of attachments only.
        return json.getJSONArray("attachments").getJSONObject(0).getString("signature");
    }

    /** Opens the size or style list, ticks the entry and closes it with Done. */
    private static void pick(Activity editor, int list, String entry) {
        editor.findViewById(list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, entry, View.FIND_VIEWS_WITH_TEXT);
        dialog.findViewById(R.id.btnDone).performClick();
    }

    private static void click(Dialog dialog, String text, int flags) {
        // Idling 100 ms first lets the dialog finish its posted work before the search; the first
        // match is clicked, so the text should be unique in the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, flags);
        views.get(0).performClick();
    }

    /** Draws a stroke on the signature pad that the button opens and keeps it. */
    private static void sign(Activity letter, int button) {
        letter.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pad = dialog.findViewById(R.id.signature_pad);
        // A down at (20,40), moves every 10 pixels in x with y rising by x/4, and an up at
        // (200,90) form one stroke, ending where the moves lead: 40 + 200/4 is 90; event times
        // grow with x.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int x = 30; x < 200; x += 10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 40 + x / 4, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, 90, 0));
        // Continue keeps the drawn signature on the letter.
        dialog.findViewById(R.id.btnContinue).performClick();
    }

    /** A signature picture, as the pad saves it, in the app's files. */
    private static File signaturePng() throws Exception {
        // A 230 by 100 RGB picture: fillRect paints the background in the graphics' default
        // colour, then a 4-pixel blue line is drawn across it.
        BufferedImage image = new BufferedImage(230, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.fillRect(0, 0, 230, 100);
        graphics.setColor(java.awt.Color.BLUE);
        graphics.setStroke(new BasicStroke(4));
        graphics.drawLine(20, 70, 210, 30);
        // Written into the app's files folder under a fixed name, so each call overwrites the
        // picture of the previous one.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "signature.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String newUser() throws Exception {
        // System.nanoTime keeps each test's address unique, so every test works with a fresh
        // account.
        return StandIn.newUser("letters" + System.nanoTime() + "@example.com", "Ann", "Lee");
    }
}
