/*
 * Drives the splash screen from first launch to its hand-off. Creating the activity must clear a
 * preset rate and seed the stored content, and back must be ignored. The main looper is then
 * polled until the next screen is started, and that intent and the finishing splash are checked.
 */
package com.elrelin.neonphotoeffect.ui.splash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.config.AppPrefs;

import com.elrelin.neonphotoeffect.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashSeedsThePrefsResetsAGivenRateStepsTheBarThenOpensTheNeonHubOnceTheAdCloses() throws Exception {
        AppPrefs.setRate(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(0, AppPrefs.getRate());
        assertTrue(AppPrefs.hasBackground()); // first run: the shipped content seeds the prefs
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        Intent hub = null;
        // Polls up to 300 times at 50 ms, about 15 seconds of real time, so work off the main
        // thread can move on. Idling the looper runs whatever that work posted back, and the loop
        // stops at the first started intent.
        for (int i = 0; i < 300 && hub == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            hub = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(99, splash.mProgressBarSplash.getProgress());
        assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
        // Masking keeps only these two bits, so any other flags the splash adds do not fail the
        // check.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, hub.getFlags() & flags);
        assertTrue(splash.isFinishing());
        // Starting the hub from the very intent shows the splash's extras are enough to open it.
        Robolectric.buildActivity(MainActivity.class, hub).setup();
    }
}
