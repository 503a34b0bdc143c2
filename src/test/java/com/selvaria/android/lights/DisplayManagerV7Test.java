/*
 * Tests the platform-7 display manager. It checks the display config with defaults filled in, when
 * 3D is in effect, and what listeners hear and when. It also covers the calibration setters with
 * restoreDefaults, per-mode backlight ratios, and setters doing nothing while the app is in the
 * background. Most checks compare the ordered heard list, where modes and reason sets alternate.
 * broadcast plays the platform's availability broadcasts and idles the main looper before
 * returning.
 */
package com.selvaria.android.lights;

import static com.selvaria.android.lights.BacklightDisableReason.FOCUS_CHANGED;
import static com.selvaria.android.lights.BacklightDisableReason.OVERHEAT;
import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_2D;
import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_3D;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.selvaria.android.lights.config.ClockwiseOrientation;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;

public class DisplayManagerV7Test extends PlatformTestCase {

    @Test
    public void displayConfigSwapsThePanelAndFillsInDefaults() throws Exception {
        // The test expects a 1440 x 2560 panel with 4 views across, the listed default
        // coefficients per axis and a disparity of 8.
        DisplayConfig config = displayManagerOn(7).getDisplayConfig();

        assertEquals(Integer.valueOf(1440), config.getPanelResolution().x);
        assertEquals(Integer.valueOf(2560), config.getPanelResolution().y);
        assertEquals(Integer.valueOf(4), config.getNumViews().x);
        assertEquals(0.049305554f, config.getDotPitchInMm().x, 0f);
        assertEquals(0f, config.getAlignmentOffset().x, 0f);
        assertEquals(Arrays.asList(0.09f, 0.035f), config.getViewSharpeningCoefficients().x);
        assertEquals(Arrays.asList(0.08f, 0.03f), config.getViewSharpeningCoefficients().y);
        assertEquals(8, config.getSystemDisparity());
        assertEquals(4, config.getInterlacingConfigs().size());
        // Four orientations each carry a 2 x 2 matrix; the 90-degree one is [[0, -1], [1, 0]], and
        // the 0 and 180 degree matrices differ in their first entry.
        assertArrayEquals(new int[][]{{0, -1}, {1, 0}},
                config.getInterlacingConfigs().get(ClockwiseOrientation.CLOCKWISE_90));
        assertNotEquals(config.getInterlacingConfigs().get(ClockwiseOrientation.CLOCKWISE_0)[0][0],
                config.getInterlacingConfigs().get(ClockwiseOrientation.CLOCKWISE_180)[0][0]);
    }

    @Test
    public void threeDNeedsRequestAvailabilityAndFocus() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(7);
        displayManager.registerBacklightEventListener(listener);

        // 3D holds only while the request stands, 3D is available and the window has focus; each
        // step below removes or restores one of these.
        displayManager.requestBacklightMode(MODE_3D);
        assertEquals(MODE_3D, displayManager.getBacklightMode());

        // Focus loss is heard as MODE_2D followed by the set {FOCUS_CHANGED}; regaining focus is
        // heard as MODE_3D followed by an empty set.
        displayManager.onWindowFocusedChanged(false);
        assertEquals(MODE_2D, displayManager.getBacklightMode());
        displayManager.onWindowFocusedChanged(true);
        assertEquals(MODE_3D, displayManager.getBacklightMode());

        // An unknown reason is skipped; the known one still counts.
        broadcast(DISABLED, "OVERHEAT", "SUNBURN");
        assertEquals(MODE_2D, displayManager.getBacklightMode());
        // ENABLED with no reasons extra clears the reasons, and 3D returns.
        broadcast(ENABLED, (String[]) null);
        assertEquals(MODE_3D, displayManager.getBacklightMode());

