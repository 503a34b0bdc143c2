/*
 * Declares the fifth-revision lighting API, which LeiaSDK wraps together with the application
 * context in LeiaDisplayManagerV5Impl. Its types and members are public. A ColorProfile enum with
 * integer codes sits alongside the mode and orientation enums. is3DModeAvailable and
 * setColorProfile join the mode, ratio, brightness, offset, ACT and disparity accessors. The enums
 * and ViewConfig hold plain values, while the constructor and every manager method throw the
 * exception from ExceptionUtils.createStubException(). As a result getV5DisplayManager in LeiaSDK
 * falls into its catch block whenever that exception is a RuntimeException.
 */
package com.selvaria.android.lights;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
class LeiaLightsManagerV5 {
    /**
     * The codes 1, 2 and 3 come back through getMode, and no constant stores 0. For example,
     * MODE_2D has ordinal 1 but code 2.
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
     * Codes run from 0 to 5 in declaration order, so getProfile currently equals ordinal() for
     * each constant. Reordering the constants would break that match but not getProfile, which
     * reads the stored field.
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
     * The inner classes are non-static, so creating a ViewConfig requires a LeiaLightsManagerV5
     * instance. Its package-private constructor limits creation to this package. The public x and
     * y fields still let outside callers read values from an instance they are handed.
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
             * Defaults to 2560 by 1440, which is what the resolution field initializer below
             * receives.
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
         * The explicit 4 by 4 arguments equal the no-argument defaults, so either constructor
         * gives the same view grid.
         */
        NumberOfViews numberOfViews = new NumberOfViews(4, 4);

        ViewConfig() {}
    }

    @Keep
    public LeiaLightsManagerV5(Context context) {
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
    public float[] getBacklightRatios(LeiaLightsManagerV5.BacklightMode mode) {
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
    public int getOffset(LeiaLightsManagerV5.Orientation orientation) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public float[] getACT(LeiaLightsManagerV5.Orientation orientation) {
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
    public void setBacklightMode(LeiaLightsManagerV5.BacklightMode mode) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public boolean is3DModeAvailable() {
        throw ExceptionUtils.createStubException();
    }

    /**
     * Takes a backlight mode and a color profile in one call. Nothing in the enums restricts which
     * profile may be paired with which mode.
     */
    @Keep
    public void setColorProfile(LeiaLightsManagerV5.BacklightMode mode, ColorProfile profile) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void setBacklightRatios(LeiaLightsManagerV5.BacklightMode mode, float backlightRatio2d, float backlightRatio3d) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void setOffset(LeiaLightsManagerV5.Orientation orientation, int pixels) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    public void setACT(LeiaLightsManagerV5.Orientation orientation, float a, float c) {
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
}
