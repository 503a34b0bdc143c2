package com.selvaria.android.lights;

import java.util.Set;

/**
 * Listen to backlight-related events.
 */
public interface BacklightEventListener {

    /**
     * Called when the backlight's mode changes.
     *
     * @param newMode the mode the backlight has been set to
     */
    void onBacklightModeChanged(LeiaDisplayManager.BacklightMode newMode);

    /**
     * Called when the backlight's disable reasons have changed.
     *
     * @param disableReasonSet the set of reasons why the backlight is/isn't disabled.
     */
    void onBacklightDisableReasonChanged(Set<BacklightDisableReason> disableReasonSet);
}
