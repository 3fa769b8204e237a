/*
 * Drives the printer admin's screens under Robolectric. Each test seeds paid letters and moves
 * envelopes between statuses by calling StandIn.post actions directly, then opens the screens as
 * the logged-in admin and checks what lists, details, the PDF viewer and dialogs show. Screen
 * helpers chain log-in, Home, History's admin tiles and PrinterActivity, idling the main looper
 * and polling with StandIn.waitFor until results appear. Nothing here resets the data between
 * tests, so rows are found by a letter's title or id rather than by whole-list counts. A shadow
 * print manager keeps the print adapter so that a test can write the printed output to a file.
 */
package com.dorvolor.lettrix;

import static com.dorvolor.lettrix.StandIn.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.LoginActivity;
import com.dorvolor.lettrix.activity.PrinterActivity;
import com.dorvolor.lettrix.activity.PrinterLetterDetailsActivity;
import com.dorvolor.lettrix.activity.PrinterViewPdfFileActivity;
import com.dorvolor.lettrix.common.Preferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The printer admin's queues, status changes, envelope details and print, QR scan
 * (native graphics, so that the scanner can read its picture).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrinterJobsTest.ShadowPrintService.class)
public class PrinterJobsTest {

    /** The seed data's printer admin. */
    private static final String ADMIN = "1";

