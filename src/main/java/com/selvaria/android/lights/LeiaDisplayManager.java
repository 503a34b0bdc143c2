package com.selvaria.android.lights;

import android.content.Context;

/**
 * Interface for calling into the LeiaLights library.
 */
public interface LeiaDisplayManager {

    enum BacklightMode {MODE_2D, MODE_3D}

    /**
     * Get the version of the hardware in the device.
     * @return the version of hardware as a formatted string.
     */
    String getPlatformVersion();

    /**
     * Check the ratios of the backlight channels for a particular backlight mode.
     * @param backlightMode The {@link BacklightMode} for which to get the ratios.
     * @return An array with the backlight channel ratios.
     */
      float[] getBacklightRatios(BacklightMode backlightMode);

    /**
     * Set the ratios of the backlight channels for a particular backlight mode.
     * @param backlightMode The {@link BacklightMode} for which to set the ratios.
     * @param firstRatio The first backlight ratio.
     * @param secondRatio The second backlight ratio.
     */
    void setBacklightRatios(BacklightMode backlightMode, float firstRatio, float secondRatio);

    /**
     * Restore the backlight ratios and transitions to be the default values.
     */
    void restoreDefaults();

    /**
     * Check the current state of the backlight mode.  To change it, use
     * {@link #requestBacklightMode(BacklightMode)}.
     *
     * @return The currently used {@link BacklightMode} (2D or 3D).
     */
    BacklightMode getBacklightMode();

    /**
     * Signal that the backlight mode is desired to be changed.
     *
     * @param requestedBacklightMode The backlight mode to try to set.
     */
    void requestBacklightMode(BacklightMode requestedBacklightMode);

    /**
     * requestBacklightMode should be used instead, since it respects availability and focus.
     */
    @Deprecated
    void setBacklightMode(BacklightMode backlightMode);

    void setSystemDisparity(int disparity);
    void setViewSharpeningCoefficients(float left, float right, float up, float down);
    void setAlignmentOffset(float x, float y);

    /**
     * Adjusts the thresholds at which the backlight switches from 2D to 3D mode
     * and from 3D to 2D mode, respectively.
     */
    void setBacklightTransition(float transitionTo3dMode, float transitionTo2dMode);

    /**
     * Set the brightness level of the display.
     * @param brightnessLevel The new brightness level.
     */
    void setBrightnessLevel(int brightnessLevel);

    /**
     * Sets a value for the color of the display based on a system code specific to the HW.
     * @param backlightMode The current backlight mode
     * @param colorProfile The new color profile
     * @param context The context, used for saving settings persistently and managed by the OS.
     */
    void setColorProfile(
            BacklightMode backlightMode, ColorProfile colorProfile, Context context);

    /**
     * Get the display calibration information.
     * @return A {@link DisplayConfig} object describing the display.
     */
    DisplayConfig getDisplayConfig();

    /**
     * Register a listener which will perform a callback with whether 3D mode is in use
     * along with the reasons for 3D mode being disabled (if applicable).
     * See {@link BacklightEventListener} for valid callback scenarios.
     * @param backlightEventListener The {@link BacklightEventListener} to register.
     */
    void registerBacklightEventListener(BacklightEventListener backlightEventListener);

    /**
     * Deregister a listener, preventing it from performing callback calls.
     * @param backlightEventListener The {@link BacklightEventListener} to deregister.
     */
    void deregisterBacklightEventListener(BacklightEventListener backlightEventListener);

    /**
     * To be called from the activity's onPause().
     */
    void onPause();

    /**
     * To be called from the activity's onResume().
     */
    void onResume();

    /**
     * To be called from the activity's onWindowFocusChanged(boolean).
     */
    void onWindowFocusedChanged(boolean hasFocus);
}
