package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PrefsStore.getInstance().init(context);
    }

    @Test
    public void rateAndRatedArePersistedInTheAppPrefsFile() {
        assertEquals(0, AppPrefs.getRate());
        assertFalse(AppPrefs.isRated());
        AppPrefs.setRate(1);
        AppPrefs.setRated(true);
        assertEquals(1, context.getSharedPreferences("neonphotoeffect", Context.MODE_PRIVATE).getInt("rate", 0));
        assertEquals(1, AppPrefs.getRate());
        assertTrue(AppPrefs.isRated());
    }
}
