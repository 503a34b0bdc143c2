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
class LeiaLightsManagerV6 {
    public enum BacklightMode { MODE_TRANSITION, MODE_2D, MODE_3D }

    public enum Orientation { LANDSCAPE, PORTRAIT }

    public enum ColorProfile {
        PROFILE_2D_NONE, PROFILE_2D_D75, PROFILE_2D_D75V, PROFILE_2D_D75S, PROFILE_2D_EVT1,
        PROFILE_3D_BOOST
    }

    public class ViewConfig {
        public class Resolution {
            public int x = 2560;
            public int y = 1440;
        }

        public class NumberOfViews {
            public int x = 4;
            public int y = 4;
        }

        Resolution resolution = new Resolution();
        NumberOfViews numberOfViews = new NumberOfViews();
    }

    BacklightMode mBacklightMode = BacklightMode.MODE_2D;
    final Map<Orientation, Integer> mOffsets = new EnumMap<>(Orientation.class);
    final Map<Orientation, float[]> mActs = new EnumMap<>(Orientation.class);
    final Map<BacklightMode, float[]> mBacklightRatios = new EnumMap<>(BacklightMode.class);
    final Map<BacklightMode, ColorProfile> mColorProfiles = new EnumMap<>(BacklightMode.class);
    int mSystemDisparity = -1;
    float[] mBacklightTransition;
    Integer mBrightnessLevel;

    public LeiaLightsManagerV6(Context context) {
        if (LeiaLightsManager.platformVersion() < 6) {
            throw ExceptionUtils.createStubException();
        }
    }

    public BacklightMode getBacklightMode() {
        return mBacklightMode;
    }

    public void setBacklightMode(BacklightMode mode) {
        mBacklightMode = mode;
    }

    public boolean is3DModeAvailable() {
        return true;
    }

    public int get2dFallbackReason() {
        return 0;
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

    /** Hands out a copy, as the platform does across processes. */
    public float[] getACT(Orientation orientation) {
        float[] act = mActs.get(orientation);
        return act == null ? null : act.clone();
    }

    public void setACT(Orientation orientation, float a, float c) {
        mActs.put(orientation, new float[]{a, c});
    }

    public int getSystemDisparity() {
        return mSystemDisparity;
    }

    public void setSystemDisparity(int pixels) {
        mSystemDisparity = pixels;
    }

    public float[] getBacklightRatios(BacklightMode mode) {
        float[] ratios = mBacklightRatios.get(mode);
        return ratios == null ? null : ratios.clone();
    }

    public void setBacklightRatios(BacklightMode mode, float backlightRatio2d, float backlightRatio3d) {
        mBacklightRatios.put(mode, new float[]{backlightRatio2d, backlightRatio3d});
    }

    public void setBacklightTransition(float backlightRatio2d, float backlightRatio3d) {
        mBacklightTransition = new float[]{backlightRatio2d, backlightRatio3d};
    }

    public void setBrightnessLevel(int brightness) {
        mBrightnessLevel = brightness;
    }

    public void setColorProfile(BacklightMode mode, ColorProfile profile) {
        mColorProfiles.put(mode, profile);
    }

    public void factoryReset() {
        mOffsets.clear();
        mActs.clear();
        mBacklightRatios.clear();
        mColorProfiles.clear();
        mSystemDisparity = -1;
        mBacklightTransition = null;
        mBrightnessLevel = null;
    }
}
