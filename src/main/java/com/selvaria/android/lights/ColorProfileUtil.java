/*
 * Writes a color profile's system code into a system setting chosen by the backlight mode, with
 * separate keys for 2D and 3D. When the app may not write system settings, it opens the screen
 * where the user can grant that access instead, and stores nothing on that call.
 */
package com.selvaria.android.lights;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

class ColorProfileUtil {
    private ColorProfileUtil() { }

    static void setColorProfile(
            LeiaDisplayManager.BacklightMode backlightMode,
            ColorProfile colorProfile,
            Context context
    ) {
        // The permission check runs before the mode check, so without write access nothing is
        // stored and even a null mode is not rejected; the caller must call again once access is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } else if (backlightMode == LeiaDisplayManager.BacklightMode.MODE_2D) {
            set2DColorProfile(context, colorProfile);
        } else if (backlightMode == LeiaDisplayManager.BacklightMode.MODE_3D) {
            set3DColorProfile(context, colorProfile);
        } else {
            throw new IllegalArgumentException("Unexpected backlight mode " + backlightMode);
        }
    }


    private static void set2DColorProfile(Context context, ColorProfile profile) {
        ContentResolver contentResolver = context.getContentResolver();
        // Stores the enum's mSystemCode, so PROFILE_2D_EVT1 writes 4 under the 2D key;
        // set3DColorProfile does the same under the 3D key.
        Settings.System.putInt(
                contentResolver,
                "backlight_colormode_2d",
                profile.mSystemCode);

    }

    private static void set3DColorProfile(Context context, ColorProfile profile) {
        ContentResolver contentResolver = context.getContentResolver();
        Settings.System.putInt(
                contentResolver,
                "backlight_colormode_3d",
                profile.mSystemCode);
    }
}
