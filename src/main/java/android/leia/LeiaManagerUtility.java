/*
 * Wraps the vendor display manager behind null checks and int mode codes, where 2 means 2D and any
 * other value means 3D. The constructor fetches the manager once. Most calls forward to it;
 * several catch and log errors and fall back to defaults such as mode 2, ratios {1, 0} or zero
 * calibration. mBacklightMode holds the last requested mode and links the immediate setter to the
 * delayed one, whose pending request runs only if no other mode was requested in the meantime.
 * Lifecycle and focus calls go straight through so the manager can track the app's visibility.
 */
package android.leia;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.selvaria.android.lights.BacklightEventListener;
import com.selvaria.android.lights.DisplayConfig;
import com.selvaria.android.lights.LeiaDisplayManager;
import com.selvaria.android.lights.LeiaSDK;

public class LeiaManagerUtility {

    public static final String TAG = "LeiaManagerUtility";

    /**
     * Last requested mode code, written by both setters and by startup; the delayed setter
     * compares against it to drop stale requests.
     */
    public int mBacklightMode;

    private Context mContext;
    private LeiaDisplayManager mLeiaDisplayManager;

    // for internal test/debug
    private static boolean mSwitchTo3DAtStart = false;
    /**
     * The display manager may be null. Then the getters give fallback values and the other methods
     * do nothing, except getDisplayConfig and the disparity methods, which throw.
     */
    public LeiaManagerUtility(Context context ) {
        mLeiaDisplayManager = LeiaSDK.getDisplayManager(context);
        mContext = context;

        if (mLeiaDisplayManager == null) {
            Log.v(TAG, "failed to aquire LeiaManager from service");
        } else {
            Log.v(TAG, "successfully acquired LeiaManager from system service");
        }

    }

