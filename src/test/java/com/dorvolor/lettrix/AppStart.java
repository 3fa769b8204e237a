package com.dorvolor.lettrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The app's start (README, "Start"): Robolectric is the app's host. It starts the web-service
 * stand-in, launches the manifest's launcher activity with the intent the launcher sends, runs the
 * main looper (and its clock) past the splash, follows each activity that is started, prints the
 * screen it reaches with its visible texts, and saves that screen as target/start.png.
 * Left out of the normal test run (surefire's test.excludes); the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** How long the looper may stay quiet (no activity started) before the screen counts as reached. */
    private static final long QUIET_MILLIS = 5000;

    @Test
    public void start() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        Intent intent = packages.getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            String name = intent.resolveActivity(packages).getClassName();
            System.out.println("start: " + name);
            screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            intent = run(screen, packages);
        }
        System.out.println("reached: " + screen.getClass().getName());
        View view = screen.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            view = dialog.getWindow().getDecorView();
            System.out.println("with a dialog over it:");
        }
        printTexts(view);
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the screen starts another activity
     * of its own (returned) or stays quiet. A permission request is answered as a person allowing it
     * would; other screens outside the app (the system's) are only named.
     */
    private static Intent run(Activity screen, PackageManager packages) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.PermissionsRequest answered = null;
        long quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                System.out.println("permissions asked and allowed: " + String.join(", ", request.requestedPermissions));
                shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                answered = request;
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.resolveActivity(packages) != null) {
                return next;
            } else if (next != null) {
                System.out.println("outside the app: " + next);
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
