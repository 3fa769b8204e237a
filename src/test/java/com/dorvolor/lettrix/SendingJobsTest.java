/*
 * Tests SendingOptionsActivity, the screen that chooses instant or scheduled sending by post or by
 * email and then hands the letter on. The tests open the screen with the extras that
 * LetterPreviewActivity or the upload flow would send, wait for the matching fragment, and press
 * the payment button. They then check the intent that StandIn.next returns: PaymentActivity for
 * post, with the expected price, and HomeActivity for email. Other tests cover the validation
 * messages in alerts and toasts, and the back and home icons. Email recipients are picked through
 * a real ContactEmailsListActivity whose result is fed back by hand. A typed letter's temporary id
 * comes from insert_temp_template, so the server knows about it before the screen asks for prices
 * or a deletion.
 */
package com.dorvolor.lettrix;

import static com.dorvolor.lettrix.AddressJobsTest.logIn;
import static com.dorvolor.lettrix.AddressJobsTest.pdf;
import static com.dorvolor.lettrix.AddressJobsTest.uploadedTemp;
import static com.dorvolor.lettrix.StandIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolor.lettrix.activity.AddressesActivity;
import com.dorvolor.lettrix.activity.ContactEmailsListActivity;
import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.PaymentActivity;
import com.dorvolor.lettrix.activity.SendingOptionsActivity;
import com.dorvolor.lettrix.fragment.InstantByEmailFragment;
import com.dorvolor.lettrix.fragment.InstantByPostFragment;
import com.dorvolor.lettrix.fragment.ScheduleByEmailFragment;
import com.dorvolor.lettrix.fragment.ScheduleByPostFragment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The e-mail recipients and the sending options. */
@RunWith(RobolectricTestRunner.class)
public class SendingJobsTest {

    /** The recipients as AddressesActivity makes them: two addresses, from the profile's. */
    private static final String RECIPIENTS = "{\"address\":{\"to\":["
            + "{\"address1\":\"1 Main St\",\"address2\":\"\",\"city\":\"New York\",\"country\":\"USA\",\"first_name\":\"Bo\","
            + "\"last_name\":\"Hart\",\"postal_code\":\"10001\",\"state\":\"NY\"},"
            + "{\"address1\":\"9 Oak Ave\",\"address2\":\"\",\"city\":\"Denver\",\"country\":\"USA\",\"first_name\":\"Cy\","
            + "\"last_name\":\"Dunn\",\"postal_code\":\"80202\",\"state\":\"CO\"}],"
            + "\"from_address\":[{\"address1\":\"5 Elm St\",\"address2\":\"\",\"city\":\"Boston\",\"country\":\"USA\","
            + "\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"postal_code\":\"02108\",\"state\":\"MA\",\"title\":\"Profile\"}]}}";

    /**
     * Starts the server once for the class, before logIn or any screen sends a request.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    /** The temporary letter that LetterPreviewActivity made of a typed letter; returns its id. */
    private static String temp(String user) throws Exception {
        // Creates a temporary typed letter on the server for the user with template 1, and returns
        // the temp_id that the intents and the server checks use later.
        return new JSONObject(StandIn.post("insert_temp_template", "user_id", user, "template_id", "1",
                "data_json", "{\"message\":\"Hello there\",\"greeting\":\"Dear Bo\",\"closing\":\"Ann\"}")).getString("temp_id");
    }

    /** The intent LetterPreviewActivity's Next sends for a typed letter by post or by email. */
    private static Intent fromLetterPreview(String temp, boolean post) {
        // Every letter sent this way carries id_avail "no" and template 1. The via_type extra
        // picks the fragment shown: post shows InstantByPostFragment, email shows
        // InstantByEmailFragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendingOptionsActivity.class)
                .putExtra("from_screen", "TypeLetter").putExtra("temp_id", temp).putExtra("template_id", "1")
                .putExtra("template_title", "Typed Letter").putExtra("letter_namee", "Note")
                .putExtra("str_json_data", "{\"message\":\"Hello there\"}").putExtra("id_avail", "no")
                .putExtra("via_type", post ? "post" : "email");
        // Only a letter sent by post carries recipients. address_size 2 matches the two "to"
        // entries in RECIPIENTS and is the factor in the expected price.
        if (post) {
            intent.putExtra("recipient", RECIPIENTS).putExtra("address_size", 2).putExtra("stamp", "")
                    .putExtra("country", "").putExtra("city", "");
        }
        return intent;
    }

    private static AppCompatActivity sending(Intent intent) {
        return Robolectric.buildActivity(SendingOptionsActivity.class, intent).setup().get();
    }

