/*
 * Tests where setColorProfile stores a colour profile, which depends on the platform version. On
 * versions 3 and 4 it is written to system settings under one key per mode. From version 5 it goes
 * to the platform object behind the display manager and the settings key stays unset. When the app
 * may not write system settings, the call opens the write-settings screen for the app's package
 * instead of writing.
 */
package com.selvaria.android.lights;

import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_2D;
import static com.selvaria.android.lights.LeiaDisplayManager.BacklightMode.MODE_3D;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ColorProfileTest extends PlatformTestCase {

    @Test
    public void upToV4TheProfileIsASystemSetting() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LeiaDisplayManager displayManager = displayManagerOn(4);

        displayManager.setColorProfile(MODE_3D, ColorProfile.PROFILE_3D_BOOST, activity);
        displayManager.setColorProfile(MODE_2D, ColorProfile.PROFILE_2D_D75V, activity);
        // The expected stored values per profile are read back by key; no settings screen is
        // launched when writing is allowed.
        assertEquals(5, Settings.System.getInt(activity.getContentResolver(), "backlight_colormode_3d"));
        assertEquals(2, Settings.System.getInt(activity.getContentResolver(), "backlight_colormode_2d"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutWritePermissionTheUserIsAsked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Denies the write-settings app op for this app's uid and package before the call is made.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                activity.getOpPackageName(), AppOpsManager.MODE_ERRORED);

        displayManagerOn(3).setColorProfile(MODE_3D, ColorProfile.PROFILE_3D_BOOST, activity);

        // The request appears as the next started activity, aimed at this package; the -1 default
        // for the key shows nothing was written.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        assertEquals(-1, Settings.System.getInt(activity.getContentResolver(), "backlight_colormode_3d", -1));
    }

    @Test
    public void fromV5TheProfileGoesToThePlatform() throws Exception {
        LeiaDisplayManager displayManager = displayManagerOn(5);
        // device reads the manager's platform object by reflection, so the profile it received can
        // be checked against the version-5 enum.
        LeiaLightsManagerV5 device = device(displayManager);

        displayManager.setColorProfile(MODE_2D, ColorProfile.PROFILE_2D_D75S, app());
        assertEquals(LeiaLightsManagerV5.ColorProfile.PROFILE_2D_D75S, device.mColorProfiles.get(LeiaLightsManagerV5.BacklightMode.MODE_2D));
        assertEquals(-1, Settings.System.getInt(app().getContentResolver(), "backlight_colormode_2d", -1));
    }
}
