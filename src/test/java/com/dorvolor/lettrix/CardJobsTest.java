/*
 * Drives the app's card and upload screens end to end under Robolectric, one activity after
 * another. Each test builds a screen, clicks its views, reads the intent that screen started from
 * its shadow, and builds the next screen from that intent, so the screens run in the order a user
 * would pass through them. The helpers sign a user up, write one-colour PNGs as gallery pictures,
 * hand a crop result back to an editor, draw a signature stroke, and wait for a downloaded PDF to
 * parse. Results are checked with PDFBox (text and image count) and through the replies
 * StandIn.post gives.
 */
package com.dorvolor.lettrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorvolor.lettrix.activity.AddTextForLetterPostActivity;
import com.dorvolor.lettrix.activity.AddressesActivity;
import com.dorvolor.lettrix.activity.GreetingCardActivity;
import com.dorvolor.lettrix.activity.GreetingCardPreviewActivity;
import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.NewCustomizeActivity;
import com.dorvolor.lettrix.activity.PostCardActivity;
import com.dorvolor.lettrix.activity.PostPreviewActivity;
import com.dorvolor.lettrix.activity.SendingOptionsActivity;
import com.dorvolor.lettrix.activity.ServerImageActivity;
import com.dorvolor.lettrix.activity.SetProfileActivity;
import com.dorvolor.lettrix.activity.UploadPreviewActivity;
import android.support.v7.widget.RecyclerView;

