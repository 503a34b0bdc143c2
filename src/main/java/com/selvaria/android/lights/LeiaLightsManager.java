/*
 * Declares the lighting API that LeiaSDK builds for its 2.0 and 3.0 platform paths. It holds enums
 * for backlight mode and orientation, a view-configuration holder, and getters and setters for
 * backlight mode, ratios, brightness, offset, ACT values and system disparity. LeiaSDK also looks
 * up the static getVersion by reflection. Every constructor and method body here throws the
 * exception returned by ExceptionUtils.createStubException(), so no call completes normally from
 * the code shown. The @Keep annotations ask code shrinkers to keep these names, which matters
 * because LeiaSDK finds getVersion by its name.
 */
package com.selvaria.android.lights;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class LeiaLightsManager {
    @Keep
    public enum BacklightMode {
        @Keep NONE,
        @Keep MODE_2D,
        @Keep MODE_3D;

        /**
         * These constants store no numeric code, so getMode has no field to return and throws
         * instead.
         */
        int getMode() {
            throw ExceptionUtils.createStubException();
        }
    }

    @Keep
    public enum Orientation {
        @Keep LANDSCAPE,
        @Keep PORTRAIT;

        int getOrientation() {
            throw ExceptionUtils.createStubException();
        }
    }

    @Keep
    public static class ViewConfig {
        /**
         * Resolution and NumberOfViews have package-private fields, no constructors and no default
         * values here, so a fresh instance starts at 0 by 0.
         */
        static class Resolution {
            int x;
            int y;
        }
        static class NumberOfViews {
            int x;
            int y;
        }
        Resolution resolution;
        NumberOfViews numberOfViews;
    }

    @Keep
    public LeiaLightsManager(Context context) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public static String getVersion() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public BacklightMode getBacklightMode() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public ViewConfig getViewConfig() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public int getOffset(Orientation orientation) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public float[] getACT(Orientation orientation) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public int getSystemDisparity() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void setBacklightMode(BacklightMode mode) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void setBrightnessLevel(int brightness) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void setBacklightRatios(BacklightMode mode, float backlightRatio2d, float backlightRatio3d) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void setOffset(Orientation orientation, int pixels) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void setACT(Orientation orientation, float a, float c) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void setSystemDisparity (int pixels) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void factoryReset() {
        throw ExceptionUtils.createStubException();
    }

    public float[] getBacklightRatios(BacklightMode mode) {
        throw ExceptionUtils.createStubException();
    }

    public String getBacklightType() {
        throw ExceptionUtils.createStubException();
    }
}
