package com.selvaria.android.lights;

/**
 * Specifies which calibration data should be used for colorimetry on the display.
 */
public enum ColorProfile {
    /** Gamma should remain as delivered from hardware. */
    PROFILE_NONE(0),
    /** Used when viewing a 2D image. */
    PROFILE_2D_D75(1),
    /** Used when viewing a 2D image on localized hardware, vivid mode. */
    PROFILE_2D_D75V(2),
    /** Used when viewing a 2D image on localized hardware, soft mode. */
    PROFILE_2D_D75S(3),
    /** Used when viewing a 2D image on Package Design hardware. */
    PROFILE_2D_EVT1(4),
    /** Used when viewing a 3D image. */
    PROFILE_3D_BOOST(5);

    /**
     * Written as-is into the system color mode setting, so each number must match what the
     * hardware expects.
     */
    final int mSystemCode;

    ColorProfile(int systemCode) {
        this.mSystemCode = systemCode;
    }
}
