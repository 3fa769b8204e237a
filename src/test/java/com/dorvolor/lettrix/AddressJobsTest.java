/*
 * Tests the address screen and the screens it opens: choosing a sender and recipients, adding or
 * editing an address, picking a phone contact, and the intent each path sends onward. Each test
 * makes its own user and recipients through StandIn and opens AddressesActivity with the extras an
 * editor screen would send. It waits for the From or To fragment to lay out its rows, then clicks
 * and checks the next started intent or what StandIn now stores. Intents sent back to the address
 * screen are used to open a new one, to show that draft extras such as stamp, city and draft_id
 * survive the round trip.
 */
package com.dorvolor.lettrix;

import static com.dorvolor.lettrix.StandIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvolor.lettrix.activity.AddNewRecipientActivity;
import com.dorvolor.lettrix.activity.AddressesActivity;
import com.dorvolor.lettrix.activity.BusinessPreviewActivity;
import com.dorvolor.lettrix.activity.GreetingCardPreviewActivity;
import com.dorvolor.lettrix.activity.LetterPreviewActivity;
import com.dorvolor.lettrix.activity.NewRecipientActivity;
import com.dorvolor.lettrix.activity.PostPreviewActivity;
import com.dorvolor.lettrix.activity.SendingOptionsActivity;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.fragment.AddressFromListFragment;
import com.dorvolor.lettrix.fragment.AddressToListFragment;

