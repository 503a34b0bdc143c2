/*
 * Declares the seventh-revision lighting API, the first one LeiaSDK tries, wrapped together with
 * the context in LeiaDisplayManagerV7Impl. Alongside the mode, profile, orientation and
 * view-configuration types, it adds a ClockwiseOrientation enum with four rotation steps. Two
 * accessors return two-dimensional int arrays per rotation: one returns a map keyed by rotation,
 * the other the array for a single rotation. The constructor and every manager method throw the
 * exception from ExceptionUtils.createStubException(), so getV7DisplayManager in LeiaSDK takes its
 * catch path whenever that exception is a RuntimeException.
 */
package com.selvaria.android.lights;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
class LeiaLightsManagerV7 {
    /**
     * Each code is one above its ordinal: MODE_TRANSITION has ordinal 0 but code 1. Use getMode,
     * not ordinal(), wherever a numeric mode is needed.
     */
    public enum BacklightMode {
        @Keep MODE_TRANSITION(1), /**< Mode used when switching between 2D and 3D only */
        @Keep MODE_2D(2),         /**< 2D only mode */
        @Keep MODE_3D(3);         /**< 3D only mode */

        private final int mode;

        BacklightMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return this.mode;
        }
    }

    public enum Orientation {
        @Keep LANDSCAPE(0),
        @Keep PORTRAIT(1);

        private final int orientation;

        Orientation(int orientation) {
            this.orientation = orientation;
        }

        public int getOrientation() {
            return this.orientation;
        }
    }

    /**
     * Codes 0 through 5 follow declaration order. getProfile returns the stored code, so it does
     * not depend on ordinal().
     */
    public enum ColorProfile {
        @Keep PROFILE_2D_NONE(0),
        @Keep PROFILE_2D_D75(1),
        @Keep PROFILE_2D_D75V(2),
        @Keep PROFILE_2D_D75S(3),
        @Keep PROFILE_2D_EVT1(4),
        @Keep PROFILE_3D_BOOST(5);

        private final int profile;

        ColorProfile(int profile) {
            this.profile = profile;
        }

        public int getProfile() {
            return this.profile;
        }
    }
    
    /**
     * Because of the non-static nesting, a ViewConfig exists only with an enclosing
     * LeiaLightsManagerV7, and its package-private constructor keeps creation inside this package.
     */
    @Keep
    public class ViewConfig {
        @Keep
        public class Resolution {
            @Keep
            public int x;

            @Keep
            public int y;

            @Keep
            Resolution(int x, int y) {
                this.x = x;
                this.y = y;
            }

            /**
             * Defaults to 2560 by 1440, which the resolution field initializer below picks up.
             */
            @Keep
            Resolution() {
                x = 2560;
                y = 1440;
            }
        }

        Resolution resolution = new Resolution();

        @Keep
        public class NumberOfViews {
            @Keep
            public int x;

            @Keep
            public int y;

            @Keep
            NumberOfViews(int x, int y) {
                this.x = x;
                this.y = y;
            }

            @Keep
            NumberOfViews() {
                x = 4;
                y = 4;
            }
        }

        /**
         * Uses a 4 by 4 grid, the same as the NumberOfViews no-argument default.
         */
        NumberOfViews numberOfViews = new NumberOfViews(4, 4);

        ViewConfig() {}
    }

    @Keep
    public LeiaLightsManagerV7(Context context) {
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
    public void setBacklightTransition(float backlightRatio2d, float backlightRatio3d) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public float[] getBacklightRatios(BacklightMode mode) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public String getBacklightType() {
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
    public void setBrightnessLevel(int brightness) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void setBacklightMode(BacklightMode mode) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public boolean is3DModeAvailable() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public int get2dFallbackReason() { throw ExceptionUtils.createStubException(); }

    @Keep
    public void setColorProfile(BacklightMode mode, ColorProfile profile) {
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
    public void setSystemDisparity(int pixels) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void factoryReset() {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Keys are ClockwiseOrientation constants, which gives one possible entry per rotation step.
     * Each value is an int[][] array.
     */
    public Map<ClockwiseOrientation, int[][]> getInterlacingConfigs() {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Clockwise rotation steps of 0, 90, 180 and 270 degrees. Unlike the other enums here, they
     * store no code, so only the name and ordinal 0 to 3 identify them.
     */
    public enum ClockwiseOrientation {
        CLOCKWISE_0,
        CLOCKWISE_90,
        CLOCKWISE_180,
        CLOCKWISE_270,
    }

    /**
     * Single-rotation counterpart to getInterlacingConfigs, taking one of the four
     * ClockwiseOrientation constants.
     */
    public int[][] getInterlacingConfig(ClockwiseOrientation orientation) {
        throw ExceptionUtils.createStubException();
    }
}