    /** The fragment that shows the way of sending, once its view is there. */
    private static <T extends Fragment> T shown(AppCompatActivity sending, int container, Class<T> type)
            throws InterruptedException {
        // The fragment is added after setup() returns, and its view is created later on the main
        // looper. The wait therefore checks both the fragment's type and that its view exists
        // before findViewById is used on it.
        StandIn.waitFor(() -> type.isInstance(sending.getSupportFragmentManager().findFragmentById(container))
                && sending.getSupportFragmentManager().findFragmentById(container).getView() != null);
        return type.cast(sending.getSupportFragmentManager().findFragmentById(container));
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /**
     * Reads the message of the most recent AlertDialog. String.valueOf turns a null message into
     * the text "null" rather than throwing.
     */
    private static String alert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Picks e-mail addresses in ContactEmailsListActivity (the list's positions) and hands the result back. */
    private static void pick(AppCompatActivity sending, int button, Fragment fragment, int... positions)
            throws InterruptedException {
        // The add button starts ContactEmailsListActivity for a result. The test builds that
        // request's activity itself, because Robolectric does not launch it.
        fragment.getView().findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(sending).getNextStartedActivityForResult();
        assertEquals(ContactEmailsListActivity.class.getName(), request.intent.getComponent().getClassName());
        ContactEmailsListActivity contacts = Robolectric.buildActivity(ContactEmailsListActivity.class, request.intent)
                .setup().get();
        ListView list = contacts.findViewById(R.id.lvEmail);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A single position is a plain item click. Several positions are checked in multi-choice
        // mode and confirmed with the Done menu item.
        if (positions.length == 1) {
            shadowOf(list).performItemClick(positions[0]);
        } else {
            for (int position : positions) {
                list.setItemChecked(position, true);
            }
            // The list's private mChoiceActionMode field holds the action mode that checking the
            // items started, so the Done click is delivered with that same mode.
            ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
            contacts.onActionItemClicked(mode, new RoboMenuItem(R.id.menu_done));
        }
        // The picker must have finished after the choice. Its result code and intent are then
        // delivered to the sending screen as that request's result.
        assertTrue(contacts.isFinishing());
        shadowOf(sending).receiveResult(request.intent, shadowOf(contacts).getResultCode(),
                shadowOf(contacts).getResultIntent());
    }

    @Test
    public void letterByPostIsPricedForPaymentAndBackGoesToItsPreview() throws Exception {
        String user = logIn();
        String temp = temp(user);
        AppCompatActivity sending = sending(fromLetterPreview(temp, true));
        InstantByPostFragment byPost = shown(sending, R.id.linearInstant, InstantByPostFragment.class);
        // The sender text must begin with the from_address entry's first and last name, followed
        // by address1.
        assertTrue(((TextView) byPost.getView().findViewById(R.id.tvFrom)).getText().toString().startsWith("Ann Lee\n5 Elm St"));
        assertEquals(2, ((RecyclerView) byPost.getView().findViewById(R.id.rvAddressList)).getAdapter().getItemCount());
        sending.findViewById(R.id.btnPayment).performClick();

        Intent payment = next(sending);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // A typed letter gets a pagecount of "1" even though the intent carried none.
        String pages = payment.getStringExtra("pagecount");
        assertEquals("1", pages);
        // The expected price is 2 * (100 + 150) = 500, the multiplier being the two recipient
        // addresses.
        assertEquals(String.valueOf(2 * (100 + 150)), payment.getStringExtra("price"));
        // Joins four extras into one string, so a single assertion checks them all.
        assertEquals("instant post TypeLetter " + temp, String.join(" ", payment.getStringExtra("mode_type"),
                payment.getStringExtra("via_type"), payment.getStringExtra("from_screen"), payment.getStringExtra("temp_id")));
        assertEquals(2, payment.getIntExtra("address_size", 0));

        sending.findViewById(R.id.ivBack).performClick();
        // Back on this flow starts no activity and only finishes the screen. The uploaded-PDF test
        // below reopens AddressesActivity instead.
        assertNull(shadowOf(sending).getNextStartedActivity());
        assertTrue(sending.isFinishing());
    }

    @Test
    public void scheduledPostNeedsADateAndKeepsTheReminder() throws Exception {
        String user = logIn();
        AppCompatActivity sending = sending(fromLetterPreview(temp(user), true));
        sending.findViewById(R.id.tvSchedule).performClick();
        ScheduleByPostFragment byPost = shown(sending, R.id.linearSchedule, ScheduleByPostFragment.class);
        sending.findViewById(R.id.btnPayment).performClick();
        // Pressing payment on the schedule tab before a date is chosen must only show this alert.
        assertEquals("Please Select Date!!!", alert());

        byPost.getView().findViewById(R.id.edtScheduleDate).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        // Clicking the date field opens a DatePickerDialog. The test sets it to three days ahead
        // and confirms it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog's positive click posted, so the date is in the field
        // before the reminder and payment clicks.
        shadowOf(Looper.getMainLooper()).idle();
        byPost.getView().findViewById(R.id.rbRemindMe).performClick();
        sending.findViewById(R.id.btnPayment).performClick();

        Intent payment = next(sending);
        // Resets the hour, minute and second to midnight of the chosen day. set() keeps the
        // milliseconds from getInstance(), and the division by 1000 below drops them, so the
        // expected value is that midnight in epoch seconds.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        assertEquals(day.getTimeInMillis() / 1000, payment.getLongExtra("schedule", 0));
        assertEquals("schedule", payment.getStringExtra("mode_type"));
        assertEquals("1", payment.getStringExtra("want_reminder"));
    }

    @Test
    public void uploadedPdfIsPricedByItsPagesAndBackReopensTheAddresses() throws Exception {
        logIn();
        Intent fromAddresses = new Intent(RuntimeEnvironment.getApplication(), SendingOptionsActivity.class)
                .putExtra("from_screen", "AddressActivity").putExtra("letter_name", "Minutes")
                .putExtra("recipient", RECIPIENTS).putExtra("path_to_upload_file", "/sdcard/minutes.pdf")
                .putExtra("pagecount", "3").putExtra("address_size", 2).putExtra("template_id", "999")
                .putExtra("template_title", "template_title").putExtra("via_type", "post").putExtra("stamp", "")
                .putExtra("country", "").putExtra("city", "");
        AppCompatActivity sending = sending(fromAddresses);
        shown(sending, R.id.linearInstant, InstantByPostFragment.class);
        sending.findViewById(R.id.btnPayment).performClick();

        Intent payment = next(sending);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // With pagecount 3 and two addresses the expected price is 2 * (3 * 110 + 150) = 960.
        assertEquals(String.valueOf(2 * (3 * 110 + 150)), payment.getStringExtra("price"));
        // A letter from the address screen goes on to payment with from_screen "sending_opt", not
        // the value it came in with.
        assertEquals("sending_opt", payment.getStringExtra("from_screen"));

        sending.findViewById(R.id.ivBack).performClick();
        Intent addresses = next(sending);
        assertEquals(AddressesActivity.class.getName(), addresses.getComponent().getClassName());
        // Back must reopen AddressesActivity with from_screen "SendingOpt" and the same file path
        // and page count, so the upload flow can carry on from there.
        assertEquals("SendingOpt /sdcard/minutes.pdf 3", String.join(" ", addresses.getStringExtra("from_screen"),
                addresses.getStringExtra("path_to_upload_file"), addresses.getStringExtra("pagecount")));
    }

    @Test
    public void emailRecipientsArePickedFromTheContactsForTheSubscriptions() throws Exception {
        String user = logIn();
        String temp = temp(user);
        // Three contact rows are given, each with a name first and an email address last, in the
        // order Cy, Al, Bo.
        PhoneContacts.set(new String[]{"Cy Dunn", null, null, null, null, null, "cy@mail.example"},
                new String[]{"Al Ames", null, null, null, null, null, "al@mail.example"},
                new String[]{"Bo Hart", null, null, null, null, null, "bo@mail.example"});
        AppCompatActivity sending = sending(fromLetterPreview(temp, false));
        InstantByEmailFragment byEmail = shown(sending, R.id.linearInstant, InstantByEmailFragment.class);
        // The assertions below expect the list in name order: position 0 is Al Ames, and positions
        // 1 and 2 are Bo Hart and Cy Dunn.
        pick(sending, R.id.ivAddto, byEmail, 0);
        pick(sending, R.id.ivAddCc, byEmail, 1, 2);
        sending.findViewById(R.id.btnPayment).performClick();

        Intent home = next(sending);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("subcription letter_via_email " + temp, String.join(" ", home.getStringExtra("from_screen"),
                home.getStringExtra("flow"), home.getStringExtra("temp_id")));
        JSONObject email = new JSONObject(home.getStringExtra("emailJsonAry")).getJSONObject("email");
        assertEquals("al@mail.example", email.getJSONArray("to").getString(0));
        // The two cc picks come back as one comma-joined string in a single array element, not as
        // two elements.
        assertEquals("bo@mail.example,cy@mail.example", email.getJSONArray("cc").getString(0));
    }

    @Test
    public void emailAddressesAreCheckedAndAtMostTen() throws Exception {
        String user = logIn();
        AppCompatActivity sending = sending(fromLetterPreview(temp(user), false));
        InstantByEmailFragment byEmail = shown(sending, R.id.linearInstant, InstantByEmailFragment.class);
        // Builds eleven addresses, a0 to a10, one more than the limit of 10 that the toast names.
        StringBuilder eleven = new StringBuilder("a0@mail.example");
        for (int i = 1; i < 11; i++) {
            eleven.append(",a").append(i).append("@mail.example");
        }
        type(byEmail, R.id.edtTo, eleven.toString());
        sending.findViewById(R.id.btnPayment).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Maximum email limit is 10"));
        // Over the limit, the screen shows only the toast and starts no activity.
        assertNull(shadowOf(sending).getNextStartedActivity());

        type(byEmail, R.id.edtTo, "al@mail.example,not-an-address,bo@mail.example");
        sending.findViewById(R.id.btnPayment).performClick();
        // One malformed entry among valid ones is enough for the whole To field to be rejected.
        assertEquals("Please Enter valid Email Address!!!", alert());

        sending.findViewById(R.id.tvSchedule).performClick();
        shown(sending, R.id.linearSchedule, ScheduleByEmailFragment.class);
        // Clears the latest alert, so the alert() below reads a dialog raised by the schedule tab
        // and not the one left over from the instant tab.
        ShadowAlertDialog.reset();
        sending.findViewById(R.id.btnPayment).performClick();
        assertEquals("Please Enter valid Email Address!!!", alert());
        assertNull(shadowOf(sending).getNextStartedActivity());
    }

    @Test
    public void contactPickerSaysSoWhenThePhoneHasNoContacts() throws Exception {
        // No contact rows at all, so the read finds nothing to list.
        PhoneContacts.set();
        // The contacts are read in the background once the screen has been laid out, as on a phone.
        List<Runnable> reads = new ArrayList<>();
        // Paused AsyncTasks hand their runnables to this list instead of running them, so the test
        // decides when the read runs.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        Activity contacts = Robolectric.buildActivity(ContactEmailsListActivity.class).setup().get();
        // Lets the layout and the work queued after it run, which queues the contacts read into
        // reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first queued runnable is run on its own thread and joined. The result it posts is
        // then delivered by idling the main looper in waitFor.
        Thread background = new Thread(reads.get(0));
        background.start();
        background.join();
        StandIn.waitFor(() -> ((ListView) contacts.findViewById(R.id.lvEmail)).getAdapter() != null);
        // With the adapter set and nothing in it, the "data not found" view must be visible.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.tvDataNotFound).getVisibility());
    }

    @Test
    public void uploadedPdfByEmailIsUploadedForTheSubscriptions() throws Exception {
        logIn();
        File file = pdf("notes.pdf", 2);
        Intent fromUpload = new Intent(RuntimeEnvironment.getApplication(), SendingOptionsActivity.class)
                .putExtra("from_screen", "AddressActivity").putExtra("letter_name", "Notes")
                .putExtra("path_to_upload_file", file.getAbsolutePath()).putExtra("pagecount", "2")
                .putExtra("template_id", "999").putExtra("template_title", "template_title").putExtra("recipient", "")
                .putExtra("stamp", "").putExtra("country", "").putExtra("city", "").putExtra("address_size", "")
                .putExtra("via_type", "email");
        AppCompatActivity sending = sending(fromUpload);
        // uploadedTemp gives the temp_id recorded for this upload. The server must report 2 pages
        // for it, matching the 2 passed to pdf and the pagecount extra.
        String temp = uploadedTemp("SendingOptionsActivity");
        assertEquals("2", new JSONObject(StandIn.post("get_pdf_price", "temp_id", temp, "template_id", "999",
                "address_count_total", "1")).getString("pages"));

        type(shown(sending, R.id.linearInstant, InstantByEmailFragment.class), R.id.edtTo, "al@mail.example");
        sending.findViewById(R.id.btnPayment).performClick();
        Intent home = next(sending);
        // An uploaded PDF sent by email goes to HomeActivity with flow "upload_letter", keeping
        // the template id and the file's absolute path.
        assertEquals("upload_letter 999 " + file.getAbsolutePath(), String.join(" ", home.getStringExtra("flow"),
                home.getStringExtra("template_id"), home.getStringExtra("path_to_upload_file")));
    }

    @Test
    public void homeIconDeletesTheTemporaryLetter() throws Exception {
        String user = logIn();
        String temp = temp(user);
        AppCompatActivity sending = sending(fromLetterPreview(temp, true));
        sending.findViewById(R.id.ivHome).performClick();
        // The home icon first asks for confirmation, and only the positive button goes on to
        // delete the letter and go home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent home = next(sending);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("way_to_home", home.getStringExtra("from_screen"));
        // After the deletion, asking the server to price the same temp_id must answer with error
        // true.
        assertTrue(new JSONObject(StandIn.post("get_pdf_price", "temp_id", temp, "template_id", "1",
                "address_count_total", "1")).getBoolean("error"));
    }
}