        // Pause then resume adds nothing to heard. The final 2D request adds only MODE_2D with no
        // reason set.
        displayManager.onPause();
        displayManager.onResume();
        displayManager.requestBacklightMode(MODE_2D);
        assertEquals(Arrays.asList(MODE_3D,
                MODE_2D, EnumSet.of(FOCUS_CHANGED), MODE_3D, Collections.emptySet(),
                MODE_2D, EnumSet.of(OVERHEAT), MODE_3D, Collections.emptySet(),
                MODE_2D), heard);
    }

    @Test
    public void lateListenerHearsTheReasonsAtOnce() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(7);
        // Reasons broadcast before any listener exists are kept, so registering hears the current
        // set at once with no mode entry.
        broadcast(DISABLED, "UI_OVERLAY");

        displayManager.registerBacklightEventListener(listener);
        assertEquals(Collections.singletonList(EnumSet.of(BacklightDisableReason.UI_OVERLAY)), heard);
        // After deregistering, the ENABLED broadcast is not heard and heard keeps its single
        // entry.
        displayManager.deregisterBacklightEventListener(listener);
        broadcast(ENABLED, (String[]) null);
        assertEquals(1, heard.size());
    }

    @Test
    public void calibrationSettersAndRestoreDefaults() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(7);

        // Offsets 2.9 and -3.9 read back as 2 and -3, truncated toward zero.
        displayManager.setAlignmentOffset(2.9f, -3.9f);
        displayManager.setViewSharpeningCoefficients(0.1f, 0.05f, 0.002f, 0.003f);
        displayManager.setSystemDisparity(12);
        DisplayConfig config = displayManager.getDisplayConfig();
        assertEquals(2f, config.getAlignmentOffset().x, 0f);
        assertEquals(-3f, config.getAlignmentOffset().y, 0f);
        assertEquals(Arrays.asList(0.1f, 0.05f), config.getViewSharpeningCoefficients().x);
        // The platform's silent landscape pair reads as the defaults.
        assertEquals(Arrays.asList(0.08f, 0.03f), config.getViewSharpeningCoefficients().y);
        assertEquals(12, config.getSystemDisparity());

        // restoreDefaults brings back offset 0, the default x coefficients and disparity 8.
        displayManager.restoreDefaults();
        config = displayManager.getDisplayConfig();
        assertEquals(0f, config.getAlignmentOffset().y, 0f);
        assertEquals(Arrays.asList(0.09f, 0.035f), config.getViewSharpeningCoefficients().x);
        assertEquals(8, config.getSystemDisparity());
    }

    @Test
    public void backlightRatiosDefaultPerMode() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(7);
        // Defaults differ by mode: 2D is {1.0, 0.1} and 3D is {0.0, 1.0}. Setting one mode leaves
        // the other alone, and restoreDefaults resets it.
        assertArrayEquals(new float[]{1.0f, 0.1f}, displayManager.getBacklightRatios(MODE_2D), 0f);
        assertArrayEquals(new float[]{0.0f, 1.0f}, displayManager.getBacklightRatios(MODE_3D), 0f);

        displayManager.setBacklightRatios(MODE_3D, 0.2f, 0.8f);
        assertArrayEquals(new float[]{0.2f, 0.8f}, displayManager.getBacklightRatios(MODE_3D), 0f);
        assertArrayEquals(new float[]{1.0f, 0.1f}, displayManager.getBacklightRatios(MODE_2D), 0f);

        displayManager.restoreDefaults();
        assertArrayEquals(new float[]{0.0f, 1.0f}, displayManager.getBacklightRatios(MODE_3D), 0f);
    }

    @Test
    public void nothingIsSetFromTheBackground() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(7);
        LeiaLightsManagerV7 device = device(displayManager);
        // Marks this process as cached, so the app counts as not in the foreground; every call
        // below is expected to leave state untouched.
        moveAppToBackground();

        displayManager.requestBacklightMode(MODE_3D);
        displayManager.setAlignmentOffset(4, 4);
        displayManager.setSystemDisparity(12);
        displayManager.setBacklightRatios(MODE_3D, 0.2f, 0.8f);
        displayManager.setBacklightTransition(0.3f, 0.7f);
        displayManager.setBrightnessLevel(100);
        displayManager.setColorProfile(MODE_3D, ColorProfile.PROFILE_3D_BOOST, app());

        assertEquals(MODE_2D, displayManager.getBacklightMode());
        assertEquals(0f, displayManager.getDisplayConfig().getAlignmentOffset().x, 0f);
        assertEquals(8, displayManager.getDisplayConfig().getSystemDisparity());
        assertArrayEquals(new float[]{0.0f, 1.0f}, displayManager.getBacklightRatios(MODE_3D), 0f);
        // Null fields and an empty profile map on the platform object show that those calls never
        // reached it.
        assertEquals(null, device.mBacklightTransition);
        assertEquals(null, device.mBrightnessLevel);
        assertEquals(Collections.emptyMap(), device.mColorProfiles);
    }
}
