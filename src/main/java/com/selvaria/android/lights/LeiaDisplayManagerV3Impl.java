/*
 * Implements the LeiaDisplayManager interface by calling LeiaLightsManager methods directly,
 * converting this interface's BacklightMode and Orientation enums to the manager's own.
 * getDisplayConfig reads the view config, disparity, per-orientation offsets and sharpening
 * coefficients and swaps X and Y into a DisplayConfig. Offset, coefficient, disparity, ratio and
 * brightness setters pass straight through, while setBacklightTransition only logs and the
 * lifecycle callbacks do nothing. requestBacklightMode acts only when the mode differs, notifying
 * a snapshot of the registered listeners before setting it.
 */
package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LeiaDisplayManagerV3Impl implements LeiaDisplayManager {
    private static final String TAG = "DisplayManagerV3Impl";

    /**
     * Registered listeners; the set stores a listener added twice only once.
     */
    private Set<BacklightEventListener> mBacklightEventListeners = new HashSet<>();

    private LeiaLightsManager mLeiaLightsManager;
    LeiaDisplayManagerV3Impl(LeiaLightsManager leiaLightsManager) {
        mLeiaLightsManager = leiaLightsManager;
    }


    @Override
    public String getPlatformVersion() {
        // Version is read from the static LeiaLightsManager.getVersion, not a fixed string.
        return LeiaLightsManager.getVersion();
    }


    @Override
    public BacklightMode getBacklightMode() {
        LeiaLightsManager.BacklightMode mode = mLeiaLightsManager.getBacklightMode();
        // Any manager mode other than the two mapped ones throws with the mode's name as text.
        switch (mode) {
            case MODE_3D:
                return BacklightMode.MODE_3D;
            case MODE_2D:
                return BacklightMode.MODE_2D;
            default:
                throw ExceptionUtils.createUnexpectedBacklightException(mode.name());
        }
    }

    /**
     * Holds the manager's view config in its own axis order; getDisplayConfig does the X and Y
     * swap.
     */
    static class ViewConfig {
        Resolution resolution;
        NumberOfViews numberOfViews;

        ViewConfig(int resX, int resY, int viewX, int viewY) {
            resolution = new Resolution(resX, resY);
            numberOfViews = new NumberOfViews(viewX, viewY);
        }

        @Override
        public String toString() {
            return "ViewConfig{" +
                    "resolution=" + resolution +
                    ", numberOfViews=" + numberOfViews +
                    '}';
        }

        // Models the number of views in both the X and Y directions.
        static class NumberOfViews {
            int x;
            int y;

            NumberOfViews(int x, int y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString() {
                return "NumberOfViews{" +
                        "x=" + x +
                        ", y=" + y +
                        '}';
            }
        }

        // Models the resolution of the panel in both the X and Y directions.
        static class Resolution {
            int x;
            int y;

            Resolution(int x, int y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString() {
                return "Resolution{" +
                        "x=" + x +
                        ", y=" + y +
                        '}';
            }
        }
    }

    private ViewConfig getViewConfig() {
        // Copied field by field without swapping, so the X and Y values here match the manager's.
        LeiaLightsManager.ViewConfig viewConfig = mLeiaLightsManager.getViewConfig();
        return new ViewConfig(viewConfig.resolution.x,
                              viewConfig.resolution.y,
                              viewConfig.numberOfViews.x,
                              viewConfig.numberOfViews.y);
    }

    /**
     * The orientation used in a call to mLeiaLightsManager to convey if we want calibration
     * information to be returned in portrait or landscape.
     */
    enum Orientation {
        LANDSCAPE,
        PORTRAIT
    }

    private int getOffset(Orientation orientation) {

        int offset;
        // Each local orientation maps to the manager's constant of the same name; any other value
        // throws.
        switch (orientation) {
            case PORTRAIT:
                offset = mLeiaLightsManager.getOffset(LeiaLightsManager.Orientation.PORTRAIT);
                break;
            case LANDSCAPE:
                offset = mLeiaLightsManager.getOffset(LeiaLightsManager.Orientation.LANDSCAPE);
                break;
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
        return offset;

    }

    private float[] getACT(Orientation orientation) {
        // getDisplayConfig reads indexes 0 and 1, so the manager's array needs at least two
        // entries.
        float[] flatnessCorrectionTerm;

        switch (orientation) {
            case PORTRAIT:
                flatnessCorrectionTerm = mLeiaLightsManager.getACT(LeiaLightsManager.Orientation.PORTRAIT);
                break;
            case LANDSCAPE:
                flatnessCorrectionTerm = mLeiaLightsManager.getACT(LeiaLightsManager.Orientation.LANDSCAPE);
                break;
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
        return flatnessCorrectionTerm;
    }

    /**
     * Returns the value of the system disparity.
     */
    private int getSystemDisparity() {
        // Returned unchanged, with no fallback value.
        return mLeiaLightsManager.getSystemDisparity();
    }

    @Override
    public DisplayConfig getDisplayConfig() {
        DisplayConfig displayConfig = new DisplayConfig();
        ViewConfig viewConfig = getViewConfig();
        int systemDisparity = getSystemDisparity();
        // Portrait values go into the X variables and landscape into the Y ones; the pairs below
        // then put landscape first.
        int offsetX = getOffset(Orientation.PORTRAIT);
        int offsetY = getOffset(Orientation.LANDSCAPE);
        float[] actX = getACT(Orientation.PORTRAIT);
        float[] actY = getACT(Orientation.LANDSCAPE);

        // Swap X and Y values from previous platform implementation.
        displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
        // With a portrait offset of 4 and a landscape offset of -2, the pair becomes x -2.0, y
        // 4.0.
        displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float) offsetY, (float) offsetX);
        displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(actY[0], actY[1]),
                Arrays.asList(actX[0], actX[1]));
        displayConfig.mSystemDisparity = systemDisparity;
        // Number of views is swapped the same way, so a manager reporting 4 by 2 views gives x 2,
        // y 4.
        displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);
        // The pitch now depends on the live resolution: a manager reporting 2560 by 1440 gives x
        // 1440 here and the first pair, while any width other than 1440 or 1600 leaves
        // mDotPitchInMm as DisplayConfig initialises it.
        if (displayConfig.mPanelResolution.x == 1440) {
            // Hard-coded approximation of the dot pitch.
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554f, 0.04921875f);
        } else if (displayConfig.mPanelResolution.x == 1600) {
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.09045f, 0.09045f);
        }
        return displayConfig;
    }

    @Override
    public void restoreDefaults() {
        // Restoring defaults is delegated to the manager's factoryReset.
        mLeiaLightsManager.factoryReset();
    }

    @Override
    public void setBrightnessLevel(int brightnessLevel) {
        mLeiaLightsManager.setBrightnessLevel(brightnessLevel);
    }

    @Override
    public void setAlignmentOffset(float xPixelOffset, float yPixelOffset) {
        // The casts truncate toward zero, so 2.7 becomes 2 and -2.7 becomes -2; the value set as x
        // is stored for portrait and comes back as the alignment offset's y in getDisplayConfig.
        mLeiaLightsManager.setOffset(LeiaLightsManager.Orientation.PORTRAIT, (int) xPixelOffset);
        mLeiaLightsManager.setOffset(LeiaLightsManager.Orientation.LANDSCAPE, (int) yPixelOffset);
    }

    @Override
    public void setViewSharpeningCoefficients(float xa, float xb, float ya, float yb) {
        // X coefficients go to portrait and Y to landscape, so getDisplayConfig returns them in
        // the opposite slots of its pair.
        mLeiaLightsManager.setACT(LeiaLightsManager.Orientation.PORTRAIT, xa, xb);
        mLeiaLightsManager.setACT(LeiaLightsManager.Orientation.LANDSCAPE, ya, yb);
    }

    @Override
    public void setSystemDisparity(int disparity) {
        // Disparity goes straight to the manager with no range check here.
        mLeiaLightsManager.setSystemDisparity(disparity);
    }

    @Override
    public void setBacklightTransition(float ratio2d, float ratio3d) {
        // The transition ratios are discarded; only a warning is logged.
        Log.w(TAG, "setBacklightTransition() unimplemented on this platform.");
    }

    @Override
    public float[] getBacklightRatios(BacklightMode backlightMode) {
        LeiaLightsManager.BacklightMode backlightModeValue;
        // Converts to the manager's enum; a value outside the two cases throws before the manager
        // is called.
        switch (backlightMode) {
            case MODE_2D:
                backlightModeValue = LeiaLightsManager.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                backlightModeValue = LeiaLightsManager.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }
        // The manager's array is returned as is, with no fallback for a mode that is not active.
        return mLeiaLightsManager.getBacklightRatios(backlightModeValue);
    }

    @Override
    public void setBacklightRatios(LeiaDisplayManager.BacklightMode backlightMode, float ratio2d, float ratio3d) {
        LeiaLightsManager.BacklightMode backlightModeToSetValue;
        switch (backlightMode) {
            case MODE_2D:
                backlightModeToSetValue = LeiaLightsManager.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                backlightModeToSetValue = LeiaLightsManager.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }
        // Both ratios are passed with the converted mode, unchanged.
        mLeiaLightsManager.setBacklightRatios(backlightModeToSetValue, ratio2d, ratio3d);
    }

    @Override
    public void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context) {
        ColorProfileUtil.setColorProfile(backlightMode, colorProfile, context);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onWindowFocusedChanged(boolean hasFocus) {
    }

    @Override
    public void setBacklightMode(BacklightMode backlightMode) {
        requestBacklightMode(backlightMode);
    }

    @Override
    public void requestBacklightMode(BacklightMode backlightMode) {
        // Nothing happens when the manager already reports the requested mode.
        if (getBacklightMode() != backlightMode) {
            // Iterates a copy so listeners can deregister during the callback; they are notified
            // before the mode is actually set.
            for (BacklightEventListener listener : new HashSet<>(mBacklightEventListeners)) {
                listener.onBacklightModeChanged(backlightMode);
            }

            LeiaLightsManager.BacklightMode backlightModeToSetValue;
            switch (backlightMode) {
                case MODE_2D:
                    backlightModeToSetValue = LeiaLightsManager.BacklightMode.MODE_2D;
                    break;
                case MODE_3D:
                    backlightModeToSetValue = LeiaLightsManager.BacklightMode.MODE_3D;
                    break;
                default:
                    // An unmapped mode throws here, after listeners have already been called.
                    throw ExceptionUtils.createIllegalBacklightArgumentException();
            }

            mLeiaLightsManager.setBacklightMode(backlightModeToSetValue);
        }
    }

    @Override
    public void registerBacklightEventListener(BacklightEventListener backlightEventListener) {
        // Adding a listener already present leaves the set unchanged.
        mBacklightEventListeners.add(backlightEventListener);
    }

    @Override
    public void deregisterBacklightEventListener(BacklightEventListener backlightEventListener) {
        // Removing a listener that was never registered is a no-op.
        mBacklightEventListeners.remove(backlightEventListener);
    }
}
