/*
 * Drives the start, log-in, register, profile and home screens under Robolectric, and also calls
 * StandIn directly, both to make users and to read back what the app saved. A test builds an
 * activity, fills its fields and clicks, then checks the alert, toast or next started intent, and
 * finally the Preferences values or StandIn's answer. StandIn is started once for the whole class,
 * so the helpers give every user a unique email built from System.nanoTime. Preferences values
 * carry over from one start to the next within a test, and startRoutesByTheStoredFlags relies on
 * this to step through the routing.
 */
package com.dorvolor.lettrix;

import static com.dorvolor.lettrix.StandIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorvolor.lettrix.activity.HomeActivity;
import com.dorvolor.lettrix.activity.LoginActivity;
import com.dorvolor.lettrix.activity.OnBoardingTourActivity;
import com.dorvolor.lettrix.activity.RegisterActivity;
import com.dorvolor.lettrix.activity.SetProfileActivity;
import com.dorvolor.lettrix.activity.SplashActivity;
import com.dorvolor.lettrix.common.Preferences;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start's routing, log-in, sign-up, forgot password, profile set-up, password change, log-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // A spinner's selection as Android makes it (after layout, with the view), not Robolectric's shortcut.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Started once and shared by every test, which is why no test can reuse an email another
        // test signed up.
        StandIn.start();
    }

    @AfterClass
    public static void spinnersAsBefore() {
        // Cleared after the class, so test classes that run later in the same JVM get
        // Robolectric's default spinner selection again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        // Compares class names through the intent's component, so a null or implicit intent fails
        // with a NullPointerException instead of a clear assertion message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The alert the screen shows (not the progress dialog), once it shows. */
    private static AlertDialog alert() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so without the instanceof check the loading dialog
        // shown during a request would be taken for the alert.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the alert the screen shows, which is then closed. */
    private static String alertText() throws InterruptedException {
        AlertDialog alert = alert();
        // Dismissed before its message is read, so the next alert() call waits for a new dialog
        // that is showing instead of returning this one again. The shadow still holds the message.
        alert.dismiss();
        return shadowOf(alert).getMessage().toString();
    }

    private static String toast() throws InterruptedException {
        // Takes any toast and does not clear older ones, so a caller that needs a second toast
        // must reset ShadowToast first, as forgotPasswordShowsTheServersMessage does.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs a new user up through the stand-in and returns the email. */
    private static String signUp(String password) throws Exception {
        // The nanoTime part keeps every email unique within StandIn's shared data, so a later
        // sign-up in the same run is not refused as already registered.
        String email = "account" + System.nanoTime() + "@example.com";
        // After the endpoint name come alternating keys and values; the timezone is sent empty.
        StandIn.post("signup", "first_name", "Ada", "last_name", "Lovelace", "email_id", email,
                "password", password, "timezone_abbre_name", "");
        return email;
    }

    /** The stand-in's answer to a log-in. */
    private static JSONObject login(String email, String password) throws Exception {
        // The answer holds a boolean error and, on success, a data array whose first object
        // carries r_id and flag, which is how the tests below read it.
        return new JSONObject(StandIn.post("login", "email_id", email, "password", password));
    }

    /** A new user (password "secret1") with a profile, logged in as LoginActivity stores it; returns the email. */
    private static String loggedInUser() throws Exception {
        String email = "account" + System.nanoTime() + "@example.com";
        String id = StandIn.newUser(email, "Ada", "Lovelace");
        StandIn.post("set_profile", "txtuserid", id, "txtaddress1", "1 Main St", "txtcity", "New York");
        // These three values make the app treat the user as logged in. A profile-setup value of
        // "1" is what sends start() to HomeActivity instead of SetProfileActivity.
        Preferences.setUserId(id);
        Preferences.setUseremail(email);
        Preferences.setProfileSetup("1");
        return email;
    }

    private static Activity home() {
        // Builds the screen with from_screen way_to_home, the extra the start routing gives
        // HomeActivity, so it opens as after a normal log-in.
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("from_screen", "way_to_home"))
                .setup().get();
    }

    /** Launches the app as the launcher does, runs past the splash and returns where it went. */
    private static Intent start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Four seconds of main-looper time let the splash's delayed work run before next(splash)
        // reads the intent it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return next(splash);
    }

    @Test
    public void startRoutesByTheStoredFlags() throws Exception {
        // Granting every permission the splash asks for keeps it from stopping at a request, so
        // only the stored flags decide where the start goes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SYSTEM_ALERT_WINDOW);
        // With the tour done but no user id, the start goes to log-in.
        Preferences.setOnboardingtour("1");
        assertStarted(LoginActivity.class, start());

        // Remember-me without a user id still leads to log-in, and this start also clears the
        // printer admin flag.
        Preferences.setRememberMe("1");
        Preferences.setIsPrinterAdmin("1");
        assertStarted(LoginActivity.class, start());
        assertNull(Preferences.getIsPrinterAdmin());

        // A user id with no finished profile is sent to profile set-up, marked as a fresh set-up.
        Preferences.setUserId("7");
        Intent setup = start();
        assertStarted(SetProfileActivity.class, setup);
        assertEquals("way_to_fresh_setup", setup.getStringExtra("from_screen"));

        // The same user goes home once the profile flag is "1".
        Preferences.setProfileSetup("1");
        Intent home = start();
        assertStarted(HomeActivity.class, home);
        assertEquals("way_to_home", home.getStringExtra("from_screen"));
    }

    @Test
    public void startAsksForPermissionsAndStopsWithoutTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Runs the same start twice, first refusing and then granting the camera. Only results[0]
        // is set; the other entries stay 0, which equals PERMISSION_GRANTED.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            int[] results = new int[request.requestedPermissions.length];
            results[0] = answer;
            // Drops any intent already started, so the checks below see only what follows the
            // permission answer.
            shadowOf(splash).getNextStartedActivity();
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertTrue(splash.isFinishing());
                // Idling again shows that a refused camera leaves nothing queued to start later.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                assertNull(shadowOf(splash).getNextStartedActivity());
            } else {
                assertStarted(OnBoardingTourActivity.class, next(splash));
            }
        }
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        String email = signUp("secret1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText(email);
        login.findViewById(R.id.btnLogin).performClick();
        // With the email filled and the password empty, the screen's own empty-password alert
        // appears.
        assertEquals(login.getString(R.string.alert_password), alertText());

        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText("secret2");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password gets StandIn's refusal message; no user id is stored and no screen
        // opens.
        assertEquals("Invalid email or password", alertText());
        assertNull(Preferences.getUserId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginOfAUserWithAProfileGoesHomeRemembered() throws Exception {
        String email = loggedInUser();
        // Cleared so that any user id stored afterwards can come only from this log-in.
        Preferences.setUserId(null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText("secret1");
        // Ticking remember-me here is what makes the stored value "1"; "0" for printer admin marks
        // an ordinary user.
        login.findViewById(R.id.chkRemember).performClick();
        login.findViewById(R.id.btnLogin).performClick();

        assertStarted(HomeActivity.class, next(login));
        assertEquals("1", Preferences.getRememberMe());
        assertEquals("0", Preferences.getIsPrinterAdmin());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() throws Exception {
        String email = signUp("secret1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tvPassword opens the forgot-password dialog, which is then fetched as the latest dialog.
        login.findViewById(R.id.tvPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText enterEmail = dialog.findViewById(R.id.edtEnterEmail);
        // A new nanoTime address is certainly unknown, so the refusal arrives as a toast and the
        // dialog stays open for another try.
        enterEmail.setText("nobody" + System.nanoTime() + "@example.com");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("This email address is not registered", toast());
        assertTrue(dialog.isShowing());

        // Reset so that toast() waits for the second toast instead of returning the first.
        ShadowToast.reset();
        enterEmail.setText(email);
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("The steps to reset your password have been sent to " + email, toast());
        // A known email gets the sent message and the dialog closes.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signUpWithATimeFormatLeadsToLogin() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvSignUp).performClick();
        Intent sent = shadowOf(login).getNextStartedActivity();
        assertStarted(RegisterActivity.class, sent);

        // Built from the very intent the sign-up link started, as the app would.
        Activity register = Robolectric.buildActivity(RegisterActivity.class, sent).setup().get();
        Spinner formats = register.findViewById(R.id.spTZ);
        // The spinner's adapter is set some time after the screen starts, so the test waits for it
        // before reading the default choice.
        StandIn.waitFor(() -> formats.getAdapter() != null);
        assertTrue(formats.getSelectedItem().toString().startsWith("Your Timezone (GMT "));
        String email = "new" + System.nanoTime() + "@example.com";
        ((EditText) register.findViewById(R.id.edtFirstName)).setText("Grace");
        ((EditText) register.findViewById(R.id.edtLastName)).setText("Hopper");
        ((EditText) register.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) register.findViewById(R.id.edtPassword)).setText("cobol60");
        ((EditText) register.findViewById(R.id.edtConfirmPassword)).setText("cobol61");
        // The confirmation differs from the password by one character, so the screen shows the
        // mismatch alert.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(register.getString(R.string.alert_pass_not_match), alertText());

        ((EditText) register.findViewById(R.id.edtConfirmPassword)).setText("cobol60");
        register.findViewById(R.id.btnRegister).performClick();
        AlertDialog registered = alert();
        assertEquals("Registered successfully, please log in", shadowOf(registered).getMessage().toString());
        // Only the alert's positive button leads on to the log-in screen.
        registered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarted(LoginActivity.class, next(register));
        // Logging in with the chosen password against StandIn shows that the account really
        // exists.
        assertFalse(login(email, "cobol60").getBoolean("error"));

        // Pressing again with the same fields repeats the sign-up, and StandIn refuses the email
        // as a duplicate.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("This email address is already registered", alertText());
    }

    @Test
    public void setProfileFillsCityAndStateAndGoesHome() throws Exception {
        String email = signUp("secret1");
        // r_id in the first data object is the user id the app keeps after a log-in.
        Preferences.setUserId(login(email, "secret1").getJSONArray("data").getJSONObject(0).getString("r_id"));
        Activity setup = Robolectric.buildActivity(SetProfileActivity.class,
                new Intent().putExtra("from_screen", "way_to_fresh_setup")).setup().get();
        ((EditText) setup.findViewById(R.id.edtPhone)).setText("5551234567");
        setup.findViewById(R.id.btnSubmit).performClick();
        assertEquals(setup.getString(R.string.alert_address1), alertText());

        ((EditText) setup.findViewById(R.id.edtAddress1)).setText("1 Beacon St");
        EditText postalCode = setup.findViewById(R.id.edtPostalCode);
        // The postal code field gets focus before the text is typed, as it would for a user; city
        // and state are then looked up from the typed code.
        shadowOf(setup).setCurrentFocus(postalCode);
        postalCode.setText("02108");
        EditText city = setup.findViewById(R.id.edtCity);
        // Waits because the city is filled some time after the code is typed, not at once.
        StandIn.waitFor(() -> city.getText().toString().equals("Boston"));
        assertEquals("MA", ((EditText) setup.findViewById(R.id.edtState)).getText().toString());
        setup.findViewById(R.id.rbFemale).performClick();
        setup.findViewById(R.id.btnSubmit).performClick();

        Intent home = next(setup);
        assertStarted(HomeActivity.class, home);
        assertEquals("way_to_home", home.getStringExtra("from_screen"));
        assertEquals("1", Preferences.getProfileSetup());
        JSONObject profile = new JSONObject(StandIn.post("retrieve_profile", "txtuserid", Preferences.getUserId()))
                .getJSONObject("responseData");
        // The phone comes back with "+1 " in front and the country as USA, though neither was
        // typed that way.
        assertEquals("+1 5551234567", profile.getString("phone"));
        assertEquals("Boston", profile.getString("city"));
        assertEquals("02108", profile.getString("postal_code"));
        assertEquals("USA", profile.getString("country"));
        assertEquals("Female", profile.getString("gender"));
        // flag is read from a fresh log-in answer, so the finished profile is recorded by StandIn
        // and not only in Preferences.
        assertEquals("1", login(email, "secret1").getJSONArray("data").getJSONObject(0).getString("flag"));
    }

    @Test
    public void changePasswordLogsOutAndOnlyTheNewPasswordWorks() throws Exception {
        String email = loggedInUser();
        Activity home = home();
        // llChangePassword on the home screen opens the change-password dialog.
        home.findViewById(R.id.llChangePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtOldPassword)).setText("secret9");
        ((EditText) dialog.findViewById(R.id.edtNewPassword)).setText("newer2");
        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("newer2");
        // A wrong old password is refused with a toast, and the dialog stays for another try.
        dialog.findViewById(R.id.btnChange).performClick();
        assertEquals("The old password is not correct", toast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edtOldPassword)).setText("secret1");
        // Only the old password is corrected; the new password and its confirmation still hold
        // newer2.
        dialog.findViewById(R.id.btnChange).performClick();
        assertStarted(LoginActivity.class, next(home));
        assertEquals("Your password has been changed, please log in again", ShadowToast.getTextOfLatestToast());
        assertNull(Preferences.getUserId());
        // Both passwords are tried straight against StandIn: the new one logs in and the old one
        // now returns error true.
        assertFalse(login(email, "newer2").getBoolean("error"));
        assertTrue(login(email, "secret1").getBoolean("error"));
    }

    @Test
    public void logoutClearsTheUserAndKeepsARememberedEmail() throws Exception {
        String email = loggedInUser();
        Preferences.setRememberMe("1");
        Activity home = home();
        // Log-out asks first, and only the positive button of the confirmation logs out.
        home.findViewById(R.id.btnLogout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.sure_to_logout), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertStarted(LoginActivity.class, next(home));
        // The user id, profile flag and remember-me are cleared, while the stored email stays.
        assertNull(Preferences.getUserId());
        assertNull(Preferences.getProfileSetup());
        assertNull(Preferences.getRememberMe());
        assertEquals(email, Preferences.getUseremail());
    }
}
