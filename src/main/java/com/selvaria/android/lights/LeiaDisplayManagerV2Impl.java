/*
 * Adapts the LeiaDisplayManager interface onto a LeiaLightsManager by looking up that class's
 * declared methods by name through reflection and invoking them on the wrapped instance,
 * translating between the legacy integer backlight codes 2 and 3 and the BacklightMode enum.
 * Values it does not ask the wrapped manager for come from fixed constants: the view config, the
 * sharpening coefficients, and the system disparity when no getSystemScaling method is declared.
 * getDisplayConfig gathers view config, disparity, offsets and coefficients and swaps X and Y into
 * a DisplayConfig. requestBacklightMode compares against the current mode, notifies a snapshot of
 * the registered listeners, then invokes the reflected setter, while several setters and the
 * lifecycle callbacks only log or do nothing.
 */
package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
  All methods must be reflected from previous platform version.
 */
public class LeiaDisplayManagerV2Impl implements LeiaDisplayManager {
    private static final String TAG = "DisplayManagerV2Impl";

    /**
     * Listeners told about backlight mode requests; being a HashSet, a listener added twice is
     * stored once and notification order is unspecified.
     */
    private Set<BacklightEventListener> mBacklightEventListeners = new HashSet<>();

    private LeiaLightsManager mLeiaLightsManager;
    /**
     * Every reflected call in this class is invoked on this instance.
     */
    LeiaDisplayManagerV2Impl(LeiaLightsManager leiaLightsManager) {
        mLeiaLightsManager = leiaLightsManager;
    }

    /**
     * Returns a map of the methods defined by the {@link LeiaLightsManager} class.
     */
    private Map<String, Method> getMethods() {
        // Rebuilt on every call, so each reflective operation repeats the lookup; only methods
        // declared directly on LeiaLightsManager are included, not inherited ones, and a name that
        // is absent maps to null.
        Map<String, Method> methodMap = new HashMap<>();

        // Get an array of method objects for reflection on |LeiaLightsManager| class.
        Method[] methods = LeiaLightsManager.class.getDeclaredMethods();
        for (Method method : methods) {
            // Overloads share a name, so a later entry in the array replaces an earlier one;
            // getDeclaredMethods gives no fixed order, so which overload wins is not defined.
            methodMap.put(method.getName(), method);
        }
        return methodMap;
    }

    @Override
    public String getPlatformVersion() {
        // Fixed value that getBacklightMode compares against, so its reflective branch is the one
        // taken.
        return "2.0";
    }


    @Override
    public BacklightMode getBacklightMode() {
        try {
            if (getPlatformVersion().equals("2.0")) {
                Log.d(TAG, "Invoking getBacklightMode() on legacy platform.");

                // Get the reflected backlight mode method.
                Method getBacklightMode = getMethods().get("getBacklightMode");

                // Check parameters
                int numParams = getBacklightMode.getGenericParameterTypes().length;
                // The reflected getter must take no arguments before it is invoked with just the
                // target.
                if (numParams != 0) {
                    throw new IllegalArgumentException("Unexpected method parameters.");
                }

                // invoke returns an Object; the int cast unboxes an Integer, and any other return
                // type raises the ClassCastException caught below.
                int result = (int) getBacklightMode.invoke(mLeiaLightsManager);
                // Legacy codes map 2 to MODE_2D and 3 to MODE_3D; any other value, for example 0,
                // throws with the number passed as text.
                switch (result) {
                    case 2:
                        return BacklightMode.MODE_2D;
                    case 3:
                        return BacklightMode.MODE_3D;
                    default:
                        throw ExceptionUtils.createUnexpectedBacklightException(Integer.toString(result));
                }
            } else {
                switch (mLeiaLightsManager.getBacklightMode()) {
                    case MODE_3D:
                        return BacklightMode.MODE_3D;
                    case MODE_2D:
                        return BacklightMode.MODE_2D;
                    default:
                        throw ExceptionUtils.createIllegalBacklightArgumentException();
                }
            }
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            // Reflection and cast failures are rethrown unchecked with the original as cause, so
            // callers need no checked handlers.
            throw new RuntimeException(e);
        }
    }

