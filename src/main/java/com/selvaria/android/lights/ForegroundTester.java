/*
 * Reports whether this process counts as foreground or visible, by having ActivityManager fill a
 * new RunningAppProcessInfo for it.
 */
package com.selvaria.android.lights;

import android.app.ActivityManager;

/**
 * Helper class for checking whether the app is in the foreground.
 */
class ForegroundTester {

    private ForegroundTester() {  }

    static boolean checkAppIsInForeground() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        // Visible also counts, so an app that is partly covered still passes.
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

}
