package com.selvaria.android.lights;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs each test on a fresh stand-in device of a chosen platform version, as an app would reach
 * it: through LeiaSDK.getDisplayManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestCase {
    /**
     * The two actions the platform broadcasts when 3D becomes available or unavailable.
     */
    protected static final String ENABLED = "com.selvaria.broadcast.3DMODE_ENABLED";
    protected static final String DISABLED = "com.selvaria.broadcast.3DMODE_DISABLED";

    /** What a registered listener heard, in order: modes and disable reason sets. */
    protected final List<Object> heard = new ArrayList<>();
    /**
     * A single listener feeds both callbacks into heard, so mode changes and reason sets keep one
     * shared order.
     */
    protected final BacklightEventListener listener = new BacklightEventListener() {
        @Override
        public void onBacklightModeChanged(LeiaDisplayManager.BacklightMode newMode) {
            heard.add(newMode);
        }

        @Override
        public void onBacklightDisableReasonChanged(Set<BacklightDisableReason> disableReasonSet) {
            heard.add(disableReasonSet);
        }
    };

    /** Registers two listeners that each deregister themselves on hearing a mode change. */
    protected static void registerOneShotListeners(final LeiaDisplayManager displayManager) {
        // Two listeners, so that when one removes itself mid-dispatch another is still left to be
        // called.
        for (int i = 0; i < 2; i++) {
            displayManager.registerBacklightEventListener(new BacklightEventListener() {
                @Override
                public void onBacklightModeChanged(LeiaDisplayManager.BacklightMode newMode) {
                    displayManager.deregisterBacklightEventListener(this);
                }

                @Override
                public void onBacklightDisableReasonChanged(Set<BacklightDisableReason> disableReasonSet) {
                }
            });
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the device's platform version and drops the manager that LeiaSDK cached. */
    protected static LeiaDisplayManager displayManagerOn(int platformVersion) throws Exception {
        // The property is read when LeiaSDK builds a manager.
        System.setProperty("lights.platform", String.valueOf(platformVersion));
        // LeiaSDK caches its manager in this static field. Clearing it makes the next lookup build
        // a manager for the new version. The field name must match LeiaSDK's own.
        Field cached = LeiaSDK.class.getDeclaredField("sLeiaDisplayManager");
        cached.setAccessible(true);
        cached.set(null, null);
        return LeiaSDK.getDisplayManager(app());
    }

    /** The stand-in platform object behind a display manager. */
    @SuppressWarnings("unchecked")
    protected static <T> T device(LeiaDisplayManager displayManager) throws Exception {
        // The field name must match the manager's own. The cast is unchecked, so the caller's type
        // must fit the platform version.
        Field field = displayManager.getClass().getDeclaredField("mLeiaLightsManager");
        field.setAccessible(true);
        return (T) field.get(displayManager);
    }

    /** Plays the platform's part: a 3D availability broadcast, with disable reasons unless null. */
    protected static void broadcast(String action, String... reasons) {
        Intent intent = new Intent(action);
        // With null, the intent carries no reasons extra at all.
        if (reasons != null) {
            intent.putExtra("com.android.server.lights.DisableReasons", reasons);
        }
        app().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper. Idling lets the receivers run before the
        // caller's asserts.
        ShadowLooper.idleMainLooper();
    }

    protected static void moveAppToBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        // IMPORTANCE_CACHED puts the process out of the foreground, which is what the foreground
        // gate checks.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
    }

    @After
    public void clearPlatformSetting() {
        // The property is global to the JVM, so it is cleared for the next test to set its own.
        System.clearProperty("lights.platform");
    }
}