    /**
     * Every helper posts through StandIn, so it is started once before any test of the class runs.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Test
    public void pendingQueueListsNewEnvelopesFirstByMode() throws Exception {
        // This letter is created first, but each of its envelopes is put on hold and then made
        // pending again, and the test expects it to sort after the letter created after it.
        String changed = paidLetter("1", "Changed back", "instant");
        paidLetter("1", "Fresh", "instant");
        paidLetter("1", "Later", "schedule");
        for (String envelope : envelopes(changed, "instant")) {
            setStatus(changed, envelope, "onhold");
            setStatus(changed, envelope, "pending");
        }
        PrinterActivity printer = printerList(R.id.llNewPrints);
        RecyclerView list = printer.findViewById(R.id.rvSent);
        int fresh = position(list, "Fresh");
        int changedBack = position(list, "Changed back");
        // Both letters must be listed, with the untouched letter ahead of the changed one.
        assertTrue(fresh >= 0 && changedBack > fresh);
        // The default tab lists instant letters only, so the scheduled letter is absent until the
        // Scheduled button is pressed.
        assertEquals(-1, position(list, "Later"));

        printer.findViewById(R.id.btnScheduled).performClick();
        // Switching modes reloads the list, hence the wait; afterwards the instant letter is gone.
        StandIn.waitFor(() -> position(list, "Later") >= 0);
        assertEquals(-1, position(list, "Fresh"));
    }

    @Test
    public void anEmptyQueueShowsItsPlaceholder() throws Exception {
        // Puts every envelope of the schedule queue, from both the "new" and "all" groups, on
        // hold, so the scheduled tab has nothing to show.
        JSONObject data = new JSONObject(StandIn.post("retrieve_pending_envelope", "user_id", ADMIN, "mode_type", "schedule"))
                .getJSONObject("data");
        for (String group : new String[]{"new", "all"}) {
            JSONArray rows = data.getJSONArray(group);
            for (int i = 0; i < rows.length(); i++) {
                setStatus(rows.getJSONObject(i).getString("letter_id"), rows.getJSONObject(i).getString("e_id"), "onhold");
            }
        }
        PrinterActivity printer = printerList(R.id.llNewPrints);
        printer.findViewById(R.id.btnScheduled).performClick();
        StandIn.waitFor(() -> printer.findViewById(R.id.tvDataNotFound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void stageListsShowTheirEnvelopes() throws Exception {
        // The letter has two recipients and so two envelopes: the first is set to printed, the
        // second to returned.
        String letter = paidLetter("3", "Staged", "instant");
        List<String> ids = envelopes(letter, "instant");
        setStatus(letter, ids.get(0), "printed");
        setStatus(letter, ids.get(1), "returned");
        String shipped = paidLetter("2", "Gone", "instant");
        setStatus(shipped, envelopes(shipped, "instant").get(0), "shipped");

        View inPrint = row(printerList(R.id.llAllPrints), "Staged");
        // The in-print list shows the status of the envelope it lists and the letter type of the
        // chosen template.
        assertEquals("printed", text(inPrint, R.id.tvLetterStatus));
        assertEquals("Business Letter", text(inPrint, R.id.tvType));
        PrinterActivity dispatched = printerList(R.id.llDispatched);
        View gone = row(dispatched, "Gone");
        // Dispatched rows offer no status change button.
        assertEquals(View.GONE, gone.findViewById(R.id.btnChange).getVisibility());
        gone.findViewById(R.id.ivInfo).performClick();
        // The details intent carries the list it came from, here "shipped".
        assertEquals("shipped", next(dispatched).getStringExtra("from"));
        // The others list prefixes the date with the letter's mode.
        assertTrue(text(row(printerList(R.id.llPrinterOthers), "Staged"), R.id.tvDate).startsWith("Instant Post on "));
    }

    @Test
    public void changingAStatusReloadsTheTabShown() throws Exception {
        String letter = paidLetter("1", "Scheduled change", "schedule");
        paidLetter("1", "Instant meanwhile", "instant");
        PrinterActivity printer = printerList(R.id.llNewPrints);
        RecyclerView list = printer.findViewById(R.id.rvSent);
        printer.findViewById(R.id.btnScheduled).performClick();
        StandIn.waitFor(() -> list.getAdapter() != null && position(list, "Scheduled change") >= 0);

        row(printer, "Scheduled change").findViewById(R.id.btnChange).performClick();
        // The reload after a status change is detected by the list getting a new adapter instance,
        // so the old one is kept for comparison.
        RecyclerView.Adapter<?> before = list.getAdapter();
        chooseStatus(ShadowDialog.getLatestDialog(), 1);
        StandIn.waitFor(() -> list.getAdapter() != before);

        // Exactly one row for the letter after the change, and no instant letter, shows that the
        // scheduled tab was reloaded rather than the instant one.
        assertEquals(1, count(list, "Scheduled change"));
        assertEquals(-1, position(list, "Instant meanwhile"));
        // One envelope of the letter now appears in the admin's inprint list.
        assertEquals(1, countIn(StandIn.post("envelope_status_list", "user_id", ADMIN, "status", "inprint"), letter));
    }

    @Test
    public void aCameraPhotoIsKeptWithTheEnvelopeAndACancelledOrUnreadablePickSendsNothing() throws Exception {
        String letter = paidLetter("1", "Photographed", "instant");
        PrinterActivity printer = printerList(R.id.llNewPrints);
        row(printer, "Photographed").findViewById(R.id.btnChange).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.llCamera).performClick();
        // A 40 by 30 bitmap returned in the "data" extra plays the camera's photo.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Intent camera = shadowOf(printer).getNextStartedActivityForResult().intent;
        shadowOf(printer).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Polls the envelope details until one of the letter's envelopes has a non-empty image.
        StandIn.waitFor(() -> photographed(letter));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivCard).getVisibility());

        // The dialog shown latest at this moment; a later dialog would mean that another upload
        // began.
        Dialog uploading = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.llGallery).performClick();
        Intent gallery = shadowOf(printer).getNextStartedActivityForResult().intent;
        shadowOf(printer).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        // A cancelled gallery pick must open no new dialog.
        assertSame(uploading, ShadowDialog.getLatestDialog());

        // Waits for that dialog to close, so that the next check does not pass merely because it
        // is still the newest.
        StandIn.waitFor(() -> !uploading.isShowing());
        dialog.findViewById(R.id.llGallery).performClick();
        gallery = shadowOf(printer).getNextStartedActivityForResult().intent;
        // A file that does not exist stands for an unreadable pick; it too must open no new
        // dialog.
        shadowOf(printer).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("gone.jpg"))));
        assertSame(uploading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void envelopeDetailsShowTheCardAndEnvelopePrintAndChangeStatus() throws Exception {
        String letter = paidLetter("4", "Birthday card", "instant");
        PrinterActivity printer = printerList(R.id.llNewPrints);
        row(printer, "Birthday card").findViewById(R.id.ivInfo).performClick();
        Intent open = next(printer);
        ConnectivityManager network = (ConnectivityManager) printer.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the details screen loads nothing, and tapping the PDF icon must
        // start no activity.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(PrinterLetterDetailsActivity.class, open).setup().get();
        offline.findViewById(R.id.ivPdf).performClick();
        assertNull("nothing opens without the details", shadowOf(offline).getNextStartedActivity());
        // The network is restored before a second details screen is built from the same intent.
        shadowOf(network).setActiveNetworkInfo(online);
        Activity details = Robolectric.buildActivity(PrinterLetterDetailsActivity.class, open).setup().get();
        StandIn.waitFor(() -> text(details, R.id.tvTitle).equals("Birthday card"));
        // paidLetter charges 500, which the details show as "$ 5.0".
        assertEquals("$ 5.0", text(details, R.id.tvAmount));
        assertEquals("pending", text(details, R.id.tvStatus));

        details.findViewById(R.id.ivPdf).performClick();
        Activity viewer = Robolectric.buildActivity(PrinterViewPdfFileActivity.class, next(details)).setup().get();
        StandIn.waitFor(() -> pages(viewer, R.id.pdfview) == 1);
        viewer.findViewById(R.id.btnInside).performClick();
        // The inside tab also needs its file field set, not only a one-page view.
        StandIn.waitFor(() -> pages(viewer, R.id.pdfview) == 1 && ReflectionHelpers.getField(viewer, "greeting_inside_file") != null);
        viewer.findViewById(R.id.btnEnvelope).performClick();
        StandIn.waitFor(() -> pages(viewer, R.id.pdfviewer) == 1);
        RecyclerView recipients = viewer.findViewById(R.id.rvAddressList);
        // The regular expression accepts either recipient in the first row, so the order of the
        // two envelopes does not matter.
        assertTrue(text(rowAt(recipients, 0), R.id.tvTo).matches("(Ann|Bob) Smith\n1 Main St, ,\nMA, USA 02108"));
        assertTrue(text(viewer, R.id.tvFrom).startsWith("Carol Smith\n"));

        // Printing hands the adapter to the shadow print manager; the test then writes all pages
        // into a temp file itself, with a callback that overrides nothing.
        viewer.findViewById(R.id.ivPrint).performClick();
        File printed = File.createTempFile("printed", ".pdf");
        try (ParcelFileDescriptor output = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE)) {
            ShadowPrintService.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                    });
        }
        // The printed bytes must equal the envelope file the viewer saved in external storage.
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Lettrix/envelope_file.pdf").toPath()),
                Files.readAllBytes(printed.toPath()));

        viewer.findViewById(R.id.btnStatus).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        // Switches the logged-in user to a fresh customer, so the same status choice must be
        // refused with the server's message.
        Preferences.setUserId(StandIn.newUser("clerk" + System.nanoTime() + "@example.com", "Cleo", "Clerk"));
        chooseStatus(status, 2);
        StandIn.waitFor(() -> "Only a printer admin can see the print queues"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A refused change starts no activity.
        assertNull("the refused change leaves the screen open", shadowOf(viewer).getNextStartedActivity());
        Preferences.setUserId(ADMIN);
        // The same dialog is reused after restoring the admin; this time the viewer goes back to
        // the printer list with "pending" as its origin.
        chooseStatus(status, 2);
        Intent back = next(viewer);
        assertEquals(PrinterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("pending", back.getStringExtra("from"));
        assertEquals(1, countIn(StandIn.post("envelope_status_list", "user_id", ADMIN, "status", "inprint"), letter));
    }

    @Test
    public void aLetterOpenedOfflineShowsNoLetterOnItsLetterTab() throws Exception {
        paidLetter("1", "Offline letter", "instant");
        PrinterActivity printer = printerList(R.id.llNewPrints);
        row(printer, "Offline letter").findViewById(R.id.ivInfo).performClick();
        Activity details = Robolectric.buildActivity(PrinterLetterDetailsActivity.class, next(printer)).setup().get();
        StandIn.waitFor(() -> text(details, R.id.tvTitle).equals("Offline letter"));
        details.findViewById(R.id.ivPdf).performClick();
        Intent open = next(details);
        // The network is cut after the details loaded but before the viewer is built.
        shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity viewer = Robolectric.buildActivity(PrinterViewPdfFileActivity.class, open).setup().get();
        viewer.findViewById(R.id.btnInside).performClick();
        // Even offline, choosing the inside tab makes the letter panel visible.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.llLetter).getVisibility());
    }

    @Test
    public void detailsOfAnUnknownEnvelopeShowTheServersMessage() throws Exception {
        // The details screen is built directly rather than through log-in, so the admin id is set
        // here.
        Preferences.setUserId(ADMIN);
        Activity details = Robolectric.buildActivity(PrinterLetterDetailsActivity.class,
                new Intent().putExtra("e_id", "0").putExtra("letter_id", "0").putExtra("from", "pending")).setup().get();
        // Ids "0" match no envelope; the screen hides the PDF icon and shows the server's message.
        StandIn.waitFor(() -> details.findViewById(R.id.ivPdf).getVisibility() == View.GONE);
        assertEquals("Envelope not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void scanningAnEnvelopesCodeOpensItAndAStatusChangeGoesBackToTheScanner() throws Exception {
        String letter = paidLetter("1", "Scanned", "instant");
        String envelope = envelopes(letter, "instant").get(0);
        File frame = File.createTempFile("frame", ".png");
        // The code encodes envelope id, letter id and a trailing field, joined by hyphens, in 200
        // by 200 modules.
        BitMatrix code = new QRCodeWriter().encode(envelope + "-" + letter + "-1", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set modules become black pixels and all others white, giving a plain
                // black-on-white picture.
                picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(picture, "png", frame);
        // The frame file's path goes into the "codescanner.frame" property, which the finally
        // block clears so it does not outlast this test.
        System.setProperty("codescanner.frame", frame.getPath());
        try {
            HomeActivity home = home();
            home.findViewById(R.id.llScan).performClick();
            Intent scanned = next(home);
            // The scan opens the viewer with the envelope id in the "path" extra.
            assertEquals(envelope, scanned.getStringExtra("path"));
            Activity viewer = Robolectric.buildActivity(PrinterViewPdfFileActivity.class, scanned).setup().get();
            StandIn.waitFor(() -> pages(viewer, R.id.pdfview) == 1);

            viewer.findViewById(R.id.btnStatus).performClick();
            chooseStatus(ShadowDialog.getLatestDialog(), 4);
            // A status change made from a scanned envelope closes the viewer and starts nothing,
            // returning to the screen beneath it.
            StandIn.waitFor(viewer::isFinishing);
            assertNull(shadowOf(viewer).getNextStartedActivity());
            // The envelope now appears in the admin's shipped list.
            assertEquals(1, countIn(StandIn.post("envelope_status_list", "user_id", ADMIN, "status", "shipped"), letter));
        } finally {
            System.clearProperty("codescanner.frame");
        }
    }

    /** Stands for the device's print service: keeps the document adapter that print() is handed. */
    @Implements(PrintManager.class)
    public static class ShadowPrintService {
        /**
         * The adapter from the latest print() call; null until something prints, and shared by
         * every test in the class.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // No print job is made, so callers get null.
            adapter = documentAdapter;
            return null;
        }
    }

    // ---- set-up through the stand-in ----

    /** A new customer's letter by post to two recipients, paid by card ($5); returns its id. */
    private static String paidLetter(String template, String name, String mode) throws Exception {
        // The nanoTime suffix makes each customer's e-mail unique across calls and runs.
        String user = StandIn.newUser("customer" + System.nanoTime() + "@example.com", "Carol", "Customer");
        String temp = new JSONObject(StandIn.post("insert_temp_template", "user_id", user, "template_id", template,
                "data_json", "{\"message\":\"Hello\"}")).getString("temp_id");
        String payment = StandIn.charge(user, "500");
        // Two "to" addresses give the letter two envelopes; the one "from" address is the sender.
        String recipients = "{\"address\":{\"to\":[" + address("Ann") + "," + address("Bob") + "],\"from_address\":["
                + address("Carol") + "]}}";
        // The letter id is read from the first row of the upload's "data" array.
        String letter = new JSONObject(StandIn.post("template_upload", "user_id", user, "template_id", template,
                "letter_name", name, "via_type", "post", "mode_type", mode, "recipient_list", recipients,
                "payment_id", payment, "showStamp", "0")).getJSONArray("data").getJSONObject(0).getString("letter_id");
        // Runs after the upload because it needs the new letter id to pair with the temp template.
        StandIn.post("move_temp_to_permanent", "letter_id", letter, "temp_id", temp, "txtuserid", user);
        return letter;
    }

