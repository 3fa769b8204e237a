/*
 * Drives the home screen and push messages under Robolectric, after StandIn.start has run once for
 * the class. Each home test builds a fresh HomeActivity through home(), taps views by id, idles
 * the main looper so fragment transactions land, and then checks what flContent holds, the toolbar
 * title, or the next intent the activity started. Tests that need a user set an id in Preferences
 * before building the activity, because the screen reads it while starting; the guest test sets
 * none. The push test skips the UI: it resolves and starts FireMsgService directly and reads back
 * what the NotificationManager shadow recorded.
 */
package com.dorvolor.lettrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvolor.lettrix.activity.BaseActivity;
import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.LoginActivity;
import com.dorvolor.lettrix.activity.RegisterActivity;
import com.dorvolor.lettrix.common.Constants;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.fcm.FireMsgService;
import com.dorvolor.lettrix.fragment.FAQFragment;
import com.dorvolor.lettrix.fragment.HistoryFragment;
import com.dorvolor.lettrix.fragment.HomeFragment;
import com.dorvolor.lettrix.fragment.SaveCardFragment;
import com.dorvolor.lettrix.fragment.ScanFragment;
import com.dorvolor.lettrix.fragment.SubscriptionsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Home and its drawer, Scan for printer admins only, and push messages shown. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs once before any test in the class, so each test can count on StandIn's newUser and
     * waitFor and on the screens' requests being answered.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    /**
     * Builds the activity through create, start and resume with the from_screen extra that the
     * letter tests also see Home receive, so each test starts from a new instance with no drawer
     * state left over from another test.
     */
    private static FragmentActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("from_screen", "way_to_home"))
                .setup().get();
    }

    /** Taps the drawer entry and returns the page then shown. */
    private static Fragment open(FragmentActivity home, int entry) {
        // Idling the main looper after the click lets the drawer's fragment transaction commit;
        // without it flContent would still hold the previous page.
        home.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Waits until the page's request is answered (its progress dialog hidden). */
    private static void answered() throws InterruptedException {
        // The progress dialog is a static field on BaseActivity, so this waits on whichever screen
        // showed it last, here the page just opened from the drawer.
        StandIn.waitFor(() -> !BaseActivity.dialog.isShowing());
    }

    private static String title(FragmentActivity home) {
        return ((TextView) home.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    private static String page(Fragment fragment) {
        // A Robolectric WebView renders nothing; its shadow only records the last URL passed to
        // loadUrl, and that is what the tests compare.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.wView)).getLastLoadedUrl();
    }

    @Test
    public void drawerOpensEachPageAndHidesScanFromOtherUsers() throws Exception {
        // System.nanoTime makes the address unique per run, so newUser does not collide with an
        // account registered by an earlier run.
        String email = "home" + System.nanoTime() + "@example.com";
        Preferences.setUserId(StandIn.newUser(email, "Ada", "Lovelace"));
        // The flag is set to 1 on purpose: the wait for 0 below shows that the home screen
        // replaced it with this new user's value, and Scan must then be hidden.
        Preferences.setIsPrinterAdmin("1");
        FragmentActivity home = home();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
        assertEquals(home.getString(R.string.hello_lettrix_user),
                ((TextView) home.findViewById(R.id.tvNavHeader)).getText().toString());
        StandIn.waitFor(() -> "0".equals(Preferences.getIsPrinterAdmin()));
        assertEquals(View.GONE, home.findViewById(R.id.llScan).getVisibility());

        assertTrue(open(home, R.id.llHistory) instanceof HistoryFragment);
        assertEquals(home.getString(R.string.title_history), title(home));
        assertTrue(open(home, R.id.llSavedCards) instanceof SaveCardFragment);
        assertEquals(home.getString(R.string.title_saved_cards), title(home));
        // Saved Cards issues a request; waiting here lets it finish before the next drawer tap, so
        // the later wait is not ended by this page's dialog.
        answered();
        Fragment plans = open(home, R.id.llSubscription);
        assertTrue(plans instanceof SubscriptionsFragment);
        // Subscriptions opened from the drawer get from_screen Home in their fragment arguments,
        // which is how the page knows where it was opened from.
        assertEquals("Home", plans.getArguments().getString("from_screen"));
        answered();
        assertEquals("https://www.printmail.example/help/faq/", page(open(home, R.id.llFaq)));
        assertEquals(home.getString(R.string.title_faq), title(home));
        assertEquals("https://www.printmail.example/help/support-tickets/", page(open(home, R.id.llSupportTickets)));

        home.findViewById(R.id.llShare).performClick();
        // Share goes through a chooser, so the started intent wraps the real send intent under
        // EXTRA_INTENT, and the action and text are read from that inner intent.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Constants.SHARE_TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(open(home, R.id.llHome) instanceof HomeFragment);
    }

    @Test
    public void scanIsShownToPrinterAdmins() throws Exception {
        // User id 1 is expected to be a printer admin; the wait covers the flag arriving
        // asynchronously after the activity is built, before Scan turns visible.
        Preferences.setUserId("1");
        FragmentActivity home = home();
        View scan = home.findViewById(R.id.llScan);
        StandIn.waitFor(() -> scan.getVisibility() == View.VISIBLE);
        assertTrue(open(home, R.id.llScan) instanceof ScanFragment);
        assertEquals(home.getString(R.string.title_scan), title(home));
    }

    @Test
    public void guestHomeOffersLogInAndSignUp() throws Exception {
        // No user id is set here, so Home shows the login bar in place of the menu.
        FragmentActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llLogin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llMenu).getVisibility());
        // As a guest, Draft asks to log in first; accepting starts LoginActivity and finishes
        // Home.
        home.findViewById(R.id.llDraft).performClick();
        AlertDialog askLogin = ShadowAlertDialog.getLatestAlertDialog();
        askLogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // Home is finishing but its views still respond to clicks, so the sign-up link is tested
        // on the same instance.
        home.findViewById(R.id.tvSignUp).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushMessagesArePostedAsNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> texts = List.of("Your letter was printed", "Your letter was shipped");
        for (String text : texts) {
            // This action is the one Firebase Messaging services register for; resolving it first
            // proves the manifest routes messages to FireMsgService and not to another service.
            Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                    .putExtra("title", "Lettrix").putExtra("body", text);
            assertEquals(FireMsgService.class.getName(), app.getPackageManager().resolveService(message, 0).serviceInfo.name);
            // startCommand passes flags 0 and start id 1 to onStartCommand; the title and body
            // travel as plain intent extras.
            Robolectric.buildService(FireMsgService.class, message).create().startCommand(0, 1);
        }
        List<String> shown = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            assertEquals("Lettrix", notification.extras.getString(Notification.EXTRA_TITLE));
            shown.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // Notification order is not relied on, so the shown texts are sorted; texts is already in
        // alphabetical order (printed before shipped), so the two lists compare equal.
        Collections.sort(shown);
        assertEquals(texts, shown);
    }
}
