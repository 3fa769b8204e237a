package com.dorvolor.lettrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorvolor.lettrix.activity.LoginActivity;
import com.dorvolor.lettrix.activity.OnBoardingTourActivity;
import com.dorvolor.lettrix.activity.SplashActivity;
import com.dorvolor.lettrix.common.Preferences;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four screens of issue 6, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    /** The next activity the screen started, once the looper has run until it did. */
    private static Intent next(Activity activity) throws InterruptedException {
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughTheTourToLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SYSTEM_ALERT_WINDOW);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent tourIntent = next(splash);
        assertEquals(OnBoardingTourActivity.class.getName(), tourIntent.getComponent().getClassName());

        Activity tour = Robolectric.buildActivity(OnBoardingTourActivity.class, tourIntent).setup().get();
        for (int page = 0; page < 3; page++) {
            tour.findViewById(R.id.btnNext).performClick();
        }
        assertEquals(LoginActivity.class.getName(), next(tour).getComponent().getClassName());
        assertNotNull(Preferences.getOnboardingtour());
    }
}
