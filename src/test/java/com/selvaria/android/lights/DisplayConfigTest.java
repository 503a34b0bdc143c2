/*
 * Tests DisplayConfig's derived values on a config filled in by hand. It checks the physical size
 * in millimetres from resolution times dot pitch and the per-view resolution from resolution
 * divided by view count. It also checks the five-tap sharpening kernel built from two coefficients
 * per axis.
 */
package com.selvaria.android.lights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DisplayConfigTest {

    /** As LeiaDisplayManagerV5Impl to V7Impl fill it in for a 1600 x 2560 panel of 4 x 4 views. */
    private static DisplayConfig panel(List<Float> xCoefficients, List<Float> yCoefficients) {
        DisplayConfig config = new DisplayConfig();
        config.mPanelResolution = new DisplayConfig.XyPair<>(1600, 2560);
        config.mNumViews = new DisplayConfig.XyPair<>(4, 4);
        config.mDotPitchInMm = new DisplayConfig.XyPair<>(0.09045f, 0.09045f);
        config.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(xCoefficients, yCoefficients);
        return config;
    }

    @Test
    public void sizeAndViewResolutionTruncate() {
        DisplayConfig config = panel(Arrays.asList(0f, 0f), Arrays.asList(0f, 0f));
        // 1600 * 0.09045 = 144.72 and 2560 * 0.09045 = 231.552
        assertEquals(Integer.valueOf(144), config.getDisplaySizeInMm().x);
        assertEquals(Integer.valueOf(231), config.getDisplaySizeInMm().y);

        // With 7 x 3 views, 1600 / 7 = 228.57 reads 228 and 2560 / 3 = 853.33 reads 853, both
        // truncated.
        config.mNumViews = new DisplayConfig.XyPair<>(7, 3);
        assertEquals(Integer.valueOf(228), config.getViewResolution().x);
        assertEquals(Integer.valueOf(853), config.getViewResolution().y);
    }

    @Test
    public void sharpeningKernelSumsToOneAndIsSymmetric() {
        // For coefficients a = 0.1 and b = 0.05, the kernel is [-b, -a, 1, -a, -b] divided by 1 -
        // 2(a + b) = 0.7. Its taps therefore sum to 0.7 / 0.7 = 1.
        DisplayConfig config = panel(Arrays.asList(0.1f, 0.05f), Arrays.asList(0f, 0f));
        DisplayConfig.XyPair<List<Float>> kernel = config.getViewSharpeningKernel();

        float[] x = toArray(kernel.x);
        assertArrayEquals(new float[]{-0.05f / 0.7f, -0.1f / 0.7f, 1 / 0.7f, -0.1f / 0.7f, -0.05f / 0.7f}, x, 1e-6f);
        float sum = 0;
        for (float k : x) {
            sum += k;
        }
        assertEquals(1f, sum, 1e-6f);
        // Without sharpening the kernel passes the centre view through alone.
        assertArrayEquals(new float[]{-0f, -0f, 1f, -0f, -0f}, toArray(kernel.y), 0f);
    }

    /**
     * Unboxes the list so the kernel can be compared with assertArrayEquals.
     */
    private static float[] toArray(List<Float> list) {
        float[] array = new float[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
