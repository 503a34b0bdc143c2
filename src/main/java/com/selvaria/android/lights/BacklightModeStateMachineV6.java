package com.selvaria.android.lights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class for updating the state of the 2D/3D backlight mode.
 * This should only be instantiated and used by the {@link LeiaDisplayManagerV6Impl} class.
 */
public class BacklightModeStateMachineV6 {
    /**
     * Used only as the tag for debug logging of disable reasons that cannot be parsed.
     */
    private static final String TAG = BacklightModeStateMachineV6.class.getSimpleName();

    private static final String ACTION_3DMODE_AVAILABLE =
            "com.selvaria.broadcast.3DMODE_ENABLED";
    private static final String ACTION_3DMODE_UNAVAILABLE =
            "com.selvaria.broadcast.3DMODE_DISABLED";

    /**
     * A HashSet, so registering the same listener twice keeps one entry and notifies it once; a
     * null entry is accepted and skipped when notifying.
     */
    private final Set<BacklightEventListener> mListeners = new HashSet<>();

    private LeiaLightsManagerV6 mLeiaLightManager;
    /**
     * Cached from the manager at construction and afterwards changed only by the 3D mode
     * broadcasts.
     */
    private boolean mIs3dAvailable;
    /**
     * Replaced with a fresh copy on every change, so a set handed out to listeners is never this
     * instance.
     */
    private Set<BacklightDisableReason> mBacklightDisableReasons;
    /**
     * Starts true so that a 3D request can take effect before the first focus callback arrives.
     */
    private boolean mHasFocus = true;
    private boolean mIs3DRequested;
    /**
     * Last mode seen, so listeners hear only real transitions; it is seeded from the manager, so
     * construction itself never fires a callback.
     */
    private LeiaLightsManagerV6.BacklightMode mLastBacklightMode;

    /**
     * Creates a new instance of this class.
     */
    BacklightModeStateMachineV6(Context context, LeiaLightsManagerV6 leiaLightsManager) {
        mLeiaLightManager = leiaLightsManager;

        // Register a receiver for detecting when to enable/disable 3D mode.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_3DMODE_AVAILABLE);
        filter.addAction(ACTION_3DMODE_UNAVAILABLE);
        // The receiver is registered and never unregistered here, so it lives as long as the
        // context keeps it.
        context.registerReceiver(new BroadcastReceiverV6(), filter);

        mBacklightDisableReasons = new HashSet<>();
        // The fallback reason is a bitmask; each set bit that matches a BacklightDisableReason
        // value becomes one entry in the set.
        int backlightDisableReasonsBitmask = mLeiaLightManager.get2dFallbackReason();
        populateDisableReasonsSet(backlightDisableReasonsBitmask);
        mIs3dAvailable = leiaLightsManager.is3DModeAvailable();
        mLastBacklightMode = mLeiaLightManager.getBacklightMode();
    }

    /**
     * Set the requested state for the backlight.
     * @param requestedBacklightMode The {@link LeiaDisplayManager.BacklightMode} to switch to.
     */
    void requestBacklightMode(
            LeiaDisplayManager.BacklightMode requestedBacklightMode){
        // Any mode other than MODE_3D, including null, counts as a 2D request.
        mIs3DRequested = requestedBacklightMode == LeiaDisplayManager.BacklightMode.MODE_3D;
        idempotentUpdateBacklightMode();
    }

    /**
     * Replace the current set of disable reasons if it differs from the given one,
     * and notify listeners about the change.
     */
    private void idempotentUpdateBacklightDisableReasons(Set<BacklightDisableReason> newReasons) {
        // Set equality ignores order, so a repeated broadcast with the same reasons sends no
        // callback.
        if (!mBacklightDisableReasons.equals(newReasons)) {
            mBacklightDisableReasons = new HashSet<>(newReasons);
            notifyDisableReasonListeners(mBacklightDisableReasons);
        }
    }

    /**
     * Try to set the current 2D/3D backlight mode based on the requested mode, 3D availability
     * and window focus, provided the app is in the foreground.  Listeners are notified when
     * the resulting mode differs from the last one seen.
     */
    private void idempotentUpdateBacklightMode() {
        // While the app is in the background, nothing is set and nobody is notified; requests and
        // focus changes are only recorded in the fields.
        if (ForegroundTester.checkAppIsInForeground()) {
            // Backlight events can only be valid if app is in the foreground.

            LeiaLightsManagerV6.BacklightMode targetBacklightMode;
            // 3D only when all three hold: requested, available and focused. Losing any one of
            // them forces 2D.
            if (mIs3DRequested && mIs3dAvailable && mHasFocus) {
                targetBacklightMode = LeiaLightsManagerV6.BacklightMode.MODE_3D;
            } else {
                targetBacklightMode = LeiaLightsManagerV6.BacklightMode.MODE_2D;
            }
            // Avoids redundant writes to the hardware when the mode already matches.
            if (mLeiaLightManager.getBacklightMode() != targetBacklightMode) {
                mLeiaLightManager.setBacklightMode(targetBacklightMode);
            }

            // The mode is read back rather than assumed, so listeners get what the manager
            // reports, even if the set did not take effect.
            LeiaLightsManagerV6.BacklightMode currentBacklightMode = mLeiaLightManager.getBacklightMode();
            if (currentBacklightMode != mLastBacklightMode) {
                mLastBacklightMode = currentBacklightMode;
                notifyModeListeners(currentBacklightMode == LeiaLightsManagerV6.BacklightMode.MODE_3D ?
                        LeiaDisplayManager.BacklightMode.MODE_3D : LeiaDisplayManager.BacklightMode.MODE_2D);
            }
        }
    }

