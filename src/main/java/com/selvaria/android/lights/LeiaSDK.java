/*
 * Picks, once per process, a LeiaDisplayManager backed by the newest lighting API that can be
 * built. getDisplayManager tries the V7 factory, then V6, V5, V4, V3 and V2. Each factory
 * constructs its lights manager and display manager inside a try block, runs sanityCheckApis, and
 * returns null if a RuntimeException escapes. The first non-null result is cached in a static
 * field and returned on every later call. The V2 and V3 factories are also gated on the version
 * string from getPlatformVersion, which inspects LeiaLightsManager by reflection.
 */
package com.selvaria.android.lights;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class LeiaSDK {
    private static final String TAG = "LeiaSDK";

    /**
     * Set only by getDisplayManager and never cleared. When every factory fails it is left null,
     * so the next call runs the whole search again.
     */
    private static LeiaDisplayManager sLeiaDisplayManager;

    private LeiaSDK() {

    }

    @Nullable
    private static LeiaDisplayManager getV2DisplayManager(Context context) {
        LeiaDisplayManager rv = null;
        try {
            String platformVersion = getPlatformVersion();
            // Only an exact "2.0" string selects this path, and that includes the "2.0" fallback
            // returned when LeiaLightsManager declares no getVersion.
            if ("2.0".equals(platformVersion)) {
                rv = new LeiaDisplayManagerV2Impl(new LeiaLightsManager(context));
                sanityCheckApis(rv);
            }
        } catch (RuntimeException re) {
            // sanityCheckApis swallows its own RuntimeExceptions, so this catch only covers the
            // version lookup and the constructors. A manager that fails the sanity check is still
            // returned.
            rv = null;
            Log.i(TAG, " V2 platform APIs not available.");
        }
        return rv;
    }

    @Nullable
    private static LeiaDisplayManager getV3DisplayManager(Context context) {
        LeiaDisplayManager rv = null;
        try {
            String platformVersion = getPlatformVersion();
            // Same gate as V2 but for "3.0". Both read the same version string, so at most one of
            // the two can pass it.
            if ("3.0".equals(platformVersion)) {
                rv = new LeiaDisplayManagerV3Impl(new LeiaLightsManager(context));
                sanityCheckApis(rv);
            }
        } catch (RuntimeException re) {
            rv = null;
            Log.i(TAG, "V3 platform APIs not available.");
        }
        return rv;
    }

    @Nullable
    private static LeiaDisplayManager getV4DisplayManager(Context context) {
        LeiaDisplayManager rv = null;

        // No version-string check applies here, so success depends only on LeiaLightsManagerV4 and
        // its wrapper constructing without a RuntimeException.
        try {
            LeiaLightsManagerV4 leiaLightsManager = new LeiaLightsManagerV4(context);
            rv = new LeiaDisplayManagerV4Impl(leiaLightsManager);
            sanityCheckApis(rv);
        } catch (RuntimeException re) {
            rv = null;
            Log.i(TAG, "V4 platform APIs not available.");
        }

        return rv;
    }

    @Nullable
    private static LeiaDisplayManager getV5DisplayManager(Context context) {
        LeiaDisplayManager rv = null;

        try {
            LeiaLightsManagerV5 leiaLightsManager = new LeiaLightsManagerV5(context);
            // The V5 and later wrappers take the context as well as the lights manager.
            rv = new LeiaDisplayManagerV5Impl(context, leiaLightsManager);
            sanityCheckApis(rv);
        } catch (RuntimeException re) {
            rv = null;
            Log.i(TAG, "V5 platform APIs not available.");
        }

        return rv;
    }

    @Nullable
    private static LeiaDisplayManager getV6DisplayManager(Context context) {
        LeiaDisplayManager rv = null;

        try {
            LeiaLightsManagerV6 leiaLightsManager = new LeiaLightsManagerV6(context);
            rv = new LeiaDisplayManagerV6Impl(context, leiaLightsManager);
            sanityCheckApis(rv);
        } catch (RuntimeException re) {
            rv = null;
            Log.i(TAG, "V6 platform APIs not available.");
        }

        return rv;
    }

    @Nullable
    private static LeiaDisplayManager getV7DisplayManager(Context context) {
        LeiaDisplayManager rv = null;

        try {
            LeiaLightsManagerV7 leiaLightsManager = new LeiaLightsManagerV7(context);
            rv = new LeiaDisplayManagerV7Impl(context, leiaLightsManager);
            sanityCheckApis(rv);
        } catch (RuntimeException re) {
            rv = null;
            Log.i(TAG, "V7 platform APIs not available.");
        }

        return rv;
    }

    /**
     * Calls getPlatformVersion, getBacklightMode and getDisplayConfig in order and logs each
     * result. Any RuntimeException, including a NullPointerException from a null backlightMode, is
     * logged as a warning and swallowed, so this method never rejects a manager.
     */
    private static void sanityCheckApis(LeiaDisplayManager displayManager) {
        try {
            Log.i(TAG, "Platform version " + displayManager.getPlatformVersion());
            LeiaDisplayManager.BacklightMode backlightMode = displayManager.getBacklightMode();
            Log.i(TAG, "backlightMode " + backlightMode.name());
            DisplayConfig displayConfig = displayManager.getDisplayConfig();
            Log.i(TAG, "displayConfig " + displayConfig);
        } catch (RuntimeException re) {
            Log.w(TAG, "Sanity check failed. Backend is incompatible. v7.1", re);
        }
    }

    /**
     * Try to create a LeiaDisplayManager with the largest platform version we can support.
     * Returns null if no platform version could be loaded.
     */
    @Nullable
    public static LeiaDisplayManager getDisplayManager(Context context) {
        // Fast path: once a manager has been cached, no factory runs again.
        if (sLeiaDisplayManager != null) {
            return sLeiaDisplayManager;
        } else {
            // Every factory gets appCtx instead of the caller's context, so the cached manager,
            // which outlives this call, is built from the application context.
            Context appCtx = context.getApplicationContext();
            Log.i(TAG, "Display SDK 7.1");
            // Tries the newest version first. Each assignment overwrites the cache, so a null from
            // one factory is replaced by the next attempt's result.
            sLeiaDisplayManager = getV7DisplayManager(appCtx);
            if (sLeiaDisplayManager != null) {
                return sLeiaDisplayManager;
            } else {
                sLeiaDisplayManager = getV6DisplayManager(appCtx);
                if (sLeiaDisplayManager != null) {
                    return sLeiaDisplayManager;
                } else {
                    sLeiaDisplayManager = getV5DisplayManager(appCtx);
                    if (sLeiaDisplayManager != null) {
                        return sLeiaDisplayManager;
                    } else {
                        sLeiaDisplayManager = getV4DisplayManager(appCtx);
                        if (sLeiaDisplayManager != null) {
                            return sLeiaDisplayManager;
                        } else {
                            sLeiaDisplayManager = getV3DisplayManager(appCtx);
                            if (sLeiaDisplayManager != null) {
                                return sLeiaDisplayManager;
                            } else {
                                sLeiaDisplayManager = getV2DisplayManager(appCtx);
                                if (sLeiaDisplayManager != null) {
                                    return sLeiaDisplayManager;
                                } else {
                                    Log.i(TAG, "We were unable to load the Leia Platform. This error "
                                            + "is normally caused by running on a non-Leia device, "
                                            + "or running with old (EVT0) firmware. If you feel "
                                            + "this message is in error, please contact Leia for "
                                            + "support");
                                    // The cache stays null here, so a later call repeats all six
                                    // attempts.
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Retrieves the platform version from LeiaLightsManager, falling back to "2.0" when it has
     * no getVersion method.
     */
    private static String getPlatformVersion() {
        // getDeclaredMethods lists only methods declared on LeiaLightsManager itself, not
        // inherited ones. The direct call below is reached only when such a method is named
        // getVersion, and an overload with that name also passes the check.
        Method[] methodList = LeiaLightsManager.class.getDeclaredMethods();
        for (Method method: methodList) {
            if ("getVersion".equals(method.getName())) {
                // In the declaration shown this call throws. If the exception is a
                // RuntimeException, it propagates to the catch blocks in the V2 and V3 factories,
                // which then return null.
                return LeiaLightsManager.getVersion();
            }
        }
        return "2.0";
    }
}