import java.io.File;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A letter's sender and recipients, and new or changed addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddressJobsTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Started once for the class; every test makes its own user, so no test's data leaks into
        // another.
        StandIn.start();
    }

    /** A new user with a profile (Ann Lee, Boston), logged in as the app stores it; returns the id. */
    static String logIn() throws Exception {
        // The nanoTime part keeps each test's user apart in StandIn's shared data.
        String id = StandIn.newUser("ann" + System.nanoTime() + "@mail.example", "Ann", "Lee");
        // This profile address becomes the Profile row of the sender list; its address1, 5 Elm St,
        // is what later appears as from_address.
        StandIn.post("set_profile", "txtuserid", id, "address1", "5 Elm St", "city", "Boston", "state", "MA",
                "postal_code", "02108", "country", "USA");
        Preferences.setUserId(id);
        return id;
    }

    private static void addRecipient(String user, String first, String last) throws Exception {
        // The id goes empty when a new address is added, and the whole address travels as a single
        // JSON string in address_json.
        StandIn.post("new_address_json", "user_id", user, "id", "", "address_json", new JSONObject()
                .put("first_name", first).put("last_name", last).put("address1", "1 Main St").put("address2", "")
                .put("city", "New York").put("state", "NY").put("postal_code", "10001").put("country", "USA").toString());
    }

    private static JSONArray recipients(String user) throws Exception {
        // data holds one entry per saved address, with that address's fields under the key
        // address.
        return new JSONObject(StandIn.post("new_address_retrieve", "user_id", user)).getJSONArray("data");
    }

    /** The intent TypeLetterActivity's Next sends, for a new letter or (draft) a draft with a stamp. */
    private static Intent fromTypeLetter(boolean draft) {
        // The extras match what TypeLetterActivity's Next sends; flow is "draft" for a draft and
        // "TypeLetter" otherwise.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressesActivity.class)
                .putExtra("from_screen", "TypeLetter").putExtra("flow", draft ? "draft" : "TypeLetter")
                .putExtra("message", "Hello there").putExtra("subject", "News").putExtra("greeting", "Dear Bo")
                .putExtra("closing", "Ann, editor").putExtra("template_id", "1").putExtra("template_title", "Typed Letter")
                .putExtra("textsize", "20").putExtra("textstyle", "segoeui").putExtra("textcolor", "#000000");
        if (draft) {
            // A draft also carries its stamp, country, city and draft_id, which the address screen
            // shows again and passes on through the screens it opens.
            intent.putExtra("draft_id", "7").putExtra("stamp", "1").putExtra("country", "USA")
                    .putExtra("city", "Albany").putExtra("letter_name", "Old note");
        }
        return intent;
    }

    /** The list of the From or To tab, once its fragment shows and its rows are laid out. */
    private static RecyclerView list(Activity activity, Class<?> tab) throws InterruptedException {
        AppCompatActivity screen = (AppCompatActivity) activity;
        // Switching tabs replaces the fragment in containerLayout, so the test first waits until
        // the fragment there is of the tab's type. Both tabs' lists use the id rvFrom.
        StandIn.waitFor(() -> tab.isInstance(screen.getSupportFragmentManager().findFragmentById(R.id.containerLayout)));
        RecyclerView list = screen.getSupportFragmentManager().findFragmentById(R.id.containerLayout)
                .getView().findViewById(R.id.rvFrom);
        // Waits until every adapter item has a child view, so getChildAt(i) addresses item i
        // directly.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** A PDF of that many empty pages, as a file on the phone's storage. */
    static File pdf(String name, int pages) throws Exception {
        // PDFBox writes that many blank pages to external storage, so the upload has a real page
        // count to report.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                pdf.addPage(new PDPage());
            }
            pdf.save(file);
        }
        return file;
    }

    /** The temporary letter that the screen's upload of a PDF made, once its log has the answer. */
    static String uploadedTemp(String tag) throws Exception {
        // A one-element array lets the lambda keep the answer it finds.
        String[] uploaded = new String[1];
        StandIn.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // The screen logs the upload's answer with this prefix, and the JSON starts at the
                // first brace. A later matching line overwrites an earlier one, so the last upload
                // wins.
                if (item.msg.startsWith("sendFileToServerHttp3() response ")) {
                    uploaded[0] = item.msg.substring(item.msg.indexOf('{'));
                }
            }
            return uploaded[0] != null;
        });
        return new JSONObject(uploaded[0]).getString("temp_id");
    }

    private static Activity addresses(Intent intent) {
        return Robolectric.buildActivity(AddressesActivity.class, intent).setup().get();
    }

    /** The To tab of the address screen, its recipients listed. */
    private static RecyclerView toTab(Activity addresses) throws InterruptedException {
        // The From tab shows first; it is awaited before tvTo is clicked, so the list returned
        // next belongs to the To fragment that the click brought.
        list(addresses, AddressFromListFragment.class);
        addresses.findViewById(R.id.tvTo).performClick();
        return list(addresses, AddressToListFragment.class);
    }

    private static Activity newRecipient(Intent intent) {
        // Fails at once if the click opened some other screen.
        assertEquals(NewRecipientActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewRecipientActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenRecipientsGoToTheLetterPreviewFromTheProfile() throws Exception {
        String user = logIn();
        addRecipient(user, "Bo", "Hart");
        addRecipient(user, "Cy", "Dunn");
        Activity addresses = addresses(fromTypeLetter(false));
        RecyclerView senders = list(addresses, AddressFromListFragment.class);
        // Row 0 of the sender list is the profile address, and it starts out chosen.
        assertEquals("Profile", text(senders.getChildAt(0), R.id.tvList));
        assertTrue(((RadioButton) senders.getChildAt(0).findViewById(R.id.rbFrom)).isChecked());
        addresses.findViewById(R.id.tvTo).performClick();
        // Only the second row, Cy Dunn, is checked, so the preview receives exactly one recipient.
        list(addresses, AddressToListFragment.class).getChildAt(1).findViewById(R.id.chkTo).performClick();
        addresses.findViewById(R.id.btnPreview).performClick();

        Intent preview = next(addresses);
        assertEquals(LetterPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("address_size", 0));
        // data_json carries the letter's own fields from the editor, such as the closing.
        assertEquals("Ann, editor", new JSONObject(preview.getStringExtra("data_json")).getString("closing"));
        JSONObject address = new JSONObject(preview.getStringExtra("recipient")).getJSONObject("address");
        assertEquals("Cy", address.getJSONArray("to").getJSONObject(0).getString("first_name"));
        assertEquals(1, address.getJSONArray("to").length());
        assertEquals("5 Elm St", address.getJSONArray("from_address").getJSONObject(0).getString("address1"));
    }

    @Test
    public void aChosenRecipientComesBackCheckedAloneAndStaysUncheckedOnceUnchecked() throws Exception {
        String user = logIn();
        addRecipient(user, "Bo", "Hart");
        addRecipient(user, "Bo", "Dunn");
        Activity addresses = addresses(fromTypeLetter(false));
        RecyclerView to = toTab(addresses);
        // The test does not rely on the list's order: it finds the row of Bo Dunn by its label.
        int dunn = text(to.getChildAt(0), R.id.tvList).equals("Bo Dunn") ? 0 : 1;
        to.getChildAt(dunn).findViewById(R.id.chkTo).performClick();
        addresses.findViewById(R.id.btnPreview).performClick();
        // The preview intent is taken and dropped; what matters is how a new address screen shows
        // the choice.
        next(addresses);

        // A second address screen opened the same way must show Dunn checked and Hart unchecked.
        RecyclerView again = toTab(addresses(fromTypeLetter(false)));
        assertTrue(((CheckBox) again.getChildAt(dunn).findViewById(R.id.chkTo)).isChecked());
        assertFalse(((CheckBox) again.getChildAt(1 - dunn).findViewById(R.id.chkTo)).isChecked());
        // Dunn is unchecked, then the other row's unexpand control is tapped and the looper idled;
        // the row must not become checked again.
        again.getChildAt(dunn).findViewById(R.id.chkTo).performClick();
        again.getChildAt(1 - dunn).findViewById(R.id.imgToUnexpand).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) again.getChildAt(dunn).findViewById(R.id.chkTo)).isChecked());
    }

    @Test
    public void eachCardAndTheBusinessLetterGoToTheirOwnPreview() throws Exception {
        String user = logIn();
        addRecipient(user, "Bo", "Hart");
        // Each row gives the editor name sent as from_screen and flow, the preview screen it must
        // lead to, and a key that data_json must contain.
        String[][] editors = {{"PostCardActivity", PostPreviewActivity.class.getName(), "recipient"},
                {"BusinessLetter", BusinessPreviewActivity.class.getName(), "recipient_BL"},
                {"GreetingCard", GreetingCardPreviewActivity.class.getName(), "greeting_message"}};
        for (String[] editor : editors) {
            // Each editor's Next empties the chosen recipients before it opens the address screen.
            Preferences.setTolist(new ArrayList<>());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressesActivity.class)
                    .putExtra("from_screen", editor[0]).putExtra("flow", editor[0]).putExtra("message", "Hi")
                    .putExtra("greeting", "Dear Bo").putExtra("greeting_message", "Happy Birthday")
                    .putExtra("date", "1797000000").putExtra("template_id", "2").putExtra("template_title", "Card")
                    .putExtra("textsize", "14").putExtra("textstyle", "segoeui").putExtra("textcolor", "#000000");
            Activity addresses = addresses(intent);
            // Each loop's user has the one recipient Bo Hart, so row 0 is checked.
            toTab(addresses).getChildAt(0).findViewById(R.id.chkTo).performClick();
            addresses.findViewById(R.id.btnPreview).performClick();
            Intent preview = next(addresses);
            assertEquals(editor[1], preview.getComponent().getClassName());
            assertTrue(new JSONObject(preview.getStringExtra("data_json")).has(editor[2]));
            assertEquals(1, preview.getIntExtra("address_size", 0));
        }
    }

    @Test
    public void uploadedPdfIsUploadedAndGoesToSendingOptionsWithAStamp() throws Exception {
        String user = logIn();
        addRecipient(user, "Bo", "Hart");
        // Three blank pages, the same number as the pagecount extra, so the page count StandIn
        // reports can be compared.
        File file = pdf("minutes.pdf", 3);
        Intent fromUpload = new Intent(RuntimeEnvironment.getApplication(), AddressesActivity.class)
                .putExtra("from_screen", "UploadPreview").putExtra("letter_name", "Minutes")
                .putExtra("path_to_upload_file", file.getAbsolutePath()).putExtra("pagecount", "3")
                .putExtra("template_id", "999").putExtra("template_title", "template_title");
        Activity addresses = addresses(fromUpload);
        // The upload's temp_id is read from the screen's log under the tag AddressesActivity.
        String temp = uploadedTemp("AddressesActivity");
        // Pricing that temp_id reports 3 pages, which shows the whole PDF arrived.
        assertEquals("3", new JSONObject(StandIn.post("get_pdf_price", "temp_id", temp, "template_id", "999",
                "address_count_total", "1")).getString("pages"));

        toTab(addresses).getChildAt(0).findViewById(R.id.chkTo).performClick();
        ((CheckBox) addresses.findViewById(R.id.ChkStamp)).setChecked(true);
        // The trailing space is typed on purpose, since the city passed on is trimmed to "Albany".
        type(addresses, R.id.edtCity, "Albany ");
        addresses.findViewById(R.id.btnPreview).performClick();
        Intent sending = next(addresses);
        assertEquals(SendingOptionsActivity.class.getName(), sending.getComponent().getClassName());
        // from_screen is sent as "AddressActivity", which is not the class name AddressesActivity.
        assertEquals("AddressActivity", sending.getStringExtra("from_screen"));
        assertEquals(file.getAbsolutePath(), sending.getStringExtra("path_to_upload_file"));
        assertEquals("3", sending.getStringExtra("pagecount"));
        assertEquals(1, sending.getIntExtra("address_size", 0));
        assertEquals("1", sending.getStringExtra("stamp"));
        assertEquals("USA", sending.getStringExtra("country"));
        assertEquals("Albany", sending.getStringExtra("city"));
        assertEquals("Bo", new JSONObject(sending.getStringExtra("recipient")).getJSONObject("address")
                .getJSONArray("to").getJSONObject(0).getString("first_name"));
    }

    @Test
    public void continueNeedsARecipientAndTheStampsCity() throws Exception {
        String user = logIn();
        addRecipient(user, "Bo", "Hart");
        Activity addresses = addresses(fromTypeLetter(false));
        list(addresses, AddressFromListFragment.class);
        // The preview is pressed with no recipient checked.
        addresses.findViewById(R.id.btnPreview).performClick();
        assertEquals("Please select at least 1 Recipient...!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        toTab(addresses).getChildAt(0).findViewById(R.id.chkTo).performClick();
        ((CheckBox) addresses.findViewById(R.id.ChkStamp)).setChecked(true);
        // A recipient is now chosen and the stamp box ticked, so the empty city is the next thing
        // refused.
        addresses.findViewById(R.id.btnPreview).performClick();
        assertEquals(addresses.getString(R.string.alert_city), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither refusal opened a screen.
        assertNull(shadowOf(addresses).getNextStartedActivity());
    }

    @Test
    public void newRecipientIsSavedWithTheCityOfItsPostalCode() throws Exception {
        String user = logIn();
        Activity addresses = addresses(fromTypeLetter(false));
        toTab(addresses);
        // On the To tab this control opens NewRecipientActivity for a recipient; on the From tab
        // it adds a sender.
        addresses.findViewById(R.id.tvAddressTo).performClick();
        Activity recipient = newRecipient(next(addresses));
        type(recipient, R.id.edtFname, "Dee");
        type(recipient, R.id.edtLname, "Fox");
        type(recipient, R.id.edtAddress1, "8 Bay Rd");
        type(recipient, R.id.edtPostalCode, "10001");
        // City and state are filled in from the typed postal code some time later, so the test
        // waits for them.
        StandIn.waitFor(() -> text(recipient, R.id.edtCity).equals("New York"));
        assertEquals("NY", text(recipient, R.id.edtState));
        recipient.findViewById(R.id.btnAdd).performClick();

        Intent back = next(recipient);
        assertEquals(AddressesActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Recipient address added", ShadowToast.getTextOfLatestToast());
        // The user had no recipients before, so entry 0 is the new one.
        JSONObject saved = recipients(user).getJSONObject(0).getJSONObject("address");
        assertEquals("Dee Fox 8 Bay Rd New York NY 10001 USA", String.join(" ", saved.getString("first_name"),
                saved.getString("last_name"), saved.getString("address1"), saved.getString("city"),
                saved.getString("state"), saved.getString("postal_code"), saved.getString("country")));
        // The intent sent back opens a new address screen, where the new name is listed.
        RecyclerView listed = toTab(addresses(back));
        assertEquals("Dee Fox", text(listed.getChildAt(0), R.id.tvList));
    }

    @Test
    public void editedRecipientIsUpdatedAndTheDraftKeepsItsStamp() throws Exception {
        String user = logIn();
        addRecipient(user, "Bo", "Hart");
        Activity addresses = addresses(fromTypeLetter(true));
        // tvEdit on a row opens the same screen in update mode, already filled from that address.
        toTab(addresses).getChildAt(0).findViewById(R.id.tvEdit).performClick();
        Activity recipient = newRecipient(next(addresses));
        assertEquals("Update", text(recipient, R.id.btnAdd));
        assertEquals("New York", text(recipient, R.id.edtCity));
        type(recipient, R.id.edtAddress1, "2 Side St");
        recipient.findViewById(R.id.btnAdd).performClick();

        Intent back = next(recipient);
        // Still one address: the edit replaced it instead of adding a second.
        assertEquals(1, recipients(user).length());
        assertEquals("2 Side St", recipients(user).getJSONObject(0).getJSONObject("address").getString("address1"));
        Activity again = addresses(back);
        // The draft extras that came back through the edit screen bring back the stamp and city.
        assertEquals("Albany", text(again, R.id.edtCity));
        assertTrue(((CheckBox) again.findViewById(R.id.ChkStamp)).isChecked());
        toTab(again);
        again.findViewById(R.id.tvAddressTo).performClick();
        // After an edit, the add control opens the screen in Add mode again, so update mode does
        // not carry over.
        assertEquals("Add", text(newRecipient(next(again)), R.id.btnAdd));
    }

    @Test
    public void incompleteAddressIsRefused() throws Exception {
        String user = logIn();
        addRecipient(user, "Bo", "Hart");
        Activity addresses = addresses(fromTypeLetter(false));
        RecyclerView listed = toTab(addresses);
        addresses.findViewById(R.id.tvAddressTo).performClick();
        Activity added = newRecipient(next(addresses));
        type(added, R.id.edtFname, "Dee");
        added.findViewById(R.id.btnAdd).performClick();
        // With only a first name filled, the last name is the first missing field reported.
        assertEquals(added.getString(R.string.alert_last_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Update runs the same checks: an address without a street is not sent.
        listed.getChildAt(0).findViewById(R.id.tvEdit).performClick();
        Activity edited = newRecipient(next(addresses));
        type(edited, R.id.edtAddress1, "");
        edited.findViewById(R.id.btnAdd).performClick();
        assertEquals(edited.getString(R.string.alert_address1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The stored street is unchanged and no screen opens.
        assertEquals("1 Main St", recipients(user).getJSONObject(0).getJSONObject("address").getString("address1"));
        assertNull(shadowOf(edited).getNextStartedActivity());
    }

    @Test
    public void newSenderIsTheOtherSenderAndCanBeChosen() throws Exception {
        String user = logIn();
        addRecipient(user, "Bo", "Hart");
        Activity addresses = addresses(fromTypeLetter(false));
        list(addresses, AddressFromListFragment.class);
        // On the From tab the same add control adds a sender address instead of a recipient.
        addresses.findViewById(R.id.tvAddressTo).performClick();
        Activity sender = newRecipient(next(addresses));
        type(sender, R.id.edtFname, "Max");
        type(sender, R.id.edtLname, "Office");
        type(sender, R.id.edtAddress1, "3 Work Way");
        type(sender, R.id.edtPostalCode, "02108");
        StandIn.waitFor(() -> text(sender, R.id.edtCity).equals("Boston"));
        sender.findViewById(R.id.btnAdd).performClick();

        Activity again = addresses(next(sender));
        assertEquals("Sender address added", ShadowToast.getTextOfLatestToast());
        RecyclerView senders = list(again, AddressFromListFragment.class);
        // The new sender appears as row 1, labelled Other, right after Profile.
        assertEquals("Other", text(senders.getChildAt(1), R.id.tvList));
        // Choosing the Other row makes it the from_address that the preview receives.
        senders.getChildAt(1).findViewById(R.id.rbFrom).performClick();
        again.findViewById(R.id.tvTo).performClick();
        list(again, AddressToListFragment.class).getChildAt(0).findViewById(R.id.chkTo).performClick();
        again.findViewById(R.id.btnPreview).performClick();
        JSONObject from = new JSONObject(next(again).getStringExtra("recipient")).getJSONObject("address")
                .getJSONArray("from_address").getJSONObject(0);
        // The chosen sender's title field carries the Other label.
        assertEquals("Max 3 Work Way Other", from.getString("first_name") + " " + from.getString("address1")
                + " " + from.getString("title"));

        // A second new sender replaces the other sender.
        again.findViewById(R.id.tvFrom).performClick();
        list(again, AddressFromListFragment.class);
        again.findViewById(R.id.tvAddressTo).performClick();
        Activity changed = newRecipient(next(again));
        type(changed, R.id.edtFname, "Mia");
        type(changed, R.id.edtLname, "Office");
        type(changed, R.id.edtAddress1, "4 Work Way");
        type(changed, R.id.edtPostalCode, "02108");
        StandIn.waitFor(() -> text(changed, R.id.edtCity).equals("Boston"));
        changed.findViewById(R.id.btnAdd).performClick();
        senders = list(addresses(next(changed)), AddressFromListFragment.class);
        assertEquals(3, senders.getAdapter().getItemCount());
        // Row 1 now shows Mia's name and street.
        assertTrue(text(senders.getChildAt(1), R.id.tvAddressDetails).startsWith("Mia Office\n4 Work Way"));
    }

    @Test
    public void recipientFromThePhoneContactsKeepsTheDraftLetter() throws Exception {
        String user = logIn();
        // Each row is name, street, city, state, postal code, country and a seventh value that is
        // null in every row here.
        PhoneContacts.set(new String[]{"Zed Quinn", "9 Pine Rd", "Boston", "MA", "02108", "USA", null},
                new String[]{"Amy Best", null, "Denver", "CO", "80202", "USA", null},
                new String[]{"Bea Cole", "4 Oak Ave", "New York", "NY", "10001", "USA", null});
        Activity addresses = addresses(fromTypeLetter(true));
        toTab(addresses);
        addresses.findViewById(R.id.tvAddressTo).performClick();
        Activity recipient = newRecipient(next(addresses));
        recipient.findViewById(R.id.tvAddContact).performClick();
        Intent pick = next(recipient);
        assertEquals(AddNewRecipientActivity.class.getName(), pick.getComponent().getClassName());
        Activity contacts = Robolectric.buildActivity(AddNewRecipientActivity.class, pick).setup().get();
        ListView listed = contacts.findViewById(R.id.lvEmail);
        // Amy Best has no street and is left out, so two of the three are listed; Bea Cole comes
        // first although she was given last.
        assertEquals(2, listed.getAdapter().getCount());
        assertEquals("Bea Cole", text(listed.getAdapter().getView(0, null, listed), R.id.tvName));
        // The search also matches the street: "pine" finds only Zed Quinn's address.
        type(contacts, R.id.searchview, "pine");
        StandIn.waitFor(() -> listed.getAdapter().getCount() == 1);
        // Clicking the remaining row returns to the new-recipient screen, filled from that
        // contact.
        listed.getAdapter().getView(0, null, listed).findViewById(R.id.linearLayoutMain).performClick();

        Activity fromContact = newRecipient(next(contacts));
        // The contact's whole name lands in the first-name field, so the test splits it before
        // saving.
        assertEquals("Zed Quinn", text(fromContact, R.id.edtFname));
        assertEquals("9 Pine Rd", text(fromContact, R.id.edtAddress1));
        type(fromContact, R.id.edtFname, "Zed");
        type(fromContact, R.id.edtLname, "Quinn");
        // Saving waits until the city has been filled.
        StandIn.waitFor(() -> text(fromContact, R.id.edtCity).equals("Boston"));
        fromContact.findViewById(R.id.btnAdd).performClick();

        Intent back = next(fromContact);
        assertEquals("Zed", recipients(user).getJSONObject(0).getJSONObject("address").getString("first_name"));
        // The letter's extras, the closing among them, and the draft's stamp, country, city and
        // draft_id survive the trip through the contact picker and back.
        assertEquals("Ann, editor", back.getStringExtra("closing"));
        assertEquals("1 USA Albany 7", String.join(" ", back.getStringExtra("stamp"), back.getStringExtra("country"),
                back.getStringExtra("city"), back.getStringExtra("draft_id")));
        Activity again = addresses(back);
        list(again, AddressFromListFragment.class);
        // A new address screen opened from that intent still shows the draft's city.
        assertEquals("Albany", text(again, R.id.edtCity));
    }

    @Test
    public void businessLetterKeepsItsSignatureAndDraftPlaceThroughAPhoneContact() throws Exception {
        logIn();
        PhoneContacts.set(new String[]{"Zed Quinn", "9 Pine Rd", "Boston", "MA", "02108", "USA", null});
        // A business-letter draft also carries signUri, which must likewise come back after the
        // contact round trip.
        Activity addresses = addresses(new Intent(RuntimeEnvironment.getApplication(), AddressesActivity.class)
                .putExtra("from_screen", "BusinessLetter").putExtra("flow", "draft").putExtra("message", "Hi")
                .putExtra("signUri", "file:///sdcard/sign.png").putExtra("template_id", "3").putExtra("template_title", "Business")
                .putExtra("draft_id", "7").putExtra("stamp", "1").putExtra("country", "USA").putExtra("city", "Albany"));
        toTab(addresses);
        addresses.findViewById(R.id.tvAddressTo).performClick();
        Activity recipient = newRecipient(next(addresses));
        recipient.findViewById(R.id.tvAddContact).performClick();
        Activity contacts = Robolectric.buildActivity(AddNewRecipientActivity.class, next(recipient)).setup().get();
        ListView listed = contacts.findViewById(R.id.lvEmail);
        // With a single contact, row 0 is Zed Quinn.
        listed.getAdapter().getView(0, null, listed).findViewById(R.id.linearLayoutMain).performClick();
        Activity fromContact = newRecipient(next(contacts));
        type(fromContact, R.id.edtFname, "Zed");
        type(fromContact, R.id.edtLname, "Quinn");
        StandIn.waitFor(() -> text(fromContact, R.id.edtCity).equals("Boston"));
        fromContact.findViewById(R.id.btnAdd).performClick();

        Intent back = next(fromContact);
        assertEquals("file:///sdcard/sign.png 1 USA Albany 7", String.join(" ", back.getStringExtra("signUri"),
                back.getStringExtra("stamp"), back.getStringExtra("country"), back.getStringExtra("city"), back.getStringExtra("draft_id")));
    }

    @Test
    public void phoneContactsWithoutANameAreListedAndAStreetlessLastOneHidesNoRow() throws Exception {
        // The first contact has no name and Amy Best, given last, has no street.
        PhoneContacts.set(new String[]{null, "9 Pine Rd", "Boston", "MA", "02108", "USA", null},
                new String[]{"Bea Cole", "4 Oak Ave", "New York", "NY", "10001", "USA", null},
                new String[]{"Amy Best", null, "Denver", "CO", "80202", "USA", null});
        Activity contacts = Robolectric.buildActivity(AddNewRecipientActivity.class).setup().get();
        // The nameless contact is still listed and only the streetless one is left out, which
        // gives 2.
        assertEquals(2, ((ListView) contacts.findViewById(R.id.lvEmail)).getAdapter().getCount());
        // The not-found message stays hidden, since rows remain.
        assertTrue(contacts.findViewById(R.id.tvDataNotFound).getVisibility() != View.VISIBLE);
    }
}