import com.dorvolor.lettrix.common.Preferences;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The post card, the greeting card and the uploaded PDF, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardJobsTest {

    /**
     * Runs before every test and empties the app's folder, so shownPdf can only find a PDF that
     * the current test downloaded.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // HomeActivity makes the app's folder on external storage when the app starts.
        File folder = new File(Environment.getExternalStorageDirectory(), "Lettrix");
        // The folder is made first so that listFiles gets a directory to read; on a missing folder
        // it would return null and the loop below would fail.
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
    }

    /** Signs a new user up and logs in as the app does, keeping the id. */
    private static String logIn() throws Exception {
        // System.nanoTime gives each sign-up a distinct email, so tests never reuse an address
        // already registered.
        String id = StandIn.newUser("card" + System.nanoTime() + "@mail.example", "Cora", "Card");
        // Storing the id is what makes the screens treat the user as logged in; the guest tests
        // set it to null instead.
        Preferences.setUserId(id);
        return id;
    }

    /** A picture file of one colour, as a gallery holds. */
    private static Uri picture(int color) throws Exception {
        // The source is 600 by 300, a 2:1 shape, so a result of another shape shows that the crop
        // changed the picture.
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        // The nanoTime name keeps two pictures made in one test, such as a front picture and a
        // signature, from overwriting each other.
        File file = new File(Environment.getExternalStorageDirectory(), "picture" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, whose path one test later deletes to make the upload fail.
        return Uri.fromFile(file);
    }

    /** Runs the crop screen the editor started, picking the picture from the gallery, and hands its result back. */
    private static void crop(Activity editor, Uri picture) {
        // The order matters: the editor started the crop screen for a result, and the crop screen
        // started its own gallery pick for a result, so the pick answer must reach the crop screen
        // before its result is passed up.
        Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        // Only the data Uri is set, as a gallery's reply carries the chosen picture.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The code and intent read here are whatever the crop screen set as its result after the
        // pick came back.
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Draws a stroke on the signature pad of the dialog that is showing and presses Continue. */
    private static void sign() {
        // Used where a signature must be kept; the guest test instead clears the pad before
        // Continue.
        drawSignature().findViewById(R.id.btnContinue).performClick();
    }

    /** Draws a stroke on the signature pad of the dialog that is showing. */
    private static Dialog drawSignature() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pending main-looper tasks run before the pad is touched.
        shadowOf(Looper.getMainLooper()).idle();
        View pad = dialog.findViewById(R.id.signature_pad);
        // All events share one down time. The stroke starts at (20,20) and has ten moves 20 ms
        // apart, each 15 px right and 5 px down, so the tenth is at (170,70) at 200 ms; the up
        // comes at the same point at 240 ms.
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 5, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 240, MotionEvent.ACTION_UP, 170, 70, 0));
        return dialog;
    }

    /** The PDF the preview downloaded into the app's folder, once it is whole. */
    private static File shownPdf() throws Exception {
        // Matches any PDF in the folder, which is enough while a test downloads only one.
        return shownPdf(".pdf");
    }

    /** The downloaded PDF whose name ends so, once it is whole. */
    private static File shownPdf(String ending) throws Exception {
        // A one-element array, because the lambda below cannot assign a local variable.
        File[] shown = new File[1];
        StandIn.waitFor(() -> {
            // listFiles returns null if the folder cannot be read, which the loop treats as no
            // files yet.
            File[] pdfs = new File(Environment.getExternalStorageDirectory(), "Lettrix").listFiles((dir, name) -> name.endsWith(ending));
            for (File pdf : pdfs == null ? new File[0] : pdfs) {
                // A file that does not load as a PDF yet counts as still being written; the first
                // one that loads is the answer, and try-with-resources closes it again.
                try (PDDocument document = Loader.loadPDF(pdf)) {
                    shown[0] = pdf;
                    return true;
                } catch (Exception e) {
                    // still downloading
                }
            }
            // False leaves the condition unmet, so the check is made again.
            return false;
        });
        // Set by the loading loop on the pass that returned true.
        return shown[0];
    }

    /** Images drawn on a PDF's pages. */
    private static int images(PDDocument pdf) throws Exception {
        // Counts every XObject name in each page's resources, so a form drawn on a page counts the
        // same as a picture, and an object used on two pages counts twice.
        int images = 0;
        for (PDPage page : pdf.getPages()) {
            // The loop variable is unused; only the number of names matters.
            for (Object name : page.getResources().getXObjectNames()) {
                images++;
            }
        }
        return images;
    }

    /**
     * The full post-card path: picture, signature, message, email preview, then sending options.
     */
    @Test
    public void postCardByEmailShowsItsPdfWithPictureSignatureAndMessage() throws Exception {
        logIn();
        // Extras as the template chooser sends them; template id "2" is the post card.
        Intent fromChooser = new Intent().putExtra("from_screen", "ChooseTemplate").putExtra("template_id", "2")
                .putExtra("template_title", "Post Card");
        PostCardActivity editor = Robolectric.buildActivity(PostCardActivity.class,
                fromChooser.setClass(RuntimeEnvironment.getApplication(), PostCardActivity.class)).setup().get();
        // The picture area starts the crop screen, which crop() then answers with a red picture.
        editor.findViewById(R.id.llImage).performClick();
        crop(editor, picture(Color.RED));
        editor.findViewById(R.id.btnSign).performClick();
        sign();
        // The signature area becomes visible once a signature is kept.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll).getVisibility());

        // The message is written in the text editor, which opens a new post card screen.
        editor.findViewById(R.id.edtMsg).performClick();
        // The message field opens the text editor instead of taking text itself.
        Intent toText = shadowOf(editor).getNextStartedActivity();
        AddTextForLetterPostActivity text = Robolectric.buildActivity(AddTextForLetterPostActivity.class, toText).setup().get();
        ((EditText) text.findViewById(R.id.edtMessage)).setText("Greetings from the sea");
        text.findViewById(R.id.btnContinue).performClick();
        // The editor's Continue starts a fresh post card screen, which carries on from here
        // instead of the first editor.
        PostCardActivity card = Robolectric.buildActivity(PostCardActivity.class, shadowOf(text).getNextStartedActivity()).setup().get();

        card.findViewById(R.id.tvNext).performClick();
        // The via dialog offers email or post; email leads to the PDF preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaEmail).performClick();
        Intent toPreview = shadowOf(card).getNextStartedActivity();
        assertEquals("email", toPreview.getStringExtra("via_type"));
        PostPreviewActivity preview = Robolectric.buildActivity(PostPreviewActivity.class, toPreview).setup().get();
        try (PDDocument pdf = Loader.loadPDF(shownPdf())) {
            assertTrue(new PDFTextStripper().getText(pdf).contains("Greetings from the sea"));
            // Two images: the cropped front picture and the signature.
            assertEquals("front picture and signature", 2, images(pdf));
        }

        ((EditText) preview.findViewById(R.id.edtTitle)).setText("Sea card");
        // With a title set, Next goes on to sending options and hands on the title and the
        // temporary card's id.
        preview.findViewById(R.id.tvNext).performClick();
        Intent toSending = shadowOf(preview).getNextStartedActivity();
        assertEquals(SendingOptionsActivity.class.getName(), toSending.getComponent().getClassName());
        assertEquals("PostCardActivity", toSending.getStringExtra("from_screen"));
        assertEquals("email", toSending.getStringExtra("via_type"));
        assertEquals("Sea card", toSending.getStringExtra("letter_namee"));
        assertNotNull(toSending.getStringExtra("temp_id"));
    }

    /**
     * A guest uploads a 3-page PDF, logs in from the dialog, and can then send it either way.
     */
    @Test
    public void uploadedPdfShowsItsPagesThenAGuestLogsInAndSendsItByEmailOrPost() throws Exception {
        String email = "upload" + System.nanoTime() + "@mail.example";
        // The account is made directly with a known password, so the login dialog below can use
        // it.
        StandIn.post("signup", "first_name", "Uma", "last_name", "Upload", "email_id", email, "password", "secret1");
        // A null user id makes the app treat the user as a guest.
        Preferences.setUserId(null);
        // The page count of 3 is expected back as the pagecount extra.
        File file = AddressJobsTest.pdf("minutes.pdf", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("from_screen", "way_to_home")).setup().get();
        home.findViewById(R.id.llUpload).performClick();
        UploadPreviewActivity upload = Robolectric.buildActivity(UploadPreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) upload.findViewById(R.id.edtTitle)).setText("Minutes");
        upload.findViewById(R.id.tvNext).performClick();
        // Next before a file is chosen shows this alert instead of going on.
        assertEquals("Please select Pdf file to Upload", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        upload.findViewById(R.id.llUploadPdf).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter files = chooser.getListView().getAdapter();
        // The chooser lists file names; the item labelled minutes.pdf is clicked, and the loop
        // does not stop after the match.
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItem(i).equals("minutes.pdf")) {
                shadowOf(chooser).clickOnItem(i);
            }
        }
        // The main looper is idled so the chosen file is shown in the PDF view before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, upload.findViewById(R.id.pdfview).getVisibility());

        // A guest logs in from the dialog that Next opens.
        upload.findViewById(R.id.tvNext).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Login replies arrive later, so the test waits until the user id is stored.
        StandIn.waitFor(() -> Preferences.getUserId() != null);
        // After logging in, the upload screen first starts the profile screen.
        assertEquals(SetProfileActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

        // Now that the user is logged in, Next opens the via dialog instead of the login dialog.
        upload.findViewById(R.id.tvNext).performClick();
        Dialog via = ShadowDialog.getLatestDialog();
        via.findViewById(R.id.btnViaEmail).performClick();
        Intent byEmail = shadowOf(upload).getNextStartedActivity();
        assertEquals(SendingOptionsActivity.class.getName(), byEmail.getComponent().getClassName());
        assertEquals("email", byEmail.getStringExtra("via_type"));
        assertEquals("3", byEmail.getStringExtra("pagecount"));
        assertEquals(file.getAbsolutePath(), byEmail.getStringExtra("path_to_upload_file"));
        assertEquals("Minutes", byEmail.getStringExtra("letter_name"));
        // The same dialog is still on hand, so the post choice is tried after the email one.
        via.findViewById(R.id.btnViaPost).performClick();
        Intent byPost = shadowOf(upload).getNextStartedActivity();
        assertEquals(AddressesActivity.class.getName(), byPost.getComponent().getClassName());
        assertEquals("UploadPreview", byPost.getStringExtra("from_screen"));
        assertEquals("3", byPost.getStringExtra("pagecount"));
        // Uploads go to the addresses screen with template id "999" instead of a card template.
        assertEquals("999", byPost.getStringExtra("template_id"));
    }

    /** The post card screen as the text editor opens it again, with the message and the pictures' Uris. */
    private static PostCardActivity postCard(String message, String picture, String signature) {
        // Builds the post card screen as the text editor reopens it, skipping the picture and
        // signature steps; an empty string for either Uri means that picture is absent.
        Intent fromText = new Intent(RuntimeEnvironment.getApplication(), PostCardActivity.class)
                .putExtra("from_screen", "AddTextForLetter").putExtra("message", message).putExtra("resultUri", picture)
                .putExtra("signUri", signature).putExtra("template_id", "2").putExtra("template_title", "Post Card");
        return Robolectric.buildActivity(PostCardActivity.class, fromText).setup().get();
    }

    @Test
    public void postCardGuestPreviewAsksToLogInAndBackDeletesTheTemporaryCard() throws Exception {
        // Guest: no picture, only a signature, which is then dropped.
        Preferences.setUserId(null);
        PostCardActivity card = postCard("Hello from a guest", "", picture(Color.BLACK).toString());
        // Signing again and clearing the pad drops the signature.
        card.findViewById(R.id.ll).performClick();
        Dialog pad = drawSignature();
        pad.findViewById(R.id.btnClear).performClick();
        pad.findViewById(R.id.btnContinue).performClick();
        // Clear then Continue leaves no signature, so its area is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.ll).getVisibility());
        card.findViewById(R.id.edtMsg).performClick();
        // The text editor is now handed an empty signUri, so the dropped signature does not come
        // back.
        assertEquals("", shadowOf(card).getNextStartedActivity().getStringExtra("signUri"));

        card.findViewById(R.id.tvNext).performClick();
        Intent toPreview = shadowOf(card).getNextStartedActivity();
        // A guest's Next skips the via dialog and goes straight to the preview, marked "Skip".
        assertEquals("Skip", toPreview.getStringExtra("from_screen"));
        PostPreviewActivity preview = Robolectric.buildActivity(PostPreviewActivity.class, toPreview).setup().get();
        File pdf = shownPdf();
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertTrue(new PDFTextStripper().getText(document).contains("Hello from a guest"));
            // No images: the picture was empty and the signature was cleared.
            assertEquals(0, images(document));
        }
        // A guest sees no save button.
        assertEquals(View.GONE, preview.findViewById(R.id.ivSave).getVisibility());

        ((EditText) preview.findViewById(R.id.edtTitle)).setText("Guest card");
        preview.findViewById(R.id.tvNext).performClick();
        // Next asks a guest to log in and starts no screen.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnLogin));
        assertNull(shadowOf(preview).getNextStartedActivity());

        // Back asks for confirmation; the positive button deletes the temporary card and closes
        // the preview.
        preview.findViewById(R.id.ivBack).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(preview::isFinishing);
        // The temporary id is the digits of the PDF's name; a name such as card57.pdf gives 57.
        String tempId = pdf.getName().replaceAll("\\D", "");
        // Asking for that id now gives an error reply, which shows that the card was deleted.
        assertTrue(StandIn.post("create_temp_pdf", "temp_id", tempId).contains("\"error\":true"));
    }

    /**
     * The picture is deleted after the card screen got its Uri, so the preview's upload of it
     * fails.
     */
    @Test
    public void postCardWhosePictureIsGoneStopsAtTheFailedUpload() throws Exception {
        logIn();
        Uri picture = picture(Color.GREEN);
        PostCardActivity card = postCard("Lost picture", picture.toString(), "");
        new File(picture.getPath()).delete();
        card.findViewById(R.id.tvNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaEmail).performClick();
        PostPreviewActivity preview = Robolectric.buildActivity(PostPreviewActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        // The failure alert comes after the upload attempt, so the test waits for its message.
        StandIn.waitFor(() -> preview.getString(R.string.alert_image_upload_fail)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /**
     * By post, the card hands its picture Uris and its message, as JSON, to the addresses screen
     * instead of showing a preview.
     */
    @Test
    public void postCardByPostHandsItsJsonAndPicturesToTheAddresses() throws Exception {
        logIn();
        String picture = picture(Color.BLUE).toString();
        String signature = picture(Color.BLACK).toString();
        PostCardActivity card = postCard("By post", picture, signature);
        card.findViewById(R.id.tvNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaPost).performClick();
        Intent toAddresses = shadowOf(card).getNextStartedActivity();
        assertEquals(AddressesActivity.class.getName(), toAddresses.getComponent().getClassName());
        assertEquals("PostCardActivity", toAddresses.getStringExtra("flow"));
        assertEquals(signature, toAddresses.getStringExtra("signature"));
        assertEquals(picture, toAddresses.getStringExtra("front_page"));
        assertTrue(toAddresses.getStringExtra("data_json").contains("\"message\":\"By post\""));
    }

    /**
     * Saving a draft from the email preview: the temporary card goes, and a draft with uploaded
     * pictures remains.
     */
    @Test
    public void postCardPreviewSavesADraftWithItsPicturesAndGoesHome() throws Exception {
        String userId = logIn();
        PostCardActivity card = postCard("Keep me", picture(Color.GREEN).toString(), picture(Color.BLACK).toString());
        card.findViewById(R.id.tvNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaEmail).performClick();
        PostPreviewActivity preview = Robolectric.buildActivity(PostPreviewActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        // Read before saving, to check afterwards that this temporary card is gone.
        String tempId = shownPdf().getName().replaceAll("\\D", "");
        ((EditText) preview.findViewById(R.id.edtTitle)).setText("Kept card");
        preview.findViewById(R.id.ivSave).performClick();
        // The first alert asks whether to save; the test waits for the second, which reports the
        // draft saved.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(preview.getString(R.string.alert_draft_saved_on_payment)));
        // Confirming that report starts the home screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("way_to_home", home.getStringExtra("from_screen"));

        // Saving as a draft removes the temporary card.
        assertTrue(StandIn.post("create_temp_pdf", "temp_id", tempId).contains("\"error\":true"));
        String draft = "";
        // Draft ids are not known, so ids are tried upward from 1 until the reply holds this
        // draft's title.
        for (int id = 1; !draft.contains("Kept card"); id++) {
            draft = StandIn.post("post_template_draft", "draft_id", String.valueOf(id), "txtuserid", userId);
        }
        // The draft keeps its front picture and signature as https addresses instead of local
        // Uris.
        assertTrue(draft, draft.contains("\"front_page\":\"https://") && draft.contains("\"signature\":\"https://"));
    }

    /**
     * A greeting card with a server picture, customised text and font, a message and a signature,
     * then both PDFs.
     */
    @Test
    public void greetingCardWithAServerPictureShowsItsInsideAndOutside() throws Exception {
        logIn();
        // The camera permission is granted up front, so the screen does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Intent fromChooser = new Intent(RuntimeEnvironment.getApplication(), GreetingCardActivity.class)
                .putExtra("from_screen", "ChooseTemplate").putExtra("template_id", "4").putExtra("template_title", "Greeting Card");
        GreetingCardActivity editor = Robolectric.buildActivity(GreetingCardActivity.class, fromChooser).setup().get();
        Spinner types = editor.findViewById(R.id.spGreetingMsg);
        // The greeting types load from the server; the test waits for all four.
        StandIn.waitFor(() -> types.getCount() == 4);
        assertEquals("Happy Birthday", types.getSelectedItem());
        // Position 2 is "Congratulations", as the later checks show.
        types.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        // The picture area offers the server's pictures of the chosen greeting type.
        editor.findViewById(R.id.llImage).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent toServer = shadowOf(editor).getNextStartedActivity();
        // The type chosen at position 2 is sent as type id "3".
        assertEquals("3", toServer.getStringExtra("type_id"));
        ServerImageActivity server = Robolectric.buildActivity(ServerImageActivity.class, toServer).setup().get();
        RecyclerView grid = server.findViewById(R.id.rvImage);
        // Waits until the server's one picture for that type is in the grid.
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.ivImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        Intent[] toCustomize = new Intent[1];
        // The next screen starts only after the chosen picture is handled, so the started intent
        // is polled; the array lets the lambda keep it.
        StandIn.waitFor(() -> (toCustomize[0] = shadowOf(server).getNextStartedActivity()) != null);
        Activity customize = Robolectric.buildActivity(NewCustomizeActivity.class, toCustomize[0]).setup().get();
        ((EditText) customize.findViewById(R.id.edtGreetingText)).setText("Many happy returns");
        ((ListView) customize.findViewById(R.id.lvFonts)).performItemClick(null, 1, 1);
        // Done returns to a fresh greeting card screen carrying the customised picture.
        customize.findViewById(R.id.tvDone).performClick();
        GreetingCardActivity card = Robolectric.buildActivity(GreetingCardActivity.class, shadowOf(customize).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivGreetingcard).getVisibility());

        ((EditText) card.findViewById(R.id.edtRecieverName)).setText("Gina");
        card.findViewById(R.id.edtMsg).performClick();
        AddTextForLetterPostActivity text = Robolectric.buildActivity(AddTextForLetterPostActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        ((EditText) text.findViewById(R.id.edtMessage)).setText("Have a wonderful day");
        text.findViewById(R.id.btnContinue).performClick();
        // As with the post card, the text editor reopens the card screen, and the test carries on
        // there.
        card = Robolectric.buildActivity(GreetingCardActivity.class, shadowOf(text).getNextStartedActivity()).setup().get();
        Spinner cardTypes = card.findViewById(R.id.spGreetingMsg);
        StandIn.waitFor(() -> cardTypes.getCount() == 4);
        // The chosen greeting type survives the trip through the text editor.
        assertEquals("Congratulations", cardTypes.getSelectedItem());
        card.findViewById(R.id.btnSignature).performClick();
        sign();

        card.findViewById(R.id.tvNext).performClick();
        Dialog via = ShadowDialog.getLatestDialog();
        // Post hands the greeting on to the addresses screen; the same dialog is then used for
        // email.
        via.findViewById(R.id.btnViaPost).performClick();
        Intent toAddresses = shadowOf(card).getNextStartedActivity();
        assertEquals(AddressesActivity.class.getName(), toAddresses.getComponent().getClassName());
        assertEquals("Congratulations", toAddresses.getStringExtra("greeting_message"));
        via.findViewById(R.id.btnViaEmail).performClick();
        Intent toPreview = shadowOf(card).getNextStartedActivity();
        GreetingCardPreviewActivity preview = Robolectric.buildActivity(GreetingCardPreviewActivity.class, toPreview).setup().get();
        // The preview makes two PDFs; the inside one holds the name, message and signature.
        try (PDDocument inside = Loader.loadPDF(shownPdf("-inside.pdf"))) {
            String text1 = new PDFTextStripper().getText(inside);
            assertTrue(text1, text1.contains("Gina") && text1.contains("Have a wonderful day"));
            assertEquals("signature", 1, images(inside));
        }
        // The outside PDF is waited for only after this button, and holds the greeting and the
        // front picture.
        preview.findViewById(R.id.btnOutside).performClick();
        try (PDDocument outside = Loader.loadPDF(shownPdf("-outside.pdf"))) {
            assertTrue(new PDFTextStripper().getText(outside).contains("Congratulations"));
            assertEquals("front picture", 1, images(outside));
        }

        ((EditText) preview.findViewById(R.id.edtTitle)).setText("Birthday card");
        // With a title set, Next goes to sending options marked as a greeting card sent by email.
        preview.findViewById(R.id.tvNext).performClick();
        Intent toSending = shadowOf(preview).getNextStartedActivity();
        assertEquals(SendingOptionsActivity.class.getName(), toSending.getComponent().getClassName());
        assertEquals("GreetingCard", toSending.getStringExtra("from_screen"));
        assertEquals("email", toSending.getStringExtra("via_type"));
    }

    /**
     * Next needs a message first, and a gallery picture goes through the crop screen to the
     * customise screen.
     */
    @Test
    public void greetingCardNeedsAMessageAndItsGalleryPictureIsCroppedThenCustomised() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Intent fromChooser = new Intent(RuntimeEnvironment.getApplication(), GreetingCardActivity.class)
                .putExtra("from_screen", "ChooseTemplate").putExtra("template_id", "4").putExtra("template_title", "Greeting Card");
        GreetingCardActivity editor = Robolectric.buildActivity(GreetingCardActivity.class, fromChooser).setup().get();
        Spinner types = editor.findViewById(R.id.spGreetingMsg);
        StandIn.waitFor(() -> types.getCount() == 4);
        types.setSelection(2);
        // No message has been written yet, so Next shows the alert_msg alert.
        editor.findViewById(R.id.tvNext).performClick();
        assertEquals(editor.getString(R.string.alert_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        editor.findViewById(R.id.llImage).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        crop(editor, picture(Color.YELLOW));
        Intent toCustomize = shadowOf(editor).getNextStartedActivity();
        assertEquals(NewCustomizeActivity.class.getName(), toCustomize.getComponent().getClassName());
        // The greeting chosen at position 2 goes along to the customise screen.
        assertEquals("Congratulations", toCustomize.getStringExtra("greeting_msg"));
        Bitmap front = BitmapFactory.decodeFile(toCustomize.getStringExtra("filePath"));
        // Width times 4 equals height times 6 only for a 6:4 shape; 600 by 400, for example, gives
        // 2400 on both sides, while the 600 by 300 source does not.
        assertEquals("cropped to 6:4", front.getWidth() * 4, front.getHeight() * 6);
    }
}
