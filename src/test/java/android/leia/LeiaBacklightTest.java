/*
 * Tests the LeiaBacklight plug-in on a platform-7 device. Before each test, the plug-in singleton
 * is cleared, a fresh activity with its player view set as current focus becomes
 * UnityPlayer.currentActivity, and System.out is captured. That capture lets the messages sent to
 * the game object be read back. Each test starts the plug-in through start and drives it through
 * its setters, focus changes or the activity lifecycle. It then checks both the mode numbers the
 * plug-in answers and the ordered list of printed lines that begin with the message prefix.
 */
package android.leia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.selvaria.android.lights.LeiaDisplayManager;
import com.selvaria.android.lights.PlatformTestCase;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Unity's part: its activity with the focused player view, and the messages the game object gets. */
public class LeiaBacklightTest extends PlatformTestCase {
    /**
     * Exact lines expected for a mode change; they must match what UnityPlayer prints, prefix and
     * game-object name included.
     */
    private static final String MODE_3D = "Unity message to LeiaDisplay.BacklightModeChanged: 3D";
    private static final String MODE_2D = "Unity message to LeiaDisplay.BacklightModeChanged: 2D";

    /**
     * Collects everything printed during a test; System.out points at it from openUnityActivity
     * until restoreStdout puts the original stream back.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<Activity> controller;
    private LeiaDisplayManager displayManager;

    @Before
    public void openUnityActivity() throws Exception {
        displayManager = displayManagerOn(7);
        // Cleared so that the instance read after start belongs to this test and not to an earlier
        // one.
        LeiaBacklight.instance = null;
        controller = Robolectric.buildActivity(Activity.class).setup();
        View playerView = new View(controller.get());
        controller.get().setContentView(playerView);
        shadowOf(controller.get()).setCurrentFocus(playerView);
        UnityPlayer.currentActivity = controller.get();
        stdout = System.out;
        // Autoflush is on, so each println lands in the buffer at once and unityMessages sees it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    /**
     * Idles the main looper before reading instance, so work queued by start, including a switch
     * to 3D when asked for, has run and printed its message.
     */
    private LeiaBacklight start(boolean switchTo3DAtStart) {
        LeiaBacklight.start("LeiaDisplay", switchTo3DAtStart);
        ShadowLooper.idleMainLooper();
        return LeiaBacklight.instance;
    }

    private List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Keeps only lines with the message prefix, in printed order, so other output does not
        // disturb the list comparisons.
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("Unity message to ")) {
                messages.add(line);
            }
        }
        return messages;
    }

    @Test
    public void startAttachesTheFragmentAndModeChangesReachTheGameObject() {
        // Started without 3D, the mode is 2 and no message is printed, since nothing changed.
        LeiaBacklight backlight = start(false);
        assertSame(backlight, controller.get().getFragmentManager().findFragmentByTag(LeiaBacklight.TAG));
        assertEquals(2, backlight.getBacklightMode());
        assertEquals(Collections.emptyList(), unityMessages());

        // Each actual change prints one message, in order: 3D then 2D.
        backlight.setBacklightMode(3);
        backlight.setBacklightMode(2);
        assertEquals(Arrays.asList(MODE_3D, MODE_2D), unityMessages());
    }

    @Test
    public void switchTo3DAtStart() {
        assertEquals(3, start(true).getBacklightMode());
        assertEquals(Collections.singletonList(MODE_3D), unityMessages());
    }

    @Test
    public void calibrationAndBacklightSettingsReachTheDevice() {
        LeiaBacklight backlight = start(false);

        // The first value passed is 7 yet 0 reads back; the other two come back as given.
        backlight.setXYCalibration(7, 3, -2);
        assertArrayEquals(new int[]{0, 3, -2}, backlight.getXYCalibration());
        backlight.setBacklightSettings(2, 0.9f, 0.2f);
        assertArrayEquals(new float[]{0.9f, 0.2f}, backlight.getRatio(), 0f);
        // Settings for mode 3 are checked on the display manager's MODE_3D ratios, which shows the
        // plug-in's number 3 lands on MODE_3D.
        backlight.setBacklightSettings(3, 0.1f, 0.8f);
        assertArrayEquals(new float[]{0.1f, 0.8f},
                displayManager.getBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_3D), 0f);
    }

    @Test
    public void focusLossLeaves3DUntilFocusReturns() {
        LeiaBacklight backlight = start(true);
        ShadowViewRootImpl viewRoot =
                Shadow.extract(controller.get().getWindow().getDecorView().getViewRootImpl());

        // Losing focus drops to 2D and regaining it restores 3D, because the 3D request stays in
        // place; with the start message that makes three messages.
        viewRoot.callWindowFocusChanged(false);
        ShadowLooper.idleMainLooper();
        assertEquals(2, backlight.getBacklightMode());
        viewRoot.callWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        assertEquals(3, backlight.getBacklightMode());
        assertEquals(Arrays.asList(MODE_3D, MODE_2D, MODE_3D), unityMessages());
    }

    @Test
    public void focusChangesReachTheDeviceWithNoFocusedView() {
        // Clears the current focus to check that window focus changes still reach the device when
        // no view holds focus.
        shadowOf(controller.get()).setCurrentFocus(null);
        LeiaBacklight backlight = start(true);

        Shadow.<ShadowViewRootImpl>extract(controller.get().getWindow().getDecorView().getViewRootImpl())
                .callWindowFocusChanged(false);
        ShadowLooper.idleMainLooper();
        assertEquals(2, backlight.getBacklightMode());
    }

    @Test
    public void withoutPlatformThePlugInLivesIn2D() throws Exception {
        // Platform 2 yields no display manager. start(true) then answers 2, and no lifecycle step
        // prints a message.
        displayManagerOn(2);
        LeiaBacklight backlight = start(true);

        assertEquals(2, backlight.getBacklightMode());
        controller.pause().resume().pause().stop().destroy();
        assertEquals(Collections.emptyList(), unityMessages());
    }

    @Test
    public void destroyLeaves2D() {
        start(true);
        // Destroy returns the device to MODE_2D, read from the display manager directly, and the
        // game object hears 2D.
        controller.pause().stop().destroy();

        assertEquals(LeiaDisplayManager.BacklightMode.MODE_2D, displayManager.getBacklightMode());
        assertEquals(Arrays.asList(MODE_3D, MODE_2D), unityMessages());
    }
}