    /**
     * Picks the starting mode from the static flag and requests it. A missing service, method or
     * SDK class is only logged, not thrown.
     */
    public void startup() {
        try {
            if (mSwitchTo3DAtStart) {
                Log.d(TAG, "auto switch");
                setBacklightMode(3);
                mBacklightMode = 3;
            } else {
                Log.d(TAG, "disable auto switch");
                mBacklightMode = 2;
                setBacklightMode(2);
            }
        } catch (Exception | NoSuchMethodError e) {
            Log.e(TAG, "Can't find Leia Backlight Service: " + e);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "Can't find LeiaBacklight Service " + e);

        }
    }

    public void registerBacklightEventListener(BacklightEventListener listener) {
        if (mLeiaDisplayManager != null) {
            mLeiaDisplayManager.registerBacklightEventListener(listener);
        }
    }

    public void deregisterBacklightEventListener(BacklightEventListener listener) {
        if (mLeiaDisplayManager != null) {
            mLeiaDisplayManager.deregisterBacklightEventListener(listener);
        }
    }

    public int getBacklightMode() {
        // Stays 2 when there is no manager or the query throws; every mode other than MODE_2D maps
        // to 3.
        int blmode = 2;

        if (mLeiaDisplayManager != null) {
            try {
                LeiaDisplayManager.BacklightMode mode = mLeiaDisplayManager.getBacklightMode();
                if (mode == LeiaDisplayManager.BacklightMode.MODE_2D) {
                    blmode = 2;
                } else {
                    blmode = 3;
                }
            } catch (Error | Exception e) {
                Log.e(TAG, "getDisplayType error");
            }
        }
        return blmode;
    }

    public void setBacklightMode(int blmode) {
        Log.d(TAG, "setBacklightMode " + blmode);
        // Recorded before the request, so even a failed or manager-less request supersedes any
        // pending delayed one.
        mBacklightMode = blmode;
        if (mLeiaDisplayManager != null) {
            try {
                // For example, 2 requests MODE_2D, while 3, 0 or -1 all request MODE_3D.
                if (blmode == 2) {
                        mLeiaDisplayManager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);

                } else {
                    mLeiaDisplayManager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);

                }
            } catch (Error | Exception e) {
                Log.e(TAG, "requestBacklightMode error" + e.toString());
            }
        }
    }

    public void setBacklightTransition(float lumStart, float lumEnd) {
        if (mLeiaDisplayManager != null) {
            mLeiaDisplayManager.setBacklightTransition(lumStart, lumEnd);
        }
    }

    // Null when there is no manager.
    public String getVersion() {
        if (mLeiaDisplayManager == null) {
            return null;
        }
        return mLeiaDisplayManager.getPlatformVersion();
    }

    public DisplayConfig getDisplayConfig() {
        return mLeiaDisplayManager.getDisplayConfig();

    }



    // return the disparity of the system in pixels
    public float getSystemDisparityPixels() {
        return mLeiaDisplayManager.getDisplayConfig().getSystemDisparity();
    }

    // return the disparity of the system as a fraction of the view height
    public float getSystemDisparityPercent() {
        // Both values are ints, so the cast keeps the division fractional: a disparity of 8 over a
        // view height of 400 gives 0.02.
        int height = mLeiaDisplayManager.getDisplayConfig().getViewResolution().y ;
        int disparity = getDisplayConfig().getSystemDisparity() ;
        return (float) disparity / height;
    }


    public void setBacklightMode(final int blmode, int delayMS) {
        // Set now, not when the delay ends, which is what lets a later call cancel this one.
        mBacklightMode = blmode;
        // The no-argument Handler posts to the calling thread's Looper, so the caller's thread
        // needs one, and the request later runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Skip if a different mode was requested in the meantime.
                if (LeiaManagerUtility.this.mBacklightMode == blmode) {
                    setBacklightMode(blmode);
                }
            }
        }, delayMS);
    }

    public void onResume() {
        if (mLeiaDisplayManager != null) {
            mLeiaDisplayManager.onResume();
        }
    }

    public void onPause() {
        if (mLeiaDisplayManager != null) {
            mLeiaDisplayManager.onPause();
        }
    }


    public void onWindowFocusedChanged(boolean hasFocus) {
        if (mLeiaDisplayManager != null) {
            mLeiaDisplayManager.onWindowFocusedChanged(hasFocus);
        }
    }


    public float[] getRatio() {
        // Returned unchanged without a manager or when the query throws, because the assignment
        // below then never happens.
        float blsettings[] = new float[2];
        blsettings[0] = 1.0f;
        blsettings[1] = 0.0f;

        if (mLeiaDisplayManager != null) {
            try {
                // Always asks for the ratios stored under the 2D mode, whatever the current mode
                // is.
                blsettings = mLeiaDisplayManager.getBacklightRatios( LeiaDisplayManager.BacklightMode.MODE_2D);
            } catch (Exception | Error e) {
                Log.e(TAG, "getRatio Error " + e.toString());
            }
        }
        return blsettings;
    }


    public int getBrightnessLevel(){
        // Same read as in LeiaBacklight, but through the stored context; 0 on failure.
        int brightnessLevel = 0;
        try{
            brightnessLevel = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        }catch (Exception e) {
            Log.e(TAG, "getBrightnessLevel Failed");
        }

        return brightnessLevel;
    }

    public void setBrightnessLevel(int brightnessLevel){
        if (mLeiaDisplayManager != null) {
            try {
                mLeiaDisplayManager.setBrightnessLevel(brightnessLevel);
            } catch (Exception | Error e) {
                Log.e(TAG, "setBacklightSettings error " + e.toString());
            }
        }
    }


    public void setBacklightSettings(int blmode, float ratio2d, float ratio3d) {
        if (mLeiaDisplayManager != null) {
            try {
                // blmode picks the mode the two ratios are stored under, by the same rule as
                // setBacklightMode: 2 or else 3D.
                if (blmode == 2) {
                    mLeiaDisplayManager.setBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_2D, ratio2d, ratio3d);
                } else {
                    mLeiaDisplayManager.setBacklightRatios(LeiaDisplayManager.BacklightMode.MODE_3D, ratio2d, ratio3d);
                }
            } catch (Exception | Error e) {
                Log.e(TAG, "setBacklightSettings error " + e.toString());
            }
        }
    }


    public void setXYCalibration(int linearCal, int leftRightCal, int upDownCal) {
        // The inverse of getXYCalibration: the linear calibration has no counterpart.
        if (mLeiaDisplayManager != null) {
            try {
                mLeiaDisplayManager.setAlignmentOffset(leftRightCal, upDownCal);
            } catch (Exception | Error e) {
                Log.e(TAG, "setXYCalibration error " + e.toString());
            }
        }
    }


    public int[] getXYCalibration() {
        // Index 0 stays 0; indices 1 and 2 take the alignment offset's x and y truncated toward
        // zero, so x = -2.7 gives -2.
        int[] numbers = new int[3];
        numbers[0] = 0;
        numbers[1] = 0;
        numbers[2] = 0;
        if (mLeiaDisplayManager != null) {
            try {
                DisplayConfig.XyPair<Float> offset =  mLeiaDisplayManager.getDisplayConfig().getAlignmentOffset();
                // If reading the offset throws, every entry not yet written stays 0.
                numbers[1] = (int) offset.x.floatValue();
                numbers[2] = (int) offset.y.floatValue();

            } catch (Exception | Error e) {
                Log.e(TAG, "getXYCalibration error " + e.toString());
            }
        }

        return numbers;
    }


}
