/*
 * Runs the app's history screens under Robolectric against the StandIn server: each test makes a
 * fresh user, seeds letters or drafts through StandIn endpoints, opens Home or the list screen
 * with the extras the app uses, and checks rows, dialogs, toasts and the intents that follow. The
 * helpers chain together: letter posts a temporary template, charges, uploads and then moves the
 * temporary data onto the letter, while open clicks a tile, builds the started SentActivity and
 * waits for its first adapter. The list screen installs a new adapter for each answer, so every
 * wait compares adapter identity. The logged-in id in Preferences is global state, so user() must
 * run before any screen is built. The last test binds the six list adapters directly to check that
 * recycled rows are rebound fully.
 */
package com.dorvolor.lettrix;

import static com.dorvolor.lettrix.StandIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvolor.lettrix.activity.BusinessLetterActivity;
import com.dorvolor.lettrix.activity.GreetingCardActivity;
import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.LetterDetailsActivity;
import com.dorvolor.lettrix.activity.PostCardActivity;
import com.dorvolor.lettrix.activity.SentActivity;
import com.dorvolor.lettrix.activity.TypeLetterActivity;
import com.dorvolor.lettrix.activity.ViewPdfFileActivity;
import com.dorvolor.lettrix.adapter.InstantAdapter;
import com.dorvolor.lettrix.adapter.OthersAdapter;
import com.dorvolor.lettrix.adapter.ScheduledAdapter;
import com.dorvolor.lettrix.adapter.SentAdapter;
import com.dorvolor.lettrix.adapter.UserInPrintAdapter;
import com.dorvolor.lettrix.adapter.UserPendingAdapter;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.model.SentBean;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The history: lists, deleting, editing a draft, a letter's details and its PDFs. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    /**
     * Two "to" addresses and one sender; the details test expects two envelope rows, the second
     * beginning with the second recipient's name and street, and the from block beginning with the
     * sender's.
     */
    private static final String POST = "{\"address\":{\"to\":["
            + "{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"address1\":\"1 Main St\",\"address2\":\"\",\"city\":\"Boston\","
            + "\"state\":\"MA\",\"postal_code\":\"02108\",\"country\":\"USA\"},"
            + "{\"first_name\":\"Bob\",\"last_name\":\"Ray\",\"address1\":\"9 Oak Ave\",\"address2\":\"\",\"city\":\"Denver\","
            + "\"state\":\"CO\",\"postal_code\":\"80202\",\"country\":\"USA\"}],"
            + "\"from_address\":[{\"first_name\":\"Ada\",\"last_name\":\"King\",\"address1\":\"5 Elm Rd\",\"address2\":\"\","
            + "\"city\":\"New York\",\"state\":\"NY\",\"postal_code\":\"10001\",\"country\":\"USA\",\"title\":\"\"}]}}";
    /**
     * The "to" array holds one string with two comma-separated addresses, plus one cc; the
     * greeting-card test expects three email rows from it, with the cc first and the second "to"
     * address third.
     */
    private static final String EMAIL = "{\"email\":{\"to\":[\"ann@example.com,bob@example.com\"],\"cc\":[\"cy@example.com\"]}}";

    /**
     * Starts with a comma and closes the object, so it completes a fragment left open:
     * "{\"message\":\"Hi\"" + STYLE is a whole JSON object with a date and a
     * template_configuration.
     */
    private static final String STYLE = ",\"current_date\":1700000000,\"template_configuration\":{\"text_size\":\"18\","
            + "\"text_color\":\"#000000\",\"text_font_style\":\"segoeui.ttf\",\"text_background_color\":\"#ffffff\"}}";

    @BeforeClass
    public static void startStandIn() throws Exception {
        // One StandIn serves the whole class; every helper below posts to it.
        StandIn.start();
    }

    /** A new user, logged in as the app stores it; returns the id. */
    private static String user() throws Exception {
        // nanoTime makes each call a distinct account, so letters from other tests never appear
        // among this test's rows.
        String id = StandIn.newUser("history" + System.nanoTime() + "@example.com", "Ada", "King");
        // The screens read the logged-in id from Preferences, so this has to precede building any
        // activity.
        Preferences.setUserId(id);
        return id;
    }

    /**
     * A paid letter of the template to the POST or EMAIL recipients, made as the preview, the payment
     * and the sending options make it: the card is charged with the billing stand-in switched to paid
     * (in this test only).
     */
    private static String letter(String user, String template, String via, String mode, long schedule, String name)
            throws Exception {
        // The temporary id is kept until the upload returns a letter id, because the move at the
        // end needs both.
        String temp = new JSONObject(StandIn.post("insert_temp_template", "user_id", user, "template_id", template,
                "data_json", "{\"message\":\"Hello from the history\",\"greeting\":\"Dear Ann\"}")).getString("temp_id");
        // 725 is in cents: the posted-letter details show it as "$ 7.25".
        String payment = StandIn.charge(user, "725");
        // via picks POST or EMAIL; a schedule of 0 goes with instant mode; the empty coupon code
        // is why the details show "Not Applied"; the id comes from the first element of the
        // answer's data array.
        String letter = new JSONObject(StandIn.post("template_upload", "user_id", user, "template_id", template,
                "recipient_list", via.equals("post") ? POST : EMAIL, "via_type", via, "mode_type", mode,
                "schedule_date", String.valueOf(schedule), "want_reminder", "0", "payment_id", payment,
                "letter_name", name, "couponcode", "")).getJSONArray("data").getJSONObject(0).getString("letter_id");
        // Runs last because it needs the letter id that the upload has just returned.
        StandIn.post("move_temp_to_permanent", "letter_id", letter, "temp_id", temp, "txtuserid", user);
        return letter;
    }

    /** Sets every envelope of the (instant, just paid) letter to the status, as the printer admin does. */
    private static void envelopes(String letter, String status) throws Exception {
        // Uses the printer tests' helpers and lists envelopes under the "instant" mode, so it is
        // called only for instant letters.
        for (String envelope : PrinterJobsTest.envelopes(letter, "instant")) {
            PrinterJobsTest.setStatus(letter, envelope, status);
        }
    }

    /** A draft saved as the previews save one; returns its id. */
    private static String draft(String user, String template, String name, String json) throws Exception {
        // Same endpoint the editors use for saving; the JSON is stored as given, so callers pass a
        // complete object.
        return new JSONObject(StandIn.post("template_data", "user_id", user, "template_id", template, "letter_name", name,
                "data_json", json)).getString("draft_id");
    }

    /** The pages that the PDF view (a stand-in) has opened; 0 before it opened a PDF. */
    private static int pages(PDFView view) {
        // Reads the private pageCount field by reflection; a positive count means a document has
        // opened.
        return ReflectionHelpers.getField(view, "pageCount");
    }

    private static boolean loaded(PDFView view) {
        return pages(view) > 0;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays the list out on a screen-sized area and returns its rows. */
    private static List<View> rows(RecyclerView list) {
        // RecyclerView makes child rows only during layout, so measuring and laying out at 480 by
        // 1600 is what creates them; rows past that height would not exist, so the lists in these
        // tests stay short.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        // Attached children in layout order, which for a vertical list is adapter position from
        // the top.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Home as the start opens it for a remembered user, showing its drawer's History. */
    private static HomeActivity history() {
        // The "way_to_home" extra opens Home as for a user who is already remembered, without a
        // login screen.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("from_screen", "way_to_home");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        home.findViewById(R.id.llHistory).performClick();
        // Idling the main looper runs the work the click posted, so the History screen is showing
        // before a tile is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /** The list that a tile of Home's screen opens, once its first answer is shown. */
    private static SentActivity open(HomeActivity home, int tile) throws InterruptedException {
        home.findViewById(tile).performClick();
        // next(home) gives the intent Home started, so the list is built with exactly the extras
        // the tile set.
        SentActivity list = Robolectric.buildActivity(SentActivity.class, next(home)).setup().get();
        // Passing null makes any adapter count as the first answer.
        await(list, null);
        return list;
    }

    /** Runs the looper until the list shows a new answer (the screen makes a new adapter for each). */
    private static void await(SentActivity list, RecyclerView.Adapter before) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.rvSent);
        // After a reload the caller passes the old adapter, so this waits for the new answer
        // instead of returning at once.
        StandIn.waitFor(() -> rows.getAdapter() != before);
    }

    private static List<String> titles(SentActivity list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list.findViewById(R.id.rvSent))) {
            titles.add(text(row, R.id.tvLetterTitle));
        }
        return titles;
    }

    /** Marks the rows of these titles, taps Delete and confirms; the reloaded list is shown. */
    private static void delete(SentActivity list, String... titles) throws InterruptedException {
        // Rows and titles come from the same layout, so an index in one matches the other.
        List<View> rows = rows(list.findViewById(R.id.rvSent));
        List<String> shown = titles(list);
        for (String title : titles) {
            // A click marks a row for deletion; a title that is not shown gives index -1, and get
            // then throws, failing the test.
            rows.get(shown.indexOf(title)).performClick();
        }
        // Captured before Delete is tapped so that await waits for the reloaded list, not the
        // current one.
        RecyclerView.Adapter before = ((RecyclerView) list.findViewById(R.id.rvSent)).getAdapter();
        list.findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(list, before);
        // The toast is read only after the reload, so a delete that never answered fails at await
        // first.
        assertEquals("Deleted Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyTilesListEachLetterWhereItStands() throws Exception {
        // Six records, each meant to land on exactly one tile, so every list below holds a single
        // title.
        String user = user();
        letter(user, "1", "post", "instant", 0, "Instant post");
        // Three days ahead, in seconds since the epoch, as schedule_date takes it.
        letter(user, "2", "email", "schedule", System.currentTimeMillis() / 1000 + 3 * 86400, "Scheduled email");
        // Sending the instant card by email is what moves it onto the Sent tile.
        StandIn.post("send_instant_email", "letter_id", letter(user, "4", "email", "instant", 0, "Sent card"),
                "user_id", user);
        // Envelope status decides the tile: "inprint" shows on the Instant tile, "onhold" on
        // Others.
        envelopes(letter(user, "3", "post", "instant", 0, "Printing offer"), "inprint");
        envelopes(letter(user, "1", "post", "instant", 0, "Held letter"), "onhold");
        draft(user, "2", "Postcard draft", "{\"message\":\"Hi\"" + STYLE);
        HomeActivity home = history();

        SentActivity sent = open(home, R.id.llSent);
        assertEquals(List.of("Sent card"), titles(sent));
        View row = rows(sent.findViewById(R.id.rvSent)).get(0);
        // Template 4 is labelled "Greeting Card", and the date line begins with the way and mode.
        assertEquals("Greeting Card", text(row, R.id.tvType));
        assertTrue(text(row, R.id.tvDate).startsWith("Instant Email on "));
        // The pending list opens on its instant tab, so only the unprinted instant post shows
        // until btnScheduled switches tabs.
        SentActivity pending = open(home, R.id.llScheduled);
        assertEquals(List.of("Instant post"), titles(pending));
        // Kept so the wait after the tab switch ends only on the new answer.
        RecyclerView.Adapter instant = ((RecyclerView) pending.findViewById(R.id.rvSent)).getAdapter();
        pending.findViewById(R.id.btnScheduled).performClick();
        await(pending, instant);
        assertEquals(List.of("Scheduled email"), titles(pending));
        assertEquals(List.of("Printing offer"), titles(open(home, R.id.llInstant)));
        assertEquals(List.of("Held letter"), titles(open(home, R.id.llOthers)));
        assertEquals(List.of("Postcard draft"), titles(open(home, R.id.llDrafts)));
    }

    @Test
    public void anEmptyListShowsItsPlaceholder() throws Exception {
        user();
        // Built directly with the "from" extra a tile would set; "sent" selects the sent list.
        Intent fromTile = new Intent(RuntimeEnvironment.getApplication(), SentActivity.class).putExtra("from", "sent");
        SentActivity sent = Robolectric.buildActivity(SentActivity.class, fromTile).setup().get();
        await(sent, null);
        // A new user has no letters, so the placeholder shows and no rows are laid out.
        assertEquals(View.VISIBLE, sent.findViewById(R.id.tvDataNotFound).getVisibility());
        assertEquals(List.of(), titles(sent));
    }

    @Test
    public void deletingMarkedLettersOnTheScheduledTabReloadsThatTab() throws Exception {
        String user = user();
        long later = System.currentTimeMillis() / 1000 + 3 * 86400;
        letter(user, "1", "post", "instant", 0, "Instant post");
        letter(user, "1", "post", "schedule", later, "Scheduled A");
        letter(user, "2", "post", "schedule", later, "Scheduled B");
        // "schedule" opens the pending list on its instant tab; the test switches to the scheduled
        // tab before deleting.
        Intent fromTile = new Intent(RuntimeEnvironment.getApplication(), SentActivity.class).putExtra("from", "schedule");
        SentActivity pending = Robolectric.buildActivity(SentActivity.class, fromTile).setup().get();
        await(pending, null);
        RecyclerView.Adapter instant = ((RecyclerView) pending.findViewById(R.id.rvSent)).getAdapter();
        pending.findViewById(R.id.btnScheduled).performClick();
        await(pending, instant);

        // After the delete the reload has to stay on the scheduled tab: the remaining row is the
        // other scheduled letter, not the instant post.
        delete(pending, "Scheduled A");
        assertEquals(List.of("Scheduled B"), titles(pending));
    }

    @Test
    public void draftsAreDeletedOnlyWhenMarked() throws Exception {
        String user = user();
        draft(user, "1", "Old draft", "{\"message\":\"Hi\"" + STYLE);
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), SentActivity.class).putExtra("from", "draft");
        SentActivity drafts = Robolectric.buildActivity(SentActivity.class, fromHome).setup().get();
        await(drafts, null);
        // Delete with nothing marked only shows a toast; no dialog opens and the list stays as it
        // was.
        drafts.findViewById(R.id.ivDelete).performClick();
        assertEquals(drafts.getString(R.string.please_select_letter_to_delete), ShadowToast.getTextOfLatestToast());

        delete(drafts, "Old draft");
        // Deleting the only draft empties the list, so the placeholder comes back.
        assertEquals(List.of(), titles(drafts));
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.tvDataNotFound).getVisibility());
    }

    @Test
    public void editingADraftOpensTheEditorOfItsTypeFilled() throws Exception {
        String user = user();
        // Templates 1 to 4 are saved in that order, each with the fields its editor shows; STYLE
        // completes every JSON object.
        draft(user, "1", "Typed", "{\"message\":\"Typed message\",\"subject\":\"Lease\",\"greeting\":\"Dear Ann\"" + STYLE);
        draft(user, "2", "Postcard", "{\"message\":\"Postcard message\"" + STYLE);
        draft(user, "3", "Business", "{\"message_BL\":\"Business message\",\"to_BL\":\"Ann Lee\"" + STYLE);
        draft(user, "4", "Card", "{\"message\":\"Card message\",\"receiver\":\"Ann\"" + STYLE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("from_screen", "way_to_home");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        // R.id.llDraft is Home's own tile, reached without opening the History drawer.
        SentActivity drafts = open(home, R.id.llDraft);
        // Expected in row order, which is the reverse of saving order: template 4 is first and
        // template 1 last.
        List<Class<? extends Activity>> editors = List.of(GreetingCardActivity.class, BusinessLetterActivity.class,
                PostCardActivity.class, TypeLetterActivity.class);
        List<String> messages = List.of("Card message", "Business message", "Postcard message", "Typed message");
        for (int i = 0; i < editors.size(); i++) {
            // Laid out again on each pass because the list screen stays open; the edit icon asks
            // for confirmation before starting the editor.
            rows(drafts.findViewById(R.id.rvSent)).get(i).findViewById(R.id.ivEdit).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent edit = next(drafts);
            assertEquals(editors.get(i).getName(), edit.getComponent().getClassName());
            // "draft" tells the editor to fill itself from the draft rather than start empty.
            assertEquals("draft", edit.getStringExtra("from_screen"));
            Activity editor = Robolectric.buildActivity(editors.get(i), edit).setup().get();
            assertEquals(messages.get(i), text(editor.getWindow().getDecorView(), R.id.edtMsg));
            if (editor instanceof TypeLetterActivity) {
                // Only the typed letter has a subject field, so only it is checked for the saved
                // subject.
                assertEquals("Lease", text(editor.getWindow().getDecorView(), R.id.edtSubject));
            }
        }
    }

    /** The details that the list's first row opens, once they are shown. */
    private static LetterDetailsActivity details(SentActivity list, String title) throws InterruptedException {
        // Always opens the first row; title is used only for the wait, so callers must have just
        // one letter in the list.
        rows(list.findViewById(R.id.rvSent)).get(0).findViewById(R.id.ivInfo).performClick();
        LetterDetailsActivity details = Robolectric.buildActivity(LetterDetailsActivity.class, next(list)).setup().get();
        // The screen fills its fields after an answer, so this waits until the title matches.
        StandIn.waitFor(() -> text(details.getWindow().getDecorView(), R.id.tvTitle).equals(title));
        return details;
    }

    @Test
    public void postedLetterDetailsOpenItsPdfAndEachRecipientsEnvelope() throws Exception {
        letter(user(), "1", "post", "instant", 0, "Rent reminder");
        LetterDetailsActivity details = details(open(history(), R.id.llScheduled), "Rent reminder");
        View screen = details.getWindow().getDecorView();
        // A just-paid instant letter is pending, costs the 725 cents charged, has no coupon and
        // shows no refund row.
        assertEquals("pending", text(screen, R.id.tvStatus));
        assertEquals("$ 7.25", text(screen, R.id.tvAmount));
        assertEquals("Not Applied", text(screen, R.id.tvCouponCode));
        assertEquals(View.GONE, screen.findViewById(R.id.llRefund).getVisibility());

        screen.findViewById(R.id.ivPdf).performClick();
        Intent shown = next(details);
        assertEquals(ViewPdfFileActivity.class.getName(), shown.getComponent().getClassName());
        // downloadlink is a file URI, and the file it names is already written and non-empty
        // before the viewer opens.
        assertTrue(new File(android.net.Uri.parse(shown.getStringExtra("downloadlink")).getPath()).length() > 0);
        ViewPdfFileActivity viewer = Robolectric.buildActivity(ViewPdfFileActivity.class, shown).setup().get();
        PDFView letterPdf = viewer.findViewById(R.id.pdfview);
        PDFView envelopePdf = viewer.findViewById(R.id.pdfviewer);
        // The viewer loads the letter and the envelope into two separate PDF views; both must
        // open.
        StandIn.waitFor(() -> loaded(letterPdf) && loaded(envelopePdf));
        assertEquals("Pending", text(viewer.getWindow().getDecorView(), R.id.btnStatusLetter));
        assertEquals("Pending", text(viewer.getWindow().getDecorView(), R.id.btnStatusEnvelope));

        viewer.findViewById(R.id.btnEnvelope).performClick();
        // The from block starts with the sender's name, then the street on the next line.
        assertTrue(text(viewer.getWindow().getDecorView(), R.id.tvFrom).startsWith("Ada King\n5 Elm Rd"));
        List<View> recipients = rows(viewer.findViewById(R.id.rvAddressList));
        assertEquals(2, recipients.size());
        assertTrue(text(recipients.get(1), R.id.tvTo).startsWith("Bob Ray\n9 Oak Ave"));
        // Tapping a recipient row saves an envelope; the wait expects two files starting with
        // "envelope_" in the Lettrix folder on external storage.
        recipients.get(1).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "Lettrix");
        StandIn.waitFor(() -> folder.list((dir, name) -> name.startsWith("envelope_")).length == 2);
    }

    @Test
    public void greetingCardByEmailShowsItsSidesAndAddresses() throws Exception {
        String user = user();
        String id = letter(user, "4", "email", "instant", 0, "Birthday card");
        StandIn.post("send_instant_email", "letter_id", id, "user_id", user);
        LetterDetailsActivity details = details(open(history(), R.id.llSent), "Birthday card");
        // An emailed card shows as sent, and its amount reads "Subscribed" rather than a dollar
        // sum.
        assertEquals("sent", text(details.getWindow().getDecorView(), R.id.tvStatus));
        assertEquals("Subscribed", text(details.getWindow().getDecorView(), R.id.tvAmount));

        details.findViewById(R.id.ivPdf).performClick();
        Intent shown = next(details);
        ViewPdfFileActivity viewer = Robolectric.buildActivity(ViewPdfFileActivity.class, shown).setup().get();
        // One load means the front side has opened; tapping btnInside must bring the count to two.
        StandIn.waitFor(() -> loads() == 1);
        viewer.findViewById(R.id.btnInside).performClick();
        StandIn.waitFor(() -> loads() == 2);
        viewer.findViewById(R.id.btnEnvelope).performClick();
        // For an email letter the envelope view shows the email block, not postal addresses.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.llEmail).getVisibility());
        List<View> addresses = rows(viewer.findViewById(R.id.rvEmail));
        assertEquals(3, addresses.size());
        assertEquals("cy@example.com", text(addresses.get(0), R.id.tvEmail));
        assertEquals("bob@example.com", text(addresses.get(2), R.id.tvEmail));
    }

    /** The PDFs the viewer has opened in its letter view (its load listener logs each). */
    private static long loads() {
        // ShadowLog keeps entries for the whole test, so the count is cumulative, which the waits
        // for 1 and then 2 rely on.
        return ShadowLog.getLogsForTag("ViewPdfFileActivity").stream()
                .filter(log -> log.msg.startsWith("loadcomplete")).count();
    }

    /**
     * A recycled row shows its own letter: its delete mark and, without a way and mode, its date
     * alone (the pending list's status line comes back for a letter that has them).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void recycledRowsShowTheirOwnMarkAndWords() {
        // Two letters: the first has a way, a mode and a delete mark; the second has neither way
        // nor mode and no mark.
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<SentBean> beans = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SentBean bean = new SentBean();
            bean.setLetter_name("Letter " + i);
            bean.setSchedule_date("0" + (i + 1) + "-05-2030");
            bean.setStatus("pending");
            bean.setTemp_type("letter");
            bean.setVia_type(i == 0 ? "post" : "");
            bean.setMode_type(i == 0 ? "instant" : "");
            bean.setDelete(i == 0);
            beans.add(bean);
        }
        // Every adapter gets the same two letters and an empty second list.
        List<RecyclerView.Adapter> adapters = List.of(new SentAdapter(context, beans, new ArrayList<>()),
                new InstantAdapter(context, beans, new ArrayList<>()), new ScheduledAdapter(context, beans, new ArrayList<>()),
                new OthersAdapter(context, beans, new ArrayList<>()), new UserInPrintAdapter(context, beans, new ArrayList<>()),
                new UserPendingAdapter(context, beans, new ArrayList<>()));
        for (RecyclerView.Adapter adapter : adapters) {
            // One holder is bound to row 0, then row 1, then row 0 again, as recycling does.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, 0);
            // With a way and a mode the date gets the "Instant Post on " prefix.
            assertEquals("Instant Post on 01-05-2030", text(holder.itemView, R.id.tvDate));
            adapter.bindViewHolder(holder, 1);
            // The adapter's class name is the failure message, naming whichever adapter kept stale
            // text.
            assertEquals(adapter.getClass().getSimpleName(), "02-05-2030", text(holder.itemView, R.id.tvDate));
            // The unmarked letter hides the delete mark, and rebinding to row 0 has to show it
            // again.
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.ivDelete).getVisibility());
            adapter.bindViewHolder(holder, 0);
            assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ivDelete).getVisibility());
        }
        // The second adapter, InstantAdapter, bound first to the letter without a way or mode, has
        // to show its status line again once rebound to row 0.
        RecyclerView.ViewHolder pending = adapters.get(1).createViewHolder(parent, 0);
        adapters.get(1).bindViewHolder(pending, 1);
        adapters.get(1).bindViewHolder(pending, 0);
        assertEquals(View.VISIBLE, pending.itemView.findViewById(R.id.tvLetterStatus).getVisibility());
    }
}
