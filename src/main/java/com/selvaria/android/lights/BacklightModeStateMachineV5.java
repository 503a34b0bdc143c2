/*
 * Decides the backlight mode from several inputs and keeps the hardware and the listeners in step
 * with that decision. 3D is chosen only when the app has asked for it, 3D is reported available
 * and the window has focus; otherwise 2D is chosen, and nothing is changed while the app is not in
 * the foreground. Each request, lifecycle or focus call, and broadcast ends in the same update
 * step. That step sets the mode only when it differs and notifies listeners only when the mode
 * read back changes. Disable reasons are kept as a set that broadcasts replace and focus events
 * adjust; listeners hear only of real changes. The first receiver swaps itself for a second once a
 * broadcast carries reasons.
 */
package com.selvaria.android.lights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BacklightModeStateMachineV5 {
    private static final String TAG = BacklightModeStateMachineV5.class.getSimpleName();

    /**
     * Both actions share one filter; the action received sets mIs3dAvailable, and any other action
     * leaves it unchanged.
     */
    private static final String ACTION_3DMODE_AVAILABLE = "com.selvaria.broadcast.3DMODE_ENABLED";
    private static final String ACTION_3DMODE_UNAVAILABLE = "com.selvaria.broadcast.3DMODE_DISABLED";

    /**
     * A HashSet, so registering the same listener twice keeps one entry and notifies it once.
     */
    private final Set<BacklightEventListener> mListeners = new HashSet<>();

    private LeiaLightsManagerV5 mLeiaLightManager;
    private Context mContext;

    // Holder variables for intent filter
    private IntentFilter mFilter;

    // Disable reason capturing
    private Set<BacklightDisableReason> mBacklightDisableReasons;

    // Broadcast management variables
    private boolean mIs3dAvailable;
    /**
     * Assumed focused until the first focus event arrives.
     */
    private boolean mHasFocus = true;
    /**
     * Starts false, so the machine targets 2D until requestBacklightMode asks for MODE_3D.
     */
    private boolean mIs3DRequested;
    /**
     * Seeded from the hardware, so the first update notifies only on a real change.
     */
    private LeiaLightsManagerV5.BacklightMode mLastBacklightMode;

    BacklightModeStateMachineV5(
            Context context,
            LeiaLightsManagerV5 lightsManager) {
        mLeiaLightManager = lightsManager;
        mContext = context;

        mFilter = new IntentFilter();
        mFilter.addAction(ACTION_3DMODE_AVAILABLE);
        mFilter.addAction(ACTION_3DMODE_UNAVAILABLE);
        BroadcastReceiver receiver = new BroadcastReceiverV5();
        context.registerReceiver(receiver, mFilter);
        mBacklightDisableReasons = new HashSet<>();

        //init
        mIs3dAvailable = lightsManager.is3DModeAvailable();
        mLastBacklightMode = mLeiaLightManager.getBacklightMode();
    }

    void requestBacklightMode(LeiaDisplayManager.BacklightMode requestedBacklightMode) {
        // Any mode other than MODE_3D counts as a request for 2D.
        mIs3DRequested = requestedBacklightMode == LeiaDisplayManager.BacklightMode.MODE_3D;

        idempotentUpdateBacklightMode();
    }

    private void idempotentUpdateBacklightDisableReasons(Set<BacklightDisableReason> disableReasons) {
        // Only update and notify if there's a change.
        if (!mBacklightDisableReasons.equals(disableReasons)) {
            mBacklightDisableReasons = new HashSet<>(disableReasons);
            notifyDisableReasonListeners(mBacklightDisableReasons);
        }
    }

    /**
     * You should only access {@code mLeiaLightManager.setBacklightMode()} through here.
     *
     * This updates the mode if the current mode doesn't match what it should be.
     *
     * - reads the Backlight mode and apply decision branch logic
     * - then set the backlight mode
     * - then read the backlight mode again and send event back
     */
    private void idempotentUpdateBacklightMode() {
        // Do nothing while the app isn't in the foreground.
        if (!ForegroundTester.checkAppIsInForeground()) {
            return;
        }

        LeiaLightsManagerV5.BacklightMode targetBacklightMode;

        // For example, requested and available but unfocused gives 2D; regaining focus re-runs
        // this and gives 3D.
        boolean shouldBeIn3DMode = mIs3DRequested && mIs3dAvailable && mHasFocus;
        if (shouldBeIn3DMode) {
            targetBacklightMode = LeiaLightsManagerV5.BacklightMode.MODE_3D;
        } else {
            targetBacklightMode = LeiaLightsManagerV5.BacklightMode.MODE_2D;
        }

        // We change the backlight only if it's different from the current backlight
        LeiaLightsManagerV5.BacklightMode currentBacklightMode = mLeiaLightManager.getBacklightMode();
        if (currentBacklightMode != targetBacklightMode) {
            mLeiaLightManager.setBacklightMode(targetBacklightMode);
        }

        // Read back rather than assumed, so listeners hear the mode the hardware reports even if
        // the set did not take effect.
        currentBacklightMode = mLeiaLightManager.getBacklightMode();
        // Notify listeners only when the mode differs from the last one reported.
        if (currentBacklightMode != mLastBacklightMode) {
            mLastBacklightMode = currentBacklightMode;
            // Mapped to the public enum; anything other than MODE_3D is reported as MODE_2D.
            notifyModeListeners(currentBacklightMode == LeiaLightsManagerV5.BacklightMode.MODE_3D
                    ? LeiaDisplayManager.BacklightMode.MODE_3D
                    : LeiaDisplayManager.BacklightMode.MODE_2D);
        }
    }

    void registerBacklightEventListener(BacklightEventListener listener) {
        mListeners.add(listener);
    }

    void deregisterBacklightEventListener(BacklightEventListener listener) {
        mListeners.remove(listener);
    }

    void onPause() {
        // The mode is settled before the reasons change, so any mode event reaches listeners
        // first. mHasFocus is not changed here.
        idempotentUpdateBacklightMode();

        // Add the focus-changing reason
        Set<BacklightDisableReason> newDisableReasons = new HashSet<>(mBacklightDisableReasons);
        newDisableReasons.add(BacklightDisableReason.FOCUS_CHANGED);
        idempotentUpdateBacklightDisableReasons(newDisableReasons);
    }

    void onResume() {
        idempotentUpdateBacklightMode();

        // Remove the focus-changing reason
        Set<BacklightDisableReason> newDisableReasons = new HashSet<>(mBacklightDisableReasons);
        newDisableReasons.remove(BacklightDisableReason.FOCUS_CHANGED);
        idempotentUpdateBacklightDisableReasons(newDisableReasons);
    }

    void onWindowFocusedChanged(boolean hasFocus) {
        // Stored before the update, so the 3D decision sees the new focus state.
        mHasFocus = hasFocus;

        idempotentUpdateBacklightMode();

        // Add or remove the focus-changing reason
        Set<BacklightDisableReason> newDisableReasons= new HashSet<>(mBacklightDisableReasons);
        if (hasFocus) {
            newDisableReasons.remove(BacklightDisableReason.FOCUS_CHANGED);
        } else {
            newDisableReasons.add(BacklightDisableReason.FOCUS_CHANGED);
        }

        idempotentUpdateBacklightDisableReasons(newDisableReasons);
    }

    private void notifyModeListeners(LeiaDisplayManager.BacklightMode mode) {
        // Iterates a copy, so a listener may register or deregister during its callback without a
        // ConcurrentModificationException.
        for (BacklightEventListener listener : new HashSet<>(mListeners)) {
            if (listener != null) {
                listener.onBacklightModeChanged(mode);
            }
        }
    }

    private void notifyDisableReasonListeners(Set<BacklightDisableReason> newDisableReasonSet) {
        for (BacklightEventListener listener : new HashSet<>(mListeners)) {
            if (listener != null) {
                // Each listener gets its own copy, so changing it can't affect other listeners or
                // the stored reasons.
                Set<BacklightDisableReason> updatedDisableReasonSet = new HashSet<>(newDisableReasonSet);

                listener.onBacklightDisableReasonChanged(updatedDisableReasonSet);
            }
        }
    }

    /**
     * Used once a broadcast carrying disable reasons has been seen; replaces BroadcastReceiverV5.
     */
    protected class BroadcastReceiverV6 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_3DMODE_UNAVAILABLE.equals(action)) {
                mIs3dAvailable = false;
            } else if (ACTION_3DMODE_AVAILABLE.equals(action)) {
                mIs3dAvailable = true;
            }

            // The mode is updated from the new availability before the reasons are read.
            idempotentUpdateBacklightMode();

            Bundle extra = intent.getExtras();
            // Starts empty, so a broadcast without the extra clears every reason, including a
            // FOCUS_CHANGED added by onPause or a focus loss.
            Set<BacklightDisableReason> newDisableReasonSet = new HashSet<>();

            if (extra != null) {
                String [] disableReasonStringArray = extra.getStringArray("com.android.server.lights.DisableReasons");

                if (disableReasonStringArray != null) {
                    for (String reasonString : disableReasonStringArray) {
                        try {
                            // Strings must match the enum constant names exactly; unknown names
                            // are logged and skipped, and the rest are kept.
                            BacklightDisableReason reason = BacklightDisableReason.valueOf(reasonString);

                            newDisableReasonSet.add(reason);
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "Unknown disable reason '" + reasonString + "' caused exception: " + e);
                        }
                    }
                }
            }
            idempotentUpdateBacklightDisableReasons(newDisableReasonSet);
        }
    }

    /**
     * Handles broadcasts until one carries disable reasons, then replaces itself with a
     * BroadcastReceiverV6.
     */
    protected class BroadcastReceiverV5 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extra = intent.getExtras();

            // If we just received valid information, then replace this broadcast receiver with the
            // newer broadcast receiver, then process it
            if (extra != null && extra.containsKey("com.android.server.lights.DisableReasons")) {
                // Unregisters itself, registers the V6 receiver with the same filter, then hands
                // it this intent, so the broadcast that caused the swap is still handled.
                mContext.unregisterReceiver(this);

                BroadcastReceiver receiver = new BroadcastReceiverV6();

                mContext.registerReceiver(receiver, mFilter);

                receiver.onReceive(context, intent);
            } else {
                // Without the reasons extra, only availability and the mode are updated; the
                // stored reasons are left as they are.
                String action = intent.getAction();

                if (ACTION_3DMODE_UNAVAILABLE.equals(action)) {
                    mIs3dAvailable = false;
                } else if (ACTION_3DMODE_AVAILABLE.equals(action)) {
                    mIs3dAvailable = true;
                }

                idempotentUpdateBacklightMode();
            }
        }
    }
}
