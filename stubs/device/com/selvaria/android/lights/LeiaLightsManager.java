package com.selvaria.android.lights;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the display device's platform class of this name (see the README). It is compiled
 * as a test source, so under Robolectric it replaces the throwing stub in src/main as the
 * platform's own class does on a device. It keeps the stub's nested types and the members the SDK
 * calls, and keeps the device's state in memory: a 2560 x 1440 panel of 4 x 4 views, the backlight
 * mode (2D at first), and each setting as last set. Unset, a setting reads as the platform's
 * "none": offset 0, ACT a zero pair, ratios null, disparity -1. Its static getVersion gives the
 * device's platform version, and below 3 the device has no platform: every class throws.
 */
public class LeiaLightsManager {
    public enum BacklightMode { NONE, MODE_2D, MODE_3D }

    public enum Orientation { LANDSCAPE, PORTRAIT }

    public static class ViewConfig {
        static class Resolution {
            int x = 2560;
            int y = 1440;
        }

        static class NumberOfViews {
            int x = 4;
            int y = 4;
        }

        Resolution resolution = new Resolution();
        NumberOfViews numberOfViews = new NumberOfViews();
    }

    BacklightMode mBacklightMode = BacklightMode.MODE_2D;
    final Map<Orientation, Integer> mOffsets = new EnumMap<>(Orientation.class);
    final Map<Orientation, float[]> mActs = new EnumMap<>(Orientation.class);
    final Map<BacklightMode, float[]> mBacklightRatios = new EnumMap<>(BacklightMode.class);
    int mSystemDisparity = -1;
    Integer mBrightnessLevel;

    public LeiaLightsManager(Context context) {
        if (platformVersion() < 3) {
            throw ExceptionUtils.createStubException();
        }
    }

    /** The device's platform version: the system property lights.platform, 7 when unset. */
    static int platformVersion() {
        return Integer.getInteger("lights.platform", 7);
    }

    public static String getVersion() {
        return platformVersion() + ".0";
    }

    public BacklightMode getBacklightMode() {
        return mBacklightMode;
    }

    public void setBacklightMode(BacklightMode mode) {
        mBacklightMode = mode;
    }

    public ViewConfig getViewConfig() {
        return new ViewConfig();
    }

    public int getOffset(Orientation orientation) {
        return mOffsets.getOrDefault(orientation, 0);
    }

    public void setOffset(Orientation orientation, int pixels) {
        mOffsets.put(orientation, pixels);
    }

    /**
     * Hands out a copy, as the platform does across processes. LeiaDisplayManagerV3Impl reads two
     * coefficients without a null check, so this API's "none" is a zero pair.
     */
    public float[] getACT(Orientation orientation) {
        return mActs.getOrDefault(orientation, new float[]{0, 0}).clone();
    }

    public void setACT(Orientation orientation, float a, float c) {
        mActs.put(orientation, new float[]{a, c});
    }

    public int getSystemDisparity() {
        return mSystemDisparity;
    }

    void setSystemDisparity(int pixels) {
        mSystemDisparity = pixels;
    }

    public float[] getBacklightRatios(BacklightMode mode) {
        float[] ratios = mBacklightRatios.get(mode);
        return ratios == null ? null : ratios.clone();
    }

    public void setBacklightRatios(BacklightMode mode, float backlightRatio2d, float backlightRatio3d) {
        mBacklightRatios.put(mode, new float[]{backlightRatio2d, backlightRatio3d});
    }

    public void setBrightnessLevel(int brightness) {
        mBrightnessLevel = brightness;
    }

    void factoryReset() {
        mOffsets.clear();
        mActs.clear();
        mBacklightRatios.clear();
        mSystemDisparity = -1;
        mBrightnessLevel = null;
    }
}
