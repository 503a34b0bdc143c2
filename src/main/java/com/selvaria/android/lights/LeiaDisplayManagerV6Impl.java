package com.selvaria.android.lights;

import android.content.Context;

import java.util.Arrays;

/**
 * Adapts LeiaLightsManagerV6 to the LeiaDisplayManager interface. Each call is translated into the
 * V6 enums and forwarded. Every setter except restoreDefaults does nothing unless ForegroundTester
 * reports the app in the foreground.
 */
public class LeiaDisplayManagerV6Impl implements LeiaDisplayManager {

  private LeiaLightsManagerV6 mLeiaLightsManager;
  private BacklightModeStateMachineV6 mBacklightModeStateMachine;

  /**
   * The state machine is built on the same lights manager, so the mode requests it makes and the
   * direct calls in this class act on one device interface.
   */
  LeiaDisplayManagerV6Impl(Context context, LeiaLightsManagerV6 leiaLightsManager) {
    mLeiaLightsManager = leiaLightsManager;
    mBacklightModeStateMachine = new BacklightModeStateMachineV6(context, leiaLightsManager);
  }

  /**
   * The current version of this weaver implementation.  This value is regarded as informational and
   * is not intended for internal control logic. It may be used by the app to maintain support for
   * different versions within the same binary.
   *
   * @return the version
   */
  @Override
  public String getPlatformVersion() {
    return "6.0";
  }

  /**
   * Returns the current BacklightMode of the display.
   *
   * @return MODE_2D, MODE_3D
   */
  @Override
  public BacklightMode getBacklightMode() {
    // MODE_TRANSITION is reported as MODE_3D, so callers see a panel that is on its way to 3D as
    // already 3D. Any mode added later falls to the default branch and throws.
    LeiaLightsManagerV6.BacklightMode mode = mLeiaLightsManager.getBacklightMode();
    switch (mode) {
      case MODE_2D:
        return BacklightMode.MODE_2D;
      case MODE_TRANSITION:
      case MODE_3D:
        return BacklightMode.MODE_3D;
      default:
        throw ExceptionUtils.createUnexpectedBacklightException(mode.name());
    }
  }

  // ============================================================
  // region ViewConfig
  // ============================================================

  /**
   * Holds the current multiview configuration of the installed display
   */
  static class ViewConfig {

    /**
     * Field order follows the constructor: resolution x, y, then views x, y.
     */
    Resolution resolution;
    NumberOfViews numberOfViews;

    ViewConfig(int horizontalResolution, int verticalResolution, int horizontalViews,
        int verticalViews) {
      this.resolution = new Resolution(horizontalResolution, verticalResolution);
      this.numberOfViews = new NumberOfViews(horizontalViews, verticalViews);
    }

    @Override
    public String toString() {
      return "ViewConfig{" + "resolution=" + resolution + ", numberOfViews=" + numberOfViews + '}';
    }

    /**
     * Holds the current resolution of the installed display
     */
    static class Resolution {

      int x;
      int y;

      Resolution(int x, int y) {
        this.x = x;
        this.y = y;
      }

      @Override
      public String toString() {
        return "Resolution{" + "x=" + x + ", y=" + y + '}';
      }
    }

    /**
     * Holds the number of multiview views installed on the display, in the horizontal and vertical
     * directions.
     */
    static class NumberOfViews {

      int x;
      int y;

      NumberOfViews(int x, int y) {
        this.x = x;
        this.y = y;
      }

      @Override
      public String toString() {
        return "NumberOfViews{" + "x=" + x + ", y=" + y + '}';
      }
    }
  }

  /**
   * @return the neo ViewConfig object, which contains resolution in X and Y and the number of views
   * in X and Y
   */
  private ViewConfig getViewConfig() {
    // Copies the lights manager's view configuration field by field into this class's own
    // ViewConfig, keeping x and y in the same order.
    LeiaLightsManagerV6.ViewConfig viewConfig = mLeiaLightsManager.getViewConfig();
    return new ViewConfig(viewConfig.resolution.x, viewConfig.resolution.y,
        viewConfig.numberOfViews.x, viewConfig.numberOfViews.y);
  }