    void registerBacklightEventListener(BacklightEventListener backlightEventListener) {
        // Adding happens before the immediate callback, so a listener already present is still
        // sent the current reasons.
        mListeners.add(backlightEventListener);

        // Immediately fire callback for the newly added listener.
        if (!mBacklightDisableReasons.isEmpty() && backlightEventListener != null) {
            // Nothing is sent when the set is empty; a new listener cannot tell "no reasons" from
            // "not told yet".
            Set<BacklightDisableReason> r = new HashSet<>(mBacklightDisableReasons);
            backlightEventListener.onBacklightDisableReasonChanged(r);
        }
    }

    void deregisterBacklightEventListener(BacklightEventListener backlightEventListener) {
        mListeners.remove(backlightEventListener);
    }

    void onPause() {
        // Re-evaluate the backlight mode and add FOCUS_CHANGED to the disable reasons.
        idempotentUpdateBacklightMode();
        // Work on a copy, so the comparison in idempotentUpdateBacklightDisableReasons still sees
        // the old set.
        Set<BacklightDisableReason> newReasons = new HashSet<>(mBacklightDisableReasons);
        newReasons.add(BacklightDisableReason.FOCUS_CHANGED);
        idempotentUpdateBacklightDisableReasons(newReasons);
    }

    void onResume() {
        // Re-evaluate the backlight mode and remove FOCUS_CHANGED from the disable reasons.
        idempotentUpdateBacklightMode();
        Set<BacklightDisableReason> newReasons = new HashSet<>(mBacklightDisableReasons);
        newReasons.remove(BacklightDisableReason.FOCUS_CHANGED);
        idempotentUpdateBacklightDisableReasons(newReasons);
    }

    void onWindowFocusedChanged(boolean hasFocus) {
        // Stored before re-evaluating, so the new focus value decides the target mode.
        mHasFocus = hasFocus;
        idempotentUpdateBacklightMode();
        // FOCUS_CHANGED is a disable reason exactly while the window has no focus.
        Set<BacklightDisableReason> newReasons = new HashSet<>(mBacklightDisableReasons);
        if (hasFocus) {
            newReasons.remove(BacklightDisableReason.FOCUS_CHANGED);
        } else {
            newReasons.add(BacklightDisableReason.FOCUS_CHANGED);
        }
        idempotentUpdateBacklightDisableReasons(newReasons);
    }

    private void populateDisableReasonsSet(int bitmask) {
        for (BacklightDisableReason r : BacklightDisableReason.values()) {
            // A reason whose value shares any bit with the mask is included.
            if ((r.getVal() & bitmask) != 0) {
                mBacklightDisableReasons.add(r);
            }
        }
    }

    private void notifyModeListeners(LeiaDisplayManager.BacklightMode backlightMode) {
        for (BacklightEventListener listener : new HashSet<>(mListeners)) {
            if (listener != null) {
                listener.onBacklightModeChanged(backlightMode);
            }
        }
    }

    private void notifyDisableReasonListeners(Set<BacklightDisableReason> disableReasons) {
        for (BacklightEventListener listener : new HashSet<>(mListeners)) {
            if (listener != null) {
                // Each listener gets its own copy, so one listener changing its set cannot affect
                // another.
                Set<BacklightDisableReason> r = new HashSet<>(disableReasons);
                listener.onBacklightDisableReasonChanged(r);
            }
        }
    }

    /**
     * Listens for broadcast updates to the backlight mode.
     */
    protected class BroadcastReceiverV6 extends BroadcastReceiver {
        /** {@inheritDoc}. */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Update cached value for whether 3D mode is available.
            String action = intent.getAction();
            // Any other action leaves availability unchanged but still triggers re-evaluation
            // below.
            if (ACTION_3DMODE_UNAVAILABLE.equals(action)) {
                mIs3dAvailable = false;
            }
            if (ACTION_3DMODE_AVAILABLE.equals(action)) {
                mIs3dAvailable = true;
            }

            // Trigger an update of the backlight mode.
            idempotentUpdateBacklightMode();

            // Collect the disable reasons sent with the broadcast.
            Bundle extra = intent.getExtras();
            // A broadcast without the reasons extra yields an empty set, which clears every
            // current reason, including FOCUS_CHANGED.
            Set<BacklightDisableReason> disableReasons = new HashSet<>();
            if (extra != null) {
                String[] reasonStrings = extra.getStringArray(
                        "com.android.server.lights.DisableReasons"
                );
                if (reasonStrings != null) {
                    for (String reasonString : reasonStrings) {
                        try {
                            // valueOf is case-sensitive and throws on unknown names; those entries
                            // are logged and skipped instead of dropping the whole broadcast.
                            BacklightDisableReason r = BacklightDisableReason.valueOf(reasonString);
                            disableReasons.add(r);
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, ("Unknown disable reason '" + reasonString + "' caused " +
                                    "exception: " + e));
                        }
                    }
                }
            }
            idempotentUpdateBacklightDisableReasons(disableReasons);
        }
    }

}
