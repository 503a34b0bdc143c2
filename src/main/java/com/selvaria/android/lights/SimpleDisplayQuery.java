package com.selvaria.android.lights;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * This wrapper over the {@link LeiaDisplayManager} provides common display-related parameters
 * for convenience.
 */
public class SimpleDisplayQuery {

  private final LeiaDisplayManager mDisplayManager;
  private final boolean mIsPortraitNativeOrientation;

  public SimpleDisplayQuery(Context context) {
    mDisplayManager = LeiaSDK.getDisplayManager(context);
    // Must run after mDisplayManager is assigned, since it reads the panel resolution; with no
    // display manager the native orientation is taken as landscape.
    mIsPortraitNativeOrientation = isPortraitNativeOrientation();
  }

  /**
   * Returns the view sharpening for the current screen orientation.
   *
   * @return view sharpening
   */
  public float[] getViewSharpening() {
    return getViewSharpening(isCurrentlyInPortraitOrientation());
  }

  /**
   * Returns the view sharpening for the given screen orientation.
   *
   * @param is_portrait true means portrait orientation, false means landscape orientation
   * @return view sharpening
   */
  public float[] getViewSharpening(boolean is_portrait) {
    final float[] sharpening;
    if (mDisplayManager == null) {
      // Without a display manager two zero coefficients are returned; otherwise the length is
      // whatever the config list holds.
      sharpening = new float[]{0, 0};
    } else {
      final DisplayConfig c = mDisplayManager.getDisplayConfig();
      final List<Float> sharpenings;
      // The config stores coefficients keyed to the panel: x holds those for the native
      // orientation, y those for the rotated one, so the flag picks a set rather than an axis.
      if (doesCurrentOrientationMatchNativeOrientation(is_portrait)) {
        sharpenings = c.getViewSharpeningCoefficients().x;
      } else {
        sharpenings = c.getViewSharpeningCoefficients().y;
      }
      // The boxed Float list is unboxed one entry at a time into a new array, so callers may
      // modify the result without touching the config.
      final int NUM_COEFFICIENTS = sharpenings.size();
      sharpening = new float[NUM_COEFFICIENTS];
      for (int si = 0; si < NUM_COEFFICIENTS; ++si) {
        sharpening[si] = sharpenings.get(si);
      }
    }
    return sharpening;
  }

  /**
   * Returns the alignment offset for the current screen orientation.
   *
   * @return alignment offset
   */
  public float getAlignmentOffset() {
    return getAlignmentOffset(isCurrentlyInPortraitOrientation());
  }

  /**
   * Returns the alignment offset for the given screen orientation.
   *
   * @param is_portrait true means portrait orientation, false means landscape orientation
   * @return alignment offset
   */
  public float getAlignmentOffset(boolean is_portrait) {
    final float alignment_offset;
    if (mDisplayManager == null) {
      alignment_offset = 0.f;
    } else {
      final DisplayConfig c = mDisplayManager.getDisplayConfig();
      // As with sharpening, x is the offset for the native orientation and y for the rotated one.
      if (doesCurrentOrientationMatchNativeOrientation(is_portrait)) {
        alignment_offset = c.getAlignmentOffset().x;
      } else {
        alignment_offset = c.getAlignmentOffset().y;
      }
    }
    return alignment_offset;
  }

  /**
   * Returns base disparity of the system.
   *
   * @return disparity
   */
  public int getSystemDisparity() {
    final int disparity;
    if (mDisplayManager == null) {
      disparity = 0;
    } else {
      final DisplayConfig c = mDisplayManager.getDisplayConfig();
      disparity = c.getSystemDisparity();
    }
    return disparity;
  }

  /**
   * Returns the screen resolution for the current orientation.
   *
   * @return screen resolution
   */
  public int[] getScreenResolution() {
    return getScreenResolution(isCurrentlyInPortraitOrientation());
  }