  // endregion

  // ============================================================
  // region Orientation
  // ============================================================

  /**
   * Device orientations
   */
  enum Orientation {
    LANDSCAPE, PORTRAIT,
  }

  /**
   * Return the alignment offset value for a specific orientation.
   *
   * This value controls how the display's microlens sheet aligns with the LCD pixels.
   *
   * @param orientation which orientation to return to alignment offset for.
   * @return alignment offset
   * @throws RuntimeException if the passed in enum is not equal to PORTRAIT or LANDSCAPE
   */
  private int getOffset(final Orientation orientation) {
    // The class enum is mapped to the V6 enum by name, not by ordinal. The declaration order of
    // Orientation therefore does not matter here.
    int offset;
    switch (orientation) {
      case PORTRAIT:
        offset = mLeiaLightsManager.getOffset(LeiaLightsManagerV6.Orientation.PORTRAIT);
        break;
      case LANDSCAPE:
        offset = mLeiaLightsManager.getOffset(LeiaLightsManagerV6.Orientation.LANDSCAPE);
        break;
      default:
        throw ExceptionUtils.createIllegalOrientationException();
    }
    return offset;
  }

  /**
   * Get device's advanced crosstalk compensation (ACT) coefficients for a specific orientation.
   *
   * @param orientation which {@link Orientation} to return the ACT for.
   * @return a float array with the ACT coefficients for the selected {@link Orientation}, or
   * {@code null} if none are available.
   * @throws RuntimeException if the passed in enum is not equal to PORTRAIT or LANDSCAPE
   */
  private float[] getACT(final Orientation orientation) {
    // The V6 array is returned without copying. getDisplayConfig may change elements of it in
    // place.
    float[] actMatrix;
    switch (orientation) {
      case PORTRAIT:
        actMatrix = mLeiaLightsManager.getACT(LeiaLightsManagerV6.Orientation.PORTRAIT);
        break;
      case LANDSCAPE:
        actMatrix = mLeiaLightsManager.getACT(LeiaLightsManagerV6.Orientation.LANDSCAPE);
        break;
      default:
        throw ExceptionUtils.createIllegalOrientationException();
    }
    return actMatrix;
  }

  // endregion

  /**
   * return the systemSpecific disparity value; maximum separation between +x and -x shifts in the
   * slant cross.
   *
   * @return disparity, or 8 if the system reports an error (-1)
   */
  private int getSystemDisparity() {
    // -1 from the lights manager is read as an error and replaced by 8. Any other value, including
    // 0 or other negatives, is passed through unchanged.
    int systemDisparity = mLeiaLightsManager.getSystemDisparity();
    return (systemDisparity == -1)
        ? 8
        : systemDisparity;
  }

  //============================================================
  // Display config application
  //============================================================

