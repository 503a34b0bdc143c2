/*
 * Tests LeiaManagerUtility, which answers modes as plain integers, 2 for 2D and 3 for 3D. It
 * covers delayed mode requests timed by the main looper's clock, the mapping of any number other
 * than 2 to 3D, and the fallback answers when no display platform exists.
 */
package android.leia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvaria.android.lights.LeiaDisplayManager;
import com.selvaria.android.lights.PlatformTestCase;

import java.time.Duration;

import org.junit.Test;

public class LeiaManagerUtilityTest extends PlatformTestCase {

    /**
     * Moves the paused main looper's clock forward and runs the tasks due by then, which is how
     * delayed requests come due.
     */
    private static void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void delayedModeAppliesOnlyTheLastAskedFor() throws Exception {
        displayManagerOn(7);
        LeiaManagerUtility utility = new LeiaManagerUtility(app());

        utility.setBacklightMode(3, 500);
        // At 499 ms the request is still pending; the last millisecond applies it.
        waitMillis(499);
        assertEquals(2, utility.getBacklightMode());
        waitMillis(1);
        assertEquals(3, utility.getBacklightMode());

        // Two requests are pending: 2 after 300 ms and 3 after 100 ms. After 300 ms the mode is 3,
        // so the later request replaced the earlier one rather than both firing in turn.
        utility.setBacklightMode(2, 300);
        utility.setBacklightMode(3, 100);
        waitMillis(300);
        assertEquals(3, utility.getBacklightMode());
    }

    @Test
    public void twoMeans2DAndAnyOtherNumber3D() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(7);
        LeiaManagerUtility utility = new LeiaManagerUtility(app());

        utility.setBacklightMode(7);
        assertEquals(LeiaDisplayManager.BacklightMode.MODE_3D, displayManager.getBacklightMode());
        assertEquals(3, utility.getBacklightMode());
        utility.setBacklightMode(2);
        assertEquals(2, utility.getBacklightMode());

        // Mode 0 counts as 3D, so these ratios land on MODE_3D. getRatio still answers the 2D
        // default pair {1.0, 0.1}, since 2 was the mode set last.
        utility.setBacklightSettings(0, 0.3f, 0.6f);
        assertArrayEquals(new float[]{0.3f, 0.6f},
                displayManager.getBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_3D), 0f);
        assertArrayEquals(new float[]{1.0f, 0.1f}, utility.getRatio(), 0f);
    }

    @Test
    public void withoutPlatformTheAnswersFallBack() throws Exception {
        // Platform 2 yields no display manager. The setters then change nothing, and the getters
        // answer 2, {1.0, 0.0} and three zeros.
        displayManagerOn(2);
        LeiaManagerUtility utility = new LeiaManagerUtility(app());

        utility.setBacklightMode(3);
        utility.setBacklightSettings(3, 0.5f, 0.5f);
        utility.setXYCalibration(0, 4, 4);
        utility.setBrightnessLevel(100);
        assertEquals(2, utility.getBacklightMode());
        assertArrayEquals(new float[]{1.0f, 0.0f}, utility.getRatio(), 0f);
        assertArrayEquals(new int[]{0, 0, 0}, utility.getXYCalibration());
    }
}