  /**
   * Returns the screen resolution for the given orientation.
   *
   * @param is_portrait true means portrait orientation, false means landscape orientation
   * @return screen resolution
   */
  public int[]getScreenResolution(boolean is_portrait) {
    // Zero width and height remain when there is no display manager.
    final int[] resolution = {0, 0};
    if (mDisplayManager != null) {
      final DisplayConfig c = mDisplayManager.getDisplayConfig();
      if (doesCurrentOrientationMatchNativeOrientation(is_portrait)) {
        resolution[0] = c.getPanelResolution().x;
        resolution[1] = c.getPanelResolution().y;
      } else {
        // Rotated away from native, the panel's width and height swap, e.g. a 2560x1600 panel
        // reports {1600, 2560}.
        resolution[1] = c.getPanelResolution().x;
        resolution[0] = c.getPanelResolution().y;
      }
    }
    return resolution;
  }

  /**
   * Returns the number of views available for the current orientation.
   *
   * @return number of views available
   */
  public int[] getNumAvailableViews() {
    return getNumAvailableViews(isCurrentlyInPortraitOrientation());
  }

  /**
   * Returns the number of views available for the given orientation.
   *
   * @param is_portrait true means portrait orientation, false means landscape orientation
   * @return number of views available
   */
  public int[] getNumAvailableViews(boolean is_portrait) {
    final int[] dims = {0, 0};
    if (mDisplayManager != null) {
      final DisplayConfig c = mDisplayManager.getDisplayConfig();
      if (doesCurrentOrientationMatchNativeOrientation(is_portrait)) {
        dims[0] = c.getNumViews().x;
        dims[1] = c.getNumViews().y;
      } else {
        // Rotated away from native, the view grid's columns and rows swap in the same way as the
        // resolution.
        dims[1] = c.getNumViews().x;
        dims[0] = c.getNumViews().y;
      }
    }
    return dims;
  }

  /**
   * Returns the view resolution for the current orientation.
   *
   * @return view resolution
   */
  public int[] getViewResolution() {
    return getViewResolution(isCurrentlyInPortraitOrientation());
  }

  /**
   * Returns the view resolution for the given orientation.
   *
   * @param is_portrait true means portrait orientation, false means landscape orientation
   * @return view resolution
   */
  public int[] getViewResolution(boolean is_portrait) {
    final int[] dims_view = {0, 0};
    if (mDisplayManager != null) {
      final DisplayConfig c = mDisplayManager.getDisplayConfig();
      if (doesCurrentOrientationMatchNativeOrientation(is_portrait)) {
        dims_view[0] = c.getViewResolution().x;
        dims_view[1] = c.getViewResolution().y;
      } else {
        // The per-view size swaps its two axes when rotated away from native.
        dims_view[1] = c.getViewResolution().x;
        dims_view[0] = c.getViewResolution().y;
      }
    }
    return dims_view;
  }

  /**
   * Only orientation parity counts: 0 and 180 degrees match native, 90 and 270 do not.
   */
  public boolean doesCurrentOrientationMatchNativeOrientation(boolean is_portrait) {
    return (is_portrait == mIsPortraitNativeOrientation);
  }

  public boolean isPortraitNativeOrientation() {
    boolean is_portrait_native_orientation = false;
    if (mDisplayManager != null) {
      final DisplayConfig c = mDisplayManager.getDisplayConfig();
      final DisplayConfig.XyPair<Integer> screen_resolution = c.getPanelResolution();
      // A square panel counts as landscape because the comparison is strict.
      is_portrait_native_orientation = (screen_resolution.x < screen_resolution.y);
    }
    return is_portrait_native_orientation;
  }

  public boolean isCurrentlyInPortraitOrientation() {
    // Reads the system-wide metrics, so the answer follows the device's current rotation, not any
    // one window's size.
    final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
    final int width = dm.widthPixels;
    final int height = dm.heightPixels;
    // A square screen counts as landscape, matching the strict test on the panel resolution.
    return (height > width);
  }
}