  /**
   * Return the current display configuration.
   *
   * @return display configuration
   */
  @Override
  public DisplayConfig getDisplayConfig() {
    // Builds a snapshot of the display. Resolution and view count are swapped to (y, x). Missing
    // ACT values are replaced by defaults, and dot pitch is set only for known panel widths.
    DisplayConfig displayConfig = new DisplayConfig();

    ViewConfig viewConfig = getViewConfig();
    int systemDisparity = getSystemDisparity();
    int alignmentOffsetV = getOffset(Orientation.PORTRAIT);
    int alignmentOffsetH = getOffset(Orientation.LANDSCAPE);
    float[] actV = getACT(Orientation.PORTRAIT);
    float[] actH = getACT(Orientation.LANDSCAPE);

    // Portrait and landscape have separate fallback pairs. Only the first two elements of each
    // array are read further down, so an array shorter than 2 would throw.
    if (actV == null) {
      actV = new float[]{0.09f, 0.035f};
    }

    if (actH == null) {
      actH = new float[]{0.08f, 0.03f};
    }

    // Replace the silent landscape coefficients with the defaults
    if (actH[0] == 0.002f && actH[1] == 0.003f) {
      actH[0] = 0.08f;
      actH[1] = 0.03f;
    }

    // The XyPair takes (y, x) from the lights manager's resolution. Example: resolution x=2560,
    // y=1600 gives mPanelResolution.x = 1600. The dot-pitch check below reads that swapped x.
    displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
    // The portrait offset becomes x and the landscape offset becomes y, matching the parameter
    // order of setAlignmentOffset.
    displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float) alignmentOffsetV, (float) alignmentOffsetH);
    displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(actV[0], actV[1]), Arrays.asList(actH[0], actH[1]));
    displayConfig.mSystemDisparity = systemDisparity;
    // The view count is swapped to (y, x) in the same way as the panel resolution.
    displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);

    // mDotPitchInMm is left unset for any swapped width other than 1440 or 1600.
    if (displayConfig.mPanelResolution.x == 1440) {
      displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554f, 0.04921875f);
    } else if (displayConfig.mPanelResolution.x == 1600) {
      displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.09045f, 0.09045f);
    }

    return displayConfig;
  }

  // ============================================================
  // region Callbacks and Focus
  // ============================================================

  /**
   * Accepts a {@link BacklightEventListener}, which allows the {@link
   * BacklightEventListener#onBacklightModeChanged(BacklightMode)} and {@link
   * BacklightEventListener#onBacklightDisableReasonChanged(java.util.Set)} callbacks to be called
   * for your application.
   *
   * @param backlightEventListener An implementation of the backlight event listener interface.
   */
  @Override
  public void registerBacklightEventListener(BacklightEventListener backlightEventListener) {
    mBacklightModeStateMachine.registerBacklightEventListener(backlightEventListener);
  }

  /**
   * Removes the callback registered by {@link #registerBacklightEventListener(BacklightEventListener)}.
   *
   * @param backlightEventListener The listener to remove, as passed into
   *     registerBacklightEventListener.
   */
  @Override
  public void deregisterBacklightEventListener(BacklightEventListener backlightEventListener) {
    mBacklightModeStateMachine.deregisterBacklightEventListener(backlightEventListener);
  }

  // endregion

  // ============================================================
  // region Apply system config without saving
  // ============================================================

  /**
   * Restore this display to its normal user-level configurations.
   *
   * Use this method to undo modifications that were made to the display configuration by calling
   * one or more of the following:
   *
   * {@link #setAlignmentOffset(float, float)}
   *
   * {@link #setSystemDisparity(int)}
   *
   * {@link #setBrightnessLevel(int)}
   *
   * {@link #setViewSharpeningCoefficients(float, float, float, float)}
   *
   * {@link #setColorProfile(BacklightMode, ColorProfile, Context)}
   */
  @Override
  public void restoreDefaults() {
    // factoryReset is not gated on the foreground check, unlike the setters below.
    mLeiaLightsManager.factoryReset();
  }

  /**
   * Set the brightness level of the display. Only applied while the app is in the foreground.
   *
   * @param brightnessLevel the brightness level
   */
  @Override
  public void setBrightnessLevel(int brightnessLevel) {
    if (ForegroundTester.checkAppIsInForeground()) {
      mLeiaLightsManager.setBrightnessLevel(brightnessLevel);
    }
  }

  /**
   * Applies the passed in alignment offset values to the system immediately.
   *
   * Note: These alignment offset values are lost when {@link #restoreDefaults()} is called.
   *
   * @param xOffset new alignment offset value for portrait orientation.
   * @param yOffset new alignment offset value for landscape orientation.
   */
  @Override
  public void setAlignmentOffset(float xOffset, float yOffset) {
    if (ForegroundTester.checkAppIsInForeground()) {
      // The float offsets are truncated toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
      // Portrait is written before landscape.
      mLeiaLightsManager.setOffset(LeiaLightsManagerV6.Orientation.PORTRAIT,
          (int) xOffset);
      mLeiaLightsManager.setOffset(LeiaLightsManagerV6.Orientation.LANDSCAPE,
          (int) yOffset);
    }
  }

  /**
   * Applies the passed in SharpeningCoefficients to the system immediately.
   *
   * @param xa first portrait coefficient, see {@link LeiaLightsManagerV6#setACT(LeiaLightsManagerV6.Orientation,
   *     float, float)}
   * @param xb second portrait coefficient, see {@link LeiaLightsManagerV6#setACT(LeiaLightsManagerV6.Orientation,
   *     float, float)}
   * @param ya first landscape coefficient, see {@link LeiaLightsManagerV6#setACT(LeiaLightsManagerV6.Orientation,
   *     float, float)}
   * @param yb second landscape coefficient, see {@link LeiaLightsManagerV6#setACT(LeiaLightsManagerV6.Orientation,
   *     float, float)}
   */
  @Override
  public void setViewSharpeningCoefficients(float xa, float xb, float ya,
    float yb) {
    if (ForegroundTester.checkAppIsInForeground()) {
      mLeiaLightsManager.setACT(LeiaLightsManagerV6.Orientation.PORTRAIT, xa,
          xb);
      mLeiaLightsManager.setACT(LeiaLightsManagerV6.Orientation.LANDSCAPE, ya,
          yb);
    }
  }

  /**
   * Apply a new max disparity to the display immediately.
   *
   * Note: This disparity value is lost when {@link #restoreDefaults()} is called.
   *
   * @param systemDisparity the new disparity
   */
  @Override
  public void setSystemDisparity(int systemDisparity) {
    if (ForegroundTester.checkAppIsInForeground()) {
      mLeiaLightsManager.setSystemDisparity(systemDisparity);
    }
  }

  // endregion

  // ============================================================
  // region Backlight
  // Set this SDK backlight state and scale backlight intensities
  // ============================================================

  /**
   * Sets the backlight transition between 2D and 3D mode.
   *
   * @param ratio2d transition value for 2D mode.
   * @param ratio3d transition value for 3D mode.
   */
  @Override
  public void setBacklightTransition(float ratio2d, float ratio3d) {
    if (ForegroundTester.checkAppIsInForeground()) {
      mLeiaLightsManager.setBacklightTransition(ratio2d, ratio3d);
    }
  }

  /**
   * Returns an array containing the backlight setting for 2D and 3D for the requested mode.
   * This is not the current setting - use {@link #getBacklightMode()} for that setting equivalent
   * information.
   *
   * @param backlightMode the backlight mode (MODE_2D or MODE_3D) to report data for
   * @return the backlightRatios. {@code result[0]} represents 2D mode, {@code result[1]}
   *     represents MODE_3D mode.
   *     Default ratios if none are available.
   * @throws RuntimeException if the passed in enum is not equal to MODE_2D or MODE_3D
   */
  @Override
  public float[] getBacklightRatios(final BacklightMode backlightMode) {
    LeiaLightsManagerV6.BacklightMode mode;
    // Only MODE_2D and MODE_3D are accepted. There is no transition mode on the SDK enum side to
    // ask about.
    switch (backlightMode) {
      case MODE_2D:
        mode = LeiaLightsManagerV6.BacklightMode.MODE_2D;
        break;
      case MODE_3D:
        mode = LeiaLightsManagerV6.BacklightMode.MODE_3D;
        break;
      default:
        throw ExceptionUtils.createIllegalBacklightArgumentException();
    }
    float[] backlightRatios = mLeiaLightsManager.getBacklightRatios(mode);
    // A null result from the lights manager is replaced by fixed defaults per mode: {1.0, 0.1} for
    // 2D and {0.0, 1.0} for 3D. A non-null array is returned as is, with no length check.
    if (backlightRatios == null) {
      switch (backlightMode) {
        case MODE_2D:
          backlightRatios = new float[]{1.0f, 0.1f};
          break;
        case MODE_3D:
          backlightRatios = new float[]{0.0f, 1.0f};
          break;
      }
    }

    return backlightRatios;
  }

  /**
   * Set the backlight ratios for the specified backlight mode (2D or 3D).
   *
   * These can be read out by {@link #getBacklightRatios(BacklightMode)}.
   *
   * @param backlightMode 2D or 3D backlight mode.
   * @param ratio2D       backlight ratio in 2D mode.
   * @param ratio3D       backlight ratio in 3D mode.
   * @throws RuntimeException if the passed in enum is not equal to MODE_2D or MODE_3D
   */
  @Override
  public void setBacklightRatios(final BacklightMode backlightMode, float ratio2D,
    float ratio3D) {
    // When the app is in the background, even an invalid backlightMode returns silently and does
    // not throw.
    if (ForegroundTester.checkAppIsInForeground()) {
      LeiaLightsManagerV6.BacklightMode mode;
      switch (backlightMode) {
        case MODE_2D:
          mode = LeiaLightsManagerV6.BacklightMode.MODE_2D;
          break;
        case MODE_3D:
          mode = LeiaLightsManagerV6.BacklightMode.MODE_3D;
          break;
        default:
          throw ExceptionUtils.createIllegalBacklightArgumentException();
      }
      mLeiaLightsManager.setBacklightRatios(mode, ratio2D, ratio3D);
    }
  }

  // endregion

  // ============================================================
  // region Colors
  // Set and cache default color settings
  // ============================================================

  /**
   * Sets the display color profile for a backlight mode (MODE_2D, MODE_3D).
   *
   * @param backlightMode 2D or 3D backlight mode.
   * @param colorProfile the color profile to apply
   * @param context unused
   */
  @Override
  public void setColorProfile(final BacklightMode backlightMode,
    ColorProfile colorProfile, Context context) {
    if (ForegroundTester.checkAppIsInForeground()) {
      LeiaLightsManagerV6.BacklightMode mode;
      switch (backlightMode) {
        case MODE_2D:
          mode = LeiaLightsManagerV6.BacklightMode.MODE_2D;
          break;
        case MODE_3D:
          mode = LeiaLightsManagerV6.BacklightMode.MODE_3D;
          break;
        default:
          throw ExceptionUtils.createIllegalBacklightArgumentException();
      }

      // The SDK profile's mSystemCode is used as an ordinal into the V6 ColorProfile enum. A code
      // outside 0..values().length-1 throws ArrayIndexOutOfBoundsException, and reordering that
      // enum changes which profile each code selects.
      LeiaLightsManagerV6.ColorProfile cp = LeiaLightsManagerV6.ColorProfile.values()[colorProfile.mSystemCode];
      mLeiaLightsManager.setColorProfile(mode, cp);
    }
  }

  // endregion

  // ============================================================
  // region Backlight mode
  // Set this SDK's remembered backlight state
  // ============================================================

  @Override
  public void setBacklightMode(BacklightMode backlightMode) {
    // Same as requestBacklightMode, including the foreground gate.
    requestBacklightMode(backlightMode);
  }

  @Override
  public void requestBacklightMode(BacklightMode backlightMode) {
    if (ForegroundTester.checkAppIsInForeground()) {
      // Mode changes go through the state machine, not straight to the lights manager, so
      // registered listeners are notified.
      mBacklightModeStateMachine.requestBacklightMode(backlightMode);
    }
  }

  // endregion

  // ============================================================
  // region Android Lifecycle
  // Callbacks required to be called within the Activity / Fragment lifecycles
  // ============================================================

  /**
   * Call this from the appropriate Activity/Fragment lifecycle method: - Fragment.onResume() -
   * Activity.onResume()
   */
  @Override
  public void onResume() {
    // Lets the state machine re-apply or refresh the backlight when the app returns. onPause
    // deliberately does nothing.
    mBacklightModeStateMachine.onResume();
  }

  /**
   * Call this from the appropriate Activity/Fragment lifecycle method: - Fragment.onPause() -
   * Activity.onPause()
   */
  @Override
  public void onPause() {
    // Nothing to do; the backlight mode is handled in onResume() and onWindowFocusedChanged().
  }

  /**
   * Call this from the appropriate Activity/Fragment lifecycle method: - Fragment.onWindowFocused()
   * - Activity.onWindowFocused()
   * @param hasFocus focus state
   */
  @Override
  public void onWindowFocusedChanged(boolean hasFocus) {
    mBacklightModeStateMachine.onWindowFocusedChanged(hasFocus);
  }

  // endregion
}
