/*
 * Tests how display managers for platform versions 3 to 6 behave apart from version 7. Version 6
 * reports no interlacing configs. Version 5 changes how it handles broadcasts once one carries
 * reasons. Version 4 ignores focus and disable broadcasts, and version 3 swaps calibration axes
 * and sets them from the background. A last test runs every version from 3 to 7 with listeners
 * that remove themselves while being notified.
 */
package com.selvaria.android.lights;

import static com.selvaria.android.lights.BacklightDisableReason.OVERHEAT;
import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_2D;
import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_3D;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;

public class OlderPlatformsTest extends PlatformTestCase {

    @Test
    public void v6HasNoInterlacingConfigs() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(6);
        assertEquals("6.0", displayManager.getPlatformVersion());
        assertTrue(displayManager.getDisplayConfig().getInterlacingConfigs().isEmpty());

        displayManager.registerBacklightEventListener(listener);
        // On version 6, a disable broadcast is heard as MODE_2D followed by the reason set, as on
        // version 7.
        displayManager.requestBacklightMode(MODE_3D);
        broadcast(DISABLED, "OVERHEAT");
        assertEquals(Arrays.asList(MODE_3D, MODE_2D, EnumSet.of(OVERHEAT)), heard);
    }

    @Test
    public void v5HandsOverToTheV6ReceiverOnceReasonsArrive() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(5);
        assertEquals("5.0", displayManager.getPlatformVersion());
        displayManager.registerBacklightEventListener(listener);
        displayManager.requestBacklightMode(MODE_3D);

        // The V5 receiver follows availability alone.
        broadcast(DISABLED, (String[]) null);
        assertEquals(MODE_2D, displayManager.getBacklightMode());
        broadcast(ENABLED, (String[]) null);
        // The first broadcast carrying reasons switches to the version-6 handling, so from here
        // reason sets are heard too.
        broadcast(DISABLED, "OVERHEAT");
        // Now the V6 receiver: a broadcast without reasons clears them.
        broadcast(ENABLED, (String[]) null);
        assertEquals(Arrays.asList(MODE_3D, MODE_2D, MODE_3D,
                MODE_2D, EnumSet.of(OVERHEAT), MODE_3D, Collections.emptySet()), heard);
    }

    @Test
    public void v4SwitchesAtOnceWhateverTheFocus() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(4);
        LeiaLightsManagerV4 device = device(displayManager);
        assertEquals("4.0", displayManager.getPlatformVersion());
        displayManager.registerBacklightEventListener(listener);

        // The repeated request is heard once; focus loss and the OVERHEAT broadcast leave 3D in
        // place and are not heard at all.
        displayManager.requestBacklightMode(MODE_3D);
        displayManager.requestBacklightMode(MODE_3D);
        displayManager.onWindowFocusedChanged(false);
        broadcast(DISABLED, "OVERHEAT");
        assertEquals(MODE_3D, displayManager.getBacklightMode());
        assertEquals(Collections.singletonList(MODE_3D), heard);

        // Version 4 passes the transition pair to the platform object unchanged.
        displayManager.setBacklightTransition(0.3f, 0.7f);
        assertArrayEquals(new float[]{0.3f, 0.7f}, device.mBacklightTransition, 0f);
    }

    @Test
    public void v3SwapsCalibrationAndKeepsThePlatformsValues() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(3);
        assertEquals("3.0", displayManager.getPlatformVersion());
        // Version 3 has no backlight ratios, answering null, and reports disparity -1.
        assertNull(displayManager.getBacklightRatios(MODE_2D));
        assertEquals(-1, displayManager.getDisplayConfig().getSystemDisparity());

        // 3.0 has no foreground gate.
        moveAppToBackground();
        // Arguments 2 and 5 read back as x 5 and y 2, and the sharpening pairs come back swapped
        // between axes in the same way.
        displayManager.setAlignmentOffset(2, 5);
        displayManager.setViewSharpeningCoefficients(0.1f, 0.05f, 0.2f, 0.01f);
        DisplayConfig config = displayManager.getDisplayConfig();
        assertEquals(5f, config.getAlignmentOffset().x, 0f);
        assertEquals(2f, config.getAlignmentOffset().y, 0f);
        assertEquals(Arrays.asList(0.2f, 0.01f), config.getViewSharpeningCoefficients().x);
        assertEquals(Arrays.asList(0.1f, 0.05f), config.getViewSharpeningCoefficients().y);
    }

    @Test
    public void listenersMayDeregisterWhileHearingAModeChange() throws Exception {
        // Two listeners each deregister inside their callback; on every version the test expects
        // the request still to finish with 3D in effect.
        for (int platformVersion = 3; platformVersion <= 7; platformVersion++) {
            LeiaDisplayManager displayManager = displayManagerOn(platformVersion);
            registerOneShotListeners(displayManager);

            displayManager.requestBacklightMode(MODE_3D);
            assertEquals(MODE_3D, displayManager.getBacklightMode());
        }
    }
}
