package com.selvaria.android.lights;

import android.content.Context;

import com.selvaria.android.lights.config.ClockwiseOrientation;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Adapts LeiaLightsManagerV7 to LeiaDisplayManager. It mirrors the V6 adapter and also fills in
 * per-rotation interlacing configs. Setters other than restoreDefaults are ignored while the app
 * is not in the foreground.
 */
public class LeiaDisplayManagerV7Impl implements LeiaDisplayManager {

  private LeiaLightsManagerV7 mLeiaLightsManager;
  private BacklightModeStateMachineV7 mBacklightModeStateMachine;

  /**
   * The state machine shares the same lights manager, so mode requests and direct calls reach one
   * device interface.
   */
  LeiaDisplayManagerV7Impl(Context context, LeiaLightsManagerV7 leiaLightsManager) {
    mLeiaLightsManager = leiaLightsManager;
    mBacklightModeStateMachine = new BacklightModeStateMachineV7(context, leiaLightsManager);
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
    return "7.0";
  }

  /**
   * Returns the current BacklightMode of the display.
   *
   * @return MODE_2D, MODE_3D
   */
  @Override
  public BacklightMode getBacklightMode() {
    // MODE_TRANSITION is reported as MODE_3D. Any unmapped mode throws.
    LeiaLightsManagerV7.BacklightMode mode = mLeiaLightsManager.getBacklightMode();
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
    // Copies the V7 view configuration into this class's own ViewConfig, keeping x and y in order.
    LeiaLightsManagerV7.ViewConfig viewConfig = mLeiaLightsManager.getViewConfig();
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
    // The mapping to the V7 enum goes by name, so the declaration order of Orientation is
    // irrelevant.
    int offset;
    switch (orientation) {
      case PORTRAIT:
        offset = mLeiaLightsManager.getOffset(LeiaLightsManagerV7.Orientation.PORTRAIT);
        break;
      case LANDSCAPE:
        offset = mLeiaLightsManager.getOffset(LeiaLightsManagerV7.Orientation.LANDSCAPE);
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
    // The V7 array is returned without copying. getDisplayConfig may overwrite its landscape
    // elements.
    float[] actMatrix;
    switch (orientation) {
      case PORTRAIT:
        actMatrix = mLeiaLightsManager.getACT(LeiaLightsManagerV7.Orientation.PORTRAIT);
        break;
      case LANDSCAPE:
        actMatrix = mLeiaLightsManager.getACT(LeiaLightsManagerV7.Orientation.LANDSCAPE);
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
    // Only -1 is treated as an error and becomes 8. Every other value passes through.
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
    // Builds a display snapshot: swapped (y, x) resolution and view count, ACT defaults,
    // interlacing configs for all four rotations, and dot pitch for known widths only.
    DisplayConfig displayConfig = new DisplayConfig();

    ViewConfig viewConfig = getViewConfig();
    int systemDisparity = getSystemDisparity();
    int alignmentOffsetV = getOffset(Orientation.PORTRAIT);
    int alignmentOffsetH = getOffset(Orientation.LANDSCAPE);
    float[] actV = getACT(Orientation.PORTRAIT);
    float[] actH = getACT(Orientation.LANDSCAPE);

    // Only indices 0 and 1 are read below, so a non-null array with fewer than two entries would
    // throw.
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

    // Swapped to (y, x). Example: x=2560, y=1600 gives mPanelResolution.x = 1600, which is the
    // value the dot-pitch check reads.
    displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
    // The portrait offset becomes x and landscape becomes y, matching the order of
    // setAlignmentOffset.
    displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float) alignmentOffsetV, (float) alignmentOffsetH);
    displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(actV[0], actV[1]), Arrays.asList(actH[0], actH[1]));
    displayConfig.mSystemDisparity = systemDisparity;
    displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);

    // Sized for the four rotations. Each key maps the config package's ClockwiseOrientation to the
    // V7 enum constant of the same name, and a null config is stored as is.
    displayConfig.mInterlacingConfigs = new HashMap<>(4);
    displayConfig.mInterlacingConfigs.put(ClockwiseOrientation.CLOCKWISE_0, mLeiaLightsManager.getInterlacingConfig(LeiaLightsManagerV7.ClockwiseOrientation.CLOCKWISE_0));
    displayConfig.mInterlacingConfigs.put(ClockwiseOrientation.CLOCKWISE_90, mLeiaLightsManager.getInterlacingConfig(LeiaLightsManagerV7.ClockwiseOrientation.CLOCKWISE_90));
    displayConfig.mInterlacingConfigs.put(ClockwiseOrientation.CLOCKWISE_180, mLeiaLightsManager.getInterlacingConfig(LeiaLightsManagerV7.ClockwiseOrientation.CLOCKWISE_180));
    displayConfig.mInterlacingConfigs.put(ClockwiseOrientation.CLOCKWISE_270, mLeiaLightsManager.getInterlacingConfig(LeiaLightsManagerV7.ClockwiseOrientation.CLOCKWISE_270));

    // Panels with any other swapped width leave mDotPitchInMm unset.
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
    // Not gated on the foreground check.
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
      // Float offsets are truncated toward zero, so 2.9 becomes 2. Portrait is written before
      // landscape.
      mLeiaLightsManager.setOffset(LeiaLightsManagerV7.Orientation.PORTRAIT,
          (int) xOffset);
      mLeiaLightsManager.setOffset(LeiaLightsManagerV7.Orientation.LANDSCAPE,
          (int) yOffset);
    }
  }

  /**
   * Applies the passed in SharpeningCoefficients to the system immediately.
   *
   * @param xa first portrait coefficient, see {@link LeiaLightsManagerV7#setACT(LeiaLightsManagerV7.Orientation,
   *     float, float)}
   * @param xb second portrait coefficient, see {@link LeiaLightsManagerV7#setACT(LeiaLightsManagerV7.Orientation,
   *     float, float)}
   * @param ya first landscape coefficient, see {@link LeiaLightsManagerV7#setACT(LeiaLightsManagerV7.Orientation,
   *     float, float)}
   * @param yb second landscape coefficient, see {@link LeiaLightsManagerV7#setACT(LeiaLightsManagerV7.Orientation,
   *     float, float)}
   */
  @Override
  public void setViewSharpeningCoefficients(float xa, float xb, float ya,
    float yb) {
    if (ForegroundTester.checkAppIsInForeground()) {
      mLeiaLightsManager.setACT(LeiaLightsManagerV7.Orientation.PORTRAIT, xa,
          xb);
      mLeiaLightsManager.setACT(LeiaLightsManagerV7.Orientation.LANDSCAPE, ya,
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
    LeiaLightsManagerV7.BacklightMode mode;
    switch (backlightMode) {
      case MODE_2D:
        mode = LeiaLightsManagerV7.BacklightMode.MODE_2D;
        break;
      case MODE_3D:
        mode = LeiaLightsManagerV7.BacklightMode.MODE_3D;
        break;
      default:
        throw ExceptionUtils.createIllegalBacklightArgumentException();
    }
    float[] backlightRatios = mLeiaLightsManager.getBacklightRatios(mode);
    // A null result is replaced by per-mode defaults: {1.0, 0.1} for 2D and {0.0, 1.0} for 3D. The
    // length of a non-null array is not checked.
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
    // In the background the whole call is skipped, including the argument check.
    if (ForegroundTester.checkAppIsInForeground()) {
      LeiaLightsManagerV7.BacklightMode mode;
      switch (backlightMode) {
        case MODE_2D:
          mode = LeiaLightsManagerV7.BacklightMode.MODE_2D;
          break;
        case MODE_3D:
          mode = LeiaLightsManagerV7.BacklightMode.MODE_3D;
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
      LeiaLightsManagerV7.BacklightMode mode;
      switch (backlightMode) {
        case MODE_2D:
          mode = LeiaLightsManagerV7.BacklightMode.MODE_2D;
          break;
        case MODE_3D:
          mode = LeiaLightsManagerV7.BacklightMode.MODE_3D;
          break;
        default:
          throw ExceptionUtils.createIllegalBacklightArgumentException();
      }

      // mSystemCode is used as an ordinal into the V7 ColorProfile enum. Out-of-range codes throw,
      // and reordering the enum remaps the codes.
      LeiaLightsManagerV7.ColorProfile cp = LeiaLightsManagerV7.ColorProfile.values()[colorProfile.mSystemCode];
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
    // Delegates with the same foreground gate.
    requestBacklightMode(backlightMode);
  }

  @Override
  public void requestBacklightMode(BacklightMode backlightMode) {
    if (ForegroundTester.checkAppIsInForeground()) {
      // Going through the state machine lets registered listeners receive the mode-change
      // callbacks.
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
    // The state machine restores the backlight on resume. onPause has nothing to do.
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
