/*
 * Declares the fourth-revision lighting API, which LeiaSDK wraps in LeiaDisplayManagerV4Impl after
 * the V7, V6 and V5 attempts fail. Backlight modes and orientations carry fixed integer codes,
 * read back through getMode and getOrientation. ViewConfig builds default resolution and
 * view-count objects when it is constructed. The constructor and every manager method throw the
 * exception from ExceptionUtils.createStubException(), so getV4DisplayManager in LeiaSDK reaches
 * its catch block whenever that exception is a RuntimeException.
 */
package com.selvaria.android.lights;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
class LeiaLightsManagerV4 {
    /**
     * MODE_TRANSITION stores 1, MODE_2D 2 and MODE_3D 3, so no constant has code 0 and getMode is
     * always one above ordinal().
     */
    enum BacklightMode {
        @Keep MODE_TRANSITION(1), /**< Mode used when switching between 2D and 3D only */
        @Keep MODE_2D(2),         /**< 2D only mode */
        @Keep MODE_3D(3);         /**< 3D only mode */

        private final int mode;

        BacklightMode(int mode) {
            this.mode = mode;
        }

        int getMode() {
            return this.mode;
        }
    }

    /**
     * LANDSCAPE stores 0 and PORTRAIT 1. getOffset, getACT and their setters take one of these as
     * their orientation argument.
     */
    enum Orientation {
        @Keep LANDSCAPE(0),
        @Keep PORTRAIT(1);

        private final int orientation;

        Orientation(int orientation) {
            this.orientation = orientation;
        }

        int getOrientation() {
            return this.orientation;
        }
    }

    /**
     * ViewConfig, Resolution and NumberOfViews are inner, non-static classes. A ViewConfig
     * therefore needs an enclosing LeiaLightsManagerV4, and the field initializers below create
     * their objects against that ViewConfig.
     */
    @Keep
    class ViewConfig {
        @Keep
        class Resolution {
            @Keep
            int x;

            @Keep
            int y;

            @Keep
            Resolution(int x, int y) {
                this.x = x;
                this.y = y;
            }

            /**
             * The no-argument form gives 2560 by 1440, and the resolution field initializer relies
             * on it.
             */
            @Keep
            Resolution() {
                x = 2560;
                y = 1440;
            }
        }

        Resolution resolution = new Resolution();

        @Keep
        class NumberOfViews {
            @Keep
            int x;

            @Keep
            int y;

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
         * Built with explicit 4 and 4 arguments, which match the no-argument defaults, so either
         * constructor yields the same grid.
         */
        NumberOfViews numberOfViews = new NumberOfViews(4, 4);
    }

    @Keep
    LeiaLightsManagerV4(Context context) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    static String getVersion() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    BacklightMode getBacklightMode() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void setBacklightTransition(float backlightRatio2d, float backlightRatio3d) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    float[] getBacklightRatios(BacklightMode mode) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    String getBacklightType() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    ViewConfig getViewConfig() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    int getOffset(Orientation orientation) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    float[] getACT(Orientation orientation) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    int getSystemDisparity() {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void setBrightnessLevel(int brightness) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void setBacklightMode(BacklightMode mode) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void setBacklightRatios(BacklightMode mode, float backlightRatio2d, float backlightRatio3d) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void setOffset(Orientation orientation, int pixels) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void setACT(Orientation orientation, float a, float c) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void setSystemDisparity(int pixels) {
        throw ExceptionUtils.createStubException();
    }

    @Keep
    void factoryReset() {
        throw ExceptionUtils.createStubException();
    }
}
