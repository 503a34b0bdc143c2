package com.selvaria.android.lights;

/**
 * Reasons for the backlight to be disabled.  Multiple reasons can occur at the same time.
 */
public enum BacklightDisableReason {
    /**
     * The system is overheating.
     */
    OVERHEAT(1),

    /**
     * There is too much light flowing through the pixels.
     */
    OVERBRIGHT(1 << 1),

    /**
     * The application doesn't have focus.
     */
    FOCUS_CHANGED(1 << 2),

    /**
     * A UI overlay is stopping the 3D mode.
     */
    UI_OVERLAY(1 << 3),

    /**
     * Unknown reason caused 3D mode to be stopped.
     */
    UNKNOWN((1 << 7));

    /**
     * Single-bit flags, so several reasons can be combined in one int mask. Bits 4 to 6 are
     * unused.
     */
    int val;

    BacklightDisableReason(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
