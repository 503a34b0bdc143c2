/*
 * Tests LeiaSDK.getDisplayManager. Version 7 yields the V7 implementation reporting "7.0", and
 * that manager is cached, so changing lights.platform afterwards returns the same object. Version
 * 2 yields null and caches nothing, so a later call with version 5 builds a V5 manager.
 */
package com.selvaria.android.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeiaSDKTest extends PlatformTestCase {

    @Test
    public void newestPlatformWinsAndIsCached() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(7);
        assertTrue(displayManager instanceof LeiaDisplayManagerV7Impl);
        assertEquals("7.0", displayManager.getPlatformVersion());

        System.setProperty("lights.platform", "4");
        assertSame(displayManager, LeiaSDK.getDisplayManager(app()));
    }

    @Test
    public void noManagerWithoutPlatformAndNoneCached() throws Exception {
        assertNull(displayManagerOn(2));

        System.setProperty("lights.platform", "5");
        assertTrue(LeiaSDK.getDisplayManager(app()) instanceof LeiaDisplayManagerV5Impl);
    }
}
