/*
 * Drives the app's payment screens under Robolectric against StandIn's server and billing, which
 * decline every charge unless a test calls StandIn.setPaid(true). Each test gets a fresh user in
 * setUp, builds the same Intent that SendingOptionsActivity or HomeActivity would receive, and
 * works the widgets through small helpers (text, click, enterCard). StandIn.waitFor and the dialog
 * helper let the asynchronous server replies finish before anything is asserted. Outcomes are
 * checked both on the screen (dialogs, toasts, the next started activity) and by querying StandIn
 * directly for drafts, sent letters, plans and saved cards. tearDown switches billing back to
 * declining so no test inherits a paid state.
 */
package com.dorvolor.lettrix;

import static com.dorvolor.lettrix.StandIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.NewPlansActivity;
import com.dorvolor.lettrix.activity.PaymentActivity;
import com.dorvolor.lettrix.activity.SentActivity;
import com.dorvolor.lettrix.common.Preferences;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Paying for a letter (PaymentActivity), plans (NewPlansActivity), paying with a
 * plan (SubscriptionsFragment) and saved cards (SaveCardFragment), against the stand-in, whose
 * billing declines unless a test switches it to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /** A typed letter's JSON, as the editor hands it on (str_json_data, insert_temp_template). */
    private static final String LETTER = "{\"greeting\":\"Dear Sam,\",\"subject\":\"Rent\",\"message\":\"The rent is paid.\","
            + "\"closing\":\"Yours, Pat\",\"current_date\":1700000000}";
    /** The recipients by post, as AddressesActivity makes them. */
    private static final String RECIPIENTS = "{\"address\":{\"to\":[{\"address1\":\"2 Oak St\",\"address2\":\"\","
            + "\"city\":\"New York\",\"country\":\"USA\",\"first_name\":\"Sam\",\"last_name\":\"Lee\",\"postal_code\":\"10001\","
            + "\"state\":\"NY\"}],\"from_address\":[{\"address1\":\"1 Main St\",\"address2\":\"\",\"city\":\"Boston\","
            + "\"country\":\"USA\",\"first_name\":\"Pat\",\"last_name\":\"Payer\",\"postal_code\":\"02108\",\"state\":\"MA\","
            + "\"title\":\"Home\"}]}}";
    /**
     * Counts users made by this class; together with System.nanoTime it keeps each test's email
     * address different from every other.
     */
    private static int users;

    /**
     * The current test's user, set in setUp and sent with every direct StandIn call.
     */
    private String userId;

    /**
     * Order matters: StandIn must be started before newUser and set_profile are posted, and
     * Preferences must hold the user before any activity reads it.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // For example, the third test in a run gets an address like payer3-<nanos>@example.com.
        String email = "payer" + (++users) + "-" + System.nanoTime() + "@example.com";
        userId = StandIn.newUser(email, "Pat", "Payer");
        // Gives the user a phone number and a Boston address before any screen is opened.
        StandIn.post("set_profile", "txtuserid", userId, "txtphonenumber", "+1 5550100", "txtaddress1", "1 Main St",
                "txtcity", "Boston", "txtstate", "MA", "txtpostal_code", "02108", "txtcountry", "USA", "txtgender", "Female");
        // The activities read the signed-in user from Preferences; activePlans also reads the
        // email back from there.
        Preferences.setUserId(userId);
        Preferences.setUseremail(email);
    }

    /**
     * Runs even when a test fails after setPaid(true), so the next test starts with billing
     * declining again.
     */
    @After
    public void tearDown() throws Exception {
        StandIn.setPaid(false);
    }

    // A letter by post, paid by card; the billing stand-in declines, the letter becomes a draft.
    @Test
    public void declinedPaymentSavesTheLetterAsADraftAndGoesHome() throws Exception {
        // Billing is not switched to paid, so the charge is declined.
        PaymentActivity payment = payment(letterIntent(newTemp()));
        enterCard(payment, "4242424242424242");
        click(payment, R.id.btnPay);

        // The app first asks to keep the letter as a draft; the decline toast is checked only
        // after this is confirmed.
        ok(dialog(payment.getString(R.string.alert_draft_save_on_payment)));
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        ok(dialog(payment.getString(R.string.alert_draft_saved_on_payment)));
        assertHome(payment);
        // The draft keeps the letter's subject as its name, since LETTER's subject is "Rent".
        assertEquals("Rent", listed("draft").getJSONObject(0).getString("letter_name"));
    }

    // Paid, from a draft, with a saved card: the letter is made permanent and its draft deleted.
    @Test
    public void paidLetterFromADraftIsSentAndItsDraftDeleted() throws Exception {
        // Saves a card for this user ahead of time (want_save 1), so the payment screen can offer
        // it.
        StandIn.post("get_stripe_customer_id", "user_id", userId, "card_number", "5555555555554444", "exp_month", "12",
                "exp_year", StandIn.CARD_YEAR, "want_save", "1");
        // The draft's id goes into the payment intent, so a successful payment deletes this draft
        // (checked below).
        String draftId = new JSONObject(StandIn.post("template_data", "user_id", userId, "template_id", "1",
                "letter_name", "Rent", "data_json", LETTER)).getString("draft_id");
        PaymentActivity payment = payment(letterIntent(newTemp()).putExtra("id_avail", "yes").putExtra("draft_id", draftId));
        // The saved card loads asynchronously and shows only its last four digits, so the test
        // waits for the masked number.
        StandIn.waitFor(() -> text(payment, R.id.edtCardNo).equals("************4444"));
        // The CVV is not filled in from the saved card, so it is typed here.
        text(payment, R.id.edtCvv, "123");
        ((CheckBox) payment.findViewById(R.id.chkAgreeTerms)).setChecked(true);

        StandIn.setPaid(true);
        click(payment, R.id.btnPay);
        ok(dialog(payment.getString(R.string.payment_done_msg)));
        assertHome(payment);
        // A paid instant letter is listed with status pending, and the draft list is then empty.
        assertEquals("pending", listed("instant").getJSONObject(0).getString("status"));
        assertEquals(0, listed("draft").length());
    }

    // Paid, an uploaded PDF (from SendingOptionsActivity's "sending_opt"): image_upload after the charge.
    @Test
    public void paidUploadedPdfIsUploadedWithItsLetter() throws Exception {
        // Goes through the path_to_upload_file branch; the file is a real one-page PDF written by
        // uploadIntent.
        PaymentActivity payment = payment(uploadIntent());
        enterCard(payment, "4242424242424242");
        StandIn.setPaid(true);
        click(payment, R.id.btnPay);
        ok(dialog(payment.getString(R.string.payment_done_msg)));
        assertHome(payment);
        // The uploaded letter is listed under the letter_name "Lease" from uploadIntent.
        assertEquals("Lease", listed("instant").getJSONObject(0).getString("letter_name"));
    }

    // An uploaded PDF has no letter JSON to keep as a draft: a declined payment says so and goes Home.
    @Test
    public void declinedUploadedPdfGoesHome() throws Exception {
        PaymentActivity payment = payment(uploadIntent());
        enterCard(payment, "4242424242424242");
        click(payment, R.id.btnPay);
        // With no letter JSON to keep, the decline shows alert_move_pdf_fail instead of the draft
        // question.
        ok(dialog(payment.getString(R.string.alert_move_pdf_fail)));
        assertHome(payment);
    }

    // Credit first, then a promo code on what is left: both lower the amount charged (in cents).
    @Test
    public void creditAndPromoCodeArePaidTogether() throws Exception {
        PaymentActivity payment = payment(letterIntent(newTemp()));
        // The full price returned by get_pdf_price for one page and one address, as the assertion
        // expects.
        assertEquals("Charge (USD): 2.50", text(payment, R.id.edtMonthlyPlan));
        ((CheckBox) payment.findViewById(R.id.chkCredit)).setChecked(true);
        // Using credit takes 1.00 off: 2.50 becomes 1.50, and the displayed credit falls to 0.00.
        StandIn.waitFor(() -> text(payment, R.id.edtMonthlyPlan).equals("Charge (USD): 1.50"));
        assertEquals("0.00 USD", text(payment, R.id.tvCredit));
        text(payment, R.id.edtPromoCode, "SAVE10");
        click(payment, R.id.btnApply);
        // SAVE10 takes 10% off what is left after credit: 1.50 becomes 1.35.
        StandIn.waitFor(() -> text(payment, R.id.edtMonthlyPlan).equals("Charge (USD): 1.35"));

        enterCard(payment, "4242424242424242");
        StandIn.setPaid(true);
        click(payment, R.id.btnPay);
        ok(dialog(payment.getString(R.string.payment_done_msg)));
        // The server records the charged amount in cents, so 1.35 USD is stored as "135".
        assertEquals("135", new JSONObject(StandIn.post("new_multipledata", "txtuserid", userId, "letter_id",
                listed("instant").getJSONObject(0).getString("letter_id"))).getJSONObject("data").getString("amount"));
        // The credit used is actually spent on the server, not only hidden on the screen.
        assertTrue(StandIn.post("get_user_credit", "txtuid", userId).contains("\"credit\":\"0\""));
    }

    // A promo code, then credit: taking the credit back shows the promo price, cancelling the code the
    // full price; an unknown code is refused.
    @Test
    public void cancellingCreditOrPromoCodeRestoresThePrice() throws Exception {
        PaymentActivity payment = payment(letterIntent(newTemp()));
        // An unknown code is refused with a dialog, and the price stays unchanged.
        text(payment, R.id.edtPromoCode, "NOPE");
        click(payment, R.id.btnApply);
        ok(dialog("This promo code is not valid"));
        text(payment, R.id.edtPromoCode, "SAVE10");
        click(payment, R.id.btnApply);
        // With no credit, SAVE10 alone turns 2.50 into 2.25.
        StandIn.waitFor(() -> text(payment, R.id.edtMonthlyPlan).equals("Charge (USD): 2.25"));
        CheckBox credit = payment.findViewById(R.id.chkCredit);
        credit.setChecked(true);
        // Credit is now applied after the promo: 2.25 minus 1.00 gives 1.25.
        StandIn.waitFor(() -> text(payment, R.id.edtMonthlyPlan).equals("Charge (USD): 1.25"));
        credit.setChecked(false);
        // Unchecking gives the 1.00 credit back; the price returns to the promo price of 2.25.
        StandIn.waitFor(() -> text(payment, R.id.tvCredit).equals("1.00 USD"));
        assertEquals("Charge (USD): 2.25", text(payment, R.id.edtMonthlyPlan));
        // A second tap on Apply cancels the code, so the full 2.50 returns and the button reads
        // Apply again.
        click(payment, R.id.btnApply);
        assertEquals("Charge (USD): 2.50", text(payment, R.id.edtMonthlyPlan));
        assertEquals("Apply", text(payment, R.id.btnApply));
    }

    // The card is checked on the screen, then by the payment service; a wrong number stays on the screen.
    @Test
    public void cardDetailsAreCheckedBeforeAnyCharge() throws Exception {
        PaymentActivity payment = payment(letterIntent(newTemp()));
        // With nothing entered, the first check is for a missing card number.
        click(payment, R.id.btnPay);
        ok(dialog(payment.getString(R.string.alert_insert_cardno)));
        // Fifteen digits are rejected on the screen as a false number before any server call.
        text(payment, R.id.edtCardNo, "424242424242424");
        click(payment, R.id.btnPay);
        ok(dialog(payment.getString(R.string.alert_fake_cakrdno)));
        // Filled in completely, but with the terms box cleared next so that the terms check is
        // reached.
        enterCard(payment, "4242424242424241");
        ((CheckBox) payment.findViewById(R.id.chkAgreeTerms)).setChecked(false);
        click(payment, R.id.btnPay);
        ok(dialog(payment.getString(R.string.alert_terms)));
        ((CheckBox) payment.findViewById(R.id.chkAgreeTerms)).setChecked(true);
        // This number passes the screen's checks and is refused by the payment service, as the
        // awaited toast shows.
        click(payment, R.id.btnPay);
        StandIn.waitFor(() -> "Your card number is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        // No activity is started and no dialog remains, so the user stays on the payment screen to
        // correct the card.
        assertEquals(null, shadowOf(payment).getNextStartedActivity());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    // From the drawer's Subscription, a new plan picked and paid by card; declined, so Home.
    @Test
    public void plansAreListedAndADeclinedPlanGoesHome() throws Exception {
        // The way_to_home extra opens Home in its plain state, not in a letter flow.
        HomeActivity home = home(new Intent().putExtra("from_screen", "way_to_home"));
        click(home, R.id.llSubscription);
        // The subscription view is inflated only after the drawer item is tapped, so findViewById
        // can still return null while waiting.
        StandIn.waitFor(() -> home.findViewById(R.id.tvActive) != null && home.findViewById(R.id.tvActive).isShown());
        click(home, R.id.btnNewPlan);
        // Builds the plans screen from the intent Home just started, so it gets the extras Home
        // put on it.
        NewPlansActivity plans = Robolectric.buildActivity(NewPlansActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = plans.findViewById(R.id.rvPlan);
        // Waits for a third row to be laid out before row 0 is read, so the plan list has fully
        // loaded.
        row(list, 2);
        TextView name = row(list, 0).findViewById(R.id.lblListHeader);
        assertEquals("Email 10", name.getText().toString());
        // The charge is shown only once the row is expanded with its arrow.
        row(list, 0).findViewById(R.id.ivDownArrow).performClick();
        assertEquals("Charge : 4.99 USD", ((TextView) row(list, 0).findViewById(R.id.tvCharge)).getText().toString());
        // Tapping the plan's header picks it, so btnSubscribe goes on to pay for Email 10.
        name.performClick();
        click(plans, R.id.btnSubscribe);

        PaymentActivity payment = payment(shadowOf(plans).getNextStartedActivity());
        assertEquals("Email 10", text(payment, R.id.tvText));
        // A plan's price takes the place of a letter's price on the payment screen.
        assertEquals("Charge (USD): 4.99", text(payment, R.id.edtMonthlyPlan));
        enterCard(payment, "4242424242424242");
        click(payment, R.id.btnPay);
        // A declined plan purchase shows the same alert_move_pdf_fail message as a declined
        // upload.
        ok(dialog(payment.getString(R.string.alert_move_pdf_fail)));
        assertHome(payment);
    }

    // A plan paid, for an email letter: the plan is active and listed to pay with; when it has no emails
    // left, the letter (carried through the purchase) is kept as a draft.
    @Test
    public void paidPlanIsListedAndAPlanWithNoEmailsLeftKeepsTheLetterAsADraft() throws Exception {
        // Home opened with an email letter's extras shows the user's plans for paying that letter.
        HomeActivity home = home(emailLetterIntent(newTemp()));
        StandIn.waitFor(() -> home.findViewById(R.id.tvActive).isShown());
        click(home, R.id.btnNewPlan);
        NewPlansActivity plans = Robolectric.buildActivity(NewPlansActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = plans.findViewById(R.id.rvPlan);
        // The second row's radio button picks Email 50, the plan named in the success dialog
        // below.
        row(list, 1).findViewById(R.id.rbPlan).performClick();
        click(plans, R.id.btnSubscribe);
        PaymentActivity payment = payment(shadowOf(plans).getNextStartedActivity());
        enterCard(payment, "4242424242424242");
        StandIn.setPaid(true);
        click(payment, R.id.btnPay);
        ok(dialog("Payment of your subscription for plan Email 50 has been successful."));
        // Declining again, so nothing later in this test is charged.
        StandIn.setPaid(false);

        // The Home intent that follows the purchase still carries the letter's extras along with
        // from_screen subscription_done.
        Intent done = next(payment);
        assertEquals("subscription_done", done.getStringExtra("from_screen"));
        JSONObject plan = activePlans().getJSONObject(0);
        // Marks all 50 emails as used, so the plan has none left for this letter.
        StandIn.post("update_subscription", "txtuserid", userId, "stripe_subscription_id", plan.getString("subscription"),
                "json_metadata", "{\"used\":50}");
        // Reopens Home with the carried intent, as the app would after the purchase.
        HomeActivity goOn = home(done);
        RecyclerView active = goOn.findViewById(R.id.rvSubscription);
        assertEquals("Email 50", ((TextView) row(active, 0).findViewById(R.id.tvListHeader)).getText().toString());
        use(active);
        // With no emails left, the app offers a draft, saves it, and then opens the drafts list
        // (SentActivity with from=draft).
        ok(dialog(goOn.getString(R.string.alert_draft_save_on_payment)));
        ok(dialog(goOn.getString(R.string.alert_draft_saved_on_payment)));
        Intent drafts = next(goOn);
        assertEquals(SentActivity.class.getName(), drafts.getComponent().getClassName());
        assertEquals("draft", drafts.getStringExtra("from"));
        assertEquals("Invitation", listed("draft").getJSONObject(0).getString("letter_name"));
    }

    // An email letter paid with an active plan is sent, and the plan counts its two recipients.
    @Test
    public void emailLetterIsSentWithAPlanThatCountsItsRecipients() throws Exception {
        // Bought directly on the server, so the test starts with one active plan without going
        // through the screens.
        String subscription = subscribe("plan_email_10");
        // Starts the plan with 2 emails already used.
        StandIn.post("update_subscription", "txtuserid", userId, "stripe_subscription_id", subscription,
                "json_metadata", "{\"used\":2}");
        HomeActivity home = home(emailLetterIntent(newTemp()));
        use(home.findViewById(R.id.rvSubscription));
        ok(dialog("Your message has been sent."));
        assertEquals("way_to_home", next(home).getStringExtra("from_screen"));
        // The letter has one to and one cc address, so used rises from 2 to 4.
        assertEquals(4, activePlans().getJSONObject(0).getJSONObject("metadata").getInt("used"));
        assertEquals("Invitation", listed("sent").getJSONObject(0).getString("letter_name"));
    }

    // An uploaded PDF that can't be read any more, sent with a plan, is offered to be kept as a draft.
    @Test
    public void unreadableUploadedPdfSentWithAPlanOffersADraft() throws Exception {
        subscribe("plan_email_10");
        // The upload flow points to gone.pdf in the files directory, which no test writes, so the
        // file cannot be read.
        HomeActivity home = home(emailLetterIntent(newTemp()).putExtra("flow", "upload_letter").putExtra("pagecount", "1")
                .putExtra("path_to_upload_file", new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.pdf").getPath()));
        use(home.findViewById(R.id.rvSubscription));
        // Only waits for the draft question to be showing; failing to see it within waitFor fails
        // the test.
        dialog(home.getString(R.string.alert_draft_save_on_payment));
    }

    // The saved cards with their brand and last digits; one deleted.
    @Test
    public void savedCardsAreListedAndOneIsDeleted() throws Exception {
        // Saves two cards: row 0 ends in 4242 and row 1 ends in 4444.
        for (String card : new String[]{"4242424242424242", "5555555555554444"}) {
            StandIn.post("get_stripe_customer_id", "user_id", userId, "card_number", card, "exp_month", "7",
                    "exp_year", StandIn.CARD_YEAR, "want_save", "1");
        }
        HomeActivity home = home(new Intent().putExtra("from_screen", "way_to_home"));
        click(home, R.id.llSavedCards);
        StandIn.waitFor(() -> home.findViewById(R.id.rvCardHistory) != null);
        RecyclerView cards = home.findViewById(R.id.rvCardHistory);
        assertEquals("**** **** **** 4444", ((TextView) row(cards, 1).findViewById(R.id.tvCardNumber)).getText().toString());
        // The expiry is shown as month/year without a leading zero: 7/ followed by CARD_YEAR.
        assertEquals("7/" + StandIn.CARD_YEAR, ((TextView) row(cards, 1).findViewById(R.id.tvCardExpDate)).getText().toString());
        // The 4444 card's brand is shown with the card_mastercard drawable.
        assertEquals(R.drawable.card_mastercard,
                shadowOf(((ImageView) row(cards, 1).findViewById(R.id.ivCard)).getDrawable()).getCreatedFromResId());
        // Deletes the 4242 card, after confirming the sure_to_delete dialog.
        row(cards, 0).findViewById(R.id.ivDelete).performClick();
        ok(dialog(home.getString(R.string.sure_to_delete)));
        StandIn.waitFor(() -> cards.getAdapter().getItemCount() == 1 && cards.getAdapter() != null);
        // Only the 4444 card remains, now at row 0, and the server's list agrees.
        assertEquals("**** **** **** 4444", ((TextView) row(cards, 0).findViewById(R.id.tvCardNumber)).getText().toString());
        assertTrue(StandIn.post("retrieve_save_card_list", "txtuserid", userId).contains("\"card_number\":\"4444\""));
        assertTrue(!StandIn.post("retrieve_save_card_list", "txtuserid", userId).contains("\"card_number\":\"4242\""));
    }

    /**
     * Stores LETTER as a temporary letter for template 1 and returns its temp_id, which the price
     * call and the payment intent both use.
     */
    private String newTemp() throws Exception {
        return new JSONObject(StandIn.post("insert_temp_template", "user_id", userId, "template_id", "1",
                "data_json", LETTER)).getString("temp_id");
    }

    /** As SendingOptionsActivity starts the payment of a typed letter by post (getPdfPrice). */
    private Intent letterIntent(String tempId) throws Exception {
        // The page count and price come from the server for one address, so the screen shows the
        // same price the server will charge.
        JSONObject price = new JSONObject(StandIn.post("get_pdf_price", "temp_id", tempId, "template_id", "1",
                "address_count_total", "1"));
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("from_screen", "TypeLetter")
                .putExtra("letter_name", "Rent").putExtra("jsonStr", RECIPIENTS).putExtra("temp_id", tempId)
                .putExtra("stamp", "1").putExtra("country", "USA").putExtra("city", "Boston")
                .putExtra("pagecount", price.getString("pages")).putExtra("price", price.getString("price"))
                .putExtra("str_json_data", LETTER).putExtra("mode_type", "instant").putExtra("address_size", 1)
                .putExtra("template_id", "1").putExtra("template_title", "Typed Letter").putExtra("via_type", "post")
                .putExtra("want_reminder", "1").putExtra("schedule", 0L).putExtra("id_avail", "no");
    }

    /** As SendingOptionsActivity starts the payment of an uploaded PDF by post (getUnknownCharge). */
    private Intent uploadIntent() throws Exception {
        // Writes a one-page blank PDF to the app's files directory, so the upload has a file the
        // app can read.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload.pdf");
        // try-with-resources closes the document once it is saved.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        // Template 999 with one page prices the upload through get_unknown_pdf_charge instead of
        // get_pdf_price.
        String price = new JSONObject(StandIn.post("get_unknown_pdf_charge", "txtuserid", userId, "page_count", "1",
                "template_id", "999", "address_count_total", "1")).getString("price");
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("letter_name", "Lease")
                .putExtra("jsonStr", RECIPIENTS).putExtra("path_to_upload_file", pdf.getPath()).putExtra("stamp", "0")
                .putExtra("country", "USA").putExtra("city", "Boston").putExtra("pagecount", "1").putExtra("price", price)
                .putExtra("mode_type", "instant").putExtra("via_type", "post").putExtra("want_reminder", "0")
                .putExtra("schedule", 0L).putExtra("template_id", "999").putExtra("template_title", "template_title")
                .putExtra("from_screen", "sending_opt");
    }

    /** As SendingOptionsActivity opens the plans for a typed letter by email (goToSubscriptionList). */
    private static Intent emailLetterIntent(String tempId) {
        // Two email recipients (one to, one cc); the plan tests rely on this count.
        return new Intent().putExtra("letter_name", "Invitation").putExtra("stamp", "0").putExtra("country", "USA")
                .putExtra("city", "Boston").putExtra("emailJsonAry", "{\"email\":{\"to\":[\"sam@example.com\"],"
                        + "\"cc\":[\"kim@example.com\"]},\"address\":{\"from_address\":[{\"first_name\":\"Pat\"}]}}")
                .putExtra("via_type", "email").putExtra("want_reminder", "0").putExtra("schedule", 0L)
                .putExtra("from_screen", "subcription").putExtra("mode_type", "instant").putExtra("Previous_From", "TypeLetter")
                .putExtra("template_id", "1").putExtra("template_title", "Typed Letter").putExtra("temp_id", tempId)
                .putExtra("attachmentArray", " ").putExtra("str_json_data", LETTER).putExtra("id_avail", "no")
                .putExtra("flow", "letter_via_email");
    }

    /** An active plan of the user, bought behind the billing check. */
    private String subscribe(String planId) throws Exception {
        // Billing is switched to paid only for these two calls; finally switches it back even if
        // either call throws.
        StandIn.setPaid(true);
        try {
            String customer = new JSONObject(StandIn.post("get_stripe_customer_id", "user_id", userId, "card_number",
                    "4242424242424242", "exp_month", "12", "exp_year", StandIn.CARD_YEAR)).getString("stripe_customer_id");
            // Returns the new subscription's id, which update_subscription takes to change how
            // many emails are used.
            return new JSONObject(StandIn.post("new_create_subscription_email", "plan_id", planId, "stripe_customer_id",
                    customer, "user_id", userId, "email_id", Preferences.getUseremail()))
                    .getJSONObject("data").getString("stripe_subscription_id");
        } finally {
            StandIn.setPaid(false);
        }
    }

    /** The user's history list of that type (new_transaction_list), newest first. */
    private org.json.JSONArray listed(String type) throws Exception {
        // The list for that type sits under data, under a key equal to the type itself (draft,
        // instant, sent).
        return new JSONObject(StandIn.post("new_transaction_list", "user_id", userId, "type", type))
                .getJSONObject("data").getJSONArray(type);
    }

    /**
     * The user's active plans, looked up by the email stored in Preferences; each has subscription
     * and metadata.used.
     */
    private static org.json.JSONArray activePlans() throws Exception {
        return new JSONObject(StandIn.post("new_retrive_subscription_active_by_email", "email", Preferences.getUseremail()))
                .getJSONObject("data").getJSONArray("list");
    }

    private static HomeActivity home(Intent intent) {
        // setClass makes the intent target HomeActivity whatever it pointed to before; setup runs
        // create, start and resume.
        return Robolectric.buildActivity(HomeActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
    }

    /** Picks the first plan and taps Use. */
    private static void use(RecyclerView plans) throws InterruptedException {
        // The Use button is shown only after the plan's radio button is picked, hence the wait
        // between the two taps.
        row(plans, 0).findViewById(R.id.rbSubscribe).performClick();
        StandIn.waitFor(() -> row(plans, 0).findViewById(R.id.btnUse).isShown());
        row(plans, 0).findViewById(R.id.btnUse).performClick();
    }

    /** The list's row at that position, once it is laid out. */
    private static View row(RecyclerView list, int position) {
        // waitFor throws a checked InterruptedException; wrapping it lets row be called inside
        // waitFor lambdas, as use does.
        try {
            StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // A view holder exists only for a laid-out row; the wait above makes this lookup non-null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The payment screen once its credit and saved cards have come. */
    private static PaymentActivity payment(Intent intent) throws InterruptedException {
        // The screen fetches credit and saved cards on opening; it is ready when the credit text
        // ends in " USD" and the latest dialog is closed.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(payment, R.id.tvCredit).endsWith(" USD") && !ShadowDialog.getLatestDialog().isShowing());
        return payment;
    }

    /**
     * Fills in a complete valid-looking card with the terms ticked; only the number varies between
     * tests.
     */
    private static void enterCard(Activity activity, String number) {
        text(activity, R.id.edtCardNo, number);
        text(activity, R.id.edtMonth, "12");
        text(activity, R.id.edtYear, StandIn.CARD_YEAR);
        text(activity, R.id.edtCvv, "123");
        ((CheckBox) activity.findViewById(R.id.chkAgreeTerms)).setChecked(true);
    }

    /**
     * Reads the widget's text as a String; the id must belong to a TextView or one of its
     * subclasses.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, as if typed, without any key events.
     */
    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's click listener at once, on the test thread.
     */
    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Waits for the showing dialog with that message. */
    private static AlertDialog dialog(String message) throws InterruptedException {
        // Checks message equality on the newest alert dialog while it is showing, so an older
        // dialog with the same text does not match.
        StandIn.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // getMessage returns a CharSequence, so String.valueOf turns it into a String before
            // comparing.
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        // Presses the positive button, which both runs its listener and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void assertHome(Activity activity) throws InterruptedException {
        // The activity started next must be Home in its plain way_to_home state.
        Intent home = next(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("way_to_home", home.getStringExtra("from_screen"));
    }
}
