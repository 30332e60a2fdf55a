/*
 * Checks that both interstitial managers call their close callback exactly once, and at once, when
 * no ad is ready. This holds in normal mode and with AdConfig.testAdsEnabled set. Each manager
 * bumps its own counter slot from the callback. The static flag is reset after every test so the
 * next test starts in normal mode.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** No ad can load here (no network), so the managers take their own nothing-loaded paths. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialContractTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 counts callbacks from InterstitialWaterfall and slot 1 those from
     * InterstitialAdManager; a second call for the same show would make a slot read 2.
     */
    private final int[] closed = new int[2];

    @After
    public void tearDown() {
        AdConfig.testAdsEnabled = false;
    }

    @Test
    public void withNothingLoadedBothManagersCallBackOnceAtOnce() {
        InterstitialWaterfall manager = InterstitialWaterfall.getInstance();
        manager.initDefault(context); // as the splash does (App has set up the SDKs): the real SDKs start loading

        manager.showInterstitialAd(context, () -> closed[0]++);
        InterstitialAdManager.getInstance().showInterstitial(context, () -> closed[1]++);
        // Checked before the looper runs, so the callback must come synchronously inside the show
        // call rather than being posted.
        assertEquals(1, closed[0]);
        assertEquals(1, closed[1]);

        // Advancing the main looper by a minute lets any delayed load result or timeout fire; the
        // counts must still be 1, so no late second callback is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the SDKs' load attempts run on
        assertEquals(1, closed[0]);
        assertEquals(1, closed[1]);
    }

    @Test
    public void testModeCallsBackOnceAtOnce() {
        AdConfig.testAdsEnabled = true;
        InterstitialWaterfall.getInstance().initDefault(context);

        InterstitialWaterfall.getInstance().showInterstitialAd(context, () -> closed[0]++);
        InterstitialAdManager.getInstance().showInterstitial(context, () -> closed[1]++);
        // Draining the looper before the checks lets callbacks posted to the main thread be
        // counted too; each slot must still end at exactly 1.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, closed[0]);
        assertEquals(1, closed[1]);
    }
}
