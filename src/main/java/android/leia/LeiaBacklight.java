/*
 * Bridges a Unity game to the display's backlight service through a fragment with no UI, added to
 * Unity's current activity. A static start call creates the single instance. Its onCreate builds a
 * LeiaManagerUtility, registers for backlight events and relays the window's focus changes, and
 * the other public methods forward to that utility. Mode changes reported by the service go back
 * to the Unity object named at start as a BacklightModeChanged message carrying "2D" or "3D".
 * Modes cross this boundary as the ints 2 and 3.
 */
package android.leia;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.selvaria.android.lights.BacklightDisableReason;
import com.selvaria.android.lights.BacklightEventListener;
import com.selvaria.android.lights.DisplayConfig;
import com.selvaria.android.lights.LeiaDisplayManager;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

public class LeiaBacklight extends Fragment {
    public static final String TAG = "LeiaBacklight";
    /**
     * Static singleton set by start; once set, later start calls add no further fragment.
     */
    public static LeiaBacklight instance = null;

    /**
     * Read by onCreate, so start stores it before committing the fragment transaction.
     */
    private static boolean mSwitchTo3DAtStart = false;

    /**
     * Volatile so that the write in onCreate is seen by the polling loop in start, whichever
     * threads they run on.
     */
    private volatile boolean mInitialized;

    private LeiaManagerUtility mLeiaManagerUtility;

    /**
     * Target object for every UnitySendMessage call; set only by start.
     */
    String gameObjectName;

    /**
     * Only the first call creates and attaches the fragment; later calls, even with another object
     * name, are ignored. With switchTo3DAtStart, onCreate switches the display to 3D.
     */
    public static void start(String gameObjectName, boolean switchTo3DAtStart) {
        Log.i(TAG, "start, " + gameObjectName);
        if (instance == null) {
            instance = new LeiaBacklight();
            instance.gameObjectName = gameObjectName;
            mSwitchTo3DAtStart = switchTo3DAtStart;
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, TAG).commit();
            // The commit is asynchronous, so this loop waits in 10 ms steps until onCreate sets
            // mInitialized or about 1 s has passed. It returns either way, so a caller can't count
            // on onCreate having run.
            long time = System.currentTimeMillis();
            final long endTime = time + 1000;  // timeout to 1 s
            while (!instance.mInitialized && time < endTime) {
                SystemClock.sleep(10);
                time = System.currentTimeMillis();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLeiaManagerUtility = new LeiaManagerUtility(
                getActivity().getApplicationContext());
        // Set as soon as the utility exists, so start may return before the listener is registered
        // or the 3D switch below is made.
        mInitialized = true;

        // Keeps the instance across activity recreation, so onCreate and onDestroy, and with them
        // the registration and the 2D reset, don't repeat on a configuration change.
        setRetainInstance(true);

        Log.d(TAG, "display sdk version : " + mLeiaManagerUtility.getVersion());

        mLeiaManagerUtility.registerBacklightEventListener(mListener);
        // The flag stored by start turns the display to 3D as soon as the fragment is created.
        if (mSwitchTo3DAtStart) {
            setBacklight3D();
        }

        // The decor view always exists and hears the window's focus changes, whether or not a
        // view has focus.
        UnityPlayer.currentActivity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(
                new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean isFocused) {
                        mLeiaManagerUtility.onWindowFocusedChanged(isFocused);
                    }
                }
        );
    }

    public void onStart() {
        super.onStart();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This fragment has no UI.
        return null;
    }

    public void onResume() {
        super.onResume();
        mLeiaManagerUtility.onResume();
    }

    public void onPause() {
        super.onPause();
        mLeiaManagerUtility.onPause();
    }

    public void onDestroy() {
        super.onDestroy();

        // Returns the display to 2D when the fragment goes away, while the listener is still
        // registered; the listener is removed only after.
        setBacklight2D();

        mLeiaManagerUtility.deregisterBacklightEventListener(mListener);
    }

    public int getBacklightMode(){
        return mLeiaManagerUtility.getBacklightMode();
    }

    /**
     * 2 selects 2D and any other value selects 3D, by the rule in LeiaManagerUtility.
     */
    public void setBacklightMode(int mode){
        mLeiaManagerUtility.setBacklightMode(mode);
    }

    /**
     * The request is dropped if another mode is asked for before delay milliseconds have passed.
     */
    public void setBacklightMode(int mode, int delay){
        mLeiaManagerUtility.setBacklightMode(mode, delay);
    }

    private void setBacklight2D(){
        mLeiaManagerUtility.setBacklightMode(2);
    }

    private void setBacklight3D(){
        mLeiaManagerUtility.setBacklightMode(3);
    }

    public float[] getRatio(){
        return mLeiaManagerUtility.getRatio();
    }

    public void setBacklightSettings(int blmode, float ratio2d, float ratio3d){
        mLeiaManagerUtility.setBacklightSettings(blmode, ratio2d, ratio3d);
    }

    public DisplayConfig getDisplayConfig(){
        return mLeiaManagerUtility.getDisplayConfig();

    }

    public void setBacklightTransition(float lumStart, float lumEnd) {
        mLeiaManagerUtility.setBacklightTransition(lumStart, lumEnd);
    }

    /**
     * Reads the system brightness setting directly rather than through the utility; returns 0 if
     * the read throws.
     */
    public int getBrightnessLevel(){
        int brightnessLevel = 0;
        try{
            brightnessLevel = Settings.System.getInt(getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        }catch (Exception e) {
            Log.e(TAG, "getBrightnessLevel Failed");
        }

        return brightnessLevel;
    }

    public void setBrightnessLevel(int brightnessLevel){
        mLeiaManagerUtility.setBrightnessLevel(brightnessLevel);

    }

    public void setXYCalibration(int linearCal, int leftRightCal, int upDownCal){
        mLeiaManagerUtility.setXYCalibration(linearCal, leftRightCal, upDownCal);
    }

    public int[] getXYCalibration(){
        int[] calibrationInfo = mLeiaManagerUtility.getXYCalibration();
        Log.d("Test", "Calibration from JAR: " + calibrationInfo);
        return calibrationInfo;
    }

    public float getSystemDisparityPercent() {
        return mLeiaManagerUtility.getSystemDisparityPercent();
    }

    public float getSystemDisparityPixels() {
        return mLeiaManagerUtility.getSystemDisparityPixels();
    }

    /**
     * Any mode other than MODE_2D is reported to Unity as "3D"; disable-reason changes are
     * received but ignored.
     */
    private final BacklightEventListener mListener = new BacklightEventListener() {
        @Override
        public void onBacklightModeChanged(LeiaDisplayManager.BacklightMode newMode) {
            if (newMode == LeiaDisplayManager.BacklightMode.MODE_2D) {
                sendUnityMessage("BacklightModeChanged", "2D");
            } else {
                sendUnityMessage("BacklightModeChanged", "3D");
            }
        }

        @Override
        public void onBacklightDisableReasonChanged(Set<BacklightDisableReason> disableReasonSet) {
        }
    };

    /**
     * Unity calls methodName on the object named at start, passing message as its only string
     * argument.
     */
    public void sendUnityMessage(String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
    }
}
