/*
 * Runs as a Robolectric test that plays the host for the LeiaBacklight plug-in. It builds an
 * activity whose player view holds focus and publishes it as UnityPlayer.currentActivity before
 * start is called. It then calls each plug-in method a game script would and prints the answers,
 * with modes given as the integers 2 and 3. A delayed mode request is followed by moving the main
 * looper's clock forward. Window focus is then taken away and given back through the view root,
 * and finally the activity is torn down and the mode after destroy is printed.
 */
import android.app.Activity;
import android.leia.LeiaBacklight;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Unity host's part for the plug-in, under Robolectric, and prints each answer a game
 * script gets; the Unity stand-in prints each message sent to the game object. Run it with
 * {@code mvn -q test -Dtest=UnityExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        // Unity's activity, whose player view has focus.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        View playerView = new View(activity);
        playerView.setFocusable(true);
        activity.setContentView(playerView);
        playerView.requestFocus();
        // Sets the current focus on the activity's shadow as well, so getCurrentFocus answers the
        // player view.
        shadowOf(activity).setCurrentFocus(playerView);
        UnityPlayer.currentActivity = activity;

        LeiaBacklight.start("LeiaDisplay", true);
        // Idling the main looper lets work queued by start run before instance is read.
        ShadowLooper.idleMainLooper();
        LeiaBacklight backlight = LeiaBacklight.instance;

        System.out.println("getBacklightMode: " + backlight.getBacklightMode());
        backlight.setBacklightMode(2);
        System.out.println("after setBacklightMode(2): " + backlight.getBacklightMode());
        // The second argument is a delay in milliseconds, so the next line prints the mode before
        // the delay has run out; only after the clock moves 500 ms on does the request come due.
        backlight.setBacklightMode(3, 500);
        System.out.println("after setBacklightMode(3, 500): " + backlight.getBacklightMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("500 ms later: " + backlight.getBacklightMode());

        System.out.println("getDisplayConfig: " + backlight.getDisplayConfig());
        System.out.println("getSystemDisparityPixels: " + backlight.getSystemDisparityPixels());
        System.out.println("getSystemDisparityPercent: " + backlight.getSystemDisparityPercent());
        // The three values read back as an array through getXYCalibration.
        backlight.setXYCalibration(0, 3, -2);
        System.out.println("after setXYCalibration(0, 3, -2): " + Arrays.toString(backlight.getXYCalibration()));
        // The first argument names the mode whose pair of ratios is set; getRatio then prints a
        // pair of floats.
        backlight.setBacklightSettings(2, 0.9f, 0.2f);
        System.out.println("after setBacklightSettings(2, 0.9, 0.2): " + Arrays.toString(backlight.getRatio()));
        backlight.setBrightnessLevel(120);
        System.out.println("setBrightnessLevel(120) sent");

        // Reaches the window's view root to deliver focus changes as the window manager would.
        // Each change is followed by idling so its effect is applied before the mode is read.
        ShadowViewRootImpl viewRoot = Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl());
        viewRoot.callWindowFocusChanged(false);
        ShadowLooper.idleMainLooper();
        System.out.println("after losing focus: " + backlight.getBacklightMode());
        viewRoot.callWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        System.out.println("after regaining focus: " + backlight.getBacklightMode());

        // Walks the lifecycle through pause, stop and destroy in that order; the tests expect
        // destroy to leave the device in 2D.
        controller.pause().stop().destroy();
        System.out.println("after destroy: " + backlight.getBacklightMode());
    }
}
