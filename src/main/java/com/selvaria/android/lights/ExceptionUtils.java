/*
 * Builds, but does not throw, the exceptions shared by the backlight and orientation code, so
 * callers write throw with one of these methods and the messages stay the same everywhere.
 */
package com.selvaria.android.lights;

/**
 * Utility class for generating common exceptions.
 */
class ExceptionUtils {

    static IllegalArgumentException createIllegalBacklightArgumentException() {
        return new IllegalArgumentException("A 2D or 3D BacklightMode must be provided");
    }

    static IllegalStateException createUnexpectedBacklightException(String backlightMode) {
        return new IllegalStateException("Unexpected backlight mode " + backlightMode);
    }

    static IllegalArgumentException createIllegalOrientationException() {
        return new IllegalArgumentException("A valid Orientation must be provided");
    }

    static RuntimeException createStubException() {
        return new RuntimeException("Stub!");
    }
}