    private static String address(String name) {
        // The name is spliced in without escaping, so it must contain no quotes or backslashes.
        return "{\"first_name\":\"" + name + "\",\"last_name\":\"Smith\",\"address1\":\"1 Main St\",\"address2\":\"\","
                + "\"city\":\"Boston\",\"state\":\"MA\",\"postal_code\":\"02108\",\"country\":\"USA\"}";
    }

    /** A letter's pending envelopes, as the printer admin's queue lists them. */
    static List<String> envelopes(String letter, String mode) throws Exception {
        JSONObject data = new JSONObject(StandIn.post("retrieve_pending_envelope", "user_id", ADMIN, "mode_type", mode))
                .getJSONObject("data");
        List<String> ids = new ArrayList<>();
        // Ids from the "new" group come before those from "all"; for a fresh two-recipient letter
        // the list holds two ids, which tests index as 0 and 1.
        for (String group : new String[]{"new", "all"}) {
            JSONArray rows = data.getJSONArray(group);
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("letter_id").equals(letter)) {
                    ids.add(rows.getJSONObject(i).getString("e_id"));
                }
            }
        }
        return ids;
    }

    /** Sets the envelope's status, as the printer admin does. */
    static void setStatus(String letter, String envelope, String status) throws Exception {
        // The envelope goes in as a JSON object holding a one-item "e_id" list of letter and
        // envelope ids.
        StandIn.post("update_envelope_status", "user_id", ADMIN, "status", status,
                "e_id", "{\"e_id\":[{\"letter_id\":\"" + letter + "\",\"e_id\":\"" + envelope + "\"}]}");
    }

    /** The rows of a letter in a list's answer. */
    private static int countIn(String answer, String letter) throws Exception {
        JSONArray rows = new JSONObject(answer).getJSONArray("data");
        int count = 0;
        for (int i = 0; i < rows.length(); i++) {
            // Each row whose letter id matches adds one, so a letter with no rows counts 0.
            count += rows.getJSONObject(i).getString("letter_id").equals(letter) ? 1 : 0;
        }
        return count;
    }

    // ---- the screens ----

    /** Home, as log-in opens it for the printer admin. */
    private static HomeActivity home() throws Exception {
        // Logs in with the admin's e-mail and password, then follows the intent the log-in button
        // starts into Home.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText("printer@printshop.example");
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText("printer1");
        login.findViewById(R.id.btnLogin).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(login)).setup().get();
        // Home is ready once the scan tile shows.
        StandIn.waitFor(() -> home.findViewById(R.id.llScan).getVisibility() == View.VISIBLE);
        return home;
    }

    /** The printer list that one of History's admin tiles opens. */
    private static PrinterActivity printerList(int tile) throws Exception {
        // Each call logs in anew and builds a fresh Home.
        HomeActivity home = home();
        home.findViewById(R.id.llHistory).performClick();
        // Idling lets the History click take effect before the admin tiles' visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llPrinterAdmin).getVisibility());
        home.findViewById(tile).performClick();
        PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class, next(home)).setup().get();
        // The list is ready once it has an adapter or shows its empty placeholder.
        StandIn.waitFor(() -> ((RecyclerView) printer.findViewById(R.id.rvSent)).getAdapter() != null
                || printer.findViewById(R.id.tvDataNotFound).getVisibility() == View.VISIBLE);
        return printer;
    }

    /** Picks the status at that place in the status dialog, changes and confirms. */
    private static void chooseStatus(Dialog dialog, int status) {
        // The status is given by its position in the dialog's list; its radio button is tapped,
        // then Change, then the confirmation alert's positive button.
        rowAt(dialog.findViewById(R.id.rvStatus), status).findViewById(R.id.rbFrom).performClick();
        dialog.findViewById(R.id.btnChange).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row of the printer list that shows that title. */
    private static View row(PrinterActivity printer, String title) {
        RecyclerView list = printer.findViewById(R.id.rvSent);
        int position = position(list, title);
        // Fails the test with the title when the row is absent.
        assertTrue(title + " listed", position >= 0);
        return rowAt(list, position);
    }

    /** The list's first row showing that title, or -1. */
    private static int position(RecyclerView list, String title) {
        // The list must already have an adapter; only rows whose title matches exactly count.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(rowAt(list, i), R.id.tvLetterTitle).equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts every row with exactly that title, not just the first.
     */
    private static int count(RecyclerView list, String title) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            count += text(rowAt(list, i), R.id.tvLetterTitle).equals(title) ? 1 : 0;
        }
        return count;
    }

    /** The row at that position, scrolled into view. */
    private static View rowAt(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lets the layout manager lay out the row, since
        // findViewByPosition returns null for rows not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull(row);
        return row;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The pages the PDF view shows. */
    private static int pages(Activity activity, int id) {
        // Reads the view's private pageCount field by reflection, so the field name must match the
        // view class.
        return ReflectionHelpers.getField(activity.findViewById(id), "pageCount");
    }

    /** Whether an envelope of the letter has a photo, as its details say. */
    private static boolean photographed(String letter) {
        try {
            for (String envelope : envelopes(letter, "instant")) {
                // An envelope counts as photographed when the first entry of its details' Envelope
                // list has a non-empty envelope_image.
                if (!new JSONObject(StandIn.post("retrieve_envelope_detail", "txtuserid", ADMIN, "e_id", envelope))
                        .getJSONObject("data").getJSONObject("filepath").getJSONArray("Envelope").getJSONObject(0)
                        .getString("envelope_image").isEmpty()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can be called from the waitFor lambda
            // without a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
