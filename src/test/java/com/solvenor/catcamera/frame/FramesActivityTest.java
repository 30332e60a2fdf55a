/*
 * Checks the frames picker screen. It opens with no extras after the default config is loaded and
 * shows one tab per frame type, each with a pager page. Frames with no file in the files directory
 * carry a badge, and tapping a frame starts the editor for a result. A RESULT_OK from the editor
 * makes the screen replace its tab fragment, and the new pages check the files directory again.
 */
package com.solvenor.catcamera.frame;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.config.RemoteConfigLoader;
import app.frame.picker.FramePagerAdapter;

import com.elrelin.neonphotoeffect.R;
import com.google.android.material.tabs.TabLayout;
import com.solvenor.catcamera.frame.models.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    /** The frames screen as the hubs open it (no extras), after the first run seeded the shipped data. */
    private FramesActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        // Loaded before the activity is built, so the tabs the tests check exist when the screen
        // creates them.
        RemoteConfigLoader.loadDefaults(app);
        FramesActivity activity = Robolectric.buildActivity(FramesActivity.class, new Intent(app, FramesActivity.class)).setup().get();
        // Idling lets the pager and its first page finish their fragment work before the tests
        // look at them.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView page(FramesActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // A page other than the current one may not be created yet, so the pager moves there and
        // the looper idles before the fragment is read from the adapter.
        pager.setCurrentItem(position);
        shadowOf(getMainLooper()).idle();
        Fragment page = ((FramePagerAdapter) pager.getAdapter()).getFragments().get(position);
        // requireView throws IllegalStateException if the page fragment has no view yet.
        return page.requireView().findViewById(R.id.frame_list);
    }

    @Test
    public void showsOneTabPerSeededFrameTypeInPositionOrderWithBadgesOnFramesNotDownloaded() {
        FramesActivity activity = open();

        assertEquals("Frames", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Classic", tabs.getTabAt(0).getText().toString());
        assertEquals("Square", tabs.getTabAt(1).getText().toString());
        RecyclerView square = page(activity, 1);
        // The Square tab lists two frames; the first shows the badge because nothing was written
        // for it in the files directory.
        assertEquals(2, square.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, square.getChildAt(0).findViewById(R.id.badge_icon).getVisibility());
    }

    @Test
    public void aFrameTapOpensTheEditorWithItAndASuccessfulEditRebuildsTheTabs() throws Exception {
        FramesActivity activity = open();
        // Kept so the test can show that a successful edit replaces this fragment rather than
        // reusing it.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        // Taps the second Square frame, which the editor then receives under frame_key.
        page(activity, 1).getChildAt(1).findViewById(R.id.frame_thumbnail).performClick();

        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FrameEditActivity.class.getName(), editor.intent.getComponent().getClassName());
        Frame frame = editor.intent.getParcelableExtra("frame_key");
        assertEquals("frame_square_2.png", frame.getName());

        // the editor downloaded the frame; coming back with RESULT_OK shows fresh tabs without its badge
        new File(activity.getFilesDir(), frame.getName()).createNewFile();
        shadowOf(activity).receiveResult(editor.intent, RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        // A different fragment instance shows that the tabs were rebuilt.
        assertNotSame(tabs, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        // The rebuilt page finds the frame's file and hides its badge.
        assertEquals(View.GONE, page(activity, 1).getChildAt(1).findViewById(R.id.badge_icon).getVisibility());
    }
}
