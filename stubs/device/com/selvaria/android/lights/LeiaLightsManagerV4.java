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
 * "none": offset 0, ACT and ratios null, disparity -1.
 */
class LeiaLightsManagerV4 {
    enum BacklightMode { MODE_TRANSITION, MODE_2D, MODE_3D }

    enum Orientation { LANDSCAPE, PORTRAIT }

    class ViewConfig {
        class Resolution {
            int x = 2560;
            int y = 1440;
        }

        class NumberOfViews {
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
    float[] mBacklightTransition;
    Integer mBrightnessLevel;

    LeiaLightsManagerV4(Context context) {
        if (LeiaLightsManager.platformVersion() < 4) {
            throw ExceptionUtils.createStubException();
        }
    }

    static String getVersion() {
        return "4.0";
    }

    BacklightMode getBacklightMode() {
        return mBacklightMode;
    }

    void setBacklightMode(BacklightMode mode) {
        mBacklightMode = mode;
    }

    ViewConfig getViewConfig() {
        return new ViewConfig();
    }

    int getOffset(Orientation orientation) {
        return mOffsets.getOrDefault(orientation, 0);
    }

    void setOffset(Orientation orientation, int pixels) {
        mOffsets.put(orientation, pixels);
    }

    /** Hands out a copy, as the platform does across processes. */
    float[] getACT(Orientation orientation) {
        float[] act = mActs.get(orientation);
        return act == null ? null : act.clone();
    }

    void setACT(Orientation orientation, float a, float c) {
        mActs.put(orientation, new float[]{a, c});
    }

    int getSystemDisparity() {
        return mSystemDisparity;
    }

    void setSystemDisparity(int pixels) {
        mSystemDisparity = pixels;
    }

    float[] getBacklightRatios(BacklightMode mode) {
        float[] ratios = mBacklightRatios.get(mode);
        return ratios == null ? null : ratios.clone();
    }

    void setBacklightRatios(BacklightMode mode, float backlightRatio2d, float backlightRatio3d) {
        mBacklightRatios.put(mode, new float[]{backlightRatio2d, backlightRatio3d});
    }

    void setBacklightTransition(float backlightRatio2d, float backlightRatio3d) {
        mBacklightTransition = new float[]{backlightRatio2d, backlightRatio3d};
    }

    void setBrightnessLevel(int brightness) {
        mBrightnessLevel = brightness;
    }

    void factoryReset() {
        mOffsets.clear();
        mActs.clear();
        mBacklightRatios.clear();
        mSystemDisparity = -1;
        mBacklightTransition = null;
        mBrightnessLevel = null;
    }
}