    /**
     * Panel resolution and view counts in the wrapped manager's axis order; getDisplayConfig swaps
     * X and Y when copying them out.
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

    // Not implemented in previous platform version, so a fixed view config is assumed.
    private ViewConfig getViewConfig() {
        Log.d(TAG, "Invoking getViewConfig() on legacy platform.");

        // Fixed resolution 2560 by 1440 with 4 by 4 views; after the swap in getDisplayConfig the
        // panel resolution becomes x 1440, y 2560.
        return new ViewConfig(2560, 1440, 4, 4);
    }

    /**
     * The orientation used in a call to mLeiaLightsManager to convey if we want calibration
     * information to be returned in portrait or landscape.
     */
    enum Orientation {
        LANDSCAPE,
        PORTRAIT
    }

    /**
     * Reads the reflected getXYCalibration array and picks one entry by orientation; index 0 is
     * never returned.
     */
    private int getOffset(Orientation orientation) {
        Log.d(TAG, "Invoking getOffset() on legacy platform.");

        // Get the reflected mLeiaLightsManager xy calibration method.
        Method getXYCalibration = getMethods().get("getXYCalibration");

        // Check parameters
        int numParams = getXYCalibration.getGenericParameterTypes().length;
        if (numParams != 0) {
            throw new IllegalArgumentException("Unexpected method parameters.");
        }

        int[] offsets = null;
        try {
            offsets = (int[]) getXYCalibration.invoke(mLeiaLightsManager);
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            throw new RuntimeException(e);
        }
        // Exactly three entries are required; any other length throws a RuntimeException with no
        // message.
        if (offsets.length != 3) {
            throw new RuntimeException();
        }
        switch (orientation) {
            case PORTRAIT:
                // Portrait takes index 1 and landscape index 2; for an array {7, 5, -3}, portrait
                // gives 5 and landscape gives -3.
                return offsets[1];
            case LANDSCAPE:
                return offsets[2];
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    // Assumes a particular ACT calibration as it is not implemented in previous platform version.
    private float[] getACT(Orientation orientation) {
        Log.d(TAG, "Invoking getACT() on legacy platform.");
        // Each orientation gets a constant coefficient pair in a new array, so callers may change
        // the result without affecting later calls.
        switch (orientation) {
            case PORTRAIT:
                return new float[]{0.09f, 0.035f};
            case LANDSCAPE:
                return new float[]{0.002f, 0.003f};
            default:
                throw ExceptionUtils.createIllegalOrientationException();
        }
    }

    private int getSystemDisparity() {
        Log.d(TAG, "Invoking getSystemDisparity() on legacy platform.");

        int disparity = 0;

        // Get the reflected system scaling method.
        Method getSystemScaling = getMethods().get("getSystemScaling");
        // Where this is not implemented we default to a system disparity value.
        if (getSystemScaling == null) {
            // Fallback disparity used only when LeiaLightsManager declares no getSystemScaling
            // method.
            disparity = 8;
        } else {
            // Check parameters
            int numParams = getSystemScaling.getGenericParameterTypes().length;
            if (numParams != 0) {
                throw new IllegalArgumentException("Unexpected method parameters.");
            }

            try {
                // The scaling value is returned unchanged as the disparity; a non-Integer return
                // becomes a ClassCastException, wrapped below.
                disparity = (int) getSystemScaling.invoke(mLeiaLightsManager);
            } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
                throw new RuntimeException(e);
            }
        }
        return disparity;
    }

    @Override
    public DisplayConfig getDisplayConfig() {
        // Each getter below may throw, and any failure aborts the whole call before a
        // DisplayConfig is returned.
        DisplayConfig displayConfig = new DisplayConfig();
        ViewConfig viewConfig = getViewConfig();
        int systemDisparity = getSystemDisparity();
        // Portrait values go into the X variables and landscape values into the Y ones, but the
        // pairs built below place the landscape value first.
        int offsetX = getOffset(Orientation.PORTRAIT);
        int offsetY = getOffset(Orientation.LANDSCAPE);
        float[] actX = getACT(Orientation.PORTRAIT);
        float[] actY = getACT(Orientation.LANDSCAPE);

        // Swap X and Y values from previous platform implementation.
        displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
        // With a portrait offset of 5 and a landscape offset of -3, this stores x -3.0 and y 5.0.
        displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float) offsetY, (float) offsetX);
        // With the fixed coefficients this yields x [0.002, 0.003] and y [0.09, 0.035].
        displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(actY[0], actY[1]),
                Arrays.asList(actX[0], actX[1]));
        displayConfig.mSystemDisparity = systemDisparity;
        // Swap X and Y values from previous platform implementation.
        displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);
        // The fixed view config makes x 1440 here, so the first pitch pair applies; a width other
        // than 1440 or 1600 leaves mDotPitchInMm as DisplayConfig initialises it.
        if (displayConfig.mPanelResolution.x == 1440) {
            // Hard-coded approximation of the dot pitch.
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554f, 0.04921875f);
        } else if (displayConfig.mPanelResolution.x == 1600) {
            displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.09045f, 0.09045f);
        }
        return displayConfig;
    }

    @Override
    public float[] getBacklightRatios(BacklightMode backlightMode) {
        Log.d(TAG, "Invoking getBacklightRatios() on legacy platform.");

        // Both cases return {ratio2d, ratio3d}; when the requested mode is not the current one,
        // fixed defaults are returned without reading the hardware.
        switch (backlightMode) {
            case MODE_2D:
                // Each getBacklightMode call does its own reflective lookup and invocation.
                if (getBacklightMode() != backlightMode) {
                    // Default for 2D when the backlight is not in 2D: full 2D ratio and 0.1 for
                    // 3D.
                    return new float[]{1f, 0.1f};
                } else {
                    // Request status of the 2D backlight ratio.
                    // Get the reflected 2d ratio method.
                    Method getRatio2d = getMethods().get("getRatio2d");

                    // Check parameters
                    int numParams = getRatio2d.getGenericParameterTypes().length;
                    if (numParams != 0) {
                        throw new IllegalArgumentException("Unexpected method parameters.");
                    }

                    float ratio2d = 0;
                    try {
                        // The float cast unboxes a Float; a ClassCastException is not in this
                        // catch, so it propagates unwrapped.
                        ratio2d = (float) getRatio2d.invoke(mLeiaLightsManager);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }

                    // Get the reflected getRatio3d method.
                    Method getRatio3d = getMethods().get("getRatio3d");

                    // Check parameters
                    numParams = getRatio3d.getGenericParameterTypes().length;
                    if (numParams != 0) {
                        throw new IllegalArgumentException("Unexpected method parameters.");
                    }

                    float ratio3d = 0;
                    try {
                        ratio3d = (float) getRatio3d.invoke(mLeiaLightsManager);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }

                    // Live ratios in the same {2D, 3D} order as the defaults.
                    return new float[]{ratio2d, ratio3d};
                }
            case MODE_3D:
                if (getBacklightMode() != backlightMode) {
                    // Default for 3D when the backlight is not in 3D: 2D off and full 3D ratio.
                    return new float[]{0f, 1f};
                } else {
                    // Request status of the 3D backlight ratio.
                    // Get the reflected 2d ratio method.
                    Method getRatio2d = getMethods().get("getRatio2d");

                    // Check parameters
                    int numParams = getRatio2d.getGenericParameterTypes().length;
                    if (numParams != 0) {
                        throw new IllegalArgumentException("Unexpected method parameters.");
                    }

                    float ratio2d = 0;
                    try {
                        ratio2d = (float) getRatio2d.invoke(mLeiaLightsManager);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }

                    // Get the reflected getRatio3d method.
                    Method getRatio3d = getMethods().get("getRatio3d");

                    // Check parameters
                    numParams = getRatio3d.getGenericParameterTypes().length;
                    if (numParams != 0) {
                        throw new IllegalArgumentException("Unexpected method parameters.");
                    }

                    float ratio3d = 0;
                    try {
                        ratio3d = (float) getRatio3d.invoke(mLeiaLightsManager);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }

                    // Same read as the 2D branch; the result does not depend on which mode was
                    // requested once it is the current one.
                    return new float[]{ratio2d, ratio3d};
                }
            default:
                // Reached only for a backlight mode value outside the two handled ones.
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }
    }

    @Override
    public void setSystemDisparity(int disparity) {
        // The requested disparity is discarded; only a warning is logged.
        Log.w(TAG, "setSystemDisparity() unimplemented on this platform.");
    }

    @Override
    public void setBacklightRatios(LeiaDisplayManager.BacklightMode backlightMode, float ratio2d, float ratio3d) {
        Log.d(TAG, "Invoking setBacklightRatios() on legacy platform.");

        // Get the reflected backlight settings method.
        Method setBacklightSettings = getMethods().get("setBacklightSettings");

        // Mode is mapped to the same legacy codes 2 and 3 that getBacklightMode decodes.
        int legacyBacklightMode = 0;
        switch (backlightMode) {
            case MODE_2D:
                legacyBacklightMode = 2;
                break;
            case MODE_3D:
                legacyBacklightMode = 3;
                break;
            default:
                throw ExceptionUtils.createIllegalBacklightArgumentException();
        }
        try {
            // No parameter count is checked before this call; invoke is passed the int code and
            // both floats, and a signature mismatch surfaces as the IllegalArgumentException that
            // Method.invoke throws, which this catch does not wrap.
            setBacklightSettings.invoke(mLeiaLightsManager, legacyBacklightMode, ratio2d, ratio3d);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setColorProfile(BacklightMode backlightMode, ColorProfile colorProfile, Context context) {
        // Color profiles are handled by ColorProfileUtil on both platform variants, with no
        // reflection.
        ColorProfileUtil.setColorProfile(backlightMode, colorProfile, context);
    }

    @Override
    public void restoreDefaults() {
        // Nothing is reset; only a warning is logged.
        Log.w(TAG, "restoreDefaults() unimplemented on this platform.");
    }

    @Override
    public void setAlignmentOffset(float x, float y) {
        // Offsets are discarded; the log names the operation setOffset().
        Log.w(TAG, "setOffset() unimplemented on this platform.");
    }

    @Override
    public void setViewSharpeningCoefficients(float xa, float xb, float ya, float yb) {
        // Coefficients are discarded; the log names the operation setACT().
        Log.w(TAG, "setACT() unimplemented on this platform.");
    }

    @Override
    public void setBacklightTransition(float ratio2d, float ratio3d) {
        // Transition ratios are discarded; only a warning is logged.
        Log.w(TAG, "setBacklightTransition() unimplemented on this platform.");
    }

    /**
     * The lifecycle and focus callbacks hold no state here and do nothing.
     */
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
    public void setBrightnessLevel(int brightnessLevel) {
        Log.d(TAG, "Invoking setBrightnessLevel() on legacy platform.");

        // Get the reflected method.
        Method setBrightnessLevel = getMethods().get("setBrightnessLevel");

        // Check parameters
        int numParams = setBrightnessLevel.getGenericParameterTypes().length;

        // The reflected setter must take exactly one parameter of primitive int; comparing a Type
        // to int.class works because a non-generic parameter type is its Class object.
        if (numParams != 1) {
            throw new IllegalArgumentException("Unexpected method parameters.");
        }
        Type paramType = setBrightnessLevel.getGenericParameterTypes()[0];
        if (paramType != int.class) {
            throw new IllegalArgumentException("Unexpected method parameters.");
        }

        try {
            // The level is passed through unchanged with no range check here.
            setBrightnessLevel.invoke(mLeiaLightsManager, brightnessLevel);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setBacklightMode(BacklightMode backlightMode) {
        // Setting and requesting a mode share one path.
        requestBacklightMode(backlightMode);
    }

    @Override
    public void requestBacklightMode(BacklightMode backlightMode) {
        // No-op when the backlight already reports the requested mode, so listeners are only
        // called for a differing mode.
        if (getBacklightMode() != backlightMode) {

            Log.d(TAG, "Invoking requestBacklightMode() on legacy platform.");

            // Iterates a copy so a listener may register or deregister during its callback without
            // a ConcurrentModificationException; listeners run before the setter, so they are
            // called even if the setter later throws.
            for (BacklightEventListener listener : new HashSet<>(mBacklightEventListeners)) {
                listener.onBacklightModeChanged(backlightMode);
            }

            // Get the reflected backlight mode method.
            Method setBacklightMode = getMethods().get("setBacklightMode");

            // Check parameters
            int numParams = setBacklightMode.getGenericParameterTypes().length;

            // Signature mismatches here throw IllegalStateException, unlike the
            // IllegalArgumentException used by the other reflected calls.
            if (numParams != 1) {
                throw new IllegalStateException("Unexpected method parameters.");
            }
            Type paramType = setBacklightMode.getGenericParameterTypes()[0];
            if (paramType != int.class) {
                throw new IllegalStateException("Unexpected method parameters.");
            }

            int legacyBacklightMode = 0;
            switch (backlightMode) {
                case MODE_2D:
                    legacyBacklightMode = 2;
                    break;
                case MODE_3D:
                    legacyBacklightMode = 3;
                    break;
                default:
                    // A mode with no legacy code returns without calling the setter; by this point
                    // listeners have already been notified.
                    return;
            }
            try {
                // Sends legacy code 2 or 3, the same codes getBacklightMode reads back.
                setBacklightMode.invoke(mLeiaLightsManager, legacyBacklightMode);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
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
