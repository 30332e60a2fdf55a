/*
 * Runs SplashActivity end to end in one test. The splash resets a stored rate, seeds AppPrefs on
 * first run, ignores back, steps its progress bar to 99, then starts MainActivity with NEW_TASK
 * and CLEAR_TOP. Afterwards each shipped content list is replaced by a one-item list from the
 * database. The test polls in real time because the splash works on other threads before it starts
 * the hub.
 */
package com.solvenor.catcamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.config.AppPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashSeedsThePrefsLoadsTheDatabaseResetsAGivenRateStepsTheBarThenOpensTheHubOnceTheAdCloses() throws Exception {
        // A rate of 1 is set beforehand so that the splash's reset to 0 can be seen.
        AppPrefs.setRate(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(0, AppPrefs.getRate());
        assertTrue(AppPrefs.hasBackground()); // first run: the shipped content seeds the prefs
        splash.onBackPressed();
        // Back is swallowed while the splash runs: the activity does not finish.
        assertFalse(splash.isFinishing());

        Intent hub = null;
        // Up to 300 rounds of 50 ms (about 15 s), idling the main looper each time, until the
        // splash has started an activity.
        for (int i = 0; i < 300 && hub == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            hub = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(99, splash.progressBar.getProgress());
        assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking with the two flags allows extra flags on the intent but requires both of these.
        assertEquals(flags, hub.getFlags() & flags);
        assertTrue(splash.isFinishing());
        // The realtime database (the stand-in's file) then replaces each shipped list with its one item.
        String[][] fromDatabase = {{AppPrefs.getBackgroundJson(), "bg_teal_3.png"}, {AppPrefs.getFilterJson(), "Cool Breeze"},
                {AppPrefs.getFrameJson(), "frame_square_2.png"}, {AppPrefs.getOverlayJson(), "overlay_2.png"}, {AppPrefs.getStickerJson(), "Stars"}};
        for (String[] json : fromDatabase) {
            assertEquals(1, new JSONArray(json[0]).length());
            assertTrue(json[0].contains(json[1]));
        }
        // The hub is then built from the very intent the splash sent, which checks that
        // MainActivity starts from it.
        Robolectric.buildActivity(MainActivity.class, hub).setup();
    }
}
