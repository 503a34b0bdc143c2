/*
 * Checks what SimpleDisplayQuery reports for a portrait panel and for a display manager at a lower
 * level, where every checked answer is zero or false. Each test sets up the display manager before
 * it builds a query from the app.
 */
package com.selvaria.android.lights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimpleDisplayQueryTest extends PlatformTestCase {

    @Test
    public void portraitPanelAnswersNativeAndRotatedOrientations() throws Exception {
        // The offsets go portrait first and landscape second, as the true and false reads below
        // show.
        displayManagerOn(7).setAlignmentOffset(3, 5);
        SimpleDisplayQuery query = new SimpleDisplayQuery(app());

        // The panel is 1440 x 2560, so its native orientation is portrait.
        assertTrue(query.isPortraitNativeOrientation());
        assertTrue(query.doesCurrentOrientationMatchNativeOrientation(true));
        assertArrayEquals(new int[]{1440, 2560}, query.getScreenResolution(true));
        assertArrayEquals(new int[]{2560, 1440}, query.getScreenResolution(false));
        // Each view is the panel split into a 4 x 4 grid: 1440 / 4 = 360 and 2560 / 4 = 640.
        // Passing false swaps the pair.
        assertArrayEquals(new int[]{360, 640}, query.getViewResolution(true));
        assertArrayEquals(new int[]{640, 360}, query.getViewResolution(false));
        assertEquals(3f, query.getAlignmentOffset(true), 0f);
        assertEquals(5f, query.getAlignmentOffset(false), 0f);
        assertArrayEquals(new float[]{0.09f, 0.035f}, query.getViewSharpening(true), 0f);
        assertArrayEquals(new float[]{0.08f, 0.03f}, query.getViewSharpening(false), 0f);
        assertEquals(8, query.getSystemDisparity());
        // Robolectric's screen stands upright.
        assertTrue(query.isCurrentlyInPortraitOrientation());
        assertArrayEquals(new int[]{1440, 2560}, query.getScreenResolution());
    }

    @Test
    public void withoutPlatformTheAnswersAreZero() throws Exception {
        displayManagerOn(2);
        SimpleDisplayQuery query = new SimpleDisplayQuery(app());

        assertFalse(query.isPortraitNativeOrientation());
        // With no platform there are zero views in each direction, where the portrait panel above
        // has a 4 x 4 grid.
        assertArrayEquals(new int[]{0, 0}, query.getNumAvailableViews(true));
        assertArrayEquals(new float[]{0, 0}, query.getViewSharpening(), 0f);
        assertEquals(0, query.getSystemDisparity());
    }
}
