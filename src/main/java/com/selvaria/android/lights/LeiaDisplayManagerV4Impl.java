/*
 * Adapts a LeiaLightsManagerV4 to the LeiaDisplayManager interface by translating between the
 * interface's BacklightMode and Orientation enums and the manager's own enums. getDisplayConfig
 * gathers the view config, offsets, sharpening pairs and disparity from the manager into one
 * DisplayConfig, and substitutes defaults where the manager reports none. Each set and request
 * method first asks ForegroundTester and returns silently when the app is not in the foreground.
 * Backlight mode changes are handled here directly: listeners kept in a local set are notified,
 * then the manager is switched, and the lifecycle callbacks do nothing.
 */
package com.selvaria.android.lights;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LeiaDisplayManagerV4Impl implements LeiaDisplayManager {

    /**
     * Notified only by requestBacklightMode. Because it is a HashSet, registering an equal
     * listener twice stores one entry, so that listener gets one callback per mode change.
     */
    private Set<BacklightEventListener> mBacklightEventListeners = new HashSet<>();

    /**
     * Every getter and setter forwards to this manager; it is set once by the package-private
     * constructor.
     */
    private LeiaLightsManagerV4 mLeiaLightsManager;

    LeiaDisplayManagerV4Impl(LeiaLightsManagerV4 leiaLightsManager) {
        mLeiaLightsManager = leiaLightsManager;
    }

    @Override
    public String getPlatformVersion() {
        // The version comes from a static call on the manager class, not from the injected
        // instance.
        return LeiaLightsManagerV4.getVersion();
    }

    @Override
    public BacklightMode getBacklightMode() {
        BacklightMode backlightMode;
        LeiaLightsManagerV4.BacklightMode leiaBacklightMode = mLeiaLightsManager.getBacklightMode();
        // The manager's MODE_TRANSITION is reported as MODE_3D, so callers only see 2D or 3D. Any
        // other manager value throws.
        switch (leiaBacklightMode) {
            case MODE_TRANSITION:
            case MODE_3D:
                backlightMode = BacklightMode.MODE_3D;
                break;
            case MODE_2D:
                backlightMode = BacklightMode.MODE_2D;
                break;
            default:
                throw ExceptionUtils.createUnexpectedBacklightException(leiaBacklightMode.name());
        }
        return backlightMode;
    }

    /**
     * Copies the manager's view config into this class's ViewConfig with x and y kept as reported;
     * getDisplayConfig does the swap.
     */
    private ViewConfig getViewConfig() {
        LeiaLightsManagerV4.ViewConfig viewConfig = mLeiaLightsManager.getViewConfig();
        return new ViewConfig(viewConfig.resolution.x,
                viewConfig.resolution.y,
                viewConfig.numberOfViews.x,
                viewConfig.numberOfViews.y);
    }

    /**
     * Maps this class's Orientation onto the manager's. getDisplayConfig treats the PORTRAIT
     * result as the x offset and the LANDSCAPE result as the y offset.
     */
    private int getOffset(Orientation orientation) {
        int offset;
        switch (orientation) {
            case PORTRAIT:
                offset = mLeiaLightsManager.getOffset(LeiaLightsManagerV4.Orientation.PORTRAIT);
                break;
            case LANDSCAPE:
                offset = mLeiaLightsManager.getOffset(LeiaLightsManagerV4.Orientation.LANDSCAPE);
                break;
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
        return offset;
    }

    /**
     * Uses the same orientation mapping as getOffset and returns the manager's array unchanged. A
     * null result is replaced with defaults in getDisplayConfig.
     */
    private float[] getACT(Orientation orientation) {
        float[] act;
        switch (orientation) {
            case PORTRAIT:
                act = mLeiaLightsManager.getACT(LeiaLightsManagerV4.Orientation.PORTRAIT);
                break;
            case LANDSCAPE:
                act = mLeiaLightsManager.getACT(LeiaLightsManagerV4.Orientation.LANDSCAPE);
                break;
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
        return act;
    }

    private int getSystemDisparity() {
        int systemDisparity = mLeiaLightsManager.getSystemDisparity();
        // Only -1 is replaced, by 8; every other value passes through unchanged, including 0.
        if (systemDisparity == -1) {
            systemDisparity = 8;
        }
        return systemDisparity;
    }

    @Override
    public DisplayConfig getDisplayConfig() {
        // The config is rebuilt from fresh manager reads on every call and nothing is cached, so
        // two calls can differ if a setter ran between them.
        DisplayConfig displayConfig = new DisplayConfig();
        ViewConfig viewConfig = getViewConfig();

        int systemDisparity = getSystemDisparity();
        // PORTRAIT supplies the x half and LANDSCAPE the y half of both the alignment offset and
        // the sharpening pair, the same pairing that setAlignmentOffset and
        // setViewSharpeningCoefficients use when writing.
        int xOffset = getOffset(Orientation.PORTRAIT);
        int yOffset = getOffset(Orientation.LANDSCAPE);
        float[] xact = getACT(Orientation.PORTRAIT);
        float[] yact = getACT(Orientation.LANDSCAPE);

        // Fall back to default ACT values when none are set.
        if (xact == null) {
            xact = new float[]{0.090F, 0.035F};
        }
        if (yact == null) {
            yact = new float[]{0.080F, 0.030F};
        }
        // A landscape pair of exactly 0.002 and 0.003 is also overwritten with the landscape
        // defaults. The new values are written into the yact array itself.
        if (yact[0] == 0.002F && yact[1] == 0.003F) {
            yact[0] = 0.080F;
            yact[1] = 0.030F;
        }

        // Set panel resolution.
        // Note. x and y are swapped here.
        displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);

        // Set alignment offsets.
        displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float)xOffset, (float)yOffset);

        // Set view sharpening coefficients.
        displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(xact[0], xact[1]), Arrays.asList(yact[0], yact[1]));

        // Set system disparity.
        displayConfig.mSystemDisparity = systemDisparity;

        // Set number of views per panel dimension.
        // Note. x and y are swapped here.
        displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);

        // Dot pitches for known panel resolutions.
        if (displayConfig.mPanelResolution.x == 1440) {
            // After the swap, mPanelResolution.x holds the manager's resolution.y. A manager
            // reporting x=2560, y=1440 therefore lands here. For resolutions other than 1440 and
            // 1600, mDotPitchInMm keeps whatever new DisplayConfig() gave it.
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305556F, 0.049218750F);
        } else if (displayConfig.mPanelResolution.x == 1600) {
            // Taken only when the manager's resolution.y is 1600; the pitch is equal on both axes.
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.090450F, 0.090450F);
        }
        return displayConfig;
    }

    @Override
    public void registerBacklightEventListener(BacklightEventListener backlightEventListener) {
        mBacklightEventListeners.add(backlightEventListener);
    }

    @Override
    public void deregisterBacklightEventListener(BacklightEventListener backlightEventListener) {
        // Removing a listener that was never registered leaves the set unchanged.
        mBacklightEventListeners.remove(backlightEventListener);
    }

    @Override
    public void restoreDefaults() {
        // Unlike the setters, this is not gated on the app being in the foreground.
        mLeiaLightsManager.factoryReset();
    }

    @Override
    public void setBrightnessLevel(int brightnessLevel) {
        // A background caller gets neither an error nor an effect, so it cannot tell that the
        // value was not applied.
        if (!ForegroundTester.checkAppIsInForeground()) return;
        mLeiaLightsManager.setBrightnessLevel(brightnessLevel);
    }

    @Override
    public void setAlignmentOffset(float xOffset, float yOffset) {
        if (!ForegroundTester.checkAppIsInForeground()) return;
        // The int cast truncates toward zero. For example, 2.7 is stored as 2 and -2.7 as -2, so a
        // later getDisplayConfig reports 2.0 and -2.0.
        mLeiaLightsManager.setOffset(LeiaLightsManagerV4.Orientation.PORTRAIT, (int) xOffset);
        mLeiaLightsManager.setOffset(LeiaLightsManagerV4.Orientation.LANDSCAPE, (int) yOffset);
    }

    @Override
    public void setViewSharpeningCoefficients(float xa, float xb, float ya, float yb) {
        if (!ForegroundTester.checkAppIsInForeground()) return;
        // xa and xb go to PORTRAIT and ya and yb to LANDSCAPE, matching how getDisplayConfig reads
        // them back as x and y.
        mLeiaLightsManager.setACT(LeiaLightsManagerV4.Orientation.PORTRAIT, xa, xb);
        mLeiaLightsManager.setACT(LeiaLightsManagerV4.Orientation.LANDSCAPE, ya, yb);
    }

    @Override
    public void setSystemDisparity(int d) {
        if (!ForegroundTester.checkAppIsInForeground()) return;
        mLeiaLightsManager.setSystemDisparity(d);
    }

    @Override
    public void setBacklightTransition(float ratio2d, float ratio3d) {
        if (!ForegroundTester.checkAppIsInForeground()) return;
        mLeiaLightsManager.setBacklightTransition(ratio2d, ratio3d);
    }

    @Override
    public float[] getBacklightRatios(BacklightMode backlightArg) {
        LeiaLightsManagerV4.BacklightMode backlightMode;
        switch (backlightArg) {
            case MODE_2D:
                backlightMode = LeiaLightsManagerV4.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                backlightMode = LeiaLightsManagerV4.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }

        float[] ratios = mLeiaLightsManager.getBacklightRatios(backlightMode);

        // Fall back to default ratios when none are set.
        if (ratios == null) {
            // The defaults depend on the mode: MODE_2D gives {1.0, 0.1} and MODE_3D gives {0.0,
            // 1.0}. The switch above only lets those two modes through, so the method never
            // returns null.
            switch (backlightArg) {
                case MODE_2D:
                    ratios = new float[]{1.0f, 0.1f};
                    break;
                case MODE_3D:
                    ratios = new float[]{0.0f, 1.0f};
                    break;
            }
        }

        return ratios;
    }

    @Override
    public void setBacklightRatios(BacklightMode mode, float ratio2d, float ratio3d) {
        if (!ForegroundTester.checkAppIsInForeground()) return;

        LeiaLightsManagerV4.BacklightMode backlightMode;
        switch (mode) {
            case MODE_2D:
                backlightMode = LeiaLightsManagerV4.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                backlightMode = LeiaLightsManagerV4.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }

        mLeiaLightsManager.setBacklightRatios(backlightMode, ratio2d, ratio3d);
    }

    @Override
    public void setColorProfile(BacklightMode desiredBacklightMode, ColorProfile desiredColorProfile, Context context) {
        if (!ForegroundTester.checkAppIsInForeground()) return;
        // The profile is applied through ColorProfileUtil with the given context, not through the
        // lights manager.
        ColorProfileUtil.setColorProfile(desiredBacklightMode, desiredColorProfile, context);
    }

    @Override
    public void setBacklightMode(BacklightMode desiredBacklightMode) {
        // Behaves exactly like requestBacklightMode, including its foreground check and its early
        // return.
        requestBacklightMode(desiredBacklightMode);
    }

    @Override
    public void requestBacklightMode(BacklightMode desiredBacklightMode) {
        if (!ForegroundTester.checkAppIsInForeground()) return;

        // getBacklightMode folds MODE_TRANSITION into MODE_3D. A 3D request during a transition
        // therefore returns here without notifying listeners or touching the manager.
        if (getBacklightMode() == desiredBacklightMode) {
            return;
        }
        // Notify listeners of the mode change
        for (BacklightEventListener backlightEventListener : new HashSet<>(mBacklightEventListeners)) {
            backlightEventListener.onBacklightModeChanged(desiredBacklightMode);
        }

        LeiaLightsManagerV4.BacklightMode bm;
        switch (desiredBacklightMode) {
            case MODE_2D:
                bm = LeiaLightsManagerV4.BacklightMode.MODE_2D;
                break;
            case MODE_3D:
                bm = LeiaLightsManagerV4.BacklightMode.MODE_3D;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }
        mLeiaLightsManager.setBacklightMode(bm);
    }

    /**
     * None of the three lifecycle callbacks does anything, because mode changes take effect
     * immediately inside requestBacklightMode.
     */
    @Override
    public void onResume() {
        // Do nothing.
    }

    @Override
    public void onPause() {
        // Do nothing.
    }

    @Override
    public void onWindowFocusedChanged(boolean hasFocus) {
        // Do nothing.
    }

    /**
     * Display orientation
     */
    enum Orientation {
        LANDSCAPE,
        PORTRAIT,
    }

    /**
     * The configuration of the hardware view rendering
     */
    static class ViewConfig {
        /**
         * Holds the manager's values as reported. getDisplayConfig swaps x and y when it copies
         * them into DisplayConfig.
         */
        Resolution resolution;
        NumberOfViews numberOfViews;

        /**
         * ViewConfig constructor
         *
         * @param panelResX    Horizontal panel resolution
         * @param panelResY    Vertical panel resolution
         * @param systemViewsH Number of horizontal views
         * @param systemViewsV Number of vertical views
         */
        ViewConfig(int panelResX, int panelResY, int systemViewsH, int systemViewsV) {
            this.resolution = new Resolution(panelResX, panelResY);
            this.numberOfViews = new NumberOfViews(systemViewsH, systemViewsV);
        }

        @Override
        public String toString() {
            return "ViewConfig{" +
                    "resolution=" + resolution +
                    ", numberOfViews=" + numberOfViews +
                    '}';
        }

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
}
