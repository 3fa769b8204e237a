package com.dorvolor.lettrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The tests' way to the web-service stand-in (stubs/server), which runs once per test JVM.
 * <p>
 * Robolectric runs each test in a sandbox class loader that loads this class, and would load the
 * stand-in, anew. So the stand-in is loaded and started from the system class loader, through
 * reflection, and every sandbox (and a test without one) reaches that one server and its billing
 * switch. Its data lasts for the whole run: each test makes its own users (a new email).
 * <p>
 * Volley delivers answers on the main looper, which Robolectric's paused looper runs only when told:
 * after a click that sends a request, {@link #waitFor} idles the main looper
 * (shadowOf(getMainLooper()).idle()) and sleeps a little, until the condition holds or 20 s pass.
 */
public final class StandIn {

    private static final String SERVER = "com.dorvolor.lettrix.standin.StandInServer";

    /** A card's expiry year that is still to come (the stand-in refuses an expired card). */
    public static final String CARD_YEAR = String.valueOf(Year.now().getValue() + 1);

    private StandIn() {
    }

    /** Starts the stand-in, once per JVM. */
    public static void start() throws Exception {
        server().getMethod("start").invoke(null);
    }

    /** Switches the billing stand-in to paid, or back to declined, for every later call. */
    public static void setPaid(boolean paid) throws Exception {
        BooleanSupplier decision = () -> paid;
        server().getField("billing").set(null, decision);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer from the stand-in within 20 s");
            }
            Thread.sleep(20);
        }
    }

    /** The next activity that the screen started, once the main looper has run until it did. */
    public static Intent next(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Posts form fields (names and values in turn) to an endpoint, as the app's Volley calls do,
     * and returns the answer's text: for a test's set-up, such as signing a user up.
     */
    public static String post(String endpoint, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpsURLConnection connection = (HttpsURLConnection)
                new URL("https://api.example/webservice_new/" + endpoint + ".php").openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(answer);
        }
        return answer.toString(StandardCharsets.UTF_8);
    }

    /** Signs a new user up (password "secret1") and logs in; returns the user's id (r_id). */
    public static String newUser(String email, String firstName, String lastName) throws Exception {
        post("signup", "first_name", firstName, "last_name", lastName, "email_id", email, "password", "secret1");
        return new JSONObject(post("login", "email_id", email, "password", "secret1"))
                .getJSONArray("data").getJSONObject(0).getString("r_id");
    }

    /**
     * Records a new card of the user and charges it the cents with the billing stand-in switched to
     * paid for this one charge, as a paid payment does; returns the charge's id (the payment_id).
     */
    public static String charge(String user, String cents) throws Exception {
        String customer = new JSONObject(post("get_stripe_customer_id", "user_id", user, "card_number",
                "4242424242424242", "exp_month", "12", "exp_year", CARD_YEAR,
                "cvv", "123")).getString("stripe_customer_id");
        setPaid(true);
        try {
            return new JSONObject(post("stripe_charge_credit_coupon", "stripe_customer_id", customer,
                    "user_id", user, "amount", cents)).getString("stripe_object_id");
        } finally {
            setPaid(false);
        }
    }

    private static Class<?> server() throws ClassNotFoundException {
        return ClassLoader.getSystemClassLoader().loadClass(SERVER);
    }
}
