/*
 * Drives four screens of the app under Robolectric, with native graphics so bitmaps hold real
 * pixels, and follows each flow as a user would: the first run through the splash screen and the
 * tour, a login, finishing a customized front picture, and editing a profile. Server-side set-up
 * goes through StandIn.post before a screen is built. Each flow then waits with StandIn.next or
 * StandIn.waitFor, which run the paused main looper until the screen has started its next activity
 * or has shown what was expected. Each test makes its own user with a fresh email, because the
 * StandIn data lasts for the whole run.
 */
package com.dorvolor.lettrix;

import static com.dorvolor.lettrix.StandIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvolor.lettrix.activity.GreetingCardActivity;
import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.LoginActivity;
import com.dorvolor.lettrix.activity.NewCustomizeActivity;
import com.dorvolor.lettrix.activity.OnBoardingTourActivity;
import com.dorvolor.lettrix.activity.SetProfileActivity;
import com.dorvolor.lettrix.activity.SplashActivity;
import com.dorvolor.lettrix.common.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Four screens, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Runs once before any test in the class, so every request the screens or the set-up send has
     * the StandIn server to answer it.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    /** Signs a new user up (password "secret1") and returns the email. */
    private static String signUp() throws Exception {
        // System.nanoTime() makes each call's address different, so a signup never meets an email
        // already registered earlier in the same run.
        String email = "screens" + System.nanoTime() + "@example.com";
        // The timezone fields are sent as empty strings. The password matches the one that
        // newUserLogsInToProfileSetup types in.
        StandIn.post("signup", "first_name", "Ada", "last_name", "Lovelace", "email_id", email, "password", "secret1",
                "timezone_abbre_name", "", "timezone", "");
        return email;
    }

    @Test
    public void firstRunGoesThroughTheTourToLogin() throws Exception {
        // Grants the listed permissions on the shadow application before the splash screen is
        // created, so the flow runs as if the user had already allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SYSTEM_ALERT_WINDOW);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the paused main looper's clock by four seconds, so work the splash screen
        // posted with a delay of up to that long runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent tourIntent = next(splash);
        assertEquals(OnBoardingTourActivity.class.getName(), tourIntent.getComponent().getClassName());

        Activity tour = Robolectric.buildActivity(OnBoardingTourActivity.class, tourIntent).setup().get();
        // Three clicks on Next are expected to step through the tour and, on the last one, start
        // LoginActivity.
        for (int page = 0; page < 3; page++) {
            tour.findViewById(R.id.btnNext).performClick();
        }
        assertEquals(LoginActivity.class.getName(), next(tour).getComponent().getClassName());
        // Finishing the tour must have stored an onboarding-tour value in Preferences.
        assertNotNull(Preferences.getOnboardingtour());
    }

    @Test
    public void newUserLogsInToProfileSetup() throws Exception {
        String email = signUp();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();

        // The login answer reaches the screen on the main looper, so next() idles it until
        // SetProfileActivity has been started.
        Intent setup = next(login);
        assertEquals(SetProfileActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("way_to_fresh_setup", setup.getStringExtra("from_screen"));
        // A successful login must also have stored the user's id.
        assertNotNull(Preferences.getUserId());
    }

    @Test
    public void customizedFrontPictureGoesBackToTheGreetingCard() throws Exception {
        // A plain white 300 by 200 picture, written as a PNG to the cache directory, serves as the
        // front page that is passed in.
        Bitmap white = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front_page.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), NewCustomizeActivity.class)
                .putExtra("from_screen", "GreetingCard").putExtra("filePath", picture.getPath())
                .putExtra("template_id", "4").putExtra("template_title", "Greeting Card")
                .putExtra("greeting_msg", "Happy Birthday").putExtra("resultUri", "file://" + picture.getPath())
                .putExtra("signUri", "");
        Activity customize = Robolectric.buildActivity(NewCustomizeActivity.class, sent).setup().get();
        ListView fonts = customize.findViewById(R.id.lvFonts);
        // Chooses the first font by position with no row view, before Done is pressed.
        fonts.performItemClick(null, 0, 0);
        customize.findViewById(R.id.tvDone).performClick();

        Intent back = next(customize);
        assertEquals(GreetingCardActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Customize", back.getStringExtra("from_screen"));
        assertEquals("4", back.getStringExtra("template_id"));
        // The resultUri extra that comes back is read as a plain file path.
        File customized = new File(back.getStringExtra("resultUri"));
        assertTrue(customized.exists());
        // Bitmap.sameAs compares size, configuration and every pixel. So the saved picture must
        // differ from the all-white input, which means Done drew something onto it.
        assertFalse(BitmapFactory.decodeFile(customized.getPath()).sameAs(BitmapFactory.decodeFile(picture.getPath())));
    }

    @Test
    public void profileIsShownEditedAndSaved() throws Exception {
        String email = "screens" + System.nanoTime() + "@example.com";
        // newUser signs up and logs in, and returns the r_id used as txtuserid.
        String id = StandIn.newUser(email, "Ada", "Lovelace");
        // Stores a full profile on the server first, so the profile screen has values to load and
        // the city "New York" to wait for.
        StandIn.post("set_profile", "txtuserid", id, "txtphonenumber", "+1 5551234567", "txtaddress1", "1 Main St",
                "txtcity", "New York", "txtstate", "NY", "txtpostal_code", "10001", "txtcountry", "USA");
        // Both Preferences values are set before HomeActivity is built, so they are already in
        // place while the screen is created.
        Preferences.setUserId(id);
        Preferences.setProfileSetup("1");
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("from_screen", "way_to_home")).setup().get();
        home.findViewById(R.id.llMyProfile).performClick();
        // edtCity can be absent until the profile view is shown, and its text comes from a server
        // answer delivered on the main looper. The condition therefore checks for null before it
        // reads the text.
        StandIn.waitFor(() -> home.findViewById(R.id.edtCity) != null
                && ((EditText) home.findViewById(R.id.edtCity)).getText().toString().equals("New York"));
        EditText city = home.findViewById(R.id.edtCity);
        assertEquals(email, ((EditText) home.findViewById(R.id.edtEmail)).getText().toString());

        home.findViewById(R.id.ivEdit).performClick();
        // The edit icon must enable the fields, and the save below must disable them again.
        assertTrue(city.isEnabled());
        city.setText("Boston");
        home.findViewById(R.id.ivSave).performClick();
        // The save's answer arrives asynchronously, so the test waits for its toast before
        // checking the field and the server.
        StandIn.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(city.isEnabled());
        // Reads the profile back from the server, to prove that "Boston" was saved there and not
        // only shown on screen.
        assertEquals("Boston", new JSONObject(StandIn.post("retrieve_profile", "txtuserid", id))
                .getJSONObject("responseData").getString("city"));
    }
}
