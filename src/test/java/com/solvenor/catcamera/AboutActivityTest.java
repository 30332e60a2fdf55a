/*
 * Opens the about screen with the version extra that MainActivity.openAbout sends, taken from the
 * package manager's versionName. It then checks the toolbar title and the shown version, and that
 * the up item closes the screen.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.neon.editor.EditorConstants;

import com.elrelin.neonphotoeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsThePackageVersionItsCallerSendsAndUpCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the extra as MainActivity.openAbout sends it
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        Intent intent = new Intent(context, AboutActivity.class).putExtra(EditorConstants.VERSION_NAME_KEY, versionName);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        // Passes only when the text view holds the versionName read above with nothing added,
        // which is "1.0" for this build.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        // Clicking android.R.id.home goes through the options-item path, as the toolbar's up arrow
        // does.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
