package com.selvaria.android.lights.config;

/**
 * The clockwise orientation of the Leia 3D display, in relation to its natural orientation.
 * <p>
 * A 0-degree orientation means it is the natural orientation of the display. Any other orientation
 * means it has been rotated in the clockwise direction by that many degrees.
 * </p>
 */
public enum ClockwiseOrientation {
  /**
   * Declaration order gives the ordinal times 90 degrees, so reordering constants breaks any
   * ordinal-based use.
   */
  CLOCKWISE_0, CLOCKWISE_90, CLOCKWISE_180, CLOCKWISE_270
}
