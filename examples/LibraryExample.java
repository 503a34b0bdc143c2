/*
 * Runs as a Robolectric test that acts as an app. It obtains the display manager through LeiaSDK,
 * prints its version and config, and registers a listener that prints each mode and disable-reason
 * change. It then asks for 3D, sends the 3D-disabled broadcast with an OVERHEAT reason, and prints
 * the mode again. After that, whether or not a manager was found, it prints SimpleDisplayQuery's
 * answers for portrait and then landscape. The printed output is the result; nothing is asserted.
 */
import android.content.Context;
import android.content.Intent;

import com.selvaria.android.lights.BacklightDisableReason;
import com.selvaria.android.lights.BacklightEventListener;
import com.selvaria.android.lights.LeiaDisplayManager;
import com.selvaria.android.lights.LeiaSDK;
import com.selvaria.android.lights.SimpleDisplayQuery;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays an app's part on the stand-in device, under Robolectric, and prints what the library
 * answers. Run it with {@code mvn -q test -Dtest=LibraryExample}; add {@code -Dlights.platform=5}
 * (or 6, 4, 3, 2) for an older device.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        LeiaDisplayManager displayManager = LeiaSDK.getDisplayManager(context);
        // A null manager means the device offers no display platform; only the SimpleDisplayQuery
        // part below then runs.
        if (displayManager == null) {
            System.out.println("No display platform on this device.");
        } else {
            System.out.println("Platform version: " + displayManager.getPlatformVersion());
            System.out.println(displayManager.getDisplayConfig());

            // The listener is registered before the request, so it prints the switch to 3D as well
            // as the later fall back to 2D with its reason set.
            displayManager.registerBacklightEventListener(new BacklightEventListener() {
                @Override
                public void onBacklightModeChanged(LeiaDisplayManager.BacklightMode newMode) {
                    System.out.println("Listener heard the mode change to " + newMode);
                }

                @Override
                public void onBacklightDisableReasonChanged(Set<BacklightDisableReason> disableReasonSet) {
                    System.out.println("Listener heard the disable reasons " + disableReasonSet);
                }
            });
            displayManager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
            // Read right after the request, so this shows whether the request took effect at once.
            System.out.println("Mode after asking for 3D: " + displayManager.getBacklightMode());

            // The platform's part: 3D is no longer available, because the device overheats.
            context.sendBroadcast(new Intent("com.selvaria.broadcast.3DMODE_DISABLED")
                    .putExtra("com.android.server.lights.DisableReasons", new String[]{"OVERHEAT"}));
            // Runs the queued main-looper work so the broadcast reaches its receiver; without it
            // the next line would still read the mode from before the broadcast.
            ShadowLooper.idleMainLooper();
            System.out.println("Mode after 3DMODE_DISABLED: " + displayManager.getBacklightMode());
        }

        SimpleDisplayQuery query = new SimpleDisplayQuery(context);
        // Each query method takes the orientation as a flag, so the loop prints the portrait row
        // first and the landscape row second; the system disparity is printed the same way in both
        // rows, since it takes no flag.
        for (boolean portrait : new boolean[]{true, false}) {
            System.out.println((portrait ? "Portrait" : "Landscape")
                    + ": screen " + Arrays.toString(query.getScreenResolution(portrait))
                    + ", views " + Arrays.toString(query.getNumAvailableViews(portrait))
                    + ", view resolution " + Arrays.toString(query.getViewResolution(portrait))
                    + ", alignment offset " + query.getAlignmentOffset(portrait)
                    + ", view sharpening " + Arrays.toString(query.getViewSharpening(portrait))
                    + ", system disparity " + query.getSystemDisparity());
        }
    }
}
